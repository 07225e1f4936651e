/*
 * Keeps the list of gather panels and shows a sliding window of at most maxNumberVisible of them
 * stacked in one column. A vertical scrollbar picks the first gather shown, and a horizontal
 * scrollbar sets the time range drawn in every gather. Changes to the list, the sort mode or the
 * window only set flags and request a repaint; paint then calls the no-argument updateDisplay,
 * which rebuilds the column panel from scratch and swaps it in. gatherVector holds the gathers in
 * insertion order, and gatherList is either that same Vector or a sorted TreeSet copy of it, so
 * every index used here counts positions in gatherList. The time scrollbar maps thumb positions to
 * fractions of the frame's current time range and back, and flags keep a programmatic thumb move
 * from being fed back as a user change.
 */
package net.galdaza.seisgram2k;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

public class GatherDisplayManager extends JPanel implements AdjustmentListener, MouseListener, MouseWheelListener {

    protected JPanel mainPanel = new JPanel();

    protected JScrollBar groupScrollbar;

    protected JScrollBar timeScrollbar;

    protected IndicatorJPanel readingIndicatorPanel;

    /**
     * Every added gather in insertion order; gatherList is always derived from this collection.
     */
    protected Collection gatherVector = new Vector(); // collection of GatherPanel

    /**
     * When sorted this is a separate TreeSet copy, so it must be rebuilt after every change to
     * gatherVector, and gathers that compare as equal appear in it only once. When unsorted it is
     * the same object as gatherVector.
     */
    protected Collection gatherList = new TreeSet(); // displayable view of
                                                     // gatherVector

    protected int firstVisible = 0;

    /**
     * Index in gatherList of the last gather placed by the most recent rebuild; together with
     * firstVisible it bounds the window that isVisible and checkVisible test.
     */
    protected int lastVisible = 0;

    /**
     * Set to 1 while in full-window mode, with the normal value kept in savedMaxNumberVisible.
     */
    protected int maxNumberVisible; // maximum number of gathers visible

    protected boolean showAuxillaryPanel = false;

    protected boolean isFullWindow = false;

    protected boolean isSorted = false;

    /**
     * Set by updateDisplay(boolean) and cleared in paint, so several requests made before one
     * repaint lead to a single rebuild.
     */
    protected boolean updateAll = false;

    /**
     * Asks the next rebuild to refresh the group scrollbar; cleared once that has been done.
     */
    protected boolean updateGroupScroll = false;

    /**
     * True only while setTimeScrollBarPosition moves the thumb itself, so adjustmentValueChanged
     * does not turn that move back into a time change unless the thumb is being dragged.
     */
    protected boolean externalTimeScrollbarChange = false;

    /**
     * Size of gatherList at the last completed rebuild. paint compares it with the current size to
     * catch gathers added through add(), which requests no update itself; -1 matches no size, so
     * paint keeps rebuilding until a rebuild has finished.
     */
    protected int gatherListSizeAtLastUpdate = -1;

    protected SeisGram2KFrame seisFrame;

    /**
     * Uses the same sorted-or-shared choice for gatherList as add and remove. The time scrollbar
     * and the reading indicator go in a strip along the bottom, while the group scrollbar is
     * attached later by updateGroupScrollbar, and only when it is needed.
     */
    GatherDisplayManager(SeisGram2KFrame seisFrame, int maxNumberVisible, boolean isSorted, boolean showAuxillaryPanel) {
        this.maxNumberVisible = maxNumberVisible;
        this.seisFrame = seisFrame;
        this.isSorted = isSorted;
        if (isSorted == true) {
            gatherList = new TreeSet(gatherVector);
        } else {
            gatherList = gatherVector;
        }
        this.showAuxillaryPanel = showAuxillaryPanel;
        groupScrollbar = new JScrollBar(JScrollBar.VERTICAL);
        groupScrollbar.addAdjustmentListener(this);
        this.addMouseWheelListener(this);
        timeScrollbar = new JScrollBar(JScrollBar.HORIZONTAL);
        timeScrollbar.addAdjustmentListener(this);
        timeScrollbar.addMouseListener(this);
        readingIndicatorPanel = new IndicatorJPanel();
        setIndicator(IndicatorJPanel.INDICATOR_OFF); // init to "off"
        setLayout(new BorderLayout(0, 0));
        mainPanel.setLayout(new GridLayout(0, 1, 0, 0));
        mainPanel = new JPanel();
        add(mainPanel, BorderLayout.CENTER);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(timeScrollbar, BorderLayout.CENTER);
        JPanel panel2 = new JPanel(new BorderLayout());
        panel2.add(new JLabel(" "), BorderLayout.CENTER); // empty label, for
                                                          // spacing
        panel2.add(readingIndicatorPanel, BorderLayout.EAST);
        panel.add(panel2, BorderLayout.EAST);
        add(panel, BorderLayout.SOUTH);
    }

