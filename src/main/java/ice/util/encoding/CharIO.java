package ice.util.encoding;

import ice.debug.Debug;
import ice.util.Defs;
import ice.util.alg.HashArray;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.text.BreakIterator;
import java.util.Locale;

/**
*  Text reader factory.
*/
public class CharIO {

    /**
    *  Default decoding buffer size.
    */
    public static final int DEFAULT_DECODING_BUFFER_SIZE = 4*1024;

    /**
    *  Name of optimized encoding for UTF-8.
    */
    public static final String ENC_UTF8 = "UTF8";

    /**
    *  Name of optimized encoding for ISO8859-1.
    */
    public static final String ENC_ISO8859_1 = "ISO8859_1";

    /**
    *  Ranges of Unicode blocks, as pairs of first and last char.
    */
    private static final char[] UNICODE_RANGES = { };

    private static final String[] ISO639Langs =
        {"", "", "", "", "",
         "", "", "", "", "",
         "", "", "", "", ""};


    private static final String defaultEncoding = buildDefaultEncoding();
    private static final Object initLock = new Object();
    private static HashArray otherEncodingAliases;
    private static HashArray encodingToLanguageMap;

    private static String buildDefaultEncoding() {
        InputStream tmp = new ByteArrayInputStream(Defs.EMPTY_BYTE_ARRAY);
        String enc = new InputStreamReader(tmp).getEncoding();
        enc = resolveEncodingAliases(enc, true);
        return enc;
    }

    /**
    *  Get java name of default encoding.
    */
    public static String getDefaultEncoding() {
        return defaultEncoding;
    }

    /**
    *  Resolves encoding aliases to java names.
    *
    *  @param name the encoding name in any letter case
    *
    *  @param checkOnlyHardcoded check only the hardcoded names and skip
    *                            the default encoding and the aliases
    *                            added through the addEncodingAlias
    *
    *  @return java name corresponding aliase name or
    *          the same string if name is already in java format
    */
    private static String resolveEncodingAliases(String name,
                                                 boolean checkOnlyHardcoded)
    {
        String test = null;
        String id = ENC_ISO8859_1;
        int length = name.length();
        int c;
        switch (length) {
            case 4:
                test = "UTF8";
                id = ENC_UTF8;
                break;

            case 5:
                c = name.charAt(0);
                if (c == 'A' || c == 'a') {
                    test = "ASCII";
                }
                else if (c == 'U' || c == 'u') {
                    test = "UTF_8";
                    id = ENC_UTF8;
                }
                break;

            case 6:
                c = name.charAt(0);
                if (c == '8') {
                    test = "8859_1";
                }
                else if (c == 'L' || c == 'l') {
                    test = "LATIN1";
                }
                break;

            case 7:
                c = name.charAt(0);
                if (c == 'L' || c == 'l') {
                    test = "LATIN_1";
                }
                else if (c == 'U' || c == 'u') {
                    test = "UNICODE";
                    id = ENC_UTF8;
                }
                break;

            case 8:
                test = "US_ASCII";
                break;

            case 9:
                test = "ISO8859_1";
                break;

            case 10:
                test = "ISO_8859_1";
                break;
        }

        if (test != null) {
            if (compareEncodings(name, test, length)) {
                return id;
            }
        }

        if (!checkOnlyHardcoded) {
            if (length == defaultEncoding.length()) {
                if (compareEncodings(name, defaultEncoding, length)) {
                    return defaultEncoding;
                }
            }

            String normalized = normalizeEncodingAlias(name);
            String converted = (String)getOtherAliases().get(normalized);
            if (converted != null) {
                return converted;
            }
        }

        return name;
    }

    private static void fillOtherAliases(HashArray map) {
        map.put("X-SJIS",       "SJIS");
        map.put("SHIFT-JIS",    "SJIS");
        map.put("SHIFT_JIS",    "SJIS");
        map.put("ISO-2022-JP",  "");
        map.put("VISUAL",       "ISO8859_8");
        map.put("ISO-8859-8 VISUAL", "ISO8859_8");

        map.put("MACINTOSH",    "MacRoman");

    }

    private static HashArray getOtherAliases()
    {
        HashArray map = otherEncodingAliases;
        if (map == null) {
            synchronized (initLock) {
                map = otherEncodingAliases;
                if (map == null) {
                    map = new HashArray(initLock);
                    fillOtherAliases(map);
                    otherEncodingAliases = map;
                }
            }
        }
        return map;
    }

    /**
    *  Add alias for java encoding.
    *  Does not perform any verivication of encoding and use on own risk.
    *
    *  @param alias alias to add
    *
    *  @param encoding the encoding name to use
    *         for that alias
    */
    public static void addEncodingAlias(String alias, String encoding) {
        getOtherAliases().put(normalizeEncodingAlias(alias), encoding);
    }

