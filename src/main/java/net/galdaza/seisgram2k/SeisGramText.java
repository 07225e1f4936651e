/*
 * Holds every user-visible label, message, tooltip and help address of the program as public
 * static String fields, which other code reads directly. Before any call, most fields hold a
 * single space, seven hold an empty string, and the two school address fields hold null. setLocale
 * first runs initText to write English text into every field, then passes the name to
 * LocalizedText. If the resulting name starts with "fr" or "it", it overwrites a subset of fields
 * with French or Italian text, and any field a block does not reassign keeps its English value.
 * Composite labels are concatenated from fields already assigned, so assignment order inside each
 * block matters, and getLocaleString reports the name afterwards.
 */
package net.galdaza.seisgram2k;

import net.galdaza.text.LocalizedText;

/**
 * SeisGram2K localized text data.
 */
public class SeisGramText extends LocalizedText {

    /**
     * This field and the next have no initializer, so they are null, not a space, until initText
     * runs, and code reading them before the first setLocale call gets null. Each language block
     * sets its own help document address, while the update address is the same text in all three
     * blocks.
     */
    public static String PARAMETER_DEFAULT_HELP_URL_SCHOOL;

    public static String PARAMETER_DEFAULT_UPDATE_URL_SCHOOL;

    /**
     * Like nearly every field below, this starts as a single space, so a label read before
     * setLocale has run is a non-null, non-empty string. initText replaces it with the English
     * word, and the French and Italian blocks may replace it again.
     */
    public static String HELP = " ";

    public static String PRINT = " ";

    public static String EXIT = " ";

    public static String OPEN = " ";

    public static String CLOSE = " ";

    public static String ALL = " ";

    public static String OK = " ";

    public static String CANCEL = " ";

    public static String FILE = " ";

    public static String APPLY = " ";

    public static String CLEAR = " ";

    public static String SAVE = " ";

    public static String OPTIONS = " ";

    public static String INIT = " ";

    public static String PREV = " ";

    public static String OVERLAY = " ";

    public static String SEPARATE = " ";

    public static String ROTATE = " ";

    public static String PICK = " ";

    public static String PROCESS = " ";

    public static String REMOVE_MEAN = " ";

    public static String INTEGRATE = " ";

    public static String DIFFERENTIATE = " ";

    public static String DEL_ALL = " ";

    public static String ANGLE = " ";

    public static String AMP = " ";

    public static String FILTER = " ";

    public static String BUTTERWORTH_FILTER = " ";

    public static String LOW_FREQ = " ";

    public static String HIGH_FREQ = " ";

    public static String NUM_POLES = " ";

    public static String GAUSSIAN_FILTER = " ";

    public static String CENT_FREQ = " ";

    public static String ALPHA = " ";

    public static String FREQ = " ";

    public static String HILBERT = " ";

    public static String ENVELOPE = " ";

    public static String ZNE = " ";

    public static String FORMAT = " ";

    public static String BINARY_TYPE = " ";

    public static String GROUP_MODE = " ";

    /**
     * Derived label: initText and both language blocks build it from OPEN, and its save
     * counterpart from SAVE, so those two must be assigned first in each block or the old text is
     * embedded.
     */
    public static String URLDIALOG_LOAD_TITLE = " ";

    public static String URLDIALOG_SAVE_TITLE = " ";

    public static String PHASES = " ";

    public static String TRAVEL_TIME = " ";

    public static String RAY_INFO = " ";

    public static String DISTANCE = " ";

    public static String OTIME = " ";

    public static String DEPTH = " ";

    public static String TRAVEL_TIME_DIALOG_TITLE = " ";

    public static String DISTANCE_UNITS = " ";

    public static String DEG = " ";

    public static String KM = " ";

    public static String FIX = " ";

    public static String FIRST_ARRIVAL = " ";

    public static String PHASE_LIST = " ";

    public static String BODY_WAVES = " ";

    public static String SURFACE_WAVES = " ";

    public static String VIEW = " ";

    public static String ALIGN_TO = " ";

    public static String ACTIVE = " ";

    public static String GLOBAL = " ";

    public static String LAST_DATA = " ";

    public static String REALTIME = " ";

    public static String START = " ";

    public static String ORIGIN_TIMES = " ";

    public static String ALIGN_AMPLITUDES_TO = " ";

    public static String PARTICLE_MOTION = " ";

    public static String VIEW_FROM = " ";

    public static String SAMPLE = " ";

    public static String ANIMATE = " ";

    public static String UTILITIES = " ";

    public static String LANGUAGE = " ";

    /**
     * The fields named after locale codes hold the name of each language in the current interface
     * language; for example, after an Italian setLocale, en_US reads "Inglese".
     */
    public static String en_US = " ";

    public static String fr_FR = " ";

    public static String it_IT = " ";

    public static String SEIS_PRINT_DIALOG_TITLE = " ";

    public static String SEIS_PRINT_DIALOG_PROMPT = " ";

    public static String SEISMOGRAMS = " ";

    public static String DUPLICATE = " ";

    public static String REINITIALIZE = " ";

    public static String OPEN_FILE = " ";

    public static String SELECT_FILE = " ";

    public static String SAVE_AS = " ";

    public static String SAVE_ALL_AS = " ";

    public static String SAVE_ALL_AS_PROMPT = " ";

    /**
     * This starts as an empty string rather than a space, as do FREQUENCY, PHASE, INDEX,
     * POLARISATION and the two help tooltips; the difference shows only if they are read before
     * initText has run.
     */
    public static String SAVE_ALL_AS_OVERWRITE_WARNING = "";

    public static String EXPORT_PICKS = " ";

    public static String SET = " ";

    public static String NUMBER_SEGMENTS_IN_LOOP = " ";

    public static String NUMBER_SEGMENTS_TO_DISPLAY = " ";

    public static String WAIT_TIME = " ";

    public static String MIN_P2P_AMP = " ";

    public static String LIVESEIS_DIALOG_TITLE = " ";

    public static String ERROR_INVALID_LIVE_SEIS_PARAMETERS = " ";

    public static String ERROR = " ";

    public static String EVENT = " ";

    public static String EVENT_INFO = " ";

    public static String FULL_WINDOW = " ";

    public static String TIME_AXES = " ";

    public static String SEND_PICKS = " ";

    public static String PRESETS = " ";

    public static String AMPLITUDE_FILTER = " ";

    public static String TRANSFER = " ";

    public static String RESPONSE_NONE = " ";

    public static String FROM = " ";

    public static String TO = " ";

    public static String NONE = " ";

    public static String FREQLIMITS = " ";

    public static String LOCK_ALIGN = " ";

    public static String VIEWING_TOOLBAR = " ";

    public static String ANALYSIS_TOOLBAR = " ";

    public static String MESSAGE_WINDOW = " ";

    public static String SELECT_PANEL = " ";

    public static String REALTIME_TOOLBAR = " ";

    public static String REALTIME_SCROLL = " ";

    public static String AUTO = " ";

    public static String SEIS_DATA_HEADER_INFO = " ";

    public static String NETWORK = " ";

    public static String STATION = " ";

    public static String LATITUDE = " ";

    public static String LONGITUDE = " ";

    public static String ELEVATION = " ";

    public static String ELEVATION_M = " ";

    public static String DEPTH_KM = " ";

    public static String INSTRUMENT = " ";

    public static String COMPONENT = " ";

    public static String COMPONENT_AZ = " ";

    public static String COMPONENT_INC = " ";

    public static String CHANNEL = " ";

    public static String EVENT_NAME = " ";

    public static String ORIGIN_TIME = " ";

    public static String DISTANCE_KM = " ";

    public static String DISTANCE_DEG = " ";

    public static String AZIMUTH = " ";

    public static String BACK_AZIMUTH = " ";

    public static String SAMPLE_INTERVAL = " ";

    public static String DURATION = " ";

    public static String NUMBER_POINTS = " ";

    public static String PERIOD = " ";

    public static String FREQUENCY = "";

    public static String PHASE = "";

    public static String INDEX = "";

    public static String READING_PICK_FILE = " ";

    public static String READING_SEISMOGRAM = " ";

    public static String READING_DATA_VOLUME = " ";

    public static String REMOVING_MEAN = " ";

    public static String ERROR_OPENING_INPUT_FILE = " ";

    public static String ERROR_OPENING_OUTPUT_FILE = " ";

    public static String APPLYING_FREQUNCY_DOMAIN_PROCESSING = " ";

    public static String FILTERING_SIGNALS = " ";

    /**
     * Only initText assigns this, and neither language block changes it, so every label embedding
     * it (STARTUP_TEXT, BROWSER_TITLE, CATALOG_TITLE, the Italian HELP_TITLE and ABOUT) carries
     * the same name in all languages.
     */
    public static String SEISGRAM2K = " ";

    public static String SEISGRAM2K_SHORT = " ";

    public static String SEISGRAM2K_LONG = " ";

    public static String STARTUP_TEXT = " ";

    public static String STARTUP_INFO = " ";

    public static String STARTUP_INFO_SCHOOL = " ";

    public static String TO_PICKS = " ";

    public static String ALIGN_GLOBAL_TOOLTIP = " ";

