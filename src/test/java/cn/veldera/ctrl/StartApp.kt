package cn.veldera.ctrl

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import java.io.FileOutputStream
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.devices.MediaServerDevice
import stubs.devices.TvReceiver
import stubs.servers.LicenceServer
import stubs.servers.PjCodeDirectory

/**
 * The start command (README): launches the launcher activity under Robolectric, lets it settle, writes a PNG of
 * the screen to target/start-screen.png and prints the texts on the screen. Not a test: surefire's default includes
 * skip it; run it with -Dtest=StartApp. The stand-in servers and devices run beside it on this machine.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class StartApp {
    companion object {
        @JvmStatic @BeforeClass
        fun standIns() {
            // Runs once per class before the rule launches the activity, so these properties are
            // in place before MainActivity starts; port 0 lets each server take a free port.
            System.setProperty("licence.url", LicenceServer(0).url())
            System.setProperty("pjcode.url", PjCodeDirectory(0).url())
            System.setProperty("ssdp.targets", "127.0.0.1:18900")
            TvReceiver("TV", 0, 18900).start()
            MediaServerDevice("Media", 18900).start()
        }
    }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // Moves the rule's main clock three seconds ahead, then runs pending work until idle, so
        // the picture shows the settled screen.
        rule.mainClock.advanceTimeBy(3000)
        rule.waitForIdle()
        val view = rule.activity.window.decorView
        val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bmp))
        // The app.outDir property overrides the target folder.
        val out = File(System.getProperty("app.outDir", "target"), "start-screen.png")
        FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen ${bmp.width}x${bmp.height} -> $out")
        // The unmerged tree keeps each child's text on its own node; printTexts walks it depth
        // first, texts before content descriptions.
        rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { printTexts(it) }
    }

    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("text: $it") }
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("description: $it") }
        node.children.forEach { printTexts(it) }
    }
}
