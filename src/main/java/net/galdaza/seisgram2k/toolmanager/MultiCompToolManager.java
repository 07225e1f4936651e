/*
 * Provides the multi-component toolbar panel and its text-command interface for vector operations
 * between the active gather and a second gather chosen by its position in the frame's gather list.
 * Buttons and commands both set the operation in variant and the operand position in otherIndex.
 * apply then maps variant to a MultiCompProcesses operation and hands it to the frame, together
 * with the second gather panel (null for the sum over all) and a command string from
 * getCommandString. Polarisation goes instead to a PolarisationAnalysisToolManager created on
 * first need. isCommandHandler must run before a command is parsed, because it is what picks
 * variant.
 */
package net.galdaza.seisgram2k.toolmanager;

import java.awt.event.ActionEvent;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import net.galdaza.multicomp.MultiCompException;
import net.galdaza.multicomp.MultiCompProcesses;
import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.SeisGramText;
import net.galdaza.swing.AJLJButton;
import net.galdaza.swing.JToolManager;
import net.galdaza.swing.JToolManagerException;
import net.galdaza.swing.SwingExt;

public class MultiCompToolManager extends JToolManager
{
  protected SeisGram2KFrame seisFrame = null;

  protected AJLJButton buttonMagnitude, buttonMultiply, buttonDivide, buttonAdd, buttonSubtract,
      buttonDotProduct, buttonCrossProduct, buttonAngles, buttonPolarisation, buttonSumAll;

  protected JTextField textFieldOtherIndex;

  /**
   * Position in the frame's gather list of the second operand. It starts from the
   * multicomp.otherindex parameter and falls back to 0 when that is not an integer, and it is
   * shared by the text field, command parsing, apply and getCommandString.
   */
  protected int otherIndex = 0;

  /**
   * Built on first need by the polarisation button, isCommandHandler or applyCommand, then reused,
   * so every path works with the same instance.
   */
  protected PolarisationAnalysisToolManager polarisationAnalysisToolManager = null;

  // DEFINE CONSTANTS
  protected static int ndx = 0;

  /**
   * Static initializers run in textual order, so these constants take 0 through 9 as written and
   * double as indexes into the command name arrays; a new one also needs both arrays, sized 10
   * below, to grow.
   */
  protected static final int MAGNITUDE = ndx++;
  protected static final int MULTIPLY = ndx++;
  protected static final int DIVIDE = ndx++;
  protected static final int ADD = ndx++;
  protected static final int SUBTRACT = ndx++;
  protected static final int DOT_PRODUCT = ndx++;
  protected static final int CROSS_PRODUCT = ndx++;
  protected static final int ANGLES = ndx++;
  protected static final int POLARISATION = ndx++;
  protected static final int SUM_ALL = ndx++;


  // constructors
  // --------------------------------------------------------------------
  public MultiCompToolManager(SeisGram2KFrame frame)
  {
    seisFrame = frame;
    updateLabel();

    // set defaults from parameters
    try
    {
      String s = null;
      // A missing parameter leaves otherIndex at 0, and an unparsable one is reset to 0 by the
      // inner catch, so the outer catch only reports errors raised by getParameter itself.
      if ((s = frame.getParameter("multicomp.otherindex")) != null)
      {
        try
        {
          otherIndex = Integer.parseInt(s);
        }
        catch (Exception e)
        {
          otherIndex = 0;
        }
      }
    }
    catch (Exception e)
    {
      frame.writeMessage(e.getMessage());
    }

    // Long and short names share their index with the variant constants, so a match at position i
    // in isCommandHandler selects variant i; vdiv, for example, sits at DIVIDE, 2.
    commandNames = new String[10];
    commandNames[MAGNITUDE] = "magnitude";
    commandNames[MULTIPLY] = "vmultiply";
    commandNames[DIVIDE] = "vdivide";
    commandNames[ADD] = "vadd";
    commandNames[SUBTRACT] = "vsubtract";
    commandNames[DOT_PRODUCT] = "dotproduct";
    commandNames[CROSS_PRODUCT] = "crossproduct";
    commandNames[ANGLES] = "angles";
    commandNames[POLARISATION] = "polarisation";
    commandNames[SUM_ALL] = "vsum";
    //
    commandNamesShort = new String[10];
    commandNamesShort[MAGNITUDE] = "mag";
    commandNamesShort[MULTIPLY] = "vmul";
    commandNamesShort[DIVIDE] = "vdiv";
    commandNamesShort[ADD] = "vadd";
    commandNamesShort[SUBTRACT] = "vsub";
    commandNamesShort[DOT_PRODUCT] = "dpr";
    commandNamesShort[CROSS_PRODUCT] = "cpr";
    commandNamesShort[ANGLES] = "ang";
    commandNamesShort[POLARISATION] = "pol";
    commandNamesShort[SUM_ALL] = "vsum";

  }  // end constructor


