package net.galdaza.seisgram2k.dialog;

import java.text.NumberFormat;

import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.SeisGramText;
import net.galdaza.seisgram2k.Seismogram;
import net.galdaza.swing.FormattedTextFieldsEditor;
import net.galdaza.swing.SwingText;
import net.galdaza.timedom.FunctionGenerator;

/**
 * Asks for the parameters of a synthetic trace of a FunctionGenerator type: those of the
 * function, the sample interval and the number of samples (at first those of the given
 * seismogram, if any).
 */
public class SyntheticDialog
{

    protected static final int MAX_DOUBLE_COLS = 12;
    protected static final NumberFormat NUMBER_FORMAT_FRACT_6 = NumberFormat.getNumberInstance();
    protected static final NumberFormat NUMBER_FORMAT_INTEGER = NumberFormat.getIntegerInstance();

    {
        // This instance initializer runs on every construction, not once, and sets the shared
        // static formats again to the same values.
        NUMBER_FORMAT_FRACT_6.setMinimumFractionDigits(1);
        NUMBER_FORMAT_FRACT_6.setMaximumFractionDigits(6);
        // With grouping off, 1024 shows as 1024, not as 1,024 in a locale that groups digits.
        NUMBER_FORMAT_INTEGER.setGroupingUsed(false);
    }

    protected SeisGram2KFrame seisFrame = null;
    protected int type = FunctionGenerator.TYPE_IMPULSE;
    protected FormattedTextFieldsEditor syntheticEditor = null;

    /**
     * The values entered; they stand as they are if the dialog is cancelled.
     */
    public int index = 0;
    public double frequency = 1.0;
    public double phase = 0.0;
    public double decayConst = 1.0;
    public double sampleInt = 0.01;
    public int numberPoints = 1024;

    public SyntheticDialog(SeisGram2KFrame seisFrame, Seismogram currentSeismogram, int type)
    {
        this.seisFrame = seisFrame;
        this.type = type;
        // Without a seismogram the defaults stand: 0.01 s and 1024 points.
        if (currentSeismogram != null)
        {
            sampleInt = currentSeismogram.timeSeries.sampleInt;
            numberPoints = currentSeismogram.timeSeries.sampleLength();
        }
    }

    /**
     * Shows the dialog; returns false if it was cancelled, else true with the values entered.
     */
    public boolean doEdit()
    {

        syntheticEditor = new FormattedTextFieldsEditor(seisFrame.getJFrame(),
                SeisGramText.SYNTHETIC_TRACE, SwingText.INSERT, SwingText.CANCEL);
        initializeSyntheticEditorFields();
        syntheticEditor.show();

        if (syntheticEditor.wasCancelled())
        {
            return (false);
        }
        updateSyntheticFields();
        return (true);

    }

    protected void initializeSyntheticEditorFields()
    {

        syntheticEditor.addLabel(name());
        if (type != FunctionGenerator.TYPE_SINE)
        {
            // Every type but sine shows an index, with no decimals and no negative values.
            syntheticEditor.addEntry("INDEX", SeisGramText.INDEX, new Double(index), MAX_DOUBLE_COLS,
                    0.0, Integer.MAX_VALUE, NUMBER_FORMAT_INTEGER);
        }
        if (type == FunctionGenerator.TYPE_SINE)
        {
            syntheticEditor.addEntry("FREQUENCY", SeisGramText.FREQUENCY + " (Hz)", new Double(frequency),
                    MAX_DOUBLE_COLS, NUMBER_FORMAT_FRACT_6);
            syntheticEditor.addEntry("PHASE", SeisGramText.PHASE + " (deg)", new Double(phase), MAX_DOUBLE_COLS,
                    NUMBER_FORMAT_FRACT_6);
        }
        if (type == FunctionGenerator.TYPE_EXP_DECAY)
        {
            syntheticEditor.addEntry("DECAY_CONSTANT", SeisGramText.DAMPING_CONSTANT + " (1/sec)",
                    new Double(decayConst), MAX_DOUBLE_COLS, NUMBER_FORMAT_FRACT_6);
        }
        syntheticEditor.addSeparator();
        // Double.MIN_VALUE is the smallest positive double, so 0 and negative intervals fall
        // outside the allowed range.
        syntheticEditor.addEntry("SAMPLE_INTERVAL", SeisGramText.SAMPLE_INTERVAL + " (sec)", new Double(sampleInt),
                MAX_DOUBLE_COLS, Double.MIN_VALUE, Double.MAX_VALUE, NUMBER_FORMAT_FRACT_6);
        // At least one point. The upper limit keeps the int cast in updateSyntheticFields within
        // range.
        syntheticEditor.addEntry("NUMBER_POINTS", SeisGramText.NUMBER_POINTS, new Double(numberPoints),
                MAX_DOUBLE_COLS, 1.0, Integer.MAX_VALUE, NUMBER_FORMAT_INTEGER);

    }

    /** name of the function type */
    protected String name()
    {
        String[] names = {FunctionGenerator.NAME_IMPULSE, FunctionGenerator.NAME_SINE,
            FunctionGenerator.NAME_EXP_DECAY, FunctionGenerator.NAME_GAUSSIAN_NOISE};
        // type indexes the array directly, so a value outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        return names[type];
    }

    /**
     * Copies the values of the entries shown into the public fields.
     */
    protected void updateSyntheticFields()
    {

        // Entries not shown for this type keep their previous values, and the int casts drop any
        // fraction.
        index = (int) value("INDEX", index);
        frequency = value("FREQUENCY", frequency);
        phase = value("PHASE", phase);
        decayConst = value("DECAY_CONSTANT", decayConst);
        sampleInt = value("SAMPLE_INTERVAL", sampleInt);
        numberPoints = (int) value("NUMBER_POINTS", numberPoints);

    }

    /** value of an entry, or the given value if it is not shown */
    protected double value(String key, double value)
    {
        Object obj = syntheticEditor.getValue(key);
        // A null or non-Number result keeps the given value.
        return obj instanceof Number ? ((Number) obj).doubleValue() : value;
    }

}
