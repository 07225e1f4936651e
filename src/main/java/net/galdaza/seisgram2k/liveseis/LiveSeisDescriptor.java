package net.galdaza.seisgram2k.liveseis;

import net.galdaza.seisgram2k.SeismogramURL;

/**
 * Parameters of a LiveSeis display: the segment URL template of each channel (for Titan data the
 * base URL or folder of a station's segment files), the number of segments in the loop and to
 * display, the wait time between checks for a new segment and the smallest peak to peak
 * amplitude shown.
 */
public class LiveSeisDescriptor {

    /** one template for each channel, at most numURLMax */
    public SeismogramURL[] segmentURLTemplate;

    /**
     * The constructors do not check this. fieldsAreValid compares the template count against it.
     */
    public int numURLMax;

    public int numSegments = 100;

    public int numSegmentsDisplay = 5;

    /** seconds */
    public double waitTime = 60.0;

    /** 0 for none */
    public double minPeakToPeakAmplitude = 0.0;

    /** if true, a new segment follows the last sample of its trace, else it is placed by its time */
    public boolean contiguous = false;

    /**
     * A descriptor with numURLs empty templates, of at most numURLMax, and the default values.
     */
    public LiveSeisDescriptor(int numURLs, int numURLMax) {
        this.numURLMax = numURLMax;
        // A negative numURLs throws NegativeArraySizeException, and 0 gives an empty array.
        segmentURLTemplate = new SeismogramURL[numURLs];
        for (int i = 0; i < numURLs; i++) {
            segmentURLTemplate[i] = new SeismogramURL();
        }
    }

    /**
     * A copy of the given descriptor, with copies of its templates.
     */
    public LiveSeisDescriptor(LiveSeisDescriptor liveSeisDesc) {
        numURLMax = liveSeisDesc.numURLMax;
        segmentURLTemplate = new SeismogramURL[liveSeisDesc.segmentURLTemplate.length];
        for (int i = 0; i < segmentURLTemplate.length; i++) {
            // Each template is built anew with the SeismogramURL copy constructor, so replacing
            // entries in either array leaves the other alone.
            segmentURLTemplate[i] = new SeismogramURL(liveSeisDesc.segmentURLTemplate[i]);
        }
        numSegments = liveSeisDesc.numSegments;
        numSegmentsDisplay = liveSeisDesc.numSegmentsDisplay;
        waitTime = liveSeisDesc.waitTime;
        minPeakToPeakAmplitude = liveSeisDesc.minPeakToPeakAmplitude;
        contiguous = liveSeisDesc.contiguous;
    }

    /**
     * Are the values usable: at most numURLMax templates, at least one segment in the loop and
     * to display, a positive wait time and a peak to peak amplitude not below 0.
     */
    public boolean fieldsAreValid() {
        // NaN fails both double comparisons, so a NaN wait time or amplitude is invalid.
        return segmentURLTemplate.length <= numURLMax && numSegments > 0 && numSegmentsDisplay > 0 && waitTime > 0.0
                && minPeakToPeakAmplitude >= 0.0;
    }

}