  // update label of control button on main seisgram panel
  public void updateLabel()
  {
    label = SeisGramText.MULTI_COMPONENT;
    button = new AJLJButton(seisFrame, seisFrame, label + "...");
  }


  public void layoutComponents(JToolBar toolBar)
  {

    toolBar.add(new JLabel(label + ":"));
    toolBar.addSeparator();

    toolBar.addSeparator();
    buttonMagnitude = new AJLJButton(this, this, SeisGramText.MAGNITUDE);
    toolBar.add(buttonMagnitude);

    buttonAngles = new AJLJButton(this, this, SeisGramText.ANGLES);
    toolBar.add(buttonAngles);

    buttonPolarisation = new AJLJButton(this, this, SeisGramText.POLARISATION);
    toolBar.add(buttonPolarisation);

    toolBar.addSeparator();
    toolBar.addSeparator();
    toolBar.add(new JLabel(SeisGramText.OTHER_INDEX + ":", JLabel.RIGHT));
    // The field starts from the current otherIndex, and actionPerformed rewrites it after each
    // event.
    textFieldOtherIndex = SwingExt.newJTextField(this, this, String.valueOf(otherIndex), 5);
    toolBar.add(textFieldOtherIndex);
    buttonMultiply = new AJLJButton(this, this, SeisGramText.MULTIPLY);
    toolBar.add(buttonMultiply);
    buttonDivide = new AJLJButton(this, this, SeisGramText.DIVIDE);
    toolBar.add(buttonDivide);
    buttonAdd = new AJLJButton(this, this, SeisGramText.ADD);
    toolBar.add(buttonAdd);
    buttonSubtract = new AJLJButton(this, this, SeisGramText.SUBTRACT);
    toolBar.add(buttonSubtract);
    buttonDotProduct = new AJLJButton(this, this, SeisGramText.DOT_PRODUCT);
    toolBar.add(buttonDotProduct);
    buttonCrossProduct = new AJLJButton(this, this, SeisGramText.CROSS_PRODUCT);
    toolBar.add(buttonCrossProduct);

    toolBar.addSeparator();
    toolBar.addSeparator();
    buttonSumAll = new AJLJButton(this, this, SeisGramText.SUM_ALL);
    toolBar.add(buttonSumAll);

    toolBar.addSeparator();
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
    try
    {

      // make sure other index is OK
      int errGather = 0;
      int otherChan = -1;
      try
      {
        // If the text is not an integer, otherChan stays -1 and is still passed to the gather
        // lookup below.
        otherChan = Integer.parseInt(textFieldOtherIndex.getText());
      }
      catch (NumberFormatException nfe)
      {
        errGather = 1;
      }
      // Only an index that finds a gather replaces otherIndex; otherwise the field is reset below
      // to the last accepted index.
      if (seisFrame.getGatherListElementAt(otherChan) == null)
      {
        seisFrame.writeMessage(SeisGramText.ERROR_OTHER_INDEX_NOT_FOUND);
        errGather = 1;
      }
      else
      {
        otherIndex = otherChan;
      }
      textFieldOtherIndex.setText(String.valueOf(otherIndex));


      // The event source picks the variant; a source that is not a tool button ends at the final
      // else, after the index check has already run.
      if (e.getSource().equals(buttonMagnitude))
      {
        variant = MAGNITUDE;
      }
      else if (e.getSource().equals(buttonMultiply))
      {
        variant = MULTIPLY;
      }
      else if (e.getSource().equals(buttonDivide))
      {
        variant = DIVIDE;
      }
      else if (e.getSource().equals(buttonAdd))
      {
        variant = ADD;
      }
      else if (e.getSource().equals(buttonSumAll))
      {
        variant = SUM_ALL;
      }
      else if (e.getSource().equals(buttonSubtract))
      {
        variant = SUBTRACT;
      }
      else if (e.getSource().equals(buttonDotProduct))
      {
        variant = DOT_PRODUCT;
      }
      else if (e.getSource().equals(buttonCrossProduct))
      {
        variant = CROSS_PRODUCT;
      }
      else if (e.getSource().equals(buttonAngles))
      {
        variant = ANGLES;
      }
      else if (e.getSource().equals(buttonPolarisation))
      {
        // Polarisation bypasses apply and swaps the frame's interaction panel to the polarisation
        // manager.
        if (polarisationAnalysisToolManager == null)
        {
          polarisationAnalysisToolManager = new PolarisationAnalysisToolManager(seisFrame);
        }
        seisFrame.initializeInteractionPanel(polarisationAnalysisToolManager);
        return;
      }
      else
      {
        // nothing, so done
        return;
      }

      // apply
      apply();

    }
    catch (MultiCompException e1)
    {
      seisFrame.writeMessage("ERROR: " + e1.toString());
    }

  }


