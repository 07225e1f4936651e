/*
 * Reads picks from a pick file, given either as a plain run of readings or wrapped in an XML
 * ReadingList; it also adds picks derived from readings and writes them back out. Adding goes
 * through addElementCheckExists, which marks one earlier matching pick deleted and appends the new
 * one, so a duplicate replaces the old pick rather than being dropped. Batch loads defer sorting
 * to a single sort at the end. Matching uses ten to the minus numDecimals of the frame as its
 * tolerance. Sorting orders picks by time with a padded string key and then, in station mode,
 * groups them by station.
 */
package net.galdaza.seisgram2k;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import net.galdaza.io.ASCIIOutputStream;
import net.galdaza.io.GeneralInputStream;
import net.galdaza.util.Sort;
import net.galdaza.xml.Attribute;
import net.galdaza.xml.SimpleXMLParser;

import orfeus.srem.BasicReading;

import sdsu.io.ASCIIInputStream;

/**
 * Vector of SeisPick kept ordered by station and then by time (sort type 0) or by time alone
 * (sort type 1); deleted picks stay in the list with status 2 and are skipped on write.
 */
public class PhaseSet extends Vector<SeisPick> {

    protected SeisGram2KFrame seisFrame = null;

    /** 0: by station, then by time; 1: by time */
    protected int sortType = 0;

    public PhaseSet(SeisGram2KFrame seisFrame) {
        this.seisFrame = seisFrame;
    }

    /**
     * Shared by all instances, so the missing-file notice is printed at most once per run.
     */
    private static boolean messageWritten = false;

    /**
     * Returns the list size after loading, which also counts deleted picks, or -1 when the file
     * cannot be opened or an XML file has no format attribute. Format 1000 means XML, whose format
     * attribute sets how each reading is parsed; any other value goes straight to SeisPick.read.
     * After a read error the picks loaded so far are kept and sorted.
     */
    public int read(String pickFileName, int fileFormat, int fileSource) {

        seisFrame.writeMessage("Reading pick file: " + pickFileName + "...");

        ASCIIInputStream inFile = null;
        InputStream pickStream = null;

        try {
            pickStream = GeneralInputStream.openStream(seisFrame.getDocumentBase(), pickFileName, false);
        } catch (IOException e) {
            seisFrame.writeMessage("_READY");
            if (!seisFrame.isSchool() && !messageWritten) {
                String msg = "INFO: Cannot find or open an existing pick file: " + pickFileName;
                System.out.println(getClass().getName() + ": " + msg);
                seisFrame.writeMessage(msg);
                messageWritten = true;
            }
            return (-1);
        }

        try {
            inFile = new ASCIIInputStream(new BufferedInputStream(pickStream));
            SeisPick pick = null;
            int nDupes = 0;

            boolean isGenericFormat = true;
            // format of the individual readings; for XML files taken from the ReadingList header
            int readingFormat = fileFormat;
            SimpleXMLParser parser = null;
            if (fileFormat == 1000) { // XML pick file
                isGenericFormat = false;
                parser = new SimpleXMLParser(inFile);
                // Read and validate header line
                String tag = null;
                // Skips everything up to the ReadingList tag, then scans its attributes for
                // format.
                while ((tag = parser.getNextTag()) != null && !tag.equals("ReadingList"))
                    ;
                Attribute attr = null;
                while ((attr = parser.getNextAttribute()) != null && !attr.name.equals("format"))
                    ;
                if (attr == null) {
                    seisFrame.writeMessage("_READY");
                    String msg = "ERROR: Parsing XML: Cannot determine pick format.";
                    System.out.println(getClass().getName() + ": " + msg);
                    seisFrame.writeMessage(msg);
                    return (-1);
                }
                readingFormat = SeisPick.getFileFormatFor(attr.value);
            }

            int status_val = 0;
            // The parser and each SeisPick read from the same stream: the parser moves to the end
            // of an opening Reading tag, the pick reads the body, and the parser then consumes the
            // closing tag. The loop ends at the first negative read status or, for XML, when no
            // further Reading tag is found.
            while (true) {
                if (fileFormat == 1000) {
                    String tag = null;
                    while ((tag = parser.getNextTag()) != null && !tag.equals("Reading"))
                        ;
                    if (tag == null || !tag.equals("Reading")) {
                        break;
                    }
                    parser.skipToTagEnd();
                }
                pick = new SeisPick(seisFrame, null);
                status_val = pick.read(inFile, readingFormat, isGenericFormat);
                if (status_val < 0)
                    break;
                if (fileFormat == 1000) {
                    parser.getNextTag(); // read the closing tag '</Reading>'
                    parser.skipToTagEnd();
                }
                pick.setSource(fileSource);
                pick.setStatus(SeisPick.EXISTING_STATUS);
                // Sorting is off here because sort runs once after the loop.
                nDupes += addElementCheckExists(pick, false, false);
            }
            if (nDupes > 0) {
                String msg = "WARNING: Reading pick file: Found and skipped " + nDupes + " duplicate readings.";
                System.out.println(getClass().getName() + ": " + msg);
                seisFrame.writeMessage(msg);
            }

            if (inFile != null) {
                inFile.close();
            }

            seisFrame.writeMessage("_READY");
        } catch (IOException e) {
            seisFrame.writeMessage("_READY");
            String msg = "ERROR: Reading pick file: " + pickFileName + ": " + e;
            System.out.println(getClass().getName() + ": " + msg);
            seisFrame.writeMessage(msg);
        }

        sort();

        return (size());
    }

