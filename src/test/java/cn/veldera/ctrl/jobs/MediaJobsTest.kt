package cn.veldera.ctrl.jobs

import android.Manifest.permission.CAMERA
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import cn.veldera.ctrl.ui.paged.SdkRig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 7 to 10: the receiver page, the picture/music/video pages, search and the receiver picker. */
@RunWith(RobolectricTestRunner::class)
class MediaJobsTest {
    private val app = AppRig()
    @get:Rule val rule = app.rule

    @After
    fun close() = app.close()

    /** Waits until the list holds the item and scrolls to it. */
    private fun scrollTo(title: String) = SdkRig.waitFor {
        // performScrollToNode throws until the list holds a node with that title; runCatching
        // turns that into null so the wait retries, and the node is returned afterwards.
        runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(title)) }.getOrNull()
    }.let { rule.onNodeWithText(title) }

    /**
     * takeIf { it } gives null while the text is still shown, so the wait lasts until it is gone.
     */
    private fun gone(text: String) = SdkRig.waitFor { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty().takeIf { it } }

    private fun item(server: Int, id: String) = app.servers[server].items().first { it.id == id }

    /** Waits until the receiver plays the server's item. */
    private fun pushed(tv: Int, server: Int, id: String) =
        SdkRig.waitFor { app.url(server, id).takeIf { it == app.tvs[tv].uri() } }

    /**
     * Copies type, file and MIME type of an existing item under a new id and title, so one server
     * gets an item the other lacks.
     */
    private fun addItem(server: Int, copyOf: String, id: String, title: String) =
        item(server, copyOf).let { app.servers[server].add(it.mediaType, id, title, it.file, it.mime) }

    /**
     * Width of the cell's text in root coordinates, compared before and after a column change.
     */
    private fun cellWidth(title: String): Float = rule.onNodeWithText(title).fetchSemanticsNode().boundsInRoot.width

    @Test
    fun receiverPageOpensTheMediaPagesOnAServerAndTheRemoteAndRefusesMirrorWithoutSupport() {
        app.pastLicence()
        app.openReceiver("TV-A")
        // Storage not allowed yet: the page asks; the user allows and taps again.
        rule.onNodeWithText("相册").performClick()
        rule.onNodeWithText("需要存储权限").assertExists()
        rule.onNodeWithText("授权").performClick()
        val request = shadowOf(rule.activity).lastRequestedPermission
        // The page must ask for exactly the three media permissions, in the order AppRig.storage
        // lists them.
        assertEquals(app.storage.toList(), request.requestedPermissions.toList())
        shadowOf(rule.activity.application).grantPermissions(*app.storage)
        @Suppress("DEPRECATION")
        rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(app.storage.size))
        rule.waitForIdle()

        // The phone's own server is connected; it serves nothing here.
        rule.onNodeWithText("相册").performClick()
        app.waitForText("未找到相关内容。")
        // The column selector shows on the picture and video pages but not on music, as the next
        // two visits check.
        rule.onNodeWithText("3列").assertExists()
        // The current content is the server named in the SDK's start config.
        assertEquals(app.controller.GetStartUpCfg().MediaServerName, app.model.currentContent.value?.nameString)
        app.back()
        rule.onNodeWithText("音乐").performClick()
        app.waitForText("未找到相关内容。")
        rule.onNodeWithText("3列").assertDoesNotExist()
        app.back()
        rule.onNodeWithText("视频").performClick()
        app.waitForText("3列")
        app.waitForText("未找到相关内容。")
        app.back()
        rule.onNodeWithText("遥控器").performClick()
        app.waitForText("播放进度")
        app.back()

        // The stand-in receiver always offers the general-control service; the SDK's flag for one without it:
        app.model.currentRender.value!!.bSupportRemoteDesktop = 0
        rule.onNodeWithText("镜像").performClick()
        rule.onNodeWithText("仅支持镜像到海豚星空投屏接收端").assertExists()
        rule.onNodeWithText("确认").performClick()
        rule.onNodeWithText("不支持镜像").assertDoesNotExist()
    }

    @Test
    fun mediaPagesListTheChosenServersItemsSwitchServerChangeColumnsAndATapPushesToTheReceiver() {
        // Done before the page opens, so Media-B holds a song and a clip that Media-A lacks.
        addItem(1, "audio-1", "audio-b", "song_of_B")
        addItem(1, "video-1", "video-b", "clip_of_B")
        app.onReceiverPage()

        rule.onNodeWithText("相册").performClick()
        // With the camera allowed, the sheet's scan key opens the scanner.
        shadowOf(rule.activity.application).grantPermissions(CAMERA)
        app.tapMediaBarKey(1)
        rule.onNodeWithContentDescription("二维码").performClick()
        // The scan key starts an activity for a result with this request code.
        assertEquals(894613, shadowOf(rule.activity).nextStartedActivityForResult.requestCode)
        rule.onNodeWithText("Media-A").performClick()
        app.waitForText("picture_green")
        val width = cellWidth("picture_green")
        rule.onNodeWithContentDescription("增加列数").performClick()
        rule.onNodeWithText("4列").assertExists()
        // More columns make each cell narrower.
        assertTrue(cellWidth("picture_green") < width)
        rule.onNodeWithText("picture_green").performClick()
        app.waitForText("本地相册投屏无压缩，请耐心等待")
        // picture_green is Media-A's image-2; the push counts only once TV-A plays its address.
        pushed(tv = 0, server = 0, id = "image-2")
        app.back()
        app.back()

        // The server chosen on the picture page stays chosen; the music page's sheet switches to the other one.
        rule.onNodeWithText("音乐").performClick()
        app.waitForText("tone_660Hz")
        // Media-B's song is absent until the sheet switches to that server.
        rule.onNodeWithText("song_of_B").assertDoesNotExist()
        app.chooseServer("Media-B")
        scrollTo("song_of_B").performClick()
        app.waitForText("播放进度")
        pushed(tv = 0, server = 1, id = "audio-b")
        app.back()
        app.back()

        rule.onNodeWithText("视频").performClick()
        scrollTo("clip_of_B")
        app.chooseServer("Media-A")
        // Switching back to Media-A must take Media-B's clip out of the list, not just add
        // Media-A's items.
        gone("clip_of_B")
        rule.onNodeWithText("clip_2").performClick()
        app.waitForText("播放进度")
        pushed(tv = 0, server = 0, id = "video-2")
    }

    @Test
    fun searchFromThePicturePageFindsMusicPicturesAndVideosInTheirTabs() {
        // Three matching items on Media-A, one for each tab.
        addItem(0, "audio-1", "audio-h", "holiday_song")
        addItem(0, "image-1", "image-h", "holiday_photo")
        addItem(0, "video-1", "video-h", "holiday_film")
        app.onReceiverPage()
        rule.onNodeWithText("相册").performClick()
        app.chooseServer("Media-A")
        app.waitForText("picture_red")
        // Key 2 is search; the page then has a single text field.
        app.tapMediaBarKey(2)
        val field = rule.onNode(hasSetTextAction())
        // Clears, types and sends the keyboard's action, as a user would.
        fun search(word: String) {
            field.performTextClearance()
            field.performTextInput(word)
            field.performImeAction()
        }

        // No picture matches: the first tab with results is shown.
        search("CLIP")
        app.waitForText("clip_2")
        rule.onNodeWithText("视频").assertIsSelected()
        // The search key does what the keyboard's search action does.
        field.performTextClearance()
        field.performTextInput("holiday")
        // The field is excluded so that only the key with that label matches.
        rule.onNode(hasText("搜索") and !hasSetTextAction()).performClick()
        app.waitForText("holiday_photo")
        rule.onNodeWithText("图片").assertIsSelected()
        rule.onNodeWithText("picture_red").assertDoesNotExist()
        rule.onNodeWithText("音乐").performClick()
        rule.onNodeWithText("holiday_song").assertExists()
        rule.onNodeWithText("tone_440Hz").assertDoesNotExist()
        rule.onNodeWithText("视频").performClick()
        rule.onNodeWithText("holiday_film").assertExists()
        rule.onNodeWithText("clip_2").assertDoesNotExist()

        // A blank search changes nothing.
        search("   ")
        rule.waitForIdle()
        rule.onNodeWithText("holiday_film").assertExists()
        // Newest first, blank terms left out: CLIP, then holiday, gives [holiday, CLIP].
        assertEquals(listOf("holiday", "CLIP"), app.model.recentSearches.value)

        rule.onNodeWithText("holiday_film").performClick()
        app.waitForText("播放进度")
        pushed(tv = 0, server = 0, id = "video-h")
    }

    @Test
    fun receiverPickerPushesTheWaitingItemAndOpensTheRemote() {
        app.onReceiverPage()
        rule.onNodeWithText("音乐").performClick()
        app.chooseServer("Media-A")
        app.waitForText("tone_660Hz")
        // With no receiver chosen, a tap cannot push directly.
        app.model.currentRender.value = null

        // With no receiver chosen the song waits and the picker opens; here nothing is waiting any more.
        rule.onNodeWithText("tone_660Hz").performClick()
        app.waitForText("注意: 设备名称前带*代表该设备为当前连接的设备")
        assertNotNull(app.model.pendingPushContent.value)
        // Clearing the waiting item makes the picker's tap hit the nothing-waiting case.
        app.model.pendingPushContent.value = null
        rule.onNodeWithText("TV-B").performClick()
        assertEquals("未检测到待推送内容，请先在媒体页选择内容。", ShadowToast.getTextOfLatestToast())
        // TV-B's URI is still empty, so nothing was pushed.
        assertEquals("", app.tvs[1].uri())
        app.back()

        rule.onNodeWithText("tone_660Hz").performClick()
        app.waitForText("注意: 设备名称前带*代表该设备为当前连接的设备")
        rule.onNodeWithText("TV-B").performClick()
        app.waitForText("播放进度")
        pushed(tv = 1, server = 0, id = "audio-2")
        // The waiting item is cleared once it has been pushed.
        assertNull(app.model.pendingPushContent.value)
        // Back skips the picker.
        app.back()
        app.waitForText("tone_660Hz")
    }
}
