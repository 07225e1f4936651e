/*
 * Shows three seismogram channels as a 3-D particle-motion trace in a window that can be rotated,
 * zoomed and animated sample by sample. The constructor cuts equal-length sample subsets for a
 * time range, optionally rotates the horizontal pair, and builds a Line3D; init must then run to
 * build the panels, axes and view, and only after it does paint draw anything. paint builds view
 * and projection matrices from worldTransMat, rotMat and the zoom state, then draws the axes, the
 * dim and bright parts of the trace and the current-sample marker. An Animator thread steps the
 * marker through paintNextFrame. A painted flag, guarded by wait/notifyAll, keeps the animator and
 * repaints from drawing at the same time.
 */
package net.galdaza.seisgram2k;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.galdaza.animator.Animator;
import net.galdaza.animator.AnimatorClient;
import net.galdaza.awt.AJLColor;
import net.galdaza.graphics3d.Axes3D;
import net.galdaza.graphics3d.Line3D;
import net.galdaza.graphics3d.Matrix3D;
import net.galdaza.graphics3d.Panel3D;
import net.galdaza.graphics3d.Vect3D;
import net.galdaza.math.RangeDouble;
import net.galdaza.swing.AJLJButton;
import net.galdaza.swing.SwingExt;

/**
 * A window that draws the particle motion, reacts to its own buttons and check boxes, and acts as
 * the client that an Animator thread calls back on each frame.
 */
public class ParticleMotionFrame extends JFrame implements AnimatorClient, ActionListener, KeyListener, ItemListener {

    /**
     * Converts degrees to radians, for example 90 * RPD = PI/2.
     */
    protected static final double RPD = Math.PI / 180.0;

    /**
     * Shared by every instance: when it is set, init places a new frame here instead of centring
     * it on the parent's frame.
     */
    protected static Point locationOnScreen = null;

    /**
     * Shared by every instance and updated on each resize, so the next frame opened takes the size
     * of the last one resized.
     */
    protected static Dimension windowSize = null;

    protected GatherPanel parent;

    protected Seismogram xSeismogram;

    protected Seismogram ySeismogram;

    protected Seismogram zSeismogram;

    protected int xSeismogramSampleOffset; // first sample in Seismogram buffer index

    protected String staInstID;

    protected RangeDouble timeRange;

    protected RangeDouble ampRange;

    /**
     * Set only at the end of init; paint returns at once until then, because the axes, matrices
     * and panel do not exist earlier.
     */
    protected boolean fullyInitialized = false;

    protected boolean activated = false;

    /**
     * Handshake flag: paint and paintCurrentSample clear it while drawing and setPainted sets it
     * and wakes waiters, so waitPainted blocks until no drawing is in progress.
     */
    protected boolean painted = true;

    protected double worldWidthMax;

    /**
     * Pixels per world unit, recomputed in each paint and read by newWorldCenter to map a click
     * back into world coordinates.
     */
    protected double viewScale;

    /**
     * Zoom multiplier: 0.7 after initializeView, times 1.2 per Zoom In and divided by 1.2 per Zoom
     * Out.
     */
    protected double viewScaleFactor;

    protected double pix2WorldScale;

    protected double secToKmScale;

    protected Vect3D worldCenterPoint = new Vect3D();

    /**
     * Viewer distance used when perspective is on; it starts at twice worldWidthMax and moves
     * inversely to the zoom.
     */
    protected double perspDist;

    /**
     * Rotation from world to view coordinates; the view-from buttons and Reset rebuild it from the
     * unit matrix.
     */
    protected Matrix3D rotMat = new Matrix3D();

    protected Matrix3D tmpMat = new Matrix3D();

    /**
     * Translation that moves worldCenterPoint to the origin, so rotations turn the plot about that
     * point.
     */
    protected Matrix3D worldTransMat = new Matrix3D();

    protected Matrix3D viewMat = new Matrix3D();

    protected Matrix3D projMat = new Matrix3D();

    protected Image backBuffer;

    protected Graphics backBufferGraphics;

    /**
     * Graphics on the panel itself, taken again at the end of each paint, so paintCurrentSample
     * can draw one marker without a full repaint.
     */
    protected Graphics gdrawStatic;

    public static final Color COLOR_AXES = Color.lightGray;

    public static final Color COLOR_AXES_HARDCOPY = Color.gray;

    public static final Color COLOR_AXES_ANIMATE = Color.gray;

    public static final Color COLOR_SEIS_BRIGHT = Color.yellow;

    public static final Color COLOR_SEIS_SAMPLE = Color.yellow;

    public static final Color COLOR_SEIS_BRIGHT_HARDCOPY = Color.black;

    public static final Color COLOR_SEIS_DIM = Color.blue;

    public static final Color COLOR_SEIS_DIM_HARDCOPY = Color.lightGray.brighter();

    public static final int SAMPLE_RADIUS = 2;

    protected Dimension backSize;

    protected Axes3D axes3D;

    protected Line3D seismogram3D;

    protected Panel3D panel3D;

    protected JPanel graphicsPanel = new JPanel();

