package net.galdaza.seis;

import edu.valrotra.Fissures.seed.container.Blockette;
import edu.valrotra.Fissures.seed.container.Waveform;

import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Vector;

import net.galdaza.math.TimeSeriesFloat;

/**
 * SeisDataSEED reads one channel of SEED waveform data: the data records of a data only SEED
 * (miniSEED) stream, or the time series of a full SEED volume indexed by a blockette 74.
 */
public class SeisDataSEED extends SeisDataSEEDBase {

    /**
     * Reads the data records of a stream to its end. It is assumed that the records hold data
     * for one channel only; gaps between records are filled with the last sample value.
     */
    public void read(DataInputStream inStream) throws Exception {
        // Each pass of the loop reads one data record. The loop ends only when the next control
        // header identifier meets the end of the stream; any other exception ends the read.
        SEEDVolumeParser parser = new SEEDVolumeParser(inStream, true);
        Vector waveforms = new Vector();
        Vector btimes = new Vector();
        Blockette firstHeader = null;
        while (true) {
            Blockette header = parser.getFixedSectionDataHeader();
            // Only the first record's header sets the channel fields. Later records add just their
            // start time and samples.
            if (firstHeader == null) {
                firstHeader = header;
            }
            // btimes and waveforms are filled in step, so element i of each belongs to the same
            // record.
            btimes.addElement(header.getFieldVal(SEEDVolumeParser.B0999_Record_start_time));
            waveforms.addElement(readRecordData(parser, header));
            try {
                parser.readControlHeaderIdentifier();
            } catch (EOFException ex) {
                break;
            }
        }
        setHeaderFields(firstHeader);
        sample = getSampleArray(waveforms, btimes);
    }

    /** Reads the blockettes and the data of the current data record. */
    protected Waveform readRecordData(SEEDVolumeParser parser, Blockette header) throws Exception {
        // Blockette positions are byte offsets from the start of the record, and 0 ends the chain.
        // The skip is therefore the offset minus the bytes of the record already read.
        int nextBlockette = ((Integer) header.getFieldVal(SEEDVolumeParser.B0999_First_blockette)).intValue();
        String encoding = null;
        int dataRecordSize = 0;
        while (nextBlockette > 0) {
            parser.skipBytesCheckHeaders(nextBlockette - parser.getRecordPosition());
            Blockette b = parser.readBlockette(true, false);
            // A null blockette ends the chain early. The data is still read from
            // Beginning_of_data.
            if (b == null) {
                break;
            }
            if (b.getType() == 1000) {
                encoding = b.translate(SEEDVolumeParser.B1000_Encoding_format);
                // The record length field is a power of 2: a value of 12 gives 1 << 12 = 4096
                // bytes. Without a blockette 1000, a null encoding and a size of 0 are passed on.
                dataRecordSize = 1 << Integer.parseInt((String) b.getFieldVal(SEEDVolumeParser.B1000_Data_Record_Length));
            }
            nextBlockette = parser.getNextBlocketteByteNumber();
        }
        int beginningOfData = ((Integer) header.getFieldVal(SEEDVolumeParser.B0999_Beginning_of_data)).intValue();
        // Skips whatever lies between the last blockette read and the start of the data.
        parser.skipBytesCheckHeaders(beginningOfData - parser.getRecordPosition());
        return parser.readDataRecord(dataRecordSize, encoding, header);
    }

    /**
     * Reads the time series of a SEED volume indexed by the given blockette 74, with the station
     * position and the component orientation from the blockettes 50 and 52 of its channel.
     * The parser has read the volume headers (SEEDVolumeParser.readHeaders).
     */
    public void read(SEEDVolumeParser parser, Blockette blocketteIndex) throws Exception {
        Vector waveforms = new Vector();
        Vector dataBlockettes = parser.getTimeSeries(waveforms, blocketteIndex, false);
        // Vector.elementAt throws if the index blockette gives no data records.
        setHeaderFields((Blockette) dataBlockettes.elementAt(0));
        sample = getSampleArray(waveforms, null);

        // channel.staName was set by setHeaderFields just above. Without a station blockette, the
        // position and orientation keep their earlier values.
        Blockette station = parser.getStationIdentifierBlockette(channel.staName);
        if (station == null) {
            return;
        }
        // SEED elevation and depth are in m, dip in degrees down from horizontal
        channel.staPosition.latitude = parser.getDoubleValue(station, SEEDVolumeParser.B0050_Latitude);
        channel.staPosition.longitude = parser.getDoubleValue(station, SEEDVolumeParser.B0050_Longitude);
        // Divided by 1000 to give km: 1250 m gives 1.25.
        channel.staPosition.elevation = parser.getDoubleValue(station, SEEDVolumeParser.B0050_Elevation) / 1000.0;
        Blockette chan = parser.getChannelIdentifierBlockette(station, channel.chanName);
        if (chan != null) {
            channel.staPosition.depth = parser.getDoubleValue(chan, SEEDVolumeParser.B0052_Local_depth) / 1000.0;
            channel.azimuth = parser.getDoubleValue(chan, SEEDVolumeParser.B0052_Azimuth);
            // Gives the inclination from the upward vertical: dip -90 gives 0 (up), dip 0 gives 90
            // (horizontal), dip 90 gives 180 (down).
            channel.inclination = parser.getDoubleValue(chan, SEEDVolumeParser.B0052_Dip) + 90.0;
        }
    }

    public void convertToSeismogramFields() {
        // The sample interval is the reciprocal of the rate: 100 Hz gives 0.01 s.
        timeSeries = new TimeSeriesFloat(sample, 1.0 / sampleRate, 0.0, dataUnits, "sec");
        timeMin = 0.0;
    }

    /** SEED is not written. */
    public void convertFromSeismogramFields(BasicSeismogram seismogram) {
    }
}
