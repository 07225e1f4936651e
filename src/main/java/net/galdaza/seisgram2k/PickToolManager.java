/*
 * Lets the user build a working seismic pick (onset, phase name, first motion, quality) from
 * toolbar buttons, a name chooser and text field, or a popup of phase presets, then commits it
 * through the active gather's setPick. The constructor parses the presets from the "pick.phases"
 * parameter, or from a built-in default, into PickPhase objects. layoutComponents later reads
 * those objects to fill the name chooser, so the constructor must run first. Mouse presses snap
 * the pick cursor to the nearest existing pick and drags move it. The markptp/markztp commands and
 * the two auto buttons share the variant field, which apply() and getCommandString() both read.
 */
package net.galdaza.seisgram2k;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import net.galdaza.swing.AJLJButton;
import net.galdaza.swing.JToolManager;
import net.galdaza.swing.JToolManagerException;
import net.galdaza.swing.SwingExt;

/**
 * The label and button fields used below are inherited from JToolManager. Almost every handler
 * goes through seisFrame.getActiveGather(), so most of them wrap their work in try/catch and
 * silently drop the event when no gather is active.
 */
public class PickToolManager extends JToolManager {
	
		/**
		 * Supplies parameters, the configuration number (1 selects the reduced school layout) and
		 * the active gather that holds the working pick.
		 */
		protected SeisGram2KFrame seisFrame = null;
  
		// options
		
		protected Vector pickPhases = new Vector();
		/**
		 * Built once in the constructor from pickPhases; both showPickPhasePopup and PopupListener
		 * display this same instance.
		 */
		protected JPopupMenu pickPhasePopup;
		
		// Options components
		
		protected AJLJButton buttonPick_e;
		/**
		 * All these components are created in layoutComponents, and which ones exist depends on
		 * the pick file format and the configuration. Any that are never created stay null, and an
		 * equals test of an event source against null is simply false.
		 */
		protected AJLJButton buttonPick_i;
		protected AJLJButton buttonPick_onset_unk;
		protected AJLJButton buttonPick_P;
		protected AJLJButton buttonPick_S;
		protected AJLJButton buttonPick_coda;
		protected AJLJButton buttonPick_c;
		protected AJLJButton buttonPick_d;
		protected AJLJButton buttonPick_fm_unk;
		protected AJLJButton buttonPick_0;
		protected AJLJButton buttonPick_1;
		protected AJLJButton buttonPick_2;
		protected AJLJButton buttonPick_3;
		protected AJLJButton buttonPick_4;
		protected AJLJButton buttonPick_Set;
		protected AJLJButton buttonPick_DeleteAll;
		protected AJLJButton buttonPick_Clear;
		/**
		 * Exists only in the standard NLLoc layout, which is why every use of it is guarded by a
		 * null check.
		 */
		protected JTextField textFieldName;
		protected JComboBox choiceName;
		protected AJLJButton buttonAmpZeroToPeak;
		protected AJLJButton buttonAmpPeakToPeak;
		
		/**
		 * Window width passed to the peak-to-peak auto pick. It can be overridden by the
		 * pick.p2pmax.windowlen parameter or by a "wi" argument to the markptp command, and
		 * getCommandString echoes it.
		 */
		protected double timeWindowWidth = 0.8;
		
		// NLLoc default options
		static protected String DEFAULT_PHASES =
			"i,P,c,0,(" + SeisGramText.SET + ");" +
			"i,P,d,0,(" + SeisGramText.SET + ");" +
			"e,P,c;" +
			"e,P,d;" +
			"e,S,,,(" + SeisGramText.SET + ");" +
			"," + SeisPick.CODA_STRING + ",,,(" + SeisGramText.SET + ");" +
			"," + "0-P_max" +",,,(" + SeisGramText.SET + ");" +
			"," + "P-P_min" +",,,(" + SeisGramText.SET + ");" +
			"," + "P-P_max" +",,,(" + SeisGramText.SET + ");";
		
		/**
		 * School preset with only P, S and coda entries, in the same ';'-separated format as
		 * DEFAULT_PHASES. It is used when configuration is 1 and no pick.phases parameter is
		 * given.
		 */
		static protected String DEFAULT_PHASES_SCHOOL =
			",P,,,(" + SeisGramText.SET + ");" +
			",S,,,(" + SeisGramText.SET + ");" +
			"," + SeisPick.CODA_STRING + ",,,(" + SeisGramText.SET + ");";
			
