package cn.veldera.ctrl.ui.paged

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import cn.veldera.ctrl.utils.DpsCtrlKit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DpsRemoteTest {
    @get:Rule val rule = createComposeRule()
    private var rig: SdkRig? = null

    @After
    fun close() {
        rig?.close()
    }

    @Test
    fun formatTimeCountsHoursPastADay() {
        assertEquals("01:02:05", formatTime(3725))
        assertEquals("25:00:00", formatTime(90000))
    }

    @Test
    fun pauseKeyReachesTheReceiver() {
        val rig = SdkRig().start().useMediaServer().also { rig = it }
        val video = rig.controller.contentDevice.GetMediaContent(0).first()
        rig.controller.dpsPlayer.Push(DpsCtrlKit.convertToPushContentModel(video, rig.model.currentRender.value!!.udnString))
        rule.setContent { DpsRemote(rememberNavController(), rig.model, 0, video.id) }

        rule.onNodeWithText("暂停").performClick()
        rule.waitUntil(5000) { rig.tv.transportState() == "PAUSED_PLAYBACK" }
    }
}
