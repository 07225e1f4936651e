/*
 * Holds the message texts that the time-domain processes put into a TimeDomainException, as public
 * static fields shared by every process. setLocale first sets all seventeen fields to English
 * through initText, then calls LocalizedText.setLocale, and then overwrites all seventeen for a
 * French or Italian locale name. Because the fields are static, the last setLocale call sets the
 * language for the messages of every process, including processes made before it.
 */
package net.galdaza.timedom;

import net.galdaza.text.LocalizedText;

/**
 * Messages of the time-domain processes, in the language set by setLocale.
 */
public class TimeDomainText extends LocalizedText {

    /**
     * Each message holds placeholder text until setLocale assigns it; every time-domain process
     * calls setLocale when it is made.
     */

    static public String invalid_smoothing_half_width_value = " ";
    /**
     * TimeDomainProcess.check and parseDouble read these fields only when they throw. So a message
     * is in the language set last, not in the language given to the process that throws: a French
     * process made before an Italian one reports in Italian.
     */
    static public String invalid_smoothing_type = " ";
    static public String invalid_long_term_window_value = " ";
    static public String invalid_filter_window_value = " ";
    static public String invalid_threshold_value = " ";
    static public String threshold2_less_than_threshold1 = " ";
    static public String invalid_tup_event_value = " ";
    static public String invalid_tdown_max_value = " ";
    static public String invalid_direction = " ";
    static public String invalid_results_type = " ";
    static public String invalid_max_number_peaks_value = " ";
    static public String invalid_min_amplitude_value = " ";
    static public String invalid_std_dev_width_value = " ";
    static public String invalid_threshold_level_value = " ";
    static public String invalid_function_type = " ";
    static public String invalid_function_parameters = " ";
    static public String index_outside_trace = " ";

    /** Sets the English text, the base that setLocale starts from. */
    static protected void initText() {
        // Every field is assigned here, so no text from an earlier locale survives this call. Each
        // locale branch below also assigns all seventeen fields, so one locale's messages are
        // never mixed with English ones.
        invalid_smoothing_half_width_value = "Invalid smoothing half width value";
        invalid_smoothing_type = "Invalid smoothing type";
        invalid_long_term_window_value = "Invalid long term window value";
        invalid_filter_window_value = "Invalid filter window value";
        invalid_threshold_value = "Invalid threshold value";
        threshold2_less_than_threshold1 = "Threshold 2 less than threshold 1";
        invalid_tup_event_value = "Invalid tUpEvent value";
        invalid_tdown_max_value = "Invalid tDownMax value";
        invalid_direction = "Invalid direction";
        invalid_results_type = "Invalid results type";
        invalid_max_number_peaks_value = "Invalid maximum number of peaks";
        invalid_min_amplitude_value = "Invalid minimum amplitude value";
        invalid_std_dev_width_value = "Invalid number of standard deviations";
        invalid_threshold_level_value = "Invalid threshold level value";
        invalid_function_type = "Invalid function type";
        invalid_function_parameters = "Invalid function parameters";
        index_outside_trace = "Index outside trace";
    }

    /**
     * Each call repeats the full reset. Calling it with "en", or with a name no branch matches
     * such as "de", brings every message back to English.
     */
    static public void setLocale(String loc) {

        // English first, so a locale with no branch, or an earlier locale, leaves no other text.
        initText();

        // This call comes before the branch test below, which reads the inherited localeName and
        // not loc.
        LocalizedText.setLocale(loc);

        // The name is lower-cased before the prefix test, so "FR", "fr_CA" and "fr-BE" all take
        // the French branch.
        if (localeName.toLowerCase().startsWith("fr")) {
            invalid_smoothing_half_width_value = "Valeur invalide de la demi-largeur de lissage";
            invalid_smoothing_type = "Type de lissage invalide";
            // The French texts are joined with the inherited constants e_c, e_a and e_g, used as
            // they stand.
            invalid_long_term_window_value = "Valeur invalide de la fen" + e_c + "tre long terme";
            invalid_filter_window_value = "Valeur invalide de la fen" + e_c + "tre de filtre";
            invalid_threshold_value = "Valeur invalide du seuil";
            threshold2_less_than_threshold1 = "Seuil 2 inf" + e_a + "rieur au seuil 1";
            invalid_tup_event_value = "Valeur invalide de tUpEvent";
            invalid_tdown_max_value = "Valeur invalide de tDownMax";
            invalid_direction = "Direction invalide";
            invalid_results_type = "Type de r" + e_a + "sultat invalide";
            invalid_max_number_peaks_value = "Nombre maximal de pics invalide";
            invalid_min_amplitude_value = "Valeur invalide de l'amplitude minimale";
            invalid_std_dev_width_value = "Nombre d'" + e_a + "carts-types invalide";
            invalid_threshold_level_value = "Valeur invalide du niveau de seuil";
            invalid_function_type = "Type de fonction invalide";
            invalid_function_parameters = "Param" + e_g + "tres de fonction invalides";
            index_outside_trace = "Indice hors de la trace";
        } else if (localeName.toLowerCase().startsWith("it")) {
            // This branch is reached only when the name does not start with "fr", for example
            // "IT_it" or "it". Its texts are plain literals with no inherited constants.
            invalid_smoothing_half_width_value = "Valore non valido della semiampiezza di smussamento";
            invalid_smoothing_type = "Tipo di smussamento non valido";
            invalid_long_term_window_value = "Valore non valido della finestra a lungo termine";
            invalid_filter_window_value = "Valore non valido della finestra del filtro";
            invalid_threshold_value = "Valore non valido della soglia";
            threshold2_less_than_threshold1 = "Soglia 2 minore della soglia 1";
            invalid_tup_event_value = "Valore non valido di tUpEvent";
            invalid_tdown_max_value = "Valore non valido di tDownMax";
            invalid_direction = "Direzione non valida";
            invalid_results_type = "Tipo di risultato non valido";
            invalid_max_number_peaks_value = "Numero massimo di picchi non valido";
            invalid_min_amplitude_value = "Valore non valido dell'ampiezza minima";
            invalid_std_dev_width_value = "Numero di deviazioni standard non valido";
            invalid_threshold_level_value = "Valore non valido del livello di soglia";
            invalid_function_type = "Tipo di funzione non valido";
            invalid_function_parameters = "Parametri della funzione non validi";
            index_outside_trace = "Indice fuori dalla traccia";
        }
    }
}
