/*
 * Convolves or deconvolves the gathers in a frame with the traces of a chosen master gather,
 * driven from a toolbar or from a text command. The settings are the type, the master gather
 * index, the master reference feature and the water level. The constructor reads them first from
 * frame parameters; later `actionPerformed` reads them from the toolbar widgets and `applyCommand`
 * from a command string. Both paths store them in fields and on the shared `Convolve` object
 * before calling `apply`. `apply` loads the master gather's time series into `Convolve` and finds
 * the offset to the reference feature. It then passes `Convolve` and that offset to the frame's
 * frequency-process routine, together with the settings string from `getCommandString`.
 */
package net.galdaza.seisgram2k.toolmanager;

import java.awt.event.ActionEvent;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import net.galdaza.freq.Convolve;
import net.galdaza.freq.FilterException;
import net.galdaza.math.TimeSeries;
import net.galdaza.seisgram2k.GatherPanel;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.SeisGramText;
import net.galdaza.swing.AJLJButton;
import net.galdaza.swing.JToolManager;
import net.galdaza.swing.JToolManagerException;
import net.galdaza.swing.SwingExt;

public class ConvolveToolManager extends JToolManager {

    /**
     * Names offered in the editable master-reference combo; any other typed text is also passed to
     * `getOffsetToFeature`, and a NaN result is reported as a missing feature.
     */
    public static final String REF_CENTER = "WINDOW_CENTER";
    public static final String REF_START = "WINDOW_START";
    public static final String REF_ZERO_TO_PEAK_MAX = "0-P_max";

    protected String[] masterReferenceNames = {
	REF_CENTER,
	REF_START,
	REF_ZERO_TO_PEAK_MAX
    };

    /**
     * Default reference until a parameter, the combo or a `ref` command token replaces it.
     */
    protected String masterReferenceName = REF_CENTER;

    protected SeisGram2KFrame seisFrame = null;
    protected Convolve convolve;
    protected AJLJButton buttonApplyConvolve;
    protected JTextField textFieldMasterIndex;
    protected JComboBox choiceType, masterReference;
    protected JTextField textFieldWaterLevel;

    /**
     * Position of the master gather in the frame's gather list.
     */
    protected int masterIndex = 0;
    /**
     * Never changed in this class, so every feature lookup passes 0 as its first argument.
     */
    protected int masterIndexSeis = 0;
    protected double masterRefTime = 0.;

    protected String[] typeNames = {
	"CONVOLUTION",
	"DECONVOLUTION"};

    /**
     * -1 stands for unparsable text; after each `setWaterLevel` the field is re-read from
     * `Convolve`, so it holds the value `Convolve` keeps.
     */
    protected double waterLevel = -1.;

    /**
     * Variant 0 selects `commandNamesShort[0]`, "con", in `getCommandString`.
     */
    protected static final int DEFAULT = 0;

    public ConvolveToolManager(SeisGram2KFrame frame) {
	this.seisFrame = frame;
	updateLabel();

	// create new
	convolve = new Convolve(SeisGramText.getLocaleString(), null);

	// xml or command line setup
	String str;
	// Each parameter is handled on its own; a failure is reported and the earlier default is kept,
	// so one bad value does not stop the rest.
	try {
	    str = null;
	    if ((str = seisFrame.getParameter("freq.convolve.type")) != null) {
		convolve.setType(str);
	    }
	} catch (FilterException e) {
	    seisFrame.writeMessage("ERROR: " + e.toString());
	}
	str = null;
	if ((str = seisFrame.getParameter("freq.convolve.master.ref")) != null) {
	    masterReferenceName = str;
	}
	try {
	    str = null;
	    if ((str = seisFrame.getParameter("freq.convolve.master.index")) != null) {
		masterIndex = Integer.parseInt(str);
	    }
	} catch (Exception e) {
	    seisFrame.writeMessage("ERROR: " + e.toString());
	    // A non-integer index falls back to gather 0.
	    masterIndex = 0;
	}
	try {
	    str = null;
	    if ((str = seisFrame.getParameter("freq.convolve.waterlevel")) != null) {

		try {
		    waterLevel = Double.parseDouble(str);
		} catch (Exception E) {
		    // Unparsable text is still passed on as -1, leaving `Convolve` to accept or reject it.
		    waterLevel = -1.;
		}
		convolve.setWaterLevel(waterLevel);
		waterLevel = convolve.getWaterLevel();
	    }
	} catch (FilterException e) {
	    seisFrame.writeMessage("ERROR: " + e.toString());
	}

	// Field initializers run before the constructor body, so these assignments replace the empty
	// arrays declared further down.
	commandNames = new String[]{"convolve"};
	commandNamesShort = new String[]{"con"};
    }

