/*
 * Holds the calculator messages as static strings. The static initializer fills them with English
 * through initText. setLocale resets them to English, calls LocalizedText.setLocale, then
 * overwrites them with French or Italian when localeName, lower-cased, begins with "fr" or "it".
 * Any other locale keeps the English text.
 */
package net.galdaza.seisgram2k.calc;

import net.galdaza.text.LocalizedText;

/**
 * Messages of the calculators, in the language set by setLocale (SeisGram2KFrame calls it
 * before each calculation).
 */
public class CalculatorText extends LocalizedText {

    static public String no_tauc_picks_found = " ";
    static public String no_duration_warning_picks_found = " ";
    static public String no_p_picks_found = " ";
    static public String undefined_distance = " ";

    /** Sets the English text, the base that setLocale starts from. */
    static protected void initText() {
        no_tauc_picks_found = "No TauC picks found";
        no_duration_warning_picks_found = "No duration warning picks found";
        no_p_picks_found = "No P picks found on traces with a defined distance";
        undefined_distance = "undefined distance";
    }

    static public void setLocale(String loc) {

        // Resetting to English first means that switching from French or Italian to another locale
        // does not leave the previous language's strings behind.
        initText();
        LocalizedText.setLocale(loc);

        if (localeName.toLowerCase().startsWith("fr")) {
            no_tauc_picks_found = "Aucun pointage TauC trouv" + e_a;
            no_duration_warning_picks_found = "Aucun pointage d'alerte de dur" + e_a + "e trouv" + e_a;
            no_p_picks_found = "Aucun pointage P trouv" + e_a + " sur les traces de distance d" + e_a + "finie";
            undefined_distance = "distance ind" + e_a + "finie";
        } else if (localeName.toLowerCase().startsWith("it")) {
            no_tauc_picks_found = "Nessuna lettura TauC trovata";
            no_duration_warning_picks_found = "Nessuna lettura di allerta di durata trovata";
            no_p_picks_found = "Nessuna lettura P trovata sulle tracce con distanza definita";
            undefined_distance = "distanza non definita";
        }
    }

    static {
        // Without this, each message would stay a single space until setLocale is first called.
        initText();
    }

}
