package net.galdaza.hodo;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Graphics;

import net.galdaza.swing.JCompParent;
import net.galdaza.util.ApplicationProperties;

/**
 * HodochroneApp
 *
 * Applet parameters may also be given via a properties file URL.
 *
 */
public class HodochroneApp
  extends Applet
  implements JCompParent
{

    protected HodochronePanel hodochronePanel = null;

    protected ApplicationProperties applicationProperties;
    protected final static String propertyPrefix = "hodo.";
    protected final static String propertyFileName = "hododefaults";

    public HodochroneApp()
    {
    }

    /**
     * init
     */
    public void init()
    {

        // applicationProperties is still null here, so getParameter reads only the applet tag, not
        // a properties file.
        String propertyFileName_ = null;

        // look for applet parameter pointing to properties file
        if ((propertyFileName_ = getParameter("properties")) == null)
            propertyFileName_ = propertyFileName;
        // This test always passes, because the default file name is used when no "properties"
        // parameter is given.
        if (propertyFileName_ != null)
        {
            // The absolute URL is tried first, then the same name relative to the code base. If
            // both fail, an INFO line is logged and init continues with applet tags only.
            applicationProperties = new ApplicationProperties(false);
            // first look for property file at the given URL
            if (!applicationProperties.loadURLFile(propertyFileName_))
            {
                // next look for property file relative to this apps base URL
                if (!applicationProperties.loadURLFile(getCodeBase().toExternalForm() + "/" + propertyFileName_))
                    System.out.println("INFO: Cannot find a properties file named " + propertyFileName_);
            }
        }

        // The properties are loaded before the panel is built, so any getParameter call the panel
        // makes sees the file values.
        hodochronePanel = new HodochronePanel(this);
        hodochronePanel.init();

        setLayout(new BorderLayout());
        add(hodochronePanel, BorderLayout.CENTER);

    }

    /**
     * getAppletInfo
     *
     * @return String
     */
    public String getAppletInfo()
    {

        return(hodochronePanel.getAppletInfo());

    }

    /**
     * getParameterInfo
     *
     * @return String[][]
     */
    public String[][] getParameterInfo()
    {

        return(hodochronePanel.getParameterInfo());

    }

    /**
     * start
     */
    public void start()
    {

        hodochronePanel.start();

    }

    /**
     * stop
     */
    public void stop()
    {

        hodochronePanel.stop();

    }

    /**
     * run
     */
    public void run()
    {

        hodochronePanel.run();

    }

    /**
     * destroy
     */
    public void destroy()
    {

        // The panel is cleaned up and disposed before the applet's own destroy.
        hodochronePanel.cleanUp();
        hodochronePanel.dispose();

        super.destroy();

    }

    /**
     * closeFrame
     */
    public void closeFrame()
    {

        // local "frame"
        destroy();

    }

    /**
     * setTitle
     *
     * @param title String
     */
    public void setTitle(String title)
    {

        // An applet has no title bar, so the title is shown in the browser status line.
        super.showStatus(title);

    }

    /**
     * isApplet
     *
     * @return boolean
     */
    public boolean isApplet()
    {

        return(true);

    }

    /**
     * printAll
     *
     * @param gc Graphics
     */
    public void printAll(Graphics gc)
    {

        // The wait cursor is shown only for the duration of the panel print, then the previous
        // cursor is restored.
        Cursor defaultCursor = getCursor();
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        hodochronePanel.print(gc);
        setCursor(defaultCursor);

    }

    public void print(Graphics gc)
    {

        printAll(gc);

    }

    /**
     * getParameter
     *
     * @param name String
     * @return String
     */
    public String getParameter(String name)
    {

        String value = null;
        // A "hodo."-prefixed property overrides the applet tag of the same name. For example, the
        // property "hodo.x" wins over the tag "x".
        if (applicationProperties != null)
            if ((value = applicationProperties.getProperty(propertyPrefix + name)) != null)
                return(value);
        return(super.getParameter(name));

    }

    /**
     * setParameter
     *
     * sets the prefixed, property version of the parameter
     * does NOT set the unprefixed, parameter tag version
     *
     * @param name String
     * @param value String
     */
    public void setParameter(String name, String value)
    {

        // The prefix is added only if it is missing, so "x" and "hodo.x" set the same key. This
        // relies on init having created applicationProperties.
        if (!name.startsWith(propertyPrefix))
            name = propertyPrefix + name;
        applicationProperties.put(name, value);

    }

}
