package net.galdaza.seisgram2k;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * Class that handles display of seismogram "GatherPanel"s. Supports pagination
 * with a "groupScrollbar".
 * 
 */
public class GatherDisplayManager extends JPanel implements AdjustmentListener, MouseListener {

    protected SeisGram2KFrame seisFrame = null;

    protected JPanel mainPanel = new JPanel(); // contains all sub-components but must

    // be replaced dynamically

    /**
     * Scrollbar used for navigating between groups of gathers on the parent
     * SeisGram2KFrame.
     */
    protected JScrollBar groupScrollbar;

    protected JScrollBar timeScrollbar;

    protected JPanel readingIndicatorPanel;

    /**
     * Gather panels in arbitrary order.
     */
    protected Collection gatherVector;

    /**
     * Gather panels possibly sorted by their sort method.
     */
    protected Collection gatherList;

    /**
     * Index in gatherList of first gather panel that is currently visible
     * (drawn).
     */
    protected int firstVisible;

    protected int lastVisible;

    /**
     * Maximum number of gather panels that will be drawn at any one time.
     */
    protected int maxNumberVisible;

    /**
     * Are the individual gather panel auxillary panels displayed?
     */
    protected boolean showAuxillaryPanel;

    /**
     * Is one gather panel expanded into a full window?
     */
    protected boolean isFullWindow;

    protected boolean isSorted;

    /**
     * Is the display to be rebuilt upon the next paint operation?
     */
    protected boolean updateAll;

    /**
     * Is the groupScrollbar to be updated upon the next display rebuild?
     */
    protected boolean updateGroupScroll;

    protected int gatherListSizeAtLastUpdate;

    int savedFirstVisible;

    int savedMaxNumberVisible;

    /**
     * Constructor.
     * 
     * @param seisFrame
     *            SeisGram2KFrame that contains all gather panels displayed by
     *            this <code>GatherDisplayManager</code>.
     * @param maxNumberVisible
     *            Maximum number of gather panels that will be drawn by the
     *            <code>GatherDisplayManager</code> at any one time.
     */
    GatherDisplayManager(SeisGram2KFrame seisFrame, int maxNumberVisible,
            boolean isSorted, boolean showAuxillaryPanel) {
        // Starts with an empty Vector, so gatherList is empty until the first add; lastVisible of
        // -1 makes the visible range empty before the first rebuild.
        gatherVector = new Vector();
        firstVisible = 0;
        lastVisible = -1;
        this.showAuxillaryPanel = false;
        this.isFullWindow = false;
        this.isSorted = false;
        this.updateAll = false;
        this.updateGroupScroll = false;
        this.gatherListSizeAtLastUpdate = -1;

        this.maxNumberVisible = maxNumberVisible;
        this.seisFrame = seisFrame;
        this.isSorted = isSorted;
        if(isSorted) {
            // A TreeSet orders panels by GatherPanel's natural ordering, so panels must be
            // mutually Comparable when sorting is on; panels comparing equal collapse into one
            // entry.
            gatherList = new TreeSet(gatherVector);
        } else {
            gatherList = gatherVector;
        }
        this.showAuxillaryPanel = showAuxillaryPanel;

        groupScrollbar = new JScrollBar(JScrollBar.VERTICAL);
        groupScrollbar.addAdjustmentListener(this);
        timeScrollbar = new JScrollBar(JScrollBar.HORIZONTAL);
        timeScrollbar.addAdjustmentListener(this);
        timeScrollbar.addMouseListener(this);
        readingIndicatorPanel = new JPanel();
        setIndicator(SeisGram2KFrame.INDICATOR_OFF);

        this.setLayout(new BorderLayout(0, 0));
        mainPanel.setLayout(new GridLayout(0, 1, 0, 0));
        // The GridLayout set on the previous line is lost here because mainPanel is replaced;
        // updateDisplay installs the real layout on each rebuild.
        mainPanel = new JPanel();
        this.add(mainPanel, BorderLayout.CENTER);
        JPanel timeScrollbarPanel = new JPanel(new BorderLayout());
        timeScrollbarPanel.add(timeScrollbar, BorderLayout.CENTER);
        timeScrollbarPanel.add(readingIndicatorPanel, BorderLayout.EAST);
        this.add(timeScrollbarPanel, BorderLayout.SOUTH);
    }

