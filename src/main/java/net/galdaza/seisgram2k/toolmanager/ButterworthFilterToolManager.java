package net.galdaza.seisgram2k.toolmanager;

import net.galdaza.freq.ButterworthFilter;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.SeisGramText;
import net.galdaza.swing.AJLJButton;

/**
 * Control for Butterworth filter.
 *
 */
public class ButterworthFilterToolManager extends BandpassFilterToolManager {

    /**
     * Creates a new ButterworthFilterToolManager and initializes the component.
     * The component is not layed out.
     *
     * @param seisFrame on which aspects of the manager are applied
     */
    public ButterworthFilterToolManager(SeisGram2KFrame seisFrame) {

        super();

        // seisFrame is set after super() and before updateLabel, which reads its configuration.
        this.seisFrame = seisFrame;
        updateLabel();

        int order = 2;
        bandpassFilter = new ButterworthFilter(SeisGramText.getLocaleString(),
                0.05, 5., order);
        // The two name arrays are parallel, so matching "lp" or "lowpass" yields the same index.
        commandNames = new String[]{
            "bandpass",
            "highpass",
            "lowpass"
        };
        commandNamesShort = new String[]{
            "bp",
            "hp",
            "lp"
        };
        typeNames = new String[]{
            "bu",
        };

    }


    /**
     * Updates label for this manager.
     */
    public void updateLabel() {

        // configuration 1 uses the generic filter label
        if (seisFrame.getConfiguration() == 1) {
            label = SeisGramText.FILTER;
        } else {
            label = SeisGramText.BUTTERWORTH_FILTER;
        }
        // The button is recreated on every call so it carries the current label.
        button = new AJLJButton(seisFrame, seisFrame, label + "...");

    }

}
