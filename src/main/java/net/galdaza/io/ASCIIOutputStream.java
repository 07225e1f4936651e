package net.galdaza.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * <p>ASCIIOutputStream
 * <p>A filter for OutputStream that writes words and numbers as text, one byte per character
 * (ISO-8859-1). Nothing is added between words: callers write their own blanks and line ends.
 * A write error is thrown as UncheckedIOException.
 */
public class ASCIIOutputStream extends FilterOutputStream {

    public ASCIIOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * FilterOutputStream would otherwise write the array one byte at a time. This passes the whole
     * range to the wrapped stream in one call.
     */
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    /**
     * Writes the characters of a string.
     */
    public void writeWord(String word) {
        try {
            // Characters that ISO-8859-1 cannot represent are written as '?'.
            out.write(word.getBytes("ISO-8859-1"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void writeInt(int i) {
        writeWord(String.valueOf(i));
    }

    public void writeFloat(float f) {
        // Large or small values use exponent form, for example 1.0E10.
        writeWord(String.valueOf(f));
    }

}
