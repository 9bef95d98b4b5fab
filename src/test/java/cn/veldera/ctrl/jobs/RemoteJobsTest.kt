/*
 * Runs the receiver page's remotes and mirror against AppRig's first TvReceiver and first media
 * server, judging each tap by what the receiver then reports through tvShows, which polls with
 * SdkRig.waitFor. Private state with no UI is reached by reflection: the controller's polled
 * render status, DpsMirror's record service and that service's packer. PhoneMedia is registered as
 * the MediaStore provider, so the page's own-server path reads its rows and its thumbnail requests
 * are counted.
 */
package cn.veldera.ctrl.jobs

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.database.MatrixCursor
import android.media.MediaCodec
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import cn.veldera.ctrl.ui.paged.SdkRig
import cn.veldera.lib.ctrl.mirror.DpsMirror
import cn.veldera.lib.ctrlCore.MYOUController
import com.garnelor.dlna.service.RenderStatus
import com.quareria.mirrorsender.packer.Packer
import com.quareria.mirrorsender.service.RecordService
import java.nio.ByteBuffer
import kotlin.math.abs
import net.midezo.yasea.application.UserSettingKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import stubs.devices.MediaServerDevice

/** Jobs 11, 12, 13 and 15: the remote, the picture remote, the mirror, and the receiver page's resume. */
@RunWith(RobolectricTestRunner::class)
class RemoteJobsTest {
    private val app = AppRig()
    @get:Rule val rule = app.rule

    @After
    fun close() = app.close()

    /**
     * A getter, so app.tvs is read again on each use.
     */
    private val tv get() = app.tvs[0]

    /**
     * The address the receiver is expected to hold for item id of server 0.
     */
    private fun url(id: String) = app.url(0, id)

    // Scrolls to the text first where it sits in a scrolled column.
    private fun tap(text: String) = rule.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()

    /**
     * Mismatches become null, so waitFor keeps polling until state() equals wanted, or throws
     * after its ten seconds.
     */
    private fun <T> tvShows(state: () -> T, wanted: T) = SdkRig.waitFor { state().takeIf { it == wanted } }

    /** Home -> TV-A -> a media page; its server sheet switches to Media-A, then the item is tapped. */
    private fun castFromMediaA(page: String, item: String) {
        app.onReceiverPage()
        tap(page)
        app.chooseServer("Media-A")
        // The item appears only once Media-A's list has loaded, so it is awaited before the tap.
        app.waitForText(item)
        tap(item)
    }

    @Test
    fun remoteControlsChangeTheReceiversPlayback() {
        castFromMediaA("音乐", "tone_440Hz")
        // Both values are checked in one poll, so a stale URI paired with a new state does not
        // pass.
        tvShows({ tv.uri() to tv.transportState() }, url("audio-1") to "PLAYING")
        app.waitForText("00:00:20") // the song's length, polled from the receiver

        tap("暂停")
        tvShows(tv::transportState, "PAUSED_PLAYBACK")
        tap("播放")
        tvShows(tv::transportState, "PLAYING")
        // The two nodes with a SetProgress action, in semantics order: the position slider first,
        // then the volume.
        val (progress, volume) = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).let { it[0] to it[1] }
        progress.performSemanticsAction(SemanticsActions.SetProgress) { it(12f) }
        // The range up to 14 allows for playback running on between the seek and the poll.
        SdkRig.waitFor { tv.position().takeIf { it in 12L..14L } }
        volume.performSemanticsAction(SemanticsActions.SetProgress) { it(30f) }
        tvShows(tv::volume, 30)
        tap("静音")
        tvShows(tv::isMuted, true)
        // The speed button's label shows the current speed; tapping it opens the list that 1.5x is
        // picked from.
        tap("倍速 x1.0")
        tap("1.5x")
        tvShows(tv::speed, 1.5)

        // At the first song there is no previous one.
        tap("上一个")
        app.waitForText("已经是第一个了")
        rule.mainClock.advanceTimeBy(5000) // the message leaves the keys under it free again
        tap("下一个")
        tvShows(tv::uri, url("audio-2"))
        rule.mainClock.advanceTimeBy(5000)
        tap("上一个")
        tvShows(tv::uri, url("audio-1"))

        tap("停止")
        app.waitForText("确定要停止播放吗？")
        tap("确定")
        tvShows(tv::transportState, "STOPPED")

