/*
 * Runs seismogram calculations from either a menu click or a typed command line. isCommandHandler
 * matches the first word of a command against the long and short names and stores the matching
 * index in variant. applyCommand then builds the calculator for that index and passes it, with the
 * short name from getCommandString, to the frame's applyCalculatorProcess. The magnitude
 * percentile and P phase ID are read from frame parameters once, at construction, and handed to
 * the magnitude calculators. variant is shared state, so isCommandHandler must run before the
 * other two methods read it.
 */
package net.galdaza.seisgram2k.commandmenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JMenuItem;

import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.calc.AmplitudeDurationMagnitudeCalculator;
import net.galdaza.seisgram2k.calc.CalculatorException;
import net.galdaza.seisgram2k.calc.TauCCalculator;
import net.galdaza.seisgram2k.calc.WarningCalculator;
import net.galdaza.seisgram2k.SeisGramText;
import net.galdaza.swing.JCommandMenu;
import net.galdaza.swing.JCommandMenuException;
import net.galdaza.swing.SwingExt;

/**
 *  Command Menu class for Calculation Menu
 *
 *
 */
public class CalculationCommandMenu extends JCommandMenu implements ActionListener
{

    /**
     * The frame supplies the parameters, runs each calculator and shows error messages.
     */
    protected SeisGram2KFrame seisFrame = null;
    protected JMenuItem menuItemEnergyDurationMagnitude;

    // default values for magnitude percentile calculations; values can be overridden by frame parameters
    protected double magnitudePercentile = AmplitudeDurationMagnitudeCalculator.DEFAULT_MAG_PERCENTILE;
    /**
     * Passed only to the calculator constructors that take a fourth, numeric argument (mda through
     * amb).
     */
    protected String pIdString = AmplitudeDurationMagnitudeCalculator.DEFAULT_P_ID_STRING;

    /**
     * Parameters are read only here, so a parameter changed later on the frame is not picked up by
     * this menu.
     */
    public CalculationCommandMenu(SeisGram2KFrame seisFrame)
    {

        super(SeisGramText.CALCULATE);

        this.seisFrame = seisFrame;

        menuItemEnergyDurationMagnitude = SwingExt.newJMenuItem(this, SeisGramText.ENERGY_DURATION_MAGNITUDE);
        this.add(menuItemEnergyDurationMagnitude);

        // set magnitude percentile value (optional)
        String key = "mag.percentile";
        String value = seisFrame.getParameter(key);
        if (value != null)
        {
            try
            {
                // A value such as "0.9" replaces the default; a value that does not parse leaves
                // the default in place and only prints a warning.
                magnitudePercentile = Double.valueOf(value);
            } catch (Exception e)
            {
                System.out.println(getClass().getName() + ": " + "WARNING: " + "invalid <" + key
                        + "> value: " + value);
            }
        }
        // set magnitude P wave phase ID value (optional)
        value = seisFrame.getParameter("mag.p.id");
        if (value != null)
        {
            // Any non-null value is used as given, with no check on its content.
            pIdString = value;
        }

    }

    /**
     * Only the single menu item is acted on; events from other sources are ignored, and command
     * failures are shown as frame messages rather than thrown.
     */
    public void actionPerformed(ActionEvent e)
    {

        try
        {
            if (e.getSource().equals(menuItemEnergyDurationMagnitude))
            {
                // The click goes through the same text path as a typed command, so "med" sets
                // variant to CMD_MED before the calculator is built.
                applyCommand(commandNamesShort[CMD_MED]);
            } else
            {
                return;
            }

        } catch (JCommandMenuException ex)
        {
            seisFrame.writeMessage(ex.getMessage());
        }

    }

    /**
     * Long names, kept parallel by index to commandNamesShort and to the CMD_ constants; a new
     * command needs an entry at the same position in both arrays and a new constant appended in
     * the same order.
     */
    protected String[] commandNames =
    {"mag_ed", "ave_mag_ed", "mag_da", "ave_mag_da", "mag_da_corr", "ave_mag_da_corr",
        "mag_wp", "ave_mag_wp", "mag_b", "ave_mag_b", "dur_ad", "dur_warning", "ave_tauc"
    };

    protected String[] commandNamesShort =
    {"med", "amed", "mda", "amda", "mwpdc", "amwpdc", "mwp", "amwp", "mb", "amb", "dur", "dwarn", "atauc"
    };

