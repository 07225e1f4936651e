/*
 * Stand-in for the query client of a CWB (Continuous Waveform Buffer) server,
 * gov.usgs.anss.cwbqueryclient.CWBQuery: its main(String[]) for the switches that
 * net.galdaza.seisgram2k.cwbquery.CwbQuery passes, serving the query from a local archive folder
 * in place of the server.
 *
 * The archive folder is named by the property cwbip of the file query.prop in the user's home
 * directory (the entry that names the server for the real client), e.g. "cwbip=/data/archive".
 * It holds miniSEED files, in any file names and subfolders (e.g. an SDS tree
 * YEAR/NET/STA/CHA.D/NET.STA.LOC.CHA.D.YEAR.DAY); the records are chosen by their headers.
 *
 * Switches: -s regular expression matched against the start of the 12 character channel name
 * NNSSSSSCCCLL (network, station, channel, location, padded with blanks; e.g. "IUANMO.BHZ00"),
 * -b begin time yyyy/MM/dd-HH:mm:ss.SSS (UTC), -d duration (s), -t output type (only "ms",
 * miniSEED), -o output file template (%N channel name with '_' for blanks, %y %M %D %h %m %S
 * year, month, day, hour, minute, second of the begin time), -q no messages.
 * The records of a channel that overlap the time span are written whole, in time order, to the
 * file the template gives. Errors are written to the error stream.
 */
package gov.usgs.anss.cwbqueryclient;

import edu.sc.seis.seisFile.mseed.DataRecord;
import edu.sc.seis.seisFile.mseed.SeedRecord;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CWBQuery {

    public static void main(String[] args) throws Exception {
        String seedname = null, begin = null, duration = null, type = null, output = null;
        boolean quiet = false;
        for (int i = 0; i < args.length; i++) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            if (args[i].equals("-s")) {
                seedname = value;
            } else if (args[i].equals("-b")) {
                begin = value;
            } else if (args[i].equals("-d")) {
                duration = value;
            } else if (args[i].equals("-t")) {
                type = value;
            } else if (args[i].equals("-o")) {
                output = value;
            } else if (args[i].equals("-q")) {
                quiet = true;
                continue;
            } else {
                System.err.println("ERROR: CWBQuery: unknown switch: " + args[i]);
                return;
            }
            i++;
        }
        if (seedname == null || output == null) {
            System.err.println("ERROR: CWBQuery: -s and -o must be given");
            return;
        }
        if (!"ms".equals(type)) {
            System.err.println("ERROR: CWBQuery: output type (-t) not supported: " + type);
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd'-'HH:mm:ss.SSS");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        format.setLenient(false);
        Calendar beginTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        try {
            beginTime.setTime(format.parse(begin));
        } catch (Exception e) {
            System.err.println("ERROR: CWBQuery: bad begin time (-b): " + begin);
            return;
        }
        double seconds;
        try {
            seconds = Double.parseDouble(duration);
        } catch (Exception e) {
            seconds = -1.0;
        }
        if (!(seconds > 0.0)) {
            System.err.println("ERROR: CWBQuery: bad duration (-d): " + duration);
            return;
        }
        String path = System.getProperty("user.home") + File.separatorChar + "query.prop";
        Properties properties = new Properties();
        try {
            properties.load(new FileReader(path));
        } catch (Exception e) {
        }
        String archive = properties.getProperty("cwbip");
        if (archive == null || !new File(archive).isDirectory()) {
            System.err.println("ERROR: CWBQuery: no archive folder named by cwbip in " + path + ": " + archive);
            return;
        }
        Pattern pattern = Pattern.compile(seedname);
        long start = beginTime.getTimeInMillis();
        long end = start + Math.round(1000.0 * seconds);

        // records chosen, by output file
        TreeMap<String, Vector<DataRecord>> files = new TreeMap<String, Vector<DataRecord>>();
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(new File(archive).toPath())) {
            paths = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        for (Path file : paths) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file.toFile())));
            try {
                while (true) {
                    SeedRecord record = SeedRecord.read(in);
                    if (!(record instanceof DataRecord)) {
                        continue;
                    }
                    DataRecord dr = (DataRecord) record;
                    String name = pad(dr.getHeader().getNetworkCode(), 2) + pad(dr.getHeader().getStationIdentifier(), 5)
                            + pad(dr.getHeader().getChannelIdentifier(), 3) + pad(dr.getHeader().getLocationIdentifier(), 2);
                    if (!pattern.matcher(name).lookingAt() || millis(dr.getPredictedNextStartBtime().convertToCalendar()) <= start
                            || millis(dr.getStartBtime().convertToCalendar()) >= end) {
                        continue;
                    }
                    String fileName = fileName(output, name, beginTime);
                    if (!files.containsKey(fileName)) {
                        files.put(fileName, new Vector<DataRecord>());
                    }
                    files.get(fileName).addElement(dr);
                }
            } catch (EOFException e) {
                // end of file
            } catch (Exception e) {
                // not miniSEED, or the rest of the file is not
            } finally {
                in.close();
            }
        }
        for (String fileName : files.keySet()) {
            Vector<DataRecord> records = files.get(fileName);
            records.sort(Comparator.comparingLong(dr -> millis(dr.getStartBtime().convertToCalendar())));
            DataOutputStream out = new DataOutputStream(new FileOutputStream(fileName));
            try {
                for (DataRecord dr : records) {
                    dr.write(out);
                }
            } finally {
                out.close();
            }
            if (!quiet) {
                System.out.println("CWBQuery: " + records.size() + " records to " + fileName);
            }
        }
        if (!quiet && files.isEmpty()) {
            System.out.println("CWBQuery: no data for " + seedname);
        }
    }

    protected static String pad(String s, int length) {
        StringBuffer sb = new StringBuffer(s.trim());
        while (sb.length() < length) {
            sb.append(' ');
        }
        return sb.toString();
    }

    protected static long millis(Calendar cal) {
        return cal.getTimeInMillis();
    }

    protected static String fileName(String template, String name, Calendar time) {
        return template.replace("%N", name.replace(' ', '_')).replace("%y", String.format("%04d", time.get(Calendar.YEAR)))
                .replace("%M", String.format("%02d", time.get(Calendar.MONTH) + 1))
                .replace("%D", String.format("%02d", time.get(Calendar.DAY_OF_MONTH)))
                .replace("%h", String.format("%02d", time.get(Calendar.HOUR_OF_DAY)))
                .replace("%m", String.format("%02d", time.get(Calendar.MINUTE)))
                .replace("%S", String.format("%02d", time.get(Calendar.SECOND)));
    }

}