    protected JPanel menuPanels = new JPanel();

    protected JPanel menuPanel0 = new JPanel();

    protected JLabel messagePanel = new JLabel();

    protected AJLJButton buttonProject, buttonZoomIn, buttonZoomOut, buttonReset;

    /**
     * True for perspective projection, false for the other mode; toggled by the Persp/Ortho
     * button.
     */
    protected boolean projectFlag = false;

    protected JCheckBoxMenuItem checkBoxBuffer;

    protected boolean bufferFlag = true;

    protected JCheckBoxMenuItem checkBoxInvertCol;

    protected boolean invertColorFlag = false;

    protected AJLJButton buttonAbove, buttonBelow, buttonSouth, buttonNorth, buttonEast, buttonWest;

    protected boolean mouseIsDown = false;

    /**
     * Bounds of the whole displayed subset as indices into seismogram3D: 0 and sampleCount - 1.
     */
    protected int initSamplePlotFirst, initSamplePlotLast;

    /**
     * Span drawn bright; when both are equal a single sample is selected and the parent shows a
     * cursor at its time.
     */
    protected int samplePlotFirst, samplePlotLast;

    protected Animator animatorThread;

    /**
     * True whenever no animation is advancing; paint shows the single sample's time only in that
     * state.
     */
    protected boolean animatorThreadSuspended = true;

    protected AJLJButton buttonPlotFirst, buttonPlotLast, buttonPlotNext, buttonPlotPrev, buttonPlotAll, buttonPlotPick,
            buttonPlotAutoBackwards, buttonPlotAutoForwards, buttonPlotAutoSlower,
            buttonPlotAutoFaster, buttonPlotAutoSuspend;

    protected int samplePlotCurrent = 0;

    ParticleMotionFrame(GatherPanel parent, Seismogram xSeismogram, Seismogram ySeismogram, Seismogram zSeismogram,
            double rotationDeg, RangeDouble timeRange, String staInstID, Image iconImage) {

        // Every return after this keeps the window title; the fields below still need filling
        // before init can run.
        super(SeisGramText.PARTICLE_MOTION);
        if (iconImage != null) {
            setIconImage(iconImage);
        }

        this.parent = parent;

        // get Seismograms
        this.xSeismogram = xSeismogram;
        // Missing channels are filled from the first channel given. If only z is passed, x, y and
        // z all refer to the z seismogram.
        if (this.xSeismogram == null) {
            this.xSeismogram = ySeismogram;
        }
        if (this.xSeismogram == null) {
            this.xSeismogram = zSeismogram;
        }
        // With no channel at all the rest of construction is skipped, so the sample data and
        // ranges stay unset.
        if (this.xSeismogram == null) {
            this.parent.writeMessage(this.getClass().getName() + ": " + "ERROR: All channels are empty.");
            return;
        }
        // handle any null channel
        this.ySeismogram = (ySeismogram == null) ? this.xSeismogram : ySeismogram;
        this.zSeismogram = (zSeismogram == null) ? this.xSeismogram : zSeismogram;

        this.staInstID = staInstID;

        // get sample range
        this.timeRange = timeRange;
        // Each channel maps the same time window to its own sample indices, since channels can
        // start at different times or have different sample rates.
        int xSample1 = this.xSeismogram.sampAtTimeNoVerify(this.timeRange.min);
        int xSample2 = this.xSeismogram.sampAtTimeNoVerify(this.timeRange.max);
        int ySample1 = this.ySeismogram.sampAtTimeNoVerify(this.timeRange.min);
        int ySample2 = this.ySeismogram.sampAtTimeNoVerify(this.timeRange.max);
        int zSample1 = this.zSeismogram.sampAtTimeNoVerify(this.timeRange.min);
        int zSample2 = this.zSeismogram.sampAtTimeNoVerify(this.timeRange.max);
        int xSampleCount = xSample2 - xSample1 + 1;
        int ySampleCount = ySample2 - ySample1 + 1;
        int zSampleCount = zSample2 - zSample1 + 1;
        // Counts can differ by a sample when the start times do not line up on the same grid; the
        // message is printed and shown, and construction goes on.
        if (xSampleCount != ySampleCount || ySampleCount != zSampleCount || zSampleCount != xSampleCount) {
            String sErr = "WARNING: Initializing particle motion: failed to exactly align x, y, and z sample points.";
            System.out.println(sErr);
            writeMessage(sErr);
        }
        // use minimum count
        int sampleCount = xSampleCount < ySampleCount ? xSampleCount : ySampleCount;
        sampleCount = sampleCount < zSampleCount ? sampleCount : zSampleCount;

        // get sample subsets
        float[] xSampleData = null;
        // This tests the field, so a substituted channel supplies its data.
        if (this.xSeismogram != null) {
            xSampleData = this.xSeismogram.timeSeries.getSampleSubsetAsFloat(xSample1, xSample1 + sampleCount - 1);
        }
        float[] ySampleData = null;
        if (this.ySeismogram != null) {
            ySampleData = this.ySeismogram.timeSeries.getSampleSubsetAsFloat(ySample1, ySample1 + sampleCount - 1);
        }
        float[] zSampleData = null;
        if (this.zSeismogram != null) {
            zSampleData = this.zSeismogram.timeSeries.getSampleSubsetAsFloat(zSample1, zSample1 + sampleCount - 1);
        }

        // rotate data
        if (xSampleData != null && ySampleData != null && Math.abs(rotationDeg) > Double.MIN_VALUE) {
            double cosT = Math.cos(rotationDeg * RPD);
            double sinT = Math.sin(rotationDeg * RPD);
            // Holds the rotated x until the y line has read the old x, which it still needs.
            float xTmp;
            // rotate
            int count = Math.min(xSampleData.length, ySampleData.length);
            for (int i = 0; i < count; i++) {
                xTmp = (float) (cosT * xSampleData[i] + sinT * ySampleData[i]);
                ySampleData[i] = (float) (-sinT * xSampleData[i] + cosT * ySampleData[i]);
                xSampleData[i] = xTmp;
            }
        }

        // create 3d seismogram
        seismogram3D = new Line3D(xSampleData, ySampleData, zSampleData);
        // Later sample indices are relative to this subset; getTime and the Pick button add or
        // subtract this offset to reach the seismogram's own sample numbers.
        xSeismogramSampleOffset = xSample1; // change Seismogram buffer index to particle motion index

        // adjust sample count to displayed data
        initSamplePlotFirst = 0;
        initSamplePlotLast = sampleCount - 1;

        // get amplitude range
        ampRange = this.parent.getAmpRangeSeismograms(this.timeRange.min, this.timeRange.max);
        // A range that crosses zero is made symmetric about it, so the origin sits at the centre
        // of the axes. For -3..2 the range becomes -3..3; for -1..4 it becomes -4..4. A range
        // wholly on one side of zero is left as is.
        if (ampRange.min < 0.0 && ampRange.max > 0.0) {
            if ( -ampRange.min > ampRange.max) {
                ampRange.max = -ampRange.min;
            } else {
                ampRange.min = -ampRange.max;
            }
        }
    }

