package net.galdaza.swing;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;

/**
 * Panel placed in a modal dialog holding an editable combo box of URLs and an optional file
 * chooser button. currentOption and urlName carry the result out of the dialog.
 */
public class URLChooser extends JPanel {

    /**
     * Starts as CANCEL_OPTION, so on the first show, closing the dialog from its window frame
     * without a button reports cancel.
     */
    protected int currentOption = CANCEL_OPTION;
    protected String urlName = null;
    protected String initialURLName = null;
    protected String title = null;
    protected String prompt = null;
    protected String chooseFileText = null;
    protected String openText = null;
    protected String cancelText = null;
    protected boolean allowFile = true;
    protected boolean directoriesOnly = true;
    protected FileFilter[] fileFilters = null;
    protected FileView fileView = null;
    protected JFrame ownerFrame = null;
    protected JDialog dialog = null;
    protected JComboBox urlComboBox = null;

    /**
     * Show a dialog containing an editable CHoice list for the user to enter a
     * URL. The choice list is loaded with URL's from the supplied list. When
     * the user presses OK, the selected item is returned
     * 
     */
    public URLChooser(JComboBox comboBox, String initialURLName, boolean allowFile,
            boolean directoriesOnly) {
        this(comboBox, initialURLName, "Open URL",
                "Enter the web location (URL) or choose a file",
                "Choose File...", "Open", "Cancel", allowFile, directoriesOnly);
    }

    /**
     * constructor
     */
    public URLChooser(JComboBox comboBox, String initialURLName, String title,
            String prompt, String chooseFileText, String openText,
            String cancelText, boolean allowFile, boolean directoriesOnly) {
        this.urlComboBox = comboBox;
        this.initialURLName = initialURLName;
        this.title = title;
        this.prompt = prompt;
        this.chooseFileText = chooseFileText;
        this.openText = openText;
        this.cancelText = cancelText;
        this.allowFile = allowFile;
        this.directoriesOnly = directoriesOnly;
    }

