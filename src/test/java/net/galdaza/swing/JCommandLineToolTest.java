package net.galdaza.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class JCommandLineToolTest {

    /**
     * JUnit builds a new test instance per method, so each test gets its own menu.
     */
    private final JCommandMenu menu = new JCommandMenu("Menu");

    /** Text fields show NaN and out-of-range values as empty or 0, and read an empty field as NaN. */
    @Test
    public void textFieldStringsAndValues() {
        assertEquals("", menu.textFieldStringFor(Double.NaN));
        assertEquals("", menu.textFieldStringFor(-2.0e30));
        assertEquals("0", menu.textFieldStringFor(1.0e-31));
        // The difference is not exactly 340 in double arithmetic, but the field text still shows
        // "340.0".
        assertEquals("340.0", menu.textFieldStringFor(350.0 - 10.000000000000057));
        assertTrue(Double.isNaN(menu.valueForTextFieldString("  ")));
        assertEquals(-20.5, menu.valueForTextFieldString(" -20.5 "), 0.);
        try {
            menu.valueForTextFieldString("abc");
            fail();
        } catch (NumberFormatException e) {
            // the caller keeps its previous value
        }
    }

    /** A command menu refuses commands by default; parse errors point at the bad token. */
    @Test
    public void commandErrors() {
        try {
            menu.applyCommand("fgen");
            fail();
        } catch (JCommandMenuException e) {
            assertEquals("ERROR: Not command handler: fgen", e.getMessage());
        }
        JCommandException e = new JCommandMenuException("Parsing or applying command",
                "fgen SINE x delta", "x");
        // "fgen SINE " is 10 characters, so the caret sits under column 10, the bad token "x".
        assertEquals("ERROR: Parsing or applying command:\nfgen SINE x delta\n          ^",
                e.getMessage());
    }

}
