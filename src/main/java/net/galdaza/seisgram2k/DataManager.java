package net.galdaza.seisgram2k;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

import net.galdaza.io.ASCIIOutputStream;
import net.galdaza.io.GeneralInputStream;
import net.galdaza.io.GeneralOutputStream;
import net.galdaza.math.TimeSeriesFloat;
import net.galdaza.seis.BasicSeismogram;
import net.galdaza.seis.SEEDVolumeParser;
import net.galdaza.seis.SeisData;
import net.galdaza.seis.SeisDataASCII;
import net.galdaza.seis.SeisDataINERIS;
import net.galdaza.seis.SeisDataMELDataLoggerCsv;
import net.galdaza.seis.SeisDataQCNLiveCsv;
import net.galdaza.seis.SeisDataSEED;
import net.galdaza.util.TimeInstant;

import edu.valrotra.Fissures.seed.container.Blockette;

import sdsu.io.ASCIIInputStream;
import syririo.misc.AgecPipedInputStream;
import syririo.misc.AgecPipedOutputStream;
import syririo.titan.TitanToBin;

/**
 * DataManager
 * 
 * Reads seismograms with the readers of net.galdaza.seis and makes gathers of them; writes
 * seismograms in SG2K ASCII format.
 */
public class DataManager {

    /**
     * Gives the document base for names, the message line and the gathers.
     */
    protected SeisGram2KFrame seisFrame;

    public DataManager(SeisGram2KFrame seisFrame) {
        this.seisFrame = seisFrame;
    }

    /**
     * Reads the seismograms of a file or URL named relative to the document base and adds them to
     * new gathers; errors are written as messages.
     */
    public void readSeismogramURL(String name) {
        SeismogramURL seismogramURL = new SeismogramURL();
        seismogramURL.URLname = name;
        InputStream inputStream;
        try {
            // The name is resolved against the document base. An open failure only writes a
            // message.
            inputStream = GeneralInputStream.openStream(seisFrame.getDocumentBase(), name, false);
        } catch (Exception e) {
            seisFrame.writeMessage(SeisGramText.ERROR_OPENING_INPUT_FILE + name);
            return;
        }
        try {
            // throwExceptions is false, so a read error returns null instead of throwing. The
            // stream is then still closed.
            readSeismogramInputStream(inputStream, seismogramURL, true, true, false);
            inputStream.close();
        } catch (Exception e) {
            // not thrown, errors are written as messages
        }
    }

    /**
     * Reads the seismograms of a stream with the reader that can read it: SG2K ASCII, INERIS,
     * MEL data logger CSV, QCN live CSV, a full SEED volume (read again from
     * seismogramURL.URLname) or SEED data records.
     * 
     * @param makeGathers if true, the seismograms are added to new gathers, one for each station
     * @param writeMessages if true, the reading is shown by a message and the indicator
     * @param throwExceptions if true, a read error is thrown, else it is written as a message
     * @return the first seismogram read, or null on a read error not thrown
     */
    public Seismogram readSeismogramInputStream(InputStream inputStream, SeismogramURL seismogramURL,
            boolean makeGathers, boolean writeMessages, boolean throwExceptions) throws Exception {

        if (writeMessages) {
            // Shows the reading indicator. Every path below writes "_READY" afterwards, including
            // the error path.
            seisFrame.readingData(true);
            seisFrame.writeMessage(SeisGramText.READING_SEISMOGRAM + " " + seismogramURL.URLname);
        }
        Vector seismograms = new Vector();
        try {
            // the bytes are kept, as each reader tried consumes a stream of its own
            byte[] bytes = inputStream.readAllBytes();
            Vector seisData = readSeisData(bytes, seismogramURL);
            for (int i = 0; i < seisData.size(); i++) {
                SeisData sd = (SeisData) seisData.elementAt(i);
                // The fields must be converted before a Seismogram is made from them.
                sd.convertToSeismogramFields();
                seismograms.addElement(new Seismogram(seisFrame, sd, seismogramURL));
            }
        } catch (Exception e) {
            if (SeisGram2KFrame.PRINT_STACK_TRACES) {
                e.printStackTrace();
            }
            if (writeMessages) {
                // Written before a rethrow too, so the error path never skips it.
                seisFrame.writeMessage("_READY");
            }
            if (throwExceptions) {
                throw e;
            }
            seisFrame.writeMessage(SeisGramText.ERROR + ": " + SeisGramText.READING_SEISMOGRAM + " "
                    + seismogramURL.URLname + ": " + e.getMessage());
            return null;
        }
        if (makeGathers) {
            // Gathers are made only after every channel was read. A read error leaves no partial
            // gathers.
            makeGathers(seismograms);
        }
        if (writeMessages) {
            seisFrame.writeMessage("_READY");
        }
        // null also when the data held no channel, for example an ASCII stream already at its end.
        return seismograms.size() > 0 ? (Seismogram) seismograms.elementAt(0) : null;
    }

