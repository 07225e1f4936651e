package net.galdaza.graphics3d;

import java.awt.Graphics;

import javax.swing.JComponent;

import net.galdaza.animator.AnimatorClient;

/**
 * The drawing area of a 3D frame; the frame paints it. It is lightweight, so a repaint of the
 * frame repaints it too.
*/

public class Panel3D extends JComponent
{

    protected AnimatorClient client;

    public Panel3D(AnimatorClient client)
    {
        this.client = client;
    }

    /** The frame paints the whole area, so the background is not cleared first. */
    public void update(Graphics g)
    {
        paint(g);
    }

    public void paint(Graphics g)
    {
        // The size is read on every paint, so a resize takes effect on the next repaint.
        client.paint(g, getSize(), false);
    }

}