		/**
		 * Fallback chooser names used by setNLLocOptionsStandard when getPickPhasesLabels returns
		 * null.
		 */
		static protected String[] DEFAULT_NAMES =
			{"P", "S", SeisPick.CODA_STRING, "0-P_max", "P-P_min", "P-P_max"};

		// command variants
		protected static final int MARKPTP = 0;
		/**
		 * Variant values index commandNames and commandNamesShort: 0 gives markptp/markp and 1
		 * gives markztp/markz.
		 */
		protected static final int MARKZTP = 1;
			
	//============================================================

    public PickToolManager(SeisGram2KFrame sFrame) {		

		// Must be set before updateLabel, which passes the frame to the new button.
		seisFrame = sFrame;

		updateLabel();
		
      	// check if pick phases defined in parameter file
      	String phaseParam = seisFrame.getParameter("pick.phases");
      	// With no parameter the preset list depends on the configuration: the school preset for
      	// configuration 1 and DEFAULT_PHASES otherwise.
      	if (phaseParam == null) {
      		// configuration 1 is the school version
      		if (seisFrame.getConfiguration() == 1) {
	      		phaseParam = PickToolManager.DEFAULT_PHASES_SCHOOL;
      		} else {
	      		phaseParam = PickToolManager.DEFAULT_PHASES;
	      	}
	    }
      	// Fills pickPhases here, before layoutComponents can read it for the name chooser.
      	createPickPhasePopup(phaseParam);

	    // mouse listener to implement PopupMenu UI
	    PopupListener popupListener = new PopupListener(this);
	    // This listener shows the popup on the platform popup trigger, which may fire on press or
	    // on release, and hides it on any other press.
	    seisFrame.gatherDisplayManager.addMouseListener(popupListener);

	    // If the parameter does not parse as a double, a warning is printed and the 0.8 default is
	    // kept.
	    String prsParam = seisFrame.getParameter("pick.p2pmax.windowlen");
		if (prsParam != null) {
			try {
				timeWindowWidth = Double.valueOf(prsParam).doubleValue();
			} catch (Exception e) {
				System.out.println(getClass().getName() +
			    	": WARNING: invalid <pick.p2pmax.windowlen> value: " + prsParam);
			}
		}
	    
	}
  
	//==================================================================

    public void updateLabel() {
		// Replaces the inherited button with a new one each time it is called.
		label = SeisGramText.PICK;
		button = new AJLJButton(seisFrame, seisFrame, label + "...");
    }
  
	//==================================================================

	public void activate() {
		// This method has no try/catch, so unlike updateComponents it needs an active gather.
		seisFrame.getActiveGather().setPickCursor();
		seisFrame.getActiveGather().checkForSorPorCodaTimes(seisFrame.getActiveGather().activeSeismogram);
	}
  
	//==================================================================

	public void setAWTStates() {
		// The tool button is usable only while a gather is active.
		button.setEnabled(seisFrame.getActiveGather() != null);	
	}
  
	//==================================================================

	public boolean processPopupTrigger(Component component, int ex, int ey) {
		// Always reports the trigger as handled after showing the preset popup.
		showPickPhasePopup(component, ex, ey);
		return true;
	}
  
	//==================================================================

	public void layoutComponents(JToolBar toolbar) {

		JLabel label0 = new JLabel(label + ":");
		toolbar.add(label0);
		
		toolbar.addSeparator();
		
		// Created in every configuration but added only outside configuration 1, so
		// actionPerformed always has an object to compare against.
		buttonPick_Clear = new AJLJButton(this, this, SeisGramText.CLEAR);
		if (seisFrame.getConfiguration() != 1)
			toolbar.add(buttonPick_Clear);
		
		// pick file format: 0 = Hypo71, otherwise NLLoc options
		if (SeisPick.getFileFormat() == 0) {
			// Format 0 gets the Hypo71 layout; formats 1, 2 and any other value all get the NLLoc
			// layout.
			setHypo71Options(toolbar);
		} else if (SeisPick.getFileFormat() == 1) {
			setNLLocOptions(toolbar);
		} else if (SeisPick.getFileFormat() == 2) {
			setNLLocOptions(toolbar);
		} else {
			setNLLocOptions(toolbar);
		}
		
		// Like Clear, this is hidden in configuration 1. That is why the school P, S and coda
		// buttons commit their pick directly.
		buttonPick_Set = new AJLJButton(this, this, SeisGramText.SET);
		if (seisFrame.getConfiguration() != 1)
			toolbar.add(buttonPick_Set);
			
		toolbar.add(new JLabel(" "));
			
		// Delete-all is the one action button shown in every configuration.
		buttonPick_DeleteAll = new AJLJButton(this, this, SeisGramText.DEL_ALL);
		toolbar.add(buttonPick_DeleteAll);

		// The auto amplitude buttons exist only outside configuration 1; in school mode they stay
		// null.
		if (seisFrame.getConfiguration() != 1) {
			toolbar.add(new JLabel(" "));
			JLabel autoLabel = new JLabel(SeisGramText.AUTO + ":", SwingConstants.RIGHT);
			toolbar.add(autoLabel);
			buttonAmpZeroToPeak = new AJLJButton(this, this, "0-P_max");
			toolbar.add(buttonAmpZeroToPeak);
			buttonAmpPeakToPeak = new AJLJButton(this, this, "P-P_max");
			toolbar.add(buttonAmpPeakToPeak);
		}
		
		// Makes the toolbar lay out the components that were just added.
		toolbar.validate();

	}
  