    /**
     * create and show a dialog
     */
    public int showURLDialog(JFrame f) {

        ownerFrame = f;

        // panel constraints
        setLayout(new GridLayout(0, 1));

        // set up edittable choice list
        urlComboBox.setEditable(true);
        urlComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            }
        });

        // initialise editable URL list with initial value
        if(initialURLName != null) {
            try {
                // Reuses a matching entry when present. Otherwise, or if the lookup throws (for
                // example on a non-String item), the initial name is inserted at the top and
                // selected.
                int ic = getIndexInComboBox(urlComboBox, initialURLName);
                if(ic >= 0) {
                    urlComboBox.setSelectedIndex(ic);
                }
                else {
                    urlComboBox.insertItemAt(initialURLName, 0);
                    urlComboBox.setSelectedIndex(0);
                }
            } catch(Exception e) {
                urlComboBox.insertItemAt(initialURLName, 0);
                urlComboBox.setSelectedIndex(0);
            }
        }
        else {
            // The trailing spaces widen the placeholder item, and with it the combo box's
            // preferred width.
            urlComboBox.insertItemAt(
                    "<enter a URL>" + "                                   ", 0);
            urlComboBox.setSelectedIndex(0);
        }

        // create file chooser button
        JButton chooseFileButton = new JButton(chooseFileText);
        if(allowFile) {
            chooseFileButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    String[] filenameList = doFileChooser(
                            ownerFrame, "Choose directory", fileFilters,
                            fileView, initialURLName,
                            directoriesOnly, false, true);
                    // An approved single-selection chooser returns one name, so element 0 is the
                    // whole result. Null means cancelled.
                    if(filenameList != null && filenameList[0] != null) {
                        int ic = getIndexInComboBox(
                                urlComboBox, filenameList[0]);
                        if(ic >= 0) {
                            urlComboBox.setSelectedIndex(ic);
                        }
                        else {
                            urlComboBox.insertItemAt(filenameList[0], 0);
                            urlComboBox.setSelectedIndex(0);
                        }
                    }
                }
            });
        }

        // construst and add top panel
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new FlowLayout());
        mainPanel.add(urlComboBox);
        if(allowFile) {
            mainPanel.add(chooseFileButton);
        }

        // create bottom buttons panel
        JButton openButton = new JButton(openText);
        openButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // In an editable combo box this is the typed text. New text is inserted at the top
                // so it stays in the list.
                urlName = (String) urlComboBox.getSelectedItem();
                int ic = getIndexInComboBox(urlComboBox, urlName);
                if(ic < 0) {
                    urlComboBox.insertItemAt(urlName, 0);
                }
                currentOption = OPEN_OPTION;
                dialog.setVisible(false);
            }
        });
        JButton cancelButton = new JButton(cancelText);
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                currentOption = CANCEL_OPTION;
                dialog.setVisible(false);
            }
        });

        // construct and add bottom buttons
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(openButton);
        buttonPanel.add(cancelButton);

        // add components
        String tmp = "  " + this.prompt + ":";
        // Pads the prompt label with spaces to 60 characters. For prompt "Open", the label "
        // Open:" (7 characters) gains 53 spaces.
        if(tmp.length() < 60) {
            tmp += "                                                              ".
                    substring(0, 60 - tmp.length());
        }
        this.add(new JLabel(tmp));
        this.add(mainPanel);
        this.add(new JLabel(""));
        this.add(buttonPanel);

        // construct dialog
        dialog = new JDialog(ownerFrame, title, true);
        dialog.getContentPane().add(this);

        // set location and show dialog
        dialog.pack();
        SwingExt.setLocationOnScreen(dialog, 0.1, 0.2);
        // The dialog is modal, so this call blocks until a button hides it. currentOption is read
        // afterwards.
        dialog.setVisible(true);

        return currentOption;
    }

    /**
     * return selected URL
     */
    public String getSelectedURL() {
        return urlName;
    }

    /**
     * set file filters (must be set before show)
     */
    public void setFileFilters(FileFilter[] filters) {
        fileFilters = filters;
    }

    /**
     * set file view (must be set before show)
     */
    public void setFileView(FileView view) {
        fileView = view;
    }

    /**
     * select directory window.
     * 
     * @param title
     *            a string title to appear for the filechooser panel.
     * @param onlyDirectoriesSelectable
     *            if true, only directories may be selected in the filechooser
     *            list box.
     * @param allowMultipleFileSelection
     *            if true, multiple files may be selected, and a list of file
     *            names is the return value.
     * @param open
     *            if true, display open dialog, else display save dialog
     * @return an array of the selected file or directory names, or null if
     *         the dialog was cancelled
     */
    static public String[] doFileChooser(JFrame ownerFrame, String title,
            FileFilter[] fileFilters, FileView fileView, String currentFileName,
            boolean onlyDirectoriesSelectable, boolean allowMultipleFileSelection,
            boolean open) {
        return doFileChooser(ownerFrame, title, fileFilters, fileView,
                currentFileName,
                onlyDirectoriesSelectable, allowMultipleFileSelection,
                open, false, null);
    }

    /**
     * select directory window.
     * 
     * @param title
     *            a string title to appear for the filechooser panel.
     * @param onlyDirectoriesSelectable
     *            if true, only directories may be selected in the filechooser
     *            list box.
     * @param allowMultipleFileSelection
     *            if true, multiple files may be selected, and a list of file
     *            names is the return value.
     * @param open
     *            if true, display open dialog, else display save dialog
     * @param addExtension
     *            if true and if a specific file filter is selected, an
     *            extension is added to the selected file if it does not have
     *            one
     * @return an array of the selected file or directory names, or null if
     *         the dialog was cancelled
     */
    static public String[] doFileChooser(JFrame ownerFrame, String title,
            FileFilter[] fileFilters, FileView fileView, String currentFileName,
            boolean onlyDirectoriesSelectable, boolean allowMultipleFileSelection,
            boolean open, boolean addExtension, FileFilter defaultFileFilter) {

        File initialFile;
        try {
            // A null or nonexistent name falls back to the working directory. new File(null)
            // throws NullPointerException, which is caught here.
            File f = new File(currentFileName);
            if(!f.exists()) {
                throw new Exception();
            }
            initialFile = f;
        } catch(Exception e) {
            currentFileName = System.getProperty("user.dir");
            initialFile = new File(currentFileName);
        }
        String standardFilename = currentFileName;
        try {
            // The canonical path is preferred. On failure the absolute path is used.
            standardFilename = initialFile.getCanonicalPath();
        } catch(Exception e) {
            standardFilename = initialFile.getAbsolutePath();
        }

        // set initial directory
        JFileChooser chooser = new JFileChooser(standardFilename);

        if(open) {
            chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        }
        else {
            chooser.setDialogType(JFileChooser.SAVE_DIALOG);
            // Save dialogs always allow only a single file.
            allowMultipleFileSelection = false;
        }

        // set file filter options
        chooser.setAcceptAllFileFilterUsed(true);
        int ifileFilter = -1;
        int iRecentFileFilter = 0;
        // Each supplied filter is compared by description with filters approved in earlier calls.
        // The inner loop only looks at history entries at or above the index of the last match
        // found. With no match, defaultFileFilter or the accept-all filter is selected.
        if(fileFilters != null && fileFilters.length > 0) {
            // select selected fileFilter, or recent fileFilter, as current
            for(int i = 0; i < fileFilters.length; i++) {
                chooser.addChoosableFileFilter(fileFilters[i]);
                // cycle through recentFileFilters and find last match
                for(int j = recentFileFilters.size() - 1; j >= iRecentFileFilter; j--) {
                    FileFilter f = (FileFilter) recentFileFilters.get(j);
                    if(f != null
                            && f.getDescription() == fileFilters[i].getDescription()) {
                        ifileFilter = i;
                        iRecentFileFilter = j;
                    }
                }
            }
        }
        if(ifileFilter >= 0) {
            chooser.setFileFilter(fileFilters[ifileFilter]);
        }
        else if(defaultFileFilter != null) {
            chooser.setFileFilter(defaultFileFilter);
        }
        else {
            chooser.setFileFilter(chooser.getAcceptAllFileFilter());
        }

        // set file view options
        chooser.setFileView(fileView);

        if(onlyDirectoriesSelectable) {
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }

        chooser.setMultiSelectionEnabled(allowMultipleFileSelection);

        // start in the directory, or select the file
        File f = new File(standardFilename);
        // A directory becomes the starting folder. A file is preselected instead, which opens its
        // parent folder.
        if(f.isDirectory()) {
            chooser.setCurrentDirectory(f);
        }
        else {
            chooser.setSelectedFile(f);
        }

        chooser.setDialogTitle(title);

        // set location and show chooser
        SwingExt.setLocationOnScreen(chooser, 0.1, 0.2);
        chooser.requestFocus();
        int returnVal = JFileChooser.CANCEL_OPTION;
        if(open) {
            returnVal = chooser.showOpenDialog(ownerFrame);
        }
        else {
            returnVal = chooser.showSaveDialog(ownerFrame);
        }

        // ERROR_OPTION is negative and cancel also returns null, so only APPROVE_OPTION goes on.
        // This keeps selectedFileList non-null below.
        if(returnVal < 0) {
            return null;
        }
        else if(returnVal == JFileChooser.CANCEL_OPTION) {
            return null;
        }

        File[] selectedFileList = null;
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            if(chooser.isMultiSelectionEnabled()) {
                selectedFileList = chooser.getSelectedFiles();
            }
            else {
                selectedFileList = new File[1];
                selectedFileList[0] = chooser.getSelectedFile();
            }
            // These statics are shared by all calls. Each approval appends one entry to
            // recentFileFilters, and nothing here removes entries.
            lastFileFilter = chooser.getFileFilter();
            recentFileFilters.add(lastFileFilter);
            // store the accept-all file filter
            acceptAllFileFilter = chooser.getAcceptAllFileFilter();
        }

        // get list of file names as Strings
        String selectedFileNameList[] = new String[selectedFileList.length];

        for(int i = 0; i < selectedFileList.length; i++) {
            if(addExtension) {
                try {
                    // Only an AJLFileFilter adds an extension. For any other filter, such as
                    // accept-all, the cast throws, the trace is printed and the file is kept as
                    // selected.
                    AJLFileFilter aJLFileFilter = (AJLFileFilter) lastFileFilter;
                    selectedFileList[i] = aJLFileFilter.addExtensionAuto(
                            selectedFileList[i]);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                selectedFileNameList[i] = selectedFileList[i].getCanonicalPath();
            } catch(Exception e) {
                selectedFileNameList[i] = selectedFileList[i].getAbsolutePath();
            }
        }

        return selectedFileNameList;

    }

    /**
     * get index of specified string in editable combo box.
     * 
     * @param comboBox
     *            editable combo box.
     * @param test
     *            test string.
     * @return index of matching combo box string.
     */
    static public int getIndexInComboBox(JComboBox comboBox, String test) {
        // test must be non-null and items must be Strings. Returns the index of the first exact
        // match, or -1.
        for(int i = 0; i < comboBox.getItemCount(); i++) {
            String s = (String) comboBox.getItemAt(i);
            if(test.equals(s)) {
                return i;
            }
        }
        return -1;
    }

    /** last file filter used */
    static protected FileFilter lastFileFilter = null;

    /** accept all file filter used */
    static protected FileFilter acceptAllFileFilter = null;

    /** recent file filters used */
    static protected Vector recentFileFilters = new Vector();

    static public FileFilter getLastFileFilter() {
        return lastFileFilter;
    }

    static public FileFilter getAcceptAllFileFilter() {
        return acceptAllFileFilter;
    }

    /**
     * Result codes returned by showURLDialog.
     */
    public static final int OPEN_OPTION = 0;

    public static final int CANCEL_OPTION = 1;

}