    /**
     * Appends the gather and rebuilds the sorted view if needed, but requests no update; the next
     * paint sees the changed size and rebuilds the display.
     */
    public synchronized Component add(GatherPanel gather) {

        gatherVector.add(gather);
        if (isSorted == true) {
            gatherList = new TreeSet(gatherVector);
        } else {
            gatherList = gatherVector;
        }

        return gather;
    }

    /**
     * Removes the gather, rebuilds the view, and requests a rebuild that also refreshes the group
     * scrollbar.
     */
    public synchronized void remove(GatherPanel gather) {

        gatherVector.remove(gather);
        if (isSorted == true) {
            gatherList = new TreeSet(gatherVector);
        } else {
            gatherList = gatherVector;
        }
        updateDisplay(true);
    }

    /**
     * Returns early when the mode is unchanged, so asking for sorted order again does not rebuild
     * the TreeSet; resetSort does that.
     */
    public synchronized void setSorted(boolean isSorted) {
        if ((isSorted == false && this.isSorted == false) || (isSorted == true && this.isSorted == true)) {
            return;
        }
        if (isSorted == true) {
            gatherList = new TreeSet(gatherVector);
        } else {
            gatherList = gatherVector;
        }
        this.isSorted = isSorted;
        updateDisplay(true);
    }

    /**
     * Always builds a fresh TreeSet. A TreeSet orders elements only as they are inserted, so this
     * brings the view back in order after the gathers' sort keys have changed.
     */
    public synchronized void resetSort() {
        gatherList = new TreeSet(gatherVector);
        isSorted = true;
        updateDisplay(true);
    }

    public synchronized void setShowAuxillaryPanel(boolean showAuxillaryPanel) {
        if ((showAuxillaryPanel == false && this.showAuxillaryPanel == false)
                || (showAuxillaryPanel == true && this.showAuxillaryPanel == true)) {
            return;
        }
        this.showAuxillaryPanel = showAuxillaryPanel;
        updateDisplay(true);
    }

    public int getFirstVisible() {
        return firstVisible;
    }

    public int getLastVisible() {
        return lastVisible;
    }