    /**
     * Stops any animation without a redraw, takes the parent's vertical cursor away, and frees the
     * static graphics context before the window closes.
     */
    public void dispose() {

        killAnimatorThread(false);

        parent.removeCursorVertical(COLOR_SEIS_BRIGHT);

        if (gdrawStatic != null) {
            gdrawStatic.dispose();
        }

        super.dispose();
    }

    /**
     * Must run once after the constructor and before any paint. It builds the layout, sizes and
     * shows the window, then creates the axes and view. w and h are used only when no earlier
     * frame has stored a size.
     */
    public void init(int w, int h) {

        menuPanels.setBackground(AJLColor.menu);

        setMenuPanel0();

        menuPanels.setLayout(new GridLayout(1, 0, 0, 0));
        menuPanels.add(menuPanel0);

        panel3D = new Panel3D(this);

        graphicsPanel = new JPanel();
        graphicsPanel.setLayout(new BorderLayout(0, 0));
        graphicsPanel.add("Center", panel3D);
        graphicsPanel.add("South", messagePanel);
        messagePanel.setForeground(Color.green);
        messagePanel.setBackground(Color.black);
        messagePanel.setOpaque(true);

        getContentPane().setLayout(new BorderLayout(0, 0));
        getContentPane().add("Center", graphicsPanel);
        getContentPane().add("East", menuPanels);
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
        // save current window size
        addComponentListener(new ComponentAdapter() {

            // Resizing any frame updates the shared size, so the next frame opened uses it.
            public void componentResized(ComponentEvent e) { windowSize = getSize(); }
        });

        if (windowSize == null) {
            setSize(w, h);
        } else {
            setSize(windowSize.width, windowSize.height);
        }

        if (locationOnScreen == null) {
          	SwingExt.setLocationToCenter(this, parent.seisFrame, parent.seisFrame.getLocationOnScreen());
        } else {
            this.setLocation(locationOnScreen.x, locationOnScreen.y);
        }
        // Shown before the panel size is read below, so panel3D has a laid-out size by then.
        this.show();

        // The axes cover ampRange on all three axes, giving a cube centred on the origin when the
        // range is symmetric.
        axes3D = new Axes3D(ampRange.min, ampRange.max, ampRange.min, ampRange.max, ampRange.min, ampRange.max, this, COLOR_AXES);

        // Needs axes3D, so it must follow the line above.
        initializeView();
        double panelW = panel3D.getSize().width / worldWidthMax;
        double panelH = panel3D.getSize().height / worldWidthMax;
        // Uses the smaller of the two pixels-per-unit values. With a 400 by 300 panel and
        // worldWidthMax 6, panelW is about 66.7 and panelH is 50; at viewScaleFactor 0.7 this
        // gives 0.8 / (0.7 * 50), about 0.0229 world units per pixel, which sizes the axis labels.
        pix2WorldScale = 0.8f / (viewScaleFactor * (panelW < panelH ? panelW : panelH));

        samplePlotFirst = initSamplePlotFirst;
        samplePlotLast = initSamplePlotLast;

        axes3D.createLabels(pix2WorldScale);

        fullyInitialized = true;
        activated = true;
    }

