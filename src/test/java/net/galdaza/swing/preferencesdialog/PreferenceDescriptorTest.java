/*
 * Builds one preferences pane from a separator, a date-time picker, an integer field and an
 * editable directory combo box, wraps it in a PreferencesDialog, and checks the name and value
 * strings returned by getProperties, one row per descriptor in pane order.
 */
package net.galdaza.swing.preferencesdialog;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.JFormattedTextField;

import org.junit.Test;

public class PreferenceDescriptorTest {

    /** Values come back in the forms CwbQueryDialog and EarlyEstEventNavigator parse. */
    @Test
    public void valuesOfComponents() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Calendar.MARCH is month index 2 but comes back as 3, with the fields separated by
        // spaces.
        cal.set(2020, Calendar.MARCH, 1, 4, 5, 6);
        PreferenceDescriptor date = new PreferenceDescriptor("begin", "Begin",
                PreferenceDescriptor.DATE_TIME_PICKER, new Object[] {cal});
        PreferenceDescriptor num = new PreferenceDescriptor("num", "Num",
                PreferenceDescriptor.FORMATTED_TEXT_FIELD_INTEGER, 3, new Integer[] {10});
        PreferenceDescriptor dir = new PreferenceDescriptor("dir", "Dir",
                PreferenceDescriptor.COMBO_BOX_EDITABLE_W_DIRECTORY_CHOOSER, 50,
                new Object[] {"b", new String[] {"a"}});
        PreferencesPane pane = new PreferencesPane("Options", new PreferenceDescriptor[] {
                new PreferenceDescriptor("List:", PreferenceDescriptor.SEPARATOR), date, num, dir});

        String[][] props = new PreferencesDialog(null, "t", true, new PreferencesPane[] {pane},
                "Open", "Cancel", null).getDialogPanel().getProperties();

        // The separator row has no property name.
        assertEquals(null, props[0][0]);
        assertEquals("2020 3 1 4 5 6", props[1][1]);
        // The integer field holds a Long even though the descriptor was given Integer 10.
        assertEquals(Long.valueOf(10), ((JFormattedTextField) num.comp).getValue());
        assertEquals("num", num.comp.getName());
        // The editable combo box returns its initial selection, b, not the list entry a.
        assertEquals("b", props[3][1]);
    }

}
