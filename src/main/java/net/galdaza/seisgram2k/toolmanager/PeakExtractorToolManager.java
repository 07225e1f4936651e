/*
 * Wraps a PeakExtractor in a toolbar panel and a text-command interface that pick peaks on the
 * active gather. Settings reach the extractor from frame parameters at construction, from three
 * text fields, or from np, ma and ndev command arguments. apply checks them, has the frame run the
 * extractor as a time-domain process with a command string built from the same settings, and then
 * copies the resulting picks onto the active gather. isCommandHandler has to run before a command
 * is parsed because it sets variant.
 */
package net.galdaza.seisgram2k.toolmanager;

import java.awt.event.ActionEvent;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.SeisGramText;
import net.galdaza.swing.AJLJButton;
import net.galdaza.swing.JToolManager;
import net.galdaza.swing.JToolManagerException;
import net.galdaza.swing.SwingExt;
import net.galdaza.timedom.PeakExtractor;
import net.galdaza.timedom.PickData;
import net.galdaza.timedom.TimeDomainException;


public class PeakExtractorToolManager extends JToolManager
{
  protected SeisGram2KFrame seisFrame = null;

  /**
   * Holds the current settings; the text fields and getCommandString read its maxNumberPeaks,
   * minAmplitude and stdDevWidth fields directly, so it is the single store of what is in effect.
   */
  protected PeakExtractor peakExtractor;

  protected AJLJButton buttonApplyPeakExtractor;

  protected JTextField textFieldMaxNumberPeaks, textFieldMinAmplitude, textFieldNumStdDeviation;

  // DEFINE CONSTANTS
  protected static final int DEFAULT = 0;


  // constructors
  // --------------------------------------------------------------------
  public PeakExtractorToolManager(SeisGram2KFrame frame)
  {
    seisFrame = frame;
    updateLabel();

    // create peak extractor with default values
    peakExtractor = new PeakExtractor(SeisGramText.getLocaleString(),
            5, 0.25, 1.0);

    // set defaults from parameters
    try
    {
      // Each parameter has its own try block, so a rejected value is reported and the remaining
      // parameters are still read; the setters take the raw parameter strings.
      String s = null;
      if ((s = frame.getParameter("pick.peakext.maxpeaks")) != null)
      {
        peakExtractor.setMaxNumberPeaks(s);
      }
    }
    catch (TimeDomainException e)
    {
      frame.writeMessage("ERROR: " + e.toString());
    }
    try
    {
      String s = null;
      if ((s = frame.getParameter("pick.peakext.minamp")) != null)
      {
        peakExtractor.setMinAmplitude(s);
      }
    }
    catch (TimeDomainException e)
    {
      frame.writeMessage("ERROR: " + e.toString());
    }
    try
    {
      String s = null;
      if ((s = frame.getParameter("pick.peakext.numdev")) != null)
      {
        peakExtractor.setDevWidth(s);
      }
    }
    catch (TimeDomainException e)
    {
      frame.writeMessage("ERROR: " + e.toString());
    }

    // One command with a long and a short name, both at index DEFAULT, 0.
    commandNames = new String[1];
    commandNames[DEFAULT] = "peakext";
    //
    commandNamesShort = new String[1];
    commandNamesShort[DEFAULT] = "pkext";
  }  // end constructor


  // update label of control button on main seisgram panel
  public void updateLabel()
  {
    label = SeisGramText.PEAK_EXTRACTOR;
    button = new AJLJButton(seisFrame, seisFrame, label + "...");
  }


