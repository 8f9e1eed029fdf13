/*
 * Unit tests for DoseFormatter's rounding, its per-minute dose text and its colour tokens, run
 * without the Android runtime.
 */
package com.torvinor.mohammad.sql_trial;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DoseFormatterTest {

    DoseFormatter formatter = new DoseFormatter();

    @Test
    public void formatNumberChoosesDecimalsByTheFraction() {
        // The expected texts show the rules: 12.05 keeps no decimals, a value under 1 keeps three,
        // 29.16666 rounds to two, and 2.995 rounds up to a whole 3.
        assertEquals("12", formatter.formatNumber(12.05));
        assertEquals("0.075", formatter.formatNumber(0.075));
        assertEquals("29.17", formatter.formatNumber(29.16666));
        assertEquals("3", formatter.formatNumber(2.995));
        assertEquals("1", formatter.formatNumber(1.0));
    }

    @Test
    public void formatDoseGivesThePerMinuteAmountInMgOrMcg() {
        // At weight 10, each expected text ends in mcg or mg. The mg/kg/dose case keeps /kg, while
        // both /day cases drop it.
        assertEquals("500mcg", formatter.formatDose(30, "mg/kg/day", 10));
        assertEquals("2mg", formatter.formatDose(120, "mg/day", 10));
        assertEquals("5mcg/kg", formatter.formatDose(3, "mg/kg/dose", 10));
    }

    @Test
    public void colourTokensBecomeFontTags() {
        // Each #XX...XX# pair becomes one font tag: RR gives red, GG green and BB blue. Text
        // between the pairs, here the spaces, is kept.
        assertEquals("<font color='#ff0000'>max</font> <font color='#1a8a0a'>ok</font> <font color='#0000FF'>mL</font>",
                formatter.applyColorTokens("#RRmaxRR# #GGokGG# #BBmLBB#"));
    }
}