    protected static ASCIIInputStream asciiStream(byte[] bytes) {
        return new ASCIIInputStream(new ByteArrayInputStream(bytes));
    }

    /**
     * Reads the data of each channel in the bytes into a SeisData.
     */
    protected Vector readSeisData(byte[] bytes, SeismogramURL seismogramURL) throws Exception {

        Vector seisData = new Vector();
        // The first reader whose canRead is positive wins, so the order of these tests matters.
        // SEED has no test and is tried last. Each test and each read gets a fresh stream over the
        // bytes.
        if (SeisDataASCII.canRead(asciiStream(bytes)) > 0) {
            ASCIIInputStream in = asciiStream(bytes);
            // An ASCII file may hold several seismograms one after another, each read into its own
            // SeisDataASCII.
            while (!in.eof()) {
                SeisDataASCII sd = new SeisDataASCII();
                sd.read(in);
                seisData.addElement(sd);
            }
        } else if (SeisDataINERIS.canRead(asciiStream(bytes)) > 0) {
            // one column for each channel: read until there is no column left
            for (int i = 0;; i++) {
                SeisDataINERIS sd = new SeisDataINERIS(i);
                try {
                    sd.read(asciiStream(bytes));
                } catch (ArrayIndexOutOfBoundsException e) {
                    // The exception for a missing column ends the loop. Any other read error
                    // propagates.
                    break;
                }
                seisData.addElement(sd);
            }
        } else if (SeisDataMELDataLoggerCsv.canRead(asciiStream(bytes)) > 0) {
            // MEL and QCN files always give three channels, one reader for each column index 0 to
            // 2.
            for (int i = 0; i < 3; i++) {
                SeisDataMELDataLoggerCsv sd = new SeisDataMELDataLoggerCsv(i);
                sd.read(asciiStream(bytes));
                seisData.addElement(sd);
            }
        } else if (SeisDataQCNLiveCsv.canRead(asciiStream(bytes)) > 0) {
            for (int i = 0; i < 3; i++) {
                SeisDataQCNLiveCsv sd = new SeisDataQCNLiveCsv(i);
                sd.read(asciiStream(bytes));
                seisData.addElement(sd);
            }
        } else {
            SEEDVolumeParser parser;
            try {
                parser = new SEEDVolumeParser(new DataInputStream(new ByteArrayInputStream(bytes)), true);
            } catch (Exception e) {
                // Only a parser that cannot be made counts as an unknown format. Errors after this
                // point propagate unchanged.
                throw new SeisGram2KException("unknown seismogram data format");
            }
            // 'V' is the type code of a SEED volume control header. Any other code is read as data
            // records only.
            if (parser.getControlHeaderTypeCode() == 'V') {
                // a volume is read by position, so it is opened again by name
                parser = new SEEDVolumeParser(seisFrame.getDocumentBase(), seismogramURL.URLname, false);
                parser.readHeaders(false, false);
                // One SeisDataSEED for each blockette 74. All of them share the one parser opened
                // by name.
                Blockette[] index = parser.getBlockettes(74);
                for (int i = 0; i < index.length; i++) {
                    SeisDataSEED sd = new SeisDataSEED();
                    sd.read(parser, index[i]);
                    seisData.addElement(sd);
                }
            } else {
                // All data records go into one SeisDataSEED, which assumes a single channel.
                SeisDataSEED sd = new SeisDataSEED();
                sd.read(new DataInputStream(new ByteArrayInputStream(bytes)));
                seisData.addElement(sd);
            }
        }
        return seisData;
    }

    /**
     * Adds the seismograms to new gathers, one for each station, the first made active.
     */
    protected void makeGathers(Vector seismograms) {
        // stations and gathers are parallel: element i of stations is the key of the gather at
        // element i. Keys are network.staName, in order of first appearance.
        Vector stations = new Vector();
        Vector gathers = new Vector();
        for (int i = 0; i < seismograms.size(); i++) {
            Seismogram seis = (Seismogram) seismograms.elementAt(i);
            String station = seis.channel.network + "." + seis.channel.staName;
            int index = stations.indexOf(station);
            if (index < 0) {
                index = stations.size();
                stations.addElement(station);
                gathers.addElement(seisFrame.createEmptyGatherPanel());
            }
            GatherPanel gather = (GatherPanel) gathers.elementAt(index);
            // Appended at the end, so traces keep the order they were read in.
            gather.addSeismogram(seis, gather.seismograms.length);
        }
        for (int i = 0; i < gathers.size(); i++) {
            // i == 0 is true only for the first gather, which the method comment says is made
            // active. last is true only on the final call.
            boolean last = i == gathers.size() - 1;
            seisFrame.addGather((GatherPanel) gathers.elementAt(i), i == 0, last, last);
        }
    }

