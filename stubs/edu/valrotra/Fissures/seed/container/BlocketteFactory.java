/*
 * Replacement for the SEED record library's blockette factory (the library is not served):
 * parses blockettes from their bytes after the SEED field tables of blockettes 10, 50, 52, 74
 * (control headers, ASCII), 100, 1000 (data records, binary) and 999, the fixed section of a
 * data header. Other blockettes keep only their type and length fields.
 */
package edu.valrotra.Fissures.seed.container;

import edu.valrotra.Fissures.seed.exception.SeedException;
import edu.valrotra.Fissures.seed.util.Utility;

import java.util.Arrays;
import java.util.Vector;

public class BlocketteFactory {

    /*
     * Field tables: "name:code[length][*count field]". ASCII codes: I integer, F real, A text of
     * fixed length, V text ended by '~'. Binary codes: w unsigned and W signed 2 byte integer,
     * L 4 byte integer, u unsigned byte, b byte as decimal text, f flag byte, R 4 byte float,
     * B binary time, a text of fixed length. A field with "*n" repeats as often as field n says.
     */
    private static final String[] B010 = {"Blockette type:I3", "Length of blockette:I4",
        "Version of format:F4", "Logical record length:I2", "Beginning time:V", "End time:V",
        "Volume Time:V", "Originating Organization:V", "Label:V"};
    private static final String[] B050 = {"Blockette type:I3", "Length of blockette:I4",
        "Station call letters:A5", "Latitude:F10", "Longitude:F11", "Elevation:F7",
        "Number of channels:I4", "Number of station comments:I3", "Site name:V",
        "Network identifier code:I3", "32 bit word order:A4", "16 bit word order:A2",
        "Start effective date:V", "End effective date:V", "Update flag:A1", "Network Code:A2"};
    private static final String[] B052 = {"Blockette type:I3", "Length of blockette:I4",
        "Location identifier:A2", "Channel identifier:A3", "Subchannel identifier:I4",
        "Instrument identifier:I3", "Optional comment:V", "Units of signal response:I3",
        "Units of calibration input:I3", "Latitude:F10", "Longitude:F11", "Elevation:F7",
        "Local depth:F5", "Azimuth:F5", "Dip:F5", "Data format identifier code:I4",
        "Data record length:I2", "Sample rate:F10", "Max clock drift:F10", "Number of comments:I4",
        "Channel flags:V", "Start date:V", "End date:V", "Update flag:A1"};
    private static final String[] B074 = {"Blockette type:I3", "Length of blockette:I4",
        "Station identifier:A5", "Location identifier:A2", "Channel identifier:A3",
        "Series start time:V", "Sequence number of first data:I6",
        "Sub-sequence number of first data:I2", "Series end time:V",
        "Sequence number of last record:I6", "Sub-sequence number of last record:I2",
        "Number of accelerator repeats:I3", "Record start time:V*12",
        "Sequence number of record:I6*12", "Sub-sequence number of record:I2*12", "Network Code:A2"};
    private static final String[] B100 = {"Blockette type:w", "Next blockette's byte number:w",
        "Actual Sample Rate:R", "Flags:f", "Reserved byte:a3"};
    private static final String[] B999 = {"Blockette type:w", "Data Source Identifier:a8",
        "Data Arrival Time Stamp:B", "Station identifier code:a5", "Location identifier:a2",
        "Channel identifier:a3", "Network Code:a2", "Record start time:B", "Number of samples:w",
        "Sample rate factor:W", "Sample rate multiplier:W", "Activity flags:f",
        "I/O and clock flags:f", "Data quality flags:f", "No. of blockettes that follow:u",
        "Time correction:L", "Beginning of data:w", "First blockette:w"};
    private static final String[] B1000 = {"Blockette type:w", "Next blockette's byte number:w",
        "Encoding format:b", "Word order:b", "Data Record Length:b", "Reserved:b"};
    private static final String[] ASCII_OTHER = {"Blockette type:I3", "Length of blockette:I4"};
    private static final String[] BINARY_OTHER = {"Blockette type:w", "Next blockette's byte number:w"};

    private static String[] getTable(int type) {
        switch (type) {
            case 10: return B010;
            case 50: return B050;
            case 52: return B052;
            case 74: return B074;
            case 100: return B100;
            case 999: return B999;
            case 1000: return B1000;
            default: return null;
        }
    }

    public static String getName(int type) {
        switch (type) {
            case 10: return "Volume Identifier Blockette";
            case 50: return "Station Identifier Blockette";
            case 52: return "Channel Identifier Blockette";
            case 74: return "Time Series Index Blockette";
            case 100: return "Sample Rate Blockette";
            case 999: return "Fixed Section of Data Header";
            case 1000: return "Data Only SEED Blockette";
            default: return "Blockette " + type;
        }
    }

