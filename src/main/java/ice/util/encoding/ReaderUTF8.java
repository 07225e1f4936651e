package ice.util.encoding;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
* Fast optimized Reader for UTF-8.
* The implementation avoids thread synchronization.
*/
public class ReaderUTF8 extends Reader {

    private InputStream        is;

    //  Buffer for incoming bytes not yet decoded
    private byte[]             buffer;
    //  Current possition in the buffer
    private int                cursor;

    //  End position in the buffer
    private int                bufferEnd;

    /**
     * Max length of UTF-8 characters = 6 bytes
     */
    public static final int    LONGEST_UTF8_CHAR_BYTES_LENGTH = 6;

    /**
    *  Character returned for sequence of bytes representing
    *  UTF-8 characters with invalid bytes sequences
    */
    public static final int BROKEN_UTF8_CHAR_MARK = '?';

    /**
    *  Character returned for sequence of bytes representing
    *  UTF-8 characters outside of the Java char range
    */
    public static final int NONJAVA_CHAR_MARK = 0xBF;

    private boolean            throwOnBadUTF8;


    public ReaderUTF8(InputStream is)
    {
        this(is, CharIO.DEFAULT_DECODING_BUFFER_SIZE);
    }

    public ReaderUTF8(InputStream is, int decodingBufferSize)
    {
        this.is = is;
        buffer = new byte[decodingBufferSize];
        setThrowOnBadUTF8(true);
    }

    public boolean isThrowOnBadUTF8() {
        return throwOnBadUTF8;
    }

    public void setThrowOnBadUTF8(boolean value) {
        throwOnBadUTF8 = value;
    }

    public boolean ready() {
        int in_buffer = bufferEnd - cursor;
        if (LONGEST_UTF8_CHAR_BYTES_LENGTH <= in_buffer) {
            return true;
        }

        // Ready only if the longest possible sequence can be read
        try {
            if (is.available()< LONGEST_UTF8_CHAR_BYTES_LENGTH - in_buffer )
                return false;
        }
        catch(IOException ex) {
            //  Report not ready on I/O errors
            return false;
        }

        return true;
    }

    public int read() throws IOException {

        if (cursor == bufferEnd) {
            if (!fillBuffer())
                return -1;
        }
        int firstByte = buffer[cursor++];
        int c = (firstByte >= 0)
                ? firstByte
                : readCharTail(firstByte);
        return c;
    }

    public int read(char[] array, int offset, int length)
        throws IOException
    {
        if (length == 0) {
            return 0;
        }

        if (cursor == bufferEnd) {
            if (!fillBuffer()) {
                return -1;
            }
        }

        int orig_offset = offset;
        int arrayEnd = offset + length;
        do {
            int firstByte = buffer[cursor++];
            int c = (firstByte >= 0)
                    ? firstByte
                    : readCharTail(firstByte);
            array[offset++] = (char)c;
        } while (offset != arrayEnd && cursor != bufferEnd);

        return offset - orig_offset;
    }

    public long skip(long length) throws IOException
    {
        if (length == 0) {
            return 0;
        }

        if (cursor == bufferEnd) {
            if (!fillBuffer()) {
                return 0;
            }
        }

        long orig_length = length;
        do {
            int firstByte = buffer[cursor++];

            if (firstByte < 0) {
                readCharTail(firstByte);
            }

            --length;
        } while (length != 0 && cursor != bufferEnd);

        return orig_length - length;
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

    private final int readCharTail(int firstByte) throws IOException {
        if ((firstByte & 0xC0) != 0xC0) {
            // Bad bytes
            return onBadBytes();
        }

        int utf8_tail;
        int c;
        int minumum_value; // To check for overlong sequences
        if ((firstByte & 0x20) == 0) {
            utf8_tail = 1;
            c = firstByte & 0x1F;
            minumum_value = 0x80;
        }
        else if ((firstByte & 0x10) == 0) {
            utf8_tail = 2;
            c = firstByte & 0x0F;
            minumum_value = 0x800;
        }
        else if ((firstByte & 0x08) == 0) {
            utf8_tail = 3;
            c = firstByte & 0x07;
            minumum_value = 0x10000;
        }
        else if ((firstByte & 0x04) == 0) {
            utf8_tail = 4;
            c = firstByte & 0x03;
            minumum_value = 0x200000;
        }
        else if ((firstByte & 0x02) == 0) {
            utf8_tail = 5;
            c = firstByte & 0x01;
            minumum_value = 0x4000000;
        }
        else {
            // Bad bytes
            return onBadBytes();
        }

        do {
            if (cursor == bufferEnd) {
                if (!fillBuffer())
                    return onUnexpectedEof(c, utf8_tail, minumum_value);
            }
            int b = buffer[cursor++];
            if ((b & 0xC0) != 0x80) {
                // Bad byte - return it in buffer
                --cursor;
                // Bad bytes
                return onBadBytes();
            }
            c = (c << 6) | (b & 0x3F);
        } while (--utf8_tail != 0);

        if (c < minumum_value) {
            c = onBadBytes();
        }
        else if (c > 0xFFFF) {
            //  if the value is outside of java UTF-16 char ranges
            c = onNonJavaChar(c);
        }

        return c;
    }

    /**
    *  @return
    *   BROKEN_UTF8_CHAR_MARK or throw IOException
    */
    private int onBadBytes() throws IOException {
        if (throwOnBadUTF8) {
            throw new IOException("Bad UTF-8 bytes");
        }
        return BROKEN_UTF8_CHAR_MARK;
    }

    /**
    *  onBadBytes() by default
    */
    private int onUnexpectedEof(int c,
                                int utf8_tail,
                                int minumum_value)
                    throws IOException
    {
        return onBadBytes();
    }

    private int onNonJavaChar(int c) throws IOException {
        // Replacement mark for chars outside the Java char range
        return NONJAVA_CHAR_MARK;
    }


}
