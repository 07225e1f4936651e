package net.galdaza.seisgram2k;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * SeisPanel
 * 
 * The part of a gather panel where its traces are drawn; a mouse press makes the gather active
 * and the trace under the mouse its active trace.
 */
public class SeisPanel extends JPanel {

    /**
     * The gather whose traces this panel draws. Mouse presses are forwarded to it and to its
     * frame.
     */
    public GatherPanel gather;

    public SeisPanel(GatherPanel gather) {
        this.gather = gather;
        // Every press selects the trace under the mouse by its y position, whatever tool is active
        // in the frame.
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                SeisPanel.this.gather.selectSeismogramAt(e.getY());
            }
        });
        // One listener object receives both button and motion events, so the drag state below is
        // kept across a whole press, drag and release.
        DisplayMouseListener displayMouseListener = new DisplayMouseListener();
        addMouseListener(displayMouseListener);
        addMouseMotionListener(displayMouseListener);
    }

    protected void paintComponent(Graphics g) {
        gather.seisFrame.gatherDisplayManager.paint(gather, g, getSize(), true, true, true);
    }

    // Processing tools

    /** pixel column where the mouse was pressed in a drag, or -1 */
    protected int timeZoomStart = -1;

    /**
     * This is true only from the first drag after a press here until the release.
     */
    protected boolean inTimeZoom = false;

    /**
     * Pixel column where the mouse button was pressed for a drag in progress, or -1.
     */
    public int getTimeZoomStart() {
        // A press that has not yet been dragged reports -1, so a plain click is never treated as a
        // time range.
        return inTimeZoom ? timeZoomStart : -1;
    }

    /**
     * Is the mouse being dragged across a time range.
     */
    public boolean isInTimeZoom() {
        return inTimeZoom;
    }

    /**
     * Hands the mouse events on the traces to the active tool of the frame.
     */
    protected class DisplayMouseListener extends MouseAdapter {

        public void mousePressed(MouseEvent e) {
            // The column is stored before the tool sees the press. getTimeZoomStart still returns
            // -1 until the first drag.
            timeZoomStart = e.getX();
            gather.seisFrame.processDisplayMouseEvent(e);
        }

        public void mouseDragged(MouseEvent e) {
            // The flag is set before the drag is forwarded, so the tool sees the drag state during
            // this event.
            inTimeZoom = timeZoomStart >= 0;
            gather.seisFrame.processDisplayMouseEvent(e);
        }

        public void mouseMoved(MouseEvent e) {
            gather.seisFrame.processDisplayMouseEvent(e);
        }

        public void mouseReleased(MouseEvent e) {
            // The release is forwarded before the drag state is reset, so the tool can still read
            // the start column and the flag.
            gather.seisFrame.processDisplayMouseEvent(e);
            timeZoomStart = -1;
            inTimeZoom = false;
        }
    }

    // Picking tools

    /** horizontal pixel range of the traces, as last painted */
    public int ixMin = 0;
    public int ixMax = 0;

    /** pixel of the pick cursor */
    public int prevx = -1;
    public int prevy = -1;

    protected boolean pickCursorShown = false;

    /**
     * Shows the pick cursor (the working pick of the gather) at pixel column ix; iy is the pixel
     * row of the mouse, iyCur that of the active trace at ix.
     */
    public void newPickCursor(int ix, int iy, int iyCur) {
        updatePickCursor(ix, iy, iyCur, true);
    }

    /**
     * Moves the pick cursor to pixel column ix, and shows it if show is true or it is shown.
     */
    public void updatePickCursor(int ix, int iy, int iyCur, boolean show) {
        // The OR means show can turn the cursor on but never off. Only removePickCursor hides it.
        pickCursorShown |= show;
        prevx = ix;
        prevy = iy;
        // The gather turns the pixel column into the working pick time, and repaint then draws
        // from prevx, prevy and pickCursorShown.
        gather.setWorkingPickTime(ix);
        repaint();
    }

    public void removePickCursor() {
        pickCursorShown = false;
        repaint();
    }

}
