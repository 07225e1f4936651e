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

    public GatherPanel gather;

    public SeisPanel(GatherPanel gather) {
        this.gather = gather;
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                SeisPanel.this.gather.selectSeismogramAt(e.getY());
            }
        });
    }

    protected void paintComponent(Graphics g) {
        gather.seisFrame.gatherDisplayManager.paint(gather, g, getSize(), true, true, true);
    }

}