    /**
     * Static initializers run in textual order, so the constants take the values 0 to 12, and
     * cmd_count ends at 13, the length of each name array.
     */
    protected static int cmd_count = 0;
    protected static final int CMD_MED = cmd_count++;
    protected static final int CMD_AMED = cmd_count++;
    protected static final int CMD_MDA = cmd_count++;
    protected static final int CMD_AMDA = cmd_count++;
    protected static final int CMD_MWPDC = cmd_count++;
    protected static final int CMD_AMWPDC = cmd_count++;
    protected static final int CMD_MWP = cmd_count++;
    protected static final int CMD_AMWP = cmd_count++;
    protected static final int CMD_MB = cmd_count++;
    protected static final int CMD_AMB = cmd_count++;
    protected static final int CMD_DUR = cmd_count++;
    protected static final int CMD_WARNING = cmd_count++;
    protected static final int CMD_TAUC = cmd_count++;

    /**
     * Index of the command last matched by isCommandHandler; it keeps its old value when a command
     * does not match.
     */
    protected int variant = 0;

    protected String argumentString = "";

    /**
     * Example: "  MDA 5" is trimmed and lowercased, cut at the first space to "mda", and matches
     * index 2. Even a call that only asks whether a line is handled changes variant on a match.
     */
    public boolean isCommandHandler(String commandLine)
    {

        String command = commandLine.trim().toLowerCase();
        try
        {
            // With no space, indexOf returns -1 and substring throws; the exception is swallowed,
            // so the whole word is kept as the command.
            command = command.substring(0, command.indexOf(' '));
        } catch (Exception e)
        {
        }
        for (int i = 0; i < commandNames.length; i++)
        {
            if (command.equals(commandNames[i]) || command.equals(commandNamesShort[i]))
            {
                variant = i;
                return true;
            }
        }
        return false;

    }

