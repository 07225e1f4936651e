package net.galdaza.carte;

/**
Collected localized text.
*/

public class CarteLocaleText {

    /**
     * Declared as char so that concatenating with a String appends the letter rather than its
     * numeric code.
     */
    public static char a_g = 0x00e0; // a grave
    public static char c_5 = 0x00e7; // c cedilla
    public static char e_g = 0x00e8; // e grave
    public static char e_a = 0x00e9; // e acute
    public static char e_c = 0x00ea; // e circumflex
    public static char o_c = 0x00f4; // o circumflex

    public static String CLOSE = "Fermer";
    public static String INFO = "Aide";
    public static String HARDCOPY_VERSION = "Version Imprimable";
    public static String CLOSE_HARDCOPY_VERSION = "Retour";
    public static String DISPLAY = "Afficher";
    public static String DISPLAY_ALL = "Tous";
    public static String REMOVE_ALL = "Effacer Tous";
    /**
     * ERASE and CLEAR hold the same text, and ERASE_ALL and ERASE_LAST copy ERASE's value at
     * initialization, so a later change to ERASE does not reach them.
     */
    public static String ERASE = "Effacer";
    public static String CLEAR = "Effacer";
    public static String ERROR = "ERREUR";
    public static String WARNING = "ALERTE";
    public static String LOC_CIRCLES = "Localisation par cercles";
    /**
     * Uses a_g, which is already set because the char fields are declared earlier.
     */
    public static String LOC_CIRCLES_INST_1 = "Tirez le curseur sur la carte " + a_g + " partir d'une station";
    public static String LOC_BISECTORS = "Localisation par m\u00e9diatrices";
    public static String LOC_BISECTORS_INST_1 = "1 - Selectionez sur la carte la station avec la phase le plus t" + o_c + "t";
    public static String LOC_BISECTORS_INST_2 = "2 - Selectionez sur la carte la station avec la phase le plus tard";
    public static String DISTANCE = "Distance";
    public static String AZIMUTH = "Azimut";
    public static String RADIUS = "Rayon";
    public static String ERASE_ALL = ERASE + " Tous";
    public static String ERASE_LAST = ERASE + " Dernier";
    public static String CALC_DISTANCE = "Calcul d'une distance";
    public static String CALC_DISTANCE_INST_1 = "Tirez le curseur sur la carte entre deux points";
    public static String CROSS_SECTION = "Coupe en profondeur";
    public static String CROSS_SECTION_INST_1 = "D\u00e9limiter la coupe sur la carte. Modifier \u00e9ventuellement la largeur de la coupe.";
    public static String CROSS_SECTION_WIDTH = "Largeur";
    /**
     * Error messages join the ERROR value captured at initialization, a colon, and the specific
     * cause.
     */
    public static String CROSS_SECTION_ERROR = ERROR + " : largeur : valeur invalide";
    public static String CROSS_SECTION_EMPTY = ERROR + " : rien " + a_g + " afficher";
    public static String ENTER_VELOCITY = "Saisie d'une vitesse";
    public static String ENTER_VELOCITY_INST_1 = "1 - Selectionez sur la carte l'origine du vecteur de vitesse";
    public static String ENTER_VELOCITY_INST_2 = "2 - Saisie la vitesse Nord, la vitesse Est pour le vecteur " + a_g + " afficher";
    /**
     * Shares its caption with DISPLAY and SHOW_POINT, but as a separate field, so each tool's
     * button text can be changed on its own.
     */
    public static String SHOW_VELOCITY = "Afficher";
    public static String ENTER_VELOCITY_ERROR = ERROR + " : v\u00e9locit\u00e9 Nord ou vitesse Est : valeur invalide";
    public static String ENTER_VELOCITY_NO_ORIGIN = ERROR + " : pas d'origine selection\u00e9e";
    public static String VEL_NORTH = "Vitesse Nord (cm/an)";
    public static String VEL_EAST = "Vitesse Est (cm/an)";
    public static String ENTER_POINT = "Saisie d'un point";
    public static String ENTER_POINT_INST_1 = "Saisie la latitude, la longitude et une \u00e9tiquette pour un point " + a_g + " afficher";
    public static String LABEL = "Etiquette";
    public static String EPICENTER = "Epicentre";
    public static String SHOW_POINT = "Afficher";
    public static String ENTER_POINT_ERROR = ERROR + " : latitude ou longitude : valeur invalide";
    public static String ENTER_POINT_OUTSIDE_IMAGE_ERROR = ERROR + " : latitude/longitude du point est hors la carte";
    public static String LATLON_CURSOR = "Position du Curseur";
    public static String LAT = "Lat";
    public static String LON = "Lon";
    public static String COAST_LINES = "C" + o_c + "tes";
    public static String PLATES = "Plaques";
    public static String PLATE_BOUNDARIES = "Limite de Plaques";

}
