/*
 * Lets the user drag a measuring line over the map and shows its scaled distance and azimuth. A
 * mouse press starts a zero-length Line, and each drag erases the previous drawing, moves the end
 * point and paints again, then refreshes the label from CarteUtil's results. Every method shares
 * the single Line in the line field. Erasing relies on XOR mode, where painting the same line
 * twice restores the pixels, so each erase must repaint exactly the geometry last drawn. The erase
 * button and clearDisplay both go through removeLastLine, which clears the field and blanks the
 * label.
 */
package net.galdaza.carte;

import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;

public class CalcDistancePanel extends ModeComponent
{

    protected Line line = null;

    protected Color lineColor = Color.red;
    protected Color lineXORColor = Color.white;

    /**
     * The start point stays fixed after construction; only the end point moves as the mouse drags.
     */
    class Line {
	int ix1, iy1, ix2, iy2;
	public Line(int ix1, int iy1, int ix2, int iy2) {
	    this.ix1 = ix1;
	    this.iy1 = iy1;
	    this.ix2 = ix2;
	    this.iy2 = iy2;
	}
	public void setEndpoint(int ix2, int iy2) {
	    this.ix2 = ix2;
	    this.iy2 = iy2;
	}
	public void print(Graphics g) {
	    paint(g);
	}
	public void paint(Graphics g) {
	    // draw 3 lines: normal and parallel lines offset by 1 pixel on each side
	    if (iy2 != iy1 || ix2 != ix1) {
		boolean xOffset = false;
		// Copies are shifted across the main direction to make the line three pixels thick: for
		// (0,0) to (10,2), |dx| of 10 exceeds |dy| of 2, so the copies are offset by one pixel in
		// y.
		if (Math.abs(ix2 - ix1) > Math.abs(iy2 - iy1))
		    xOffset = true;
		int dxOffset = 1;
		int dyOffset = 1;
		if (xOffset)
		    dxOffset = 0;
		else
		    dyOffset = 0;
		g.drawLine(ix1 + dxOffset, iy1 + dyOffset, ix2 + dxOffset, iy2 + dyOffset);
		g.drawLine(ix1 - dxOffset, iy1 - dyOffset, ix2 - dxOffset, iy2 - dyOffset);
		g.drawLine(ix1, iy1, ix2, iy2);
	    }
	}
    }

    protected Label distanceLabel;
    /**
     * Shown while no line exists; setDistanceLabelText restores it for any negative distance.
     */
    protected final static String CALC_DISTANCE_BLANK =
	CarteLocaleText.DISTANCE + "=           " +
	CarteLocaleText.AZIMUTH + "=        ";
	

