/*
 * Starts the program from its command-line arguments, turning each name=value argument into a
 * parameter that getParameter looks up before the properties file. The constructor parses the
 * arguments, loads the file, sets the text locales and then builds the main window, which reads
 * its parameters back through this object.
 */
package net.galdaza.seisgram2k;

import java.io.File;
import java.net.URL;
import java.util.Properties;

import javax.swing.SwingUtilities;

import net.galdaza.swing.JCompParent;
import net.galdaza.swing.SwingText;
import net.galdaza.util.ApplicationProperties;

/**
 * SeisGram2K
 * 
 * Starts the SeisGram2K program. Parameters are given as name=value arguments and in a
 * properties file named by the parameter properties; an argument wins over the file. The
 * document base is the working directory.
 * 
 * e.g. java net.galdaza.seisgram2k.SeisGram2K locale=fr data=example.txt
 */
public class SeisGram2K implements JCompParent {

    protected Properties arguments = new Properties();

    protected ApplicationProperties applicationProperties = new ApplicationProperties(false);

    protected SeisGram2KFrame seisFrame;

    public SeisGram2K(String[] args) {
        for (int i = 0; i < args.length; i++) {
            int index = args[i].indexOf('=');
            // Splits at the first '=', so "a=b=c" gives name "a" and value "b=c"; an argument with
            // no '=' or with an empty name (index -1 or 0) is skipped.
            if (index > 0) {
                arguments.setProperty(args[i].substring(0, index), args[i].substring(index + 1));
            }
        }
        String propertyFileName = getParameter("properties");
        if (propertyFileName != null && !applicationProperties.loadURLFile(propertyFileName)) {
            System.out.println("INFO: Cannot find a properties file named " + propertyFileName);
        }
        // Set before the frame is created, which reads these texts while it builds its window.
        SeisGramText.setLocale(getParameter("locale"));
        SwingText.setLocale(getParameter("locale"));
        seisFrame = new SeisGram2KFrame(this);
    }

    public String getParameter(String name) {
        String value = arguments.getProperty(name);
        return value != null ? value : applicationProperties.getProperty(name);
    }

    public boolean isApplet() {
        return false;
    }

    public URL getDocumentBase() {
        try {
            return new File(System.getProperty("user.dir")).toURI().toURL();
        } catch (Exception e) {
            // Callers get null if the working directory cannot be made into a URL.
            return null;
        }
    }

    public static void main(final String[] args) {
        // The frame is built on the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new SeisGram2K(args);
            }
        });
    }

}