    /**
     * Adds to the list of gather panels.
     * 
     * @param gather
     *            GatherPanel to add.
     * @return GatherPanel added.
     */
    public synchronized Component add(GatherPanel gather) {
        gatherVector.add(gather);
        if(isSorted) {
            // The sorted view is rebuilt from gatherVector on every change, so gatherVector stays
            // the one source of truth and gatherList is only a view of it.
            gatherList = new TreeSet(gatherVector);
        } else {
            gatherList = gatherVector;
        }
        return gather;
    }

    /**
     * Removes from the list of gather panels and updates the display.
     * 
     * @param gather
     *            GatherPanel to remove.
     */
    public synchronized void remove(GatherPanel gather) {
        gatherVector.remove(gather);
        if(isSorted) {
            gatherList = new TreeSet(gatherVector);
        } else {
            gatherList = gatherVector;
        }
        // Passing true makes the next paint re-evaluate whether the group scrollbar is needed,
        // since the list size has changed.
        updateDisplay(true);
    }

    public synchronized void setSorted(boolean sort) {
        // Returns early when the state is unchanged, so no rebuild is queued needlessly.
        if(!sort && !isSorted || sort && isSorted) {
            return;
        }
        if(sort) {
            gatherList = new TreeSet(gatherVector);
        } else {
            gatherList = gatherVector;
        }
        this.isSorted = sort;
        updateDisplay(true);
    }
    
    public synchronized void setShowAuxillaryPanel(boolean show) {
        if(!show && !showAuxillaryPanel || show && showAuxillaryPanel) {
            return;
        }
        this.showAuxillaryPanel = show;
        updateDisplay(true);
    }


    public int getFirstVisible() {
        return firstVisible;
    }

    public int getLastVisible() {
        return lastVisible;
    }

    /**
     * Linear scan, because a TreeSet has no index; returns -1 when the panel is not in the list.
     */
    protected int getGatherListIndexOf(GatherPanel gather) {
        int i = 0;
        for(Iterator iter = gatherList.iterator(); iter.hasNext(); i++) {
            if(((GatherPanel) iter.next()).equals(gather)) { return (i);
            }
        }
        return (-1);
    }

    /**
     * Walks i steps from the start and returns null when i is past the end; a negative i yields
     * the first element.
     */
    protected GatherPanel getGatherListElementAt(int i) {
        Iterator iter = gatherList.iterator();
        while(iter.hasNext() && (i--) > 0) {
            iter.next();
        }
        if(!iter.hasNext()) return null;
        return (GatherPanel) iter.next();
    }

    protected int getGatherListSize() {
        return gatherList.size();
    }

    /**
     * Shifts the window just far enough to bring the panel into view. Example: with 5 to 9 visible
     * and i = 12, firstVisible grows by 3 to 8. Returns false, with no rebuild, when the panel is
     * already visible.
     */
    public boolean checkVisible(GatherPanel gather) {
        int i = getGatherListIndexOf(gather);
        if(i < getFirstVisible()) {
            firstVisible = i;
        } else if(i > getLastVisible()) {
            firstVisible += i - getLastVisible();
        } else return (false);
        updateDisplay(true);
        return (true);
    }

    public boolean isVisible(GatherPanel gather) {
        int i = getGatherListIndexOf(gather);
        if(i >= getFirstVisible() && i <= getLastVisible()) return (true);
        else return (false);
    }

    protected void repaintAllGathers() {
        for(Iterator iter = gatherList.iterator(); iter.hasNext();) {
            GatherPanel gather = (GatherPanel) iter.next();
            gather.repaint();
        }
    }

    protected void repaint(GatherPanel gather) {
        gather.repaint();
    }

    /**
     * Paint method for gather panels.
     * 
     * @param gather
     *            GatherPanel to paint.
     * @param g
     *            Graphics object to paint on.
     * @param size
     *            size of area to paint.
     * @param drawArrivalTimes
     *            Indicates if arrivial times (for the current phase set) should
     *            be drawn.
     * @param drawHorizontalAxis
     *            Indicates if the horizontal (time) axis should be drawn.
     * @param immediate
     *            Indicates if drawing should be performed immediately or
     *            deferred.
     */
    public void paint(GatherPanel gather, Graphics g, Dimension size, boolean drawArrivalTimes, boolean drawHorizontalAxis, boolean immediate) {
        // Exceptions from a single panel's painting are caught so one bad gather cannot stop the
        // rest of the display from painting.
        try {
            gather.paintImp(g, size, drawArrivalTimes, drawHorizontalAxis, immediate);
        } catch(Exception e) {
            if(SeisGram2KFrame.PRINT_IGNORED_EXCEPTIONS) {
                e.printStackTrace();
            }
            System.out.println("INFO: GatherDisplayManager.paint(GatherPanel, ...): Exception ignored: " + e);
        }
        return;

    }

