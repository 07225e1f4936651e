/*
 * Shows a 3D scene of a background image, axes, toggleable groups of drawable sets and one
 * animated sample series, inside an AWT frame with a button column and a message bar. init builds
 * the widgets, sizes the window, creates the axes and sets up the view. paint then builds view and
 * projection matrices from the view fields and draws the scene, either straight to a print context
 * or through an optional off-screen buffer. The animated series is drawn as a window of
 * consecutive samples, samplePlotFirst to samplePlotLast, shown bright inside the dim full range.
 * An Animator thread moves that window by calling paintNextFrame, which draws onto the panel
 * graphics saved by the last paint; the painted flag, waitPainted and setPainted keep those draws
 * from overlapping a full paint.
 */
package net.galdaza.graphics3d;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import net.galdaza.animator.Animator;
import net.galdaza.animator.AnimatorClient;
import net.galdaza.awt.AJLButton;
import net.galdaza.awt.AJLColor;
import net.galdaza.awt.AWTExt;
import net.galdaza.math.RangeDouble;

/**
 * A frame to display and interact with an image and 3D graphics objects.
 * This frame can run the Animator thread to show an animation of displayed objects.
*/

public class Animator3DFrame extends Frame implements AnimatorClient, ActionListener, KeyListener
{

    /**
     * Owner that turns sample indices into display text; getSampleText forwards to it.
     */
    protected Animator3DFrameParent parent;

    protected String viewLabel;

    /**
     * Stays false until init has finished, so paint returns without drawing for any repaint that
     * comes in during setup.
     */
    protected boolean fullyInitialized = false;

    /**
     * Set true at the end of init and false when the window is closed; isActivated reports it.
     */
    protected boolean activated = false;

    /**
     * Guarded by this frame's monitor: paint and paintCurrentSample clear it while they draw, and
     * setPainted sets it and wakes the threads blocked in waitPainted. It starts true, so
     * waitPainted does not block before the first paint.
     */
    protected boolean painted = true;

    /**
     * The same range object the caller passed to init; init may widen it in place to be symmetric
     * about zero.
     */
    protected RangeDouble axesRange;

    /**
     * Largest extent of the axes box along x, y or z, in world units; paint divides the panel size
     * by it to get pixels per world unit.
     */
    protected double worldWidthMax;

    /**
     * Pixels per world unit; paint recomputes it on every call, and newWorldCenter reads the value
     * left by the last paint.
     */
    protected double viewScale;

    /**
     * Zoom multiplier applied to the fitted scale; initializeView resets it to 0.7 and the zoom
     * buttons multiply or divide it by 1.2.
     */
    protected double viewScaleFactor;

    /**
     * World units per pixel, computed once in init and passed to the axes when they create their
     * labels.
     */
    protected double pix2WorldScale;

    protected double secToKmScale;

    /**
     * World point that the view centres on; worldTransMat moves it to the origin before rotation.
     */
    protected Vect3D worldCenterPoint = new Vect3D();

    /**
     * Perspective distance given to Matrix3D.setPerspTrans when projectFlag is set; zooming in
     * shortens it by the same 1.2 factor that enlarges viewScaleFactor.
     */
    protected double perspDist;

    /**
     * Current view rotation, rebuilt only through setRotationMatrix so that it stays in step with
     * the recorded rotation angles.
     */
    protected Matrix3D rotMat = new Matrix3D();

    protected Matrix3D tmpMat = new Matrix3D();

    /**
     * Translation that moves worldCenterPoint to the origin.
     */
    protected Matrix3D worldTransMat = new Matrix3D();

    protected Matrix3D viewMat = new Matrix3D();

    /**
     * Scales and centres view coordinates onto the drawing surface; paint rebuilds it on every
     * call.
     */
    protected Matrix3D projMat = new Matrix3D();

    /** Double buffer off-screen image. */
    protected Image backBuffer;

    protected Graphics backBufferGraphics;

    /**
     * Panel graphics saved at the end of each paint; paintCurrentSample draws the animation onto
     * it outside paint.
     */
    protected Graphics gdrawStatic;

    public static final Color COLOR_AXES_HARDCOPY = Color.gray;

    /**
     * A null colour that paint and paintNextFrame pass unchanged to the animated set's paint call
     * for the bright window.
     */
    public static final Color COLOR_ANIM_BRIGHT = null;

    public static final Color COLOR_ANIM_BRIGHT_HARDCOPY = Color.black;

    public static final Color COLOR_ANIM_DIM = Color.blue.darker();

    public static final Color COLOR_ANIM_DIM_HARDCOPY = Color.lightGray.brighter();

    protected Dimension backSize;

    protected Image2D image2D = null;

    protected Axes3D axes3D;

    /**
     * Groups of drawable sets: each group gets one visibility toggle, and the first member of a
     * group supplies that button's name and colour and the group's initial visibility.
     */
    protected DrawableSet3D draw3D[][] = null;

    /**
     * Sample series whose samples can be stepped through and animated; it is never null after
     * init.
     */
    protected DrawableSet3D animate3D;

    protected Panel3D panel3D;

    protected Panel menuPanels;

    protected Panel menuPanel0;

    protected Label messagePanel = new Label();

    protected AJLButton buttonProject;

    protected AJLButton buttonZoomIn;

    protected AJLButton buttonZoomOut;

    protected AJLButton buttonReset;

    protected boolean projectFlag = false;

    /**
     * One entry for each draw3D group, indexed like draw3D; empty groups get a button with empty
     * text that is never added to the menu.
     */
    protected AJLButton buttonPaintDraw3D[] = new AJLButton[0];

    /**
     * Visibility of each draw3D group, toggled by its button and read by paint.
     */
    protected boolean paintDraw3D[] = new boolean[0];

    protected boolean allowAnimation = true;

    protected boolean allowProjectionChange = true;

    protected double initXrot = 0.0;

    protected double initZrot = 0.0;