    public boolean isActivated() {
        return activated;
    }

    /**
     * Restores the default view: perspective off, centre at the middle of the axes box, and a
     * fixed rotation of -20 degrees about z followed by -60 degrees about x. worldWidthMax is the
     * largest axis extent; if each axis spans -3..3 it is 6, and perspDist is then 12.
     */
    private void initializeView() {

        projectFlag = false;

        worldCenterPoint = new Vect3D( (axes3D.xmin0 + axes3D.xmax0) / 2.0, (axes3D.ymin0 + axes3D.ymax0) / 2.0, (axes3D.zmin0 + axes3D.zmax0) / 2);
        worldTransMat.unit(); // world operations
        worldTransMat.translate( -worldCenterPoint.x, -worldCenterPoint.y, -worldCenterPoint.z);

        rotMat.unit(); // rotation of world coordinates to view coordinates
        rotMat.zrot( -20.0);
        rotMat.xrot( -60.0);

        double worldWidth1 = axes3D.xmax0 - axes3D.xmin0;
        double worldWidth2 = axes3D.ymax0 - axes3D.ymin0;
        double worldWidth3 = axes3D.zmax0 - axes3D.zmin0;
        worldWidthMax = worldWidth1;
        if (worldWidth2 > worldWidthMax) {
            worldWidthMax = worldWidth2;
        }
        if (worldWidth3 > worldWidthMax) {
            worldWidthMax = worldWidth3;
        }
        perspDist = worldWidthMax * 2.0;
        viewScaleFactor = 0.7f;

    }

    /**
     * Synchronized so the image and its graphics are replaced together. Turning buffering off
     * clears the image, and paint then draws straight on the panel. The old graphics context is
     * disposed before it is replaced.
     */
    private synchronized void newBackBuffer() {

        if (!bufferFlag) {
            backBuffer = null;
            return;
        }
        backBuffer = panel3D.createImage(panel3D.getSize().width, panel3D.getSize().height);
        if (backBufferGraphics != null) {
            backBufferGraphics.dispose();
        }
        backBufferGraphics = backBuffer.getGraphics();
        // Stored so paint can tell when the panel has been resized and the buffer must be rebuilt.
        backSize = panel3D.getSize();
    }

    /**
     * Builds one column of controls: view, view-from, sample stepping and animation. Each button
     * sends its events back to this frame.
     */
    private void setMenuPanel0() {

        menuPanel0.setLayout(new GridLayout(0, 1, 0, 0));

        checkBoxBuffer = SwingExt.newJCheckBoxMenuItem(this, "DrawBuffer");
        checkBoxBuffer.setState(bufferFlag);

        checkBoxInvertCol = SwingExt.newJCheckBoxMenuItem(this, "BackGdColor");
        checkBoxInvertCol.setState(invertColorFlag);

        menuPanel0.add(new JLabel(SeisGramText.VIEW + ":"));
        buttonZoomIn = new AJLJButton(this, this, "Zoom In", true);
        menuPanel0.add(buttonZoomIn);
        buttonZoomOut = new AJLJButton(this, this, "Zoom Out", true);
        menuPanel0.add(buttonZoomOut);
        buttonProject = new AJLJButton(this, this, "Persp/Ortho");
        menuPanel0.add(buttonProject);
        buttonReset = new AJLJButton(this, this, "Reset");
        menuPanel0.add(buttonReset);

        menuPanel0.add(new JLabel(SeisGramText.VIEW_FROM + ":"));
        buttonAbove = new AJLJButton(this, this, "Above");
        menuPanel0.add(buttonAbove);
        buttonBelow = new AJLJButton(this, this, "Below");
        menuPanel0.add(buttonBelow);
        buttonSouth = new AJLJButton(this, this, "South");
        menuPanel0.add(buttonSouth);
        buttonNorth = new AJLJButton(this, this, "North");
        menuPanel0.add(buttonNorth);
        buttonEast = new AJLJButton(this, this, "East");
        menuPanel0.add(buttonEast);
        buttonWest = new AJLJButton(this, this, "West");
        menuPanel0.add(buttonWest);

        menuPanel0.add(new JLabel(SeisGramText.SAMPLE + ":"));
        buttonPlotPick = new AJLJButton(this, this, "Pick     + ");
        menuPanel0.add(buttonPlotPick);
        buttonPlotFirst = new AJLJButton(this, this, "First   |< ");
        menuPanel0.add(buttonPlotFirst);
        buttonPlotPrev = new AJLJButton(this, this, "Prev    .< ", true);
        menuPanel0.add(buttonPlotPrev);
        buttonPlotNext = new AJLJButton(this, this, "Next     >.", true);
        menuPanel0.add(buttonPlotNext);
        buttonPlotLast = new AJLJButton(this, this, "Last     >|");
        menuPanel0.add(buttonPlotLast);
        buttonPlotAll = new AJLJButton(this, this, "All     |-|");
        menuPanel0.add(buttonPlotAll);

        menuPanel0.add(new JLabel(SeisGramText.ANIMATE + ":"));
        // The animation controls share rows so that direction and speed each take only one line.
        JPanel tmpPanel1 = new JPanel();
        tmpPanel1.setLayout(new GridLayout(1, 0, 0, 0));
        buttonPlotAutoBackwards = new AJLJButton(this, this, "<");
        tmpPanel1.add(buttonPlotAutoBackwards);
        buttonPlotAutoSuspend = new AJLJButton(this, this, "||");
        tmpPanel1.add(buttonPlotAutoSuspend);
        buttonPlotAutoForwards = new AJLJButton(this, this, ">");
        tmpPanel1.add(buttonPlotAutoForwards);
        menuPanel0.add(tmpPanel1);
        tmpPanel1 = new JPanel();
        tmpPanel1.setLayout(new GridLayout(1, 0, 0, 0));
        buttonPlotAutoSlower = new AJLJButton(this, this, "-");
        tmpPanel1.add(buttonPlotAutoSlower);
        buttonPlotAutoFaster = new AJLJButton(this, this, "+");
        tmpPanel1.add(buttonPlotAutoFaster);
        menuPanel0.add(tmpPanel1);

    }

