package net.galdaza.swing;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Panel displaying an image at its top left corner; its preferred size is the image size.
 */
public class JImagePanel extends JPanel {

    protected Image image;

    public JImagePanel(Image image) {
        this.image = image;
        // getWidth and getHeight return -1 while the size is unknown, so the preferred size is
        // clamped to 0. It is not updated later.
        setPreferredSize(new Dimension(Math.max(image.getWidth(this), 0),
                Math.max(image.getHeight(this), 0)));
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Passing this as observer repaints the panel as more of the image loads.
        g.drawImage(image, 0, 0, this);
    }

}
