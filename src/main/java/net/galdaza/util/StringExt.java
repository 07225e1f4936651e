package net.galdaza.util;

import java.util.StringTokenizer;

/**
 * <p>StringExt
 * <p>String splitting and replacing.
 */
public class StringExt {

    /**
     * Splits a string into its words separated by white space; null for a null string.
     */
    public static String[] parse(String s) {
        return (parse(s, " \t\n\r\f"));
    }

    /**
     * Splits a string into the tokens between any of the delimiter characters, e.g. "a;b;;c" with
     * ";" gives "a", "b", "c" (empty tokens are dropped); null for a null string.
     */
    public static String[] parse(String s, String delimiters) {
        if (s == null) {
            return (null);
        }
        StringTokenizer st = new StringTokenizer(s, delimiters);
        // countTokens counts only non-empty tokens, so the array matches the nextToken calls; an
        // empty or all-delimiter string gives a zero-length array.
        String[] tokens = new String[st.countTokens()];
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = st.nextToken();
        }
        return (tokens);
    }

    /**
     * Replaces every occurrence of oldString in s by newString (no pattern matching).
     */
    public static String replace(String s, String oldString, String newString) {
        // String.replace takes oldString literally; a null argument throws NullPointerException.
        return (s.replace(oldString, newString));
    }

}
