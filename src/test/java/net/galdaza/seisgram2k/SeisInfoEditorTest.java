/*
 * Drives the header editor through the live Swing interface and checks what it writes into the
 * seismograms of a two-trace gather. edit clicks the menu item on the event thread and polls the
 * open windows for the dialog by its title. It then fills the fields and presses a button in a
 * single event-thread task. set and after find each entry field and its check box by walking the
 * component tree from the field's label. The assertions show which fields reached both traces and
 * which reached only the active one.
 */
package net.galdaza.seisgram2k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The header editor opened from the Edit menu of the frame, writing into the trace headers. */
public class SeisInfoEditorTest {

    SeisGram2KFrame frame;

    JDialog dialog;

    /** the component after the one labelled label (its entry field), or after the entry field (its check box) */
    static Component after(Container c, String label, int n) {
        // Searches depth first and takes the component n places after the matching label inside
        // the label's own container, so the entry field and check box must follow their label as
        // siblings; returns null when no label has that exact text.
        Component[] comps = c.getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof JLabel && ((JLabel) comps[i]).getText().equals(label)) {
                return comps[i + n];
            }
            // Labels in nested panels are reached by recursion, and the first match in component
            // order wins.
            if (comps[i] instanceof Container) {
                Component found = after((Container) comps[i], label, n);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Same depth-first search as after, matching a button by its exact text and returning null
     * when none matches.
     */
    static AbstractButton button(Container c, String text) {
        for (Component comp : c.getComponents()) {
            if (comp instanceof AbstractButton && text.equals(((AbstractButton) comp).getText())) {
                return (AbstractButton) comp;
            }
            AbstractButton found = comp instanceof Container ? button((Container) comp, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** chooses Edit > Header Editor, lets edit fill in the dialog on screen, then clicks button */
    void edit(Runnable edit, String buttonText) throws Exception {
        // invokeLater rather than invokeAndWait leaves this thread free to look for the dialog
        // while the menu action is still running; the latch records when that action has returned.
        CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            frame.headerEditorItem.doClick();
            done.countDown();
        });
        dialog = null;
        // Polls every 50 ms for at most 200 tries, about 10 s, for a showing JDialog with the
        // header editor title; if none appears, dialog stays null and the button lookup below
        // fails.
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && SeisGramText.HEADER_EDITOR.equals(((JDialog) w).getTitle())) {
                    dialog = (JDialog) w;
                }
            }
        }
        // Filling the fields and clicking the button run in one event-thread task, so the edits
        // are in place before the button's handler reads them.
        SwingUtilities.invokeAndWait(() -> {
            edit.run();
            button(dialog, buttonText).doClick();
        });
        // Fails the test if the menu action has not returned within 10 s of the button click.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * A formatted field takes the value object so its formatter renders it, while a plain field
     * needs a String; the component two places after the label is the check box that applies the
     * value to every trace.
     */
    void set(String label, Object value, boolean applyToAll) {
        JTextField field = (JTextField) after(dialog, label, 1);
        if (field instanceof JFormattedTextField) {
            ((JFormattedTextField) field).setValue(value);
        } else {
            field.setText((String) value);
        }
        ((JCheckBox) after(dialog, label, 2)).setSelected(applyToAll);
    }

    @Test
    public void editedValuesLandInTheHeaders() throws Exception {
        File data = SeisGram2KTest.file(SeisGram2KTest.trace("ABC", "Z", 15.0, "0 1\n0.5 2\n")
                + SeisGram2KTest.trace("ABC", "N", 15.0, "0 3\n0.5 4\n"));
        // Built on the event thread from command-line style arguments, so the labels are English
        // and the gather holds the two traces of the data file.
        SwingUtilities.invokeAndWait(() -> frame = new SeisGram2K(new String[] {"locale=en", "data=" + data.getPath()}).seisFrame);
        try {
            GatherPanel gather = frame.getActiveGather();
            // Makes the second trace, n, active, so values with the box unticked should change n
            // only.
            gather.activeSeismogram = 1;
            Seismogram z = gather.getSeismogram(0);
            Seismogram n = gather.getSeismogram(1);
            edit(() -> {
                set(SeisGramText.STATION, "XYZ", true);
                set(SeisGramText.STATION + " " + SeisGramText.LATITUDE, 45.5, true);
                set(SeisGramText.STATION + " " + SeisGramText.ELEVATION_M, 350.0, true);
                set(SeisGramText.CHANNEL, "BHE", false);
                set(SeisGramText.EVENT + " " + SeisGramText.ORIGIN_TIME, "2021,04,10,12,29,50.25", true);
                set(SeisGramText.MAGNITUDE, 4.5, false);
                set(SeisGramText.DISTANCE_KM, 120.0, false);
            }, SeisGramText.SAVE);

            // ticked: every trace of the gather; not ticked: the active trace only
            assertEquals("XYZ", z.channel.staName);
            assertEquals("XYZ", n.channel.staName);
            assertEquals(45.5, z.channel.staPosition.latitude, 0.0);
            // An elevation of 350.0 in the metres field is stored as 0.35.
            assertEquals(0.35, n.channel.staPosition.elevation, 1e-9);
            assertEquals("HHZ", z.channel.chanName);
            assertEquals("BHE", n.channel.chanName);
            // Renaming the channel to BHE also sets the component code to E, and the
            // station-instrument id is rebuilt with the new station name.
            assertEquals("E", n.compCode);
            assertEquals(n.channel.network + ".XYZ." + n.channel.instName, n.staInstID);
            assertEquals("2021-04-10 12:29:50.250", z.hypocenter.otime.toString(0, 3, true));
            assertEquals(z.hypocenter.otime.getMillisecondTime(), n.hypocenter.otime.getMillisecondTime(), 0.0);
            assertEquals(4.5, n.hypocenter.mag, 0.0);
            // The unticked magnitude and distance leave z with the values it was read with:
            // magnitude 0 and distance Double.MAX_VALUE.
            assertEquals(0.0, z.hypocenter.mag, 0.0);
            assertEquals(120.0, n.dist, 0.0);
            assertEquals(Double.MAX_VALUE, z.dist, 0.0);

            // the editor shows the saved origin time; cancel changes nothing
            edit(() -> {
                // After the save the origin time is shown back with three decimals, so the 50.25
                // entered reads 50.250.
                assertTrue(((JTextField) after(dialog, SeisGramText.EVENT + " " + SeisGramText.ORIGIN_TIME, 1)).getText().startsWith("2021,04,10,12,29,50.250"));
                set(SeisGramText.STATION, "QQQ", true);
            }, SeisGramText.CANCEL);
            assertEquals("XYZ", z.channel.staName);
        } finally {
            // Disposing in finally keeps the frame from staying open when an assertion fails.
            SwingUtilities.invokeAndWait(() -> frame.dispose());
        }
    }
}