  protected void apply() throws MultiCompException
  {

    GatherPanel otherGatherPanel = seisFrame.getGatherListElementAt(otherIndex);

    // Each variant maps to the MultiCompProcesses constant of the same name, except SUM_ALL, which
    // uses ADD with a null other gather; POLARISATION has no branch, so apply does nothing for it.
    if (variant == MAGNITUDE)
    {
      seisFrame.applyMultiCompProcess(
          new MultiCompProcesses(MultiCompProcesses.MAGNITUDE), getCommandString(),
          otherGatherPanel);
    }
    else if (variant == MULTIPLY)
    {
      seisFrame.applyMultiCompProcess(
          new MultiCompProcesses(MultiCompProcesses.MULTIPLY), getCommandString(),
          otherGatherPanel);
    }
    else if (variant == DIVIDE)
    {
      seisFrame.applyMultiCompProcess(
          new MultiCompProcesses(MultiCompProcesses.DIVIDE), getCommandString(),
          otherGatherPanel);
    }
    else if (variant == ADD)
    {
      seisFrame.applyMultiCompProcess(
          new MultiCompProcesses(MultiCompProcesses.ADD), getCommandString(),
          otherGatherPanel);
    }
    else if (variant == SUBTRACT)
    {
      seisFrame.applyMultiCompProcess(
          new MultiCompProcesses(MultiCompProcesses.SUBTRACT), getCommandString(),
          otherGatherPanel);
    }
    else if (variant == DOT_PRODUCT)
    {
      seisFrame.applyMultiCompProcess(
          new MultiCompProcesses(MultiCompProcesses.DOT_PRODUCT), getCommandString(),
          otherGatherPanel);
    }
    else if (variant == CROSS_PRODUCT)
    {
      seisFrame.applyMultiCompProcess(
          new MultiCompProcesses(MultiCompProcesses.CROSS_PRODUCT), getCommandString(),
          otherGatherPanel);
    }
    else if (variant == ANGLES)
    {
      seisFrame.applyMultiCompProcess(
          new MultiCompProcesses(MultiCompProcesses.ANGLES), getCommandString(),
          otherGatherPanel);
    }
    else if (variant == SUM_ALL)
    {
      seisFrame.applyMultiCompProcess(new MultiCompProcesses(MultiCompProcesses.ADD), getCommandString(), null);
    }

  }


