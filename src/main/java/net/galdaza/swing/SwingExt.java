package net.galdaza.swing;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MenuShortcut;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.Border;

public class SwingExt {

    /** Default width of empty border. */
    public static int defaultBorderWidth = 10;

    /** Default empty border. */
    public static Border defaultEmptyBorder = BorderFactory.createEmptyBorder(
        defaultBorderWidth, defaultBorderWidth, defaultBorderWidth, defaultBorderWidth);

    /**
     * Create a swing menu item including a command string.
     * 
     * @param al
     *            action listener (command listener).
     * @param cmd
     *            command string.
     */
    public static JMenuItem newJMenuItem(ActionListener al, String cmd) {
        JMenuItem mi = new JMenuItem(cmd);
        mi.addActionListener(al);
        return mi;
    }

    /**
     * Create a swing menu item including a command string and shortcut key.
     * 
     * @param al
     * @param cmd
     * @param shortcut
     */
    public static JMenuItem newJMenuItem(ActionListener al, String cmd,
            MenuShortcut shortcut) {
        // Only the shortcut's key code is used, as the item's mnemonic. No accelerator is set, and
        // the shortcut's shift flag is ignored.
        JMenuItem mi = new JMenuItem(cmd, shortcut.getKey());
        mi.addActionListener(al);
        return mi;
    }

    /**
     * Create a swing checkbox menu item including a command string.
     * 
     * @param il
     * @param cmd
     */
    public static JCheckBoxMenuItem newJCheckBoxMenuItem(ItemListener il,
            String cmd) {
        JCheckBoxMenuItem mi = new JCheckBoxMenuItem(cmd);
        // Item listeners are added only when non-null. The action and key listeners in the other
        // factories are passed on as given.
        if (il != null) {
            mi.addItemListener(il);
        }
        return mi;
    }

    /**
     * Create a swing button including a string (usually command) and listeners.
     * 
     * @param al
     *            button listener (command listener).
     * @param kl
     *            key listener.
     * @param s
     *            button string (command).
     */
    public static JButton newJButton(ActionListener al, KeyListener kl,
            String s) {
        JButton b = new JButton(s);
        b.addActionListener(al);
        b.addKeyListener(kl);
        return b;
    }

    /**
     * Create a swing checkbox including a string and listener(s).
     * 
     * @param il
     *            item listener.
     * @param cbLabel
     *            checkbox label.
     */
    public static JCheckBox newJCheckBox(ItemListener il, String cbLabel) {
        JCheckBox cb = new JCheckBox(cbLabel);
        if (il != null) {
            cb.addItemListener(il);
        }
        return cb;
    }

    /**
     * Create a swing text field including a string and listeners.
     * 
     * @param al
     *            action listener (enter key listener).
     * @param kl
     *            key listener.
     * @param inits
     *            initial string.
     * @param columns
     *            number of displayed columns.
     */
    public static JTextField newJTextField(ActionListener al, KeyListener kl,
            String inits, int columns) {
        JTextField tf = new JTextField(inits, columns);
        tf.addActionListener(al);
        tf.addKeyListener(kl);
        return tf;
    }

    /**
     * Create a swing text field including listeners.
     * 
     * @param al
     *            action listener (enter key listener).
     * @param kl
     *            key listener.
     * @param columns
     *            number of displayed columns.
     */
    public static JTextField newJTextField(ActionListener al, KeyListener kl,
            int columns) {
        JTextField tf = new JTextField(columns);
        tf.addActionListener(al);
        tf.addKeyListener(kl);
        return tf;
    }

    /**
     * Create a swing text field including a string and listeners.
     * 
     * @param al
     *            action listener (enter key listener).
     * @param kl
     *            key listener.
     * @param inits
     *            initial string.
     */
    public static JTextField newJTextField(ActionListener al, KeyListener kl,
            String inits) {
        JTextField tf = new JTextField(inits);
        tf.addActionListener(al);
        tf.addKeyListener(kl);
        return tf;
    }

    /**
     * Create a swing combo box including a list of items.
     * 
     * @param il
     *            item listener.
     * @param items
     *            initial items.
     */
    public static JComboBox newChoice(ItemListener il, String items[]) {
        JComboBox cb = new JComboBox(items);
        if (il != null) {
            cb.addItemListener(il);
        }
        return cb;
    }

    /**
     * Initialise and add a panel label
     */
    public static JLabel initPanelLabel(String labelStr, JToolBar panel) {
        JLabel label = new JLabel(labelStr, JLabel.LEFT);
        panel.add(label);
        return label;
    }

    /**
     * Initialise and add a panel label
     */
    public static JLabel initPanelLabel(String labelStr, int alignment,
            JToolBar panel) {
        JLabel label = new JLabel(labelStr, alignment);
        panel.add(label);
        return label;
    }

    /**
     * Initialise and add a panel button
     */
    public static AJLJButton initPanelButton(String buttonName, JToolBar panel,
            ActionListener al, KeyListener kl) {
        AJLJButton button = new AJLJButton(al, kl, buttonName);
        panel.add(button);
        return button;
    }

