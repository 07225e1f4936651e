package net.galdaza.util;

import java.io.InputStream;
import java.util.Properties;

import net.galdaza.io.GeneralInputStream;
import net.galdaza.swing.ApplicationJComp;

/**
 * <p>ApplicationProperties
 * <p>Application parameters as properties, loaded from "name=value" lines of a file or URL (in
 * the format of java.util.Properties: '#' starts a comment line).
 */
public class ApplicationProperties extends Properties {

    protected boolean verbose = false;

    /**
     * @param verbose if true, reports each file loaded or not found
     */
    public ApplicationProperties(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * Adds the properties read from name, a full URL or a local file name; properties already set
     * are replaced by those of the file.
     * @return false if name cannot be opened or read
     */
    public boolean loadURLFile(String name) {
        try {
            InputStream in = GeneralInputStream.openStream(null, name, false);
            try {
                // Properties.load replaces values of keys already set and keeps all other keys.
                load(in);
            } finally {
                // Closed even when load throws, so a file that fails to parse does not leave the
                // stream open.
                in.close();
            }
            if (verbose) {
                System.out.println("INFO: Properties loaded from: " + name);
            }
            return (true);
        } catch (Exception e) {
            if (verbose) {
                System.out.println("INFO: Cannot load properties from: " + name + ": " + e);
            }
            return (false);
        }
    }

    /**
     * Returns the true/false parameter name of comp: true for a value "true", "yes", "y" or "on"
     * (any case), false for any other value, defaultValue if the parameter is not defined.
     */
    public static boolean getTrueFalseParameter(ApplicationJComp comp, boolean defaultValue, String name) {
        String value = comp.getParameter(name);
        if (value == null) {
            return (defaultValue);
        }
        // Trimmed and upper-cased, so " yes " and "On" both count as true; an empty value gives
        // false.
        value = value.trim().toUpperCase();
        return (value.equals("TRUE") || value.equals("YES") || value.equals("Y") || value.equals("ON"));
    }

}