    public void updateLabel() {
	label = SeisGramText.CONVOLVE;
	button = new AJLJButton(seisFrame, seisFrame, label + "...");
    }

    public void layoutComponents(JToolBar toolbar) {
	toolbar.add(new JLabel(label + ":"));
	toolbar.addSeparator();

	buttonApplyConvolve = new AJLJButton(this, this, SeisGramText.APPLY);
	toolbar.add(buttonApplyConvolve);
	toolbar.addSeparator();

	toolbar.add(new JLabel(SeisGramText.MASTER_INDEX + ":", JLabel.RIGHT));
	textFieldMasterIndex = SwingExt.newJTextField(this, this, String.valueOf(masterIndex), 5);
	toolbar.add(textFieldMasterIndex);
	toolbar.addSeparator();

	toolbar.add(new JLabel(SeisGramText.TYPE + ":", JLabel.RIGHT));
	choiceType = SwingExt.newChoice(this, typeNames);
	// Shows whatever type the `freq.convolve.type` parameter left on `Convolve`.
	choiceType.setSelectedItem(convolve.getType());
	toolbar.add(choiceType);
	toolbar.addSeparator();

	toolbar.add(new JLabel(SeisGramText.MASTER_REF_TIME + ":", JLabel.RIGHT));
	masterReference = SwingExt.newChoice(this, masterReferenceNames);
	// Editable so a feature name outside the three listed can be typed in.
	masterReference.setEditable(true);
	masterReference.setSelectedItem(masterReferenceName);
	toolbar.add(masterReference);
	toolbar.addSeparator();

	toolbar.add(new JLabel(SeisGramText.WATER_LEVEL + ":", JLabel.RIGHT));
	textFieldWaterLevel = SwingExt.newJTextField(this, this, String.valueOf(convolve.getWaterLevel()), 5);
	toolbar.add(textFieldWaterLevel);

	toolbar.validate();
    }

    public void updateComponents() {
    }

    public void setAWTStates() {
	// Monitor gathers and an empty frame disable the tool.
	button.setEnabled(seisFrame.getActiveGather() != null && !seisFrame.getActiveGather().isMonitor());
    }

