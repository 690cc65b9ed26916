/*
 * Checks StringHelper's date formatting and RemoveLastChar trimming on fixed inputs.
 */
package ir.elrora.BaseModule.helper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** How the lists print Shamsi yyyymmdd dates, and the trailing separator the filter texts cut. */
public class StringHelperTest {

    @Test
    public void datesPrintOnlyFromEightDigitsAndLastCharsCutOnlyWhenLonger() {
        // Only an eight-digit value is split into yyyy/mm/dd; zero, a negative, seven digits and
        // nine digits all give an empty string.
        assertEquals("1403/05/12", StringHelper.showIntToDate(14030512));
        assertEquals("", StringHelper.showIntToDate(0));
        assertEquals("", StringHelper.showIntToDate(-1403051));
        assertEquals("", StringHelper.showIntToDate(1403051));
        assertEquals("", StringHelper.showIntToDate(140305120));

        // Cuts the given count only when the string is longer than it: "ab" with count 2 stays
        // "ab", and null gives an empty string.
        assertEquals("a, b", StringHelper.RemoveLastChar("a, b, ", 2));
        assertEquals("ab", StringHelper.RemoveLastChar("ab", 2));
        assertEquals("", StringHelper.RemoveLastChar(null, 1));
    }
}
