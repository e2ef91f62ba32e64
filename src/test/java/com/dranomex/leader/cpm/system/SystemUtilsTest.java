/*
 * Checks that SystemUtils turns server date strings into milliseconds and formats them back, and
 * that null, empty, all-zero or unparsable strings give 0.
 */
package com.dranomex.leader.cpm.system;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SystemUtilsTest {
    @Test
    public void serverDatesConvertBothWays() {
        long millis = SystemUtils.StringToDateLong("2026-03-14 15:09:26");

        assertEquals("2026-03-14 15:09:26", SystemUtils.dateLongToString(millis, "yyyy-MM-dd HH:mm:ss"));
        assertEquals("14.03.26 15:09", SystemUtils.dateLongToString(millis, "dd.MM.yy HH:mm"));
        // A date with no time part parses as midnight.
        assertEquals("2026-03-14 00:00:00",
                SystemUtils.dateLongToString(SystemUtils.StringToDateLong("2026-03-14"), "yyyy-MM-dd HH:mm:ss"));
    }

    @Test
    public void missingOrBadServerDatesGiveZero() {
        assertEquals(0, SystemUtils.StringToDateLong(null));
        assertEquals(0, SystemUtils.StringToDateLong(""));
        assertEquals(0, SystemUtils.StringToDateLong("0000-00-00 00:00:00"));
        assertEquals(0, SystemUtils.StringToDateLong("tomorrow"));
    }
}
