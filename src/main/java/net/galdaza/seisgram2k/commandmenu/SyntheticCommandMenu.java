/*
 * Builds a menu of four synthetic-trace items and runs the "funcgen" command behind them. Choosing
 * an item opens a SyntheticDialog, whose values are formatted into a command string and passed to
 * applyCommand. applyCommand parses that string, configures the shared FunctionGenerator, puts a
 * seismogram into a new gather and has the frame apply the generator. getCommandString rebuilds a
 * short-form command from the generator's type and parameters and from the sampleInt and
 * numberPoints fields. isCommandHandler must run before applyCommand or getCommandString, because
 * it sets variant.
 */
package net.galdaza.seisgram2k.commandmenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JMenuItem;

import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.Seismogram;
import net.galdaza.seisgram2k.dialog.SyntheticDialog;
import net.galdaza.seisgram2k.SeisGramText;
import net.galdaza.swing.JCommandMenu;
import net.galdaza.swing.JCommandMenuException;
import net.galdaza.swing.SwingExt;
import net.galdaza.timedom.FunctionGenerator;
import net.galdaza.timedom.TimeDomainException;

/**
 Menu for Synthetic commands.
 */
public class SyntheticCommandMenu extends JCommandMenu
				implements ActionListener
{

	protected SeisGram2KFrame seisFrame = null;
	
  protected JMenuItem menuItemInsertSynthetic_Impulse;
  protected JMenuItem menuItemInsertSynthetic_Sine;
  protected JMenuItem menuItemInsertSynthetic_ExpDecay;
  protected JMenuItem menuItemInsertSynthetic_GaussianNoise;

	/**
	 * Shared by applyCommand, which sets its type and parameters, and getCommandString, which
	 * reads them back when recording the command.
	 */
	protected FunctionGenerator funcGen = null;
  /**
   * These defaults are replaced only when a parsed command contains "delta" or "npts" tokens, and
   * the values carry over to later commands.
   */
  protected double sampleInt = 0.01;
  protected int    numberPoints = 1024;

	/**
	 @param seisFrame SeisGram2KFrame reference
	 */
	public SyntheticCommandMenu(SeisGram2KFrame seisFrame) {
	
		super(SeisGramText.SYNTHETIC_TRACE);

		this.seisFrame = seisFrame;
	
		    menuItemInsertSynthetic_Impulse = SwingExt.newJMenuItem(this, FunctionGenerator.NAME_IMPULSE );
		    this.add(menuItemInsertSynthetic_Impulse);
		    menuItemInsertSynthetic_Sine = SwingExt.newJMenuItem(this, FunctionGenerator.NAME_SINE );
		    this.add(menuItemInsertSynthetic_Sine);
		    menuItemInsertSynthetic_ExpDecay = SwingExt.newJMenuItem(this, FunctionGenerator.NAME_EXP_DECAY );
		    this.add(menuItemInsertSynthetic_ExpDecay);
		    menuItemInsertSynthetic_GaussianNoise = SwingExt.newJMenuItem(this, FunctionGenerator.NAME_GAUSSIAN_NOISE );
		    this.add(menuItemInsertSynthetic_GaussianNoise);
		
		// create Function Generator object
 	    this.funcGen = new FunctionGenerator(SeisGramText.getLocaleString());
	}
	
	/**
	 Responds to actions by menu items.
	 @param e event object
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
	
		    // Items are matched by the event source, so a source that matches no stored item is
		    // ignored.
		    if (e.getSource().equals(menuItemInsertSynthetic_Impulse)) {
                doInsertSyntheticDialog( FunctionGenerator.TYPE_IMPULSE );
                return;
	    }
		    if (e.getSource().equals(menuItemInsertSynthetic_Sine)) {
                doInsertSyntheticDialog( FunctionGenerator.TYPE_SINE );
                return;
	    }
		    if (e.getSource().equals(menuItemInsertSynthetic_ExpDecay)) {
                doInsertSyntheticDialog( FunctionGenerator.TYPE_EXP_DECAY );
                return;
	    }
		    if (e.getSource().equals(menuItemInsertSynthetic_GaussianNoise)) {
                doInsertSyntheticDialog( FunctionGenerator.TYPE_GAUSSIAN_NOISE );
                return;
	    }
	}
	
	////////////////////////////////////////////////////////////////////////
	// methods dealing with class SyntheticDialog, for synthetic trace generation

	protected void doInsertSyntheticDialog(int type) {

		SyntheticDialog syntheticDialog;
		Seismogram seis = null;
  	    // Any failure looking up the active seismogram, such as having no active gather, leaves
  	    // seis null, and the dialog is opened without a source trace.
  	    try {
			seis = seisFrame.getActiveGather().getSeismogram(
				seisFrame.getActiveGather().activeSeismogram);
  	    } catch (Exception e) {
  	    	seis = null;
  	    }
		syntheticDialog = new SyntheticDialog(seisFrame, seis, type);
		// A false result from doEdit means the dialog was cancelled, so no command is run.
		if (!syntheticDialog.doEdit()) {
			return;
		}

		// apply command
		try {
	    // Each branch writes the grammar applyCommand parses: the function name, its parameters,
	    // then the delta and npts pairs. Impulse and Gaussian noise pass one parameter, while sine
	    // and exponential decay pass two.
	    if (type == FunctionGenerator.TYPE_IMPULSE) {
				applyCommand(commandNames[0] + " " + FunctionGenerator.NAME_IMPULSE 
				+ " " + syntheticDialog.index
				+ " delta " + syntheticDialog.sampleInt + " npts " + syntheticDialog.numberPoints);
	    } else
	    if (type == FunctionGenerator.TYPE_SINE) {
				applyCommand(commandNames[0] + " " + FunctionGenerator.NAME_SINE 
				+ " " + syntheticDialog.frequency + " " + syntheticDialog.phase
				+ " delta " + syntheticDialog.sampleInt + " npts " + syntheticDialog.numberPoints);
	    } else	    
	    if (type == FunctionGenerator.TYPE_EXP_DECAY) {
				applyCommand(commandNames[0] + " " + FunctionGenerator.NAME_EXP_DECAY 
				+ " " + syntheticDialog.index + " " + syntheticDialog.decayConst
				+ " delta " + syntheticDialog.sampleInt + " npts " + syntheticDialog.numberPoints);
	    } else	    
	    if (type == FunctionGenerator.TYPE_GAUSSIAN_NOISE) {
				applyCommand(commandNames[0] + " " + FunctionGenerator.NAME_GAUSSIAN_NOISE 
				+ " " + syntheticDialog.index 
				+ " delta " + syntheticDialog.sampleInt + " npts " + syntheticDialog.numberPoints);
	    }
	    
      } catch (JCommandMenuException e) {
      		// Errors from dialog-driven commands are shown as frame messages instead of being
      		// thrown.
      		seisFrame.writeMessage(e.getMessage());
      }
	}
		
  // Commands
	
	protected String[] commandNames = {"funcgen" };
	/**
	 * Parallel to commandNames: the entry at index i is the short form of the same command, and
	 * getCommandString writes this form.
	 */
	protected String[] commandNamesShort = {"fgen" };
	protected static int cmd_count = 0;
	/**
	 * Static initialisation runs in order, so CMD_FUNCGEN gets 0 and cmd_count becomes 1.
	 */
	protected static final int CMD_FUNCGEN = cmd_count++;
	
	
	protected int variant = 0;
	protected String argumentString = "";
	
	@Override
	public boolean isCommandHandler(String command) {
	
		// Trimming and lower-casing make matching of the command word case-insensitive.
		String commandLowCase = command.trim().toLowerCase();
		
		// get initial command word
		String commandInitial = commandLowCase;
		try {
			// With a single-word command, indexOf returns -1 and substring throws, so the catch
			// keeps the whole string as the command word.
			commandInitial = commandLowCase.substring(0, commandLowCase.indexOf(' '));
		} catch (Exception e) {
			// single word command with no arguments! 
		}
		
		// search for command names
		for (int i = 0; i < commandNames.length; i++) {
			// Setting variant is a side effect that applyCommand and getCommandString depend on.
			if (commandInitial.equals(commandNames[i]) || commandInitial.equals(commandNamesShort[i])) {
				variant = i;
				return true;
			}
		}
		
		return false;
		
	}

	@Override
	public void applyCommand(String command)  throws JCommandMenuException {

		// Besides rejecting foreign commands, this call sets variant for the parsing below.
		if (!isCommandHandler(command)) {
			throw new JCommandMenuException("Not command handler: " + command);
		}
		
		String arg = " ";
		argumentString = command;
		StringTokenizer st;
  	    try {
	    		st = new StringTokenizer(argumentString);
	    		// The first token is the command word that isCommandHandler has already matched.
	    		st.nextToken();  // strip command name from argumentString

      		// parse command and argument(s)
            if (variant == CMD_FUNCGEN) {
            	
            	// parse: command function-name  [function params ...] delta NSEC npts NPTS
            	
		    	// function name
            	String funcName = st.nextToken();
            	funcGen.setType(funcName);
            	
            	// function parameters
		    	int funcType = funcGen.getType();
		    	// Impulse and Gaussian noise read one number and fix the second parameter at 1;
		    	// sine and exponential decay read two numbers. Any other type leaves the parameter
		    	// array empty.
		    	double[] param = new double[0];
		    	if (funcType == FunctionGenerator.TYPE_IMPULSE) {
		    		param = new double[2];
		    		param[0] = Double.parseDouble(st.nextToken());
		    		param[1] = (double)1;
		    	} else
		    	if (funcType == FunctionGenerator.TYPE_SINE) {
		    		param = new double[2];
		    		param[0] = Double.parseDouble(st.nextToken());
		    		param[1] = Double.parseDouble(st.nextToken());
		    	} else
		    	if (funcType == FunctionGenerator.TYPE_EXP_DECAY) {
		    		param = new double[2];
		    		param[0] = Double.parseDouble(st.nextToken());
		    		param[1] = Double.parseDouble(st.nextToken());
		    	} else
		    	if (funcType == FunctionGenerator.TYPE_GAUSSIAN_NOISE) {
		    		param = new double[2];
		    		param[0] = Double.parseDouble(st.nextToken());
		    		param[1] = (double)1;
		    	}
		    	funcGen.setParams(param);
			
				// function parameters: delta and npts
		    	while (st.hasMoreTokens()) {
					arg = st.nextToken();
					if (arg.toLowerCase().startsWith("delta")) {
						sampleInt = Double.parseDouble(st.nextToken());
					} else if (arg.toLowerCase().startsWith("npts")) {
						numberPoints = Integer.parseInt(st.nextToken());
					} else {
						throw new JCommandMenuException("Parsing or applying command", argumentString, arg);
					}
		    	}
		    	
 		    	// get seismogram
		    	Seismogram seis = null;
				if (seisFrame.getActiveGather() != null) {
					Seismogram seis1 = (Seismogram) seisFrame.getActiveGather().getSeismogram(
	            		seisFrame.getActiveGather().activeSeismogram);
	            	// The active trace is copied only when its sample interval is exactly equal
	            	// (double ==) and its sample count matches; otherwise a new seismogram with
	            	// the requested sampling is made.
	            	if (seis1.timeSeries.sampleInt == sampleInt && seis1.timeSeries.sampleLength() == numberPoints) {
	            		// use copy of active seismogram
						seis = new Seismogram(seis1);
	            	}
				}
	            if (seis == null) {
	                // need to create a new, empty, seismogram
	             	seis = new Seismogram(seisFrame, sampleInt, numberPoints);
				}
        
				// add seismogram to new gather
				GatherPanel newGather = seisFrame.createEmptyGatherPanel();
				// The new gather is filled and added to the frame before the generator is applied.
				// applyTimeDomainProcess receives the short command string, which describes the
				// generator that was just configured.
				newGather.addSeismogram(seis, 0);
				seisFrame.addGather(newGather, true, true, false);
				
				// apply function generator to new gather
				seisFrame.applyTimeDomainProcess(funcGen, getCommandString(), true, false);
                
	    }
  	    }	catch (NoSuchElementException e) {
		// Every caught exception is rethrown as the same JCommandMenuException, carrying the full
		// command and the last token read into arg. arg is still " " if parsing failed before the
		// delta/npts loop.
		if(SeisGram2KFrame.PRINT_STACK_TRACES) e.printStackTrace();
			throw new JCommandMenuException("Parsing or applying command", argumentString, arg);
		}	catch (TimeDomainException e) {
		if(SeisGram2KFrame.PRINT_STACK_TRACES) e.printStackTrace();
			throw new JCommandMenuException("Parsing or applying command", argumentString, arg);
		} catch(NumberFormatException e) {
		if(SeisGram2KFrame.PRINT_STACK_TRACES) e.printStackTrace();
			throw new JCommandMenuException("Parsing or applying command", argumentString, arg);
		}	catch (Exception e) {
		if(SeisGram2KFrame.PRINT_STACK_TRACES) e.printStackTrace();
			throw new JCommandMenuException("Parsing or applying command", argumentString, arg);
		}
		
    } // end method applyCommand()
			
	@Override
	public String getCommandString() {
	
		if (variant < 0) {
			return "???";
		}
		// The short command name is written, and isCommandHandler accepts it, so the recorded
		// string can be parsed again.
		String s = commandNamesShort[variant];
		if (variant == CMD_FUNCGEN) {
			
			// store command and parameters
	    	if (funcGen.type == FunctionGenerator.TYPE_IMPULSE) {
			// Impulse and Gaussian noise record only params[0], because applyCommand fixes
			// params[1] at 1 for them. For example, parameter 5.0 with the defaults gives "fgen",
			// the uppercased name, then "5.0 delta 0.01 npts 1024".
			s += " " + FunctionGenerator.NAME_IMPULSE.toUpperCase()
				+ " " + funcGen.params[0];
		} else	    
		    if (funcGen.type == FunctionGenerator.TYPE_SINE) {
			s += " " + FunctionGenerator.NAME_SINE.toUpperCase()
				+ " " + funcGen.params[0] + " " + funcGen.params[1];
		} else	    
		    if (funcGen.type == FunctionGenerator.TYPE_EXP_DECAY) {
			s += " " + FunctionGenerator.NAME_EXP_DECAY.toUpperCase()
				+ " " + funcGen.params[0] + " " + funcGen.params[1];
		} else
		    if (funcGen.type == FunctionGenerator.TYPE_GAUSSIAN_NOISE) {
			s += " " + FunctionGenerator.NAME_GAUSSIAN_NOISE.toUpperCase()
				+ " " + funcGen.params[0];
		}
			
			// store delta (sample interval) and npts
			s += " delta " + sampleInt;
			// The delta and npts values are the menu's current fields: the last parsed values, or
			// the defaults if none were given.
			s += " npts " + numberPoints;
		}
		
		return s;

	}
  
 } // end of class SyntheticCommandMenu
