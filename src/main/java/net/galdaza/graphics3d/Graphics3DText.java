/*
 * Holds the user-interface labels for a 3D graphics view as public static strings that callers
 * read directly. initText fills them with English text. setLocale first resets them to English,
 * then lets LocalizedText pick the locale, and overwrites them with French or Italian when the
 * resulting localeName matches. Callers should read the fields only after setLocale or initText
 * has run.
 */
package net.galdaza.graphics3d;

import net.galdaza.text.LocalizedText;

public class Graphics3DText extends LocalizedText
{

    /**
     * Each label keeps this initial value until initText or setLocale runs; the fields are
     * non-final so those methods can reassign them.
     */
    static public String PRINT = " ";
    static public String HARDCOPY_VERSION = " ";
    static public String VIEW = " ";
    static public String VIEW_FROM = " ";
    static public String SAMPLE = " ";
    static public String ANIMATE = " ";
    static public String ZOOM_IN = " ";
    static public String ZOOM_OUT = " ";
    static public String PERSP_ORTHO = " ";
    static public String RESET = " ";
    static public String ABOVE = " ";
    static public String BELOW = " ";
    static public String SOUTH = " ";
    static public String NORTH = " ";
    static public String EAST = " ";
    static public String WEST = " ";
    static public String UP = " ";
    static public String DOWN = " ";
    static public String FIRST = " ";
    static public String PREV = " ";
    static public String NEXT = " ";
    static public String LAST = " ";
    static public String ALL = " ";
    static public String VERTICAL_EXAGGERATION = "";
    static public String TOPO_DENSITY = "";



    /**
     * Writes the English labels; setLocale calls it first, so switching away from French or
     * Italian leaves no stale translations behind.
     */
    static protected void initText()
    {

        PRINT = "Print";
        HARDCOPY_VERSION = "Print Version";
        VIEW = "View";
        VIEW_FROM = "View From";
        SAMPLE = "Sample";
        ANIMATE = "Animation";
        ZOOM_IN = "Zoom In";
        ZOOM_OUT = "Zoom Out";
        PERSP_ORTHO = "Persp/Ortho";
        RESET = "Reset";
        ABOVE = "Above";
        BELOW = "Below";
        SOUTH = "South";
        NORTH = "North";
        EAST = "East";
        WEST = "West";
        UP = "Up";
        DOWN = "Down";
        FIRST = "First";
        PREV = "Prev";
        NEXT = "Next";
        LAST = "Last";
        ALL = "All";
        VERTICAL_EXAGGERATION = "Vertical Exaggeration";

    }



    static public void setLocale(String loc)
    {

        // Resetting before the locale test means an unmatched locale such as "de" shows English
        // rather than whatever language was set previously.
        initText();

        // The parent call sets the inherited localeName that the branches below test; the println
        // echoes it between bars so surrounding whitespace is visible.
        LocalizedText.setLocale(loc);
        System.out.println("localeName |" + localeName + "|");

        // The test is a case-insensitive prefix match, so "fr", "FR" and "fr_CA" all select
        // French.
        if (localeName.toLowerCase().startsWith("fr"))
        {
            PRINT = "Imprimer";
            HARDCOPY_VERSION = "Version Imprimable";
            VIEW = "Affichage";
            VIEW_FROM = "Point de vue";
            SAMPLE = "Sample";
            ANIMATE = "Animation";
            ZOOM_IN = "Zoom +";
            ZOOM_OUT = "Zoom -";
            PERSP_ORTHO = "Persp/Orth";
            RESET = "Defaut";
            ABOVE = "Au dessus";
            BELOW = "En dessous";
            SOUTH = "Sud";
            NORTH = "Nord";
            EAST = "Est";
            WEST = "Ouest";
            UP = "Haut";
            DOWN = "Bas";
            FIRST = "Premier";
            // The accented word is built by concatenating the inherited e_a constant rather than
            // writing it as one literal.
            PREV = "Pr" + e_a + "c" + e_a + "dent";
            NEXT = "Suivant";
            LAST = "Dernier";
            ALL = "Tous";
            VERTICAL_EXAGGERATION = "Exag" + e_a + "ration Verticale";

        }

        else if (localeName.toLowerCase().startsWith("it"))
        {
            // Reached only when the French test fails, using the same lowercase-prefix rule with
            // "it".
            PRINT = "Stampa";
            HARDCOPY_VERSION = "Versione stampabile";
            VIEW = "Mostra";
            VIEW_FROM = "Punto di vista";
            SAMPLE = "Campione";
            ANIMATE = "Animazione";
            ZOOM_IN = "Zoom +";
            ZOOM_OUT = "Zoom -";
            PERSP_ORTHO = "Persp/Ort";
            RESET = "Defaut";
            ABOVE = "Sopra";
            BELOW = "Sotto";
            SOUTH = "Sud";
            NORTH = "Nord";
            EAST = "Est";
            WEST = "Ovest";
            UP = "Su";
            // Built with the inherited u_g constant in the same way as the French PREV label.
            DOWN = "Gi" + u_g;
            FIRST = "Primo";
            PREV = "Precedente";
            NEXT = "Prossimo";
            LAST = "Ultimo";
            ALL = "Tutti";
            VERTICAL_EXAGGERATION = "Esagerazione Verticale";
        }



    }

}
