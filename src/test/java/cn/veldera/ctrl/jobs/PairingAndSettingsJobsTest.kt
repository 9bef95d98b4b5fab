/*
 * Drives the running app through AppRig's compose rule as a user would: pairing a receiver by
 * typed code and by scanned QR text, showing the share QR, and the settings page's agreement link,
 * ad switch and exit. Most tests call pastLicence first, and the share test checks the page both
 * before and after it. Results are read back from AppRig's receivers, servers and controller, from
 * Robolectric's toasts and started activities, and from shared preferences.
 */
package cn.veldera.ctrl.jobs

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.webkit.WebView
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import cn.veldera.ctrl.DpsWebActivity
import cn.veldera.ctrl.R
import cn.veldera.ctrl.ui.paged.SdkRig
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Jobs 3-6 and 14: pairing by code and by QR, sharing the phone's server, the settings and DpsWebActivity. */
@RunWith(RobolectricTestRunner::class)
class PairingAndSettingsJobsTest {
    // Only the camera: SDK 35 never grants the old storage permissions.
    private val app = AppRig().also {
        // The grant is made while the test object is built, so it is in place before any test body
        // runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }
    @get:Rule val rule = app.rule

    /**
     * Runs after every test, pass or fail.
     */
    @After
    fun close() = app.close()

    private fun openSettings() {
        // waitForIdle lets the settings screen compose before the caller's next lookup.
        rule.onNodeWithContentDescription("系统设置").performClick()
        rule.waitForIdle()
    }

    @Test
    fun sixDigitsPairTheReceiverAndAnUnknownCodeShowsTheError() {
        app.pastLicence()
        rule.onNodeWithText("投屏码认证").performScrollTo().performClick()
        // The code boxes are the nodes that accept text, in screen order; type puts the code's
        // i-th character into box i, so a code needs one box per digit.
        val boxes = rule.onAllNodes(hasSetTextAction())
        fun type(code: String) = code.forEachIndexed { i, c -> boxes[i].performTextInput(c.toString()) }

        type("404404")
        // No receiver has this code, so an error naming it appears; it is matched as a substring
        // of the shown text.
        app.waitForText("投屏码404404不存在或接收端已离线", substring = true)
        // Dismissing the dialog frees the boxes for the next code.
        rule.onNodeWithText("确认").performClick()

        val tv = app.tvs[0]
        type(tv.pairingCode())
        // takeIf turns false into null, which waitFor treats as not yet.
        SdkRig.waitFor { tv.isAuthorised().takeIf { it } }
        app.waitForText("设备管理")
        rule.onNodeWithText("TV-A").assertExists()
    }

    @Test
    fun scannedRemoteAndShareCodesConnectAndAnotherTextAsksForTheRightCode() {
        app.pastLicence()
        fun scan(text: String) {
            // Reset for each scan, so the toast count below covers that scan only.
            ShadowToast.reset()
            rule.onNodeWithText("扫码认证").performScrollTo().performClick()
            // The scan button starts the scanner for a result; Robolectric records the intent
            // instead of opening it.
            val scanner = shadowOf(rule.activity).nextStartedActivityForResult
            assertEquals(894613, scanner.requestCode)
            // Hands back RESULT_OK with an HmsScan of the given text under ScanUtil.RESULT, the
            // way the scanner returns a read code.
            shadowOf(rule.activity).receiveResult(scanner.intent, Activity.RESULT_OK,
                Intent().putExtra(ScanUtil.RESULT, HmsScan(text, HmsScan.QRCODE_SCAN_TYPE)))
        }

        // A remote code carrying the receiver's loopback port authorises it without any toast.
        scan("http://conn.screencast.example/remote?url=http://127.0.0.1:${app.tvs[0].port()}")
        assertTrue(app.tvs[0].isAuthorised())
        assertEquals(0, ShadowToast.shownToastCount())

        val server = app.servers[0]
        scan("http://conn.screencast.example/dmshare?url=http://127.0.0.1:${server.port()}&token=t0&name=Media-A")
        // The share code's url becomes the controller's remote URL as host and port only, without
        // the scheme.
        assertEquals("127.0.0.1:${server.port()}", app.controller.RemoteUrl())
        assertEquals(0, ShadowToast.shownToastCount())

        scan("http://example.com/some/page")
        // Text of neither kind only shows a toast.
        assertEquals("请扫描云帆投屏连接二维码!", ShadowToast.getTextOfLatestToast())
    }

    /**
     * NATIVE graphics make view.draw paint real pixels, which the QR reader needs.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun shareScreenShowsTheShareUrlAsQrAndBeforeTheStartCannotShare() {
        openSettings()
        rule.onNodeWithText(" 分享DMS ").performScrollTo().performClick()
        rule.waitForIdle()
        // Before pastLicence the page can only say it cannot share; two backs leave it for the
        // next step.
        rule.onNodeWithText("无法分享").assertExists()
        app.back()
        app.back()

        app.pastLicence()
        openSettings()
        rule.onNodeWithText(" 分享DMS ").performScrollTo().performClick()
        rule.waitForIdle()
        val box = rule.onNodeWithContentDescription("二维码").fetchSemanticsNode().boundsInWindow
        val view = rule.activity.window.decorView
        // The whole decor view is drawn into a bitmap and cropped to the QR node's window bounds,
        // which use the same coordinates.
        val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(screen))
        val qr = Bitmap.createBitmap(screen, box.left.toInt(), box.top.toInt(), box.width.toInt(), box.height.toInt())
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        // The ARGB pixels go through a luminance source and HybridBinarizer to the black and white
        // bits that QRCodeReader decodes; TRY_HARDER makes it search longer.
        val bits = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))
        val text = QRCodeReader().decode(bits, mapOf(DecodeHintType.TRY_HARDER to true)).text
        assertEquals(app.controller.dpsAuther.GetShareQrUrl(), text)
        assertTrue(text.startsWith("http://conn.screencast.example/dmshare?url=http://"))
    }

    @Test
    fun settingsOpenTheAgreementStoreTheAdChoiceAndExit() {
        app.pastLicence()
        openSettings()
        rule.onNodeWithText("《用户使用协议》").performScrollTo().performClick()
        // The link starts DpsWebActivity; Robolectric builds it from that intent, and setup runs
        // it through create, start and resume so its WebView loads.
        val page = Robolectric.buildActivity(DpsWebActivity::class.java, shadowOf(rule.activity).nextStartedActivity).setup().get()
        assertEquals("http://company.example/protocol/service.html",
            shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        // The ad choice is the only toggleable node; switching it stores 1, and the -1 default
        // would show that the key was never written.
        rule.onNode(isToggleable()).performScrollTo().performClick()
        val prefs = rule.activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        assertEquals(1, prefs.getInt("personalized_ad_state", -1))
        // Leaving and reopening settings still shows the switch on, so it is read back from the
        // stored choice.
        app.back()
        openSettings()
        rule.onNode(isToggleable()).performScrollTo().assertIsOn()

        // Taken before the exit tap, so the checks below see the activity and controller that were
        // running when it was tapped.
        val (activity, controller) = rule.activity to app.controller
        rule.onNodeWithText("退出APP").performScrollTo().performClick()
        assertFalse(controller.IsStartUp())
        assertTrue(activity.isFinishing)
    }
}
