package ice.ri.swing;

import ice.ri.common.print.swing.PageSetupDialog;
import ice.storm.print.AbstractPageDecoration;
import ice.storm.print.PageNumberPageDecoration;
import ice.storm.print.StormPageFormat;
import ice.storm.print.StringPageDecoration;
import ice.util.Defs;
import ice.util.io.DataStorage;
import ice.util.unit.PointUnit;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.swing.KeyStroke;

class PropertiesManager {

     public static final int DEFAULT_MAX_MEMORY_CACHE_SIZE = 1024;
     public static final int DEFAULT_MAX_FILE_CACHE_SIZE = 5120;
    private static final String DEFAULT_FONT_STYLE = "plain";
    private static final String DEFAULT_FONT_SIZE = "10";
    private final static String DEFAULT_HOME_DIR = "ICEsoft/SwingRI";
    private final static String LOCK_FILE = "_syslock";
    private final static String USER_FILENAME = "swingri.properties";
    private final static String BOOKMARK_FILE_NAME = "swingri.bookmarks";
    private final static String BACKUP_FILENAME = "old_swingri.properties";
    private final static String COOKIES_FILE = "ICEcookies.system";
    private final static String FILE_CACHE_DIR = "cache";
    private final static String TRUSTED_SITE_FILE = "trustedSite.lst";
    private final static String DEFAULT_PROP_FILE = "ICEdefault.properties";
    private static Object keepInMemory = null;

    private final static String PROXY_TYPE_KEY = "document.proxy.type";
    private final static String PROXY_HTTP_HOST_KEY = "document.proxy.httpHost";
    private final static String PROXY_HTTP_PORT_KEY = "document.proxy.httpPort";
    private final static String PROXY_HTTPS_HOST_KEY = "document.proxy.httpsHost";
    private final static String PROXY_HTTPS_PORT_KEY = "document.proxy.httpsPort";
    private final static String PROXY_NON_PROXY_HOSTS_KEY = "document.proxy.nonProxyHosts";
    private final static String PROXY_NON_PROXY_PORTS_KEY = "document.proxy.nonProxyPorts";
    private final static String PROXY_PAC_URL_KEY = "document.proxy.pacUrl";
    static final int PROXY_DIRECT = 1;
    static final int PROXY_MANUAL = 2;
    static final int PROXY_AUTOMATIC = 3;

    WindowManager windowManager;
    String versionName = "v6_1_3";

    private boolean unrecoverableError;

    Properties sysProps;
    Resources res;
    File userHome;
    
    DataStorage storage;

    private File dataDir;
    private String dataDirStr;
    private File lockDir;
    private File propertyFile;
    private Date myLastModif = new Date();
    private Properties props;
    private Properties defaultProps;
    private File bookmarksFile;
    private final Vector bookmarks = new Vector();

    {
        unrecoverableError = true;
    }

    public PropertiesManager(Properties sysProps, Resources res, String homeString, String language, String region) {	
        this.sysProps = sysProps;
        this.res = res;
        if (!setupDefaultProperties()) {
            return;
        }

        setupDefaultLanguage(language, region);
        setupHomeDir(homeString);

        recordMofifTime();
        setupLock();
        loadProperties();
        loadBookmarks();

        applyHttpProperties();

        unrecoverableError = false;
    }

    int getProxyType() {
        return getInt(PROXY_TYPE_KEY, -1);
    }

    void setProxyType(int type) {
        setInt(PROXY_TYPE_KEY, type);
    }

    String getHttpHost() {
        return getString(PROXY_HTTP_HOST_KEY, "");
    }

    void setHttpHost(String host) {
        set(PROXY_HTTP_HOST_KEY, host);
    }

    int getHttpPort() {
        return getInt(PROXY_HTTP_PORT_KEY, -1);
    }

    void setHttpPort(int port) {
        setInt(PROXY_HTTP_PORT_KEY, port);
    }

    String getHttpsHost() {
        return getString(PROXY_HTTPS_HOST_KEY, "");
    }

    void setHttpsHost(String host) {
        set(PROXY_HTTPS_HOST_KEY, host);
    }