    protected Checkbox checkBoxBuffer;

    /**
     * Whether paint draws through the off-screen buffer; it is copied from the DrawBuffer checkbox
     * when that checkbox sends an action event.
     */
    protected boolean bufferFlag = true;

    protected AJLButton buttonInvertCol;

    /**
     * When set, the screen uses the white background and hardcopy colours that printing also uses.
     */
    protected boolean invertColorFlag = false;

    protected AJLButton buttonAbove;

    protected AJLButton buttonBelow;

    protected AJLButton buttonSouth;

    protected AJLButton buttonNorth;

    protected AJLButton buttonEast;

    protected AJLButton buttonWest;

    protected boolean mouseIsDown = false;

    /** Index of the first world sample when Animator3DFrame instance was initialized. */
    protected int initSamplePlotFirst;

    /** Index of the last world sample when Animator3DFrame instance was initialized. */
    protected int initSamplePlotLast;

    /** Index of the first sample in the current world sample range. */
    protected int samplePlotFirst;

    /** Index of the last sample in the current world sample range. */
    protected int samplePlotLast;

    /** Animator thread that drives the animation. */
    protected Animator animatorThread;

    /**
     * True while no animation is advancing; paint shows the single-sample text only in this state.
     */
    protected boolean animatorThreadSuspended = true;

    protected AJLButton buttonPlotFirst;

    protected AJLButton buttonPlotLast;

    protected AJLButton buttonPlotNext;

    protected AJLButton buttonPlotPrev;

    protected AJLButton buttonPlotAll;

    protected AJLButton buttonPlotAutoBackwards;

    protected AJLButton buttonPlotAutoForwards;

    protected AJLButton buttonPlotAutoSlower;

    protected AJLButton buttonPlotAutoFaster;

    protected AJLButton buttonPlotAutoSuspend;

    protected int samplePlotCurrent = 0;


    /**
     * Construct an Animator3DFrame instance.
     * @see #init
     */
    public Animator3DFrame(Animator3DFrameParent parent, String title, Image iconImage)
    {
        // Only the title, parent and icon are set here; no widget exists until init runs.
        super(title);
        this.parent = parent;
        setIconImage(iconImage);
    }

    /**
     * Dispose of GUI elements and threads.
     */
    public void dispose()
    {
        // Stops the animation without a repaint, since the frame is going away, and releases the
        // panel graphics kept for animation drawing.
        killAnimatorThread(false);
        if (gdrawStatic != null) gdrawStatic.dispose();
        super.dispose();
    }