    /**
     * Updates the chosen flag, waits until any paint in progress ends, then repaints with the new
     * setting.
     */
    public void itemStateChanged(ItemEvent e) {

        if (e.getSource().equals(checkBoxBuffer)) {
            bufferFlag = checkBoxBuffer.getState();
        } else if (e.getSource().equals(checkBoxInvertCol)) {
            invertColorFlag = checkBoxInvertCol.getState();
        }

        waitPainted();
        repaint();
    }

    /**
     * Synchronized, and it changes only view or sample state before the single repaint at the end.
     * Animation buttons return early because the animator thread does its own drawing.
     */
    public synchronized void actionPerformed(ActionEvent e) {

        if (e.getSource().equals(buttonProject)) {
            projectFlag = !projectFlag;
        } else if (e.getSource().equals(buttonZoomIn)) {
            // Zoom In does nothing once the factor is above 100. Starting from 0.7 at 1.2 per
            // click, that takes about 28 clicks.
            if (viewScaleFactor > 100.0) {
                return;
            }
            viewScaleFactor *= 1.2f;
            // Perspective distance shrinks as the zoom grows, so the perspective effect keeps step
            // with the scale.
            perspDist /= 1.2f;
        } else if (e.getSource().equals(buttonZoomOut)) {
            viewScaleFactor /= 1.2f;
            perspDist *= 1.2f;
        } else if (e.getSource().equals(buttonReset)) {
            initializeView();
        } else if (e.getSource().equals(buttonAbove)) {
            // Each view-from button rebuilds rotMat from the unit matrix, so the result does not
            // depend on the previous rotation.
            rotMat.unit();
            rotMat.xrot(0.0);
            rotMat.yrot(0.0);
        } else if (e.getSource().equals(buttonBelow)) {
            rotMat.unit();
            rotMat.xrot(180.0);
            rotMat.zrot(180.0);
        } else if (e.getSource().equals(buttonSouth)) {
            rotMat.unit();
            rotMat.xrot(-90.0);
            rotMat.yrot(0.0);
        } else if (e.getSource().equals(buttonNorth)) {
            rotMat.unit();
            rotMat.xrot(-90.0);
            rotMat.yrot(180.0);
        } else if (e.getSource().equals(buttonEast)) {
            rotMat.unit();
            rotMat.xrot(-90.0);
            rotMat.yrot(90.0);
        } else if (e.getSource().equals(buttonWest)) {
            rotMat.unit();
            rotMat.xrot(-90.0);
            rotMat.yrot(-90.0);
        } else if (e.getSource().equals(buttonPlotPick)) {
            // Stops the animation, then selects the single sample at the parent's working pick.
            // Subtracting the offset turns the seismogram sample number into a subset index: with
            // offset 100 and pick sample 150 the index is 50. Indices before the subset are
            // clamped to the first sample and indices after it to the last.
            killAnimatorThread(true);
            samplePlotFirst = xSeismogram.sampAtTime(parent.workingPick.dateTimeToTime(parent)) - xSeismogramSampleOffset;
            if (samplePlotFirst < initSamplePlotFirst) {
                samplePlotFirst = initSamplePlotFirst;
            }
            samplePlotLast = samplePlotFirst;
            if (samplePlotLast > initSamplePlotLast) {
                samplePlotLast = samplePlotFirst = initSamplePlotLast;
            }
        } else if (e.getSource().equals(buttonPlotFirst)) {
            killAnimatorThread(true);
            samplePlotLast = samplePlotFirst = initSamplePlotFirst;
        } else if (e.getSource().equals(buttonPlotLast)) {
            killAnimatorThread(true);
            samplePlotLast = samplePlotFirst = initSamplePlotLast;
        } else if (e.getSource().equals(buttonPlotNext)) {
            killAnimatorThread(true);
            incrementSample();
        } else if (e.getSource().equals(buttonPlotPrev)) {
            killAnimatorThread(true);
            decrementSample();
        } else if (e.getSource().equals(buttonPlotAll)) {
            killAnimatorThread(true);
            samplePlotFirst = initSamplePlotFirst;
            samplePlotLast = initSamplePlotLast;
            // Showing the whole span restores the normal axes colour that animation mode changes.
            axes3D.setColor(COLOR_AXES);
        } else if (e.getSource().equals(buttonPlotAutoSuspend)) {
            suspendAnimatorThread();
            return;
        } else if (e.getSource().equals(buttonPlotAutoBackwards)) {
            startAnimatorThread(1);
            return;
        } else if (e.getSource().equals(buttonPlotAutoForwards)) {
            startAnimatorThread(0);
            return;
        } else if (e.getSource().equals(buttonPlotAutoSlower)) {
            decreaseRateAnimatorThread();
            return;
        } else if (e.getSource().equals(buttonPlotAutoFaster)) {
            increaseRateAnimatorThread();
            return;
        }

        waitPainted();
        repaint();
    }

