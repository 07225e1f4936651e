package net.galdaza.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import net.galdaza.net.GeneralURLConnection;

/**
 * <p>GeneralInputStream
 * <p>Opens input streams on names that are full URLs, URLs relative to a document base, or local
 * file names.
 */
public class GeneralInputStream {

    /**
     * Opens an input stream on name, resolved as by GeneralURLConnection.openURLConnection(URL,
     * String).
     * @param useCaches if false, the data is read from its source, not from a cache
     * @throws IOException if name cannot be found or opened
     */
    public static InputStream openStream(URL documentBase, String name, boolean useCaches) throws IOException {
        // documentBase may be null; name is then taken as a full URL or a local file name.
        URLConnection urlconn = GeneralURLConnection.openURLConnection(documentBase, name);
        // This must be set before the connection is made. getInputStream connects, and a connected
        // URLConnection no longer accepts the setting.
        urlconn.setUseCaches(useCaches);
        return (getInputStream(urlconn));
    }

    /**
     * Connects urlconn if needed and returns its input stream.
     */
    public static InputStream getInputStream(URLConnection urlconn) throws IOException {
        // Connects first if the connection is not yet made.
        return (urlconn.getInputStream());
    }

}
