package net.galdaza.animator;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * A window animated by an Animator.
 */
public interface AnimatorClient
{

    /**
     * Paint the next frame of the animation.
     * @param direction 0 forward, otherwise backward.
     * @param deltaMilliSec the time between frames.
     * @return true at the end of a pass through the samples.
     */
    public boolean paintNextFrame(int direction, long deltaMilliSec);

    /** Returns false once the window is closed; the animation then stops. */
    public boolean isActivated();

    /** Paint the window contents on a graphics context of a given size. */
    public void paint(Graphics g, Dimension size, boolean printGraphics);

}