    /**
     * Finds position of given GatherPanel in gatherList.
     * 
     * @param gather
     * @return position of GatherPanel in gatherList or -1 if not found
     */
    protected int getGatherListIndexOf(GatherPanel gather) {

        // A TreeSet has no index, so the position is counted by walking the iterator; the cost
        // grows linearly with the list size.
        int i = 0;
        for (Iterator iter = gatherList.iterator(); iter.hasNext();) {
            GatherPanel candidate = (GatherPanel) iter.next();
            if (candidate.equals(gather)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Walks the iterator index0 steps and returns the next element. For index0 = 2 the loop skips
     * two elements and the third is returned. An index of zero or below yields the first element,
     * and one at or past the size yields null.
     */
    protected GatherPanel getGatherListElementAt(int index0) {

        Iterator iter = gatherList.iterator();
        while (iter.hasNext()) {
            if (index0-- <= 0) {
                break;
            }
            iter.next();
        }
        if (iter.hasNext()) {
            return (GatherPanel) iter.next();
        } else {
            return null;
        }
    }

    protected int getGatherListSize() {
        return gatherList.size();
    }

    /**
     * Scrolls by the smallest amount that brings the gather into the window and returns true, or
     * returns false if the gather is already shown. With lastVisible 5 and the gather at 7,
     * firstVisible moves down by 2; updateDisplay later clamps the start if that runs past the
     * end.
     */
    public boolean checkVisible(GatherPanel gather) {

        int index = getGatherListIndexOf(gather);
        if (index < getFirstVisible()) {
            firstVisible = index;
        } else if (index > getLastVisible()) {
            firstVisible += index - getLastVisible();
        } else {
            // gather already visible, nothing to do
            return false;
        }

        updateDisplay(true);
        return true;
    }

    /**
     * Tests against the window from the most recent rebuild, so the answer can lag until the next
     * paint has run updateDisplay.
     */
    public boolean isVisible(GatherPanel gather) {

        int index = getGatherListIndexOf(gather);
        if (index < getFirstVisible() || index > getLastVisible()) {
            return false;
        } else {
            return true;
        }
    }

    protected void repaintAllGathers() {

        for (Iterator iter = gatherList.iterator(); iter.hasNext();) {
            GatherPanel little_gather = (GatherPanel) iter.next();
            little_gather.repaint();
        }

        return;
    }

    protected void repaint(GatherPanel little_gather) {

        little_gather.repaint();

        return;
    }

    /**
     * Draws one gather through its paintImp. Any exception is reported on standard output and
     * dropped, so one failing gather does not stop the paint; the stack trace is printed only when
     * the frame's flag is set.
     */
    public void paint(GatherPanel little_gather, Graphics g, Dimension d, boolean do_seismogram, boolean do_traces,
            boolean multi_color_traces) {

        try {
            little_gather.paintImp(g, d, do_seismogram, do_traces, multi_color_traces);
        } catch (Exception e) {
            if (SeisGram2KFrame.PRINT_IGNORED_EXCEPTIONS) {
                e.printStackTrace();
            }
            System.out.println("INFO: GatherDisplayManager.paint(GatherPanel, ...): Exception ignored: " + e);
        }

        return;
    }

    /**
     * Rebuilds nothing itself: it only sets flags and calls repaint, and paint performs the
     * rebuild, so several requests made before one repaint are merged.
     */
    protected void updateDisplay(boolean updateScrollbar) {

        // convienience method to call updateGroupScrollbar now or later, and to
        // repaint
        // the group of little gathers

        // now, or later will be done by updateDisplay()
        if (updateScrollbar) {
            updateGroupScroll = true;
        }

        // flag that everything is to be updated
        updateAll = true;

        // need to repaint since what is displayed has changed
        repaint();
    }

    /**
     * Rebuilds the gather column before painting when an update was requested or the list size has
     * changed. The request is cleared even if the rebuild returned early because the frame was not
     * yet initialized.
     */
    public void paint(Graphics g) {

        if (updateAll || gatherListSizeAtLastUpdate != gatherList.size()) {
            updateDisplay();
        }
        updateAll = false;

        super.paint(g);

        return;
    }

    /**
     * Returns a BufferedImage containing a "snapshot" of the current display.
     * 
     * @param bufferedImage_type
     *            the type of the BufferedImage
     * @return the BufferedImage
     */
    public BufferedImage paintSnapshot(int bufferedImage_type) {

        // Width of the first gather's selectPanel. It stays 0 when there are no gathers, because
        // the null returned for an empty list throws and the exception is swallowed.
        int wl = 0;
        try {
            wl = getGatherListElementAt(0).selectPanel.getWidth();
        } catch (Exception e) {
            ;
        }

        // The image is narrower than mainPanel by wl while mainPanel paints from its left edge, so
        // the rightmost wl pixels of the panel fall outside the image.
        BufferedImage bufferedImage = new BufferedImage(mainPanel.getWidth() - wl, mainPanel.getHeight(),
                bufferedImage_type);
        Graphics g = bufferedImage.getGraphics();
        mainPanel.paint(g);
        g.dispose();

        return bufferedImage;
    }

    /**
     * Replaces the displayed column with a new panel holding gathers from firstVisible up to
     * firstVisible + maxNumberVisible - 1. With the auxiliary panel on, each gather's auxiliary
     * panel, or an empty placeholder, goes in a parallel column on the left so the rows line up.
     * Does nothing until the frame reports that it is initialized.
     */
    protected void updateDisplay() {

        if (!seisFrame.isInitialized()) {
            return;
        }

        JPanel toPanel = new JPanel();

        JPanel auxPanel = null;
        JPanel panToUse = null;
        if (showAuxillaryPanel) {
            toPanel.setLayout(new BorderLayout());
            auxPanel = new JPanel(new GridLayout(0, 1, 0, 0));
            panToUse = new JPanel(new GridLayout(0, 1, 0, 0));
            toPanel.add(auxPanel, BorderLayout.WEST);
            toPanel.add(panToUse, BorderLayout.CENTER);
        } else {
            toPanel.setLayout(new GridLayout(0, 1, 0, 0));
        }

        if (gatherList.size() > 0) {
            if (gatherList.size() <= maxNumberVisible) {
                firstVisible = 0; // this is needed in the case that new gather
                                  // added while firstVisible is not zero
            } else {
                // Pulls the window back so it ends at the last gather. With 10 gathers, 4 visible
                // and firstVisible 8, the start drops to 6 and gathers 6 to 9 are shown.
                while (firstVisible + maxNumberVisible > gatherList.size()) {
                    firstVisible--;
                }
            }

            boolean activeGatherFound = false;
            for (int i = firstVisible; i < firstVisible + maxNumberVisible && i < gatherList.size(); i++) {
                GatherPanel gather = getGatherListElementAt(i);
                if (gather == seisFrame.getActiveGather()) {
                    activeGatherFound = true;
                }
                if (showAuxillaryPanel) {
                    if (gather.getAuxilliaryPanel() != null) {
                        auxPanel.add(gather.getAuxilliaryPanel());
                    } else {
                        auxPanel.add(new JPanel());
                    }
                    panToUse.add(gather);
                } else {
                    toPanel.add(gather);
                }
                // Ends as the index of the last gather added in this pass.
                lastVisible = i;
            }

            if (!activeGatherFound) {
                // active gather is not visible, so select highest or lowest
                // visible gather (depending on position of active gather in
                // gatherlist)
                int activeIndex = -1;
                try {
                    activeIndex = getGatherListIndexOf(seisFrame.getActiveGather());
                } catch (Exception e) { // activeGather == null ?
                }
                // If the active gather lies before the window, or was not found and activeIndex is
                // still -1, selection goes to the first visible gather; otherwise it goes to the
                // last.
                if (activeIndex < firstVisible) {
                    getGatherListElementAt(firstVisible).selectGather();
                } else {
                    getGatherListElementAt(lastVisible).selectGather();
                }
            }
        }

        // Swapping in a freshly built panel, rather than editing the old one, makes the grid hold
        // exactly the gathers of the current window.
        remove(mainPanel);
        mainPanel = toPanel;
        add(mainPanel, BorderLayout.CENTER);

        if (updateGroupScroll) {
            updateGroupScrollbar();
            updateGroupScroll = false;
        }

        // Validating the frame lays out the swapped panel and any scrollbar change before they are
        // painted.
        seisFrame.validate();

        gatherListSizeAtLastUpdate = gatherList.size();

        return;
    }

    /**
     * The vertical scrollbar is shown only when the gathers outnumber the window. Its extent is
     * the window size and its range the list size, so its value runs from 0 to size minus
     * maxNumberVisible; for 10 gathers with 4 visible, values 0 to 6 map straight to firstVisible.
     */
    protected synchronized void updateGroupScrollbar() {

        remove(groupScrollbar);
        if (gatherList.size() > maxNumberVisible) {
            groupScrollbar.setBlockIncrement(maxNumberVisible);
            groupScrollbar.setUnitIncrement(1);
            groupScrollbar.setValues(firstVisible, maxNumberVisible, 0, gatherList.size());
            add(groupScrollbar, BorderLayout.EAST);
        }

        return;
    }

    public boolean isFullWindow() {
        return isFullWindow;
    }

    /**
     * Window start and window size in effect before full-window mode, restored when it ends.
     */
    int savedFirstVisible;

    int savedMaxNumberVisible;

    /**
     * Entering full-window mode shows only the given gather by making the window one gather wide
     * and starting it there; leaving restores the saved start and size. A repeated call in the
     * same mode, or a gather not in the list, changes nothing. Returns the mode now in effect.
     */
    public synchronized boolean setFullWindow(GatherPanel gather, boolean isFullWindow) {
        if (isFullWindow == true) {
            if (this.isFullWindow == false) {
                int index = getGatherListIndexOf(gather);
                if (index < 0) {
                    return this.isFullWindow;
                }
                savedFirstVisible = firstVisible;
                firstVisible = index;
                savedMaxNumberVisible = maxNumberVisible;
                maxNumberVisible = 1;
                this.isFullWindow = true;
                updateDisplay(true);
            }
        } else {
            if (this.isFullWindow == true) {
                firstVisible = savedFirstVisible;
                maxNumberVisible = savedMaxNumberVisible;
                this.isFullWindow = false;
                updateDisplay(true);
            }
        }
        return this.isFullWindow;
    }

    /**
     * Set while adjustmentValueChanged handles a time scrollbar event. While it is set,
     * setTimeScrollBarPosition ignores calls, so any call made while applyTimeScrollBarAdjustment
     * runs leaves the thumb as it is.
     */
    protected boolean mouseButtonDown = false;

    long timeLastTimeScrollBarAdjustment = System.currentTimeMillis();

    /**
     * Set by applyTimeScrollBarAdjustment. mouseReleased and mouseExited ask the frame to
     * reposition the thumb only while this is false.
     */
    boolean processedLastTimeScrollBarAdjustmentEvent = true;

    int nSkip = 0;

    /**
     * A move of the group scrollbar becomes the new firstVisible and triggers a rebuild without a
     * scrollbar refresh, since the scrollbar already holds that value. A move of the time
     * scrollbar is applied when the user made it, or when the thumb is being dragged even during a
     * programmatic update.
     */
    public synchronized void adjustmentValueChanged(AdjustmentEvent e) {

        if (gatherList.size() < 1) {
            return;
        }

        if (e.getAdjustable() == groupScrollbar) {
            int scrollValue = groupScrollbar.getValue();
            if (scrollValue != firstVisible) {
                firstVisible = scrollValue;
                updateDisplay(false);
            }

        } else if (e.getAdjustable() == timeScrollbar) {

            if (e.getSource() == timeScrollbar) {
                mouseButtonDown = true;
            }

            if (e.getSource() == timeScrollbar) {
                if (externalTimeScrollbarChange == false || timeScrollbar.getValueIsAdjusting()) {
                    // get new time scrollbar position with current scrollbar
                    // values
                    applyTimeScrollBarAdjustment();
                }
            }
            mouseButtonDown = false;
        }

        return;
    }

    /**
     * Converts the thumb to fractions of the scrollbar maximum and passes them to the frame as the
     * new time window. With value 20001, visible amount 29999 and maximum 100000, the fractions
     * are 0.20001 and 0.5.
     */
    public synchronized void applyTimeScrollBarAdjustment() {

        // get new time scrollbar position with current scrollbar values
        double percent_min = (double) (timeScrollbar.getValue()) / timeScrollbar.getMaximum();
        double percent_max = (double) (timeScrollbar.getValue() + timeScrollbar.getVisibleAmount())
                / timeScrollbar.getMaximum();

        seisFrame.changeGatherTimeLimits(percent_min, percent_max);

        processedLastTimeScrollBarAdjustmentEvent = true;
        timeLastTimeScrollBarAdjustment = System.currentTimeMillis();

        return;
    }

    /**
     * Fixed integer range of the time scrollbar; fractions of the time range are scaled to it.
     */
    protected final int TIME_SCROLL_WIDTH = 100000;

    /**
     * Places the thumb to show where the new time window lies within the current full time range.
     * For a range of 0 to 100 and a window of 20 to 50, the thumb size is 100000 * 30 / 100 =
     * 30000 and its start is 20000. A window starting before the range pins the thumb to the
     * start, one ending after it pins the thumb to the end, and one lying wholly outside gets a
     * thumb that fills the bar.
     */
    public synchronized void setTimeScrollBarPosition(double new_time_min, double new_time_max, double current_time_min,
            double current_time_max) {

        if (mouseButtonDown) {
            return;
        }
        externalTimeScrollbarChange = true;

        int minim = 0;
        int value = minim;
        int maxim = TIME_SCROLL_WIDTH;
        int new_thumb_size = (int) (maxim * (new_time_max - new_time_min) / (current_time_max - current_time_min));
        int new_thumb_start;
        if (new_time_min < current_time_min) {
            new_thumb_start = value;
            if (new_time_max < current_time_min) {
                new_thumb_size = maxim;
            }
        } else if (new_time_max > current_time_max) {
            if (new_time_min > current_time_max) {
                new_thumb_size = maxim;
            }
            new_thumb_start = maxim - new_thumb_size;
        } else {
            new_thumb_start = (int) (maxim * (new_time_min - current_time_min) / (current_time_max - current_time_min));
        }

        // The thumb is set one unit in and one unit shorter, so the example's 20000 and 30000
        // become 20001 and 29999, and its right end stays at 50000.
        timeScrollbar.setValues(new_thumb_start + 1, new_thumb_size - 1, minim, maxim);

        // Block and unit steps are one sixth and one twentieth of the thumb size, 5000 and 1500 in
        // the example.
        timeScrollbar.setBlockIncrement((int) (new_thumb_size / 6.0));
        timeScrollbar.setUnitIncrement((int) (new_thumb_size / 20.0));

        externalTimeScrollbarChange = false;

        return;
    }

    public void setIndicator(int indicator) {
        readingIndicatorPanel.setIndicator(indicator);
    }

    public void mouseClicked(MouseEvent e) {

    }

    public void mousePressed(MouseEvent e) {

    }

    /**
     * If the last adjustment has not been applied, asks the frame to place the thumb again, then
     * ends the drag state.
     */
    public void mouseReleased(MouseEvent e) {

        if (!processedLastTimeScrollBarAdjustmentEvent) {
            seisFrame.setTimeScrollBarPosition(); // after mouse released, get
                                                  // new
                                                  // time scroll panel position
                                                  // for
                                                  // any adjustments made while
                                                  // mouse down
        }

        mouseButtonDown = false;
    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

        if (!processedLastTimeScrollBarAdjustmentEvent) {
            seisFrame.setTimeScrollBarPosition(); // after mouse exited, get
                                                  // new
                                                  // time scroll panel position
                                                  // for
                                                  // any adjustments made while
                                                  // mouse down
        }

        mouseButtonDown = false;
    }

    /**
     * A unit wheel scroll moves the group scrollbar by the rotation times its unit increment, and
     * the scrollbar's adjustment event then moves the window through adjustmentValueChanged. Block
     * scrolls are ignored.
     */
    public void mouseWheelMoved(MouseWheelEvent e) {

        if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
            int change = e.getWheelRotation() * groupScrollbar.getUnitIncrement();
            groupScrollbar.setValue(groupScrollbar.getValue() + change);
        }

        return;
    }
}
