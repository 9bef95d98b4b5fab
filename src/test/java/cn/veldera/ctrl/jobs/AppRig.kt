package cn.veldera.ctrl.jobs

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.rules.ActivityScenarioRule
import cn.veldera.ctrl.MainActivity
import cn.veldera.ctrl.ui.paged.SdkRig
import cn.veldera.lib.ctrlCore.BehindLicence
import cn.veldera.lib.ctrlCore.MYOUController
import android.Manifest.permission.READ_MEDIA_AUDIO
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.READ_MEDIA_VIDEO
import android.os.Looper
import java.net.DatagramSocket
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import stubs.devices.MediaServerDevice
import stubs.devices.TvReceiver
import stubs.servers.LicenceServer
import stubs.servers.PjCodeDirectory

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/**
 * The app as a user runs it, with the stand-ins on this machine: two receivers and two media servers answering
 * M-SEARCH on one loopback port, the pairing-code directory and the licence server, which refuses. Its compose
 * rule starts MainActivity (the launcher) after them; [pastLicence] is the test's own post-check start, after which
 * the home screen's refresh lists the devices.
 */
class AppRig {
    // Binding port 0 makes the system pick a free UDP port; the socket is closed at once and only
    // its number is kept for discovery.
    private val ssdpPort = DatagramSocket(0).use { it.localPort }
    val licence = LicenceServer(0)
    private val codes = PjCodeDirectory(0)
    val tvs: List<TvReceiver>
    /** Each serves three pictures ("picture_red", ..), three songs ("tone_440Hz", ..) and three videos ("clip_1", ..). */
    val servers: List<MediaServerDevice>

    // Kotlin runs initializers in declaration order, so this block runs after the servers above
    // exist and before rule below is created.
    init {
        System.setProperty("robolectric.bindRealServices", "true")
        System.setProperty("licence.url", licence.url())
        System.setProperty("pjcode.url", codes.url())
        System.setProperty("ssdp.targets", "127.0.0.1:$ssdpPort")
        // Every device answers on the one shared discovery port that ssdp.targets points at.
        tvs = listOf("TV-A", "TV-B").map { TvReceiver(it, 0, ssdpPort).start() }
        servers = listOf("Media-A", "Media-B").map { MediaServerDevice(it, ssdpPort).start() }
    }

    /** Starts MainActivity once the stand-ins run; a test class takes it as its @Rule. */
    val rule: AppRule = createAndroidComposeRule<MainActivity>()
    // Getters, not stored values: each read goes through the current activity, which can be a new
    // one after a configuration change.
    val model get() = rule.activity.sharedModel
    val controller get() = MYOUController.of(rule.activity) as MYOUController

    /** Starts the SDK with the app's own start config, as if the check had passed, and refreshes the home list. */
    fun pastLicence(): AppRig {
        BehindLicence.start(controller, controller.GetStartUpCfg())
        val udns = tvs.map { it.udn() } + servers.map { it.udn() }
        SdkRig.waitFor {
            (controller.renderDevice.GetAllOnlineDevices() + controller.contentDevice.GetAllOnlineDevices())
                .map { it.udnString }.takeIf { it.containsAll(udns) }
        }
        rule.onNodeWithText("刷新列表").performScrollTo().performClick()
        SdkRig.waitFor { (model.renderDevice.value + model.contentDevice.value).map { it.udnString }.takeIf { it.containsAll(udns) } }
        return this
    }

    /** What the media pages ask for on SDK 35 to read the phone's media. */
    val storage = arrayOf(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO, READ_MEDIA_AUDIO)

    /** Past the licence on TV-A's page, storage allowed beforehand as by a user who accepted. */
    fun onReceiverPage() {
        // Granted before the page opens, so no permission prompt appears there.
        shadowOf(rule.activity.application).grantPermissions(*storage)
        pastLicence()
        openReceiver("TV-A")
    }

    /** What a receiver's URI becomes when the server's item is pushed to it. */
    fun url(server: Int, id: String) = servers[server].let { dms -> dms.url(dms.items().first { it.id == id }) }

    /** Taps a receiver on the home screen, which opens its page. */
    fun openReceiver(name: String = "TV-A") {
        rule.onNodeWithText(name).performScrollTo().performClick()
        rule.waitForIdle()
    }

    fun back() {
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.waitForIdle()
    }

    /** The media pages' bar keys have no labels: left to right they are back, the server sheet and search. */
    fun tapMediaBarKey(index: Int) {
        // The bar is every clickable node within 10 px of the topmost one, ordered by left edge;
        // tops 40, 41, 42 and a list item at 200 give a bar of three, so index 2 is search.
        val nodes = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
        val top = nodes.minOf { it.boundsInRoot.top }
        val bar = nodes.filter { it.boundsInRoot.top < top + 10 }.sortedBy { it.boundsInRoot.left }
        // Matched by semantics id, since the keys carry no text to match on.
        rule.onNode(SemanticsMatcher("media bar key $index") { it.id == bar[index].id }).performClick()
    }

    /** Switches a media page to the named server in its sheet. */
    fun chooseServer(name: String) {
        tapMediaBarKey(1)
        waitForText("选择媒体服务器")
        rule.onNodeWithText(name).performClick()
    }

    /** Runs the main looper (and its clock) until the text shows. */
    fun waitForText(text: String, substring: Boolean = false) =
        SdkRig.waitFor { rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().ifEmpty { null } }

    fun close() {
        // A remote screen asks the receiver for the player state a second after it opens: let that run while the SDK
        // is still up, not when the activity closes after this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // runCatching keeps a failing lookup or Close from skipping the rest of the cleanup; Close
        // runs only if the SDK started.
        runCatching { if (controller.IsStartUp()) controller.Close() }
        tvs.forEach { it.stop() }
        servers.forEach { it.stop() }
        licence.close()
        codes.close()
        // Cleared so the next test class starts without these properties.
        listOf("robolectric.bindRealServices", "licence.url", "pjcode.url", "ssdp.targets").forEach { System.clearProperty(it) }
    }
}
