/*
 * Checks that CharIO turns bytes into the expected characters, both for an encoding named by the
 * caller and for the charset given in a URL connection's content type. Each reader is drained
 * through readAll and compared with the known text, and an unknown encoding name must give null.
 */
package ice.util.encoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CharIOTest {

    /**
     * Reads only three chars at a time, so most texts need several reads and a short last one.
     * Only the n chars each read returns are appended.
     */
    private static String readAll(Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[3];
        int n;
        while ((n = reader.read(buffer, 0, buffer.length)) != -1) {
            text.append(buffer, 0, n);
        }
        return text.toString();
    }

    @Test
    public void readsUtf8() throws IOException {
        // The accented letters take two bytes in UTF-8, while the delta and the euro sign take two
        // and three bytes, so multi-byte decoding is exercised.
        String text = "Séisme à 10 km, \u0394t = 3 s \u20ac";
        Reader reader = CharIO.createInputStreamReader(
                new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), "utf-8");
        assertEquals(text, readAll(reader));
    }

    @Test
    public void readsLatin1() throws IOException {
        // In ISO-8859-1 each byte stands for the char of the same value, so 0xE9, 0xB0 and 0xFF
        // must come out as é, ° and ÿ. The casts are needed because these values are negative as
        // Java bytes.
        byte[] bytes = {'c', 'a', 'f', (byte) 0xE9, ' ', (byte) 0xB0, (byte) 0xFF};
        Reader reader = CharIO.createInputStreamReader(new ByteArrayInputStream(bytes), "ISO-8859-1");
        assertEquals("caf\u00e9 \u00b0\u00ff", readAll(reader));
    }

    @Test
    public void urlReaderTakesTheCharsetOfTheContentType() throws IOException {
        // connect does nothing, so no network is used; the connection only supplies a content type
        // and a body. A lone 0xE9 is not a valid UTF-8 sequence, so getting é shows the charset
        // parameter was used.
        URLConnection conn = new URLConnection(new URL("http://localhost/page")) {
            public void connect() {
            }

            public String getContentType() {
                return "text/plain; charset=ISO-8859-1";
            }

            public InputStream getInputStream() {
                return new ByteArrayInputStream(new byte[] {'c', 'a', 'f', (byte) 0xE9});
            }
        };
        assertEquals("caf\u00e9", readAll(CharIO.createURLReader(conn)));
    }

    @Test
    public void skipAtEndSkipsNothing() throws IOException {
        // On an empty stream skip must return 0 for both encodings, not -1 and not the count asked
        // for.
        assertEquals(0, CharIO.createInputStreamReader(new ByteArrayInputStream(new byte[0]), "utf-8").skip(4));
        assertEquals(0, CharIO.createInputStreamReader(new ByteArrayInputStream(new byte[0]), "ISO-8859-1").skip(4));
    }

    @Test
    public void unknownEncodingGivesNoReaderUnlessDefaultAsked() {
        // An encoding name Java does not know must yield null rather than an exception.
        assertNull(CharIO.createInputStreamReader(new ByteArrayInputStream(new byte[0]), "NO-SUCH-CODE"));
    }
}
