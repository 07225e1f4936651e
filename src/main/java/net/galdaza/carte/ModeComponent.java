/*
 * Base for the panels of the map's interaction modes. Each mode lays out its controls left-aligned
 * in a flow layout and registers itself as mouse and motion listener on the shared map panel, so
 * subclasses only override the mouse methods they need from the empty ones here. Subclasses supply
 * updateDisplay, clearDisplay and updateMessage. They can call addInformationButton to add a
 * button that shows a text file about the mode.
 */
package net.galdaza.carte;

import java.awt.Button;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import net.galdaza.awt.BasicTextFrame;
import net.galdaza.io.GeneralInputStream;

public abstract class ModeComponent extends Panel implements MouseListener, MouseMotionListener {

    protected CarteParent parentCarte;
    protected CartePanel parentCartePanel;
    protected Font font;
    protected String title = "";
    protected String infoFileRoot = "NULL";
    protected URL documentBase = null;

    public ModeComponent(CarteParent parentCarte, CartePanel parentCartePanel,
                         Font font, String title, Color defaultBackgroundColor) {

        this.parentCarte = parentCarte;
        this.parentCartePanel = parentCartePanel;
        this.font = font;
        this.title = title;
        FlowLayout layout = new FlowLayout();
        layout.setAlignment(FlowLayout.LEFT);
        layout.setHgap(0);
        setLayout(layout);


        // install MouseListener and MouseMotionListener in parentCartePanel
        parentCartePanel.addMouseListener(this);
        parentCartePanel.addMouseMotionListener(this);

        setBackground(defaultBackgroundColor);
    }

    public abstract void updateDisplay(Graphics g);

    public abstract void clearDisplay();

    public abstract void updateMessage();

    public boolean allowActiveLinks() {
        return true;
    }

    //=====================================================================

    public void addInformationButton(URL documentBase, String infoFileRoot) {
        // Stored in fields because the listener reads them only when the button is clicked.
        this.documentBase = documentBase;
        this.infoFileRoot = infoFileRoot;

        // Info button
        Button b = new Button(CarteLocaleText.INFO);
        b.setForeground(Color.white);
        b.setBackground(Color.blue);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                StringBuffer buffer = new StringBuffer();
                String newline = System.getProperty("line.separator");
                // The file name is infoFileRoot plus .info, e.g. LOC_CIRCLES.info, opened relative
                // to documentBase.
                String name = ModeComponent.this.infoFileRoot + ".info";
                try {
                    InputStream in =
                            GeneralInputStream.openStream(ModeComponent.this.documentBase, name, true);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    // Lines are joined with the platform line separator.
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line).append(newline);
                    }
                    reader.close();
                } catch (Exception ex2) {
                    System.out.println("ERROR: reading info file: \"" + name + "\"");
                    System.out.println(ex2);
                    // On any failure the message is printed, and the window shows the error text
                    // instead of the file contents.
                    buffer = new StringBuffer("ERROR: reading info file: \"" + name + "\"" +
                            newline + newline +
                            ex2.getMessage());
                }
                // A new window is created on every click.
                new BasicTextFrame(CarteLocaleText.INFO + " - " + title,
                        null, buffer.toString(), CarteLocaleText.CLOSE, null, null).show();
            }
        });
        add(b);
    }

    //=====================================================================

    public void mouseMoved(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }
}
