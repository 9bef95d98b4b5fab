/*
 * Composes DpsVedio alone in a NavHost on the rig's model, with the rig's server grown to 40
 * videos. performScrollToIndex throws IllegalArgumentException past the grid's last item, which is
 * how the test counts items: the header plus 30 at first, all 40 after scrolling to the page's
 * end, and 30 again back at the top.
 */
package cn.veldera.ctrl.ui.paged

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToIndex
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import cn.veldera.ctrl.data.VedioViewModel
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.devices.MediaServerDevice

/** The video page's paging, which the media job test (jobs/MediaJobsTest) does not reach with three videos. */
@RunWith(RobolectricTestRunner::class)
class MediaListsTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val rig = SdkRig()

    @After
    fun close() {
        rig.close()
    }

    @Test
    fun videosArePagedByThirtyAndTheScrollPositionIsSaved() {
        // An existing video's file and mime type are reused for videos 4 to 40.
        val clip = rig.dms!!.items().first { it.mediaType == MediaServerDevice.VIDEO }
        (4..40).forEach { rig.dms.add(MediaServerDevice.VIDEO, "video-$it", "clip_$it", clip.file, clip.mime) }
        // Started after the additions, so the server lists all 40.
        rig.start().useMediaServer()
        lateinit var nav: NavHostController
        rule.setContent {
            nav = rememberNavController()
            NavHost(nav, "dpsVedio") { composable("dpsVedio") { DpsVedio(nav, rig.model) } }
        }
        val grid = rule.onNode(hasScrollToIndexAction())

        // The first page has loaded once clip_1 is shown exactly once.
        rule.waitUntil(5000) { rule.onAllNodes(hasText("clip_1")).fetchSemanticsNodes().size == 1 }
        // The header row and the first 30 videos.
        assertTrue(runCatching { grid.performScrollToIndex(31) }.exceptionOrNull() is IllegalArgumentException)
        // Index 30 is the 30th video, the last item of the first page.
        grid.performScrollToIndex(30)
        // Near the end of the page the next one is added: all 40 now.
        rule.waitUntil(5000) { runCatching { grid.performScrollToIndex(40) }.isSuccess }
        rule.onNodeWithText("clip_40").assertExists()
        // The VedioViewModel kept on the back-stack entry saves the grid's first visible item,
        // which lies past 30 after the scroll.
        val saved = ViewModelProvider(nav.currentBackStackEntry!!)[VedioViewModel::class.java].firstVisibleIndex.value
        assertTrue("saved index $saved", saved > 30)

        // Back at the top the grid is cut to the first page again.
        grid.performScrollToIndex(0)
        // Lets the grid recompose after the scroll before it is counted.
        rule.waitForIdle()
        assertTrue(runCatching { grid.performScrollToIndex(31) }.exceptionOrNull() is IllegalArgumentException)
    }
}
