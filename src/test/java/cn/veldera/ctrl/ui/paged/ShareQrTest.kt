package cn.veldera.ctrl.ui.paged

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import cn.veldera.lib.POCO.StartUpCfg
import cn.veldera.lib.ctrlCore.MYOUController
import cn.veldera.lib.wozapi.model2.DpsAppNetInfo
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class ShareQrTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private val controller = MYOUController.of(ApplicationProvider.getApplicationContext()) as MYOUController

    @After
    fun close() {
        if (controller.IsStartUp()) controller.Close()
    }

    @Test
    fun qrOnScreenDecodesToTheShareUrl() {
        // Behind the licence check: StartService only applies the config (its check is never subscribed),
        // then the post-check start runs with a grant made here.
        controller.StartService(StartUpCfg().apply { IsEnableLocaldms = true; IsEnableLocaldmc = false })
        MYOUController::class.java.getDeclaredMethod("initServices", DpsAppNetInfo::class.java)
            .apply { isAccessible = true }.invoke(controller, DpsAppNetInfo(true, true))
        val url = controller.dpsAuther.GetShareQrUrl()
        assertTrue(url.startsWith("http://conn.screencast.example/dmshare?url=http://"))

        rule.setContent { ShareQr(rememberNavController(), controller) }
        val box = rule.onNodeWithContentDescription("二维码").fetchSemanticsNode().boundsInWindow
        val view = rule.activity.window.decorView
        val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(screen))
        val bmp = Bitmap.createBitmap(screen, box.left.toInt(), box.top.toInt(), box.width.toInt(), box.height.toInt())

        val pixels = IntArray(bmp.width * bmp.height)
        bmp.getPixels(pixels, 0, bmp.width, 0, 0, bmp.width, bmp.height)
        val source = RGBLuminanceSource(bmp.width, bmp.height, pixels)
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.TRY_HARDER to true)).text
        assertEquals(url, text)
    }
}
