package net.galdaza.ws.fdsn;

import edu.sc.seis.seisFile.fdsnws.quakeml.Quakeml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Date;

import javax.xml.stream.XMLInputFactory;

import net.galdaza.io.GeneralInputStream;
import net.galdaza.seisgram2k.Seismogram;

/**
 * <p>FdsnUtils
 * <p>Reading of FDSN web service documents (QuakeML event lists) and the times of seismograms
 * as the dates of FDSN queries.
 */
public class FdsnUtils {

    /**
     * Reads a QuakeML event document from a URL or a file.
     *
     * @param startTime earliest event time of the events asked for (not used in reading a
     *            document)
     * @param endTime latest event time of the events asked for (not used in reading a document)
     * @return the document, whose events are read while iterating over them
     */
    public static Quakeml loadQuakemlEventXML(String url, Date startTime, Date endTime) throws Exception {
        // All bytes are read and the stream closed before parsing, so the source is closed even
        // though the events are only read later, during iteration.
        InputStream in = GeneralInputStream.openStream(null, url, false);
        byte[] bytes;
        try {
            bytes = in.readAllBytes();
        } finally {
            in.close();
        }
        // the events are read lazily, from the bytes kept in memory
        return (new Quakeml(XMLInputFactory.newInstance().createXMLEventReader(new ByteArrayInputStream(bytes))));
    }

    /**
     * Time of the first sample of a seismogram.
     */
    public static Date getStartDate(Seismogram seis) {
        // The offset from the reference time is scaled by 1000 to milliseconds and rounded: a
        // reference of 1000 ms and an offset of 0.0015 give 1002 ms.
        return (new Date(Math.round(seis.getRefTimeInstant().getMillisecondTime() + 1000.0 * seis.getTimeMin())));
    }

    /**
     * Time of the last sample of a seismogram.
     */
    public static Date getEndDate(Seismogram seis) {
        return (new Date(Math.round(seis.getRefTimeInstant().getMillisecondTime() + 1000.0 * seis.getTimeMax())));
    }

}