    /**
     * Writes each non-deleted pick unless an earlier non-deleted pick matches it on time and ID
     * fields within the tolerance, so only the first of a matching group is written; with
     * numDecimals 3 the tolerance is 0.001. With onlyActiveGathers set, a pick is written only if
     * it belongs to a gather in the frame's current list. The returned size also counts picks that
     * were skipped.
     */
    public int write(ASCIIOutputStream outFile, String outputMode, String refinedPicksOnly, boolean onlyActiveGathers) {

        for (int i = 0; i < size(); i++) {
            SeisPick pick = (SeisPick) elementAt(i);
            if (pick.getStatus() == SeisPick.DELETED_STATUS) {
                continue;
            }

            // check if pick is duplicate of previous pick (earlier in list) and
            // only write if pick is not duplicate
            int tolerance_decimal_places_checked = seisFrame.numDecimals;
            double tolerance = Math.pow(10.0, -tolerance_decimal_places_checked);
            int j = 0;
            for (j = 0; j < i; j++) {
                SeisPick pick2 = (SeisPick) elementAt(j);
                if (pick2.getStatus() != SeisPick.DELETED_STATUS) {
                    if (pick2.compareTo(pick, tolerance) == 0 && pick2.compareIDFieldsTo(pick, tolerance) == 0) {
                        break;
                    }
                }
            }
            // j reaches i only when the inner loop found no match.
            if (j >= i) // no duplicates found above
            {
                // write pick if onlyActiveGathers mode false or if pick belongs to a gather in existing display
                if (!onlyActiveGathers) {
                    pick.write(outFile, outputMode, refinedPicksOnly);
                } else {
                    int k = 0;
                    for (k = 0; k < seisFrame.getGatherListSize(); k++) {
                        GatherPanel gather = seisFrame.getGatherListElementAt(k);
                        if (pick.belongsTo(gather) >= 0) {
                            break;
                        }
                    }
                    if (k < seisFrame.getGatherListSize()) {
                        pick.write(outFile, outputMode, refinedPicksOnly);
                    }
                }
            }
        }

        return (size());
    }

    /**
     * Turns each reading into a pick bound to the gather's station and instrument. An amplitude of
     * Double.MAX_VALUE is taken as unset and is measured from the gather instead. Returns how many
     * existing picks were replaced.
     */
    public int addReadings(Vector readingList, GatherPanel gather, int instNum, int pickSource, int pickStatus) {

        int nDupes = 0;

        for (int i = 0; i < readingList.size(); i++) {

            SeisPick pick = new SeisPick((BasicReading) readingList.elementAt(i), seisFrame);
            pick.setStaInst(gather, instNum);
            pick.setSource(pickSource);
            pick.setStatus(pickStatus);

            if (pick.amplitude == Double.MAX_VALUE) {
                pick.setAmplitude(gather, instNum);
            }

            nDupes += addElementCheckExists(pick, false, false);
        }

        sort();

        return (nDupes);
    }

    public int addElementCheckExists(SeisPick pick, boolean removeFromGather) {

        return (addElementCheckExists(pick, removeFromGather, true));
    }