    /**
    *  Compare strings encodings ignoring case and treating '-' as '_'.
    */
    private static boolean compareEncodings(String str1, String str2,
                                            int length)
    {
        if (str1 == str2)
            return true;

        while (length != 0) {
            --length;
            int c1 = str1.charAt(length);
            if (c1 == '-') {
                c1 = '_';
            }
            else if ('a' <= c1 && c1 <= 'z') {
                c1 += ('A' - 'a');
            }
            int c2 = str2.charAt(length);
            if (c2 == '-') {
                c2 = '_';
            }
            else if ('a' <= c2 && c2 <= 'z') {
                c2 += ('A' - 'a');
            }
            if (c1 != c2)
                return false;
        }

        return true;
    }

    private static String normalizeEncodingAlias(String s) {
        return s.toUpperCase();
    }

    /**
    *  Create reader that forces conversion of input bytes assuming
    *  that they are in the supplied encoding.
    *
    *  @param raw the stream the reader should wrap around
    *
    *  @param encoding the encoding the stream supplies chars in.
    *         If the parameter is null, readers are created
    *         assuming that encoding is equal to defaultEncoding.
    *         Encodings are recognized case insensetive and with
    *         dash/underline sensitive Java rules. Names that are not
    *         java encoding names are supported for: UTF-8, Latin1
    *         and several other ASCII-based encodings.
    *
    *  @return null is encoding is not supported or reader
    */
    public static Reader createInputStreamReader(InputStream raw,
                                                 String encoding)
    {
        return createInputStreamReader(raw, encoding, false);
    }

    /**
    *  Create reader that forces conversion of input bytes
    *  assuming that they are in the supplied encoding.
    *  Invokers of the method should watch for getEncoding() call
    *  of the result that will return the real encoding actually used
    *  for decoding.
    *
    *  @param raw the stream the reader should wrap around
    *
    *  @param encArg the encoding the stream supplies chars in.
    *         If the parameter is null, readers are created
    *         assuming that encoding is equal to defaultEncoding.
    *         Encodings are recognized case insensetive and with
    *         dash/underline sensitive Java rules. Names that are not
    *         java encoding names are supported for: UTF-8, Latin1
    *         and several other ASCII-based encodings.
    *
    *  @param deafultIfBadEncoding switch that allows to return reader
    *         wrapping the input stream assuming that its encoding
    *         is defaultEncoding if the supplied encoding is not supported
    *
    *  @return null is encoding is not supported and deafultIfBadEncoding
    *          is set to false; otherwise reader
    */
    public static Reader createInputStreamReader(InputStream raw,
                                                 String encArg,
                                                 boolean deafultIfBadEncoding)
    {
        String enc;
        if (encArg == null) {
            enc = defaultEncoding;
        }
        else {
            enc = resolveEncodingAliases(encArg, false);
        }

        Reader result = createBaseReader(raw, enc);

        if (result == null) {
            try {
                InputStreamReader r = new InputStreamReader(raw, enc);
                //  Resolve possible encoding alises
                enc = r.getEncoding();
                result = r;
            }
            catch (UnsupportedEncodingException ex) {
                if (Debug.ex)
                    Debug.ex(ex);
            }
            catch (RuntimeException ex) {
                if (Debug.ex)
                    Debug.ex(ex);
                //    Ignore to let fall to "default encoding" case
            }

            if (result == null) {
                if (!deafultIfBadEncoding) {
                    result = null;
                }
                else {
                    enc = defaultEncoding;
                    result = createBaseReader(raw, defaultEncoding);
                }
            }
        }

        if (Debug.trace) {
            if (result != null) {
                Debug.trace("Given encoding=("+encArg+") Java name=("+enc+")");
            }
        }

        return result;
    }

    /**
    *  Create basic reader with decoding for encoding java name supplied or
    *  process some encoding names itself in optimized way.
    *  Invokers of the method should watch for getEncoding() call
    *  of the result that will return the real encoding actually used
    *  for decoding.
    *
    *  @param raw  the stream the reader should wrap around
    *
    *  @param enc the encoding the stream supplies chars in
    *         Supported encoding are defaultEncoding, ENC_UTF8 and ENC_ISO8859_1.
    *         It is supposed that the parameter is the encoding object returned
    *         by some invocation of resolveEncodingAliases() method,
    *         as the names are compared by reference.
    *
    *  @return null is encoding is not supported or reader
    */
    private static Reader createBaseReader(InputStream raw, String enc) {
        Reader result;
        if (enc == ENC_UTF8) {
            ReaderUTF8 r = new ReaderUTF8(raw, DEFAULT_DECODING_BUFFER_SIZE);
            r.setThrowOnBadUTF8(false);
            result = r;
        }
        else if (enc == ENC_ISO8859_1) {
            ReaderLatin1 r;
            r = new ReaderLatin1(raw, DEFAULT_DECODING_BUFFER_SIZE);
            r.setWin1252Mode();

            result = r;
        }
        else if (enc == defaultEncoding) {
            result = new InputStreamReader(raw);
        }
        else {
            result = null;
        }
        return result;
    }

