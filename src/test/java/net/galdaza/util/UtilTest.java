/*
 * Checks TimeInstant parsing with chosen delimiters, its print forms and round trip, day and year
 * carries in add and in rounding, and ApplicationProperties loading from a path, from a file URL
 * and from a missing file.
 */
package net.galdaza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

public class UtilTest {

    @Test
    public void createdFromDateStringsAndPrintedBack() {
        TimeInstant t = TimeInstant.create("2002,3,2,11,22,33.5", ",");
        assertEquals("2002,03,02,11,22,33.500", t.toDelimitedString(","));
        assertEquals("20020302 1122 33.500", t.toString(3, 3, false)); // pick file form
        assertEquals("02-03-2002 11:22:33.5", t.toStringInvert(0, 1, true));
        // Printing and parsing back gives the same millisecond time.
        assertEquals(t.getMillisecondTime(), TimeInstant.create(t.toDelimitedString(","), ",").getMillisecondTime(), 0.0);
        t = TimeInstant.create("2012-03-04_12:34:56.789", "-", "_", ":");
        // 31 + 29 + 4 = 64, counting February's 29 days in a leap year.
        assertEquals(64, t.getDoY()); // leap year
        assertEquals(56.789, t.getSeconds(), 1e-9);
    }

    @Test
    public void addCrossesDayAndYear() {
        // Day 365 is the last of a non-leap year, so adding 0.5 s to 59.75 s gives 0.25 s past
        // midnight on day 1 of the next year.
        TimeInstant t = new TimeInstant(2003, 365, 23, 59, 59.75).add(0.5);
        assertEquals("2004-01-01 00:00:00.250", t.toString(0, 3, true));
        assertEquals(1, t.getDoY());
        // Subtracting 0.5 s from 0.25 s past midnight goes back into the leap day.
        t = new TimeInstant(2004, 3, 1, 0, 0, 0.25).add(-0.5);
        assertEquals("2004-02-29 23:59:59.750", t.toString(0, 3, true));
        // rounding to fewer decimals carries into the next day
        assertEquals("2004-03-01 00:00:00", t.toString(0, 0, true));
    }

    @Test
    public void applicationPropertiesFromFile() throws Exception {
        File file = new File(Files.createTempDirectory("props").toFile(), "hododefaults");
        FileWriter w = new FileWriter(file);
        w.write("# defaults\nhodo.allow_edit=true\nhodo.vel_model_name = a,b\n");
        w.close();
        ApplicationProperties p = new ApplicationProperties(false);
        assertTrue(p.loadURLFile(file.getPath()));
        // The spaces around the = sign are dropped, as the Properties file format requires.
        assertEquals("a,b", p.getProperty("hodo.vel_model_name"));
        assertTrue(p.loadURLFile(file.toURI().toURL().toExternalForm()));
        // A missing file makes loadURLFile return false instead of throwing.
        assertFalse(p.loadURLFile(file.getPath() + ".none"));
    }
}
