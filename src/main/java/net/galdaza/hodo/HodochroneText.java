/*
 * Holds the Hodochrone's display strings as shared static fields that any class reads directly.
 * setLocale first fills them with English text through initText, then passes the locale on to
 * LocalizedText and replaces them with French text when the resulting locale name begins with
 * "fr". The strings hold real text only after setLocale has been called, and each later call sets
 * every field again.
 */
package net.galdaza.hodo;

import net.galdaza.text.LocalizedText;

/**
 * Localized text of the Hodochrone.
 */
public class HodochroneText extends LocalizedText
{

    /**
     * Each field holds a single blank until initText or setLocale assigns it.
     */
    static public String P_WAVE = " ";
    static public String S_WAVE = " ";
    static public String P_TELESEISMIC = " ";
    static public String S_TELESEISMIC = " ";
    static public String RAYLEIGH_TELESEISMIC = " ";
    static public String LOVE_TELESEISMIC = " ";
    static public String SURFACE = " ";
    static public String BASE_CRUST = " ";
    static public String MANTLE = " ";
    static public String MOHO_DEPTH = " ";
    static public String MODEL = " ";
    static public String SELECT_MODEL = " ";
    static public String RESET = " ";



    static protected void initText()
    {

        P_WAVE = "P wave";
        S_WAVE = "S wave";
        P_TELESEISMIC = "P wave (teleseismic)";
        S_TELESEISMIC = "S wave (teleseismic)";
        RAYLEIGH_TELESEISMIC = "Rayleigh wave";
        LOVE_TELESEISMIC = "Love wave";
        SURFACE = "surface";
        BASE_CRUST = "base crust";
        MANTLE = "mantle";
        MOHO_DEPTH = "Moho depth (km)";
        MODEL = "Model";
        SELECT_MODEL = "Select model";
        RESET = "Reset";

    }



    static public void setLocale(String loc)
    {

        // Resetting to English first means that moving from a French locale to any other locale
        // restores English rather than leaving the French strings in place.
        initText();
        // This call runs before the check below, which reads localeName.
        LocalizedText.setLocale(loc);

        // "fr", "FR" and "fr_CA" select French; any other locale keeps the English text.
        if (localeName.toLowerCase().startsWith("fr"))
        {
            P_WAVE = "Onde P";
            S_WAVE = "Onde S";
            P_TELESEISMIC = "Onde P (t" + e_a + "l" + e_a + "sismique)";
            S_TELESEISMIC = "Onde S (t" + e_a + "l" + e_a + "sismique)";
            RAYLEIGH_TELESEISMIC = "Onde de Rayleigh";
            LOVE_TELESEISMIC = "Onde de Love";
            SURFACE = "surface";
            BASE_CRUST = "base cro\u00fbte";
            MANTLE = "manteau";
            MOHO_DEPTH = "Profondeur Moho (km)";
            MODEL = "Mod" + e_g + "le";
            SELECT_MODEL = "Choix du mod" + e_g + "le";
            RESET = "D" + e_a + "faut";
        }

    }

}