	//==================================================================

	public void updateComponents() {
    		// Errors are swallowed, so this is a no-op when no gather is active.
    		try { seisFrame.getActiveGather().setPickCursor(); } catch (Exception e) {}
    }

	//==================================================================

	public void close() {
    		// Removes the cursor, clears the working pick, then restores the default cursor. Any
    		// failure, such as having no gather, is ignored.
    		try { 
			seisFrame.getActiveGather().removePickCursor();
			seisFrame.getActiveGather().clearPick();
			seisFrame.getActiveGather().setDefaultCursor(); 
		} catch (Exception e) {}
    }
    
	//------------------------------------------------------------
	public void actionPerformed(ActionEvent e) {
		// Dispatch is by event source, and each branch returns after handling. Most branches
		// change one field of the working pick and then call displayPick(-1, 0) so the change is
		// shown.
		try {
			if (e.getSource().equals(buttonPick_e)) {
				seisFrame.getActiveGather().workingPick.onset = "e";
				seisFrame.getActiveGather().displayPick(-1, 0);
				return;
			}
			
			if (e.getSource().equals(buttonPick_i)) {
				seisFrame.getActiveGather().workingPick.onset = "i";
				seisFrame.getActiveGather().displayPick(-1, 0);
				return;
			}
			
			if (e.getSource().equals(buttonPick_onset_unk)) {
				seisFrame.getActiveGather().workingPick.onset = "?";
				seisFrame.getActiveGather().displayPick(-1, 0);
				return;
			}

			// In configuration 1 there is no Set button, so choosing P here commits the pick at
			// once. The S and coda branches do the same.
			if (e.getSource().equals(buttonPick_P)) {
				seisFrame.getActiveGather().workingPick.name = "P";
				if (textFieldName != null)
					textFieldName.setText("P");
				seisFrame.getActiveGather().displayPick(-1, 0);
				if (seisFrame.getConfiguration() == 1) {
					setPick();
				}
				return;
			}

			if (e.getSource().equals(buttonPick_S)) {
				seisFrame.getActiveGather().workingPick.name = "S";
				if (textFieldName != null)
					textFieldName.setText("S");
				seisFrame.getActiveGather().displayPick(-1, 0);
				if (seisFrame.getConfiguration() == 1) {
					setPick();
				}
				return;
			}

			// Unlike P and S, which change only the name, coda first calls init() on the working
			// pick before naming it.
			if (e.getSource().equals(buttonPick_coda)) {
				seisFrame.getActiveGather().workingPick.init();
				seisFrame.getActiveGather().workingPick.name = SeisPick.CODA_STRING;
				if (textFieldName != null)
					textFieldName.setText(SeisPick.CODA_STRING);
				seisFrame.getActiveGather().displayPick(-1, 0);
				if (seisFrame.getConfiguration() == 1) {
					setPick();
				}
				return;
			}

			// Fires when Enter is pressed in the text field; the typed text becomes the pick name
			// as it stands.
			if (e.getSource().equals(textFieldName)) {
				seisFrame.getActiveGather().workingPick.name =  textFieldName.getText();
				seisFrame.getActiveGather().displayPick(-1, 0);
				return;
			}

			// Matches on the action command rather than the source: "set" or any preset label.
			// Buttons tested below are reached only if their command matches none of these.
			if (performPickPhasePopupAction(e.getActionCommand())) {
				if (textFieldName != null)
					textFieldName.setText(seisFrame.getActiveGather().workingPick.name);
				seisFrame.getActiveGather().displayPick(-1, 0);
				return;
			}

			// First-motion buttons set firstMot to "c", "d" or "?".
			if (e.getSource().equals(buttonPick_c)) {
				seisFrame.getActiveGather().workingPick.firstMot = "c";
				seisFrame.getActiveGather().displayPick(-1, 0);
				return;
			}
			
			if (e.getSource().equals(buttonPick_d)) {
				seisFrame.getActiveGather().workingPick.firstMot = "d";
				seisFrame.getActiveGather().displayPick(-1, 0);
				return;
			}
			
			if (e.getSource().equals(buttonPick_fm_unk)) {
				seisFrame.getActiveGather().workingPick.firstMot = "?";
				seisFrame.getActiveGather().displayPick(-1, 0);
				return;
			}
			
			// Quality buttons 0 to 4 set the numeric quality directly.
			if (e.getSource().equals(buttonPick_0)) {
				seisFrame.getActiveGather().workingPick.quality = 0;
				seisFrame.getActiveGather().displayPick(-1, 0);
				return;
			}
			
			if (e.getSource().equals(buttonPick_1)) {
				seisFrame.getActiveGather().workingPick.quality = 1;
				seisFrame.getActiveGather().displayPick(-1, 0);
				return;
			}
			
			if (e.getSource().equals(buttonPick_2)) {
				seisFrame.getActiveGather().workingPick.quality = 2;
				seisFrame.getActiveGather().displayPick(-1, 0);
				return;
			}
			
			if (e.getSource().equals(buttonPick_3)) {
				seisFrame.getActiveGather().workingPick.quality = 3;
				seisFrame.getActiveGather().displayPick(-1, 0);
				return;
			}
			
			if (e.getSource().equals(buttonPick_4)) {
				seisFrame.getActiveGather().workingPick.quality = 4;
				seisFrame.getActiveGather().displayPick(-1, 0);
				return;
			}
			
			if (e.getSource().equals(buttonPick_Set)) {
				setPick();
				return;
			}
			
			// Deletes every pick, resets the working pick, and then repaints the whole gather
			// rather than just the working pick.
			if (e.getSource().equals(buttonPick_DeleteAll)) {
				seisFrame.getActiveGather().deleteAllPicks();
				seisFrame.getActiveGather().workingPick.init();
				seisFrame.getActiveGather().displayPick(-1, 0);
				seisFrame.paintGather();
				return;
			}
			
			// The name field is set to a single space, not an empty string, before the cursor and
			// working pick are cleared.
			if (e.getSource().equals(buttonPick_Clear)) {
				if (textFieldName != null)
					textFieldName.setText(" ");
				seisFrame.getActiveGather().removePickCursor();
				seisFrame.getActiveGather().clearPick();
				return;
			}
			
			// The chosen variant stays set after apply(), so a later getCommandString describes
			// this auto pick.
			if (e.getSource().equals(buttonAmpZeroToPeak)) {
				variant = MARKZTP;
				apply();
				return;
			}
			
			if (e.getSource().equals(buttonAmpPeakToPeak)) {
				variant = MARKPTP;
				apply();
				return;
			}
			
		} catch (Exception exeception) {
		}
	}
	//------------------------------------------------------------
	public void itemStateChanged(ItemEvent e) {
		try {
			// JComboBox sends both a deselect and a select event; each one reads the current
			// selection, so both give the same result.
			if (e.getSource().equals(choiceName)) {
				String nameString = (String)choiceName.getSelectedItem();
				seisFrame.getActiveGather().workingPick.name = nameString;
				if (textFieldName != null)
					textFieldName.setText(nameString);
				seisFrame.getActiveGather().displayPick(-1, 0);
				return;
			}

		} catch (Exception exeception) {
		}
	}
	