    /**
     * Only the first non-deleted pick that matches within the tolerance is marked deleted, and it
     * stays in the Vector; the new pick is always appended. Returns 1 when a pick was replaced and
     * 0 otherwise. With removeFromGather set, the replaced pick is also taken off the gather
     * displays.
     */
    public int addElementCheckExists(SeisPick pick, boolean removeFromGather, boolean sort) {

        int nDupes = 0;

        // check if picks are identical and only add one of them
        int tolerance_decimal_places_checked = seisFrame.numDecimals;
        double tolerance = Math.pow(10.0, -tolerance_decimal_places_checked);
        int i;
        for (i = 0; i < size(); i++) {
            SeisPick pickInList = (SeisPick) elementAt(i);
            if (pickInList.getStatus() != SeisPick.DELETED_STATUS && pick.compareTo(pickInList, tolerance) == 0 && pick.compareIDFieldsTo(pickInList, tolerance) == 0) {
                deleteElement(pickInList);
                if (removeFromGather) {
                    seisFrame.removePickFromGatherDisplays(pickInList);
                } // pick removed from gather display by removePickFromGatherDisplays()
                nDupes++;
                break;
            }
        }

        addElement(pick);
        if (sort) {
            sort();
        }

        return (nDupes);
    }

    /**
     * Picks are never removed from the Vector; the status alone hides them from matching and
     * writing.
     */
    public void deleteElement(SeisPick pick) {
        pick.setStatus(SeisPick.DELETED_STATUS);
    }

    /**
     * Time order comes from sorting string keys, which works because every field has a fixed
     * zero-padded width; for example, a seconds value of 3.25 becomes 003.250000 and index 7
     * becomes #000007. In station mode the time-ordered picks are then regrouped, so stations
     * follow the time of their earliest pick rather than their names.
     */
    public void sort() {
        if (size() < 2) {
            return;
        }
        SeisPick[] arr = new SeisPick[size()];
        copyInto(arr);

        // time sort
        SeisPick[] arr2 = new SeisPick[size()];
        // The key joins the zero-padded date and time fields and compares as a string; the
        // "#index" suffix breaks ties and leads back to the array entry.
        String[] stringList = new String[size()]; // string build with time plus index to be able to restore original order as tie-breaker
        for (int i = 0; i < arr.length; i++) {
            SeisPick pick = (SeisPick) elementAt(i);
            stringList[i] = String.format(java.util.Locale.US, "%04d%02d%02d%02d%02d%010.6f#%06d", pick.iyear, pick.imonth,
                    pick.idate, pick.ihour, pick.imin, pick.sec, i);
        }
        Sort.shellSort(stringList, true); // ascending
        try {
            for (int i = 0; i < stringList.length; i++) {
                // The text after # is the original index, which leads back to the pick in arr.
                int index = Integer.parseInt(stringList[i].substring(stringList[i].indexOf("#") + 1));
                arr2[i] = arr[index];
            }
        } catch (Exception e) {
            String msg = "ERROR: Soritng picks: " + e;
            System.out.println(getClass().getName() + ": " + msg);
            return;
        }

        if (sortType == 1) {
            for (int i = 0; i < arr2.length; i++) {
                setElementAt(arr2[i], i);
            }
            return;
        }

        // station sort vector
        Vector vec = new Vector();
        // setSize gives the Vector a slot for every pick, so that setElementAt can fill each
        // index.
        vec.setSize(size()); // important !
        for (int i = 0; i < size(); i++) {
            vec.setElementAt(arr2[i], i);
        }

        int iOut = 0;
        // Each pass takes the earliest remaining pick, writes it and every later pick from the
        // same station into the next output slots, and removes them from vec. Because vec is in
        // time order, each station's picks stay in time order.
        while (vec.size() > 0) {
            SeisPick pick = (SeisPick) vec.elementAt(0);
            String nextStaName = pick.staName;
            setElementAt(pick, iOut); // append picks with next staName
            iOut++;
            vec.removeElementAt(0);
            int i = 0;
            while (i < vec.size()) {
                SeisPick pick2 = (SeisPick) vec.elementAt(i);
                if (pick2.staName.equals(nextStaName)) { // got a pick with staName
                    setElementAt(pick2, iOut); // append pick with next staName
                    iOut++;
                    vec.removeElementAt(i);
                } else {
                    i++;
                }
            }
        }

    }

    public int getSortType() {
        return (sortType);
    }

    /**
     * Sets the order of the picks, 0: by station, then by time; 1: by time; and sorts them.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
        sort();
    }

}