    /**
     * Only flags the rebuild and asks for a repaint; the actual rebuild happens in paint(Graphics)
     * on the next paint.
     */
    protected void updateDisplay(boolean updateGroup) {
        if(updateGroup) updateGroupScroll = true;
        updateAll = true;
        repaint();
    }

    // override parent method
    public void paint(Graphics g) {
        // A size change since the last rebuild also triggers a rebuild, which covers add(),
        // because add() does not call updateDisplay.
        if(updateAll || gatherListSizeAtLastUpdate != gatherList.size()) {
            updateDisplay();
        }
        updateAll = false;
        super.paint(g);
    }

    public BufferedImage paintSnapshot(int imageType) {
        int border = 0;
        try {
            // The first panel's select strip width is cut from the image width; if there is no
            // panel, border stays 0.
            border = ((GatherPanel) getGatherListElementAt(0)).selectPanel.getWidth();
        } catch(Exception e) {}
        BufferedImage image = new BufferedImage(mainPanel.getWidth() - border, mainPanel.getHeight(), imageType);
        Graphics g = image.getGraphics();
        mainPanel.paint(g);
        g.dispose();
        return image;
    }

    protected void updateDisplay() {
        // Rebuilding is skipped until the frame is initialized, and updateAll is still cleared in
        // paint, so a later change or size change is needed to rebuild.
        if(!seisFrame.isInitialized()) { return;
        }
        // A fresh panel is built and swapped in instead of editing mainPanel in place, so the
        // components can be re-added in the current order.
        JPanel newPanel = new JPanel();
        JPanel westPanel = null;
        JPanel centerPanel = null;
        if(showAuxillaryPanel) {
            newPanel.setLayout(new BorderLayout());
            westPanel = new JPanel(new GridLayout(0, 1, 0, 0));
            centerPanel = new JPanel(new GridLayout(0, 1, 0, 0));
            newPanel.add(westPanel, BorderLayout.WEST);
            newPanel.add(centerPanel, BorderLayout.CENTER);
        } else {
            newPanel.setLayout(new GridLayout(0, 1, 0, 0));
        }
        if(gatherList.size() > 0) {
            boolean activeVisible = false;
            // Clamps the window so it stays full at the end of the list. Example: with 12 panels
            // and 5 visible, a firstVisible of 10 becomes 7.
            if(gatherList.size() <= maxNumberVisible) {
                firstVisible = 0;
            } else {
                while(firstVisible + maxNumberVisible > gatherList.size()) {
                    firstVisible--;
                }
            }
            for(int i = firstVisible; i < firstVisible + maxNumberVisible && i < gatherList.size(); i++) {
                GatherPanel gather = (GatherPanel) getGatherListElementAt(i);
                if(gather == seisFrame.getActiveGather()) {
                    activeVisible = true;
                }
                if(showAuxillaryPanel) {
                    if(gather.getAuxilliaryPanel() != null) {
                        westPanel.add(gather.getAuxilliaryPanel());
                    } else {
                        westPanel.add(new JPanel());
                    }
                    centerPanel.add(gather);
                } else {
                    newPanel.add(gather);
                }
                lastVisible = i;
            }
            // When the active gather has scrolled out of view, the nearest visible edge panel is
            // selected, so the active gather always ends up on screen.
            if(activeVisible == false) {
                int activeIndex = -1;
                // An exception from a missing active gather leaves the index at -1, which selects
                // the first visible panel.
                try {
                    activeIndex = getGatherListIndexOf(seisFrame.getActiveGather());
                } catch(Exception e) {}
                if(activeIndex < firstVisible) {
                    GatherPanel firstVisibleGather = (GatherPanel) getGatherListElementAt(firstVisible);
                    firstVisibleGather.selectGather();
                } else {
                    GatherPanel lastVisibleGather = (GatherPanel) getGatherListElementAt(lastVisible);
                    lastVisibleGather.selectGather();
                }
            }
        }

        // This calls the Container remove, not the GatherPanel overload, because mainPanel is
        // declared as a JPanel.
        remove(mainPanel);
        mainPanel = newPanel;
        add(mainPanel, BorderLayout.CENTER);
        if(updateGroupScroll) {
            updateGroupScrollbar();
            updateGroupScroll = false;
        }
        seisFrame.validate();
        gatherListSizeAtLastUpdate = gatherList.size();
    }

