package net.galdaza.xml;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the tags and attributes of an XML document one at a time. It reads no further into the
 * stream than it needs, so after skipToTagEnd the caller can read the content that follows a tag
 * from the same stream.
 */
public class SimpleXMLParser {

    /**
     * NONE is -2 so it cannot be confused with -1, the end-of-stream value, which can itself be
     * held as pending.
     */
    protected static final int NONE = -2;

    protected InputStream in;

    /** A character read but not yet used (a tag end met while reading a name), or NONE. */
    protected int pending = NONE;

    public SimpleXMLParser(InputStream in) {
        this.in = in;
    }

    /**
     * Returns the name of the next tag, "/Name" for a closing tag, or null at the end of the
     * stream. Content before the tag and comments are skipped; the attributes of the tag can be
     * read next with getNextAttribute.
     */
    public String getNextTag() throws IOException {

        int c;
        while ((c = read()) >= 0 && c != '<')
            ;
        if (c < 0) {
            return (null);
        }
        // a '/' ends a tag name, except as the first character of a closing tag
        String name = "";
        if ((c = read()) == '/') {
            name = "/";
        } else {
            // The first character of the name is pushed back for readName to read.
            pending = c;
        }
        name += readName("/>");
        if (name.startsWith("!--")) {
            // skip the comment up to its closing "-->"
            String tail = name.substring(3);
            while (!tail.endsWith("-->")) {
                if ((c = read()) < 0) {
                    return (null);
                }
                // Only the last three characters are kept, which is enough to find "-->" at the
                // end of a comment of any length.
                tail = tail.substring(Math.max(0, tail.length() - 2)) + (char) c;
            }
            // Each comment is skipped by one more nested call before the next tag is returned.
            return (getNextTag());
        }
        return (name);
    }

    /**
     * Returns the next attribute of the current tag, or null at the end of the tag. Values may be
     * quoted with " or ' or, as the pick writers write them, unquoted.
     */
    public Attribute getNextAttribute() throws IOException {

        int c = skipSpace();
        // The stop character is pushed back, so skipToTagEnd or the next call still sees it, and
        // later calls keep returning null.
        if (c < 0 || c == '>' || c == '/' || c == '?') {
            pending = c;
            return (null);
        }
        pending = c;
        String name = readName("=/>");
        if (skipSpace() != '=') {
            throw new IOException("Parsing XML: no value for attribute: " + name);
        }
        int quote = skipSpace();
        String value;
        if (quote == '"' || quote == '\'') {
            StringBuffer buf = new StringBuffer();
            while ((c = read()) != quote) {
                if (c < 0) {
                    throw new IOException("Parsing XML: unterminated value of attribute: " + name);
                }
                buf.append((char) c);
            }
            value = buf.toString();
        } else {
            // An unquoted value ends only at white space or '>', so "a=b/>" gives the value "b/".
            pending = quote;
            value = readName(">");
        }
        return (new Attribute(name, decode(value)));
    }

    /**
     * Reads to the end of the current tag, past its closing '>'.
     */
    public void skipToTagEnd() throws IOException {

        int c;
        int quote = 0;
        // A '>' inside a quoted value does not end the tag.
        while ((c = read()) >= 0 && (c != '>' || quote != 0)) {
            if (quote == 0 && (c == '"' || c == '\'')) {
                quote = c;
            } else if (c == quote) {
                quote = 0;
            }
        }
    }

    /**
     * Reads a name up to white space or one of the characters in stops, which is kept for the
     * next read.
     */
    protected String readName(String stops) throws IOException {

        StringBuffer buf = new StringBuffer();
        int c;
        while ((c = read()) >= 0 && !Character.isWhitespace((char) c)) {
            if (stops.indexOf(c) >= 0) {
                pending = c;
                break;
            }
            buf.append((char) c);
        }
        return (buf.toString());
    }

    protected int skipSpace() throws IOException {

        int c;
        while ((c = read()) >= 0 && Character.isWhitespace((char) c))
            ;
        return (c);
    }

    protected int read() throws IOException {

        if (pending != NONE) {
            int c = pending;
            pending = NONE;
            return (c);
        }
        return (in.read());
    }

    protected static String decode(String s) {

        // "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
        return (s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&"));
    }
}