    /** empty methods to complete KeyListener implementation */

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    /**
     * Moves the single selected sample forward one place and marks animation mode through the axes
     * colour. Past the last sample it wraps to the first and returns true; with last index 9, a
     * call at 9 goes to 0 and reports the wrap.
     */
    public boolean incrementSample() {
        axes3D.setColor(COLOR_AXES_ANIMATE); // indicate animate mode
        if (samplePlotLast < initSamplePlotLast) {
            samplePlotLast++;
            samplePlotFirst = samplePlotLast;
            return (false);
        } else {
            samplePlotLast = samplePlotFirst = initSamplePlotFirst;
            return (true);
        }
    }

    /**
     * Mirror of incrementSample going backward: before the first sample it wraps to the last and
     * returns true. It leaves the axes colour unchanged.
     */
    public boolean decrementSample() {
        if (samplePlotFirst > initSamplePlotFirst) {
            samplePlotFirst--;
            samplePlotLast = samplePlotFirst;
            return (false);
        } else {
            samplePlotLast = samplePlotFirst = initSamplePlotLast;
            return (true);
        }
    }

    /**
     * direction 0 steps forward and any other value steps backward, as paintNextFrame shows. A new
     * thread starts only after one step has been painted and that paint has finished. A live
     * thread is only given the direction and resumed.
     */
    private void startAnimatorThread(int direction) {
        if (animatorThread == null || !animatorThread.isAlive()) {
            // start animator thread
            incrementSample();
            waitPainted();
            repaint();

            waitPainted();
            animatorThread = new Animator(this, direction, 32, 1000);
            animatorThread.setPriority(Thread.MIN_PRIORITY);
            animatorThread.start();
            animatorThreadSuspended = false;
            writeMessage(" ");
        } else {
            // just resume animator thread
            animatorThread.setDirection(direction);
            animatorThread.resume();
            animatorThreadSuspended = false;
            writeMessage(" ");
        }
    }

    /**
     * Toggles pause on a live thread and shows the sample time when pausing. The flag flips even
     * when no thread is running.
     */
    private void suspendAnimatorThread() {
        if (animatorThread != null && animatorThread.isAlive()) {
            if (animatorThreadSuspended) {
                animatorThread.pause(false);
                writeMessage(" ");
            } else {
                animatorThread.pause(true);
                displayCurrentSampleTime();
            }
        }
        animatorThreadSuspended = !animatorThreadSuspended;
    }

    /**
     * Marks the animation as suspended, asks the thread to stop and interrupts it, then polls
     * every 50 ms for up to 1000 ms, 20 polls at most. The reference is dropped whether or not the
     * thread has ended by then.
     */
    private void killAnimatorThread(boolean redraw) {

        // suspend animator thread
        animatorThreadSuspended = true;
        if (animatorThread == null) {
            return;
        }

        animatorThread.stopRunning();

        // wait for thread to die
        animatorThread.interrupt();
        long mSec = 50;
        long mSecTimeOut = 1000;
        long mSecCount = 0;
        while (animatorThread != null && animatorThread.isAlive() && mSecCount < mSecTimeOut) {
            try {
                Thread.sleep(mSec);
            } catch (Exception e) {
            }
            mSecCount += mSec;
        }
        animatorThread = null;

        // A single selected sample keeps its time cursor on the parent display after the animation
        // stops.
        if ((samplePlotLast - samplePlotFirst) == 0) {
            parent.drawCursorVertical(COLOR_SEIS_BRIGHT, getTime(samplePlotFirst));
        }
        if (redraw) {
            waitPainted();
            repaint();
        }

    }

    private void increaseRateAnimatorThread() {
        writeMessage("...");
        if (animatorThread != null && animatorThread.isAlive()) {
            animatorThread.increaseRate();
        }
    }

    private void decreaseRateAnimatorThread() {
        writeMessage("...");
        if (animatorThread != null && animatorThread.isAlive()) {
            animatorThread.decreaseRate();
        }
    }