    protected synchronized void updateGroupScrollbar() {
        // The scrollbar is removed and only added back when there are more panels than fit, so it
        // disappears once everything is visible.
        remove(groupScrollbar);
        if(gatherList.size() > maxNumberVisible) {
            groupScrollbar.setBlockIncrement(maxNumberVisible);
            groupScrollbar.setUnitIncrement(1);
            groupScrollbar.setValues(firstVisible, maxNumberVisible, 0, gatherList.size());
            add(groupScrollbar, BorderLayout.EAST);

        }
    }

    /**
     * Returns true if and only if one gather panel is expanded to a full
     * window.
     * 
     * @return true if and only if one gather panel is expanded to a full
     *         window.
     */
    public boolean isFullWindow() {
        return isFullWindow;
    }

    /**
     * Expands the specified gather panel into a full window.
     * 
     * @param gather
     *            GatherPanel.
     * @param value
     *            if true then expands the specified gather into a full window,
     *            otherwise restores the window.
     * @return Returns true if a full window gather panel is displayed.
     */
    public synchronized boolean setFullWindow(GatherPanel gather, boolean value) {
        if(value == true) {
            if(isFullWindow == false) {
                int i = getGatherListIndexOf(gather);
                if(i < 0) { return (isFullWindow); // don't change anything if gather not in list
                }

                // Saves the window so that restoring returns to the same page and page size.
                savedFirstVisible = firstVisible;
                firstVisible = i;
                savedMaxNumberVisible = maxNumberVisible;
                maxNumberVisible = 1;
                isFullWindow = true;
                updateDisplay(true);
            }
        } else {
            if(isFullWindow == true) {
                firstVisible = savedFirstVisible;
                maxNumberVisible = savedMaxNumberVisible;
                isFullWindow = false;
                updateDisplay(true);
            }
        }
        return (isFullWindow);
    }

    /**
     * Handles adjustments of the group and time scrollbars.
     */
    public synchronized void adjustmentValueChanged(AdjustmentEvent arg0) {
        // Scrolling is ignored while no gather panel is listed.
        if(gatherList.size() < 1) return;
        if(arg0.getAdjustable() == groupScrollbar) {
            int groupScrollValue = groupScrollbar.getValue();
            // Events where the value matches the current first index, including the ones caused by
            // updateGroupScrollbar's own setValues, do not rebuild again.
            if(groupScrollValue != firstVisible) {
                firstVisible = groupScrollValue;
                updateDisplay(false);
            }
        } else if(arg0.getAdjustable() == timeScrollbar) {
            long timePrevTimeScrollBarAdjustment = currTime;
            currTime = System.currentTimeMillis();

            // mouseButtonDown is held true for the duration of the call so that
            // setTimeScrollBarPosition, if triggered by the time change, does not move the bar
            // under the user.
            if(arg0.getSource() == timeScrollbar) {
                mouseButtonDown = true;
            }
            // Time limits only change while the bar is being dragged or adjusted, not on
            // programmatic value changes.
            if(arg0.getSource() == timeScrollbar && timeScrollbar.getValueIsAdjusting()) {
                this.applyTimeScrollBarAdjustment();
            }
            mouseButtonDown = false;
        }
    }

    public synchronized void applyTimeScrollBarAdjustment() {
        // Converts the bar position to fractions of the full range. Example: value 25000 with
        // visible amount 50000 of 100000 gives 0.25 to 0.75.
        double tMinFraction = (double) timeScrollbar.getValue() / timeScrollbar.getMaximum();
        double tMaxFraction = (double) (timeScrollbar.getValue() + timeScrollbar.getVisibleAmount()) / timeScrollbar.getMaximum();
        seisFrame.changeGatherTimeLimits(tMinFraction, tMaxFraction);
        processedLastTimeScrollBarAdjustmentEvent = true;
        timeLastTimeScrollBarAdjustment = System.currentTimeMillis();
    }

