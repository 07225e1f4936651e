/*
 * Writes an array of strings to a file reached through a base URL and a file name, opening a fresh
 * output stream for each call. write opens the stream with up to five tries, writes every string
 * through a buffered writer and closes it, returning how many strings were written.
 */
package net.galdaza.message;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;

import net.galdaza.io.GeneralOutputStream;

/**
 * FileMessagePusher pushes messages to a file on a local or remote server.
 */
public class FileMessagePusher extends Thread {

    protected URL documentBase;

    protected String messageFileName;

    public FileMessagePusher (URL documentBase, String messageFileName) {
        this.documentBase = documentBase;
        this.messageFileName = messageFileName;
    }

    /**
     * Same retry scheme as the puller: five attempts with a 100 ms pause after each failure but
     * the last, whose exception is rethrown.
     */
    protected synchronized OutputStream openMessageFileURL(URL documentBase, String messageFileName) throws Exception {
        OutputStream outputStream = null;
        boolean success = true;
        int countDown = 5;
        do {
            success = true;
            countDown--;
            try {
                outputStream = GeneralOutputStream.openStream(documentBase, messageFileName);
            } catch (Exception e) {
                if (countDown <= 0) {
                    throw e;
                } else {
                    success = false;
                    sleep(100);
                }
            }
        } while (!success);
        return (outputStream);
    }

    protected synchronized void closeMessageFileURL(OutputStream outputStream) {
        try {
            outputStream.close();
        } catch (Exception e) {
        }
        outputStream = null;
    }

    /**
     * The writer uses the platform default character encoding.
     */
    protected synchronized int writeMessageFileURL(OutputStream outputStream, String[] message) throws Exception {
        BufferedWriter out = null;
        Exception exception = null;
        try {
            out = new BufferedWriter(new OutputStreamWriter(outputStream));
        } catch (Exception e) {
            exception = e;
            try {
                out.close();
            } catch (Exception ee) {
            }
            out = null;
        }
        if (out == null) {
            throw new Exception(this.getClass().getName() + ": " + "ERROR: Opening message push file: " + messageFileName + ": " + exception);
        }
        int k = 0;
        try {
            // Strings are written back to back with no separator added, so callers must include
            // any line breaks themselves.
            for (int i = 0; i < message.length; i++) {
                out.write(message[i], 0, message[i].length());
                k++;
            }
        } catch (Exception e) {
            throw new Exception(this.getClass().getName() + ": " + "ERROR: Writing to message push file: " + messageFileName + ": " + e);
        } finally {
            try {
                out.close();
            } catch (Exception e) {
            }
            out = null;
        }
        // Equals message.length on success, since any write failure throws instead of returning a
        // partial count.
        return (k);
    }

    /**
     * Each call opens and closes its own stream; an exception from opening or writing propagates
     * to the caller.
     */
    public int write(String[] message) throws Exception {
        OutputStream outputStream = openMessageFileURL(documentBase, messageFileName);
        int k = writeMessageFileURL(outputStream, message);
        closeMessageFileURL(outputStream);
        return (k);
    }

}