  // --------------------------------------------------------------------------
  // command interface methods

  protected String[] commandNames = new String[0];
  /**
   * Field initializers run before the constructor body wherever they are placed, so these empty
   * arrays are replaced by the constructor's ten-entry arrays.
   */
  protected String[] commandNamesShort = new String[0];
  /**
   * The selected operation, one of the constants above; it is set by the button handler or as a
   * side effect of isCommandHandler and read by apply and getCommandString.
   */
  protected int variant = 0;
  protected String argumentString = "";


  // test if this object can handle command
  public boolean isCommandHandler(String s)
  {
    // Only the first word is compared: substring throws when there is no space, and the empty
    // catch keeps the whole trimmed string, so "vmul other 3" and "vmul" both give vmul.
    String name = s.trim().toLowerCase();
    try
    {
      // find command name
      name = name.substring(0, name.indexOf(' '));
    }
    catch (Exception e)
    {
    }
    for (int i = 0; i < commandNames.length; i++)
    {
      // A match sets variant as a side effect, so merely testing a command changes what apply will
      // do; vmul selects MULTIPLY, 1.
      if (name.equals(commandNames[i]) || name.equals(commandNamesShort[i]))
      {
        variant = i;
        return true;
      }
    }

    // check polarisation
    if (polarisationAnalysisToolManager == null)
    {
      polarisationAnalysisToolManager = new PolarisationAnalysisToolManager(seisFrame);
    }
    if (polarisationAnalysisToolManager != null)
    {
      if (polarisationAnalysisToolManager.isCommandHandler(s))
      {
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

    // check polarisation; "pol" matches this class's own names first, before the manager exists
    if (polarisationAnalysisToolManager == null)
    {
      polarisationAnalysisToolManager = new PolarisationAnalysisToolManager(seisFrame);
    }
    if (polarisationAnalysisToolManager != null)
    {
      // A command the polarisation manager accepts is fully delegated, and none of the parsing
      // below runs for it.
      if (polarisationAnalysisToolManager.isCommandHandler(command))
      {
        polarisationAnalysisToolManager.applyCommand(command);
        return;
      }
    }

    String lastToken = " ";

    argumentString = command;

    // set arguments from command string
    StringTokenizer st = new StringTokenizer(argumentString);
    // The command name is not skipped. Every token is scanned, and one starting with ot takes the
    // next token as the index, so "vsub other 2" sets otherIndex to 2 and then subtracts with
    // gather 2. This index is not checked against the gather list and the text field is not
    // updated.
    try
    {
      // parse arguments
      if (variant >= 0)
      {
        while (st.hasMoreTokens())
        {
          lastToken = st.nextToken();
          if (lastToken.toLowerCase().startsWith("ot"))
          {
            otherIndex = Integer.parseInt(st.nextToken());
          }
        }

        apply();

      }
    }
    catch (NoSuchElementException e)
    {
      // A trailing "other" with no value ends here, with lastToken holding "other".
      throw new JToolManagerException("Parsing or applying command", argumentString, lastToken);
    }
    catch (MultiCompException e)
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
    String commandString = commandNamesShort[variant];
    // Only the two-operand operations append the index, in a form applyCommand reads back: DIVIDE
    // with otherIndex 4 gives "vdiv other 4", while MAGNITUDE gives just "mag".
    if (variant == MULTIPLY ||
        variant == DIVIDE ||
        variant == ADD ||
        variant == SUBTRACT ||
        variant == DOT_PRODUCT ||
        variant == CROSS_PRODUCT)
    {
      commandString += " other " + otherIndex;
    }
    return commandString;
  }


}  // end class MultiCompToolManager