    /**
     * Initialise and add a panel button
     */
    public static LeftRightJButton initPanelLeftRightButton(JToolBar panel,
            ActionListener al, KeyListener kl) {
        LeftRightJButton button = new LeftRightJButton(al, kl);
        panel.add(button);
        return button;
    }

    /**
     * Initialise and add a panel polygon button
     */
    public static JPolygonButton initPanelPolygonButton(
            Polygon polys[], JPanel panel, ActionListener al,
            KeyListener kl, boolean roundButton) {
        JPolygonButton polygonButton = new JPolygonButton(
                polys, "", al, kl, roundButton);
        panel.add(polygonButton);
        return polygonButton;
    }

    /**
     * set location of a swing component to the center of another component.
     * 
     * @param c
     * @param base
     * @param rt
     */
    public static void setLocationToCenter(Component c, Component base, Point rt) {
        setLocationToCenter(c, base, rt, 0.);
    }

    /**
     * Set location of a swing component with respect to the center of another
     * component.
     * 
     * @param c
     *            JComponent to place.
     * @param base
     *            base JCompnent.
     * @param rt
     *            base point.
     * @param frac
     *            ratio to shift component to the right and bottom (fraction of
     *            base component dimensions).
     */
    public static void setLocationToCenter(Component c, Component base,
            Point rt, double frac) {
        Dimension co = c.getSize();
        Dimension bo = base.getSize();
        // Halves use integer division before subtracting. Example: base 800x600, c 200x100, frac
        // 0.1 gives offsets 300+80 and 250+60, so c lands at (rt.x + 380, rt.y + 310). A c larger
        // than base gives negative offsets.
        int xoff = bo.width / 2 - co.width / 2;
        int yoff = bo.height / 2 - co.height / 2;
        int xfracoff = (int) (frac * bo.width);
        int yfracoff = (int) (frac * bo.height);
        c.setLocation(rt.x + xoff + xfracoff, rt.y + yoff + yfracoff);
    }

    /**
     * Set location of a swing component to the center of the screen.
     * 
     * @param c
     *            component.
     */
    public static void setLocationToCenterOfScreen(Component c) {
        // Uses the default toolkit's screen size. A 400x300 window on a 1920x1080 screen goes to
        // (760, 390). A component not yet sized (0x0) gets its corner at the screen center.
        Dimension sz = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension co = c.getSize();
        int xoff = sz.width / 2 - co.width / 2;
        int yoff = sz.height / 2 - co.height / 2;
        c.setLocation(xoff, yoff);
    }

    /**
     * Set location of a swing component to the left center of the screen.
     * 
     * @param c
     *            component.
     */
    public static void setLocationToLeftCenterOfScreen(Component c) {
        Dimension sz = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension co = c.getSize();
        int xoff = sz.height / 2 - co.height / 2;
        int yoff = xoff;
        c.setLocation(xoff, yoff);
    }

    /**
     * Set location of a swing component relative to the screen size
     * 
     * @param c
     *            component to move
     * @param x
     *            fraction of screen width in which to place component (e.g. if
     *            .25, move component to 25% of screen width)
     * @param y
     *            fraction of screen height in which to place component
     */
    public static void setLocationOnScreen(Component c, double x, double y) {
        Dimension sz = Toolkit.getDefaultToolkit().getScreenSize();
        // Fractions are truncated toward zero: 0.1 of a 1920-pixel width is 192.
        int xoff = (int) (sz.width * x);
        int yoff = (int) (sz.height * y);
        c.setLocation(xoff, yoff);
    }

    /**
     * Resize a swing component relative to the screen size
     * 
     * @param c
     *            component to resize
     * @param wFrac
     *            fraction of screen width in which to place component (e.g. if
     *            .25, resize component to 25% of screen width)
     * @param hFrac
     *            fraction of screen height in which to place component
     */
    public static void setProportionalSize(Component c, double wFrac, double hFrac) {
        Dimension sz = Toolkit.getDefaultToolkit().getScreenSize();
        c.setSize((int) (sz.width * wFrac), (int) (sz.height * hFrac));
    }