	//------------------------------------------------------------

	protected boolean performPickPhasePopupAction(String action) {
		// "set" is the action command of the popup's Set item.
		if (action.equals("set")) {
			setPick();
			return true;
		}
		// The first preset whose label equals the command wins; a later preset with a duplicate
		// label is never reached.
		for (int i = 0; i < pickPhases.size(); i++) {
			PickPhase phase = (PickPhase)pickPhases.elementAt(i);
			if (action.equals(phase.label)) {
				seisFrame.getActiveGather().workingPick.onset = phase.onset;
				seisFrame.getActiveGather().workingPick.name = phase.name;
				if (textFieldName != null)
					textFieldName.setText(phase.name);
				seisFrame.getActiveGather().workingPick.firstMot = phase.firstMot;
				seisFrame.getActiveGather().workingPick.quality = phase.quality;
				// Each preset decides whether choosing it also commits the pick.
				if (phase.setPickImmediately())
		    		setPick();
				return true;
		      }
		}
		// Returning false tells actionPerformed to keep testing its remaining buttons.
		return false;
	}
	
	//------------------------------------------------------------

	protected JPopupMenu createPickPhasePopup(String phaseString) {
    	JMenuItem menuItem;

		// parse phase string into list of PickPhase objects
		String nextPhaseString = phaseString;
		int endl = -1;
		// Splits on ';'. A ';' at index 0 stops the loop, and the rest is then added as a single
		// entry. For example, "a;b;" yields "a" and "b", but "a;;b" yields "a" and ";b".
		while ((endl = nextPhaseString.indexOf(';')) > 0) {
		  pickPhases.addElement(new PickPhase(nextPhaseString.substring(0, endl)));
		  // When ';' is the last character the remainder becomes empty, which ends both the loop
		  // and the trailing-entry check.
		  if (endl < (nextPhaseString.length() - 1))
		    nextPhaseString = nextPhaseString.substring(endl + 1);
		  else
		    nextPhaseString = "";
		}
		// Adds a final entry that has no terminating ';'.
		if (nextPhaseString.length() > 0)
		  pickPhases.addElement(new PickPhase(nextPhaseString));
    
		// create popup menu
		pickPhasePopup = new JPopupMenu();
		// The Set item is always built but added to the menu only outside configuration 1.
		menuItem = new JMenuItem(SeisGramText.SET);
	    menuItem.setActionCommand("set");
		menuItem.addActionListener(this);
		if (seisFrame.getConfiguration() != 1) {
			pickPhasePopup.add(menuItem);
		  	pickPhasePopup.addSeparator();
		}
		// Each label serves as both the menu text and the action command that
		// performPickPhasePopupAction matches against.
		for (int i = 0; i < pickPhases.size(); i++) {
			String label = ((PickPhase)pickPhases.elementAt(i)).label;
			menuItem = new JMenuItem(label);
			menuItem.setActionCommand(label);
			menuItem.addActionListener(this);
			pickPhasePopup.add(menuItem);
		}
		return pickPhasePopup;
	}
	//------------------------------------------------------------

