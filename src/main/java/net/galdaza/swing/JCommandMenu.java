package net.galdaza.swing;

import javax.swing.JMenu;

/**
 * JCommandMenu.
 * A menu whose items can also be applied as typed commands, like a JToolManager.
 * Extending classes override isCommandHandler, applyCommand and getCommandString.
 */
public class JCommandMenu extends JMenu implements JCommandLineTool {

    /**
     * @param label menu label
     */
    public JCommandMenu(String label) {
        super(label);
    }

    /**
     * does menu handle this command; default false
     */
    public boolean isCommandHandler(String command) {
        // No command is accepted by default, so the application offers commands to the other
        // tools.
        return (false);
    }

    /**
     * apply command; by default every command is refused
     * @exception JCommandMenuException if error
     */
    public void applyCommand(String command) throws JCommandMenuException {
        // The thrown message reads "ERROR: Not command handler: " followed by the command.
        throw new JCommandMenuException("Not command handler: " + command);
    }

    /**
     * get command string
     */
    public String getCommandString() {
        // This fixed text is returned until a subclass overrides it.
        return ("???");
    }

}