    /** Number of fields of a blockette type in the given SEED version (2.3 added the last fields of 10, 50 and 74). */
    public static int getNumFields(int type, float version) {
        String[] table = getTable(type);
        if (table == null) {
            // A type without a field table counts only its type and length fields here, where the
            // library takes the count from its full SEED field table.
            return 2;
        }
        if (version < 2.3f && (type == 10 || type == 50 || type == 74)) {
            return type == 10 ? 6 : table.length - 1;
        }
        return table.length;
    }

    /** Name of a field, numbered from 1. */
    public static String getFieldName(int type, int field) {
        String[] table = getTable(type);
        if (table == null) {
            table = ASCII_OTHER;
        }
        return field < 1 || field > table.length ? "" : table[field - 1].substring(0, table[field - 1].lastIndexOf(':'));
    }

    /**
     * Parses a blockette from its bytes, starting with the type field. Binary blockettes are
     * read big endian unless swap; a binary type outside 100 to 2000 (as given by the wrong byte
     * order) throws SeedException.
     */
    public static Blockette createBlockette(byte[] data, boolean swap, boolean binary) throws SeedException {
        int type;
        try {
            type = binary ? Utility.uBytesToInt(data[0], data[1], swap) : Integer.parseInt(new String(data, 0, 3).trim());
        } catch (RuntimeException e) {
            throw new SeedException("invalid blockette type: " + e);
        }
        String[] table = getTable(type);
        if (table == null) {
            if (binary && (type < 100 || type > 2000)) {
                throw new SeedException("invalid binary blockette type: " + type);
            }
            table = binary ? BINARY_OTHER : ASCII_OTHER;
        }
        Object[] val = new Object[table.length];
        int[] pos = {0};
        try {
            for (int i = 0; i < table.length && pos[0] < data.length; i++) {
                String code = table[i].substring(table[i].lastIndexOf(':') + 1);
                int star = code.indexOf('*');
                if (star < 0) {
                    val[i] = parseField(data, pos, code, swap);
                    continue;
                }
                // repeating group: this and the following fields with the same count field
                int count = ((Integer) val[Integer.parseInt(code.substring(star + 1)) - 1]).intValue();
                int end = i;
                while (end < table.length && table[end].endsWith(code.substring(star))) {
                    val[end++] = new Vector();
                }
                for (int r = 0; r < count; r++) {
                    for (int j = i; j < end; j++) {
                        String c = table[j].substring(table[j].lastIndexOf(':') + 1);
                        ((Vector) val[j]).addElement(parseField(data, pos, c.substring(0, c.indexOf('*')), swap));
                    }
                }
                i = end - 1;
            }
        } catch (RuntimeException e) {
            throw new SeedException("reading blockette " + type + ": " + e);
        }
        return new Blockette(type, val);
    }

    private static Object parseField(byte[] d, int[] pos, String code, boolean swap) {
        int p = pos[0];
        char c = code.charAt(0);
        switch (c) {
            case 'V':
                int end = p;
                while (end < d.length && d[end] != '~') {
                    end++;
                }
                pos[0] = end + 1;
                return new String(d, p, end - p).trim();
            case 'w':
                pos[0] += 2;
                return Integer.valueOf(Utility.uBytesToInt(d[p], d[p + 1], swap));
            case 'W':
                pos[0] += 2;
                return Integer.valueOf(Utility.bytesToInt(d[p], d[p + 1], swap));
            case 'L':
                pos[0] += 4;
                return Long.valueOf(Utility.bytesToInt(d[p], d[p + 1], d[p + 2], d[p + 3], swap));
            case 'R':
                pos[0] += 4;
                return Double.valueOf(Float.intBitsToFloat(Utility.bytesToInt(d[p], d[p + 1], d[p + 2], d[p + 3], swap)));
            case 'u':
                pos[0] += 1;
                return Integer.valueOf(d[p] & 0xff);
            case 'b':
                pos[0] += 1;
                return String.valueOf(d[p]);
            case 'f':
                pos[0] += 1;
                return String.valueOf((char) (d[p] & 0xff));
            case 'B':
                pos[0] += 10;
                return new Btime(Arrays.copyOfRange(d, p, p + 10));
            default:
                // fixed length text: I, F, A, a
                int len = Integer.parseInt(code.substring(1));
                pos[0] += len;
                String s = new String(d, p, Math.min(len, d.length - p)).trim();
                try {
                    if (c == 'I') {
                        return Integer.valueOf(s);
                    } else if (c == 'F') {
                        return Double.valueOf(s);
                    }
                } catch (NumberFormatException e) {
                    // a blank or malformed number is kept as text
                }
                return s;
        }
    }
}
