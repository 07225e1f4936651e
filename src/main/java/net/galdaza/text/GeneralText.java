package net.galdaza.text;

/**
 * Localized text shared by the programs: banner and start-up lines.
 */
public class GeneralText extends LocalizedText {

    /**
     * Appended to a program name in its banner.
     */
    static public String NO_WARRANTY = " ";
    /**
     * This class has no static initializer, so these placeholders stay until setLocale is called.
     */
    static public String YOU_ARE_USING_JAVA_VERSION = " ";

    /**
     * Sets the English text that setLocale uses as its base before any locale-specific overrides.
     */
    static protected void initText() {

        // The leading space is part of the value: callers append it to the program name.
        NO_WARRANTY = " comes with ABSOLUTELY NO WARRANTY";
        YOU_ARE_USING_JAVA_VERSION = "You are using Java version";

    }

    static public void setLocale(String loc) {

        // The English defaults are restored first, so a locale with no branch gets English text.
        initText();
        // A null loc keeps the current locale name, but the text is still re-set for it.
        LocalizedText.setLocale(loc);

        // The match is a case-insensitive prefix, so "fr_CA" also selects French.
        if (localeName.toLowerCase().startsWith("fr")) {
            NO_WARRANTY = " est fourni SANS AUCUNE GARANTIE";
            YOU_ARE_USING_JAVA_VERSION = "Vous utilisez Java version";
        } else if (localeName.toLowerCase().startsWith("it")) {
            NO_WARRANTY = " viene fornito SENZA ALCUNA GARANZIA";
            YOU_ARE_USING_JAVA_VERSION = "State usando Java versione";
        }

    }

}