    /**
    *  Create <code>Reader</code> reading given URL.
    *  The charset named in the connection's content type is used, falling back
    *  to <code>defaultEncoding</code> if it is not supported.
    *  It also guard against faulty URLConnection implementations
    *  returning <code>null</code> from <code>getInputStream()</code>
    *  without throwing any exception.
    *
    *  @param conn java.net.URLConnection init with actual URL
    *
    *  @exception IOException forwarded from URLConnection
    *             or if URLConnection.getInputStream
    *             did not create the stream
    */
    public static Reader createURLReader(URLConnection conn) throws IOException {
        String type = conn.getContentType();
        int charsetAt = (type == null) ? -1 : type.toLowerCase().indexOf("charset=");
        String enc = (charsetAt < 0) ? null : type.substring(charsetAt + 8).split(";")[0].replace('"', ' ').trim();
        InputStream is = conn.getInputStream();
        if (is != null) {
            return createInputStreamReader(is, enc, true);
        }
        if (Debug.trace)
            Debug.trace("ALERT: "+conn.getClass().getName()+
                        ".getInputStream() returns"+
                        " null for "+conn.getURL()+
                        ". Check it is OK.");

        throw new EOFException();

    }

    /**
    *  Get BreakIterator that yields non-empty words
    *  from text in the specified locale.
    *
    * @param l the locale
    *
    * @return
    *   BreakIterator of word type or null if
    *   BreakIterator does not provide useful iterator
    *   for the locale.
    */
    public static BreakIterator getBreakIterator(Locale l) {
        String lang = l.getLanguage();
        if (lang.equals("")
            || lang.equals("") || lang.equals("") || lang.equals("")
            || lang.equals("") || lang.equals("") || lang.equals("")
            || lang.equals("") || lang.equals("") || lang.equals("")
            || lang.equals("") || lang.equals("") || lang.equals("")
            || lang.equals("") || lang.equals("") || lang.equals("")
            || lang.equals("") || lang.equals("") || lang.equals(""))
        {
            return BreakIterator.getWordInstance(l);
        }
        return null;
    }

    private static void fillEncodingToLanguageMap(HashArray map) {
        map.put("", "");
        map.put("", "");
        map.put("", "");
        map.put("", "");
        map.put("", "");
        map.put("", "");
        map.put("", "");
        map.put("", "");
        map.put("ISO8859_8", "");
        map.put("", "");
        map.put("", "");
        map.put("Johab", "");
        map.put("", "");
        map.put("", "");
        map.put("", "");
        map.put("JISAutoDetect", "");
        map.put("SJIS", "");
        map.put("", "");
        map.put("", "");
        map.put("", "");
        map.put("ISO8859_9", "");
        map.put("MacTurkish", "");
    }

    private static HashArray encodingToLanguageMap() {
        HashArray map = encodingToLanguageMap;
        if (map == null) {
            synchronized (initLock) {
                map = encodingToLanguageMap;
                if (map == null) {
                    map = new HashArray(initLock);
                    fillEncodingToLanguageMap(map);
                    encodingToLanguageMap = map;
                }
            }
        }
        return map;
    }

    /**
    *  Get language with default encoding of which possibly
    *  corresponds to the encoding or <code>null</code>.
    *  Return <code>null</code> for encodings
    *  where the association of language and the encoding
    *  is not possible like unicode encodings too much
    *  supporting languages.
    */
    public static String getEncodingLanguage(String encoding) {
        String result = null;
        encoding = resolveEncodingAliases(encoding, false);
        if (encoding != ENC_ISO8859_1 && encoding != ENC_UTF8) {
            result = (String) encodingToLanguageMap().get(encoding);
        }
        return result;
    }

    /**
    *  Get the locale of the language associated with the encoding.
    *  @see getEncodingLanguage
    */
    public static Locale getEncodingLocale(String encoding) {
        String language = getEncodingLanguage(encoding);
        return (language != null) ? new Locale(language,"","") : null;
    }

    /**
    *  Attempts to find locale information from the text sample.
    *
    *  @param text the text to obtain info about language and encoding.
    *
    *  @return the locale corresponding text or a locale with empty language.
    */
    public static Locale getLocaleFromTextSample
                            (char[] text)
    {
        String language = "";

        //  Get max char, order will auotmicly sort this as ranges.
        char maxChar = 0;
        for (int idx = 0; idx < text.length; ++idx) {
            if (text[idx] > maxChar) 
                 maxChar = text[idx];
        }
        
        //  If in foring language determine lang.
        if (maxChar >= UNICODE_RANGES[0]) {
            for (int idx=0; idx<ISO639Langs.length; ++idx) {
                if (maxChar >= UNICODE_RANGES[idx*2] && 
                                     maxChar <= UNICODE_RANGES[idx*2+1]) {
                    language = ISO639Langs[idx];
                    break;
                }
            }
        }
        
       return new Locale(language, "");
    }
    