    /**
     * Maps a panel pixel back to world coordinates and makes it the new rotation centre. It undoes
     * the projection step by step: it moves the panel centre to the origin, divides by viewScale
     * with y flipped, removes the rotation, then the world translation. The point is taken at view
     * depth 0.
     */
    void newWorldCenter(int x, int y) {

        // create inverse transformation
        Matrix3D invMat = new Matrix3D(worldTransMat);
        invMat.transInvert();
        Matrix3D rotInvMat = new Matrix3D(rotMat);
        rotInvMat.rotInvert();

        Matrix3D transMat = new Matrix3D();
        transMat.unit();
        transMat.translate( -panel3D.getSize().width / 2, -panel3D.getSize().height / 2, 0.0f);
        transMat.scale(1.0 / viewScale, -1.0 / viewScale, 1.0 / viewScale);
        transMat.mult(rotInvMat); // inverse rotation transformation
        transMat.mult(invMat); // inverse world transformation

        Vect3D newWorldCenter = new Vect3D(x, y, 0);
        newWorldCenter = newWorldCenter.mult(transMat);

        worldCenterPoint = newWorldCenter;
        worldTransMat.unit(); // world operations
        worldTransMat.translate( -worldCenterPoint.x, -worldCenterPoint.y, -worldCenterPoint.z);
    }

    /**
     * Draws with hardcopy colours straight onto the given graphics, without the back buffer.
     */
    public void print(Graphics gDraw, Dimension dim) {
        paint(gDraw, dim, true);
    }

    /**
     * Renders the graphics panel, including the message line, into a new image of the given type.
     */
    public BufferedImage paintSnapshot(int type) {
    	BufferedImage image = new BufferedImage(graphicsPanel.getWidth(), graphicsPanel.getHeight(), type);
    	Graphics gDraw = image.getGraphics();
    	graphicsPanel.paint(gDraw);
		gDraw.dispose();
		return image;
    }


    /**
     * Clears painted, builds the transforms, draws the scene into the back buffer, the panel or a
     * hardcopy target, then sets painted again.
     */
    public void paint(Graphics gDrawOriginal, Dimension dim, boolean isHardcopy) {

        if (!fullyInitialized) {
            return;
        }

        painted = false;

        double panelW = dim.width / worldWidthMax;
        double panelH = dim.height / worldWidthMax;

        // Unlike pix2WorldScale this uses the larger of the two pixels-per-unit values; the result
        // is also stored in viewScale for newWorldCenter.
        double localViewScale = viewScale = viewScaleFactor * (panelW > panelH ? panelW : panelH);

        // create transformations

        viewMat.unit(); // transformation from world to viewing coordinates
        // Flipping z makes the view coordinate system right-handed. The object is then centred and
        // rotated, in that order.
        viewMat.scale(1.0, 1.0, -1.0); // make right hand view coordinate system
        viewMat.mult(worldTransMat); // center object
        viewMat.mult(rotMat); // rotate from world coordinates to view coordinates

        projMat.unit(); // perspective projection of view coordinates onto view plane (screen)
        // y is negated because screen y grows downward; the translate moves the view origin to the
        // middle of the drawing area.
        projMat.scale(localViewScale, -localViewScale, localViewScale);
        projMat.translate(dim.width / 2, dim.height / 2, 0.0f);

        // Whether perspDist or -1.0 is passed to setPerspTrans depends on projectFlag, which the
        // Persp/Ortho button toggles.
        if (projectFlag) {
            Matrix3D.setPerspTrans(viewMat, perspDist, projMat);
        } else {
            Matrix3D.setPerspTrans(viewMat, -1.0, projMat);
        }

        // erase previous window common
        Graphics gDraw = null;
        // A buffer is created on demand when buffering is on; it was not made in init.
        if (bufferFlag && backBuffer == null) {
            newBackBuffer();
        }
        if (isHardcopy) {
            gDraw = gDrawOriginal; // to printer
        } else if (backBuffer != null) {
            if (!backSize.equals(panel3D.getSize())) {
                newBackBuffer(); // recreate buffer if needed
            }
            gDraw = backBufferGraphics; // to buffer
        } else {
            gDraw = panel3D.getGraphics();
        }
        // Hardcopy and inverted mode use a white background; otherwise the background is black.
        if (isHardcopy || invertColorFlag) {
            gDraw.setColor(Color.white); // default background color
        } else {
            gDraw.setColor(Color.black); // default background color
        }
        gDraw.fillRect(0, 0, dim.width, dim.height);

        // plot components
        axes3D.transform(axes3D.getLastTransformationIndex() - 1);
        if (isHardcopy) {
            axes3D.paint(gDraw, COLOR_AXES_HARDCOPY);
        } else {
            axes3D.paint(gDraw);
        }
        // The trace is drawn in three parts: dim before the selected span, dim after it, then
        // bright over the span, so the bright segment lies on top. The marker then goes at
        // samplePlotFirst.
        seismogram3D.paint(gDraw, initSamplePlotFirst, samplePlotFirst, isHardcopy ? COLOR_SEIS_DIM_HARDCOPY : COLOR_SEIS_DIM);
        seismogram3D.paint(gDraw, samplePlotLast, initSamplePlotLast, isHardcopy ? COLOR_SEIS_DIM_HARDCOPY : COLOR_SEIS_DIM);
        seismogram3D.paint(gDraw, samplePlotFirst, samplePlotLast, isHardcopy ? COLOR_SEIS_BRIGHT_HARDCOPY : COLOR_SEIS_BRIGHT);
        seismogram3D.paintSample(gDraw, samplePlotFirst, SAMPLE_RADIUS, isHardcopy ? COLOR_SEIS_BRIGHT_HARDCOPY : COLOR_SEIS_SAMPLE);

        if ((samplePlotLast - samplePlotFirst) == 0) {
            parent.drawCursorVertical(COLOR_SEIS_BRIGHT, getTime(samplePlotFirst));
        }

        FontMetrics fontMetrics = gDrawOriginal.getFontMetrics();
        int charWidth = fontMetrics.charWidth('_');
        int fontHeight = fontMetrics.getMaxAscent() + fontMetrics.getMaxDescent();

        // draw time range and station
        gDraw.setColor(isHardcopy ? Color.black : Color.white);
        // Start time of the range at top left and the station text right-aligned at top right,
        // both on a baseline 5/4 of a font height down.
        gDraw.drawString(getSampleTime(initSamplePlotFirst), charWidth, 5 * fontHeight / 4);
        int width2 = fontMetrics.stringWidth(staInstID);
        gDraw.drawString(staInstID, dim.width - charWidth - width2, 5 * fontHeight / 4);

        // copy buffer to panel if present
        if (!isHardcopy && backBuffer != null) {
            // Shows the finished frame on the panel in one copy when drawing went to the buffer.
            gDrawOriginal.drawImage(backBuffer, 0, 0, panel3D);
        }

        // A span shows its start and end times. A single sample shows its time only while not
        // animating, since paintNextFrame reports time itself.
        if ((samplePlotLast - samplePlotFirst) > 0) {
            displaySampleTime(samplePlotFirst, samplePlotLast);
        } else if (animatorThreadSuspended) {
            displaySampleTime(samplePlotFirst);
        }

        setPainted();

        // create graphics context for fast non-buffered redraw's of cursor only
        gdrawStatic = panel3D.getGraphics();

    }

