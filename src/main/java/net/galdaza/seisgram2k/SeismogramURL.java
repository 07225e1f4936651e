package net.galdaza.seisgram2k;

/**
 * SeismogramURL
 * 
 * Where a seismogram comes from: the name of its file or URL (relative to the document base),
 * the name of its data format and the name of its binary type (see BinaryType), null where not
 * known.
 */
public class SeismogramURL {

    public String URLname = null;

    public String formatName = null;

    public String binaryTypeName = null;

    public SeismogramURL() {
    }

    /**
     * A copy of the given SeismogramURL.
     */
    public SeismogramURL(SeismogramURL seismogramURL) {
        // Copies field by field, so later changes to the fields of either object do not affect the
        // other. A null argument throws NullPointerException.
        URLname = seismogramURL.URLname;
        formatName = seismogramURL.formatName;
        binaryTypeName = seismogramURL.binaryTypeName;
    }

}
