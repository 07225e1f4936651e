package net.galdaza.awt;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A simple screen for an informational text message with an OK button.
 *
 * @see Frame
 */

public class BasicTextFrame extends Frame
{

    ////////////////////////////////////////////////////////////////////////////////
    // INSTANCE VARIABLES /////////////////////////////////////////////////////////////////////////////

    /**
     * Label describing this frame.
     */
    protected Label headingLabel = null;
    
    /**
     * Image displayed in frame.
     */
    protected Image headingImage = null;
    
    /**
     * Container for headingImage
     */
    protected Panel imagePanel = null;
    
    /**
     * Text component added to this frame.
     */
    protected TextArea textArea = null;



    ////////////////////////////////////////////////////////////////////////////////
    //  CONSTRUCTORS    /////////////////////////////////////////////////////////////////////////////

    /**
     * Creates a <Code>BasicTextFrame</Code> with the specified content and title.
     *
     * @param string a String that specifies a title.
     * @param heading a String that specifies a heading.
     * @param text a String that contains the initial text message for the <Code>TextArea</Code>.
     * @param buttonLabel a String that specifies the label for the <Code>Button</Code>.
     * @param icon an image to be used as an icon
     * @param headingImage an image to be displayed in the frame
     */
    public BasicTextFrame(
		String string,
                String heading,
		String text,
		String buttonLabel,
                Image icon,
		Image headingImage)
    {
	// The title goes on the window; the heading argument is shown separately inside the frame.
	super(string);

	setIconImage(icon);
	
	this.headingImage = headingImage;

	// make the window listen dismiss events
	addWindowListener(
	    new WindowAdapter()
	    {
		public void windowClosing(WindowEvent windowevent)
		{
		    // Closing the window disposes the frame rather than only hiding it.
		    dispose();
		}
	    }
	);

	// add button listener
	Button okButton = new Button(buttonLabel);
	okButton.addActionListener(
	    new ActionListener()
	    {
		public void actionPerformed(ActionEvent event)
		{
		    dispose();
		}
	    }
	);
	
	// One constraints object is reused for every row; setConstraints stores a copy, so later
	// changes to c do not affect components already added.
	GridBagLayout gridbag = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();
	this.setLayout(gridbag);
	
	// heading
	c.fill = GridBagConstraints.BOTH;

	// REMAINDER puts each component on its own row: heading, text, then buttons.
	c.gridwidth = GridBagConstraints.REMAINDER;
	c.weightx = 1;
	c.weighty = 1;
	
	// The heading row exists only with an image or a heading; with neither, the text area is the
	// first row.
	if (headingImage != null || heading != null) {
	    
	    Panel headingPanel = new Panel();
	    GridBagLayout hgridbag = new GridBagLayout();
	    GridBagConstraints hc = new GridBagConstraints();

	    headingPanel.setLayout(hgridbag);

	    hc.fill = GridBagConstraints.BOTH;
	    hc.gridy = 0;
	    hc.weightx = 1;
	    hc.weighty = 0;
	    hc.anchor = GridBagConstraints.CENTER;

	    if (headingImage != null) {

		imagePanel = new Panel();
		// The padding sizes the empty panel for the image drawn in paint; a 40-pixel-wide image
		// gives 60 pixels of padding across and down.
		hc.ipadx = hc.ipady = 3 * headingImage.getWidth(null) / 2;
		hc.gridx = 0;
		hgridbag.setConstraints(imagePanel, hc);
		headingPanel.add(imagePanel);
		// With an image the heading row has weight 0.2 against the text area's 1, so it takes one
		// sixth of any extra height.
		c.weighty = 0.2;
	    }
	
	    if (heading != null) {

		headingLabel = new Label(" " + heading);
		// The label stays in column 1 even when there is no image.
		hc.gridx = 1;
		hgridbag.setConstraints(headingLabel, hc);
		headingPanel.add(headingLabel);
	    }

	    gridbag.setConstraints(headingPanel, c);
	    this.add(headingPanel);
	}
	
	// add text
	String textString = text;
	// Zero rows and columns leave the size to the layout; with no horizontal scrollbar, AWT wraps
	// long lines.
	textArea = new TextArea(textString, 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY);
	textArea.setEditable(false);
	c.weighty = 1;
	gridbag.setConstraints(textArea, c);
	this.add(textArea);

	Panel buttonPanel = new Panel();
	buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
	buttonPanel.add(okButton);
	// Weight 0 keeps the button row at its preferred height.
	c.weighty = 0;
	gridbag.setConstraints(buttonPanel, c);
        this.add(buttonPanel);


	// size it and throw it
	pack();
	this.setEnabled(true);
    }

    public void setText(String text)
    {
	textArea.setText(text);
	return;
    }

    public void paint(Graphics g)
    {
	if (headingLabel != null) {
	    
	    // fix the font
	    Font font = g.getFont();
	    // The heading font follows the frame font, bold italic and a third larger: 12 points
	    // become 16.
	    headingLabel.setFont(new Font(font.getName(), Font.BOLD + Font.ITALIC, 4 * font.getSize() / 3));
	}

	if (imagePanel != null) {

	    Graphics ig = imagePanel.getGraphics();

	    // draw image centered in panel
	    int ix = (imagePanel.getSize().width  - headingImage.getWidth(null)) / 2;
	    int iy = (imagePanel.getSize().height - headingImage.getHeight(null)) / 2;
	    ig.drawImage(headingImage, ix, iy, null, null);
	    ig.dispose();
	}
    }
}
