package net.galdaza.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JToolBar;

/**
 * JToolManager is an abstract base class to support customized GUI control groupings for auxiliary application tools.
 * Extending classes provide custom control features and interaction with the application GUI,
 * such as adding controls to the tool bar.
 *
 */
public abstract class JToolManager extends MouseAdapter
        implements ActionListener, KeyListener, ItemListener, JCommandLineTool {

    // constants
    public static final double LARGE_DISPLAY_DOUBLE = 1.0e30;
    /**
     * Display limits for very large and very small double values.
     */
    public static final double SMALL_DISPLAY_DOUBLE = 1.0e-30;

    public String label;	// used to label menu item and toolbar button
    public AJLJButton button;
    public AJLJButton iconButton = null;

    /**
     * called to activate the tool
     * default implementation does nothing
     */
    public void activate() {

    }

    /**
     * set label used to label menu item and toolbar button
    **/
    public void setLabel(String s) {
        label = s;
        if (button != null) {
            // The toolbar button text gets a trailing "..." added; the label field keeps the plain
            // text.
            button.setText(label + "...");
        }

    }

    /**
     * set tooltip text for tool button
    **/
    public void setToolTipText(String s) {
        if (button != null) {
            button.setToolTipText(s);
        }
    }

    /**
     * does this tool use a separate tool bar button?
    */
    public boolean useButton() {
        return (true);
    }

    /**
     * get tool icon button, if any
     * returns the button icon for this tool, or null if no icon
    */
    public AJLJButton getIconButton() {
        return (iconButton);
    }

    /**
     * update label
     */
    public abstract void updateLabel();

    /**
     * store static (AWT) state,
     * update settings and validate GUI dialogs
     */
    public abstract void setAWTStates();

    /**
     * process popup trigger
     * returns true if popup trigger, false otherwise
     */
    public boolean processPopupTrigger(Component parentComp, int nX, int nY) {
        return (false);
    }

    /**
     * called from parent GUI to do process panel layout
     */
    public abstract void layoutComponents(JToolBar toolBar);

    /**
     * update custom display area corresponding to state.
     */
    public abstract void updateComponents();

    /**
     * does tool handle this command
     * always false if not command line tool
     * @param command to check
     */
    public boolean isCommandHandler(String command) {
        return (false);
    }

    /**
     * apply command, for command line tool
     * @param command to apply
     * @exception JCommandException if error
    */
    public void applyCommand(String command)
            throws JCommandException {
        // By default every command is refused; command line tools override this together with
        // isCommandHandler.
        throw new JToolManagerException("Not command handler: " + command);
    }

    /**
     * Allows JToolManager to postprocess a single seismogram
    */
    public void applySingleSeismogramPostProcessing() {
        return;
    }

    /**
     * get command string
     * for command line tool
     *
     * @return command string
     */
    public String getCommandString() {
        return ("???");	// default, overridden if command line tool
    }

    /**
     * perform tool cleanup upon closing
     */
    public void close() {

    }

    // ActionListener callback
    public abstract void actionPerformed(ActionEvent evt);

    // ItemListener callback
    public void itemStateChanged(ItemEvent evt) {
    }

    // KeyListener callback
    public void keyPressed(KeyEvent e) {
    }

    // KeyListener callback
    public void keyReleased(KeyEvent evt) {
    }

    // KeyListener callback
    public void keyTyped(KeyEvent evt) {
    }

    // display mouse callback
    // returns true if event processed, false otherwise
    public boolean mousePressedDisplay(MouseEvent evt) {
        return (false);
    }

    // display mouse callback
    // returns true if event processed, false otherwise
    public boolean mouseReleasedDisplay(MouseEvent evt) {
        return (false);
    }

    // display mouse callback
    // returns true if event processed, false otherwise
    public boolean mouseDraggedDisplay(MouseEvent evt) {
        return (false);
    }

    // display mouse callback
    // returns true if event processed, false otherwise
    public boolean mouseMovedDisplay(MouseEvent evt) {
        return (false);
    }

    // returns index of matching list entry, or 0 if none matches
    public static int indexFor(String s, String[] list) {

        // Matching ignores case, so the upper-casing has no effect on the result. If nothing
        // matches, 0 is returned, which is indistinguishable from a match on the first entry. A
        // null s throws.
        s = s.toUpperCase();

        for (int i = 0; i < list.length; i++) {

            if (list[i].equalsIgnoreCase(s)) {
                return (i);
            }

        }

        return (0);
    }

}
