package net.galdaza.seisgram2k;

import javax.swing.SwingUtilities;

import net.galdaza.math.TimeSeriesFloat;
import net.galdaza.seis.BasicSeismogram;

/** A main window started as the program starts it, and gathers of traces of station STA added to it. */
public abstract class FrameFixture {

    /**
     * Set by run on the event-dispatch thread before each test.
     */
    SeisGram2KFrame frame;

    Seismogram trace(String chan, double sampleInt, float[] samples) {
        BasicSeismogram seis = new BasicSeismogram();
        seis.timeSeries = new TimeSeriesFloat(samples, sampleInt, 0.0, "nm", "sec");
        seis.channel.staName = "STA";
        seis.channel.chanName = chan;
        return new Seismogram(frame, seis, null);
    }

    GatherPanel gather(Seismogram... traces) {
        GatherPanel gather = frame.createEmptyGatherPanel();
        for (int i = 0; i < traces.length; i++) {
            gather.addSeismogram(traces[i], i);
        }
        frame.addGather(gather, true, true, false);
        return gather;
    }

    /** Starts the main window, runs the test on the event-dispatch thread, closes the window. */
    void run(Runnable test) throws Exception {
        // The window is built in its own invokeAndWait so frame is set before the test starts.
        SwingUtilities.invokeAndWait(() -> frame = new SeisGram2K(new String[0]).seisFrame);
        SwingUtilities.invokeAndWait(() -> {
            try {
                test.run();
            } finally {
                // Disposed in finally so a failing test still closes the window.
                frame.dispose();
            }
        });
    }
}
