package net.galdaza.ws;

/**
 * <p>Util
 * <p>Helpers for the identifiers and query strings of web services.
 */
public class Util {

    /**
     * Returns the value of key in a string holding key=value pairs separated by '&' or ';' (e.g.
     * the query part of the URI "smi:org.gfz-potsdam.de/geofon/event?eventid=gfz2021abcd" gives
     * "gfz2021abcd" for key "eventid"), or null if the key is not there.
     */
    public static String extractValue(String str, String key) {
        int index = str.indexOf(key + "=");
        if (index < 0) {
            return (null);
        }
        // The value starts just past the key and its '='. The first occurrence of "key=" anywhere
        // in the string is used.
        int start = index + key.length() + 1;
        int end = start;
        // The value ends at the next '&' or ';' or at the end of the string: "a=&b=2" gives "" for
        // key "a".
        while (end < str.length() && str.charAt(end) != '&' && str.charAt(end) != ';') {
            end++;
        }
        return (str.substring(start, end));
    }

}
