/*
 * Collects the parameters of a simple seismometer response in a form dialog. doEdit builds a
 * FormattedTextFieldsEditor, adds the entry fields, shows the form and, unless it was cancelled,
 * copies the entered values into the public fields gain, naturalPeriod, dampingConstant, shortName
 * and longName. Callers read those fields after doEdit returns true. Entries are added only when
 * type is 0.
 */
package net.galdaza.seisgram2k.dialog;

import java.text.NumberFormat;

import javax.swing.JCheckBox;

import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.Seismogram;
import net.galdaza.seisgram2k.SeisGramText;
import net.galdaza.swing.FormattedTextFieldsEditor;
import net.galdaza.swing.SwingText;

/**
 * Holds the dialog state between doEdit and the caller's reading of the public result fields.
 */
public class SimpleSeismometerDialog
{

    protected int type = 0;
    protected static final int MAX_TEXT_COLS = 25;
    protected static final int MAX_DOUBLE_COLS = 12;
    protected static final String TEXT_DELIMITER = ",";
    /**
     * One static format shared by all instances; the instance initializer below sets it up again
     * each time a dialog is constructed.
     */
    protected static final NumberFormat NUMBER_FORMAT_FRACT_6 = NumberFormat.getNumberInstance();

    {

// number format
        NUMBER_FORMAT_FRACT_6.setMinimumFractionDigits(1);
        NUMBER_FORMAT_FRACT_6.setMaximumFractionDigits(6);
    }

    protected SeisGram2KFrame seisFrame = null;
    protected Seismogram seismogram = null;
    protected FormattedTextFieldsEditor simpleSeismometerEditor = null;
    protected JCheckBox xxx = null;

    /**
     * Results keep these defaults until an accepted edit replaces them.
     */
    public double gain = 1.0;
    public double naturalPeriod = 1.0;
    public double dampingConstant = 0.0;
    public String shortName = "XXX";
    public String longName = "XXX";

    public SimpleSeismometerDialog(SeisGram2KFrame seisFrame, Seismogram currentSeismogram, int type)
    {
        this.seisFrame = seisFrame;
        this.seismogram = currentSeismogram;
        this.type = type;
    }

    public boolean doEdit()
    {

// create editor
        simpleSeismometerEditor = new FormattedTextFieldsEditor(seisFrame.getJFrame(),
                SeisGramText.SYNTHETIC_TRACE, SwingText.INSERT, SwingText.CANCEL);
        intializeSimpleSeismometerEditorFields();
        // The cancel state is checked only after show returns.
        simpleSeismometerEditor.show();

// if cancelled, do nothing
        if (simpleSeismometerEditor.wasCancelled())
        {
            return (false);
        }

// if not cancelled update fields
        updateSimpleSeismometerFields();

        return (true);

    }

    public void intializeSimpleSeismometerEditorFields()
    {

        if (type == 0)
        {

            simpleSeismometerEditor.addLabel(SeisGramText.SIMPLE_SEISMOMETER_RESPONSE);
            // Double.MIN_VALUE is the smallest positive double, not the most negative, so the
            // lower bound passed for every numeric entry is just above zero.
            simpleSeismometerEditor.addEntry("GAIN", SeisGramText.GAIN, new Double(1.0), MAX_DOUBLE_COLS,
                    Double.MIN_VALUE, Double.MAX_VALUE, NUMBER_FORMAT_FRACT_6);
            simpleSeismometerEditor.addEntry("NATURAL_PERIOD", SeisGramText.NATURAL_PERIOD + " (sec)", new Double(1.0), MAX_DOUBLE_COLS, Double.MIN_VALUE,
                    Double.MAX_VALUE, NUMBER_FORMAT_FRACT_6);
            simpleSeismometerEditor.addEntry("DAMPING_CONSTANT", SeisGramText.DAMPING_CONSTANT + " (sec)", new Double(1.0), MAX_DOUBLE_COLS, Double.MIN_VALUE,
                    Double.MAX_VALUE, NUMBER_FORMAT_FRACT_6);
            // Both name fields start from the current seismogram's instrument name, so the
            // seismogram and its channel must be non-null when the fields are built.
            simpleSeismometerEditor.addEntry("SHORT_NAME", SeisGramText.SHORT_NAME, seismogram.channel.instName, MAX_TEXT_COLS);
            simpleSeismometerEditor.addEntry("LONG_NAME", SeisGramText.LONG_NAME, seismogram.channel.instName, MAX_TEXT_COLS);

        }

    }

    /**
     * Each field is read in its own try, so a value that fails to convert leaves only that field
     * at its previous value while the others still update.
     */
    public void updateSimpleSeismometerFields()
    {

        try
        {
            gain = ((Number) simpleSeismometerEditor.getValue("GAIN")).doubleValue();
        } catch (Exception ex)
        {
            if (SeisGram2KFrame.PRINT_STACK_TRACES)
            {
                ex.printStackTrace();
            }
        }
        try
        {
            naturalPeriod = ((Number) simpleSeismometerEditor.getValue("NATURAL_PERIOD")).doubleValue();
        } catch (Exception ex)
        {
            if (SeisGram2KFrame.PRINT_STACK_TRACES)
            {
                ex.printStackTrace();
            }
        }
        try
        {
            dampingConstant = ((Number) simpleSeismometerEditor.getValue("DAMPING_CONSTANT")).doubleValue();
        } catch (Exception ex)
        {
            if (SeisGram2KFrame.PRINT_STACK_TRACES)
            {
                ex.printStackTrace();
            }
        }
        try
        {
            shortName = (String) simpleSeismometerEditor.getValue("SHORT_NAME");
        } catch (Exception ex)
        {
            if (SeisGram2KFrame.PRINT_STACK_TRACES)
            {
                ex.printStackTrace();
            }
        }
        try
        {
            longName = (String) simpleSeismometerEditor.getValue("LONG_NAME");
        } catch (Exception ex)
        {
            if (SeisGram2KFrame.PRINT_STACK_TRACES)
            {
                ex.printStackTrace();
            }
        }

    }

}

// end of SimpleSeismometerDialog //////////////////////////////////////////////////////