    /**
     * Initialize a plot frame.  This must be done before the plot frame is
     * used for any reason.
     *
     * @param image2D bitmap displayed in plot frame.
     * @param draw3D a set/array of sets of 3D objects whose members are displayed in plot frame.
     * @param animate3D the 3D object that is animated in the plot frame.
     * @param axesRange AxesRange axis ranges.
        @param projectFlag If true 3D perspective projection, otherwise orthographic projection is used.
        @param initXrot The rotation about the X axis used.
        @param initZrot The rotation about the Z axis used.
        @param color The axes color.
        @param labelIndices Integer index array denoting axes that have an overwriting label.
        @param labelText string to overwrite all axis labels.
    */
    public void init(Image2D image2D, DrawableSet3D draw3D[][], DrawableSet3D animate3D,
                     RangeDouble axesRange, String viewLabel, boolean projectFlag,
                     double initXrot, double initZrot, Color color, int[] labelIndices, String labelText,
                     boolean allowAnimation, boolean allowProjectionChange)
    {

        // These flags must be set before setMenuPanel0 runs below, because it reads them to decide
        // which buttons are added.
        this.allowAnimation = allowAnimation;
        this.allowProjectionChange = allowProjectionChange;

        this.image2D = image2D;
        this.draw3D = draw3D;

        // A missing series is replaced by a Line3D built from one-element coordinate arrays, so
        // animate3D always has something to paint.
        if (animate3D == null)
        {
            float animateList[] = {0.f};
            animate3D = new Line3D(animateList, animateList, animateList);
        }
        this.animate3D = animate3D;

        this.axesRange = axesRange;
        this.viewLabel = viewLabel;
        this.projectFlag = projectFlag;
        this.initXrot = initXrot;
        this.initZrot = initZrot;

        // range of objects to paint
        initSamplePlotFirst = 0;
        // The full sample range runs from index 0 to size minus one; stepping and the All button
        // reset to these bounds.
        initSamplePlotLast = animate3D.size() - 1;

        // make axes range symmetric about zero if it spans zero
        if (axesRange.min < 0. && axesRange.max > 0.)
        {
            // Widens the smaller side to match the larger, for example min -3 and max 5 becomes -5
            // to 5, and min -8 and max 2 becomes -8 to 8. A range that does not strictly span zero
            // is left as it is.
            if (-axesRange.min > axesRange.max)
                axesRange.max = -axesRange.min;
            else
                axesRange.min = -axesRange.max;
        }

        // Clears the components of any earlier init, so init can be called again on the same
        // frame.
        removeAll();

        // setup frame layout
        setLayout(new BorderLayout(0, 0));
        // setMenuPanel0 creates every view button, so it has to run before setButtonColorsDefault
        // touches them further down.
        menuPanels = new Panel();
        menuPanel0 = new Panel();
        menuPanels.setBackground(AJLColor.menu);
        setMenuPanel0();
        menuPanels.setLayout(new GridLayout(1, 0, 0, 0));
        menuPanels.add(menuPanel0);

        // The drawing panel takes this frame as its argument; paint, newBackBuffer and the
        // animation all draw on or size by this panel.
        panel3D = new Panel3D(this);

        Panel topPanel = new Panel();
        topPanel.setLayout(new BorderLayout(0, 0));
        topPanel.add("Center", panel3D);
        topPanel.add("East", menuPanels);
        this.add("Center", topPanel);

        // The message bar exists only when animation is allowed, but messagePanel is always
        // constructed, so writeMessage can be called either way.
        if (allowAnimation)
        {
            Panel bottomPanel = new Panel();
            Panel buttonPanel = new Panel();
            bottomPanel.setLayout(new BorderLayout(0, 0));
            bottomPanel.add("Center", messagePanel);
            bottomPanel.add("South", buttonPanel);
            messagePanel.setForeground(Color.green);
            messagePanel.setBackground(Color.black);
            this.add("South", bottomPanel);
        }

        // Closing the window disposes it, which also stops the animation thread, and then marks
        // the frame inactive.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                dispose();
                activated = false;
            }
        });

        // set this frame to 3/4 proportional size, then make it square
        AWTExt.setProportionalSize(this, 0.75, 0.75);
        // Makes the window square by cutting the longer side down to the shorter one, for example
        // 1200 by 900 becomes 900 by 900.
        Dimension s = getSize();
        if (s.width > s.height) s.width = s.height;
        else s.height = s.width;
        setSize(s);
        // display plot frame
        show();

        // set button colors
        setButtonColorsDefault();
        // Shows the Reset button as the selected view, because the starting view is the one that
        // Reset restores.
        buttonReset.setColorsInverted();

        // create 3D axes
        axes3D = new Axes3D(axesRange.min, axesRange.max, axesRange.min, axesRange.max,
                            axesRange.min, axesRange.max, this, color);

        // initialize view
        initializeView();
        // calculate initial value for pix2World global value
        double width = panel3D.getSize().width;
        // The panel size is read only after show, when the frame has been laid out.
        double height = panel3D.getSize().height;
        double scaleX = width / worldWidthMax;
        double scaleY = height / worldWidthMax;
        // Uses the smaller of the two fitted scales, unlike paint, which uses the larger. For a
        // 600 by 500 panel and a world width of 10, the scales are 60 and 50, so the result is 0.8
        // / (0.7 * 50), about 0.0229 world units per pixel.
        pix2WorldScale = 0.8f / (viewScaleFactor * (scaleX < scaleY ? scaleX : scaleY));

        // The visible window starts as the whole sample range, so the first paint shows every
        // sample bright.
        samplePlotFirst = initSamplePlotFirst;
        samplePlotLast = initSamplePlotLast;

        // Every listed axis gets the same label text.
        if (labelIndices != null)
        {
            for (int iAxis = 0; iAxis < labelIndices.length; iAxis++)
            axes3D.setAxisLabelToValue(labelIndices[iAxis], labelText);
        }


        // Labels are created last, after any overriding label text has been set, and only then is
        // the frame marked ready for painting.
        axes3D.createLabels(pix2WorldScale);
        fullyInitialized = true;
        activated = true;
    }

    public boolean isActivated()
    {
        return activated;
    }

    private void initializeView()
    {
        // Centres the view on the middle of the axes box; for example, axes from -5 to 5 on every
        // side give the origin.
        worldCenterPoint = new Vect3D(
                (axes3D.xmin + axes3D.xmax) / 2.f,
                (axes3D.ymin + axes3D.ymax) / 2.f,
                (axes3D.zmin + axes3D.zmax) / 2.f);

        // Rebuilt from the unit matrix so that a centre chosen earlier through newWorldCenter is
        // dropped when Reset calls this method.
        worldTransMat.unit();
        worldTransMat.translate(-worldCenterPoint.x, -worldCenterPoint.y, -worldCenterPoint.z);

        // Only the x and z start angles are used; the y rotation always starts at zero.
        setRotationMatrix(initXrot, 0, initZrot);

        // The largest of the three box extents is used, so the fitted scale keeps the widest axis
        // inside the panel.
        double xwmax = axes3D.xmax - axes3D.xmin;
        double ywmax = axes3D.ymax - axes3D.ymin;
        double zwmax = axes3D.zmax - axes3D.zmin;
        if (ywmax > xwmax) xwmax = ywmax;
        if (zwmax > xwmax) xwmax = zwmax;
        worldWidthMax = xwmax;

        // The perspective distance starts at twice the widest extent, for example 20 for a box 10
        // units wide.
        perspDist = 2.f * xwmax;

        // The 0.7 start factor leaves a margin around the fitted scene; the zoom buttons change it
        // from here.
        viewScaleFactor = 0.7f;
    }

    /**
     * The angles in degrees of the current rotation, kept next to rotMat so that paint can test
     * for a view that is not tilted.
     */
    protected double xRotation = 0.;
    protected double yRotation = 0.;
    protected double zRotation = 0.;

    /**
     * Rebuilds the rotation from the unit matrix as x, then y, then z turns, so the result does
     * not depend on earlier views.
     */
    protected void setRotationMatrix(double xrotDegrees, double yrotDegrees, double zrotDegrees)
    {
        rotMat.unit();
        rotMat.xrot((float) xrotDegrees);
        rotMat.yrot((float) yrotDegrees);
        rotMat.zrot((float) zrotDegrees);

        xRotation = xrotDegrees;
        yRotation = yrotDegrees;
        zRotation = zrotDegrees;
    }

    /**
     * Clears the highlight from the Reset and view-direction buttons before the chosen one is
     * inverted.
     */
    protected void setButtonColorsDefault()
    {
        buttonReset.setColorsDefault();
        buttonAbove.setColorsDefault();
        buttonBelow.setColorsDefault();
        buttonSouth.setColorsDefault();
        buttonNorth.setColorsDefault();
        buttonEast.setColorsDefault();
        buttonAbove.setColorsDefault();
        buttonWest.setColorsDefault();
    }

    /**
     * Synchronized on the frame monitor, the same lock used by setPainted and waitPainted. With
     * buffering off it drops the buffer; otherwise it allocates one at the panel's current size
     * and records that size so paint can detect a resize.
     */
    private synchronized void newBackBuffer()
    {
        if (!bufferFlag)
        {
            backBuffer = null;
        }
        else
        {
            backBuffer = panel3D.createImage(panel3D.getSize().width, panel3D.getSize().height);
            // Releases the graphics of the previous buffer before a new one replaces it.
            if (backBufferGraphics != null) backBufferGraphics.dispose();
            backBufferGraphics = backBuffer.getGraphics();
            // paint compares this size with the panel size and rebuilds the buffer when they
            // differ.
            backSize = panel3D.getSize();
        }
    }

    /**
     * Fills the side menu top to bottom in the order of the add calls; the grid's zero row count
     * lets it grow one row for each component.
     */
    private void setMenuPanel0()
    {

        menuPanel0.setLayout(new GridLayout(0, 1, 0, 0));

        // The DrawBuffer checkbox starts in the current bufferFlag state.
        checkBoxBuffer = new Checkbox("DrawBuffer");
        checkBoxBuffer.setState(bufferFlag);

        // The hardcopy button starts without its highlight, because invertColorFlag is reset here
        // as well.
        buttonInvertCol = new AJLButton(this, this, Graphics3DText.HARDCOPY_VERSION);
        invertColorFlag = false;
        menuPanel0.add(buttonInvertCol);

        menuPanel0.add(new Label(Graphics3DText.VIEW + ":"));

        // The zoom buttons are built with an extra true argument, as are Prev and Next further
        // down.
        buttonZoomIn = new AJLButton(this, this, Graphics3DText.ZOOM_IN, true);
        menuPanel0.add(buttonZoomIn);
        buttonZoomOut = new AJLButton(this, this, Graphics3DText.ZOOM_OUT, true);
        menuPanel0.add(buttonZoomOut);

        {
            buttonProject = new AJLButton(this, this, Graphics3DText.PERSP_ORTHO);
            // The projection button is always created, so actionPerformed can compare against it,
            // but it is shown only when projection changes are allowed.
            if (allowProjectionChange)
                menuPanel0.add(buttonProject);
        }

        buttonReset = new AJLButton(this, this, Graphics3DText.RESET);
        menuPanel0.add(buttonReset);

        // With no draw3D, the toggle arrays stay empty.
        if (draw3D != null)
        {
            buttonPaintDraw3D = new AJLButton[draw3D.length];
            paintDraw3D = new boolean[draw3D.length];
            for (int i = 0; i < draw3D.length; i++)
            {
                // Takes the button name, colour and initial visibility from the group's first
                // member; a group whose name is blank gets a working toggle that is not placed in
                // the menu.
                if (draw3D[i] != null && draw3D[i].length > 0)
                {
                    buttonPaintDraw3D[i] = new AJLButton(this, this, draw3D[i][0].getName());
                    buttonPaintDraw3D[i].setBackground(draw3D[i][0].getColor());
                    paintDraw3D[i] = draw3D[i][0].showInitially;
                    if (draw3D[i][0].getName().trim().length() > 0)
                        menuPanel0.add(buttonPaintDraw3D[i]);
                }
                else
                {
                    // Empty or null groups are hidden for good, since their button is never shown.
                    buttonPaintDraw3D[i] = new AJLButton(this, this, "");
                    paintDraw3D[i] = false;
                }
            }
        }

        menuPanel0.add(new Label(Graphics3DText.VIEW_FROM + ":"));

        buttonAbove = new AJLButton(this, this, Graphics3DText.ABOVE);
        menuPanel0.add(buttonAbove);

        buttonBelow = new AJLButton(this, this, Graphics3DText.BELOW);
        menuPanel0.add(buttonBelow);

        buttonSouth = new AJLButton(this, this, Graphics3DText.SOUTH);
        menuPanel0.add(buttonSouth);

        buttonNorth = new AJLButton(this, this, Graphics3DText.NORTH);
        menuPanel0.add(buttonNorth);

        buttonEast = new AJLButton(this, this, Graphics3DText.EAST);
        menuPanel0.add(buttonEast);

        buttonWest = new AJLButton(this, this, Graphics3DText.WEST);
        menuPanel0.add(buttonWest);

        // The sample-stepping and animation controls are created only when animation is allowed;
        // otherwise those button fields stay null.
        if (allowAnimation)
        {
            menuPanel0.add(new Label(Graphics3DText.SAMPLE + ":"));

            buttonPlotFirst = new AJLButton(this, this, Graphics3DText.FIRST + "   |< ");
            menuPanel0.add(buttonPlotFirst);

            // The step and jump labels are padded with spaces before their symbols.
            buttonPlotPrev = new AJLButton(this, this, Graphics3DText.PREV + "    .< ", true);
            menuPanel0.add(buttonPlotPrev);

            buttonPlotNext = new AJLButton(this, this, Graphics3DText.NEXT + "     >.", true);
            menuPanel0.add(buttonPlotNext);

            buttonPlotLast = new AJLButton(this, this, Graphics3DText.LAST + "     >|");
            menuPanel0.add(buttonPlotLast);

            buttonPlotAll = new AJLButton(this, this, Graphics3DText.ALL + "     |-|");
            menuPanel0.add(buttonPlotAll);

            menuPanel0.add(new Label(Graphics3DText.ANIMATE + ":"));

            Panel animButtonPanel = new Panel();
            animButtonPanel.setLayout(new GridLayout(1, 0, 0, 0));

            // Backwards, pause and forwards share one grid row, and slower and faster share a
            // second row.
            buttonPlotAutoBackwards = new AJLButton(this, this, "<");
            animButtonPanel.add(buttonPlotAutoBackwards);


            buttonPlotAutoSuspend = new AJLButton(this, this, "||");
            animButtonPanel.add(buttonPlotAutoSuspend);

            buttonPlotAutoForwards = new AJLButton(this, this, ">");
            animButtonPanel.add(buttonPlotAutoForwards);

            menuPanel0.add(animButtonPanel);

            Panel animButtonPanel2 = new Panel();
            animButtonPanel2.setLayout(new GridLayout(1, 0, 0, 0));

            buttonPlotAutoSlower = new AJLButton(this, this, "-");
            animButtonPanel2.add(buttonPlotAutoSlower);

            buttonPlotAutoFaster = new AJLButton(this, this, "+");
            animButtonPanel2.add(buttonPlotAutoFaster);

            menuPanel0.add(animButtonPanel2);
        }
    }

    /**
     * Finds the source among the known widgets, updates the state it controls, and then repaints.
     * The animation controls return early because they either drive the Animator or only change
     * its rate.
     */
    public void actionPerformed(ActionEvent event)
    {

        // check if draw3D buttons match event
        if (draw3D != null)
        {
            // The group toggles are checked first, and each one repaints and returns immediately.
            for (int i = 0; i < draw3D.length; i++)
            {
                if (event.getSource().equals(buttonPaintDraw3D[i]))
                {
                    paintDraw3D[i] = !paintDraw3D[i];
                    waitPainted();
                    repaint();
                    return;
                }
            }
        }

        // View changes below only alter fields; the shared waitPainted and repaint at the end
        // bring them to the screen.
        if (event.getSource().equals(checkBoxBuffer))
        {
            bufferFlag = checkBoxBuffer.getState();
        }

        else if (event.getSource().equals(buttonInvertCol))
        {
            invertColorFlag = !invertColorFlag;
            if (invertColorFlag) buttonInvertCol.setColorsInverted();
            else buttonInvertCol.setColorsDefault();
        }

        else if (event.getSource().equals(buttonProject))
        {
            projectFlag = !projectFlag;
        }

        else if (event.getSource().equals(buttonZoomIn))
        {
            // Zoom in stops once the factor is above 100; each step scales it by 1.2, so 0.7
            // becomes 0.84. Zoom out has no lower limit.
            if (viewScaleFactor > 100.) return;
            viewScaleFactor *= 1.2f;
            perspDist /= 1.2f;
        }

        else if (event.getSource().equals(buttonZoomOut))
        {
            // Zooming out divides by the same 1.2 and lengthens the perspective distance by 1.2.
            viewScaleFactor /= 1.2f;
            perspDist *= 1.2f;
        }

        else if (event.getSource().equals(buttonReset))
        {
            setButtonColorsDefault();
            buttonReset.setColorsInverted();
            // Restores the centre, rotation, perspective distance and zoom that init first set up.
            initializeView();
        }

        else if (event.getSource().equals(buttonAbove))
        {
            setButtonColorsDefault();
            buttonAbove.setColorsInverted();
            // Each view-direction button sets fixed rotation angles in degrees. Only Above, at 0,
            // 0, 0, leaves the x and y angles at zero, so the background image is drawn only in
            // that view or after a Reset with zero initXrot.
            setRotationMatrix(0., 0., 0.);
        }

        else if (event.getSource().equals(buttonBelow))
        {
            setButtonColorsDefault();
            buttonBelow.setColorsInverted();
            setRotationMatrix(180., 0., 180.);
        }

        else if (event.getSource().equals(buttonSouth))
        {
            setButtonColorsDefault();
            buttonSouth.setColorsInverted();
            setRotationMatrix(-90., 0., 0.);
        }

        else if (event.getSource().equals(buttonNorth))
        {
            setButtonColorsDefault();
            buttonNorth.setColorsInverted();
            setRotationMatrix(-90., 180., 0.);
        }

        else if (event.getSource().equals(buttonEast))
        {
            setButtonColorsDefault();
            buttonEast.setColorsInverted();
            setRotationMatrix(-90., 90., 0.);
        }

        else if (event.getSource().equals(buttonWest))
        {
            setButtonColorsDefault();
            buttonWest.setColorsInverted();
            setRotationMatrix(-90., -90., 0.);
        }

        else if (event.getSource().equals(buttonPlotFirst))
        {
            // First and Last jump to a two-sample window at the start or end of the full range.
            // For a range of 0 to 9, First gives 0 to 1 and Last gives 8 to 9.
            samplePlotFirst = initSamplePlotFirst;
            samplePlotLast = initSamplePlotFirst + 1;
            killAnimatorThread(true);
        }

        else if (event.getSource().equals(buttonPlotLast))
        {
            // Every stepping button stops any running animation and repaints, and then falls
            // through to the repaint at the end of the method as well.
            samplePlotFirst = initSamplePlotLast - 1;
            samplePlotLast = initSamplePlotLast;
            killAnimatorThread(true);
        }

        else if (event.getSource().equals(buttonPlotNext))
        {
            // Next and Prev wrap around at the ends of the range, in the same way as the
            // animation.
            incrementSample();
            killAnimatorThread(true);
        }

        else if (event.getSource().equals(buttonPlotPrev))
        {
            decrementSample();
            killAnimatorThread(true);
        }

        else if (event.getSource().equals(buttonPlotAll))
        {
            samplePlotFirst = initSamplePlotFirst;
            samplePlotLast = initSamplePlotLast;
            killAnimatorThread(true);
        }

        else if (event.getSource().equals(buttonPlotAutoSuspend))
        {
            // Pause toggles the animation without a repaint; the Animator's own draws show the
            // current sample.
            suspendAnimatorThread();
            return; // don't repaint here
        }

        else if (event.getSource().equals(buttonPlotAutoBackwards))
        {
            // Direction 1 steps backwards and 0 steps forwards, as paintNextFrame expects.
            startAnimatorThread(1);
            return; // don't repaint here
        }

        else if (event.getSource().equals(buttonPlotAutoForwards))
        {
            startAnimatorThread(0);
            return; // don't repaint here
        }

        else if (event.getSource().equals(buttonPlotAutoSlower))
        {
            decreaseRateAnimatorThread();
            return; // don't repaint here
        }

        else if (event.getSource().equals(buttonPlotAutoFaster))
        {
            increaseRateAnimatorThread();
            return; // don't repaint here
        }
        // Waits for any paint in progress, so that the new repaint draws the updated state instead
        // of overlapping a paint already running.
        waitPainted();
        repaint();
    }

    /**
     * Key events are accepted but ignored.
     */
    public void keyTyped(KeyEvent k)
    {
    }

    public void keyPressed(KeyEvent k)
    {
    }

    public void keyReleased(KeyEvent k)
    {
    }

