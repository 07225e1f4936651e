package net.galdaza.swing;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter accepting directories and files with one of a list of extensions.
 */
public class AJLFileFilter extends FileFilter {

    protected String[] extensions;
    protected String description;

    /**
     * @param extensions  extensions without the dot, e.g. "txt"; the first one is added by
     *                    addExtensionAuto
     * @param description description shown in the file chooser
     */
    public AJLFileFilter(String[] extensions, String description) {
        this.extensions = extensions;
        this.description = description;
    }

    /**
     * Directories always pass so the chooser can still browse into them. Matching ignores case, so
     * "DATA.TXT" passes for "txt". An empty extension array accepts only directories.
     */
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName().toLowerCase();
        for (int i = 0; i < extensions.length; i++) {
            if (name.endsWith("." + extensions[i].toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public String getDescription() {
        return description;
    }

    /**
     * returns the file with the first extension of this filter added if its name has no extension
     */
    public File addExtensionAuto(File f) {
        // Any dot in the name counts as an extension, even a leading one, so ".profile" comes back
        // unchanged. With no extensions, every file comes back unchanged.
        if (f.getName().indexOf('.') >= 0 || extensions.length < 1) {
            return f;
        }
        return new File(f.getPath() + "." + extensions[0]);
    }

}