    public static String LOCK_ALIGN_TOOLTIP = " ";

    public static String UNLOCK_ALIGN_TOOLTIP = " ";

    public static String FULL_SCREEN_TOOLTIP = " ";

    public static String CHILD_SG2K_TOOLTIP = " ";

    public static String TRAVEL_TIME_TOOLTIP = " ";

    public static String OTHER_PHASE = " ";

    public static String TIME_DOMAIN = " ";

    public static String APPLYING_TIME_DOMAIN_PROCESSING = " ";

    public static String SMOOTHING = " ";

    public static String HALF_WIDTH = " ";

    public static String SQUARE = " ";

    public static String NORMALIZE = " ";

    public static String CHOP = " ";

    public static String GEOMETRICAL_SPREADING = " ";

    public static String INSTANT_PERIOD = " ";

    public static String CONVOLVE = " ";

    public static String MASTER_INDEX = " ";

    public static String TYPE = " ";

    public static String MASTER_REF_TIME = " ";

    public static String WATER_LEVEL = " ";

    public static String ERROR_MASTER_INDEX_NOT_FOUND = " ";

    public static String ERROR_MASTER_FEATURE_NOT_FOUND = " ";

    public static String SHORT_LONG_TERM_AVE = " ";

    public static String SHORT_TERM_WINDOW = " ";

    public static String LONG_TERM_WINDOW = " ";

    public static String TRIGGER_RATIO = " ";

    public static String DIRECTION = " ";

    public static String RESULT = " ";

    public static String MODIFY_TRACES = " ";

    public static String PEAK_EXTRACTOR = " ";

    public static String MAX_NUM_PEAKS = " ";

    public static String MIN_AMPLITUDE = " ";

    public static String NUM_STD_DEVIATION = " ";

    public static String CUMULATIVE_DURATION = " ";

    public static String THRESHOLD_LEVEL = " ";

    public static String BAER_KRADOLFER_PICKER = " ";

    public static String THRESHOLD1 = " ";

    public static String THRESHOLD2 = " ";

    public static String TUPEVENT = " ";

    public static String TDOWNMAX = " ";

    public static String TEST_PICKER = " ";

    public static String TEST_PICKER2 = " ";

    public static String TEST_PICKER3 = " ";

    public static String MEAN_WINDOW = " ";

    public static String RECURSION_WINDOW = " ";

    public static String FILTER_WINDOW = " ";

    public static String APPLYING_MULTI_COMPONENT_PROCESSING = " ";

    public static String MULTI_COMPONENT = " ";

    public static String OTHER_INDEX = " ";

    public static String ERROR_OTHER_INDEX_NOT_FOUND = " ";

    public static String MAGNITUDE = " ";

    public static String ANGLES = " ";

    /**
     * Neither the French nor the Italian block reassigns this, so once setLocale has run it reads
     * "Polarisation" whatever the locale.
     */
    public static String POLARISATION = "";

    public static String MULTIPLY = " ";

    public static String DIVIDE = " ";

    public static String ADD = " ";

    public static String SUBTRACT = " ";

    public static String DOT_PRODUCT = " ";

    public static String CROSS_PRODUCT = " ";

    public static String SUM_ALL = " ";

    public static String CONCATENATE = " ";

    public static String SNAPSHOT = " ";

    public static String SAVE_SNAPSHOT_AS = " ";

    public static String SEIS_SNAPSHOT_DIALOG_TITLE = " ";

    public static String SEIS_SNAPSHOT_DIALOG_PROMPT = " ";

    public static String SNAPSHOT_SUCCEDED = " ";

    public static String INVERT_COLORS = " ";

    public static String GREY_SCALE = " ";

    public static String RESUME = " ";

    public static String SUSPEND = " ";

    public static String NO_CLOCK = " ";

    public static String WINDOW = " ";

    public static String WINDOW_WIDTH = " ";

    public static String SORT = " ";

    public static String HEADER_EDITOR = " ";

    public static String APPLY_TO_ALL_TRACES = " ";

    public static String HYPOCENTER = " ";

    public static String DEFAULTS = " ";

    /**
     * No language block reassigns this, so it keeps the English "(sec)" in every language.
     */
    public static String SEC = " ";

    public static String COEFF = " ";

    public static String POWER = " ";

    public static String ENERGY_DURATION = " ";

    public static String PLOT_SPECTRAL = " ";

    public static String APPLYING_CALCULATION_PROCESSING = " ";

    public static String ENERGY_DURATION_MAGNITUDE = " ";

    public static String CALCULATE = " ";

    public static String HELP_UPDATE = " ";

    public static String LENGTH = " ";

    public static String MAX_DEPTH = " ";

    public static String WARNING_MULTIPLE_PHASES_FOUND = " ";

    public static String HELP_TITLE = " ";

    public static String HELP_TEXT = " ";

    public static String ABOUT = " ";

    public static String ABOUT_TITLE = " ";

    /**
     * This starts empty; initText copies HELP into it and HELP_UPDATE into the next field, and no
     * language block touches either again.
     */
    public static String HELP_TOOLTIP = "";

    public static String HELP_UPDATE_TOOLTIP = "";

    public static String OPEN_URL = " ";

    public static String BROWSER_TITLE = " ";

    public static String OPEN_BROWSER = " ";

    public static String OPEN_BROWSER_TOOLTIP = " ";

    public static String CATALOG_TITLE = " ";

    public static String OPEN_CATALOG = " ";

    public static String OPEN_CATALOG_TOOLTIP = " ";

    public static String OPEN_URL_TOOLTIP = " ";

    public static String OPEN_FILE_TOOLTIP = " ";

    public static String SAVE_FILE_AS = " ";

    public static String ENTER_DB_URL = " ";

    public static String SELECT_DB_URL = " ";

    public static String CHOOSE_FILE = " ";

    public static String ADDITIONAL_FILES = " ";

    public static String SYNTHETIC_TRACE = " ";

    public static String REMOVE_ATTENUATION = " ";

    public static String MOHO_DEPTH = " ";

    /**
     * From here down to the last field, neither language block reassigns anything, so these labels
     * show the English text from initText whatever locale was chosen.
     */
    public static String SPECTROGRAM = " ";

    public static String TO_SYNTHETIC = " ";

    public static String LINEAR_POLARISATION = " ";

    public static String TOOLBAR = " ";

    public static String TIME_CORRECTION = " ";

    public static String EDIT = " ";

    public static String REMOVE_DISPLAYED_TIME_SHIFT = " ";

    public static String DISPLAYED_TIME_SHIFT = " ";

    public static String DISPLAYED_TIME_SHIFT_TOOLTIP = " ";

    public static String CLEAR_ALL = " ";

    public static String APPLY_TIME_CORRECTION = " ";

    public static String APPLY_TIME_CORRECTION_TOOLTIP = " ";

    public static String REMOVE_TIME_CORRECTION = " ";

    public static String REMOVE_TIME_CORRECTION_TOOLTIP = " ";

    public static String AZIMUTH_CORRECTION = " ";

    public static String AZIMUTH_CORRECTION_TOOLTIP = " ";

    public static String TRUE_ANGLE = " ";

    public static String SIMPLE_SEISMOMETER_RESPONSE = " ";

    public static String GAIN = " ";

    public static String NATURAL_PERIOD = " ";

    public static String DAMPING_CONSTANT = " ";

    public static String SHORT_NAME = " ";

    public static String LONG_NAME = " ";

    public static String MONITOR_DATA_LATENCY_TOOL_TIP = " ";

    public static String MONITOR_FEED_LATENCY_TOOL_TIP = " ";

    public static String OPEN_CWB_QUERY = " ";

    public static String OPEN_CWB_QUERY_TOOLTIP = " ";

    public static String OPEN_EARLYEST_DIR = " ";

    public static String Z_COMPONENT_ONLY = " ";

    public static String NUMBER_STATION_MAX = " ";

