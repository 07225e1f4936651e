/*
 * Stand-in for an applet host (a browser or applet viewer): a Frame holding one applet, with the
 * AppletStub and AppletContext the applet asks for its parameters, document and code base and
 * images. Written for this project; not the code of any published viewer.
 */
package applethost;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * Runs an applet in a Frame.
 *
 * <pre>
 * java applethost.AppletHost APPLET_CLASS [FILE.properties ...] [name=value ...]
 * </pre>
 *
 * Arguments holding "=" are applet parameters; other arguments name properties files of
 * parameters (read in order, the command line wins). "codebase" (a folder or URL; default the
 * folder of the first properties file, else the current folder) is the code and document base;
 * "width" and "height" give the applet size (default 800 x 600).
 */
public class AppletHost extends Frame implements AppletStub, AppletContext {

    protected Applet applet;
    protected Properties parameters;
    protected URL base;
    protected boolean active = false;
    protected HashMap streams = new HashMap();

    public AppletHost(Applet applet, Properties parameters, URL base) {
        super(applet.getClass().getName());
        this.applet = applet;
        this.parameters = parameters;
        this.base = base;
        applet.setStub(this);
        setLayout(new BorderLayout());
        add(applet, BorderLayout.CENTER);
        applet.setPreferredSize(new Dimension(Integer.parseInt(parameters.getProperty("width", "800")),
                Integer.parseInt(parameters.getProperty("height", "600"))));
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
    }

    /**
     * Creates the applet named by args[0] with the parameters of the other arguments, shows it
     * and calls its init and start.
     */
    public static AppletHost start(String[] args) throws Exception {
        Properties parameters = new Properties();
        File firstFile = null;
        for (int i = 1; i < args.length; i++) {
            if (args[i].indexOf('=') < 0) {
                File file = new File(args[i]);
                if (firstFile == null) firstFile = file;
                InputStream in = new FileInputStream(file);
                parameters.load(in);
                in.close();
            }
        }
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq > 0) parameters.setProperty(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        String codebase = parameters.getProperty("codebase");
        URL base;
        if (codebase != null && codebase.indexOf("://") > 0) {
            base = new URL(codebase.endsWith("/") ? codebase : codebase + "/");
        } else {
            File dir = codebase != null ? new File(codebase)
                    : firstFile != null ? firstFile.getAbsoluteFile().getParentFile() : new File(".");
            base = dir.getAbsoluteFile().toURI().toURL();
        }
        Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        AppletHost host = new AppletHost(applet, parameters, base);
        host.pack();
        host.setVisible(true);
        applet.init();
        host.validate();
        host.active = true;
        applet.start();
        return (host);
    }

    /** Stops and destroys the applet and closes the frame. */
    public void close() {
        active = false;
        applet.stop();
        applet.destroy();
        dispose();
    }

    public Applet getApplet() {
        return (applet);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("Usage: java applethost.AppletHost APPLET_CLASS [FILE.properties ...] [name=value ...]");
            System.exit(1);
        }
        final AppletHost host = start(args);
        host.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                System.exit(0);
            }
        });
    }

    // AppletStub

    public boolean isActive() {
        return (active);
    }

    public URL getDocumentBase() {
        return (base);
    }

    public URL getCodeBase() {
        return (base);
    }

    public String getParameter(String name) {
        return (parameters.getProperty(name));
    }

    public AppletContext getAppletContext() {
        return (this);
    }

    public void appletResize(int width, int height) {
        applet.setPreferredSize(new Dimension(width, height));
        pack();
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        return (Applet.newAudioClip(url));
    }

    /** Returns the image fully loaded (read with ImageIO, else by the toolkit). */
    public Image getImage(URL url) {
        try {
            Image image = ImageIO.read(url);
            if (image != null) return (image);
        } catch (Exception e) {
            System.out.println("ERROR: reading image: " + url + ": " + e);
        }
        return (Toolkit.getDefaultToolkit().getImage(url));
    }

    public Applet getApplet(String name) {
        return (name != null && name.equals(parameters.getProperty("name")) ? applet : null);
    }

    public Enumeration getApplets() {
        Vector applets = new Vector();
        applets.addElement(applet);
        return (applets.elements());
    }

    /** No browser here: the document is named on the console. */
    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        System.out.println("Show document (" + target + "): " + url);
    }

    public void showStatus(String status) {
        System.out.println(status);
    }

    public void setStream(String key, InputStream stream) {
        if (stream == null) streams.remove(key);
        else streams.put(key, stream);
    }

    public InputStream getStream(String key) {
        return ((InputStream) streams.get(key));
    }

    public Iterator getStreamKeys() {
        return (Collections.unmodifiableSet(streams.keySet()).iterator());
    }

}
