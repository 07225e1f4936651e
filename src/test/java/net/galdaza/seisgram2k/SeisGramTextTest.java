/*
 * Checks that SeisGramText.setLocale swaps the static label strings and the reported locale
 * string, going to French and then back to English.
 */
package net.galdaza.seisgram2k;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SeisGramTextTest {

    @Test
    public void switchesToFrenchAndBack() {
        SeisGramText.setLocale("fr");
        assertEquals("Tourner", SeisGramText.ROTATE);
        assertEquals("fr", SeisGramText.getLocaleString());
        SeisGramText.setLocale("en");
        assertEquals("Rotate", SeisGramText.ROTATE);
        assertEquals("en", SeisGramText.getLocaleString());
    }
}