    /**
     * Resize a swing component relative to the screen size
     * 
     * @param c
     *            component to resize
     * @param wFrac
     *            fraction of screen width in which to place component (e.g. if
     *            0.25, resize component to 25% of screen width)
     * @param hFrac
     *            fraction of screen height in which to place component
     * @param maxHWRatio
     *            maximum (height / width) aspect ratio (keep aspect ratio
     *            constant by modifying any fraction that exceeds max)
     */
    public static void setProportionalSize(Component c, double wFrac, double hFrac,
            double maxHWRatio) {
        Dimension sz = Toolkit.getDefaultToolkit().getScreenSize();
        // Only one fraction is adjusted. If height/width exceeds maxHWRatio, wFrac grows;
        // otherwise, if width/height exceeds the same limit, hFrac grows. Example on 1920x1080
        // with 0.5, 0.9 and limit 1.0: 972/960 exceeds 1, so wFrac becomes 972/1920 = 0.50625 and
        // the size is 972x972.
        if((hFrac * sz.height) / (wFrac * sz.width) > maxHWRatio) {
            wFrac = (hFrac * sz.height) / (maxHWRatio * sz.width);
            // check for wFrac > 1
            if(wFrac > 1.) {
                // A fraction above 1 is capped at 0.95 of the screen, and the aspect limit no
                // longer holds in that case.
                wFrac = 0.95;
            }
        }
        else if((wFrac * sz.width) / (hFrac * sz.height) > maxHWRatio) {
            hFrac = (wFrac * sz.width) / (maxHWRatio * sz.height);
            // check for hFrac > 1
            if(hFrac > 1.) {
                // Example: wFrac 0.9, hFrac 0.5, limit 1.5 on 1920x1080 gives hFrac 1728/1620,
                // about 1.067, which is capped to 0.95.
                hFrac = 0.95;
            }
        }
        c.setSize((int) (sz.width * wFrac), (int) (sz.height * hFrac));
    }

    /**
     * Resize a swing component relative to another component size
     * 
     * @param c
     *            component to resize
     * @param base
     *            reference component
     * @param wFrac
     *            fraction of reference component width (e.g. if .25, resize
     *            component to 25% of its width)
     * @param hFrac
     *            fraction of reference component height
     */
    public static void setProportionalSize(Component c, Component base, double wFrac,
            double hFrac) {
        Dimension sz = base.getSize();
        c.setSize((int) (sz.width * wFrac), (int) (sz.height * hFrac));
    }

    /**
     * Evaluates a string applet parameter for a true or false value.
     * 
     * @param applet
     *            the applet to obtain parameter from
     * @param pName
     *            the parameter name to evaluate
     * @param defaultValue
     *            the default value to return if the parameter is not found, or
     *            an invalid parameter is found
     * @return the parameter value, or the default value is invalid.
     */
    public static boolean getTrueFalseParameter(Applet applet, String pName,
            boolean defaultValue) {
        // An absent parameter returns defaultValue without evaluation.
        String tmp = applet.getParameter(pName);
        if(tmp != null) {
            return evaluateTrueFalseParameter(pName, tmp, defaultValue);
        }
        return defaultValue;
    }

    public static boolean evaluateTrueFalseParameter(String pName, String tmp,
            boolean defaultValue) {
        if(tmp != null) {
            // Matching ignores case and works by substring, except for the single letters Y and N,
            // which must match exactly. True tokens are tested first, so a value containing both a
            // true and a false token returns true. A value matching neither returns the default.
            if(tmp.toUpperCase().indexOf("YES") >= 0
                    || tmp.toUpperCase().equals("Y")
                    || tmp.toUpperCase().indexOf("TRUE") >= 0
                    || tmp.toUpperCase().indexOf("ON") >= 0) {
                return true;
            }
            else if(tmp.toUpperCase().indexOf("NO") >= 0
                    || tmp.toUpperCase().equals("N")
                    || tmp.toUpperCase().indexOf("FALSE") >= 0
                    || tmp.toUpperCase().indexOf("OFF") >= 0) {
                return false;
            }
            else {
                return defaultValue;
            }
        }
        else {  // tmp == null:
            // Reached only when tmp is null. The error is printed and the default returned.
            System.err.println("ERROR: invalid value: " + tmp
                    + ": for true/false parameter: " + pName);
        }
        return defaultValue;
    }

    /**
     * Get an image resource from the jar file and create an image
     * 
     * @param component
     *            the component used to obtain resource from
     * @param fileName
     *            the string name of the image resource
     * @return java.awt.Image
     */
    public static Image getImageResource(Component component, String fileName) {
        Image image = null;
        // The name resolves relative to the package of the component's runtime class unless it
        // starts with '/'. A missing resource or any exception yields null. A returned image may
        // still be loading.
        try {
            // get image resource
            URL im = component.getClass().getResource(fileName);
            if(im == null) {
                throw new Exception();
            }
            // create image
            image = component.getToolkit().createImage(im);
            if(image == null) {
                throw new Exception();
            }
        } catch(Exception e) {
            return null;
        }
        return image;
    }

    /**
     * Set up a button with a specifed image icon
     */
    public static boolean setImage(Component component, AJLJButton button,
            String iconFileName) {
        // get image resource
        java.awt.Image newIcon = getImageResource(component, iconFileName);
        // A missing resource leaves the button unchanged.
        if(newIcon == null) {
            return false;
        }
        // set button image
        button.setImage(newIcon);
        return true;
    }

    /**
     * Set up a button with an image icon, a resource found relative to the given class.
     */
    public static boolean setImage(Class resourceClass, Component component, AJLJButton button,
            String iconFileName) {
        URL url = resourceClass.getResource(iconFileName);
        if(url == null) {
            return false;
        }
        button.setImage(component.getToolkit().createImage(url));
        return true;
    }

}