	protected void showPickPhasePopup(Component component, int x, int y) {
    	pickPhasePopup.show(component, x, y);
	}
	
	//************************************************************
	
	// set awt components and picks from GUI components

	protected void setPick() {
		// Copies the typed name, if the field exists, into the working pick before committing, so
		// a typed name overrides a name set by a button. Errors are swallowed.
		try {
			if (textFieldName != null)
				seisFrame.getActiveGather().workingPick.name = textFieldName.getText();
			seisFrame.getActiveGather().setPick();
		} catch (Exception e) {}
	}
	
	//************************************************************

	protected void setNLLocOptions(JToolBar toolbar) {
		// Configuration 1 gets only the P, S and coda buttons; any other configuration gets the
		// full onset, name and first-motion controls.
		if (seisFrame.getConfiguration() == 1)
			setNLLocOptionsSchool(toolbar);
		else
			setNLLocOptionsStandard(toolbar);
	}
	
	//************************************************************

	protected void setNLLocOptionsSchool(JToolBar toolbar) {
		// Each of these buttons commits the pick immediately in actionPerformed because this
		// layout has no Set button.
		buttonPick_P = new AJLJButton(this, this, "P");
		toolbar.add(buttonPick_P);

		buttonPick_S = new AJLJButton(this, this, "S");
		toolbar.add(buttonPick_S);

		buttonPick_coda = new AJLJButton(this, this, SeisPick.CODA_STRING);
		toolbar.add(buttonPick_coda);
		
		toolbar.add(new JLabel(" "));
	}
	
	//------------------------------------------------------------