  public void layoutComponents(JToolBar toolBar)
  {

    toolBar.add(new JLabel(label + ":"));
    toolBar.addSeparator();

    buttonApplyPeakExtractor = new AJLJButton(this, this, SeisGramText.APPLY);
    toolBar.add(buttonApplyPeakExtractor);
    toolBar.addSeparator();
    toolBar.add(new JLabel(SeisGramText.MAX_NUM_PEAKS + ":", JLabel.RIGHT));
    // The fields start from the extractor's current values, which already include any parameter
    // overrides made in the constructor.
    textFieldMaxNumberPeaks = SwingExt.newJTextField(this, this, String.valueOf(peakExtractor.maxNumberPeaks), 5);
    toolBar.add(textFieldMaxNumberPeaks);
    toolBar.add(new JLabel(SeisGramText.MIN_AMPLITUDE + ":", JLabel.RIGHT));
    textFieldMinAmplitude = SwingExt.newJTextField(this, this, String.valueOf(peakExtractor.minAmplitude), 5);
    toolBar.add(textFieldMinAmplitude);
    toolBar.add(new JLabel(SeisGramText.NUM_STD_DEVIATION + ":", JLabel.RIGHT));
    textFieldNumStdDeviation = SwingExt.newJTextField(this, this, String.valueOf(peakExtractor.stdDevWidth), 5);
    toolBar.add(textFieldNumStdDeviation);
    toolBar.addSeparator();

    toolBar.validate();
  }


  public void updateComponents()
  {
  }


