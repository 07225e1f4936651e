package net.galdaza.seisgram2k;

/**
 * PickPhase
 * 
 * A phase of the pick phase popup of PickToolManager, from one entry of the parameter
 * pick.phases: onset,name,firstMot,quality,(label) (e.g. "i,P,c,0,(Set)" or "e,S"). Empty or
 * missing fields are unset ("?", quality Integer.MAX_VALUE); a fifth field sets the pick as soon
 * as the phase is chosen. The menu label is the fields given, separated by blanks (e.g.
 * "i P c 0 (Set)").
 */
public class PickPhase {

    public String onset = "?";
    public String name = "?";
    public String firstMot = "?";
    public int quality = Integer.MAX_VALUE;
    public String label = "";

    protected boolean setImmediately = false;

    public PickPhase(String phaseString) {
        // The -1 limit keeps trailing empty fields, so positions stay fixed and "e,S,,,(label)"
        // still reaches the fifth field.
        String[] fields = phaseString.split(",", -1);
        for (int i = 0; i < fields.length; i++) {
            String field = fields[i].trim();
            if (field.length() == 0) {
                continue;
            }
            // A field joins the label even when its quality fails to parse; quality then stays
            // Integer.MAX_VALUE.
            label += (label.length() > 0 ? " " : "") + field;
            if (i == 0) {
                onset = field;
            } else if (i == 1) {
                name = field;
            } else if (i == 2) {
                firstMot = field;
            } else if (i == 3) {
                try {
                    quality = Integer.parseInt(field);
                } catch (NumberFormatException e) {
                    System.out.println(getClass().getName() + ": WARNING: invalid quality in pick phase: " + phaseString);
                }
            } else {
                // Any non-empty field at the fifth position or later counts, whatever its text.
                setImmediately = true;
            }
        }
    }

    /**
     * Is the pick set as soon as this phase is chosen.
     */
    public boolean setPickImmediately() {
        return setImmediately;
    }

}