    int getHttpsPort() {
        return getInt(PROXY_HTTPS_PORT_KEY, -1);
    }

    void setHttpsPort(int port) {
        setInt(PROXY_HTTPS_PORT_KEY, port);
    }
    
    String getNonProxyHosts() {
        return getString(PROXY_NON_PROXY_HOSTS_KEY, "");
    }

    void setNonProxyHosts(String nonProxyHosts) {
        set(PROXY_NON_PROXY_HOSTS_KEY, nonProxyHosts);
    }
    
    String getNonProxyPorts() {
        return getString(PROXY_NON_PROXY_PORTS_KEY, "");
    }

    void setNonProxyPorts(String nonProxyPorts) {
        set(PROXY_NON_PROXY_PORTS_KEY, nonProxyPorts);
    }
    
    String getPacUrl() {
        return getString(PROXY_PAC_URL_KEY, "");
    }

    void setPacUrl(String url) {
        set(PROXY_PAC_URL_KEY, url);
    }

    private void applyHttpProperties() {
        boolean manual = false;

        final String httpProxyHost = Defs.sysProperty("http.proxyHost");
        if (httpProxyHost != null) {
            setHttpHost(httpProxyHost);
            manual = true;
        }
        if (Defs.sysProperty("http.proxyPort") != null) {
            setHttpPort(Defs.sysPropertyInt("http.proxyPort", 80));
            manual = true;
        }
    
        final String httpsProxyHost = Defs.sysProperty("https.proxyHost");
        if (httpsProxyHost != null) {
            setHttpsHost(httpsProxyHost);
            manual = true;
        }
        if (Defs.sysProperty("https.proxyPort") != null) {
            setHttpsPort(Defs.sysPropertyInt("https.proxyPort", 443));
            manual = true;
        }

        if (manual) {
            setProxyType(PROXY_MANUAL);
        }

        final String nonProxyHosts = Defs.sysProperty("http.nonProxyHosts");
        if (nonProxyHosts != null) {
            setNonProxyHosts(nonProxyHosts);
        }
        final String nonProxyPorts = Defs.sysProperty("http.nonProxyPorts");
        if (nonProxyPorts != null) {
            setNonProxyPorts(nonProxyPorts);
        }
    }

    boolean unrecoverableError() {
        return unrecoverableError;
    }
    
    private boolean ownLock() {
        return lockDir != null;
    }

    public Vector bookmarks() {
        return bookmarks;
    }

    private boolean setupDefaultProperties() {
        defaultProps = new Properties();
        try {
            InputStream in = res.propertiesStream(DEFAULT_PROP_FILE);
            try {
                defaultProps.load(in);
            } finally {
                in.close();
            }
        } catch (java.io.IOException ex) {
            res.displayError("session.propertie_read_error", ex, false);
            return false;
        }
        props = new Properties(defaultProps);
        return true;
    }

    private void setupDefaultLanguage(String language, String region) {
        if (language == null) {
            language = (String) defaultProps.get("application.language");
	    if (language == null) {
	        language = sysProps.getProperty("user.language");
                if (language == null) {
                    language = "";
                }
            }
        }
        if (region == null) {
            region = (String) defaultProps.get("application.region");
	    if (region == null) {
	        region = sysProps.getProperty("user.region");
                if (region == null) {
                    region = "";
                }
            }
        }
        final Locale locale_to_use = new Locale(language, region);
        Locale.setDefault(locale_to_use);
        res.setLocale(locale_to_use);
    }

    private void setupHomeDir(String homeString) {
        if (homeString == null) {
            homeString = sysProps.getProperty("swingri.home");
        }
        if (homeString != null) {
            dataDir = new File(homeString);
        } else {
            userHome = new File(sysProps.getProperty("user.home"));
            dataDirStr = props.getProperty("application.datadir", DEFAULT_HOME_DIR);
            dataDir = new File(userHome, dataDirStr);
        }
        boolean create;
        if (!dataDir.isDirectory()) {
            String path = dataDir.getAbsolutePath();
            if (getBoolean("application.showLocalStorageDialogs", true)) {
                create = res.displayYesOrNo("datadir.create_new", path);
            } else {
                create = true;
            }
            if (!create) {
                dataDir = null;
            } else {
                dataDir.mkdirs();
                if (!dataDir.isDirectory()) {
                    res.displayError("datadir.failed_creation", dataDir.getAbsolutePath());
                    dataDir = null;
                }
            }
        }
    }

