package cn.veldera.ctrl.ui.paged

import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createComposeRule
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
    @get:Rule val rule = createComposeRule()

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
        val bmp = rule.onNodeWithContentDescription("二维码").captureToImage().asAndroidBitmap()

        val pixels = IntArray(bmp.width * bmp.height)
        bmp.getPixels(pixels, 0, bmp.width, 0, 0, bmp.width, bmp.height)
        val source = RGBLuminanceSource(bmp.width, bmp.height, pixels)
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.TRY_HARDER to true)).text
        assertEquals(url, text)
    }
}
