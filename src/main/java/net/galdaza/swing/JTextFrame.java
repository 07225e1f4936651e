package net.galdaza.swing;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * Frame with an optional heading row (image and/or label), an optional read-only scrolling text
 * area and a right-aligned Close button, stacked top to bottom in one column.
 */
public class JTextFrame extends JFrame {

    /**
     * JTextFrame: Display a resizable, scrollable window with stacked text and
     * buttons.
     */

	protected JLabel headingLabel = null;
    protected Image headingImage = null;
    protected JPanel imagePanel = null;
    protected JTextArea textArea = null;

    /**
     * Creates a resizable, scrollable window with stacked text and buttons.
     * <p>
     * The window includes a prominent textual heading and image at the top, a
     * non-editable, scrollable text area below the heading, and a Close button at
     * the bottom.
     */
    public JTextFrame(String title, String hdrText, String msgText,
        String btnText, Image iconImage, Image hdrImage) {
        super(title);

        setIconImage(iconImage);
        headingImage = hdrImage;

        // Closing from the window frame and pressing the Close button both dispose the frame,
        // releasing it rather than only hiding it.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent ev) {
                dispose();
            }
        });

        AJLJButton closeButton = new AJLJButton(btnText);
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                dispose();
            }
        });

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        getContentPane().setLayout(gridbag);
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.weighty = 0.0;

        // heading panel (if headerText or headerImage supplied)
        if(headingImage != null || hdrText != null) {
			JPanel headingPanel = new JPanel();
			GridBagLayout headingGridbag = new GridBagLayout();
			GridBagConstraints hc = new GridBagConstraints();
			headingPanel.setLayout(headingGridbag);
			hc.fill = GridBagConstraints.BOTH;
			hc.gridy = 0;
            hc.weightx = 1.0;
            hc.weighty = 0.0;

			hc.gridx = 0;
            if(headingImage != null) {
				imagePanel = new JImagePanel(headingImage);
                // Both paddings come from the image width, so the image cell is square. A
                // 40-pixel-wide image gives 60 pixels of padding each way. An image not yet loaded
                // reports width -1, which gives padding of -1.
                hc.ipadx = (3 * headingImage.getWidth(null)) / 2;
                hc.ipady = hc.ipadx;
				hc.gridx = 0;
				hc.anchor = GridBagConstraints.EAST;

				// An empty panel in column 0 gets the same padding as the image column. This
				// leaves a blank cell of equal size to the left of the image.
				JPanel tmpPanel = new JPanel();
				headingGridbag.setConstraints(tmpPanel, hc);
				headingPanel.add(tmpPanel);

				hc.gridx = 1;
				headingGridbag.setConstraints(imagePanel, hc);
				headingPanel.add(imagePanel);

                c.weighty = 0.0;
				// The label follows the image in column 2. With no image, the label stays in
				// column 0.
				hc.gridx = 2;
			}

            if(hdrText != null) {
				// The label text starts with one space before hdrText.
				headingLabel = new JLabel(" " + hdrText);
				hc.anchor = GridBagConstraints.CENTER;
				headingGridbag.setConstraints(headingLabel, hc);
				headingPanel.add(headingLabel);
			}

			gridbag.setConstraints(headingPanel, c);
			getContentPane().add(headingPanel);
		} // end heading panel

        // text panel (if messageText supplied)
        if(msgText != null) {

			textArea = new JTextArea(msgText + "\n\n", 0, 0);
			textArea.setEditable(false);

            // add scroll panel
            JScrollPane textScrollPane = new JScrollPane(textArea,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

			// c.fill has to be GridBagConstraints.BOTH for it to resize
            // horizontally
            c.weighty = 1.0;
            // Only this row has vertical weight. Extra height goes to the text area, while the
            // heading and button rows keep their preferred height.
            gridbag.setConstraints(textScrollPane, c);
            getContentPane().add(textScrollPane);
		} // end text panel

        JPanel closeButtonPanel = new JPanel();
        closeButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        closeButtonPanel.add(closeButton);

        // Reset so the button row takes no extra vertical space.
        c.weighty = 0.0;
		gridbag.setConstraints(closeButtonPanel, c);

		getContentPane().add(closeButtonPanel);
        pack();
        setEnabled(true);
	}

    // end constructor

    /**
     * Set window text
     */
    public void setText(String text) {
        // Requires a frame built with non-null message text. Otherwise textArea is null.
        textArea.setText(text);
    }

    /**
     * Paint JTextFrame window.
     * 
     * @param g
     *            a graphics context
     */
    public void paint(Graphics g) {
        // set bigger heading
        if (headingLabel != null) {
            // The heading font is rebuilt on every paint from the graphics font, bold italic at
            // 4/3 its size: 12 points becomes 16.
            Font f = g.getFont();
            headingLabel.setFont(new Font(f.getName(), Font.BOLD + Font.ITALIC, 4
                    * f.getSize() / 3));
        }

        super.paint(g);
	}

}