    /**
    * Codeset Ids
    */
    public static final int CHARSET_DEFAULT       = 0;
    public static final int CHARSET_WINDOWS_1255  = 1;
    public static final int CHARSET_VISUAL        = 2;
    public static final int CHARSET_ISO8859_8     = 3;


    /**
    * Returns the codeset id for a given encoding
    */
    public static int getCharsetId(String encoding) {
        int charsetId = CHARSET_DEFAULT;
        if (encoding.equalsIgnoreCase("windows-1255")) {
            charsetId = CHARSET_WINDOWS_1255;
        }
        else if (encoding.equalsIgnoreCase("visual")) {
            charsetId = CHARSET_VISUAL;
        }
        else if (encoding.equalsIgnoreCase("iso-8859-8") || encoding.equalsIgnoreCase("ISO8859_8")) {
            charsetId = CHARSET_ISO8859_8;
        }
        return charsetId;
    }

    public static String utf8ToStr(byte[] array, int offset, int length)
        throws IOException
    {
        char[] buffer = new char[length];
        int end = offset + length;
        int i = 0;
        boolean ok = true;

        while (offset != end) {
            int c = array[offset++];
            if (c < 0) {
                if ((c & 0xC0) != 0xC0) {
                    ok = false;
                    break;
                }
                int utf8_tail;
                int minumum_value; // To check for overlong sequences
                if ((c & 0x20) == 0) {
                    utf8_tail = 1;
                    c &= 0x1F;  minumum_value = 0x80;
                }
                else if ((c & 0x10) == 0) {
                    utf8_tail = 2; c &= 0x0F;  minumum_value = 0x800;
                }
                else if ((c & 0x08) == 0) {
                    utf8_tail = 3; c &= 0x07;  minumum_value = 0x10000;
                }
                else if ((c & 0x04) == 0) {
                    utf8_tail = 4; c &= 0x03;  minumum_value = 0x200000;
                }
                else if ((c & 0x02) == 0) {
                    utf8_tail = 5; c &= 0x01;  minumum_value = 0x4000000;
                }
                else {
                    ok = false;  break;
                }

                if (offset + utf8_tail > end) {
                    // The end of buffer reached
                    ok = false;  break;
                }

                do {
                    int b = array[offset++];
                    if ((b & 0xC0) != 0x80) {
                        ok = false;  break;
                    }
                    c = (c << 6) | (b & 0x3F);
                } while (--utf8_tail != 0);

                if (c < minumum_value) {
                    ok = false;  break;
                }

                if (c > 0xFFFF) {
                    // Not representable as a single Java char
                    ok = false;  break;
                }
            }
            buffer[i++] = (char)c;
        }

        if (!ok) {
            throw new IOException("Bad UTF-8 bytes");
        }

        return new String(buffer, 0, i);
    }

    public static byte[] strToUTF8(String str) {
        int L = str.length();
        char[] ch = new char[L];
        str.getChars(0, L, ch, 0);

        // Compute number of full bytes to allocate
        int bytesCount = L;
        for (int i = 0; i != L; ++i) {
            int c = ch[i];
            if (((c & ~0x7F) != 0)) {
                // More then one byte
                ++bytesCount;
                if (((c & ~0x7FF) != 0)) {
                    // More then two bytes
                    ++bytesCount;
                }
            }
        }
        byte[] buffer = new byte[bytesCount];
        int offset = 0;
        for (int i = 0; i != L; ++i) {
            int c = ch[i];
            if (((c & ~0x7F) != 0)) {
                // More then one byte
                if (((c & ~0x7FF) == 0)) {
                    buffer[offset++] = (byte)(0xC0 | (c >>> 6));
                }
                else {
                    // More then two bytes
                    buffer[offset++] = (byte)(0xE0 | (c >>> 12));
                    buffer[offset++] = (byte)(0x80 | ((c >>> 6) & 0x3F));
                }

                // Output final byte bits and error checking bit mask
                c = (c & 0x3F) | 0x80;
            }
            buffer[offset++] = (byte)c;
        }

        if (offset != bytesCount)
        {
            // Should be true at all time if conversion code is correct
            Debug.bug();
        }

        return buffer;
    }

    /**
    * Maps a Windows-1252 character in the 128..159 range to its unicode char.
    */
    public static int mapWin1252_128_159_toUnicode(int c) {

        //  Windows-1252 extension characters
        String s =
                          "";

        return s.charAt(c-128);
    }
}