	protected void setNLLocOptionsStandard(JToolBar toolbar) {
		buttonPick_e = new AJLJButton(this, this, "e");
		buttonPick_i = new AJLJButton(this, this, "i");
		buttonPick_onset_unk = new AJLJButton(this, this, "?");
		toolbar.add(new JLabel(" "));
		toolbar.add(buttonPick_e);
		toolbar.add(buttonPick_i);
		toolbar.add(buttonPick_onset_unk);
		toolbar.add(new JLabel(" "));
		// Chooser entries are the distinct preset names, preceded by "?".
		String[] namesP = getPickPhasesLabels(pickPhases);
		if (namesP == null)
			namesP = DEFAULT_NAMES;
		choiceName = SwingExt.newChoice(this, namesP);
		choiceName.setBackground(Color.lightGray);
		toolbar.add(choiceName);
		// Pressing Enter here sends an action event that sets the pick name from the text.
		textFieldName = SwingExt.newJTextField(this, this, "", 10);
		toolbar.add(textFieldName);
		buttonPick_c = new AJLJButton(this, this, "c");
		buttonPick_d = new AJLJButton(this, this, "d");
		buttonPick_fm_unk = new AJLJButton(this, this, "?");
		toolbar.add(new JLabel(" "));
		toolbar.add(buttonPick_c);
		toolbar.add(buttonPick_d);
		toolbar.add(buttonPick_fm_unk);
		toolbar.add(new JLabel(" "));
	}
	
	//------------------------------------------------------------

	protected String[] getPickPhasesLabels(Vector phases) {
		// Collects distinct names in the order first seen, always starting with "?". For the
		// school preset this gives "?", "P", "S" and the coda name. Elements that fail the cast
		// are skipped.
		Vector pHases = new Vector();
		pHases.addElement("?");
		for (int i = 0; i < phases.size(); i++) {
			try {
				String phaseName = ((PickPhase)phases.elementAt(i)).name;
				int j;
				for (j = 0; j < pHases.size(); j++) {
					if (((String)pHases.elementAt(j)).equals(phaseName))
						break;
				}
				if (j == pHases.size())
					pHases.addElement(phaseName);
			} catch (Exception e) {
			}
		}
		String[] namesP = new String[pHases.size()];
		pHases.copyInto(namesP);
		return namesP;
	}
	
	//************************************************************

	protected void setHypo71Options(JToolBar toolbar) {
		// GridLayout with one row and zero columns places all added components in a single row.
		JPanel firstPicksPanel = new JPanel();
		firstPicksPanel.setLayout(new GridLayout(1,0,1,1));
		
		buttonPick_e = new AJLJButton(this, this, "e");
		buttonPick_i = new AJLJButton(this, this, "i");
		// The e and i buttons are always created but are shown only outside configuration 1.
		if (seisFrame.getConfiguration() != 1) {
			firstPicksPanel.add(new JLabel(" "));
			firstPicksPanel.add(buttonPick_e);
			firstPicksPanel.add(buttonPick_i);
			firstPicksPanel.add(new JLabel(" "));
		}
		
		buttonPick_P = new AJLJButton(this, this, "P");
		firstPicksPanel.add(buttonPick_P);
		buttonPick_S = new AJLJButton(this, this, "S");
		firstPicksPanel.add(buttonPick_S);
		firstPicksPanel.add(new JLabel(" "));
		// The c button is created in every case but is hidden in configuration 1.
		buttonPick_c = new AJLJButton(this, this, "c");
		if (seisFrame.getConfiguration() != 1)
			firstPicksPanel.add(buttonPick_c);
		
		toolbar.add(firstPicksPanel);
		
		JPanel firstMotPanel = new JPanel();
		firstMotPanel.setLayout(new GridLayout(1,0,1,1));
		
		buttonPick_d = new AJLJButton(this, this, "d");
		firstMotPanel.add(buttonPick_d);
		firstMotPanel.add(new JLabel(" "));
		buttonPick_0 = new AJLJButton(this, this, "0");
		firstMotPanel.add(buttonPick_0);
		buttonPick_1 = new AJLJButton(this, this, "1");
		firstMotPanel.add(buttonPick_1);
		buttonPick_2 = new AJLJButton(this, this, "2");
		firstMotPanel.add(buttonPick_2);
		buttonPick_3 = new AJLJButton(this, this, "3");
		firstMotPanel.add(buttonPick_3);
		buttonPick_4 = new AJLJButton(this, this, "4");
		firstMotPanel.add(buttonPick_4);
		firstMotPanel.add(new JLabel(" "));
		// In configuration 1 the whole first-motion and quality panel is left off the toolbar,
		// although its buttons exist.
		if (seisFrame.getConfiguration() != 1)
			toolbar.add(firstMotPanel);
	}

	//************************************************************