    public void actionPerformed(ActionEvent e) {

	// The apply branch validates every setting, reporting each problem, and only calls `apply`
	// when none failed.
	if (e.getSource().equals(buttonApplyConvolve)) {
	    boolean error = false;

	    // check master_index
	    int tempMasterIndex = -1;
	    try {
		tempMasterIndex = Integer.parseInt(textFieldMasterIndex.getText());

	    } catch (NumberFormatException ex) {
		error = true;
	    }
	    if (seisFrame.getGatherListElementAt(tempMasterIndex) == null) {
		seisFrame.writeMessage(SeisGramText.ERROR_MASTER_INDEX_NOT_FOUND);
		error = true;
	    } else {
		masterIndex = tempMasterIndex;
	    }
	    textFieldMasterIndex.setText(String.valueOf(masterIndex));

	    // check type
	    try {
		convolve.setType((String) choiceType.getSelectedItem());
	    } catch (FilterException ex) {
		seisFrame.writeMessage("ERROR: " + ex.toString());
		error = true;
	    }

	    // check master_reference
	    masterReferenceName = (String) this.masterReference.getSelectedItem();
	    // Uses `masterIndex` as it now stands, so after a rejected index the feature is looked up
	    // in the previously valid master gather.
	    masterRefTime = seisFrame.getGatherListElementAt(masterIndex).getOffsetToFeature(masterIndexSeis, masterReferenceName.trim());
	    if (Double.isNaN(masterRefTime)) {
		seisFrame.writeMessage(SeisGramText.ERROR_MASTER_FEATURE_NOT_FOUND);
		error = true;
	    }

	    // check water level
	    try {
		// Unparsable text keeps the previous water level rather than raising an error.
		waterLevel = Double.parseDouble(textFieldWaterLevel.getText());
	    } catch (NumberFormatException ex) {
		// dont do anything
	    }
	    try {
		convolve.setWaterLevel(waterLevel);
	    } catch (FilterException ex) {
		seisFrame.writeMessage("ERROR: " + ex.toString());
		error = true;
	    }
	    waterLevel = convolve.getWaterLevel();

	    if (error) {
		return;
	    }

	    // apply
	    variant = DEFAULT;
	    try {
		apply();
	    } catch (FilterException ex) {
		seisFrame.writeMessage("ERROR: " + ex.toString());
	    }
	} else if (e.getSource().equals(textFieldMasterIndex)) {
	    // check master_index
	    try {
		int tempMasterIndex = Integer.parseInt(textFieldMasterIndex.getText());
		if (seisFrame.getGatherListElementAt(tempMasterIndex) == null) {
		    seisFrame.writeMessage(SeisGramText.ERROR_MASTER_INDEX_NOT_FOUND);
		} else {
		    masterIndex = tempMasterIndex;
		}
	    } catch (NumberFormatException ex) {
		// dont do anything
	    }
	    textFieldMasterIndex.setText(String.valueOf(masterIndex));

	} else if (e.getSource().equals(masterReference)) {
	    // check master_reference
	    masterReferenceName = (String) this.masterReference.getSelectedItem();
	    // Selecting a reference only checks that the feature exists; the stored time is recomputed
	    // in `apply`.
	    masterRefTime = seisFrame.getGatherListElementAt(masterIndex).getOffsetToFeature(masterIndexSeis, masterReferenceName.trim());
	    if (Double.isNaN(masterRefTime)) {
		seisFrame.writeMessage(SeisGramText.ERROR_MASTER_FEATURE_NOT_FOUND);
	    }

	} else if (e.getSource().equals(textFieldWaterLevel)) {
	    // check water level
	    try {
		// Same water-level handling as the apply branch, but a rejected value only produces a
		// message.
		waterLevel = Double.parseDouble(textFieldWaterLevel.getText());
	    } catch (NumberFormatException ex) {
		// dont do anything
	    }
	    try {
		convolve.setWaterLevel(waterLevel);
	    } catch (FilterException ex) {
		seisFrame.writeMessage("ERROR: " + ex.toString());
	    }
	    waterLevel = convolve.getWaterLevel();
	}
    }

    /**
     * Recomputes the feature offset from the gather whose buffers were just loaded, so a NaN here
     * aborts silently apart from the message.
     */
    protected void apply() throws FilterException {
	// get buffers and Channels from master index
	GatherPanel gp = seisFrame.getGatherListElementAt(masterIndex);
	TimeSeries[] master_buffers = gp.getAllTimeSeries();
	convolve.setMasterTimeSeries(master_buffers);
	// get master Feature
	masterRefTime = gp.getOffsetToFeature(masterIndexSeis, masterReferenceName.trim());
	if (Double.isNaN(masterRefTime)) {
	    seisFrame.writeMessage(SeisGramText.ERROR_MASTER_FEATURE_NOT_FOUND);
	    return;
	}

	try {
	    // A `FilterException` from the settings check propagates to the caller, which reports it.
	    convolve.checkSettings();
	} catch (FilterException e) {
	    // rethrow
	    throw e;
	}

	// construct arguments
	Object[] objArray = new Object[2];
	// Convolution passes the negated offset and deconvolution the offset itself; e.g. an offset of
	// 2.5 gives -2.5 and 2.5 respectively.
	if (convolve.getType() == "CONVOLUTION") {
	    objArray[0] = new Double(-masterRefTime);
	} else {
	    objArray[0] = new Double(masterRefTime);
	}

	// apply
	seisFrame.applyFreqProcess(convolve, objArray, getCommandString());
    }

