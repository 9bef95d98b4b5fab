/*
 * Pins which JSON keys RenderCurrentState.fromJson reads into its six fields and what it returns
 * for text that is not JSON.
 */
package cn.veldera.ctrl.data

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RenderCurrentStateTest {

    @Test
    fun readsTheReceiversStateKeys() {
        val state = RenderCurrentState.fromJson(
            """{"speed":1.5,"trackInfos":["中文","English"],"currentTrack":1,"playing":true,"valid":true,"mediaType":0}""")
        assertEquals(RenderCurrentState(1.5f, listOf("中文", "English"), 1, true, true, 0), state)
        // Property names instead of the JSON keys are not read.
        assertEquals(false, RenderCurrentState.fromJson("""{"isPlaying":true,"isValid":true}""").isValid)
    }

    @Test
    fun malformedJsonGivesTheDefaultState() {
        // Unparseable text gives a state equal to the no-argument default rather than an
        // exception.
        assertEquals(RenderCurrentState(), RenderCurrentState.fromJson("speed=2"))
    }
}