    // paint single sample (cursor move)

    public boolean paintCurrentSample(Color color) {
        if (seismogram3D == null || gdrawStatic == null)
            return (false);
        if (!painted) {
            return (false);
        }
        painted = false;

        seismogram3D.paintSample(gdrawStatic, samplePlotFirst, SAMPLE_RADIUS, color);

        setPainted();
        parent.drawCursorVertical(COLOR_SEIS_BRIGHT, getTime(samplePlotFirst));

        return (true);
    }

    public void displaySampleTime(int sampleFirst, int sampleLast) {
        writeMessage(getSampleTime(sampleFirst) + " -> " + getSampleTime(sampleLast));
    }

    public void displaySampleTime(int sample) {
        writeMessage(getSampleTime(sample));
    }

    /**
     * Converts a subset index to its time and formats it through the parent's time formatter with
     * the parent's decimal setting.
     */
    public String getSampleTime(int sample) {
        double time = getTime(sample);
        return (parent.timeToString(time, 0, 1, parent.numDecimals, true));
    }

    /**
     * Adds the subset offset back: with offset 100, index 5 gives the time of seismogram sample
     * 105.
     */
    public double getTime(int sample) {
        return (xSeismogram.timeAtSample(sample + xSeismogramSampleOffset));
    }

    public void displayCurrentSampleTime() {
        displaySampleTime(samplePlotFirst);
    }

    /**
     * Synchronized so notifyAll runs while this object's lock is held, which wait and notifyAll
     * need.
     */
    private synchronized void setPainted() {
        painted = true;
        notifyAll();
    }

    /**
     * Called before each repaint so that a new paint never begins while another is running; it
     * waits until painted is true again.
     */
    public synchronized void waitPainted() {
        while (!painted) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
    }

    // BEGIN implementation of AnimatorClient interface
    public void writeMessageToConsole(String sMsg) {
        System.out.println(sMsg);
    }

    void writeMessage(String sMsg) {
        messagePanel.setText(sMsg);
    }

    /**
     * Called by the animator for each frame. It paints the current marker dim, steps in the given
     * direction, waits, then paints the new marker in the sample colour. The time is shown only
     * when deltaMilliSec is 10 or less. It returns true when the step wrapped past an end, and
     * false when a paint in progress made it skip the frame.
     */
    public boolean paintNextFrame(int direction, long deltaMilliSec) {
        boolean endFlag = false;

        if (paintCurrentSample(COLOR_SEIS_DIM)) {
            if (direction == 0) {
                endFlag = incrementSample();
            } else {
                endFlag = decrementSample();
            }
            waitPainted();
            paintCurrentSample(COLOR_SEIS_SAMPLE);
            if (deltaMilliSec <= 10) {
                displayCurrentSampleTime();
            }
        }

        return (endFlag);
    }
    // END implementation of AnimatorClient interface

}
