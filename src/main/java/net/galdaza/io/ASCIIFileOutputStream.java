package net.galdaza.io;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p>ASCIIFileOutputStream
 * <p>An ASCIIOutputStream writing to a new file, replacing any existing file of that name.
 */
public class ASCIIFileOutputStream extends ASCIIOutputStream {

    /**
     * Output is buffered and may not reach the file until flush or close is called.
     */
    public ASCIIFileOutputStream(String fileName) throws IOException {
        super(new BufferedOutputStream(new FileOutputStream(fileName)));
    }

}