    /**
     * Empty until the constructor fills them; the two arrays are indexed in parallel.
     */
    protected String[] commandNames = new String[0];
    protected String[] commandNamesShort = new String[0];
    protected int variant = 0;
    protected String argumentString = "";

    /**
     * Matches only the first word, lowercased; with no space `indexOf` returns -1, `substring`
     * throws, and the whole trimmed string is compared. E.g. "CON master 1" yields "con", which
     * matches `commandNamesShort[0]`. As a side effect `variant` is set to the matching index.
     */
    public boolean isCommandHandler(String commandName) {
	String cmd = commandName.trim().toLowerCase();
	try {
	    cmd = cmd.substring(0, cmd.indexOf(' '));
	} catch (Exception e) {
	}
	for (int i = 0; i < commandNames.length; i++) {
	    if (cmd.equals(commandNames[i])
		    || cmd.equals(commandNamesShort[i])) {
		variant = i;
		return true;
	    }
	}
	return false;
    }

    /**
     * Arguments are keyword/value pairs whose keywords are matched by their first two letters,
     * e.g. "con master 1 type DECONVOLUTION ref 0-P_max wa 0.01". Tokens are applied in order, so
     * `master` must come before `ref` for the feature to be looked up in the intended gather.
     */
    public void applyCommand(String commandString) throws JToolManagerException {
	if (!isCommandHandler(commandString)) {
	    throw new JToolManagerException("Not command handler: " + commandString);
	}
	String lastToken = " ";
	argumentString = commandString;
	StringTokenizer st = new StringTokenizer(argumentString);
	try {
	    // Skips the command word already checked by `isCommandHandler`.
	    st.nextToken();	// should be the command name
	    if (variant >= 0) {
		while (st.hasMoreTokens()) {
		    lastToken = st.nextToken();
		    if (lastToken.toLowerCase().startsWith("ma")) {
			masterIndex = Integer.parseInt(st.nextToken());
		    } else if (lastToken.toLowerCase().startsWith("ty")) {
			convolve.setType(st.nextToken());
		    } else if (lastToken.toLowerCase().startsWith("re")) {
			masterReferenceName = st.nextToken();
			masterRefTime = seisFrame.getGatherListElementAt(masterIndex).getOffsetToFeature(masterIndexSeis, masterReferenceName);
		    } else if (lastToken.toLowerCase().startsWith("wa")) {
			convolve.setWaterLevel(Double.parseDouble(st.nextToken()));
			waterLevel = convolve.getWaterLevel();
		    } else {
			// An unrecognized keyword aborts before `apply`; settings from earlier tokens remain
			// changed.
			throw new JToolManagerException("Parsing or applying command", commandString, lastToken);
		    }
		}
		// Runs only after every token has been consumed.
		apply();
	    }
	} catch (NoSuchElementException ex) {
	    // Raised when a keyword has no following value.
	    throw new JToolManagerException("Parsing or applying command", commandString, lastToken);
	} catch (FilterException ex) {
	    throw new JToolManagerException("Parsing or applying command" + ": ERROR: " + ex.toString(), commandString, lastToken);
	} catch (Exception ex) {
	    // Catches other failures, such as a `NumberFormatException` from a non-numeric index or
	    // water level, and includes `lastToken` to show where parsing stopped.
	    throw new JToolManagerException("Parsing or applying command" + ": " + ex.getMessage(), commandString, lastToken);
	}
    }

    /**
     * Builds a string that `applyCommand` can parse back, since `master`, `type`, `ref` and `wa`
     * match its two-letter prefixes; e.g. "con master 1 type CONVOLUTION ref WINDOW_CENTER wa
     * 0.01".
     */
    public String getCommandString() {
	if (variant < 0) {
	    return "???";
	}

	String cmdRootString = commandNamesShort[variant];
	String cmd = cmdRootString +
		" master " + masterIndex +
		" type " + convolve.getType() +
		" ref " + masterReferenceName.trim() +
		" wa " + convolve.getWaterLevel();
	
	return cmd;
    }
}