    private void setupLock() {
        if (dataDir == null) {
            lockDir = null;
        } else {

            File dir = new File(dataDir, LOCK_FILE);
            if (!dir.mkdir()) {
                DateFormat.getDateTimeInstance().format(new Date(dir.lastModified()));
                boolean removeIt = true;
                if (removeIt) {
                    dir.delete();
                    if (!dir.mkdir()) {
                        dir = null;
                        res.displayError("session.nolock", res.str("title.error"), false);
                    }
                } else {
                    dir = null;
                }
            }
            lockDir = dir;
        }
    }

    private void setupFileCache() {
    }

    private void setupMemoryCache() {
    }

    public synchronized void loadProperties() {
        if (dataDir == null) {
            return;
        }

        propertyFile = new File(dataDir, USER_FILENAME);
        if (propertyFile.exists()) {
            try {
                InputStream in = new FileInputStream(propertyFile);
                try {
                    props.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException ex) {
                res.displayError("session.propertie_read_error", ex, false);
            }
        }
    }

    private void loadBookmarks() {
        bookmarks.removeAllElements();

        if (dataDir == null){
            return;
        }

        bookmarksFile = new File(dataDir, BOOKMARK_FILE_NAME);
        if (bookmarksFile.exists()) {
            Properties props = new Properties();
            try {
                FileInputStream in = new FileInputStream(bookmarksFile);
                try {
                    props.load(in);
                } finally {
                    in.close();
                }
            } catch (java.io.IOException ex) {
                res.displayError("bookmarks.load_error");
            }
            //loading options from the Properties...
            for (int count = 1;; count++) {
                String title = props.getProperty("b" + count + ".title");
                if (title == null) {
                    break;
                }
                String url = props.getProperty("b" + count + ".url");
                if (url != null) {
                    bookmarks.addElement(new Bookmark(title, url));
                }
            }
        } else if (getBoolean("bookmarkmenu.populated", false)) {
            for (int count = 0;; count++) {
                String title = defaultProps.getProperty("b" + count + ".title");
                if (title == null) {
                    break;
                }
                String url = props.getProperty("b" + count + ".url");
                if (url != null) {
                    bookmarks.addElement(new Bookmark(title, url));
                }
            }
        }
    }

    public synchronized void saveBookmarks() {
        if (!ownLock())
	       return;
        Properties props = new Properties();
        //saving options to the Properties...
        for (int i = 0; i < bookmarks.size(); i++) {
            Bookmark b = (Bookmark) bookmarks.elementAt(i);
            props.put("b" + (i + 1) + ".title", b.title);
            props.put("b" + (i + 1) + ".url", b.url);
        }
        try {
            FileOutputStream out = new FileOutputStream(bookmarksFile);
            try {
                props.save(out, "-- ICE Browser Bookmarks --\r\n" +
                    "# Automatically generated file: DO NOT EDIT");
            } finally {
                out.close();
            }
        } catch (IOException ex) {
            res.displayError("properties.save_error", ex);
        }
    }

    void appendBookmark(String title, String location) {
        bookmarks.addElement(new Bookmark(title, location));
        saveBookmarks();
    }

    public synchronized void saveAndEnd() {
        if (dataDir != null){
            saveBookmarks();
            saveProperties();
            if (ownLock()) {
                lockDir.delete();
            }
        }
    }

    public synchronized void saveProperties() {
        if (!ownLock())
		return;
        long lastModified = propertyFile.lastModified();
        boolean saveIt = true;
        if (getBoolean("application.showLocalStorageDialogs", true)) {
            if (lastModified == 0) {
                saveIt = res.displayYesOrNo("properties.deleted", propertyFile.getAbsolutePath());
            } else if (myLastModif.before(new Date(lastModified))) {
                DateFormat df = DateFormat.getDateTimeInstance();
                saveIt = res.displayYesOrNo("properties.modified", df.format(myLastModif));
            }
        }
        if (!saveIt) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(propertyFile);
            try {
                props.save(out, "-- ICEbrowser properties --");
            } finally {
                out.close();
            }
            recordMofifTime();
        } catch (IOException ex) {
            res.displayError("properties.save_error", ex);
        }
    }

