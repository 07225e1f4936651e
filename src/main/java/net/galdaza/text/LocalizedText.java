package net.galdaza.text;

/**
 * Base of the localized text classes: the current locale name and the accented letters that
 * the language branches of the subclasses build their strings with.
 */
public class LocalizedText {

    /** Name of the current locale, e.g. "en", "fr" or "it_IT". */
    static public String localeName = "en";

    /**
     * Unicode escapes keep these letters independent of the source file encoding.
     */
    static public String a_g = "\u00e0";
    static public String c_5 = "\u00e7";
    static public String e_a = "\u00e9";
    static public String e_c = "\u00ea";
    static public String e_g = "\u00e8";
    static public String u_g = "\u00f9";

    /**
     * Sets the current locale name; a null name keeps the current one.
     */
    public static void setLocale(String localeNameIn) {
        // localeName is shared by every subclass, but only the strings of the subclass whose
        // setLocale was called are re-set.
        if (localeNameIn != null)
            localeName = localeNameIn;
    }
}