        // Off the remote, the player is polled no more, and the remote's activity observer has gone with it.
        app.back()
        // The controller's private renderStatus, where a poll of the player stores what it read.
        val polled = MYOUController::class.java.getDeclaredField("renderStatus").apply { isAccessible = true }
        // A poll leaves a status without the status string that the receiver's events carry.
        polled.set(app.controller, null)
        // Real time for any poll timer to fire, then the main looper is drained; a status with a
        // null string would mean the player was polled again, while a status from a receiver event
        // is let through.
        Thread.sleep(1500)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(null, (polled.get(app.controller) as RenderStatus?)?.takeIf { it.statusString == null })
        // Counted on the activity's LifecycleRegistry: opening the remote and leaving it must
        // bring the count back to its value on the music page.
        val observers = { (rule.activity.lifecycle as LifecycleRegistry).observerCount }
        val onMusicPage = observers()
        tap("tone_440Hz")
        app.waitForText("播放进度")
        app.back()
        assertEquals(onMusicPage, observers())
    }

    @Test
    fun pictureRemotePushesTheNeighbouringPictures() {
        castFromMediaA("相册", "picture_green")
        tvShows(tv::uri, url("image-2"))
        // The preview shows once the remote has read the list the neighbours come from.
        SdkRig.waitFor { rule.onAllNodes(hasContentDescription("picture_green")).fetchSemanticsNodes().ifEmpty { null } }

        tap("下一个")
        // From image-2, next pushes image-3 and previous then returns to image-2.
        tvShows(tv::uri, url("image-3"))
        app.waitForText("正在投放【picture_blue】")
        tap("上一个")
        tvShows(tv::uri, url("image-2"))
    }

    /** The radio button on the left of an option's label, as the user sees it. */
    private fun choose(label: String) {
        // The label's bounds once it is scrolled into view, in root coordinates like the radios'.
        val text = rule.onNodeWithText(label).performScrollTo().fetchSemanticsNode().boundsInRoot
        val radios = rule.onAllNodes(isSelectable())
        val i = radios.fetchSemanticsNodes().indexOfFirst {
            // A radio matches when its centre is within 2 px of the label's in height, its right
            // edge ends at most 1 px past the label's left, and the gap is under 40 px; a label at
            // left 100 and centre y 50 takes a radio ending at 80 with centre y 51.
            abs(it.boundsInRoot.center.y - text.center.y) < 2 && it.boundsInRoot.right <= text.left + 1 && text.left - it.boundsInRoot.right < 40
        }
        radios[i].performClick()
    }

    private fun feed(packer: Packer, flags: Int, vararg nal: Int) {
        // A start code of 0, 0, 0, 1 comes before the given bytes; toByte keeps the low eight
        // bits, so 0xce becomes -50.
        val data = (byteArrayOf(0, 0, 0, 1) + nal.map { it.toByte() })
        // The whole buffer from offset 0, a timestamp in microseconds and the given flags, as an
        // encoder's output buffer carries them.
        packer.onVideoData(ByteBuffer.wrap(data), MediaCodec.BufferInfo().apply { set(0, data.size, System.nanoTime() / 1000, flags) })
    }

    /**
     * owner is null for a static field such as DpsMirror's recordService.
     */
    private fun field(owner: Any?, cls: Class<*>, name: String) = cls.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    @Test
    fun mirrorSettingsReachTheCaptureAndFramesTheReceiverUntilStop() {
        app.pastLicence()
        // A rotation makes a new MainActivity on the running SDK (it opens on home); the mirror still works after it.
        rule.activityRule.scenario.recreate()
        // After recreate the new activity opens on home, so TV-A is awaited there before the
        // receiver is opened.
        app.waitForText("TV-A")
        app.openReceiver("TV-A")
        // Without the overlay permission the page asks for it first.
        tap("镜像")
        app.waitForText("镜像需要悬浮窗权限")
        tap("取消")
        ShadowSettings.setCanDrawOverlays(true)
        tap("镜像")
        // Picks resolution, bitrate and frame rate by their radio buttons.
        listOf("超清", "2000kbps", "15").forEach(::choose)
        tap("开始镜像")
        app.waitForText("正在镜像到大屏接收端")
        val saved = rule.activity.getSharedPreferences(UserSettingKey.SpSettingKey, 0)
        // The frame rate is stored as an Int, the other two as strings.
        assertEquals(listOf("超清", "2000kbps", 15),
            listOf(saved.getString(UserSettingKey.ResolutionKey, ""), saved.getString(UserSettingKey.BitrateKey, ""), saved.getInt(UserSettingKey.VFPSKey, 0)))

        // The system grants the screen capture MainActivity asked for.
        val capture = shadowOf(rule.activity).nextStartedActivityForResult
        // RESULT_OK with an empty intent grants the capture request MainActivity started.
        assertEquals(651, capture.requestCode)
        shadowOf(rule.activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
        // The host has no encoder: the test hands encoded frames to the packer the record service was given.
        val service = SdkRig.waitFor {
            (field(null, DpsMirror::class.java, "recordService") as RecordService?)?.takeIf { field(it, RecordService::class.java, "sender") != null }
        }
        val packer = field(service, RecordService::class.java, "packer") as Packer
        // A codec-config buffer first and then a key frame, the order an encoder gives them.
        feed(packer, MediaCodec.BUFFER_FLAG_CODEC_CONFIG, 0x67, 0x42, 0, 0x1f, 0, 0, 0, 1, 0x68, 0xce, 0x3c, 0x80)
        feed(packer, MediaCodec.BUFFER_FLAG_KEY_FRAME, 0x65, 0x88, 0x84, 0x21)
        val frames = SdkRig.waitFor { tv.mirrorSink().frames().takeIf { it > 0 } }

        tap("停止镜像")
        app.waitForText("本地应用")
        // A key frame after stopping must not reach the receiver: the count stays as it was.
        feed(packer, MediaCodec.BUFFER_FLAG_KEY_FRAME, 0x65, 0x88, 0x84, 0x22)
        Thread.sleep(300)
        assertEquals(frames, tv.mirrorSink().frames())
    }

    /** The phone's MediaStore with a picture and a video; it counts the thumbnails asked of it. */
    class PhoneMedia : ContentProvider() {
        /**
         * Keyed by the URI's second path segment, images or video.
         */
        lateinit var files: Map<String, MediaServerDevice.Item>
        /**
         * Written in openTypedAssetFile and read by the test, both under the list's own lock.
         */
        val asked = mutableListOf<String>()

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(projection).apply {
                // One row for a known segment, with values in the order of the requested
                // projection: id 42 for pictures (mediaType 2) and 7 otherwise, then title, path,
                // mime type and size; any other segment gives an empty cursor.
                files[uri.pathSegments[1]]?.let { addRow(arrayOf(if (it.mediaType == 2) 42 else 7, it.title, it.file.path, it.mime, it.file.length())) }
            }

        override fun openTypedAssetFile(uri: Uri, mimeTypeFilter: String, opts: Bundle?): AssetFileDescriptor? {
            synchronized(asked) { asked += uri.toString() }
            // Only records the request; no file is returned.
            return null
        }

        override fun onCreate() = true
        /**
         * The provider's other operations go unused and return empty results.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun resumingTheReceiverPageWithNoServerConnectsThePhonesOwnAndPreloadsThumbnails() {
        // Registered under the MediaStore authority, so media URIs resolve to PhoneMedia.
        val phone = Robolectric.setupContentProvider(PhoneMedia::class.java, MediaStore.AUTHORITY)
        // Server items other than mediaType 1, one per key: type 2 under images, the rest under
        // video.
        phone.files = app.servers[0].items().filter { it.mediaType != 1 }.associateBy { if (it.mediaType == 2) "images" else "video" }
        app.pastLicence()
        val own = app.controller.GetStartUpCfg().MediaServerName
        // Waits until the phone's own server, named in the startup configuration, is online.
        SdkRig.waitFor { app.controller.contentDevice.GetAllOnlineDevices().firstOrNull { it.nameString == own } }

        app.openReceiver("TV-A")
        // With no server chosen, opening the page makes the phone's own server current.
        SdkRig.waitFor { app.model.currentContent.value?.takeIf { it.nameString == own } }
        val thumbnails = SdkRig.waitFor { synchronized(phone.asked) { phone.asked.toSet().takeIf { it.size == 2 } } }
        // The ids 42 and 7 are the ones query gave the picture and the video.
        assertEquals(setOf("content://media/external/images/media/42", "content://media/external/video/media/7"), thumbnails)

        // With a server chosen, coming back to the page loads nothing again.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // idleFor runs the main looper a second ahead; the sleep gives other threads time to make
        // any requests.
        Thread.sleep(300)
        assertEquals(2, synchronized(phone.asked) { phone.asked.size })
    }
}