    /**
     * Re-running the match here makes variant reflect this command line, not an earlier one.
     */
    public void applyCommand(String commandLine) throws JCommandMenuException
    {

        if (!isCommandHandler(commandLine))
        {
            throw new JCommandMenuException("Not command handler: " + commandLine);
        }

        String errorMessage = " ";

        argumentString = commandLine;
        StringTokenizer token = new StringTokenizer(argumentString);

        try
        {

            // Only the command word is consumed; any further tokens on the line are not parsed.
            String command = token.nextToken();

            // In the branches below, the "a" forms pass 1 as the first constructor argument and
            // the plain forms pass 0. The second argument is 0 for med and amed, 1 for the
            // magnitude types and 2 for dur. The fourth argument, 1 to 4, separates mda, mwpdc,
            // mwp and mb.
            if (variant == CMD_MED)
            {

                // create and launch process
                AmplitudeDurationMagnitudeCalculator ampMaxCalc = new AmplitudeDurationMagnitudeCalculator(
                        0, 0, seisFrame);
                seisFrame.applyCalculatorProcess(ampMaxCalc, getCommandString());

            } else if (variant == CMD_AMED)
            {

                AmplitudeDurationMagnitudeCalculator ampMaxCalc = new AmplitudeDurationMagnitudeCalculator(
                        1, 0, seisFrame);
                seisFrame.applyCalculatorProcess(ampMaxCalc, getCommandString());

            } else if (variant == CMD_MDA)
            {

                AmplitudeDurationMagnitudeCalculator ampMaxCalc = new AmplitudeDurationMagnitudeCalculator(
                        0, 1,
                        seisFrame,
                        1, magnitudePercentile, pIdString);
                seisFrame.applyCalculatorProcess(ampMaxCalc, getCommandString());

            } else if (variant == CMD_AMDA)
            {

                AmplitudeDurationMagnitudeCalculator ampMaxCalc = new AmplitudeDurationMagnitudeCalculator(
                        1, 1, seisFrame,
                        1, magnitudePercentile, pIdString);
                seisFrame.applyCalculatorProcess(ampMaxCalc, getCommandString());

            } else if (variant == CMD_MWPDC)
            {

                AmplitudeDurationMagnitudeCalculator ampMaxCalc = new AmplitudeDurationMagnitudeCalculator(
                        0, 1,
                        seisFrame,
                        2, magnitudePercentile, pIdString);
                seisFrame.applyCalculatorProcess(ampMaxCalc, getCommandString());

            } else if (variant == CMD_AMWPDC)
            {

                AmplitudeDurationMagnitudeCalculator ampMaxCalc = new AmplitudeDurationMagnitudeCalculator(
                        1, 1, seisFrame,
                        2, magnitudePercentile, pIdString);
                seisFrame.applyCalculatorProcess(ampMaxCalc, getCommandString());

            } else if (variant == CMD_MWP)
            {

                AmplitudeDurationMagnitudeCalculator ampMaxCalc = new AmplitudeDurationMagnitudeCalculator(
                        0, 1,
                        seisFrame,
                        3, magnitudePercentile, pIdString);
                seisFrame.applyCalculatorProcess(ampMaxCalc, getCommandString());

            } else if (variant == CMD_AMWP)
            {

                AmplitudeDurationMagnitudeCalculator ampMaxCalc = new AmplitudeDurationMagnitudeCalculator(
                        1, 1, seisFrame,
                        3, magnitudePercentile, pIdString);
                seisFrame.applyCalculatorProcess(ampMaxCalc, getCommandString());

            } else if (variant == CMD_MB)
            {

                AmplitudeDurationMagnitudeCalculator ampMaxCalc = new AmplitudeDurationMagnitudeCalculator(
                        0,
                        1,
                        seisFrame,
                        4, magnitudePercentile, pIdString);
                seisFrame.applyCalculatorProcess(ampMaxCalc, getCommandString());

            } else if (variant == CMD_AMB)
            {

                AmplitudeDurationMagnitudeCalculator ampMaxCalc = new AmplitudeDurationMagnitudeCalculator(
                        1, 1,
                        seisFrame,
                        4, magnitudePercentile, pIdString);
                seisFrame.applyCalculatorProcess(ampMaxCalc, getCommandString());

            } else if (variant == CMD_DUR)
            {

                AmplitudeDurationMagnitudeCalculator ampMaxCalc = new AmplitudeDurationMagnitudeCalculator(
                        0,
                        2,
                        seisFrame);
                seisFrame.applyCalculatorProcess(ampMaxCalc, getCommandString());

            } else if (variant == CMD_WARNING)
            {

                // Three calculators are applied one after another, each with its own label and a
                // value of 10, 20 or 30, all sharing the 600 s window and the command string
                // "dwarn".
                final double TIME_WINDOW_SECONDS = 10.0 * 60.0; // 10 minutes

                WarningCalculator warnCal50 = new WarningCalculator(
                        "snrT50", 10.0, TIME_WINDOW_SECONDS, seisFrame);
                seisFrame.applyCalculatorProcess(warnCal50, getCommandString());

                WarningCalculator warnCal100 = new WarningCalculator(
                        "snrT100", 20.0, TIME_WINDOW_SECONDS, seisFrame);
                seisFrame.applyCalculatorProcess(warnCal100, getCommandString());

                WarningCalculator warnCal150 = new WarningCalculator(
                        "snrT150", 30.0, TIME_WINDOW_SECONDS, seisFrame);
                seisFrame.applyCalculatorProcess(warnCal150, getCommandString());

            } else if (variant == CMD_TAUC)
            {

// ave_tauc (tc)
                final double TIME_WINDOW_P0 = 10.0;
                // 10.0 s is passed as the window and 600 s as the maximum time to the single tau-c
                // calculator.
                final double TIME_MAX_P0 = 10.0 * 60.0; // 10 minutes
                TauCCalculator tauCCal = new TauCCalculator(
                        "Tauc_P0", TIME_WINDOW_P0, TIME_MAX_P0, seisFrame);
                seisFrame.applyCalculatorProcess(tauCCal, getCommandString());

            }

        } catch (NoSuchElementException e)
        {

            // Each handler rethrows the failure as a JCommandMenuException that carries the full
            // command line; only a CalculatorException keeps its own message.
            if (SeisGram2KFrame.PRINT_STACK_TRACES)
            {
                e.printStackTrace();
            }

            throw new JCommandMenuException("Parsing or applying command", argumentString, errorMessage);

        } catch (CalculatorException e)
        {

            if (SeisGram2KFrame.PRINT_STACK_TRACES)
            {
                e.printStackTrace();
            }

            throw new JCommandMenuException(e.getMessage(), argumentString, errorMessage);

        } catch (NumberFormatException e)
        {

            if (SeisGram2KFrame.PRINT_STACK_TRACES)
            {
                e.printStackTrace();
            }

            throw new JCommandMenuException("Parsing or applying command", argumentString, errorMessage);
        }

    }

    /**
     * Returns the short name for the current variant, for example "mwp" for CMD_MWP. The negative
     * check guards an index that isCommandHandler itself never sets.
     */
    public String getCommandString()
    {

        if (variant < 0)
        {
            return ("???");
        }

        String s = commandNamesShort[variant];

        if (variant == CMD_MED || variant == CMD_MED)
        {
        }

        return (s);

    }

}