    /**
     * Writes English text into every field declared above, overwriting whatever a previous
     * setLocale left there. Being protected and static, it is reachable from this package and from
     * subclasses without an instance, and setLocale calls it before any language-specific
     * assignment.
     */
    protected static void initText() {
        //  English Default Language Text (all defaults are in English)

        PARAMETER_DEFAULT_HELP_URL_SCHOOL = "http://www.school-help.example/docs/outils/SG2K/SG2K_aide_en.pdf";
        PARAMETER_DEFAULT_UPDATE_URL_SCHOOL = "http://www.school-help.example/docs/outils/sg2k";

        HELP = "Help";

        PRINT = "Print";

        EXIT = "Exit";

        OPEN = "Open";

        CLOSE = "Close";

        ALL = "All";

        OK = "OK";

        CANCEL = "Cancel";

        FILE = "File";

        APPLY = "Apply";

        CLEAR = "Clear";

        SAVE = "Save";

        OPTIONS = "Options";

        INIT = "Initial";

        PREV = "Previous";

        OVERLAY = "Overlap ";

        SEPARATE = "Separate";

        ROTATE = "Rotate";

        PICK = "Pick";

        PROCESS = "Process";

        REMOVE_MEAN = "RemoveMean";

        INTEGRATE = "Integrate";

        DIFFERENTIATE = "Differentiate";

        DEL_ALL = "Del All";

        ANGLE = "Angle";

        AMP = "Amp";

        FILTER = "Filter";

        BUTTERWORTH_FILTER = "Butterworth";

        LOW_FREQ = "Low Freq";

        HIGH_FREQ = "High Freq";

        NUM_POLES = "Num Poles";

        GAUSSIAN_FILTER = "Gaussian";

        CENT_FREQ = "Cent Freq";

        ALPHA = "Alpha";

        FREQ = "Freq";

        HILBERT = "Hilbert";

        ENVELOPE = "Envelope";

        ZNE = "Auto Name";

        FORMAT = "Format";

        BINARY_TYPE = "Binary Type";

        GROUP_MODE = "Group Mode";

        // OPEN is read at the moment of assignment, giving "Open Channels". The result is a plain
        // string that does not follow later changes to OPEN, so each language block rebuilds it
        // after assigning its own OPEN.
        URLDIALOG_LOAD_TITLE = OPEN + " Channels";

        URLDIALOG_SAVE_TITLE = SAVE + " Channels";

        PHASES = "Phases";

        TRAVEL_TIME = "Travel Time";

        RAY_INFO = "Ray Info";

        DISTANCE = "D";

        OTIME = "To";

        DEPTH = "h";

        TRAVEL_TIME_DIALOG_TITLE = "Phase Options";

        DISTANCE_UNITS = "Distance Units";

        DEG = "deg";

        // The trailing space is part of the value, and the French and Italian blocks keep it
        // identically.
        KM = "km ";

        FIX = "Fix";

        FIRST_ARRIVAL = "First Arrival";

        PHASE_LIST = "Phase List";

        BODY_WAVES = "Body Waves";

        SURFACE_WAVES = "Surface Waves";

        VIEW = "View";

        ALIGN_TO = "Align to";

        ACTIVE = "Active";

        GLOBAL = "Global";

        LAST_DATA = "LastData";

        REALTIME = "Realtime";

        START = "Start";

        ORIGIN_TIMES = "Origin Times";

        ALIGN_AMPLITUDES_TO = "Align Amp to";

        PARTICLE_MOTION = "Particle Motion";

        VIEW_FROM = "View From";

        SAMPLE = "Sample";

        ANIMATE = "Animation";

        UTILITIES = "Utilities";

        LANGUAGE = "Language";

        en_US = "English";

        fr_FR = "French";

        it_IT = "Italian";

        SEIS_PRINT_DIALOG_TITLE = "Print Selection";

        SEIS_PRINT_DIALOG_PROMPT = "Print";

        SEISMOGRAMS = "Seismograms";

        DUPLICATE = "Duplicate Active";

        REINITIALIZE = "Reset Active";

        // Concatenates OPEN, a space and FILE as they stand now: "Open" + " " + "File" gives "Open
        // File". Both must already be assigned, and STARTUP_INFO further down embeds this result.
        OPEN_FILE = OPEN + " " + FILE;

        SELECT_FILE = "Select " + FILE;

        SAVE_AS = "Save Active As";

        SAVE_ALL_AS = "Save All As";

        // This embeds the SAVE_ALL_AS assigned just above. Moved above that line, it would embed
        // whatever SAVE_ALL_AS held before: the initial space on the first call, or the previous
        // language's text on later calls.
        SAVE_ALL_AS_PROMPT = SAVE_ALL_AS + ": Select a traget directory for save...";

        // Neither the French nor the Italian block reassigns this warning, so it is shown in
        // English whatever the locale.
        SAVE_ALL_AS_OVERWRITE_WARNING = "WARNING: Selected directory contains original data files, overwrite original data files?";

        EXPORT_PICKS = "Export Picks";

        SET = "Set";

        NUMBER_SEGMENTS_IN_LOOP = "Number of segments in loop";

        NUMBER_SEGMENTS_TO_DISPLAY = "Number of segments to display";

        WAIT_TIME = "Wait time (sec)";

        MIN_P2P_AMP = "Min Peak to Peak amplitude";

        LIVESEIS_DIALOG_TITLE = "Live Seismogram Parameters";

        ERROR_INVALID_LIVE_SEIS_PARAMETERS = "ERROR: invalid LiveSeis parameters.";

        ERROR = "ERROR";

        EVENT = "Event";

        EVENT_INFO = "EventInfo";

        FULL_WINDOW = "Full Window";

        TIME_AXES = "Time Axes";

        SEND_PICKS = "SendPicks";

        PRESETS = "Presets";

        AMPLITUDE_FILTER = "Amplitude";

        TRANSFER = "Transfer";

        RESPONSE_NONE = "No response";

        FROM = "from";

        TO = "to";

        NONE = "none";

        FREQLIMITS = "freqlimits";

        LOCK_ALIGN = "Lock Alignment";

        VIEWING_TOOLBAR = "Viewing Toolbar";

        ANALYSIS_TOOLBAR = "Analysis Toolbar";

        MESSAGE_WINDOW = "Message Window";

        SELECT_PANEL = "Select Panel";

        // Prefixes the English REALTIME, giving "Realtime Toolbar" and, on the next line,
        // "Realtime Scrolling". The French and Italian blocks rebuild both from their own
        // REALTIME.
        REALTIME_TOOLBAR = REALTIME + " Toolbar";

        REALTIME_SCROLL = REALTIME + " Scrolling";

        AUTO = "Auto";

        SEIS_DATA_HEADER_INFO = "Seismogram Info";

        NETWORK = "Network";

        STATION = "Station";

        LATITUDE = "Latitude";

        LONGITUDE = "Longitude";

        ELEVATION = "Elevation";

        ELEVATION_M = "Elevation (m)";

        DEPTH_KM = "Depth (km)";

        INSTRUMENT = "Instrument";

        COMPONENT = "Component";

        COMPONENT_INC = "Comp Inclination";

        COMPONENT_AZ = "Comp Azimuth";

        CHANNEL = "Channel";

        EVENT_NAME = "Event Name";

        ORIGIN_TIME = "Origin Time";

        DISTANCE_KM = "Distance (km)";

        DISTANCE_DEG = "Distance (deg)";

        AZIMUTH = "Azimuth (deg)";

        BACK_AZIMUTH = "Back Azimuth (deg)";

        SAMPLE_INTERVAL = "Sample Interval";

        DURATION = "Duration";

        NUMBER_POINTS = "Number Points";

        PERIOD = "Period";

        FREQUENCY = "Frequency";

        PHASE = "Phase";

        INDEX = "Index";

        READING_PICK_FILE = "Reading pick file";

        READING_SEISMOGRAM = "Reading Seismogram in";

        READING_DATA_VOLUME = "Reading data volume";

        REMOVING_MEAN = "Removing mean";

        ERROR_OPENING_INPUT_FILE = "ERROR: opening input file: ";

        ERROR_OPENING_OUTPUT_FILE = "ERROR: opening output file: ";

        APPLYING_FREQUNCY_DOMAIN_PROCESSING = "Applying frequency domain processing";

        FILTERING_SIGNALS = "Filtering signals";

        SEISGRAM2K = "SeisGram2K";

        SEISGRAM2K_SHORT = "SG2K";

        SEISGRAM2K_LONG = "New SG2K Window";

        // SEISGRAM2K is assigned two lines up, so this reads "SeisGram2K - Welcome!". The language
        // blocks build their own startup text on the same unchanged English name.
        STARTUP_TEXT = SEISGRAM2K + " - Welcome!";

        // Traced: FILE is "File" and OPEN_FILE is "Open File", so the message is "Use File->Open
        // File to browse and open seismograms."; both operands must be assigned above this line.
        STARTUP_INFO = "Use " + FILE + "->" + OPEN_FILE + " to browse and open seismograms.";

        // Same pattern with SELECT_FILE, which is "Select File" here, giving "Use File->Select
        // File to browse and open seismograms."
        STARTUP_INFO_SCHOOL = "Use " + FILE + "->" + SELECT_FILE + " to browse and open seismograms.";

        TO_PICKS = "->Picks";

        ALIGN_GLOBAL_TOOLTIP = "Align all traces to global time base.";

        LOCK_ALIGN_TOOLTIP = "Lock current trace alignment.";

        UNLOCK_ALIGN_TOOLTIP = "Unlock trace alignment.";

        FULL_SCREEN_TOOLTIP = "Exapnd active trace group to full Window";

        CHILD_SG2K_TOOLTIP = "Open active trace group in new SeisGram2K window";

        TRAVEL_TIME_TOOLTIP = "Show theoretical phase arrivals";

        OTHER_PHASE = "Other";

        TIME_DOMAIN = "Time domain";

        APPLYING_TIME_DOMAIN_PROCESSING = "Applying time domain processing";

        SMOOTHING = "Smoothing";

        HALF_WIDTH = "Half Width";

        SQUARE = "Square";

        NORMALIZE = "Normalize";

        CHOP = "Chop Negative";

        GEOMETRICAL_SPREADING = "Geom Spread";

        INSTANT_PERIOD = "Instantaneous Period";

        CONVOLVE = "Convolve";

        MASTER_INDEX = "Master Index";

        TYPE = "Type";

        MASTER_REF_TIME = "Master Ref Time";

        WATER_LEVEL = "Water Level (dB)";

        // ERROR and MASTER_INDEX are set above, giving "ERROR Invalid Master Index". Neither
        // language block rebuilds this message or the next one, so they keep the English wording
        // even where MASTER_INDEX is translated.
        ERROR_MASTER_INDEX_NOT_FOUND = ERROR + " Invalid " + MASTER_INDEX;

        // Joins five pieces into "ERROR Master Ref Time feature not found on Master Index
        // seismogram".
        ERROR_MASTER_FEATURE_NOT_FOUND = ERROR + " " + MASTER_REF_TIME + " feature not found on " + MASTER_INDEX
                + " seismogram";

        SHORT_LONG_TERM_AVE = "StaLta";

        SHORT_TERM_WINDOW = "ST Win";

        LONG_TERM_WINDOW = "LT Win";

        TRIGGER_RATIO = "Trig Ratio";

        DIRECTION = "Dir";

        RESULT = "Result";

        MODIFY_TRACES = "To traces";

        PEAK_EXTRACTOR = "Peak Extractor";

        MAX_NUM_PEAKS = "Max Num Peaks";

        MIN_AMPLITUDE = "Min Amplitude";

        NUM_STD_DEVIATION = "Num Std Dev";

        CUMULATIVE_DURATION = "Cumul Dur";

        THRESHOLD_LEVEL = "Threshold";

        BAER_KRADOLFER_PICKER = "BK Picker";

        THRESHOLD1 = "Thres1";

        THRESHOLD2 = "Thres2";

        TUPEVENT = "tUpEvent";

        TDOWNMAX = "tDownMax";

        TEST_PICKER = "TP";

        TEST_PICKER2 = "TP2";

        TEST_PICKER3 = "TP3";

        MEAN_WINDOW = "Mean Win";

        RECURSION_WINDOW = "Rec Win";

        FILTER_WINDOW = "Filt Win";

        APPLYING_MULTI_COMPONENT_PROCESSING = "Applying multi-component processing";

        MULTI_COMPONENT = "Multi Comp";

        OTHER_INDEX = "Other Index";

        // Gives "ERROR Invalid Other Index". Both language blocks rebuild it, but from ERROR and
        // OTHER_INDEX values identical to the English ones, so the text comes out the same.
        ERROR_OTHER_INDEX_NOT_FOUND = ERROR + " Invalid " + OTHER_INDEX;

        MAGNITUDE = "Magnitude";

        ANGLES = "Angles";

        POLARISATION = "Polarisation";

        MULTIPLY = "Multiply";

        DIVIDE = "Divide";

        ADD = "Add";

        SUBTRACT = "Subtract";

        DOT_PRODUCT = "Dot Product";

        CROSS_PRODUCT = "Cross Product";

        SUM_ALL = "Sum All";

        CONCATENATE = "Concatenate";

        SNAPSHOT = "Snapshot";

        // SNAPSHOT must precede the four derived strings here, which become "Save Snapshot As",
        // "Snapshot: Selection", "Save Snapshot for" and "Snapshot saved to: ", the last ending in
        // a space.
        SAVE_SNAPSHOT_AS = SAVE + " " + SNAPSHOT + " As";

        SEIS_SNAPSHOT_DIALOG_TITLE = SNAPSHOT + ": Selection";

        SEIS_SNAPSHOT_DIALOG_PROMPT = SAVE + " " + SNAPSHOT + " for";

        SNAPSHOT_SUCCEDED = SNAPSHOT + " saved to: ";

        INVERT_COLORS = "Invert Colours";

        GREY_SCALE = "Grey Scale";

        RESUME = "Resume";

        SUSPEND = "Suspend";

        NO_CLOCK = "No Clock";

        WINDOW = "Window";

        // This has the same English text as WINDOW, but the French and Italian blocks give the two
        // fields different text.
        WINDOW_WIDTH = "Window";

        SORT = "Sort";

        HEADER_EDITOR = "Header Editor";

        APPLY_TO_ALL_TRACES = "Apply to all traces in group";

        HYPOCENTER = "Hypocenter";

        DEFAULTS = "Defaults";

        SEC = "(sec)";

        COEFF = "Coeff";

        POWER = "Power";

        ENERGY_DURATION = "EnergyDur";

        PLOT_SPECTRAL = "PlotSpectral";

        APPLYING_CALCULATION_PROCESSING = "Applying calculation processing";

        ENERGY_DURATION_MAGNITUDE = "Energy-Duration Magnitude";

        CALCULATE = "Calculate";

        HELP_UPDATE = "Update";

        LENGTH = "Length";

        MAX_DEPTH = "Max Depth";

        WARNING_MULTIPLE_PHASES_FOUND = "WARNING: multiple P, S or Other picks found.";

        HELP_TITLE = "Help - SeisGram2K";

        // Six newline-terminated lines. The French block repeats this exact text, and the Italian
        // block drops the space in its last two entries.
        HELP_TEXT = "help 1\nhelp 2\nhelp 3\nhelp 4\nhelp 5\nhelp 6\n";

        ABOUT = "About SeisGram2K";

        // Copies ABOUT after it is set, so both read "About SeisGram2K"; each language block
        // repeats this copy after setting its own ABOUT.
        ABOUT_TITLE = ABOUT;

        // This and the next line copy HELP and HELP_UPDATE as they are now, "Help" and "Update".
        // No language block reassigns these tooltips, so after a French or Italian setLocale they
        // still read the English words even though HELP and HELP_UPDATE change.
        HELP_TOOLTIP = HELP;

        HELP_UPDATE_TOOLTIP = HELP_UPDATE;

        OPEN_URL = "Open Web Location";

        OPEN_URL_TOOLTIP = "Open a file at a web location";

        // SEISGRAM2K is the English name set earlier in this method, giving "SeisGram2K Trace
        // Browser"; CATALOG_TITLE below is built the same way.
        BROWSER_TITLE = SEISGRAM2K + " Trace Browser";

        OPEN_BROWSER = "Open Trace Browser";

        OPEN_BROWSER_TOOLTIP = "Open a file using the trace browser";

        CATALOG_TITLE = SEISGRAM2K + " Catalog";

        OPEN_CATALOG = "Open the Catalog";

        OPEN_CATALOG_TOOLTIP = "Open a file in the catalog";

        OPEN_FILE_TOOLTIP = "Open a file on local filesystem";

        // Gives "Save File As". The French and Italian rebuilds have no " As" suffix and are just
        // SAVE, a space and FILE.
        SAVE_FILE_AS = SAVE + " " + FILE + " As";

        ENTER_DB_URL = "Enter a filename (URL)";

        SELECT_DB_URL = "Select a filename (URL)";

        CHOOSE_FILE = "Choose File";

        ADDITIONAL_FILES = "additional files selected";

        SYNTHETIC_TRACE = "Synthetic Trace";

        REMOVE_ATTENUATION = "RemAttenuation";

        MOHO_DEPTH = "Moho depth";

        SPECTROGRAM = "Spectrogram";

        TO_SYNTHETIC = "->Synthetic";

        LINEAR_POLARISATION = "Linear Polarisation";

        TOOLBAR = "Toolbar";

        TIME_CORRECTION = "Time Correction";

        EDIT = "Edit";

        REMOVE_DISPLAYED_TIME_SHIFT = "Remove Displayed Time Shift";

        DISPLAYED_TIME_SHIFT = "Displayed Time Shift";

        DISPLAYED_TIME_SHIFT_TOOLTIP = "Time shift (sec) of the displayed active trace";

        CLEAR_ALL = "Clear All";

        APPLY_TIME_CORRECTION = "Apply Correction";

        APPLY_TIME_CORRECTION_TOOLTIP = "Apply the correction to the active trace";

        REMOVE_TIME_CORRECTION = "Remove Correction";

        REMOVE_TIME_CORRECTION_TOOLTIP = "Remove the correction from the active trace";

        AZIMUTH_CORRECTION = "Azimuth Correction";

        AZIMUTH_CORRECTION_TOOLTIP = "Correct the azimuth of the horizontal components";

        TRUE_ANGLE = "True Angle";

        SIMPLE_SEISMOMETER_RESPONSE = "Simple Seismometer Response";

        GAIN = "Gain";

        NATURAL_PERIOD = "Natural Period";

        DAMPING_CONSTANT = "Damping Constant";

        SHORT_NAME = "Short Name";

        LONG_NAME = "Long Name";

        MONITOR_DATA_LATENCY_TOOL_TIP = "Data latency: time since the end of the latest data received";

        MONITOR_FEED_LATENCY_TOOL_TIP = "Feed latency: time since data was last received";

        OPEN_CWB_QUERY = "Open CWB Query";

        OPEN_CWB_QUERY_TOOLTIP = "Query and open seismograms from a CWB server";

        // The trailing space is part of the value: callers append OPTIONS directly.
        OPEN_EARLYEST_DIR = "Open Early-est Directory ";

        Z_COMPONENT_ONLY = "Z component only";

        NUMBER_STATION_MAX = "Maximum number of stations";

    }

