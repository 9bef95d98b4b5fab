/*
 * Shows a screen that fetches a share link once and renders it as a QR code image. The link state
 * starts empty, so the first frame shows the unavailable text; when the effect assigns the fetched
 * link, the state change recomposes the column into the image branch. A generation failure falls
 * back to a red error text, and the banner is placed after the branch, so it appears under every
 * outcome.
 */
package cn.veldera.ctrl.ui.paged

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import cn.veldera.ctrl.ui.theme.dpsPurple
import cn.veldera.ctrl.ui.widget.DpsTopBar
import cn.veldera.ctrl.ui.widget.GDTBannerAd
import cn.veldera.lib.IDps.IDpsController

import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsBuildBitmapOption
import com.huawei.hms.ml.scan.HmsScan

@kotlin.OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShareQr(navController: NavController, DPSSDK: IDpsController) {
    // 分享链接，为空时无法生成二维码
    var qrLink = remember { mutableStateOf("") }
    // 首次进入时获取分享链接
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it runs once each time this screen enters composition;
        // leaving and re-entering the screen fetches the link again.
        qrLink.value = DPSSDK.dpsAuther.GetShareQrUrl()
    }
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            DpsTopBar(navController, "分享二维码", dpsPurple)
        },
        content = { innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding), contentAlignment = Alignment.Center
            ) {
                Column (
                    modifier = Modifier.padding(16.dp), // 给内容添加边距
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // An empty value covers two cases: the fetch has not finished yet, or the call
                    // returned an empty link.
                    if (qrLink.value.isEmpty()) {
                        Text("无法分享", color = Color.Gray)
                    } else {
                        // Catching Throwable turns any error from the scan kit into null, so the
                        // screen shows the error text instead of crashing.
                        val bitmapMatrix = try {
                            // The bitmap is 300 by 300 pixels with a margin of 1, but it is drawn
                            // at 300.dp, so at density 2 it is scaled to 600 pixels.
                            ScanUtil.buildBitmap(qrLink.value,
                                HmsScan.QRCODE_SCAN_TYPE,  // Set the code type to QR_CODE, with a size of 300 px.
                                300, 300,
                                HmsBuildBitmapOption.Creator().setBitmapMargin(1).create());
                        } catch (e: Throwable) {
                            null
                        }
                        if (bitmapMatrix == null) {
                            Text("二维码生成失败", color = Color.Red)
                        } else {
                            Image(
                                modifier = Modifier.size(300.dp),
                                bitmap = bitmapMatrix.asImageBitmap(),
                                contentDescription = "二维码"
                            )
                            // 添加间距
                            Spacer(Modifier.height(16.dp))
                            // 添加说明文字
                            Text("局域网内另一台手机扫描认证后，可以在相册，音乐，视频功能里选择媒体服务器访问本机的媒体资源。", color = Color.Gray)
                        }
                    }
                    // This sits outside the if/else, so the banner is shown in the unavailable,
                    // failed and success states alike.
                    GDTBannerAd("YOUR_GDT_BANNER_POS_ID")
                }
            }
        }
    )
}
