package cn.veldera.ctrl.ui.paged

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import cn.veldera.ctrl.data.VedioViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.devices.MediaServerDevice

/**
 * The picture, music and video pages list the current media server's items; a tap pushes to the
 * current receiver, or keeps the item pending for the receiver list.
 */
@RunWith(RobolectricTestRunner::class)
class MediaListsTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val rig = SdkRig()

    @After
    fun close() {
        rig.close()
    }

    private fun show(start: String, screen: @androidx.compose.runtime.Composable (NavHostController) -> Unit): () -> NavHostController {
        lateinit var nav: NavHostController
        rule.setContent {
            nav = rememberNavController()
            NavHost(nav, start) {
                composable(start) { screen(nav) }
                composable("dpsRenders/{type}/{id}") { DpsRender(nav, rig.model, it.arguments?.getString("type")!!.toInt(), it.arguments?.getString("id")!!) }
                listOf("pictureRemote/{id}", "dpsRemote/{type}/{id}").forEach { composable(it) {} }
            }
        }
        return { nav }
    }

    private fun url(id: String) = rig.dms!!.items().first { it.id == id }.let { rig.dms.url(it) }

    @Test
    fun pictureTapPushesToTheReceiverAndOpensThePictureRemote() {
        rig.start().useMediaServer()
        val nav = show("dpsPicture") { DpsPicture(it, rig.model) }

        rule.waitUntil(5000) { rule.onAllNodesWithTextCount("picture_green") == 1 }
        rule.onNodeWithText("picture_green").performClick()
        rule.runOnIdle { assertEquals("pictureRemote/image-2", "pictureRemote/{id}", nav().currentDestination?.route) }
        rule.waitUntil(5000) { rig.tv.uri() == url("image-2") }
    }

    @Test
    fun musicTapWithoutReceiverGoesThroughTheReceiverList() {
        rig.start().useMediaServer()
        rig.model.currentRender.value = null
        val nav = show("dpsMusic") { DpsMusic(it, rig.model) }

        rule.waitUntil(5000) { rule.onAllNodesWithTextCount("tone_660Hz") == 1 }
        rule.onNodeWithText("tone_660Hz").performClick()
        rule.runOnIdle { assertEquals("dpsRenders/{type}/{id}", nav().currentDestination?.route) }
        // Picking the receiver pushes the pending song and opens the remote in its place.
        rule.onNodeWithText("RigTV").performClick()
        rule.runOnIdle {
            assertEquals("dpsRemote/{type}/{id}", nav().currentDestination?.route)
            assertEquals("audio-2", nav().currentBackStackEntry?.arguments?.getString("id"))
            assertEquals(null, rig.model.pendingPushContent.value)
        }
        rule.waitUntil(5000) { rig.tv.uri() == url("audio-2") }
    }

    @Test
    fun videosArePagedByThirtyAndTheScrollPositionIsSaved() {
        val clip = rig.dms!!.items().first { it.mediaType == MediaServerDevice.VIDEO }
        (4..40).forEach { rig.dms.add(MediaServerDevice.VIDEO, "video-$it", "clip_$it", clip.file, clip.mime) }
        rig.start().useMediaServer()
        val nav = show("dpsVedio") { DpsVedio(it, rig.model) }
        val grid = rule.onNode(hasScrollToIndexAction())

        rule.waitUntil(5000) { rule.onAllNodesWithTextCount("clip_1") == 1 }
        // The header row and the first 30 videos.
        assertTrue(runCatching { grid.performScrollToIndex(31) }.exceptionOrNull() is IllegalArgumentException)
        grid.performScrollToIndex(30)
        // Near the end of the page the next one is added: all 40 now.
        rule.waitUntil(5000) { runCatching { grid.performScrollToIndex(40) }.isSuccess }
        rule.onNodeWithText("clip_40").assertExists()
        val saved = ViewModelProvider(nav().currentBackStackEntry!!)[VedioViewModel::class.java].firstVisibleIndex.value
        assertTrue("saved index $saved", saved > 30)

        // Back at the top the grid is cut to the first page again.
        grid.performScrollToIndex(0)
        rule.waitForIdle()
        assertTrue(runCatching { grid.performScrollToIndex(31) }.exceptionOrNull() is IllegalArgumentException)
    }

    private fun androidx.compose.ui.test.junit4.AndroidComposeTestRule<*, *>.onAllNodesWithTextCount(text: String) =
        onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().size
}
