package cn.veldera.ctrl.ui.paged

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PictureRemoteTest {
    @get:Rule val rule = createComposeRule()
    private val rig = SdkRig()

    @After
    fun close() {
        rig.close()
    }

    @Test
    fun nextPushesTheFollowingPictureToTheReceiver() {
        rig.start().useMediaServer()
        rule.setContent { PictureRemote(rememberNavController(), rig.model, "image-1") }
        // The preview appears once the list is read and the page's picture found in it.
        rule.waitUntil(5000) { rule.onAllNodes(hasContentDescription("picture_red")).fetchSemanticsNodes().isNotEmpty() }

        rule.onNodeWithText("下一个").performClick()
        val next = rig.dms!!.items().first { it.id == "image-2" }
        rule.waitUntil(5000) { rig.tv.uri() == rig.dms.url(next) }
        rule.waitUntil(5000) { rule.onAllNodes(hasText("正在投放【picture_green】")).fetchSemanticsNodes().isNotEmpty() }
    }
}
