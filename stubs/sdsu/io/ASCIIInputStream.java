/*
 * Replacement for the ASCIIInputStream of the SDSU Java library (not in this project): a reader
 * of white-space separated words, lines and numbers over an InputStream, with the members the
 * seismogram and pick file readers call.
 */
package sdsu.io;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ASCIIInputStream extends FilterInputStream {

    protected static final int NONE = -2;

    /** a character read ahead (the one ending a word or found by eof), or NONE */
    protected int pending = NONE;

    protected boolean hadEof = false;

    /** true when white space skipped by eof() held the end of the current line */
    protected boolean lineEndSkipped = false;

    public ASCIIInputStream(InputStream in) {
        super(in);
    }

    public int read() throws IOException {
        int c;
        if (pending != NONE) {
            c = pending;
            pending = NONE;
        } else {
            c = in.read();
        }
        if (c < 0) {
            hadEof = true;
        }
        return (c);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (pending == NONE || len == 0) {
            int n = in.read(b, off, len);
            if (n < 0) {
                hadEof = true;
            }
            return (n);
        }
        b[off] = (byte) read();
        return (1);
    }

    public long skip(long n) throws IOException {
        long k = 0;
        while (k < n && read() >= 0) {
            k++;
        }
        return (k);
    }

    public int available() throws IOException {
        return ((pending == NONE ? 0 : 1) + in.available());
    }

    public boolean markSupported() {
        return (false);
    }

    /**
     * Skips white space and tells whether the end of the stream follows.
     */
    public boolean eof() throws IOException {
        int c = skipWhiteSpace();
        if (c < 0) {
            return (true);
        }
        pending = c;
        return (false);
    }

    /**
     * Tells whether a read has reached the end of the stream.
     */
    public boolean hadEof() {
        return (hadEof);
    }

    protected int skipWhiteSpace() throws IOException {
        int c;
        while ((c = read()) >= 0 && c <= ' ') {
            lineEndSkipped |= c == '\n';
        }
        return (c);
    }

    /**
     * Returns the next word (characters up to white space or the end of the stream); the white
     * space after it is not read, so flushLine then skips the rest of the word's line.
     * @throws EOFException if only white space is left
     */
    public String readWord() throws IOException {
        int c = skipWhiteSpace();
        if (c < 0) {
            throw new EOFException("end of stream before next word");
        }
        lineEndSkipped = false;
        StringBuffer sb = new StringBuffer();
        while (c > ' ') {
            sb.append((char) c);
            c = read();
        }
        if (c >= 0) {
            pending = c;
        }
        return (sb.toString());
    }

    /**
     * Returns the rest of the current line without its end-of-line characters, or null at the end
     * of the stream.
     */
    public String readLine() throws IOException {
        lineEndSkipped = false;
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = read()) >= 0 && c != '\n') {
            sb.append((char) c);
        }
        if (c < 0 && sb.length() == 0) {
            return (null);
        }
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\r') {
            sb.setLength(sb.length() - 1);
        }
        return (sb.toString());
    }

    /**
     * Skips the rest of the current line, its end of line included (nothing if eof() has skipped
     * the end of the line already).
     */
    public void flushLine() throws IOException {
        if (lineEndSkipped) {
            lineEndSkipped = false;
            return;
        }
        int c;
        while ((c = read()) >= 0 && c != '\n')
            ;
    }

    public int readInt() throws IOException {
        return (Integer.parseInt(readWord()));
    }

    public float readFloat() throws IOException {
        return (Float.parseFloat(readWord()));
    }

    public double readDouble() throws IOException {
        return (Double.parseDouble(readWord()));
    }

}