    /**
     * Scale of the integer time scrollbar, so fractions of the time range keep five digits of
     * resolution.
     */
    protected final int TIME_SCROLL_WIDTH = 100000;

    /**
     * Locates the scrollbar given a start time, end time and start and end
     * range.
     * 
     * @param start
     *            Start time in seconds relative to some standardized time.
     * @param end
     *            End time in seconds relative to some standardized time.
     * @param rangeStart
     *            Beginning of the total view window to be proportioned.
     * @param rangeEnd
     *            End of the total view window to be proportioned.
     */
    public synchronized void setTimeScrollBarPosition(double start, double end, double rangeStart, double rangeEnd) {
        // The bar is not repositioned while a drag is being processed, to avoid fighting the
        // user's drag.
        if(mouseButtonDown) { return;
        }
        int pageIncrement = 0;
        int lineIncrement = 1;
        // Width of the window as a share of the scale. Example: 10 s of a 40 s range gives 25000.
        // A zero-width range divides by zero.
        int visibleAmount = (int) (TIME_SCROLL_WIDTH * (end - start) / (rangeEnd - rangeStart));
        int value;

        // A window starting before the range is pinned to the left edge; one wholly outside the
        // range fills the whole bar.
        if(start < rangeStart) {
            value = 0;
            if(end < rangeStart) {
                visibleAmount = TIME_SCROLL_WIDTH;
            }
        } else if(end > rangeEnd) {
            if(start > rangeEnd) {
                visibleAmount = TIME_SCROLL_WIDTH;
            }
            value = TIME_SCROLL_WIDTH - visibleAmount;
        } else {
            value = (int) (TIME_SCROLL_WIDTH * (start - rangeStart) / (rangeEnd - rangeStart));
        }

        // The value is offset by one unit and the extent reduced by one unit, so the thumb stays
        // inside the bar limits.
        timeScrollbar.setValues(value + lineIncrement, visibleAmount - lineIncrement, pageIncrement, TIME_SCROLL_WIDTH);
        timeScrollbar.setBlockIncrement((int) (visibleAmount / 6.));
        timeScrollbar.setUnitIncrement((int) (visibleAmount / 20.));
    }

    protected static final Color OFF_COLOR = Color.black;

    protected static final Color READING_COLOR = new Color(0, 255, 0);

    protected static final Color CALCULATING_COLOR = new Color(255, 255, 0);

    /**
     * Same colour as READING_COLOR, so warning and reading states cannot be told apart.
     */
    protected static final Color WARNING_COLOR = new Color(0, 255, 0);

    protected static final Color ERROR_COLOR = new Color(255, 0, 0);

    public void setIndicator(int status) {
        synchronized(readingIndicatorPanel) {
            if(status == SeisGram2KFrame.INDICATOR_READING) {
                readingIndicatorPanel.setBackground(READING_COLOR);
            } else if(status == SeisGram2KFrame.INDICATOR_CALCULATING) {
                readingIndicatorPanel.setBackground(CALCULATING_COLOR);
            } else if(status == SeisGram2KFrame.INDICATOR_WARNING) {
                readingIndicatorPanel.setBackground(WARNING_COLOR);
            } else if(status == SeisGram2KFrame.INDICATOR_ERROR) {
                readingIndicatorPanel.setBackground(ERROR_COLOR);
            } else {
                readingIndicatorPanel.setBackground(OFF_COLOR);
            }
            readingIndicatorPanel.repaint();
        }
    }

    /**
     * Is the mouse button currently pressed?
     */
    protected boolean mouseButtonDown = false;

    long currTime = System.currentTimeMillis();

    long timeLastTimeScrollBarAdjustment = System.currentTimeMillis();

    boolean processedLastTimeScrollBarAdjustmentEvent = true;

    int nSkip = 0;

    public void mouseClicked(MouseEvent e) {}

    public void mousePressed(MouseEvent e) {}

    public void mouseReleased(MouseEvent e) {

        // When a drag ended without its adjustment being applied, the bar is re-synced to the
        // frame's actual time window.
        if(processedLastTimeScrollBarAdjustmentEvent == false) {
            seisFrame.setTimeScrollBarPosition();
        }

        mouseButtonDown = false;
    }

    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {

        if(processedLastTimeScrollBarAdjustmentEvent == false) {
            seisFrame.setTimeScrollBarPosition();
        }

        mouseButtonDown = false;
    }
}