    /**
     * Rebuilds every text field for the named locale. initText resets all fields to English,
     * LocalizedText.setLocale receives the name, and only then is the inherited localeName tested.
     * The branch therefore depends on what that superclass call leaves in the field. toLowerCase
     * is called on it without a null check, so a null there throws NullPointerException after the
     * English text has already been written.
     */
    public static void setLocale(String localeNameIn) {

        // Resetting to English first means a field the chosen block leaves alone never carries
        // over text from an earlier language. Without it, switching from French to English would
        // change nothing, since English has no block of its own.
        initText();
        // The superclass is named explicitly because an unqualified call here would resolve to
        // this same static method and recurse without end.
        LocalizedText.setLocale(localeNameIn);

        // Prefix test on the lower-cased name: if localeName is "fr", "FR", "fr_FR" or "Fr_be",
        // the French block runs, and "it_IT" reaches the Italian block. Any other name, such as
        // "en_US" or "de", runs neither and keeps the English text. Assignments here run after the
        // English pass, so any field not listed keeps its English value; for example, OK stays
        // "OK".
        if (localeName.toLowerCase().startsWith("fr")) {
            // Only the help document address differs per language; the update address on the next
            // line is the same as in the English pass.
            PARAMETER_DEFAULT_HELP_URL_SCHOOL = "http://www.school-help.example/docs/outils/SG2K/SG2K_aide_fr.pdf";
            PARAMETER_DEFAULT_UPDATE_URL_SCHOOL = "http://www.school-help.example/docs/outils/sg2k";

            HELP = "Aide";

            PRINT = "Imprimer";

            EXIT = "Quitter";

            // OPEN, FILE and SAVE must be set before the derived labels below that embed them
            // (URLDIALOG_LOAD_TITLE, OPEN_FILE, SELECT_FILE, SAVE_FILE_AS, the startup messages).
            // Otherwise those would embed the English words left by initText.
            OPEN = "Ouvrir";

            CLOSE = "Fermer";

            ALL = "Tous";

            CANCEL = "Annuler";

            FILE = "Fichier";

            APPLY = "Appliquer";

            // e_a is not declared in this class, so it comes from LocalizedText. This block and
            // the Italian one splice e_a, e_g, e_c, c_5 and a_g between literal pieces in the same
            // way.
            CLEAR = "D" + e_a + "gager";

            SAVE = "Enregistrer";

            OPTIONS = "Options";

            INIT = "Initiale";

            PREV = "Pr" + e_a + "c" + e_a + "dente";

            OVERLAY = "Chevaucher";

            // The three trailing spaces are part of the label, and the Italian block likewise pads
            // its word with spaces.
            SEPARATE = "S" + e_a + "parer   ";

            ROTATE = "Tourner";

            PICK = "Pointer";

            PROCESS = "Traiter";

            REMOVE_MEAN = "EnleverMoyenne";

            INTEGRATE = "Int" + e_a + "grer";

            DIFFERENTIATE = "Diff" + e_a + "rentier";

            DEL_ALL = "Supp Tous";

            ANGLE = "Angle";

            AMP = "Amp";

            FILTER = "Filtrer";

            BUTTERWORTH_FILTER = "Butterworth";

            LOW_FREQ = "Frequence Mini";

            HIGH_FREQ = "Frequence Maxi";

            NUM_POLES = "Nom Poles";

            GAUSSIAN_FILTER = "Gaussian";

            CENT_FREQ = "Freq Cent";

            ALPHA = "Alpha";

            FREQ = "Freq";

            HILBERT = "Hilbert";

            ENVELOPE = "Envelope";

            ZNE = "Nom Auto";

            FORMAT = "Format";

            BINARY_TYPE = "Sort Binaire";

            GROUP_MODE = "Mode de Groupement";

            // Rebuilt after the French OPEN and SAVE above, giving "Ouvrir Voies" here and
            // "Enregistrer Voies" on the next line.
            URLDIALOG_LOAD_TITLE = OPEN + " Voies";

            URLDIALOG_SAVE_TITLE = SAVE + " Voies";

            PHASES = "Phases";

            TRAVEL_TIME = "Temps de Parcours";

            RAY_INFO = "Info Rais";

            DISTANCE = "D";

            OTIME = "To";

            DEPTH = "h";

            TRAVEL_TIME_DIALOG_TITLE = "Options Phases";

            DISTANCE_UNITS = "Unites Distance";

            DEG = "deg";

            KM = "km ";

            FIX = "Fixer";

            FIRST_ARRIVAL = "Arriv" + e_a + "e Premiere";

            PHASE_LIST = "Liste des Phases";

            BODY_WAVES = "Ondes de Volume";

            SURFACE_WAVES = "Ondes de Surface";

            VIEW = "Affichage";

            ALIGN_TO = "Aligner a";

            ACTIVE = "Actif";

            GLOBAL = "Synchroniser";

            LAST_DATA = "Derni" + e_g + "resDonne" + e_a + "s";

            REALTIME = "TempsR" + e_a + "el";

            START = "Commencement";

            ORIGIN_TIMES = "Temps d'Origin";

            ALIGN_AMPLITUDES_TO = "Aligner Amp a";

            PARTICLE_MOTION = "Motion de particle";

            VIEW_FROM = "Vue de";

            SAMPLE = "Sample";

            ANIMATE = "Animation";

            UTILITIES = "Outils";

            LANGUAGE = "Langue";

            en_US = "Anglais";

            fr_FR = "Fran" + c_5 + "ais";

            it_IT = "Italien";

            SEIS_PRINT_DIALOG_TITLE = "Imprimer Selection";

            SEIS_PRINT_DIALOG_PROMPT = "Imprimer";

            SEISMOGRAMS = "Sismogrammes";

            DUPLICATE = "Dupliquer Actif";

            REINITIALIZE = "Restaurer Actif";

            // Re-derived from the French OPEN and FILE, giving "Ouvrir Fichier". Without this
            // line, the field would keep the English "Open File" from initText.
            OPEN_FILE = OPEN + " " + FILE;

            // The StringBuilder chain yields the same string that "+" concatenation would: "S",
            // then e_a, then "lectionner", a space and the French FILE.
            SELECT_FILE = new StringBuilder().append("S").append(e_a).append("lectionner").append(" ").append(FILE)
                    .toString();

            SAVE_AS = "Enregistrer Actif Sous";

            SAVE_ALL_AS = "Enregistrer Tous Sous";

            // Built from the French SAVE_ALL_AS assigned just above, so that line must stay first.
            SAVE_ALL_AS_PROMPT = SAVE_ALL_AS + ": S" + e_a + "lectionner un r" + e_a
                    + "pertoire pour enregistrerment...";

            EXPORT_PICKS = "Exporter Pointees";

            SET = "Fixer";

            // These LiveSeis labels, like several others in this block, are assigned the same
            // English text as in initText, so they read the same in both languages.
            NUMBER_SEGMENTS_IN_LOOP = "Number of segments in loop";

            NUMBER_SEGMENTS_TO_DISPLAY = "Number of segments to display";

            WAIT_TIME = "Wait time (sec)";

            MIN_P2P_AMP = "Min Peak to Peak amplitude";

            LIVESEIS_DIALOG_TITLE = "Live Seismogram Parameters";

            ERROR_INVALID_LIVE_SEIS_PARAMETERS = "ERROR: invalid LiveSeis parameters.";

            ERROR = "ERROR";

            EVENT = "Event";

            EVENT_INFO = "EventInfo";

            FULL_WINDOW = "Pleine Fen" + e_c + "tre";

            TIME_AXES = "Time Axes";

            SEND_PICKS = "SendPicks";

            PRESETS = "Commandes";

            AMPLITUDE_FILTER = "Amplitude";

            TRANSFER = "Transfer";

            RESPONSE_NONE = "No response";

            FROM = "from";

            TO = "to";

            NONE = "none";

            FREQLIMITS = "freqlimits";

            LOCK_ALIGN = "Verrouiller Alignement";

            VIEWING_TOOLBAR = "Barre de Visualisation";

            ANALYSIS_TOOLBAR = "Barre d'Analyse";

            MESSAGE_WINDOW = "Fen" + e_c + "tre des Messages";

            SELECT_PANEL = "Panneau de S" + e_a + "lection";

            REALTIME_TOOLBAR = REALTIME + " Toolbar";

            REALTIME_SCROLL = REALTIME + " D" + e_a + "filement";

            AUTO = "Auto";

            SEIS_DATA_HEADER_INFO = "Sismogramme Info";

            NETWORK = "R" + e_a + "seau";

            STATION = "Station";

            LATITUDE = "Latitude";

            LONGITUDE = "Longitude";

            ELEVATION = "Altitude";

            ELEVATION_M = "Altitude (m)";

            DEPTH_KM = "Profondeur (km)";

            INSTRUMENT = "Capteur";

            COMPONENT = "Composante";

            COMPONENT_INC = "Inclinaison Composante";

            COMPONENT_AZ = "Azimut Composante";

            CHANNEL = "Voie";

            EVENT_NAME = "Nom de l'" + e_a + "venement";

            ORIGIN_TIME = "Date / Heure";

            DISTANCE_KM = "Distance (km)";

            DISTANCE_DEG = "Distance (degr" + e_a + ")";

            AZIMUTH = "Azimuth (degr" + e_a + ")";

            BACK_AZIMUTH = "Back Azimuth (degr" + e_a + ")";

            SAMPLE_INTERVAL = "Sample Interval";

            DURATION = "Dur" + e_a + "e";

            NUMBER_POINTS = "Nombre Pointes";

            PERIOD = "Periode";

            FREQUENCY = "Frequence";

            PHASE = "Phase";

            INDEX = "Index";

            READING_PICK_FILE = "Lecture fichier de point" + e_a + "es";

            READING_SEISMOGRAM = "Lecture du sismogramme dans";

            READING_DATA_VOLUME = "Lecture du volume";

            REMOVING_MEAN = "Enlevement de la moyenne";

            ERROR_OPENING_INPUT_FILE = "ERREUR: " + a_g + " l'ouverture du fichier: ";

            // Takes the string just built for input files, so French shows identical text for
            // input and output open failures.
            ERROR_OPENING_OUTPUT_FILE = ERROR_OPENING_INPUT_FILE;

            APPLYING_FREQUNCY_DOMAIN_PROCESSING = "Application du processus en domaine fr" + e_a + "quence";

            FILTERING_SIGNALS = "Filtre des signaux en cours";

            // SEISGRAM2K itself is not reassigned in this block, so derived titles such as
            // BROWSER_TITLE and STARTUP_TEXT below keep the English product name.
            SEISGRAM2K_SHORT = "SG2K";

            SEISGRAM2K_LONG = "Nouvelle Fenetre SG2K";

            TO_PICKS = "->Picks";

            ALIGN_GLOBAL_TOOLTIP = "Synchroniser les traces.";

            LOCK_ALIGN_TOOLTIP = "Verrouiller l'alignement des traces.";

            UNLOCK_ALIGN_TOOLTIP = "Deverrouiller alignement des traces.";

            FULL_SCREEN_TOOLTIP = "Sismogramme actif en pleine fen" + e_c + "tre";

            CHILD_SG2K_TOOLTIP = "Ouvrir sismogramme actif dans une nouvelle fen" + e_c + "tre SeisGram2K";

            TRAVEL_TIME_TOOLTIP = "Afficher les phases th" + e_a + "oriques";

            OTHER_PHASE = "Autre";

            TIME_DOMAIN = "Domaine du temps";

            APPLYING_TIME_DOMAIN_PROCESSING = "Application du processus en domaine du temps";

            SMOOTHING = "Lissage";

            HALF_WIDTH = "Demi Largeur";

            SQUARE = "Carr" + e_a;

            NORMALIZE = "Normaliser";

            CHOP = "Couper Negative";

            GEOMETRICAL_SPREADING = "Geom Spread";

            INSTANT_PERIOD = "Periode Instantene" + e_a;

            CONVOLVE = "Convolver";

            MASTER_INDEX = "Index Maitre";

            TYPE = "Sorte";

            MASTER_REF_TIME = "Temps Ref Maitre";

            WATER_LEVEL = "Niveau d'Eau (dB)";

            SHORT_LONG_TERM_AVE = "Sta/Lta";

            SHORT_TERM_WINDOW = "Fen" + e_c + "tre Court";

            LONG_TERM_WINDOW = "Fen" + e_c + "tre Longue";

            TRIGGER_RATIO = "Ratio D" + e_a + "clenchement";

            DIRECTION = "Sens";

            RESULT = "R" + e_a + "sultat";

            MODIFY_TRACES = "Aux traces";

            PEAK_EXTRACTOR = "Peak Extractor";

            MAX_NUM_PEAKS = "Max Num Peaks";

            MIN_AMPLITUDE = "Min Amplitude";

            NUM_STD_DEVIATION = "Num Std Dev";

            CUMULATIVE_DURATION = "Cumul Dur";

            THRESHOLD_LEVEL = "Threshold";

            BAER_KRADOLFER_PICKER = "B-K Picker";

            THRESHOLD1 = "Threshold1";

            THRESHOLD2 = "Threshold2";

            TUPEVENT = "tUpEvent";

            TDOWNMAX = "tDownMax";

            TEST_PICKER = "TP";

            TEST_PICKER2 = "TP2";

            TEST_PICKER3 = "TP3";

            MEAN_WINDOW = "Mean Win";

            RECURSION_WINDOW = "Rec Win";

            FILTER_WINDOW = "Filt Win";

            APPLYING_MULTI_COMPONENT_PROCESSING = "Applying multi-component processing";

            MULTI_COMPONENT = "Multi Comp";

            OTHER_INDEX = "Other Index";

            // ERROR and OTHER_INDEX were both set above to their English text, so this stays
            // "ERROR Invalid Other Index".
            ERROR_OTHER_INDEX_NOT_FOUND = ERROR + " Invalid " + OTHER_INDEX;

            MAGNITUDE = "Magnitude";

            ANGLES = "Angles";

            MULTIPLY = "Multiply";

            DIVIDE = "Divide";

            ADD = "Add";

            SUBTRACT = "Subtract";

            DOT_PRODUCT = "Dot Product";

            CROSS_PRODUCT = "Cross Product";

            SUM_ALL = "Sum All";

            CONCATENATE = "Concatener";

            // SNAPSHOT changes here, and the four snapshot strings below are rebuilt from it. For
            // example, SAVE_SNAPSHOT_AS becomes "Enregistrer Imprimer Ecran" and the dialog prompt
            // becomes "Enregistrer Imprimer Ecran pour".
            SNAPSHOT = "Imprimer Ecran";

            SAVE_SNAPSHOT_AS = SAVE + " " + SNAPSHOT;

            SEIS_SNAPSHOT_DIALOG_TITLE = SNAPSHOT + ": Selection";

            SEIS_SNAPSHOT_DIALOG_PROMPT = SAVE + " " + SNAPSHOT + " pour";

            SNAPSHOT_SUCCEDED = SNAPSHOT + " enregistr" + e_a + " dans: ";

            INVERT_COLORS = "Inverser les Couleurs";

            GREY_SCALE = "Niveaux de Gris";

            RESUME = "Reprener";

            SUSPEND = "Suspender";

            NO_CLOCK = "Pas de Horloge";

            WINDOW = "Fen" + e_c + "tre";

            WINDOW_WIDTH = "Largeur Fen" + e_c + "tre";

            SORT = "Trier";

            HEADER_EDITOR = "Editeur d'en-t" + e_c + "te";

            APPLY_TO_ALL_TRACES = "Appliquer " + a_g + " toutes les voies du groupe";

            HYPOCENTER = "Hypocentre";

            DEFAULTS = "Defauts";

            OPEN_URL = "Ouvrir Sur Web";

            OPEN_URL_TOOLTIP = "Ouvrir un fichier sur le web";

            // SEISGRAM2K is still the English name, so this gives "SeisGram2K Trace Browser", the
            // same as in English.
            BROWSER_TITLE = SEISGRAM2K + " Trace Browser";

            OPEN_BROWSER = "Ouvrir Trace Browser";

            OPEN_BROWSER_TOOLTIP = "Ouvrir un fichier avec le trace browser";

            CATALOG_TITLE = SEISGRAM2K + " Catalogue";

            // OPEN_CATALOG must be set before STARTUP_INFO_SCHOOL further down, which quotes it.
            OPEN_CATALOG = "Ouvrir le Catalogue";

            OPEN_CATALOG_TOOLTIP = "Ouvrir un fichier dans le catalogue";

            OPEN_FILE_TOOLTIP = "Ouvrir un fichier locale";

            SAVE_FILE_AS = SAVE + " " + FILE;

            ENTER_DB_URL = "Saisir un fichier (URL)";

            SELECT_DB_URL = "Selectioner un fichier (URL)";

            CHOOSE_FILE = "Selectioner un Fichier";

            ADDITIONAL_FILES = "d'autres fichiers ont " + e_a + "t" + e_a + " choisis";

            SYNTHETIC_TRACE = "Trace Synthetique";

            REMOVE_ATTENUATION = "RemAttenuation";

            MOHO_DEPTH = "Profondeur Moho";

            // The three startup messages come after OPEN_CATALOG, FILE, OPEN_FILE and SELECT_FILE,
            // so they embed the French values of those fields. STARTUP_INFO, for instance, reads
            // "Pour visualiser des sismogrammes, menu Fichier puis Ouvrir Fichier.".
            STARTUP_TEXT = SEISGRAM2K + " - Bienvenue!";

            STARTUP_INFO = "Pour visualiser des sismogrammes, menu " + FILE + " puis " + OPEN_FILE + ".";

            // The escaped double quotes appear literally in the message, around each of the three
            // embedded labels.
            STARTUP_INFO_SCHOOL = "Pour visualiser des sismogrammes, menu \"" + OPEN_CATALOG + "\" ou menu \"" + FILE
                    + "\" puis \"" + SELECT_FILE + "\".";

            COEFF = "Coeff";

            POWER = "Puissance";

            ENERGY_DURATION = "EnergyDur";

            PLOT_SPECTRAL = "PlotSpectral";

            APPLYING_CALCULATION_PROCESSING = "Application du processus du calculation";

            ENERGY_DURATION_MAGNITUDE = "Magnitude Energie-Dur" + e_a + "e";

            CALCULATE = "Calculer";

            HELP_UPDATE = "Mise " + a_g + " jour";

            LENGTH = "Longueur";

            MAX_DEPTH = "Profondeur Max";

            WARNING_MULTIPLE_PHASES_FOUND = "ATTENTION: multiple P, S ou Autre point" + e_a + "es trouv" + e_a + "e.";

            HELP_TITLE = "Aide - SeisGram2K";

            HELP_TEXT = "help 1\nhelp 2\nhelp 3\nhelp 4\nhelp 5\nhelp 6\n";

            ABOUT = "A propos de SeisGram2K";

            // Repeats the English-pass copy so the title follows the French ABOUT rather than
            // keeping "About SeisGram2K".
            ABOUT_TITLE = ABOUT;
        } // end French

        else if (localeName.toLowerCase().startsWith("it")) {
            // This block is reached only when the name does not start with "fr". It follows the
            // French pattern, and fields it omits, such as POLARISATION, SEC and the help
            // tooltips, fall back to English.
            PARAMETER_DEFAULT_HELP_URL_SCHOOL = "http://www.school-help.example/docs/outils/SG2K/SG2K_aide_it.pdf";
            PARAMETER_DEFAULT_UPDATE_URL_SCHOOL = "http://www.school-help.example/docs/outils/sg2k";

            HELP = "Aiuto";

            PRINT = "Stampa";

            EXIT = "Esci";

            OPEN = "Apri";

            CLOSE = "Chiudi";

            ALL = "Tutto";

            // Unlike the French block, this one reassigns OK, to the same text as the English
            // pass.
            OK = "OK";

            CANCEL = "Cancella";

            // FILE, OPEN and SAVE feed OPEN_FILE, SELECT_FILE, SAVE_FILE_AS and the startup
            // messages built later in this block.
            FILE = "Documento";

            APPLY = "Applica";

            CLEAR = "Cancella";

            SAVE = "Salva";

            OPTIONS = "Opzioni";

            INIT = "Initial";

            PREV = "Precedente";

            OVERLAY = "Sovrapponi";

            SEPARATE = "Separa    ";

            ROTATE = "Ruota";

            PICK = "Pick";

            PROCESS = "Processa";

            REMOVE_MEAN = "RemoveMean";

            INTEGRATE = "Integrata";

            DIFFERENTIATE = "Differenziata";

            DEL_ALL = "Cancella tutto";

            ANGLE = "Angolo";

            AMP = "Ampiezza";

            FILTER = "Filtri";

            BUTTERWORTH_FILTER = "Butterworth";

            LOW_FREQ = "Frequenza Min";

            HIGH_FREQ = "Frequenza Max";

            NUM_POLES = "Num. Poles";

            GAUSSIAN_FILTER = "Gaussian";

            CENT_FREQ = "Cent Freq";

            ALPHA = "Alpha";

            FREQ = "Frequenza";

            HILBERT = "Hilbert";

            ENVELOPE = "Envelope";

            ZNE = "Auto Name";

            FORMAT = "Formato";

            BINARY_TYPE = "Binary Type";

            GROUP_MODE = "Group Mode";

            // Rebuilt from the Italian OPEN, giving "Apri Canali", and from the Italian SAVE on
            // the next line, giving "Salva Canali".
            URLDIALOG_LOAD_TITLE = OPEN + " Canali";

            URLDIALOG_SAVE_TITLE = SAVE + " Canali";

            PHASES = "Fasi";

            TRAVEL_TIME = "Travel Time";

            RAY_INFO = "Info Rais";

            DISTANCE = "Distanza";

            OTIME = "To";

            DEPTH = "h";

            TRAVEL_TIME_DIALOG_TITLE = "Opzioni fasi";

            DISTANCE_UNITS = "Unit" + a_g + " di distanza";

            DEG = "deg";

            KM = "km ";

            FIX = "Fix";

            FIRST_ARRIVAL = "First Arrival";

            PHASE_LIST = "Elenco Fasi";

            BODY_WAVES = "Body Waves";

            SURFACE_WAVES = "Surface Waves";

            VIEW = "Visualizzazione";

            ALIGN_TO = "Allinea con";

            ACTIVE = "Attivo";

            GLOBAL = "Sincronizza";

            LAST_DATA = "LastData";

            REALTIME = "Realtime";

            START = "Start";

            ORIGIN_TIMES = "Origin Times";

            ALIGN_AMPLITUDES_TO = "Allinea Amp a";

            PARTICLE_MOTION = "Particle Motion";

            VIEW_FROM = "View From";

            SAMPLE = "Esempio";

            ANIMATE = "Animazione";

            UTILITIES = "Strumenti";

            LANGUAGE = "Lingua";

            en_US = "Inglese";

            fr_FR = "Francese";

            it_IT = "Italiano";

            SEIS_PRINT_DIALOG_TITLE = "Opzioni di stampa";

            SEIS_PRINT_DIALOG_PROMPT = "Stampa";

            SEISMOGRAMS = "Sismogrammi";

            DUPLICATE = "Copia Attiva";

            REINITIALIZE = "Restaura Attiva";

            // With OPEN as "Apri" and FILE as "Documento", this yields "Apri Documento".
            OPEN_FILE = OPEN + " " + FILE;

            // Yields "Seleziona Documento" from the Italian FILE; STARTUP_INFO_SCHOOL below quotes
            // this value.
            SELECT_FILE = "Seleziona " + FILE;

            SAVE_AS = "Salva con nome";

            SAVE_ALL_AS = "Enregistrer Tous Sous";

            // Derived from the SAVE_ALL_AS assigned two lines above, with the same wording as the
            // French block.
            SAVE_ALL_AS_PROMPT = SAVE_ALL_AS + ": S" + e_a + "lectionner un r" + e_a
                    + "pertoire pour enregistrerment...";

            EXPORT_PICKS = "Exporter Pointees";

            SET = "Fixer";

            NUMBER_SEGMENTS_IN_LOOP = "Number of segments in loop";

            NUMBER_SEGMENTS_TO_DISPLAY = "Number of segments to display";

            WAIT_TIME = "Wait time (sec)";

            MIN_P2P_AMP = "Min Peak to Peak amplitude";

            LIVESEIS_DIALOG_TITLE = "Live Seismogram Parameters";

            ERROR_INVALID_LIVE_SEIS_PARAMETERS = "ERROR: invalid LiveSeis parameters.";

            ERROR = "ERROR";

            EVENT = "Event";

            EVENT_INFO = "EventInfo";

            FULL_WINDOW = "Tutto Schermo";

            TIME_AXES = "Time Axes";

            SEND_PICKS = "SendPicks";

            PRESETS = "Commandes";

            AMPLITUDE_FILTER = "Amplitude";

            TRANSFER = "Transfer";

            RESPONSE_NONE = "No response";

            FROM = "from";

            TO = "to";

            NONE = "none";

            FREQLIMITS = "freqlimits";

            LOCK_ALIGN = "Verrouiller Alignement";

            VIEWING_TOOLBAR = "Barra Visualizzazione";

            ANALYSIS_TOOLBAR = "Barre Analisi";

            MESSAGE_WINDOW = "Finestra Messaggi";

            SELECT_PANEL = "Panneau de S" + e_a + "lection";

            REALTIME_TOOLBAR = REALTIME + " Toolbar";

            REALTIME_SCROLL = REALTIME + " D" + e_a + "filement";

            AUTO = "Auto";

            SEIS_DATA_HEADER_INFO = "Sismogramma Info";

            NETWORK = "R" + e_a + "seau";

            STATION = "Station";

            LATITUDE = "Latitude";

            LONGITUDE = "Longitude";

            ELEVATION = "Altitude";

            ELEVATION_M = "Altitude (m)";

            DEPTH_KM = "Profondit" + a_g + " (km)";

            INSTRUMENT = "Capteur";

            COMPONENT = "Composante";

            COMPONENT_INC = "Inclinaison Composante";

            COMPONENT_AZ = "Azimut Composante";

            CHANNEL = "Voie";

            EVENT_NAME = "Nom de l'" + e_a + "venement";

            ORIGIN_TIME = "Date / Heure";

            DISTANCE_KM = "Distance (km)";

            DISTANCE_DEG = "Distance (degr" + e_a + ")";

            AZIMUTH = "Azimuth (degr" + e_a + ")";

            BACK_AZIMUTH = "Back Azimuth (degr" + e_a + ")";

            SAMPLE_INTERVAL = "Sample Interval";

            DURATION = "Dur" + e_a + "e";

            NUMBER_POINTS = "Nombre Pointes";

            PERIOD = "Periode";

            FREQUENCY = "Frequenca";

            PHASE = "Phase";

            INDEX = "Index";

            READING_PICK_FILE = "Lecture fichier de point" + e_a + "es";

            READING_SEISMOGRAM = "Lecture du sismogramme dans";

            READING_DATA_VOLUME = "Lecture du volume";

            REMOVING_MEAN = "Enlevement de la moyenne";

            ERROR_OPENING_INPUT_FILE = "ERREUR: " + a_g + " l'ouverture du fichier: ";

            // As in the French block, output failures reuse the input-failure message string.
            ERROR_OPENING_OUTPUT_FILE = ERROR_OPENING_INPUT_FILE;

            APPLYING_FREQUNCY_DOMAIN_PROCESSING = "Application du processus en domaine fr" + e_a + "quence";

            FILTERING_SIGNALS = "Filtre des signaux en cours";

            SEISGRAM2K_SHORT = "SG2K";

            SEISGRAM2K_LONG = "Nouvelle Fenetre SG2K";

            TO_PICKS = "->Picks";

            ALIGN_GLOBAL_TOOLTIP = "Synchroniser les traces.";

            LOCK_ALIGN_TOOLTIP = "Verrouiller l'alignement des traces.";

            UNLOCK_ALIGN_TOOLTIP = "Deverrouiller alignement des traces.";

            FULL_SCREEN_TOOLTIP = "Sismogramme actif en pleine fen" + e_c + "tre";

            CHILD_SG2K_TOOLTIP = "Ouvrir sismogramme actif dans une nouvelle fen" + e_c + "tre SeisGram2K";

            TRAVEL_TIME_TOOLTIP = "Afficher les phases th" + e_a + "oriques";

            OTHER_PHASE = "Altro";

            TIME_DOMAIN = "Domaine du temps";

            APPLYING_TIME_DOMAIN_PROCESSING = "Application du processus en domaine du temps";

            SMOOTHING = "Lissage";

            HALF_WIDTH = "Demi Largeur";

            SQUARE = "Carr" + e_a;

            NORMALIZE = "Normaliser";

            CHOP = "Couper Negative";

            GEOMETRICAL_SPREADING = "Geom Spread";

            INSTANT_PERIOD = "Periode Instantene" + e_a;

            CONVOLVE = "Convolver";

            MASTER_INDEX = "Index Maitre";

            TYPE = "Sorte";

            MASTER_REF_TIME = "Temps Ref Maitre";

            WATER_LEVEL = "Niveau d'Eau (dB)";

            SHORT_LONG_TERM_AVE = "Sta/Lta";

            SHORT_TERM_WINDOW = "Fen" + e_c + "tre Court";

            LONG_TERM_WINDOW = "Fen" + e_c + "tre Longue";

            TRIGGER_RATIO = "Ratio D" + e_a + "clenchement";

            DIRECTION = "Sens";

            RESULT = "R" + e_a + "sultat";

            MODIFY_TRACES = "Aux traces";

            PEAK_EXTRACTOR = "Peak Extractor";

            MAX_NUM_PEAKS = "Max Num Peaks";

            MIN_AMPLITUDE = "Min Amplitude";

            NUM_STD_DEVIATION = "Num Std Dev";

            CUMULATIVE_DURATION = "Cumul Dur";

            THRESHOLD_LEVEL = "Threshold";

            BAER_KRADOLFER_PICKER = "B-K Picker";

            THRESHOLD1 = "Threshold1";

            THRESHOLD2 = "Threshold2";

            TUPEVENT = "tUpEvent";

            TDOWNMAX = "tDownMax";

            TEST_PICKER = "TP";

            TEST_PICKER2 = "TP2";

            TEST_PICKER3 = "TP3";

            MEAN_WINDOW = "Mean Win";

            RECURSION_WINDOW = "Rec Win";

            FILTER_WINDOW = "Filt Win";

            APPLYING_MULTI_COMPONENT_PROCESSING = "Applying multi-component processing";

            MULTI_COMPONENT = "Multi Comp";

            OTHER_INDEX = "Other Index";

            ERROR_OTHER_INDEX_NOT_FOUND = ERROR + " Invalid " + OTHER_INDEX;

            MAGNITUDE = "Magnitude";

            ANGLES = "Angles";

            MULTIPLY = "Multiply";

            DIVIDE = "Divide";

            ADD = "Add";

            SUBTRACT = "Subtract";

            DOT_PRODUCT = "Dot Product";

            CROSS_PRODUCT = "Cross Product";

            SUM_ALL = "Sum All";

            CONCATENATE = "Concatener";

            // Assigned before the four snapshot strings below, so SAVE_SNAPSHOT_AS becomes "Salva
            // Stampa Schermo".
            SNAPSHOT = "Stampa Schermo";

            SAVE_SNAPSHOT_AS = SAVE + " " + SNAPSHOT;

            SEIS_SNAPSHOT_DIALOG_TITLE = SNAPSHOT + ": Selection";

            SEIS_SNAPSHOT_DIALOG_PROMPT = SAVE + " " + SNAPSHOT + " pour";

            SNAPSHOT_SUCCEDED = SNAPSHOT + " enregistr" + e_a + " dans: ";

            INVERT_COLORS = "Inverti Colori";

            GREY_SCALE = "Livello di Grigio";

            RESUME = "Reprener";

            SUSPEND = "Suspender";

            NO_CLOCK = "Pas de Horloge";

            WINDOW = "Fen" + e_c + "tre";

            WINDOW_WIDTH = "Largeur Fen" + e_c + "tre";

            SORT = "Trier";

            HEADER_EDITOR = "Inestazione";

            APPLY_TO_ALL_TRACES = "Appliquer " + a_g + " toutes les voies du groupe";

            HYPOCENTER = "Hypocentre";

            DEFAULTS = "Defauts";

            OPEN_URL = "Apri sul web";

            OPEN_URL_TOOLTIP = "Apri uno documento sul web";

            BROWSER_TITLE = SEISGRAM2K + " Trace Browser";

            OPEN_BROWSER = "Ouvrir Trace Browser";

            OPEN_BROWSER_TOOLTIP = "Ouvrir un fichier avec le trace browser";

            CATALOG_TITLE = SEISGRAM2K + " Catalogo";

            OPEN_CATALOG = "Apri Catalogo";

            OPEN_CATALOG_TOOLTIP = "Apri uno documento in catalogo";

            OPEN_FILE_TOOLTIP = "Apri documento locale";

            // Gives "Salva Documento", with no " As" suffix, as in the French block.
            SAVE_FILE_AS = SAVE + " " + FILE;

            ENTER_DB_URL = "Saisir un fichier (URL)";

            SELECT_DB_URL = "Selectioner un fichier (URL)";

            CHOOSE_FILE = "Selectioner un Fichier";

            ADDITIONAL_FILES = "d'autres fichiers ont " + e_a + "t" + e_a + " choisis";

            SYNTHETIC_TRACE = "Trace Synthetique";

            REMOVE_ATTENUATION = "RemAttenuation";

            // The accented letter is written as a Java Unicode escape inside the literal, not by
            // concatenating one of the inherited character fields; the compiler turns the escape
            // into a single character.
            MOHO_DEPTH = "Profondit\u00e0 Moho";

            STARTUP_TEXT = SEISGRAM2K + " - Bienvenue!";

            // Built from the Italian FILE and OPEN_FILE: "Pour visualiser des sismogrammes, menu
            // Documento puis Apri Documento.".
            STARTUP_INFO = "Pour visualiser des sismogrammes, menu " + FILE + " puis " + OPEN_FILE + ".";

            // Quotes the Italian OPEN_CATALOG, FILE and SELECT_FILE, all assigned earlier in this
            // block.
            STARTUP_INFO_SCHOOL = "Pour visualiser des sismogrammes, menu \"" + OPEN_CATALOG + "\" ou menu \"" + FILE
                    + "\" puis \"" + SELECT_FILE + "\".";

            COEFF = "Coeff";

            POWER = "Puissance";

            ENERGY_DURATION = "EnergyDur";

            PLOT_SPECTRAL = "PlotSpectral";

            APPLYING_CALCULATION_PROCESSING = "Application du processus du calculation";

            ENERGY_DURATION_MAGNITUDE = "Magnitude Energie-Dur" + e_a + "e";

            CALCULATE = "Calculer";

            HELP_UPDATE = "Aggiorna";

            LENGTH = "Longueur";

            MAX_DEPTH = "Profondeur Max";

            WARNING_MULTIPLE_PHASES_FOUND = "ATTENZIONE: P, S or Altri indicate multiple trovate.";

            // SEISGRAM2K is still the English name here, so the title is "Help - SeisGram2K".
            HELP_TITLE = "Help - " + SEISGRAM2K;

            HELP_TEXT = "help 1\nhelp 2\nhelp 3\nhelp 4\nhelp5\nhelp6\n";

            // Gives "A proposito di SeisGram2K"; ABOUT_TITLE on the next line copies it
            // afterwards.
            ABOUT = "A proposito di " + SEISGRAM2K;

            ABOUT_TITLE = ABOUT;
        } // end Italian

    } // end setLocale()

    /**
     * Returns the locale name as last set, e.g. "en" or "fr_FR"; the processing classes take it in
     * their constructors.
     */
    public static String getLocaleString() {
        // Returns the same inherited field that setLocale tested when choosing a language block,
        // so the value matches the language the fields were last built for.
        return localeName;
    }

} // end class
