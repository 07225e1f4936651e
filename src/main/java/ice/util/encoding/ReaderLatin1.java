package ice.util.encoding;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
* Fast optimized Reader for ISO8859-1
*/
public class ReaderLatin1 extends Reader {

    private InputStream        is;

    //  Buffer for incoming bytes not yet decoded
    private byte[]             buffer;
    //  Current possition in the buffer
    private int                cursor;

    //  End position in the buffer
    private int                bufferEnd;

    /**
    *  Switch for mapping special Windows 1252 characters
    *  in 0x80 -- 0x9F range
    */
    private boolean            win1252Mode;


    public ReaderLatin1(InputStream is)
    {
        this(is, CharIO.DEFAULT_DECODING_BUFFER_SIZE);
    }

    public ReaderLatin1(InputStream is, int decodingBufferSize)
    {
        this.is = is;
        buffer  = new byte[decodingBufferSize];
    }

    public final void setWin1252Mode()
    {
        win1252Mode = true;
    }

    public boolean ready() throws IOException {
        return cursor != bufferEnd || is.available() > 0;
    }

    public int read() throws IOException {

        if (cursor == bufferEnd) {
            if (!fillBuffer())
                return -1;
        }
        int c = 0xff & ((int)(buffer[cursor++]));
        if (win1252Mode) {
            //  Map Windows-1252 characters in the 0x80..0x9F range
            if (0x80 <= c && c <= 0x9F ) {
                c = CharIO.mapWin1252_128_159_toUnicode(c);
            }
        }
        return c;
    }

    public int read(char[] array, int offset, int length)
        throws IOException
    {
        if (length <= 0) {
            return 0;
        }

        if (cursor == bufferEnd) {
            if (!fillBuffer()) {
                return -1;
            }
        }

        byte b[] = buffer;

        int  n = bufferEnd - cursor;
        if (length > n) {
            length = n;
        }
        n = length;
        for (int i = cursor; ;) {
            int  c = (0xff & ((int)(b[i++])));
            if (win1252Mode) {
                //  Map Windows-1252 characters in the 0x80..0x9F range
                if (0x80 <= c && c <= 0x9F ) {
                    c = CharIO.mapWin1252_128_159_toUnicode(c);
                }
            }
            array[offset++] = (char)c;

            if (!(--n != 0))
                break;
        }
        cursor += length;

        return length;
    }

    public long skip(long length) throws IOException
    {
        if (length <= 0) {
            return 0;
        }

        if (cursor == bufferEnd) {
            if (!fillBuffer()) {
                return 0;
            }
        }

        int  n = bufferEnd - cursor;
        if (length > n) {
            length = n;
            cursor = bufferEnd;
        }
        else {
            cursor += (int)length;
        }

        return length;
    }

    public void close() throws IOException {
        is.close();
    }

    /**
     * Wait for the data so we will have some bytes in the buffer.
     *
     * @return
     *   true data is ready to be read
     *   fasle; no data is realy in the buffer sinse the stream is recahed EOF
     */
    private boolean fillBuffer() throws IOException {
        int n = is.read(buffer, 0, buffer.length);
        if (n < 0)
            return false;

        //  We should fill the buffer
        cursor    = 0;
        bufferEnd = n;

        return true;
    }
}
