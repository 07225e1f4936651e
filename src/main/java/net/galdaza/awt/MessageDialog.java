package net.galdaza.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Modal dialog showing a message (one label per line) and a button that closes it.
 * The constructor shows the dialog and returns when it is closed.
 */
public class MessageDialog extends java.awt.Dialog {

    /**
     * @param owner      owner frame.
     * @param location   screen location of the dialog.
     * @param title      dialog title.
     * @param message    message text; lines are separated by '\n'.
     * @param buttonText label of the closing button.
     */
    public MessageDialog(Frame owner, Point location, String title, String message,
            String buttonText) {
        // Modal, so setVisible(true) at the end blocks: the code after new MessageDialog(...) runs
        // only once the dialog has been closed.
        super(owner, title, true);

        // split drops trailing empty lines, so "a\n\n" gives one label. An empty message gives one
        // empty label.
        String[] lines = message.split("\n");
        Panel textPanel = new Panel(new GridLayout(lines.length, 1));
        for (int i = 0; i < lines.length; i++) {
            textPanel.add(new Label(lines[i]));
        }
        Button button = new Button(buttonText);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        // An AWT dialog does nothing on its own when its close box is pressed, so it is disposed
        // here.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
        Panel buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(button);

        setLayout(new BorderLayout());
        add(textPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        // Packing before positioning and showing sizes the dialog to its labels, so it appears
        // only once, already sized and placed.
        pack();
        setLocation(location);
        setVisible(true);
    }

}