//****************** ANIMATION METHODS START *******************//

    public boolean incrementSample()
    {
        // Moves a window forward by one sample so that the old last sample becomes the new first,
        // turning 3 to 4 into 4 to 5. When the window already ends at the last sample it wraps to
        // the first two samples and returns true, for example 8 to 9, or the full 0 to 9, becomes
        // 0 to 1.
        if (samplePlotLast < initSamplePlotLast)
        {
            samplePlotFirst = samplePlotLast;
            samplePlotLast++;
            return false;
        }
        else
        {
            samplePlotFirst = initSamplePlotFirst;
            samplePlotLast = initSamplePlotFirst + 1;
            return true;
        }
    }

    public boolean decrementSample()
    {
        // The mirror of incrementSample, turning 4 to 5 into 3 to 4. A window that starts at the
        // first sample, including the full range, wraps to the last two samples and returns true.
        if (samplePlotFirst > initSamplePlotFirst)
        {
            samplePlotLast = samplePlotFirst;
            samplePlotFirst--;
            return false;
        }
        else
        {
            samplePlotFirst = initSamplePlotLast - 1;
            samplePlotLast = initSamplePlotLast;
            return true;
        }
    }

    /**
     * Reuses a live Animator by changing its direction and resuming it; otherwise it first narrows
     * the window and starts a new Animator.
     */
    private void startAnimatorThread(int direction)
    {
        // When a live Animator is resumed, the window keeps whatever position it had.
        if (animatorThread != null && animatorThread.isAlive())
        {
            animatorThread.setDirection(direction);
            animatorThread.resume();
            animatorThreadSuspended = false;
            writeMessage(" ");
        }
        else
        {
            // Collapses the window to one step that starts at the current first sample, so the
            // full range 0 to 9 becomes 0 to 1. When the first sample is already the last sample,
            // the increment wraps the window to 0 to 1.
            samplePlotLast = samplePlotFirst;
            samplePlotFirst--;
            incrementSample();
            // The first wait keeps the repaint from overlapping a paint in progress. Because
            // repaint is asynchronous, the second wait blocks only if the new paint has already
            // begun.
            waitPainted();
            repaint();
            waitPainted();
            // The Animator receives this frame, the direction and two further numeric arguments,
            // and runs at minimum priority so that it does not starve the interface threads.
            animatorThread = new Animator(this, direction, 32, 1000);
            animatorThread.setPriority(Thread.MIN_PRIORITY);
            animatorThread.start();
            animatorThreadSuspended = false;
            writeMessage(" ");
        }
    }

    /**
     * Toggles between paused and running. A paused Animator is resumed and the message is cleared;
     * a running one is paused and the current sample text is shown.
     */
    private void suspendAnimatorThread()
    {
        if (animatorThread != null && animatorThread.isAlive())
        {
            if (animatorThreadSuspended)
            {
                animatorThread.pause(false);
                writeMessage(" ");
            }
            else
            {
                animatorThread.pause(true);
                displayCurrentSampleText();
            }
        }
        // The flag is flipped even when no Animator is alive.
        animatorThreadSuspended = !animatorThreadSuspended;
    }

    /**
     * Marks the animation suspended before doing anything else, so a later paint shows the
     * single-sample text even when no thread existed.
     */
    private void killAnimatorThread(boolean repaintAfter)
    {
        animatorThreadSuspended = true;
        if (animatorThread == null) return;
        animatorThread.stopRunning();
        animatorThread.interrupt();
        // Polls every 50 ms for up to one second for the thread to end, then drops the reference
        // whether or not it has stopped.
        long wait = 50L;
        long maxWait = 1000L;
        long nWaited = 0;
        // The loop stops when the thread ends or when the one-second limit is reached.
        while (animatorThread != null && animatorThread.isAlive() && nWaited < maxWait)
        {
            try
            {
                Thread.currentThread().sleep(wait);
            }
            catch (Exception e) {}
            nWaited += wait;
        }
        // Clearing the reference makes the next forwards or backwards press build a fresh
        // Animator.
        animatorThread = null;
        if (repaintAfter)
        {
            waitPainted();
            repaint();
        }
    }

    /**
     * The message is set to three dots before the rate change, whether or not an Animator is
     * running.
     */
    private void increaseRateAnimatorThread()
    {
        writeMessage("...");
        if (animatorThread != null && animatorThread.isAlive())
        {
            animatorThread.increaseRate();
        }
    }

    private void decreaseRateAnimatorThread()
    {
        writeMessage("...");
        if (animatorThread != null && animatorThread.isAlive())
        {
            animatorThread.decreaseRate();
        }
    }

    /**
     * Turns a pixel position into a world point and makes it the new view centre. The steps undo,
     * in reverse order, the centring, the y-flipped scaling, the rotation and the world
     * translation that paint applies, but leave out paint's z flip and perspective step. It
     * depends on viewScale from the last paint.
     */
    void newWorldCenter(int xPixNewCenter, int yPixNewCenter)
    {
        Matrix3D worldTransInvMat = new Matrix3D(worldTransMat);
        worldTransInvMat.transInvert();

        Matrix3D rotInvMat = new Matrix3D(rotMat);
        rotInvMat.rotInvert();

        Matrix3D pixMat = new Matrix3D();
        pixMat.unit();
        // The panel midpoint is found with integer division, matching the centring translation in
        // paint.
        pixMat.translate(-panel3D.getSize().width / 2, -panel3D.getSize().height / 2, 0.0);
        pixMat.scale(1. / viewScale, -1. / viewScale, 1. / viewScale);
        pixMat.mult(rotInvMat);
        pixMat.mult(worldTransInvMat);

        // The clicked pixel is taken at depth 0 in screen space.
        worldCenterPoint = new Vect3D(xPixNewCenter, yPixNewCenter, 0.).mult(pixMat);

        // Only the translation changes; the rotation and zoom stay the same until the next paint.
        worldTransMat.unit();
        worldTransMat.translate(-worldCenterPoint.x, -worldCenterPoint.y, -worldCenterPoint.z);
    }