  	public boolean mouseDraggedDisplay(MouseEvent evt) {
		// Drags outside the panel's ixMin..ixMax range are ignored. Otherwise the x position is
		// converted to a time, and that time to a y position on the active seismogram, for the
		// cursor.
		int mouseX = evt.getX();
		int mouseY = evt.getY();

		// check if mouse over panel
		if (mouseX < seisFrame.getActiveGather().seisPanel.ixMin
			|| mouseX > seisFrame.getActiveGather().seisPanel.ixMax)
			return true;

		// get mouse position
		double timeCur = seisFrame.getActiveGather().ixToTime(mouseX);
		int iyCur = seisFrame.getActiveGather().timeToIy(timeCur,
				seisFrame.getActiveGather().activeSeismogram);

		seisFrame.getActiveGather().seisPanel.updatePickCursor(mouseX, mouseY, iyCur, false);
		return true;
  	}

	//************************************************************

  	public boolean mouseMovedDisplay(MouseEvent evt) {
		int mouseX = evt.getX();
		int mouseY = evt.getY();

		// Picks are highlighted only when the move happens on the active gather's own panel.
		if (seisFrame.getActiveGather().seisPanel == evt.getSource())
			seisFrame.getActiveGather().highlightNearestPick(mouseX, mouseY);
    
    	return true;
  	}

	//************************************************************

  	public boolean mousePressedDisplay(MouseEvent evt) {
		// Presses outside the panel's x range return false, whereas drags outside it return true.
		int mouseX = evt.getX();
		int mouseY = evt.getY();
		int ixMouse;

		// check if mouse over panel
		if (mouseX < seisFrame.getActiveGather().seisPanel.ixMin
			|| mouseX > seisFrame.getActiveGather().seisPanel.ixMax)
			return false;
    
		// get nearest pick close to mouse position
		seisFrame.getActiveGather().seisPanel.removePickCursor();
		int ixPickNearest = -1;
		ixMouse = mouseX;
		// Snapping happens only when the panel shows the active gather. A value of -1 means no
		// nearby pick, in which case the cursor stays at the mouse x.
		if (seisFrame.getActiveGather().seisPanel.gather == seisFrame.getActiveGather())
			ixPickNearest = seisFrame.getActiveGather().makeNearestPickActive(mouseX, mouseY);
		if (ixPickNearest >= 0) {
			ixMouse = ixPickNearest;
			// The pick that became active shows its name in the text field.
			if (textFieldName != null)
				textFieldName.setText(seisFrame.getActiveGather().workingPick.name);
		}

		double timeCur = seisFrame.getActiveGather().ixToTime(ixMouse);
		int iyCur = seisFrame.getActiveGather().timeToIy(timeCur,
				seisFrame.getActiveGather().activeSeismogram);
		seisFrame.getActiveGather().seisPanel.newPickCursor(ixMouse, mouseY, iyCur);
    
    	// Records the press position on the panel as its previous point.
    	seisFrame.getActiveGather().seisPanel.prevx = ixMouse;
    	seisFrame.getActiveGather().seisPanel.prevy = mouseY;
		return true;
  	}

	//************************************************************

  	public boolean mouseReleasedDisplay(MouseEvent evt) {
    	// Release needs no action because the pick is committed separately.
    	return true;
	}

	//************************************************************

	/**
	 * Set pick at the maximum zero-to-peak amplitude.
	 */
    protected void setPickAutoAmpZeroToPeakMax() {
		// Logs the equivalent command before the gather does the work.
		seisFrame.writeProcessingMessage(getCommandString());
    	seisFrame.writeEndProcessingMessage();
		seisFrame.getActiveGather().setPickAutoAmpZeroToPeakMax();
    }
    
    //------------------------------------------------------------

	/**
	 * Set pick at the maximum peak-to-peak amplitude within the time window width.
	 */
    protected void setPickAutoAmpPeakToPeakMax() {
		seisFrame.writeProcessingMessage(getCommandString());
    	seisFrame.writeEndProcessingMessage();
    	seisFrame.getActiveGather().setPickAutoAmpPeakToPeakMax(timeWindowWidth);
    }
		
	//*************************************************************
	
    protected void apply() {
		// Any variant other than the two constants does nothing.
		if (variant == MARKZTP) {
			setPickAutoAmpZeroToPeakMax();
		} else if (variant == MARKPTP) {
			setPickAutoAmpPeakToPeakMax();
		}
    }

	//************************************************************
	
	// command info, indexed by variant
	protected String[] commandNames = {"markptp", "markztp"};
    /**
     * Both name arrays are indexed by variant and matched as prefixes by isCommandHandler.
     */
    protected String[] commandNamesShort = {"markp", "markz"};

