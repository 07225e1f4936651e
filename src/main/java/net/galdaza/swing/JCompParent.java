package net.galdaza.swing;

import java.net.URL;

/**
 * JCompParent.
 * What the application or applet hosting a component offers to it.
 */
public interface JCompParent {

    /**
     * get a parameter value (applet tag, command line or properties), or null if not defined
     */
    public String getParameter(String name);

    /**
     * is the host an applet
     */
    public boolean isApplet();

    /**
     * base URL of the host document (for an application, its working directory)
     */
    public URL getDocumentBase();

}
