/*
 * Tests SimpleXMLParser by walking a pick document tag by tag. The parser and the helper
 * readContent share one PushbackInputStream, so text between tags is read straight from the stream
 * and the parser picks up at the next '<'.
 */
package net.galdaza.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PushbackInputStream;

import org.junit.Test;

public class SimpleXMLParserTest {

    /** Reads the pick text of a Reading up to the next '<', which is left in the stream. */
    private static String readContent(PushbackInputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        int c;
        while ((c = in.read()) != '<') {
            text.append((char) c);
        }
        // Puts the '<' back so the next getNextTag sees the start of the closing tag.
        in.unread(c);
        return text.toString();
    }

    /** Walks a pick file the way PhaseSet.read does, as EventToolManager writes it. */
    @Test
    public void readsReadingList() throws IOException {
        String doc = "<?xml version=\"1.0\"?>\n<!-- <Reading> -->\n<Event id=\"e1\">\n"
                + "<ReadingList format=\"NON_LIN_LOC\">\n"
                + "<Reading status=existing>GRF ? Z ? P ? 20200101 1200 30.0 GAU 0.1 0 0 0</Reading>\n"
                + "<Reading status=inserted>WET ? Z ? S ? 20200101 1200 35.5 GAU 0.2 0 0 0</Reading>\n"
                + "</ReadingList>\n</Event>\n";
        PushbackInputStream in = new PushbackInputStream(new ByteArrayInputStream(doc.getBytes()));
        // The parser gets the same PushbackInputStream that readContent reads, so each reads up to
        // where the other left off.
        SimpleXMLParser parser = new SimpleXMLParser(in);
        String tag;
        while ((tag = parser.getNextTag()) != null && !tag.equals("ReadingList"))
            ;
        Attribute attr;
        while ((attr = parser.getNextAttribute()) != null && !attr.name.equals("format"))
            ;
        assertEquals("NON_LIN_LOC", attr.value);

        StringBuilder picks = new StringBuilder();
        while (true) {
            while ((tag = parser.getNextTag()) != null && !tag.equals("Reading"))
                ;
            // A null tag means the stream ended, which ends the loop after the second Reading.
            if (tag == null) {
                break;
            }
            // Skips the unquoted status attribute and the '>' so that the text starts right at the
            // pick.
            parser.skipToTagEnd();
            picks.append(readContent(in)).append('|');
            // A closing tag comes back with its slash as part of the name.
            assertEquals("/Reading", parser.getNextTag());
            parser.skipToTagEnd();
        }
        assertEquals("GRF ? Z ? P ? 20200101 1200 30.0 GAU 0.1 0 0 0|"
                + "WET ? Z ? S ? 20200101 1200 35.5 GAU 0.2 0 0 0|", picks.toString());
    }

    @Test
    public void noAttributeAtTagEnd() throws IOException {
        SimpleXMLParser parser = new SimpleXMLParser(new ByteArrayInputStream("<ReadingList><a>".getBytes()));
        assertEquals("ReadingList", parser.getNextTag());
        // Expects null because the tag ends before any attribute, and the next tag must still be
        // found.
        assertNull(parser.getNextAttribute());
        assertEquals("a", parser.getNextTag());
    }
}