	/**
	 * Shared by the auto buttons, isCommandHandler, apply and getCommandString.
	 */
	protected int variant = MARKPTP;

    /**
     * Holds the last command passed to applyCommand.
     */
    protected String argumentString = "";
    
    //------------------------------------------------------------

    /**
     * Return true if this object can handle the given command string,
     * false otherwise.
     *
     * @param commandArgument the command string.
     * @return true if this object can handle the given command string,
     * false otherwise.
     */
    public boolean isCommandHandler(String commandArgument) {
		// The match is a case-insensitive prefix test after trimming, and it also sets variant as
		// a side effect. For example, "MarkP wi 1.2" fails "markptp" but matches "markp", giving
		// variant 0.
		String commandArgumentClean = commandArgument.trim().toLowerCase();
		for (int i = 0; i < commandNames.length; i++) {
			if (commandArgumentClean.startsWith(commandNames[i]) ||
				commandArgumentClean.startsWith(commandNamesShort[i])) {
				variant = i;
	    		return true;
	    	}
		}
		return false;
    }
    
	//------------------------------------------------------------

    /**
     * Apply the given command.
     *
     * @param commandArgument the command string.
     * @exception JToolManagerException  if the command is not handled,
     *  or if parsing or execution results in an exception.
     */
    public void applyCommand(String commandArgument) throws JToolManagerException {

		// Besides validating the command, this call sets variant.
		if (!isCommandHandler(commandArgument))
			throw new JToolManagerException("Not command handler: " + commandArgument);
		String argumentToken = " ";

		this.argumentString = commandArgument;
		// Splits on whitespace; the first token is the command name.
		StringTokenizer cmdTokens = new StringTokenizer(this.argumentString);

		try {
			cmdTokens.nextToken(); // skip command name
	
			if (variant == MARKPTP) {
				while (cmdTokens.hasMoreTokens()) {
					argumentToken = cmdTokens.nextToken();
					// A token starting with "wi" must be followed by a number. For "markp wi 1.5"
					// the width becomes 1.5 before apply(). A missing value raises
					// NoSuchElementException, and a value that is not a number is reported by the
					// general catch.
					if (argumentToken.toLowerCase().startsWith("wi")) {
						timeWindowWidth = Double.valueOf(cmdTokens.nextToken()).doubleValue();
					} else {
						throw new JToolManagerException("Parsing command", commandArgument, argumentToken);
					}
				}
				apply();
			} if (variant == MARKZTP) {
				// For markztp any further tokens are ignored.
				apply();
			}
		} catch (NoSuchElementException e) {
			// Reports the token being read when the input ran out.
			throw new JToolManagerException("Parsing command", commandArgument, argumentToken);
		} catch (Exception e) {
			throw new JToolManagerException("Parsing command: " + e.getMessage(), commandArgument, argumentToken);
		}
    }
    
	//------------------------------------------------------------
    /**
     * Return a command string that describes the command
     * represented by this manager.
     *
     * @return a command string that describes the command
     * represented by this manager.
     */
    public String getCommandString() {
	
		// Returns "???" for a negative variant.
		if (variant < 0)
	    	return "???";
		
		String commandString = commandNamesShort[variant];
		// Gives "markp wi 0.8" at the default width, or "markz", which applyCommand accepts again.
		if (variant == MARKPTP)
			commandString = commandString + " wi " + timeWindowWidth;
	    
		return commandString;
    }
    
  	/**
   	 * Internal class to show/hide the pick phase popup menu.
   	 */
	static class PopupListener extends MouseAdapter {
		/**
		 * Holds the manager whose popup this listener shows and hides.
		 */
		private final PickToolManager toolManager;

		/**
		 * Constructs PopupListener.
		 *
		 * @param toolManager the PickToolManager to be bound by the listener.
		 */
    	PopupListener(PickToolManager toolManager) {
			this.toolManager = toolManager;
    	}

    	public void mousePressed(MouseEvent e) {
    		maybeShowPopup(e);
    	}
  	
    	public void mouseReleased(MouseEvent e) {
    		maybeShowPopup(e);
    	}
  
    	private void maybeShowPopup(MouseEvent e) {
    		if (e.isPopupTrigger()) {
				toolManager.pickPhasePopup.show(e.getComponent(),
						e.getX(), e.getY());
    		} else if (e.getID() == MouseEvent.MOUSE_PRESSED) {
				toolManager.pickPhasePopup.setVisible(false);
			}
		}
	}

}
