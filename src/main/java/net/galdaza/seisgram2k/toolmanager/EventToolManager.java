/*
 * For an event described by frame parameters, either shows the event's text in a window or posts
 * the frame's pick list as XML to the event URL. The toolbar buttons and the commands
 * "eventinfo"/"ein" and "sendpicks"/"spk" all set `variant` and call `apply`, which dispatches on
 * it. `sendPicks` opens a connection and passes it to `writePicks`. `writePicks` echoes the XML to
 * standard output, writes it to the connection, then reads and prints the server's reply.
 * `writePickList` writes the selected picks as Reading elements for both outputs.
 */
package net.galdaza.seisgram2k.toolmanager;

import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.URLConnection;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JToolBar;

import net.galdaza.io.ASCIIOutputStream;
import net.galdaza.net.GeneralURLConnection;
import net.galdaza.seisgram2k.SeisGram2KFrame;
import net.galdaza.seisgram2k.SeisGramText;
import net.galdaza.seisgram2k.SeisPick;
import net.galdaza.swing.AJLJButton;
import net.galdaza.swing.JTextFrame;
import net.galdaza.swing.JToolManager;
import net.galdaza.swing.JToolManagerException;
import net.galdaza.swing.SwingExt;
import net.galdaza.util.StringExt;

import sdsu.io.ASCIIInputStream;

public class EventToolManager extends JToolManager {
    
    protected SeisGram2KFrame seisFrame = null;
    
    protected AJLJButton buttonSendPicks, buttonEventInfo;
    
    /**
     * Set when any of `event.id`, `event.url` or `event.info` is given; `setAWTStates` uses it to
     * enable the tool button.
     */
    boolean eventExists = false;
    /**
     * Written as the Event element's id attribute; stays -1 without an `event.id` parameter.
     */
    protected long eventIdNumber = -1L;
    protected String eventURL = null;
    protected String eventInformation = null;
    protected String eventProtocol = null;
    /**
     * When false, `writePickList` skips picks whose status is existing unless their source is
     * `PICK_SOURCE`.
     */
    protected boolean sendall = true;
    
    
    /**
     * These values double as indexes into `commandNames` and `commandNamesShort`, so
     * `isCommandHandler` maps "eventinfo"/"ein" to 0 and "sendpicks"/"spk" to 1.
     */
    protected static final int EVENT_INFO = 0;
    protected static final int SEND_PICKS = 1;
    
    public EventToolManager(SeisGram2KFrame frame) {
	this.seisFrame = frame;
	updateLabel();
	
	// Replaces the empty arrays from the field initializers, which run before the constructor
	// body.
	commandNames = new String[]{
	    "eventinfo", 
	    "sendpicks"
	};
	commandNamesShort = new String[]{
	    "ein", 
	    "spk"
	};
	
	// xml or command line setup
	String str = null;
	if ((str = seisFrame.getParameter("event.id")) != null) {
	    eventIdNumber = Long.valueOf(str).longValue();
	    eventExists = true;
	}
	if ((str = seisFrame.getParameter("event.url")) != null) {
	    eventURL = str;
	    eventExists = true;
	}
	if ((str = seisFrame.getParameter("event.info")) != null) {
	    eventInformation = str;
	    // replace newline chars
	    eventInformation = StringExt.replace(eventInformation, "\\n", "\n");
	    eventExists = true;
	}
	str = null;
	if ((str = seisFrame.getParameter("event.protocol")) != null) {
	    eventProtocol = str;
	}
	// Defaults to sending all picks when the parameter is absent.
	sendall = seisFrame.getTrueFalseParameter(true, "event.sendall");
	
    }
    
    public void updateLabel() {
	label = SeisGramText.EVENT;
	button = new AJLJButton(seisFrame, seisFrame, label + "...");
    }
    
    public void layoutComponents(JToolBar toolbar) {
	toolbar.add(new JLabel(label + ":"));
	toolbar.addSeparator();
	
	    buttonEventInfo = new AJLJButton(this, this, SeisGramText.EVENT_INFO);
	    toolbar.add(buttonEventInfo);
	
	    buttonSendPicks  = new AJLJButton(this, this, SeisGramText.SEND_PICKS);
	    toolbar.add(buttonSendPicks);
	
	toolbar.addSeparator();
	toolbar.addSeparator();
	toolbar.addSeparator();
	
	toolbar.validate();
    }
    