    private void recordMofifTime() {
        Calendar c = new GregorianCalendar();
        c.setTime(new Date());
        c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) + 1);
        c.set(Calendar.SECOND, 0);
        myLastModif = new Date((c.getTime().getTime() / 1000) * 1000);
    }

    public boolean backupProperties() {
        boolean result = false;
        if (ownLock()) {
            File backupFile = new File(dataDir, BACKUP_FILENAME);
            try {
                FileOutputStream out = new FileOutputStream(backupFile);
                try {
                    props.save(out, "-- ICEbrowser properties backup --");
                    result = true;
                } finally {
                    out.close();
                }
            } catch (IOException ex) {
                res.displayError("properties.save_error", ex);
            }
        }
        return result;
    }

    long getMemoryCacheSize() {
        return 0L;
    }

    long getFileCacheSize() {
        return 0L;
    }

    void setMemoryCacheSize(long cacheSize) {
    }

    void setFileCacheSize(long fileCacheSize) {
    }

    void clearFileCache() {
    }

    void clearMemoryCache() {
    }

    void clearAllCaches() {
    }

    public void set(String propertyName, String value) {
        props.put(propertyName, value);
    }

    public String getString(String propertyName, String defaultValue) {

        String value = (String) props.get(propertyName);
        if (value != null) {
            return value.trim();
        }
        value = (String) defaultProps.get(propertyName);
        if (value != null) {
            return value.trim();
        }

        return defaultValue;
    }

    public String getString(String propertyName) {
        String value = getString(propertyName, null);
        if (value == null) {
            throwMissedDefault(propertyName);
        }
        return value;
    }

    public int getInt(String propertyName, int defaultValue) {

        Integer result = getIntImpl(propertyName);
        if (result == null) {
            return defaultValue;
        }
        return result.intValue();
    }

    public int getInt(String propertyName) {
        Integer result = getIntImpl(propertyName);
        if (result == null) {
            throwMissedDefault(propertyName);
        }
        return result.intValue();
    }

    private Integer getIntImpl(String propertyName) {

        String value = (String) props.get(propertyName);
        if (value != null) {
            Integer result = Parse.parseInteger(value, res);
            if (result != null) {
                return result;
            }
            props.remove(propertyName);
        }
        value = (String) defaultProps.get(propertyName);
        if (value != null) {
            Integer result = Parse.parseInteger(value, null);
            if (result != null) {
                return result;
            }
            throwBrokenDefault(propertyName, value);
        }

        return null;
    }

    public void setInt(String propertyName, int value) {
        set(propertyName, Integer.toString(value));
    }

    public double getDouble(String propertyName, double defaultValue) {
	
        Double result = getDoubleImpl(propertyName);
        if (result == null) {
            return defaultValue;
        }
        return result.doubleValue();
    }

    public double getDouble(String propertyName) {
        Double result = getDoubleImpl(propertyName);
        if (result == null) {
            throwMissedDefault(propertyName);
        }
        return result.doubleValue();
    }

    private Double getDoubleImpl(String propertyName) {
	
        String value = (String) props.get(propertyName);
        if (value != null) {
            Double result = Parse.parseDouble(value, res);
            if (result != null) {
                return result;
            }
            props.remove(propertyName);
        }
        value = (String) defaultProps.get(propertyName);
        if (value != null) {
            Double result = Parse.parseDouble(value, res);
            if (result != null) {
                return result;
            }
            throwBrokenDefault(propertyName, value);
        }

        return null;
    }

    public void setDouble(String propertyName, double value) {
        set(propertyName, Double.toString(value));
    }

    // -- Storm page properties --

    public StormPageFormat getStormPageFormat() {
        StormPageFormat pageFormat = new StormPageFormat();
        // margin sides: 1 top, 2 left, 3 bottom, 4 right
        pageFormat.setMargin(new PointUnit(getDouble("stormpageformat.margin.left", 36)), 2);
        pageFormat.setMargin(new PointUnit(getDouble("stormpageformat.margin.right", 36)), 4);
        pageFormat.setMargin(new PointUnit(getDouble("stormpageformat.margin.top", 36)), 1);
        pageFormat.setMargin(new PointUnit(getDouble("stormpageformat.margin.bottom", 36)), 3);

        pageFormat.setPageSize(new PointUnit(getInt("stormpageformat.paper.width", 612)),
                               new PointUnit(getInt("stormpageformat.paper.height", 792)));
        pageFormat.setOrientation(getInt("stormpageformat.orientation", 1));
        pageFormat.setScale(getDouble("stormpageformat.scale", 1.0));
        pageFormat.setScaleToFitEnabled(getBoolean("stormpageformat.scaletofit", true));

        addDecoration(pageFormat, getString("stormpageformat.decoration.top.left", "blank"),
                      AbstractPageDecoration.TOP, AbstractPageDecoration.LEFT);
        addDecoration(pageFormat, getString("stormpageformat.decoration.top.right", "blank"),
                      AbstractPageDecoration.TOP, AbstractPageDecoration.RIGHT);
        addDecoration(pageFormat, getString("stormpageformat.decoration.top.center", "blank"),
                      AbstractPageDecoration.TOP, AbstractPageDecoration.CENTER);
        addDecoration(pageFormat, getString("stormpageformat.decoration.bottom.left", "blank"),
                      AbstractPageDecoration.BOTTOM, AbstractPageDecoration.LEFT);
        addDecoration(pageFormat, getString("stormpageformat.decoration.bottom.right", "blank"),
                      AbstractPageDecoration.BOTTOM, AbstractPageDecoration.RIGHT);
        addDecoration(pageFormat, getString("stormpageformat.decoration.bottom.center", "blank"),
                      AbstractPageDecoration.BOTTOM, AbstractPageDecoration.CENTER);

        pageFormat.setHeaderFooterFont(getFont("stormpageformat.font", new Font("Sans Serif", Font.PLAIN, 10)));

        pageFormat.setBackgroundVisible(getBoolean("stormpageformat.backgrounds", true));
        pageFormat.setHtmlSmartPaging(getBoolean("stormpageformat.smartpaging", true));
        pageFormat.setPageSetupDialogUnit(getInt("stormpageformat.pagesetupdialog.unit", 0));

        pageFormat.setFramePrintFormat(getInt("stormpageformat.frames.print.format", 1));
        pageFormat.setSelectedViewportIndex(getInt("stormpageformat.frames.selectedframe", 0));

        return pageFormat;
    }

    public void saveStormPageFormat(StormPageFormat pageFormat) {
        setDouble("stormpageformat.margin.left", pageFormat.getMargin(2));
        setDouble("stormpageformat.margin.right", pageFormat.getMargin(4));
        setDouble("stormpageformat.margin.top", pageFormat.getMargin(1));
        setDouble("stormpageformat.margin.bottom", pageFormat.getMargin(3));

        setInt("stormpageformat.orientation", pageFormat.getOrientation());
        pageFormat.setOrientation(1);
        setInt("stormpageformat.paper.width", (int)pageFormat.getPageWidth());
        setInt("stormpageformat.paper.height", (int)pageFormat.getPageHeight());
        setDouble("stormpageformat.scale", pageFormat.getScale());
        setBoolean("stormpageformat.scaletofit", pageFormat.isScaleToFitEnabled());

        String title = findDecoration(pageFormat, AbstractPageDecoration.TOP, AbstractPageDecoration.LEFT);
        if (title != null) {
            set("stormpageformat.decoration.top.left", title);
        } else {
            set("stormpageformat.decoration.top.left", "blank");
        }
        title = findDecoration(pageFormat, AbstractPageDecoration.TOP, AbstractPageDecoration.CENTER);
        if (title != null) {
            set("stormpageformat.decoration.top.center", title);
        } else {
            set("stormpageformat.decoration.top.center", "blank");
        }
        title = findDecoration(pageFormat, AbstractPageDecoration.TOP, AbstractPageDecoration.RIGHT);
        if (title != null) {
            set("stormpageformat.decoration.top.right", title);
        } else {
            set("stormpageformat.decoration.top.right", "blank");
        }
        title = findDecoration(pageFormat, AbstractPageDecoration.BOTTOM, AbstractPageDecoration.LEFT);
        if (title != null) {
            set("stormpageformat.decoration.bottom.left", title);
        } else {
            set("stormpageformat.decoration.bottom.left", "blank");
        }
        title = findDecoration(pageFormat, AbstractPageDecoration.BOTTOM, AbstractPageDecoration.CENTER);
        if (title != null) {
            set("stormpageformat.decoration.bottom.center", title);
        } else {
            set("stormpageformat.decoration.bottom.center", "blank");
        }
        title = findDecoration(pageFormat, AbstractPageDecoration.BOTTOM, AbstractPageDecoration.RIGHT);
        if (title != null) {
            set("stormpageformat.decoration.bottom.right", title);
        } else {
            set("stormpageformat.decoration.bottom.right", "blank");
        }
        setFont("stormpageformat.font", pageFormat.getHeaderFooterFont());
        setInt("stormpageformat.pagesetupdialog.unit", pageFormat.getPageSetupDialogUnit());

        setBoolean("stormpageformat.backgrounds", pageFormat.isBackgroundVisible());
        setBoolean("stormpageformat.smartpaging", pageFormat.isHtmlSmartPagingEnabled());

        setInt("stormpageformat.frames.print.format", pageFormat.getFramePrintFormat());
        setInt("stormpageformat.frames.selectedframe", pageFormat.getSelectedViewportIndex());
    }

    private String findDecoration(StormPageFormat pageFormat, int vert, int hor) {
        String titleString = null;
        Vector decorations = pageFormat.getDecoration();
        for (int j = 0; j < decorations.size(); j++) {
            Object tmp = decorations.elementAt(j);
            if (tmp instanceof AbstractPageDecoration) {
                AbstractPageDecoration decoration = (AbstractPageDecoration)decorations.elementAt(j);
                if (decoration.getVerticalAlignment() == vert &&
                    decoration.getHorizontalAlignment() == hor &&
		    (decoration.getName().equalsIgnoreCase("title") ||
                     decoration.getName().equalsIgnoreCase("url") ||
                     decoration.getName().equalsIgnoreCase("dateTime") ||
                     decoration.getName().equalsIgnoreCase("pageNumber") ||
                     decoration.getName().equalsIgnoreCase("blank"))) {
                    titleString = decoration.getName();
                }
            }
        }
        return titleString;
    }

    private static void addDecoration(StormPageFormat stormPageFormat, String name, int vert, int hor) {
        if (name.equalsIgnoreCase("title")) {
            stormPageFormat.addDecoration(new StringPageDecoration("title",
                                                                   PageSetupDialog.getDecorationTitle("title"),
                                                                   vert, hor));
        } else if (name.equalsIgnoreCase("url")) {
            stormPageFormat.addDecoration(new StringPageDecoration("url",
                                                                   PageSetupDialog.getDecorationTitle("url"),
                                                                   vert, hor));
        }	else if (name.equalsIgnoreCase("dateTime")) {
            stormPageFormat.addDecoration(new StringPageDecoration("dateTime",
                                                                   PageSetupDialog.getDecorationTitle("dateTime"),
                                                                   vert, hor));
        } else if (name.equalsIgnoreCase("pageNumber")) {
            stormPageFormat.addDecoration(new PageNumberPageDecoration("pageNumber", vert, hor));
        }
    }

    public long getLong(String propertyName, long defaultValue) {

        Long result = getLongImpl(propertyName);
        if (result == null) {
            return defaultValue;
        }
        return result.longValue();
    }

    public long getLong(String propertyName) {
        Long result = getLongImpl(propertyName);
        if (result == null) {
            throwMissedDefault(propertyName);
        }
        return result.longValue();
    }

    private Long getLongImpl(String propertyName) {

        String value = (String) props.get(propertyName);
        if (value != null) {
	    Long result = Parse.parseLong(value, res);
	    if (result != null) {
	        return result;
	    }
            props.remove(propertyName);
        }
        value = (String) defaultProps.get(propertyName);
        if (value != null) {
            Long result = Parse.parseLong(value, null);
            if (result != null) {
                return result;
            }
            throwBrokenDefault(propertyName, value);
        }
        return null;
    }

    public void setLong(String propertyName, long value) {
        set(propertyName, Long.toString(value));
    }

    public boolean getBoolean(String propertyName, boolean defaultValue) {

        Boolean result = getBooleanImpl(propertyName);
        if (result == null) {
            return defaultValue;
        }
        return result == Boolean.TRUE;
    }

    public boolean getBoolean(String propertyName) {
        Boolean result = getBooleanImpl(propertyName);
        if (result == null) {
            throwMissedDefault(propertyName);
        }
        return result == Boolean.TRUE;
    }

    private Boolean getBooleanImpl(String propertyName) {
        String value = (String) props.get(propertyName);
        if (value != null) {
            Boolean result = Parse.parseBoolean(value, res);
            if (result != null) {
                return result;
            }
            props.remove(propertyName);
        }
        value = (String) defaultProps.get(propertyName);
        if (value != null) {
            Boolean result = Parse.parseBoolean(value, null);
            if (result != null) {
                return result;
            }
            throwBrokenDefault(propertyName, value);
        }

        return null;
    }

    public void setBoolean(String propertyName, boolean value) {
        set(propertyName, value ? "true" : "false");
    }

    public Color getColor(String propertyName, Color defaultValue) {

        String value = (String) props.get(propertyName);
        if (value != null) {
            Color color = Parse.parseColor(value, res);
            if (color != null) {
                return color;
            }
            props.remove(propertyName);
        }
        value = (String) defaultProps.get(propertyName);
        if (value != null) {
            Color color = Parse.parseColor(value, null);
            if (color != null) {
                return color;
            }
            throwBrokenDefault(propertyName, value);
        }

        return defaultValue;
    }

    public Color getColor(String propertyName) {
        Color value = getColor(propertyName, null);
        if (value == null) {
            throwMissedDefault(propertyName);
        }
        return value;
    }

    public Font getFont(String propertyName, Font defaultValue) {

        int l = propertyName.length();
        StringBuffer sb = new StringBuffer(l + 6);
        sb.append(propertyName);
        sb.append(".name");
        String nameProp = sb.toString();
        sb.setLength(l);
        sb.append(".style");
        String styleProp = sb.toString();
        sb.setLength(l);
        sb.append(".size");
        String sizeProp = sb.toString();

        String name = (String) props.get(nameProp);
        if (name != null) {
            String style = (String) props.get(styleProp);
            if (style == null) {
                style = DEFAULT_FONT_STYLE;
            }
            String size = (String) props.get(sizeProp);
            if (size == null) {
                size = DEFAULT_FONT_SIZE;
            }
            Font font = Parse.parseFont(name, style, size, res);
            if (font != null) {
                return font;
            }
            props.remove(propertyName);
        }
        name = (String) defaultProps.get(nameProp);
        if (name != null) {
            String style = (String) defaultProps.get(styleProp);
            if (style == null) {
                style = DEFAULT_FONT_STYLE;
            }
            String size = (String) defaultProps.get(sizeProp);
            if (size == null) {
                size = DEFAULT_FONT_SIZE;
            }
            Font font = Parse.parseFont(name, style, size, null);
            if (font != null) {
                return font;
            }
            throwBrokenDefault(propertyName, name);
        }

        return defaultValue;
    }

    public Font getFont(String propertyName) {
        Font value = getFont(propertyName, null);
        if (value == null) {
            throwMissedDefault(propertyName);
        }
        return value;
    }

    public void setFont(String propertyName, Font font) {
        int l = propertyName.length();
        StringBuffer sb = new StringBuffer(l + 6);
        sb.append(propertyName);
        sb.append(".name");
        String nameProp = sb.toString();
        sb.setLength(l);
        sb.append(".style");
        String styleProp = sb.toString();
        sb.setLength(l);
        sb.append(".size");
        String sizeProp = sb.toString();

        set(nameProp, font.getFamily());
        set(styleProp, Parse.getFontStyleName(font));
        set(sizeProp, "" + font.getSize());
    }

    public String getSystemEncoding(){
        OutputStreamWriter out = new OutputStreamWriter(new ByteArrayOutputStream());
        return out.getEncoding();
    }

    public String getEncoding(String propertyName){
        String value = (String) props.get(propertyName);
        if (value != null) {
            value = Parse.parseEncoding(value, res);
            if (value != null) {
                return value;
            }
            props.remove(propertyName);
        }
        value = (String) defaultProps.get(propertyName);
        if (value != null) {
            if (Parse.checkEncoding(value)){
                return value;
            }
            defaultProps.remove(propertyName);
            System.err.println("Encoding '" + value + "' given in the default properties is unsupported.\n"+
                               "Using system default");
        }

        return getSystemEncoding();
    }

    public String getHorizontalInfo(String propertyName, String defaultValue) {

        String value = (String) props.get(propertyName);
        if (value != null) {
            String result = Parse.parseHorizontal(value, res);
            if (result != null) {
                return result;
            }
            props.remove(propertyName);
        }
        value = (String) defaultProps.get(propertyName);
        if (value != null) {
            String result = Parse.parseHorizontal(value, null);
            if (result != null) {
                return result;
            }
            throwBrokenDefault(propertyName, value);
        }
        return defaultValue;
    }

    public String getHorizontalInfo(String propertyName) {
        String value = getHorizontalInfo(propertyName, null);
        if (value == null) {
            throwMissedDefault(propertyName);
        }
        return value;
    }

    public String getPositionInfo(String propertyName, String defaultValue) {

        String value = (String) props.get(propertyName);
        if (value != null) {
            String result = Parse.parsePosition(value, res);
            if (result != null) {
                return result;
            }
            props.remove(propertyName);
        }
        value = (String) defaultProps.get(propertyName);
        if (value != null) {
            String result = Parse.parsePosition(value, null);
            if (result != null) {
                return result;
            }
            throwBrokenDefault(propertyName, value);
        }
        return defaultValue;
    }

    public String getPositionInfo(String propertyName) {
        String value = getPositionInfo(propertyName, null);
        if (value == null) {
            throwMissedDefault(propertyName);
        }
        return value;
    }

    public KeyStroke getKeyStroke(String propertyName, KeyStroke defaultValue) {

        String value = (String) props.get(propertyName);
        if (value != null) {
            KeyStroke result = Parse.parseKey(value, res);
            if (result != null) {
                return result;
            }
            props.remove(propertyName);
        }
        value = (String) defaultProps.get(propertyName);
        if (value != null) {
            KeyStroke result = Parse.parseKey(value, null);
            if (result != null) {
                return result;
            }
            throwBrokenDefault(propertyName, value);
        }
        return defaultValue;
    }

    public KeyStroke getKey(String propertyName) {
        KeyStroke value = getKeyStroke(propertyName, null);
        if (value == null) {
            throwMissedDefault(propertyName);
        }
        return value;
    }

    public String getLookAndFeel(String propertyName, String defaultValue){
        String value = (String) props.get(propertyName);
        if (value != null) {
            String result = Parse.parseLookAndFeel(value, res);
            if (result != null) {
                return result;
            }
            props.remove(propertyName);
        }
        value = (String) defaultProps.get(propertyName);
        if (value != null) {
            String result = Parse.parseLookAndFeel(value, null);
            if (result != null) {
                return result;
            }
            defaultProps.remove(propertyName);
            System.err.println("Look&Feel '" + value + "' given in the default properties is unsupported.\n"+
                               "Using system default");
        }
        return defaultValue;
    }

    private void throwBrokenDefault(String propertyName, String value) {
        throw new IllegalStateException("Broken default property '" + propertyName + "' value: '" + value + "'");
    }

    private void throwMissedDefault(String propertyName) {
        throw new IllegalStateException("Missed default property '" + propertyName + "' value");
    }
}
