/*
 * Holds the text of the swing components as static fields that callers read directly. initText
 * fills them with English once, when the class loads, and setLocale resets them to English before
 * overwriting them for a French or Italian locale name; any other locale keeps English.
 */
package net.galdaza.swing;

import net.galdaza.text.LocalizedText;

/**
 * Localized text of the net.galdaza.swing components.
 */
public class SwingText extends LocalizedText {

    /**
     * The single-space placeholders never reach a caller, because the static initializer below
     * replaces them when the class is first used.
     */
    static public String CANCEL = " ";
    static public String INSERT = " ";
    static public String ERROR_APPLET_SECURITY_TITLE = " ";
    static public String ERROR_APPLET_SECURITY_1 = " ";
    static public String ERROR_APPLET_SECURITY_2 = " ";

    static {
        initText();
    }

    /**
     * Sets the English text that setLocale uses as its base.
     */
    static protected void initText() {
        CANCEL = "Cancel";
        INSERT = "Insert";
        ERROR_APPLET_SECURITY_TITLE = "Applet security";
        ERROR_APPLET_SECURITY_1 = "an applet may only access the host it was loaded from";
        ERROR_APPLET_SECURITY_2 = "; use the application to access other hosts or local files";
    }

    static public void setLocale(String loc) {

        // Restoring English first means that switching from "fr" to "de" gives English rather than
        // leftover French.
        initText();
        // A null loc keeps the previous localeName, so the branches below test that name.
        LocalizedText.setLocale(loc);

        // The test is case-insensitive and matches a prefix, so both "FR" and "fr_CA" take the
        // French branch.
        if (localeName.toLowerCase().startsWith("fr")) {
            CANCEL = "Annuler";
            INSERT = "Ins" + e_a + "rer";
            ERROR_APPLET_SECURITY_TITLE = "S" + e_a + "curit" + e_a + " de l'applet";
            ERROR_APPLET_SECURITY_1 = "une applet ne peut acc" + e_a + "der qu'" + a_g + " son serveur d'origine";
            ERROR_APPLET_SECURITY_2 = "; utilisez l'application pour acc" + e_a + "der aux autres serveurs ou aux fichiers locaux";
        } else if (localeName.toLowerCase().startsWith("it")) {
            CANCEL = "Cancella";
            INSERT = "Inserisci";
            ERROR_APPLET_SECURITY_TITLE = "Sicurezza dell'applet";
            ERROR_APPLET_SECURITY_1 = "un'applet pu\u00f2 accedere solo al server di origine";
            ERROR_APPLET_SECURITY_2 = "; usare l'applicazione per accedere ad altri server o ai file locali";
        }
    }

}
