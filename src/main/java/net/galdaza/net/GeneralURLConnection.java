package net.galdaza.net;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * <p>GeneralURLConnection
 * <p>Opens URL connections to names that are full URLs, URLs relative to a document base, or
 * local file names.
 */
public class GeneralURLConnection {

    /**
     * Opens a connection to url (not yet connected).
     */
    public static URLConnection openURLConnection(URL url) throws IOException {
        // The connection is not yet made, so settings such as setUseCaches can still be changed.
        return (url.openConnection());
    }

    /**
     * Opens a connection (not yet connected) to name taken as a full URL (e.g.
     * "http://host/file"); else as a local file, if documentBase is null or name is an existing
     * absolute file path; else as a URL relative to documentBase.
     */
    public static URLConnection openURLConnection(URL documentBase, String name) throws IOException {
        URL url = null;
        try {
            // Any name with a known protocol is taken as a URL, whatever documentBase is.
            url = new URL(name);
        } catch (MalformedURLException e) {
            File file = new File(name);
            // An existing absolute path wins over documentBase. A missing one is resolved against
            // documentBase.
            if (documentBase == null || (file.isAbsolute() && file.exists())) {
                // toURI escapes characters that URLs do not allow, such as spaces.
                url = file.toURI().toURL();
            } else {
                url = new URL(documentBase, name);
            }
        }
        return (openURLConnection(url));
    }

}
