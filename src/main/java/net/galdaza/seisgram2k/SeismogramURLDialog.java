package net.galdaza.seisgram2k;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import net.galdaza.awt.AJLButton;

/**
 * SeismogramURLDialog
 * 
 * Dialog to enter the URLs (or file names, relative to the document base) of up to numURLMax
 * channels and to choose their data format and binary type. After OK, getURLs() gives the URLs
 * entered, with the format and binary type chosen; after Cancel or the window button, none.
 */
public class SeismogramURLDialog extends Dialog implements ActionListener {

    /** index of the gather the channels are for, as given by the caller */
    protected int gatherIndex;

    protected TextField[] textFieldURL;

    protected Choice channelFormatChoice = new Choice();

    protected Choice binaryTypeChoice = new Choice();

    protected AJLButton okButton;

    protected AJLButton cancelButton;

    protected SeismogramURL[] seisGramURL = new SeismogramURL[0];

    /**
     * @param seisGramURL the URLs shown at first (may be null)
     * @param title the title, or null for that of opening or saving channels
     * @param prompt a text shown above the URLs, or null for none
     * @param save if true, the channels are to be saved, else opened
     */
    public SeismogramURLDialog(SeisGram2KFrame parentFrame, int numURLMax, SeismogramURL[] seisGramURL, int gatherIndex,
            String title, String prompt, String[] channelFormats, String channelFormat, String[] binaryTypes,
            String binaryType, boolean modal, boolean save) {

        // An explicit title wins; otherwise save picks the save title and anything else picks the
        // load title.
        super(parentFrame.getJFrame(), title != null ? title : save ? SeisGramText.URLDIALOG_SAVE_TITLE
                : SeisGramText.URLDIALOG_LOAD_TITLE, modal);
        this.gatherIndex = gatherIndex;

        // The window button only hides the dialog. getURLs() keeps its last value: the empty array
        // unless OK set it earlier.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                setVisible(false);
            }
        });

        Panel urlPanel = new Panel(new GridLayout(0, 1));
        if (prompt != null) {
            urlPanel.add(new Label(prompt));
        }
        textFieldURL = new TextField[numURLMax];
        for (int i = 0; i < numURLMax; i++) {
            // The constructor's seisGramURL parameter hides the field, so these initial URLs are
            // only shown. They are never returned by getURLs() unless re-entered and confirmed
            // with OK.
            String name = seisGramURL != null && i < seisGramURL.length && seisGramURL[i].URLname != null
                    ? seisGramURL[i].URLname : "";
            textFieldURL[i] = new TextField(name, 50);
            Panel panel = new Panel(new FlowLayout(FlowLayout.LEFT));
            panel.add(new Label("URL:"));
            panel.add(textFieldURL[i]);
            urlPanel.add(panel);
        }

        for (int i = 0; i < channelFormats.length; i++) {
            channelFormatChoice.add(channelFormats[i]);
        }
        if (channelFormat != null) {
            // Choice.select(String) changes nothing for a name not in the list, so the first item
            // added stays selected.
            channelFormatChoice.select(channelFormat);
        }
        for (int i = 0; i < binaryTypes.length; i++) {
            binaryTypeChoice.add(binaryTypes[i]);
        }
        if (binaryType != null) {
            binaryTypeChoice.select(binaryType);
        }
        Panel typePanel = new Panel(new FlowLayout(FlowLayout.LEFT));
        typePanel.add(new Label(SeisGramText.FORMAT + ":"));
        typePanel.add(channelFormatChoice);
        typePanel.add(new Label(SeisGramText.BINARY_TYPE + ":"));
        typePanel.add(binaryTypeChoice);

        okButton = new AJLButton(this, null, SeisGramText.OK);
        cancelButton = new AJLButton(this, null, SeisGramText.CANCEL);
        Panel buttonPanel = new Panel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        setLayout(new BorderLayout());
        add(urlPanel, BorderLayout.NORTH);
        add(typePanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        pack();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            Vector urls = new Vector();
            for (int i = 0; i < textFieldURL.length; i++) {
                // Blank fields are skipped and the gaps closed up. The result can be shorter than
                // numURLMax, and its indices need not match the field positions.
                String name = textFieldURL[i].getText().trim();
                if (name.length() > 0) {
                    SeismogramURL url = new SeismogramURL();
                    url.URLname = name;
                    // Every URL gets the same format and binary type: those selected when OK is
                    // pressed.
                    url.formatName = getCurrentChannelFormat();
                    url.binaryTypeName = getCurrentBinaryType();
                    urls.addElement(url);
                }
            }
            seisGramURL = new SeismogramURL[urls.size()];
            urls.copyInto(seisGramURL);
            setVisible(false);
        } else if (e.getSource() == cancelButton) {
            // Cancel clears any URLs kept from an earlier OK.
            seisGramURL = new SeismogramURL[0];
            setVisible(false);
        }
    }

    /**
     * The URLs entered, with the format and binary type chosen, if the dialog was closed with OK;
     * else none.
     */
    public SeismogramURL[] getURLs() {
        return seisGramURL;
    }

    public String getCurrentChannelFormat() {
        return channelFormatChoice.getSelectedItem();
    }

    public String getCurrentBinaryType() {
        return binaryTypeChoice.getSelectedItem();
    }

}