  public void setAWTStates()
  {
    button.setEnabled(seisFrame.getActiveGather() != null
        && !seisFrame.getActiveGather().isMonitor());
  }


  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource().equals(buttonApplyPeakExtractor))
    {

      // Apply pushes all three fields into the extractor and carries on past a bad one, so every
      // error is reported. Each field is then rewritten from the extractor to show the value it
      // now holds rather than the rejected text.
      boolean errSettings = false;

      try
      {
        peakExtractor.setMaxNumberPeaks(textFieldMaxNumberPeaks.getText());
      }
      catch (TimeDomainException e1)
      {
        seisFrame.writeMessage("ERROR: " + e1.toString());
        errSettings = true;
      }
      textFieldMaxNumberPeaks.setText(String.valueOf(peakExtractor.maxNumberPeaks));

      try
      {
        peakExtractor.setMinAmplitude(textFieldMinAmplitude.getText());
      }
      catch (TimeDomainException e1)
      {
        seisFrame.writeMessage("ERROR: " + e1.toString());
        errSettings = true;
      }
      textFieldMinAmplitude.setText(String.valueOf(peakExtractor.minAmplitude));

      try
      {
        peakExtractor.setDevWidth(textFieldNumStdDeviation.getText());
      }
      catch (TimeDomainException e1)
      {
        seisFrame.writeMessage("ERROR: " + e1.toString());
        errSettings = true;
      }
      textFieldNumStdDeviation.setText(String.valueOf(peakExtractor.stdDevWidth));

      // Any rejected field stops the run. checkSettings then tests the accepted values together,
      // and apply checks them once more before running.
      if (errSettings) return;

      try
      {
        peakExtractor.checkSettings();
      }
      catch (TimeDomainException e1)
      {
        seisFrame.writeMessage("ERROR: " + e1.toString());
        return;
      }

      // apply
      variant = DEFAULT;
      try
      {
        apply();
      }
      catch (TimeDomainException tde)
      {
        seisFrame.writeMessage("ERROR: " + tde.toString());
      }

    }
    else if (e.getSource().equals(textFieldMaxNumberPeaks))
    {
      // An event from a single field only updates that one setting and rewrites the field's text;
      // nothing is run.
      try
      {
        peakExtractor.setMaxNumberPeaks(textFieldMaxNumberPeaks.getText());
      }
      catch (TimeDomainException e1)
      {
        seisFrame.writeMessage("ERROR: " + e1.toString());
      }
      textFieldMaxNumberPeaks.setText(String.valueOf(peakExtractor.maxNumberPeaks));
    }
    else if (e.getSource().equals(textFieldMinAmplitude))
    {
      try
      {
        peakExtractor.setMinAmplitude(textFieldMinAmplitude.getText());
      }
      catch (TimeDomainException e1)
      {
        seisFrame.writeMessage("ERROR: " + e1.toString());
      }
      textFieldMinAmplitude.setText(String.valueOf(peakExtractor.minAmplitude));
    }
    else if (e.getSource().equals(textFieldNumStdDeviation))
    {
      try
      {
        peakExtractor.setDevWidth(textFieldNumStdDeviation.getText());
      }
      catch (TimeDomainException e1)
      {
        seisFrame.writeMessage("ERROR: " + e1.toString());
      }
      textFieldNumStdDeviation.setText(String.valueOf(peakExtractor.stdDevWidth));
    }

  }


  protected void setPicks()
  {
    // transfer new picks from peakExtractor to gather
    Vector pickData = peakExtractor.getPickData();
    // Picks are labelled Peak plus their position in the extractor's list, so three picks become
    // Peak0, Peak1 and Peak2 on the active gather.
    String pfx = "Peak";
    for (int ip = 0; ip < pickData.size(); ip++)
    {
      PickData pickDatum = (PickData)pickData.elementAt(ip);
      String label = pfx + ip;
      seisFrame.getActiveGather().setPickFromPickData(pickDatum, label);
    }
  }

  protected void apply() throws TimeDomainException
  {
    try
    {
      peakExtractor.checkSettings();
    }
    catch (TimeDomainException e)
    {
      throw e;
    }
    // setPicks follows this call, so the picks are read from the extractor only after the process
    // has been applied.
    seisFrame.applyTimeDomainProcess(peakExtractor, getCommandString());

    // transfer new picks from peakExtractor to gather
    setPicks();
  }


  // --------------------------------------------------------------------------
  // command interface methods

  protected String[] commandNames = new String[0];
  protected String[] commandNamesShort = new String[0];
  protected int variant = 0;
  protected String argumentString = "";


  // test if this object can handle command
  public boolean isCommandHandler(String s)
  {
    // Only the first word is compared: without a space, substring throws and the whole trimmed
    // string is kept as the name.
    s = s.trim().toLowerCase();
    try
    {
      // find command name
      s = s.substring(0, s.indexOf(' '));
    }
    catch (Exception e)
    {
    }
    for (int i = 0; i < commandNames.length; i++)
    {
      if (s.equals(commandNames[i]) || s.equals(commandNamesShort[i]))
      {
        // Sets variant as a side effect; with one name pair, 0 is the only value it can take.
        variant = i;
        return true;
      }
    }
    return false;
  }


  public void applyCommand(String command) throws JToolManagerException
  {
    if (!isCommandHandler(command))
    {
      throw new JToolManagerException("Not command handler: " + command);
    }

    String lastToken = " ";

    argumentString = command;

    // set arguments from command string
    StringTokenizer st = new StringTokenizer(argumentString);
    try
    {
      // ignore command name
      st.nextToken();

      // parse arguments
      if (variant >= 0)
      {
        // Options match by prefix, and each passes the following token to the extractor's setter;
        // "pkext np 3 ma 0.5" sets the peak count from 3 and the minimum amplitude from 0.5, then
        // applies. Settings take effect as they are read, so an error on a later token leaves
        // earlier ones changed, and the text fields are not refreshed.
        while (st.hasMoreTokens())
        {
          lastToken = st.nextToken();
          if (lastToken.toLowerCase().startsWith("np"))
          {
            peakExtractor.setMaxNumberPeaks(st.nextToken());
          }
          else if (lastToken.toLowerCase().startsWith("ma"))
          {
            peakExtractor.setMinAmplitude(st.nextToken());
          }
          else if (lastToken.toLowerCase().startsWith("ndev"))
          {
            peakExtractor.setDevWidth(st.nextToken());
          }
          else
          {
            // An unrecognised option raises JToolManagerException directly; the catches below
            // handle other exception types and do not intercept it.
            throw new JToolManagerException("Parsing or applying command", argumentString, lastToken);
          }
        }

        apply();

      }
    }
    catch (NoSuchElementException e)
    {
      // An option with no value following it ends here, reporting the option as the last token
      // read.
      throw new JToolManagerException("Parsing or applying command", argumentString, lastToken);
    }
    catch (TimeDomainException e)
    {
      throw new JToolManagerException("Parsing or applying command: ERROR: " + e.toString(), argumentString, lastToken);
    }
  }


  public String getCommandString()
  {
    if (variant < 0)
    {
      return "???";
    }
    // Produces pkext followed by np, ma and ndev with the current values, the same keys
    // applyCommand parses, so the string passed to the frame can be run again to restore these
    // settings.
    String commandString = commandNamesShort[variant];
    commandString += " np " + peakExtractor.maxNumberPeaks;
    commandString += " ma " + peakExtractor.minAmplitude;
    commandString += " ndev " + peakExtractor.stdDevWidth;
    return commandString;
  }


}  // end class PeakExtractorToolManager