    // call this method when Event info or URL changes
    public void updateComponents() {
	// Must run after `layoutComponents`, since both buttons are created there.
	buttonSendPicks.setEnabled(eventURL != null);
	buttonEventInfo.setEnabled(eventInformation != null);
    }
    
    public void setAWTStates() {
	button.setEnabled(eventExists && (seisFrame.getActiveGather() != null));
    }
    
    public void actionPerformed(ActionEvent e) {
	
	if (e.getSource().equals(buttonEventInfo)) {
	    variant = EVENT_INFO;
	} else if (e.getSource().equals(buttonSendPicks)) {
	    variant = SEND_PICKS;
	} else {
	    // Events from any other source are ignored.
	    return;
	}
	apply();
    }
    
    protected void apply() {
	if (variant == EVENT_INFO) {
	    displayEventInfo();
	}
	else if (variant == SEND_PICKS) {
	    sendPicks();
	}
    }
    
    
    
    private void displayEventInfo() {
	JTextFrame dialog = new JTextFrame(SeisGramText.EVENT_INFO, null, eventInformation, SeisGramText.CLOSE, seisFrame.getIconImage(), null);
	SwingExt.setLocationToCenter(dialog, seisFrame, seisFrame.getLocationOnScreen());
	dialog.show();
    }
    
    /**
     * Returns -1 when no URL is configured or the connection cannot be opened; otherwise returns
     * `writePicks`' result.
     */
    private int sendPicks() {
	if (eventURL == null) {
	    return -1;
	}
	URLConnection urlConn = null;
	try {
	    // open URLConnection to event server
	    urlConn = GeneralURLConnection.openURLConnection(null, eventURL);
	    seisFrame.writeMessage("Writing picks to URL: " + urlConn + "...");
	    if (urlConn == null) {
		throw new Exception();
	    }
	    // Both flags are set before any stream is requested: output to send the XML body, input to
	    // read the reply.
	    urlConn.setDoOutput(true);
	    urlConn.setDoInput(true);
	} catch (Exception e) {
	    seisFrame.writeMessage("_READY");
	    String str = "ERROR: Opening event URL: " + e;
	    System.out.println(str);
	    seisFrame.writeMessage(str);
	    return -1;
	}
	int nPicks = writePicks(urlConn, eventIdNumber, eventProtocol);
	seisFrame.writeMessage(" " + nPicks + " reading lines written.");
	return nPicks;
    }
    
    // returns number of readings written, or -1 on error
    public int writePicks(URLConnection urlConn, long eventId, String format) {
	
	if (urlConn == null) return 0;
	
	// `tab` separates elements in the body sent to the connection. `CGI_BIN_EARTHWORM` joins them
	// with spaces; null and every other format keep the line separator.
	String lineSeparator = System.getProperty("line.separator");
	String tab = System.getProperty("line.separator");
	if (format != null) {
	    if (format.equalsIgnoreCase("CGI_BIN_EARTHWORM")) {
		tab = " ";
	    } else if (format.equalsIgnoreCase("XML_STANDARD")) {
		tab = System.getProperty("line.separator");
	    } else if (format.equalsIgnoreCase("NON_LIN_LOC_XML")) {
		tab = System.getProperty("line.separator");
	    }
	}
	
	// write to system.out for debug
	try {
	    ASCIIOutputStream outStream = new ASCIIOutputStream(System.out);
	    outStream.writeWord("<?xml version=\"1.0\"?>" + lineSeparator);
	    outStream.writeWord("<Event id=\"" + eventId + "\">" + lineSeparator);
	    outStream.writeWord("<ReadingList format=\"" + SeisPick.getFileFormatString() + "\">" + lineSeparator);
	    writePickList(outStream, "", lineSeparator);
	    outStream.writeWord("</ReadingList>" + lineSeparator);
	    outStream.writeWord("</Event>" + lineSeparator);
	    outStream.flush();
	} catch (Exception e) {
	}
	
	// write to urlConn
	ASCIIOutputStream outStream = null;
	int numReadings = 0;
	try {
	    // The body is buffered, and `close` at the end flushes it out over the connection.
	    outStream = new ASCIIOutputStream(new BufferedOutputStream(urlConn.getOutputStream()));
	    if (outStream == null) {
		throw new Exception();
	    }
	    outStream.writeWord("<?xml version=\"1.0\"?>" + tab);
	    outStream.writeWord("<Event id=\"" + eventId + "\">" + tab);
	    outStream.writeWord("<ReadingList format=\"" + SeisPick.getFileFormatString() + "\">" + tab);
	    numReadings = writePickList(outStream, "", tab);
	    outStream.writeWord("</ReadingList>" + tab);
	    // The closing tag always ends with a line separator, whatever `tab` is.
	    outStream.writeWord("</Event>" + lineSeparator);
	    outStream.close();
	    outStream = null;
	} catch (Exception e) {
	    outStream = null;
	    seisFrame.writeMessage("_READY");
	    String str = "ERROR: Writing to event URL: " + e;
	    System.out.println(str);
	    seisFrame.writeMessage(str);
	    return -1;
	}
	
	// read result from server
	try {
	    // Reading the reply completes the exchange; its lines only go to standard output, and the
	    // reply content does not affect the return value.
	    ASCIIInputStream inStream = new ASCIIInputStream(new BufferedInputStream(urlConn.getInputStream()));
	    if (inStream == null) {
		throw new Exception();
	    }
	    String line = "";
	    while (!inStream.eof()) {
		line = inStream.readLine();
		System.out.println(line);
	    }
	    inStream.close();
	    inStream = null;
	} catch (Exception e) {
	    seisFrame.writeMessage("_READY");
	    String str = "ERROR: Reading from event URL: " + e;
	    System.out.println(str);
	    seisFrame.writeMessage(str);
	    return -1;
	}
	return numReadings;
    }
    
