/*
 * Checks formatTime: 3725 seconds is 1 h 2 min 5 s, and 90000 seconds shows 25 hours rather than
 * wrapping at a day.
 */
package cn.veldera.ctrl.ui.paged

import org.junit.Assert.assertEquals
import org.junit.Test

class DpsRemoteTest {
    @Test
    fun formatTimeCountsHoursPastADay() {
        assertEquals("01:02:05", formatTime(3725))
        assertEquals("25:00:00", formatTime(90000))
    }
}