    public CalcDistancePanel(CarteParent parentCarte, CartePanel parentCartePanel,
			     Font font, Color backColor)
    {
	super(parentCarte, parentCartePanel, font, CarteLocaleText.CALC_DISTANCE, backColor);

	addInformationButton(parentCarte.getDocumentBase(), "CALC_DISTANCE");

	add(new Label(" "));
	Label label = new Label(CarteLocaleText.CALC_DISTANCE + ":");
	label.setFont(font);
	add(label);

	// label for distances and azimuth
	add(new Label(" "));
	distanceLabel = new Label(CALC_DISTANCE_BLANK);
	distanceLabel.setFont(font);
	add(distanceLabel);

	
	add(new Label(" "));
	Button okButton = new Button(CarteLocaleText.ERASE);

	// erase button listener
	okButton.addActionListener(
	    new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    removeLastLine();
		    distanceLabel.setText(CALC_DISTANCE_BLANK);
		}
	    }
	);

	add(okButton);
    }

    /**
     * Any earlier line is erased first, so at most one measuring line is on the map at a time.
     */
    protected void addNewLine(int ix1, int iy1) {

	// remove last line
	removeLastLine();

	// draw the new line
	Graphics clipG = parentCartePanel.getImageClipGraphics();
	clipG.setColor(lineColor);
        if (!parentCarte.isHardcopy())
            clipG.setXORMode(lineXORColor);
	// Both endpoints are the press point, so nothing is visible until the first drag.
	line = new Line(ix1, iy1, ix1, iy1);
	line.paint(clipG);
	clipG.dispose();
	setDistanceLabelText(0., 0.);
    }

    /**
     * Ignored until a press has created a line.
     */
    protected void redrawCurrentLine(int ix2, int iy2) {

	if (line == null)
	    return;

	// draw the line
	Graphics clipG = parentCartePanel.getImageClipGraphics();
	clipG.setColor(lineColor);
	if (!parentCarte.isHardcopy())
            clipG.setXORMode(lineXORColor);

	// redraw old line, effectively erasing it
	line.paint(clipG);

	// update line endpoint and draw new line
	line.setEndpoint(ix2, iy2);
	line.paint(clipG);
	clipG.dispose();

	// update distance
	double km = CarteUtil.calcDistance(ix2, iy2, line.ix1, line.iy1);
	// Distance is computed from the current end back to the start, while azimuth runs from the
	// start point toward the current end.
	double azi = CarteUtil.calcAzimuthCorrected(line.ix1, line.iy1, ix2, iy2);
	setDistanceLabelText(km, azi);
    }

    protected void removeLastLine() {

	if (line == null)
	    return;

	// update display
	Graphics clipG = parentCartePanel.getImageClipGraphics();
	clipG.setColor(lineColor);
	
	if (!parentCarte.isHardcopy())
            clipG.setXORMode(lineXORColor);
	
	line.paint(clipG);
	clipG.dispose();
	
	// Clearing the field turns later drags and erases into no-ops until the next press.
	line = null;
	// The value -1 makes setDistanceLabelText show the blank text.
	setDistanceLabelText(-1., 0.);
    }

    public void clearDisplay() {

	removeLastLine();

	return;
    }


    // redraw current line on map, XOR drawing
    public void updateDisplay(Graphics g) {

	if (line == null) return;

	// Repaints the line onto a freshly drawn map, then restores paint mode so that later drawing
	// with g is not XORed.
	g.setColor(lineColor);
	if (!parentCarte.isHardcopy())
            g.setXORMode(lineXORColor);

        line.paint(g);

	g.setPaintMode();

	return;

    }	// public void updateDisplay(Graphics g) {

    public void updateMessage() {

	parentCarte.writeMessage(CarteLocaleText.CALC_DISTANCE_INST_1);

	return;
    }

    public void mouseDragged(MouseEvent e) {

	// Input is ignored while the panel is hidden or in hardcopy mode, so the line cannot change
	// there.
	if (!isVisible() || parentCarte.isHardcopy())
	    // this component is not visible or in hardcopy mode
	    return;

	redrawCurrentLine(e.getX(), e.getY());

	return;
    }

    public void mousePressed(MouseEvent e) {

	if (!isVisible() || parentCarte.isHardcopy())
	    // this component is not visible or in hardcopy mode
	    return;

	addNewLine(e.getX(), e.getY());

	return;
    }

    public void setDistanceLabelText(double km, double azi) {

	if (km < 0.) {
	    distanceLabel.setText(CALC_DISTANCE_BLANK);
	    return;
	}

	// format distance string
	double rKm = km * parentCarte.getEchelle();
	DecimalFormat decimalFormat;

	// Larger values get fewer decimals: 12.345 takes the 0.0 pattern and prints 12.3, while 0.5
	// takes 0.000 and prints 0.500.
	if (rKm > 99.9)
	    decimalFormat = new DecimalFormat("0");
	else if (rKm > 9.9)
	    decimalFormat = new DecimalFormat("0.0");
	else if (rKm > 0.9)
	    decimalFormat = new DecimalFormat("0.00");
	else
	    decimalFormat = new DecimalFormat("0.000");
			
	String distanceString = decimalFormat.format(rKm) + parentCarte.getDistanceUnit();
	// format azimuth string
	int iAzimuth = (int)(azi + .5);
	String azimuthString = iAzimuth + "\u00b0";
	// update label field
	distanceLabel.setText(CarteLocaleText.DISTANCE + "=" + distanceString + "  " +
	    CarteLocaleText.AZIMUTH + "=" + azimuthString);

	return;
    }

}