//*************** PAINT AND MOUSE CONTROL METHODS START ***************/

    public void print(Graphics graphicsContext, Dimension graphicsSize)
    {
        // Printing draws straight into the supplied context, with a white background and hardcopy
        // colours.
        paint(graphicsContext, graphicsSize, true);
    }

    /**
     * Screen paints use the panel size, and not the frame size, as the drawing area.
     */
    public void paint(Graphics graphicsContext)
    {
        paint(graphicsContext, panel3D.getSize(), false);
    }

    /**
     * Builds the matrices, chooses a drawing target, draws the background, image, axes, visible
     * groups, the animated series and the labels, copies the buffer to the panel and finally
     * signals painted.
     */
    public void paint(Graphics graphicsContext, Dimension graphicsSize, boolean printGraphics)
    {
        // Repaints that arrive before init completes are ignored, since the axes and matrices do
        // not exist yet.
        if (!fullyInitialized) return;

        // Cleared without the lock; paintCurrentSample reads it to skip its draw while this paint
        // runs.
        painted = false;

        // calculate scale for print or panel drawing
        double width = graphicsSize.width;
        double height = graphicsSize.height;
        // Uses the larger fitted scale, so the scene fills the longer side. A 600 by 500 panel
        // with a world width of 10 gives 0.7 * 60 = 42 pixels per unit.
        double scaleX = width / worldWidthMax;
        double scaleY = height / worldWidthMax;
        viewScale = viewScaleFactor * (scaleX > scaleY ? scaleX : scaleY);

        // set view matrix
        viewMat.unit();
        // The view matrix flips z and then combines the world translation with the rotation.
        viewMat.scale(1., 1., -1.);
        viewMat.mult(worldTransMat);
        viewMat.mult(rotMat);

        // set projection matrix to screen co-ordinates
        projMat.unit();
        // The negative y scale flips the vertical axis, and the translation moves the origin to
        // the middle of the drawing area.
        projMat.scale(viewScale, -viewScale, viewScale);
        projMat.translate(graphicsSize.width / 2, graphicsSize.height / 2, 0.0);

        // set perspective transformation matrix
        if (projectFlag)
        {
            // Perspective is used when projectFlag is set; the orthographic branch passes -1 in
            // place of the distance.
            Matrix3D.setPerspTrans(viewMat, perspDist, projMat);
        }
        else
        {
            Matrix3D.setPerspTrans(viewMat, -1., projMat);
        }

        // create off-screen buffer for double-buffering
        // if necessary or if requested
        if (bufferFlag && backBuffer == null)
        {
            // The buffer is created lazily on the first paint that wants one.
            newBackBuffer();
        }

        Graphics gdraw = null;
        // Print output never uses the back buffer.
        if (printGraphics)
        {
            gdraw = graphicsContext;
        }
        else if (backBuffer != null)
        {
            // if the image size has changed, create a new one
            if (!backSize.equals(panel3D.getSize()))
                newBackBuffer();

            // Only a change in the panel size calls newBackBuffer here, so turning buffering off
            // keeps drawing through an existing buffer until the next resize, when it is dropped.
            gdraw = backBufferGraphics;
        }
        else
        {
            // Without a buffer, drawing goes straight onto the panel.
            gdraw = panel3D.getGraphics();
        }


        // draw background
        if (!printGraphics && !invertColorFlag) gdraw.setColor(Color.black);
        else gdraw.setColor(Color.white);
        // Clears the whole area, so nothing from the previous frame remains in the buffer.
        gdraw.fillRect(0, 0, graphicsSize.width, graphicsSize.height);

        // Draw image if available
        // Only draw image if view is not rotated about the X or Y axis
        if (image2D != null && Math.abs(xRotation - 0.) < .0001
                && Math.abs(yRotation - 0.) < .0001)
            image2D.paint(gdraw, -zRotation, this);

        // paint axes
        axes3D.transform(axes3D.getRandomTransformationIndex());
        // Each drawable is transformed by the current matrices before it is painted; the axes use
        // the hardcopy colour when printing or when inverted.
        if (!printGraphics && !invertColorFlag)
            axes3D.paint(gdraw);
        else
            axes3D.paint(gdraw, COLOR_AXES_HARDCOPY);

        // paint other 3D objects
        if (draw3D != null)
        {
            // Hidden groups are skipped entirely, including their transforms.
            for (int i = 0; i < draw3D.length; i++)
            {
                if (paintDraw3D[i])
                {
                    for (int j = 0; j < draw3D[i].length; j++)
                    {
                        // Every member of a visible group is drawn, not only the first one.
                        draw3D[i][j].transform(draw3D[i][j].getRandomTransformationIndex());
                        draw3D[i][j].paint(gdraw);
                    }
                }
            }
        }

        // paint animation 3D objects : animate3D

        animate3D.transform(animate3D.getRandomTransformationIndex());

        // The samples before and after the current window are drawn dim. For a full range of 0 to
        // 9 and a window of 3 to 4, the dim calls cover 0 to 3 and 4 to 9.
        animate3D.paint(gdraw, initSamplePlotFirst, samplePlotFirst,
                        !printGraphics && !invertColorFlag ? COLOR_ANIM_DIM : COLOR_ANIM_DIM_HARDCOPY);
        animate3D.paint(gdraw, samplePlotLast, initSamplePlotLast,
                        !printGraphics && !invertColorFlag ? COLOR_ANIM_DIM : COLOR_ANIM_DIM_HARDCOPY);

        // The bright window is drawn last, so it covers the shared end samples of the dim spans.
        animate3D.paint(gdraw, samplePlotFirst, samplePlotLast,
                        !printGraphics && !invertColorFlag ? COLOR_ANIM_BRIGHT : COLOR_ANIM_BRIGHT_HARDCOPY);

        // write sample text
        FontMetrics fm = graphicsContext.getFontMetrics();
        // Font metrics are taken from the incoming context and not from gdraw; text sits at five
        // quarters of the line height, so a 16-pixel line gives a baseline at 20.
        int charWidth = fm.charWidth('_');
        int frameHeight = fm.getMaxAscent() + fm.getMaxDescent();
        gdraw.setColor(!printGraphics && !invertColorFlag ? Color.white : Color.black);
        // The top left always shows the text for the first sample of the full range, whatever
        // window is current.
        gdraw.drawString(getSampleText(initSamplePlotFirst), charWidth, 5 * frameHeight / 4);
        int labelWidth = fm.stringWidth(viewLabel);
        // Right-aligns the view label one character width from the edge; for example, a width of
        // 600, a character width of 7 and a label width of 50 give x = 543.
        gdraw.drawString(viewLabel, graphicsSize.width - charWidth - labelWidth, 5 * frameHeight / 4);

        // paint the double buffer image
        if (backBuffer != null)
        {
            // Copies the finished buffer to the panel in one step, so the user never sees a
            // half-drawn frame.
            Graphics gp = panel3D.getGraphics();
            gp.drawImage(backBuffer, 0, 0, panel3D);
            gp.dispose();
        }

        // display current plot range
        if (samplePlotLast - samplePlotFirst > 1)
        {
            // A window wider than one step shows its range, and a one-step window shows its first
            // sample only while the animation is suspended.
            displaySampleText(samplePlotFirst, samplePlotLast);
        }// if animator thread is suspended display current plot
        else if (animatorThreadSuspended)
        {
            displaySampleText(samplePlotFirst);
        }

        // Wakes any thread waiting in waitPainted before the panel graphics is replaced.
        setPainted();

        // Kept for paintCurrentSample; until the first paint it is null, and paintCurrentSample
        // draws nothing.
        gdrawStatic = panel3D.getGraphics();
    }

    /**
     * Draws only the current window directly onto the panel, in the given colour. It returns
     * false, and draws nothing, when no panel graphics exists yet or when a paint is already
     * running.
     */
    public boolean paintCurrentSample(Color drawColor)
    {
        if (animate3D != null && gdrawStatic != null)
        {
            // The check and the clear are not under a lock, so they rely on paint and this method
            // keeping painted false for the whole of a draw.
            if (painted)
            {
                // Clearing the flag makes other callers of waitPainted block until this draw
                // finishes.
                painted = false;
                animate3D.paint(gdrawStatic, samplePlotFirst, samplePlotLast, drawColor);
                setPainted();
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * The range message is formed as the text of the first sample, an arrow and the text of the
     * last sample.
     */
    public void displaySampleText(int samplePlotFirst, int samplePlotLast)
    {
        String text = getSampleText(samplePlotFirst) + " -> " + getSampleText(samplePlotLast);
        writeMessage(text);
    }

    public void displaySampleText(int samplePlot)
    {
        writeMessage(getSampleText(samplePlot));
    }

    /**
     * Sample labels come entirely from the parent.
     */
    public String getSampleText(int samplePlot)
    {
        return parent.getSampleText(samplePlot);
    }

    /**
     * Only the first sample of the window is named.
     */
    public void displayCurrentSampleText()
    {
        displaySampleText(samplePlotFirst);
    }

    /**
     * Synchronized so that notifyAll is legal and so that waiters in waitPainted see the updated
     * flag.
     */
    private synchronized void setPainted()
    {
        painted = true;
        notifyAll();
    }

    /**
     * Blocks the caller until no paint or animation draw is in progress; it returns at once while
     * painted is true.
     */
    public synchronized void waitPainted()
    {
        // Interrupts are swallowed and the wait goes on, so an interrupt cannot end the wait
        // early.
        while (!painted)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e) {}
        }
    }

    /**
     * Prints the message to standard output instead of the message bar.
     */
    public void writeMessageToConsole(String message)
    {
        System.out.println(message);
    }

    /**
     * Replaces the message bar text; the empty bar is not hidden.
     */
    void writeMessage(String string)
    {
        messagePanel.setText(string);
    }

//****************** ANIMATION METHODS END *******************//

//****************** UTILITY METHODS START *******************//

    /**
     * Paint plot frame using the sample pointed to by the Animator.
     * Method to be called by Animator.
     *
     * @param direction for paint (0=forward, otherwise backward)
     * @param writeTextFlag the current sample text is displayed if this is less than or equal to zero
     */
    public boolean paintNextFrame(int direction, long writeTextFlag)
    {
        // Draws the current window dim, advances or steps back one sample, then draws the new
        // window bright. If the dim draw was skipped because a paint was running, the window does
        // not move and false is returned.
        boolean endFlag = false;
        // Redrawing the old window dim erases its bright drawing on the panel without a full
        // repaint.
        if (paintCurrentSample(Animator3DFrame.COLOR_ANIM_DIM))
        {
            if (direction == 0)
            {
                endFlag = incrementSample();
            }
            else
            {
                endFlag = decrementSample();
            }

            // Waits out any paint that started between the two draws, so the bright draw is not
            // dropped for that reason.
            waitPainted();
            paintCurrentSample(Animator3DFrame.COLOR_ANIM_BRIGHT);
            if (writeTextFlag <= 0)
                displayCurrentSampleText();
        }
        // True means the step wrapped past an end of the sample range.
        return endFlag;
    }
//******************* UTILITY METHODS END ********************//


}
