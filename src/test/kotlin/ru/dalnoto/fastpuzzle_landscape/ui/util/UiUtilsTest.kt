/*
 * Seconds format as zero-padded minutes and seconds below an hour, 3599 as 59:59, and with an
 * unpadded hour from 3600, as 1:00:00.
 */
package ru.dalnoto.fastpuzzle_landscape.ui.util

import org.junit.Assert.assertEquals
import org.junit.Test

class UiUtilsTest {
    @Test
    fun timeShowsMinutesAndSecondsUnderAnHourAndHoursFromThenOn() {
        assertEquals("02:05", UiUtils.convertSecondsToHMmSs(125))
        assertEquals("59:59", UiUtils.convertSecondsToHMmSs(3599))
        assertEquals("1:00:00", UiUtils.convertSecondsToHMmSs(3600))
    }
}