    /**
     * Wraps each selected pick as Reading with an unquoted status attribute, e.g. `<Reading
     * status=existing>`. A status outside the four known codes is written empty. `prefixString`
     * goes before and `suffixString` after each element.
     */
    public int writePickList(ASCIIOutputStream outStream, String prefixString, String suffixString)
    {
    	
	Vector pickList = seisFrame.getPickList();
	
	String prefixTab = prefixString + "<Reading status=";
	String suffixTab = "</Reading>" + suffixString;
	int status = 0;
	String statusTab = "";
	
	for (int i = 0; i < pickList.size(); i++) {
	    SeisPick reading =  (SeisPick)pickList.elementAt(i);
	    statusTab = "";
	    // With `sendall` false, only inserted, deleted or unknown picks, or any pick from
	    // `PICK_SOURCE`, are written.
	    if (sendall || reading.getStatus() != SeisPick.EXISTING_STATUS || reading.getSource() == SeisPick.PICK_SOURCE) {
		status = reading.getStatus();
		if (status == SeisPick.UNKNOWN_STATUS) {
		    statusTab = "unknown";
		} else if (status == SeisPick.EXISTING_STATUS) {
		    statusTab = "existing";
		} else if (status == SeisPick.DELETED_STATUS) {
		    statusTab = "deleted";
		} else if (status == SeisPick.INSERTED_STATUS) {
		    statusTab = "inserted";
		}
		reading.write(outStream, prefixTab + statusTab + ">", suffixTab);
	    }
	}
	// Counts every pick in the list, not only those written.
	return pickList.size();
    }
    
    
    
    // methods for command string setup of plugin
    protected String[] commandNames = new String[0];
    protected String[] commandNamesShort = new String[0];
    protected int variant = 0;
    protected String argumentString = "";
    
    /**
     * Compares only the first word, lowercased, and sets `variant` to the matching index; a
     * command without a space is compared whole after `substring` throws.
     */
    public boolean isCommandHandler(String commandName) {
	String cmd = commandName.trim().toLowerCase();
	try {
	    cmd = cmd.substring(0, cmd.indexOf(' '));
	} catch (Exception e) {
	}
	for (int i = 0; i < commandNames.length; i++) {
	    if (cmd.equals(commandNames[i]) || 
		    cmd.equals(commandNamesShort[i])) {
		variant = i;
		return true;
	    }
	}
	return false;
    }

    /**
     * Takes no arguments, so any tokens after the command name are ignored. The action is
     * bracketed by processing start and end messages on the frame.
     */
    public void applyCommand(String commandString) throws JToolManagerException {
	if (!isCommandHandler(commandString)) {
	    throw new JToolManagerException("Not command handler: " + commandString);
	}
	if (variant >= 0) {
	    seisFrame.writeProcessingMessage(getCommandString());
	    apply();
	    seisFrame.writeEndProcessingMessage();
	}
    }

    public String getCommandString() {
	if (variant < 0) {
	    return "???";
	}
	
	// Just the short name, e.g. "spk", because the command has no settings to record.
	return commandNamesShort[variant];
    }
    
}
