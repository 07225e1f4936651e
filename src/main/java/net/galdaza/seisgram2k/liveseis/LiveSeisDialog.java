/*
 * Modal AWT dialog for setting up a live seismogram display: segment URL templates are chosen
 * through a SeismogramURLDialog, and four fields set the loop length, display count, wait time and
 * minimum peak-to-peak amplitude. The constructor copies the starting descriptor into
 * liveSeisDesc, and every edit changes only that working copy. Only an Open with valid fields and
 * at least one URL template copies it into the static currentLiveSeisDesc, together with the
 * chosen channel format and binary type. Cancel sets that static value to null, and
 * getLiveSeisDescriptor returns it.
 */
package net.galdaza.seisgram2k.liveseis;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import net.galdaza.awt.AJLButton;
import net.galdaza.awt.AWTExt;
import net.galdaza.awt.MessageDialog;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.Seismogram;
import net.galdaza.seisgram2k.SeismogramURLDialog;
import net.galdaza.seisgram2k.SeisGramText;
import net.galdaza.seisgram2k.SeismogramURL;
import net.galdaza.util.BinaryType;

/**
 * SeisGram2K LiveSeis dialog.
 */

public class LiveSeisDialog extends Dialog implements ActionListener, KeyListener {

	// *** data fields ***

	protected SeisGram2KFrame parentFrame;

	/**
	 * Gather index and URL slot count, kept so the Set... button can pass them on to the URL
	 * dialog.
	 */
	protected int gatherIndex;
	protected int numURLMax;

	protected AJLButton openButton;
	protected AJLButton cancelButton;
	/**
	 * One read-only field per URL slot, numURLMax long, rewritten after each URL selection.
	 */
	protected TextField[] textFieldURL;
	protected AJLButton URLButton;

	protected TextField textFieldNumSegments;
	protected TextField textFieldNumSegmentsDisplay;
	protected TextField textFieldWaitTime;
	protected TextField textFieldMinPeakToPeakAmplitude;

	/**
	 * Format and type for this dialog, seeded from the statics of the last accepted Open, or else
	 * from the constructor's defaults.
	 */
	protected String channelFormat = null;
	protected String binaryType = null;

	/**
	 * Working copy changed by the fields and the URL dialog; it reaches currentLiveSeisDesc only
	 * through a valid Open.
	 */
	protected LiveSeisDescriptor liveSeisDesc;

	// static fields
	static protected String currentChannelFormat = null;
	/**
	 * Static, so the format and type accepted in one dialog become the starting choice of the next
	 * one.
	 */
	static protected String currentBinaryType = null;
	/**
	 * Static result: set to the starting descriptor by the constructor, replaced by a copy on a
	 * valid Open, and set to null on Cancel.
	 */
	static public LiveSeisDescriptor currentLiveSeisDesc = null;

	// *** constructors, initialization, parameter reset ***

	/**
	 * Constructs a new LiveSeisDialog
	 */

