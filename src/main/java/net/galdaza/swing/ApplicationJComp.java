package net.galdaza.swing;

/**
 * ApplicationJComp.
 * A component run inside an application or applet, which reads its parameters and reports
 * messages.
 */
public interface ApplicationJComp {

    /**
     * get a parameter value, or null if not defined
     */
    public String getParameter(String name);

    /**
     * write a message for the user
     */
    public void writeMessage(String message);

}
