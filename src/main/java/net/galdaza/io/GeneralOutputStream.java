package net.galdaza.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import net.galdaza.net.GeneralURLConnection;

/**
 * <p>GeneralOutputStream
 * <p>Opens output streams on names that are full URLs, URLs relative to a document base, or local
 * file names.
 */
public class GeneralOutputStream {

    /**
     * Opens an output stream on name, resolved as by GeneralURLConnection.openURLConnection(URL,
     * String). A file is created or replaced; to an http URL the data is sent with PUT when the
     * stream is closed, and close throws an IOException if the server refuses it.
     */
    public static OutputStream openStream(URL documentBase, String name) throws IOException {
        URLConnection urlconn = GeneralURLConnection.openURLConnection(documentBase, name);
        URL url = urlconn.getURL();
        // File URLs are written with FileOutputStream, not through the connection.
        if (url.getProtocol().equals("file")) {
            File file;
            try {
                // toURI decodes escapes such as %20. If the URL is not a valid URI, or File
                // rejects it, the raw path is used with its escapes.
                file = new File(url.toURI());
            } catch (Exception e) {
                file = new File(url.getPath());
            }
            return (new FileOutputStream(file));
        }
        // setDoOutput, setUseCaches and setRequestMethod must all come before getOutputStream,
        // which connects.
        urlconn.setDoOutput(true);
        urlconn.setUseCaches(false);
        if (!(urlconn instanceof HttpURLConnection)) {
            return (urlconn.getOutputStream());
        }
        final HttpURLConnection httpconn = (HttpURLConnection) urlconn;
        httpconn.setRequestMethod("PUT");
        return (new FilterOutputStream(httpconn.getOutputStream()) {
            public void write(byte[] b, int off, int len) throws IOException {
                // Passes the whole block on; FilterOutputStream would otherwise write it one byte
                // at a time.
                out.write(b, off, len);
            }

            public void close() throws IOException {
                // Closing the body ends the request. Only then can the response code be read.
                super.close();
                int code = httpconn.getResponseCode();
                httpconn.disconnect();
                // Any 3xx, 4xx or 5xx reply fails the close, after the connection is released.
                if (code >= 300) {
                    throw new IOException("HTTP " + code + " writing " + httpconn.getURL());
                }
            }
        });
    }

}
