/*
 * Replacement for the SEED record library's blockette (the library is not served): the field
 * values of one blockette, parsed by BlocketteFactory after its SEED field table. Fields are
 * numbered from 1 as in the SEED manual; the values of a repeating field are held in a Vector.
 */
package edu.valrotra.Fissures.seed.container;

import edu.valrotra.Fissures.seed.exception.SeedException;

import java.util.Vector;

public class Blockette {

    protected int type;
    protected Object[] fieldVal;

    protected Blockette(int type, Object[] fieldVal) {
        this.type = type;
        this.fieldVal = fieldVal;
    }

    /** blockette type number, e.g. 1000 */
    public int getType() {
        return type;
    }

    public String getName() {
        return BlocketteFactory.getName(type);
    }

    public int getNumFields() {
        return fieldVal.length;
    }

    public String getFieldName(int field) {
        return BlocketteFactory.getFieldName(type, field);
    }

    /**
     * Value of a field: String for text, flag and byte fields (a flag byte is a String of one
     * char holding the byte, a numeric byte its decimal String), Integer or Double for numbers,
     * Long for a 4 byte integer, Btime for a binary time, Vector for a repeating field, null for
     * a field absent from the blockette.
     */
    public Object getFieldVal(int field) throws SeedException {
        if (field < 1 || field > fieldVal.length) {
            throw new SeedException("blockette " + type + " has no field " + field);
        }
        return fieldVal[field - 1];
    }

    /** number of values of a repeating field, 0 for a field that does not repeat */
    public int getFieldRepeat(int field) {
        Object val = fieldVal[field - 1];
        return val instanceof Vector ? ((Vector) val).size() : 0;
    }

    public String toString(int field) {
        return String.valueOf(fieldVal[field - 1]);
    }

    /** Meaning of a coded field (encoding format and word order of blockette 1000). */
    public String translate(int field) throws SeedException {
        Object val = getFieldVal(field);
        if (type == 1000 && field == 3 && val != null) {
            return Waveform.getEncodingName(Integer.parseInt((String) val));
        }
        if (type == 1000 && field == 4 && val != null) {
            return val.equals("0") ? "little endian" : "big endian";
        }
        return "Value Undefined";
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(type + " " + getName() + ":");
        for (int i = 1; i < fieldVal.length; i++) {
            sb.append(" " + getFieldName(i + 1) + "=" + toString(i + 1) + ";");
        }
        return sb.toString();
    }
}