	public LiveSeisDialog(SeisGram2KFrame parentFrame, int numURLMax, int gatherIndex, String[] channelFormatsRead,
			String defaultChannelFormat, String[] binaryTypes, String defaultBinaryType,
			LiveSeisDescriptor startingLiveSeisDesc) {

		// The true argument makes the dialog modal on the parent's window.
		super(parentFrame.getJFrame(), SeisGramText.LIVESEIS_DIALOG_TITLE, true);
		this.parentFrame = parentFrame;
		this.gatherIndex = gatherIndex;
		this.numURLMax = numURLMax;

		// A previously accepted choice overrides the defaults passed in.
		if (currentChannelFormat == null)
			channelFormat = defaultChannelFormat;
		else
			channelFormat = currentChannelFormat;
		if (currentBinaryType == null)
			binaryType = defaultBinaryType;
		else
			binaryType = currentBinaryType;

		// The result starts as the caller's descriptor, so closing the window, or an Open with no
		// URL templates, leaves it unchanged.
		currentLiveSeisDesc = startingLiveSeisDesc;
		if (currentLiveSeisDesc != null)
			liveSeisDesc = new LiveSeisDescriptor(currentLiveSeisDesc);
		else
			liveSeisDesc = new LiveSeisDescriptor(0, numURLMax);

		// listen for window close button
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing by the window button clears the working copy's templates and hides the
				// dialog; currentLiveSeisDesc is not touched.
				for (int i = 0; i < liveSeisDesc.segmentURLTemplate.length; i++)
					liveSeisDesc.segmentURLTemplate[i] = null;
				setVisible(false);
			}
		});

		// build buttons
		openButton = new AJLButton(this, this, SeisGramText.OPEN);
		cancelButton = new AJLButton(this, this, SeisGramText.CANCEL);

		// build layout
		setLayout(new BorderLayout(0, 1));

		// build data panels
		Panel urlPanel = new Panel();
		urlPanel.setLayout(new GridLayout(0, 1));
		Panel[] panel1 = new Panel[numURLMax];
		textFieldURL = new TextField[numURLMax];
		for (int i = 0; i < numURLMax; i++) {
			panel1[i] = new Panel();
			panel1[i].setLayout(new FlowLayout());
			String urlName;
			// Slots beyond the templates present show a bare "URL: " label, and a template with a
			// null name is shown as empty.
			if (liveSeisDesc.segmentURLTemplate != null && liveSeisDesc.segmentURLTemplate.length > i) {
				urlName = liveSeisDesc.segmentURLTemplate[i].URLname;
				if (urlName == null)
					urlName = "";
				textFieldURL[i] = new TextField("URL: " + urlName, 50);
			} else {
				textFieldURL[i] = new TextField("URL: ", 50);
			}
			// The URL text is display-only; URLs change only through the Set... button.
			textFieldURL[i].setEditable(false);
			textFieldURL[i].setBackground(Color.lightGray);
			panel1[i].add(textFieldURL[i]);
			urlPanel.add(panel1[i]);
		}

		Panel panel2 = new Panel();
		URLButton = new AJLButton(this, this, SeisGramText.SET + "...");
		panel2.add(URLButton);

		Panel dataPanel = new Panel();
		dataPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		dataPanel.add(urlPanel);
		dataPanel.add(panel2);

		// build general panels
		Panel panelGen = new Panel();
		panelGen.setLayout(new GridLayout(0, 1));

		Panel panel3 = new Panel();
		panel3.setLayout(new FlowLayout(FlowLayout.RIGHT));
		panel3.add(new Label(SeisGramText.NUMBER_SEGMENTS_IN_LOOP + ":", Label.RIGHT));
		// Each numeric field starts from the working descriptor's current value.
		textFieldNumSegments = AWTExt.newTextField(this, this, String.valueOf(liveSeisDesc.numSegments), 6);
		panel3.add(textFieldNumSegments);
		panelGen.add(panel3);

		Panel panel4 = new Panel();
		panel4.setLayout(new FlowLayout(FlowLayout.RIGHT));
		panel4.add(new Label(SeisGramText.NUMBER_SEGMENTS_TO_DISPLAY + ":", Label.RIGHT));
		textFieldNumSegmentsDisplay = AWTExt.newTextField(this, this, String.valueOf(liveSeisDesc.numSegmentsDisplay),
				6);
		panel4.add(textFieldNumSegmentsDisplay);
		panelGen.add(panel4);

		Panel panel5 = new Panel();
		panel5.setLayout(new FlowLayout(FlowLayout.RIGHT));
		panel5.add(new Label(SeisGramText.WAIT_TIME + " :", Label.RIGHT));
		textFieldWaitTime = AWTExt.newTextField(this, this, String.valueOf(liveSeisDesc.waitTime), 6);
		panel5.add(textFieldWaitTime);
		panelGen.add(panel5);

		Panel panel6 = new Panel();
		panel6.setLayout(new FlowLayout(FlowLayout.RIGHT));
		panel6.add(new Label(SeisGramText.MIN_P2P_AMP + " :", Label.RIGHT));
		textFieldMinPeakToPeakAmplitude = AWTExt.newTextField(this, this,
				String.valueOf(liveSeisDesc.minPeakToPeakAmplitude), 6);
		panel6.add(textFieldMinPeakToPeakAmplitude);
		panelGen.add(panel6);

		dataPanel.add(panelGen);

		// build button panel
		Panel butPanel = new Panel();
		butPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		butPanel.add(openButton);
		butPanel.add(cancelButton);

		// panelGen was added to dataPanel above, but an AWT component has only one parent, so the
		// add on the next line moves it into the centre region.
		add("North", dataPanel);
		add("Center", panelGen);
		add("South", butPanel);
		// pack sizes the dialog to its preferred layout before it is first shown.
		pack();

		setEnabled(true);

	}

	/**
	 * Shows the URL dialog seeded with the current templates, format and type, centred near this
	 * one. A non-empty result replaces the working templates and adopts the URL dialog's format
	 * and type. An empty result leaves all three as they were. The array is returned as received.
	 */
	protected SeismogramURL[] getSeismogramURLs(int numURLMax, int gatherIndex) {
		SeismogramURLDialog urlDialog = new SeismogramURLDialog(parentFrame, numURLMax, liveSeisDesc.segmentURLTemplate,
				gatherIndex, null, null, Seismogram.channelFormatsRead, channelFormat, BinaryType.binaryTypes,
				binaryType, true, false);
		AWTExt.setLocationToCenter(urlDialog, this, this.getLocationOnScreen(), 0.1);
		urlDialog.show();
		SeismogramURL[] seisGramURL = urlDialog.getURLs();
		if (seisGramURL.length > 0) {
			channelFormat = urlDialog.getCurrentChannelFormat();
			binaryType = urlDialog.getCurrentBinaryType();
			liveSeisDesc.segmentURLTemplate = seisGramURL;
		}
		// Results are read before dispose releases the URL dialog.
		urlDialog.dispose();

		return (seisGramURL);
	}

	public void actionPerformed(ActionEvent e) {

		if (e.getSource().equals(URLButton)) {
			getSeismogramURLs(numURLMax, gatherIndex);
			// Rewrites one field per working template whether or not the URL dialog changed them;
			// pack then resizes the dialog to fit longer names.
			for (int i = 0; i < liveSeisDesc.segmentURLTemplate.length; i++) {
				textFieldURL[i].setText("URL: " + liveSeisDesc.segmentURLTemplate[i].URLname);
			}
			pack();
		}

		else if (e.getSource().equals(textFieldNumSegments))
			textFieldNumSegmentsValidate();

		else if (e.getSource().equals(textFieldNumSegmentsDisplay))
			textFieldNumSegmentsDisplayValidate();

		else if (e.getSource().equals(textFieldWaitTime))
			textFieldWaitTimeValidate();

		else if (e.getSource().equals(textFieldMinPeakToPeakAmplitude))
			textFieldMinPeakToPeakAmplitudeValidate();

		else if (e.getSource().equals(cancelButton)) {
			// Cancel drops the result, so getLiveSeisDescriptor returns null afterwards.
			currentLiveSeisDesc = null;
			setVisible(false);
		}

		else if (e.getSource().equals(openButton)) {
			// All four fields are parsed here as well, so values typed without pressing Enter are
			// still taken before the validity check.
			textFieldNumSegmentsValidate();
			textFieldNumSegmentsDisplayValidate();
			textFieldWaitTimeValidate();
			textFieldMinPeakToPeakAmplitudeValidate();
			// On invalid parameters an error box is shown and the dialog stays open for
			// correction.
			if (!liveSeisDesc.fieldsAreValid()) {
				new MessageDialog(parentFrame.getJFrame(), this.getLocationOnScreen(),
						SeisGramText.ERROR + ": " + SeisGramText.LIVESEIS_DIALOG_TITLE,
						SeisGramText.ERROR_INVALID_LIVE_SEIS_PARAMETERS, SeisGramText.OK);
			} else {
				// The stored result is a new copy, separate from the working object; with no
				// templates the dialog closes and the previous result stays.
				if (liveSeisDesc.segmentURLTemplate.length > 0) {
					currentChannelFormat = channelFormat;
					currentBinaryType = binaryType;
					currentLiveSeisDesc = new LiveSeisDescriptor(liveSeisDesc);
				}
				setVisible(false);
			}
		}

	}

	/**
	 * Parses the field into the descriptor. Text that is not an integer keeps the old value, and
	 * the field is always rewritten from the descriptor. Example: with an old value of 10, the
	 * text "5.0" fails integer parsing, so the field reverts to "10".
	 */
	protected void textFieldNumSegmentsValidate() {
		try {
			int i = Integer.valueOf(textFieldNumSegments.getText()).intValue();
			liveSeisDesc.numSegments = i;
		} catch (NumberFormatException e) {
		}
		textFieldNumSegments.setText(String.valueOf(liveSeisDesc.numSegments));
	}

	protected void textFieldNumSegmentsDisplayValidate() {
		try {
			int i = Integer.valueOf(textFieldNumSegmentsDisplay.getText()).intValue();
			liveSeisDesc.numSegmentsDisplay = i;
		} catch (NumberFormatException e) {
		}
		textFieldNumSegmentsDisplay.setText(String.valueOf(liveSeisDesc.numSegmentsDisplay));
	}

	/**
	 * The same pattern for a double: "1e3" is accepted and shown again as "1000.0", while "abc"
	 * restores the previous value.
	 */
	protected void textFieldWaitTimeValidate() {
		try {
			double f = Double.valueOf(textFieldWaitTime.getText()).doubleValue();
			liveSeisDesc.waitTime = f;
		} catch (NumberFormatException e) {
		}
		textFieldWaitTime.setText(String.valueOf(liveSeisDesc.waitTime));
	}

	protected void textFieldMinPeakToPeakAmplitudeValidate() {
		try {
			double f = Double.valueOf(textFieldMinPeakToPeakAmplitude.getText()).doubleValue();
			liveSeisDesc.minPeakToPeakAmplitude = f;
		} catch (NumberFormatException e) {
		}
		textFieldMinPeakToPeakAmplitude.setText(String.valueOf(liveSeisDesc.minPeakToPeakAmplitude));
	}

	/**
	 * Returns the static result rather than this dialog's working copy, so it reflects the last
	 * Open, Cancel or setLiveSeisDescriptor from any dialog.
	 */
	public LiveSeisDescriptor getLiveSeisDescriptor() {
		return (currentLiveSeisDesc);
	}

	public void setLiveSeisDescriptor(LiveSeisDescriptor liveSeisDesc) {
		currentLiveSeisDesc = liveSeisDesc;
	}

	/**
	 * Key events need no action here; all three key callbacks are empty.
	 */
	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

}