    /**
     * Writes the seismograms, one after the other, in SG2K ASCII format to a file or URL named
     * relative to the document base.
     */
    public void writeSeismograms(Seismogram[] seismograms, String name) throws Exception {
        ASCIIOutputStream out = new ASCIIOutputStream(GeneralOutputStream.openStream(seisFrame.getDocumentBase(), name));
        try {
            for (int i = 0; i < seismograms.length; i++) {
                SeisDataASCII sd = new SeisDataASCII();
                sd.convertFromSeismogramFields(seismograms[i]);
                // Assigned after the conversion, so the seismogram's time series replaces any
                // series the conversion set.
                sd.timeSeries = seismograms[i].timeSeries;
                sd.write(out);
            }
        } finally {
            // Closed even when a write fails.
            out.close();
        }
    }

    // LiveSeis

    /** format name of Titan data */
    public static final String FORMAT_TITAN = "TITAN";

    /**
     * Reads a Titan file or URL (named relative to the document base) into one seismogram for each
     * channel in it: the file is put in a pipe and decoded frame by frame by TitanToBin; the
     * samples of a channel in its frames follow one another from the start of its first frame.
     * 
     * @param seismograms the seismograms read are added to it
     * @param makeGathers if true, the seismograms read are also added to new gathers, one for each
     *            station
     * @param writeMessages if true, the reading is shown by a message and the indicator
     * @return seismograms
     * @throws Exception if the file cannot be read or holds no Titan data
     */
    public Vector readTitanVolume(SeismogramURL seismogramURL, Vector seismograms, boolean makeGathers,
            boolean writeMessages) throws Exception {

        if (writeMessages) {
            seisFrame.readingData(true);
            seisFrame.writeMessage(SeisGramText.READING_SEISMOGRAM + " " + seismogramURL.URLname);
        }
        Vector read = new Vector();
        try {
            InputStream inputStream = GeneralInputStream.openStream(seisFrame.getDocumentBase(), seismogramURL.URLname, false);
            byte[] bytes;
            try {
                bytes = inputStream.readAllBytes();
            } finally {
                // The whole file is read and its stream closed before any decoding starts.
                inputStream.close();
            }
            // a pipe that holds the whole file, so it is written before it is decoded
            AgecPipedInputStream pipe = new AgecPipedInputStream(2 * bytes.length + 2);
            new AgecPipedOutputStream(pipe).write(bytes, 0, bytes.length);
            TitanToBin titan = new TitanToBin(pipe, true);
            // The channel count is fixed by the decoder once it is made. sample[ic] stays null for
            // a channel without data.
            int numChannels = titan.ANumberOfPoints.length;
            float[][] sample = new float[numChannels][];
            double[] startTime = new double[numChannels];
            double[] sampleRate = new double[numChannels];
            // each GetData decodes a frame, until the pipe is empty
            while (!titan.abort) {
                titan.GetData();
                if (!titan.DataValides) {
                    // A frame without valid data is skipped. The loop still stops on abort.
                    continue;
                }
                for (int ic = 0; ic < numChannels; ic++) {
                    int n = titan.ANumberOfPoints[ic];
                    if (n == 0) {
                        continue;
                    }
                    // Only a channel's first frame sets its rate and start time. Later frames are
                    // appended with no check of their rate or time.
                    if (sample[ic] == null) {
                        sample[ic] = new float[0];
                        sampleRate[ic] = titan.AFloatSamplingFrequency[ic];
                        // the frame time is that after its last sample
                        startTime[ic] = titan.TempsMilliFin - 1000.0 * n / sampleRate[ic];
                    }
                    int first = sample[ic].length;
                    // Grows the array by n, keeping the samples of the earlier frames.
                    sample[ic] = Arrays.copyOf(sample[ic], first + n);
                    for (int k = 0; k < n; k++) {
                        sample[ic][first + k] = titan.AData[ic][k];
                    }
                }
            }
            for (int ic = 0; ic < numChannels; ic++) {
                if (sample[ic] != null) {
                    BasicSeismogram seis = new BasicSeismogram();
                    seis.channel.staName = titan.getOwner();
                    // The channel name is the channel index as text, for example "0".
                    seis.channel.chanName = String.valueOf(ic);
                    TimeInstant start = new TimeInstant(startTime[ic]);
                    seis.iyear = start.getYear();
                    seis.ijday = start.getDoY();
                    seis.ihour = start.getHours();
                    seis.imin = start.getMinutes();
                    seis.sec = start.getSeconds();
                    seis.timeSeries = new TimeSeriesFloat(sample[ic], 1.0 / sampleRate[ic], 0.0, "counts", "sec");
                    read.addElement(new Seismogram(seisFrame, seis, seismogramURL));
                }
            }
            if (read.size() == 0) {
                // Thrown inside the try, so "_READY" is still written. No gathers are made, and
                // the caller's vector is left unchanged.
                throw new SeisGram2KException("no Titan data: " + seismogramURL.URLname);
            }
        } finally {
            if (writeMessages) {
                seisFrame.writeMessage("_READY");
            }
        }
        if (makeGathers) {
            makeGathers(read);
        }
        // The caller's vector gets the seismograms only after the whole file was read.
        seismograms.addAll(read);
        return seismograms;
    }

}
