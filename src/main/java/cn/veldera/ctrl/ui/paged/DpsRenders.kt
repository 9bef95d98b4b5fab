/*
 * Shows a screen listing render devices from the shared model so the user can push the pending
 * content to one. The header is a purple gradient with a large TV icon. The rows come from
 * dpsSharedModel.renderDevice, with a placeholder card while that list is empty. Tapping a device
 * sets its UDN on the pending content, pushes it through the MYOUController player and clears it
 * on success. The app then moves to a remote-control route chosen by type and id, replacing this
 * screen in the back stack.
 */
package cn.veldera.ctrl.ui.paged

import android.content.res.Configuration
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.ctrl.ui.theme.dpsPurple
import cn.veldera.ctrl.ui.theme.dpsPurple2
import cn.veldera.ctrl.ui.theme.dpsWhite
import cn.veldera.ctrl.ui.widget.DpsListItem
import cn.veldera.ctrl.ui.widget.DpsTopBar
import cn.veldera.lib.ctrlCore.MYOUController

@Composable
fun DpsRender(navController: NavHostController, dpsSharedModel: DpsSharedModel,
             type: Int = -1, id: String = "", modifier: Modifier = Modifier){
    val renderDevice = dpsSharedModel.renderDevice

    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The end offset uses Float.POSITIVE_INFINITY so the gradient runs top to bottom over whatever
    // height the Box gets.
    val brush = Brush.linearGradient(
        colors = listOf(dpsPurple, dpsPurple2),
        start = Offset(0f, 0f), end = Offset(0f, Float.POSITIVE_INFINITY)
    )
    // This plain Int is turned into dp each time it is used, both for padding and for corner
    // radius.
    val spacing = 8
    Scaffold(
        modifier = Modifier
            .fillMaxSize(),
        topBar = {
            DpsTopBar(navController = navController, title = "", containerColor = dpsPurple)
        },
        content = { innerPadding ->
            Column(
                modifier = modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(innerPadding),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top,
            ){
                Box(
                    modifier = Modifier
                        .background(brush)
                        .fillMaxWidth()
                        .height(if (isLandscape) configuration.screenHeightDp.dp * 0.4f else configuration.screenWidthDp.dp * 0.5f),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The icon is 40% of the same dimension, so 160dp in the example above. The
                    // offset moves it 8dp right and 18dp down from the bottom-end corner.
                    Icon(Icons.Filled.LiveTv, contentDescription = null, modifier = Modifier.align(Alignment.BottomEnd).offset(spacing.dp, 18.dp).size(if (isLandscape) configuration.screenHeightDp.dp * 0.4f else configuration.screenWidthDp.dp * 0.4f), tint = dpsWhite)
                }

                Spacer(modifier = Modifier.padding(spacing.dp))

                // This value is read once per composition and captured by every row's click lambda
                // below.
                val pending = dpsSharedModel.pendingPushContent.value
                // The placeholder shows only while no device is known. With an empty list the
                // forEach below draws nothing.
                if (renderDevice.value.isEmpty()) {
                    Card(modifier = Modifier.fillMaxWidth()
                        .padding(spacing.dp),
                        shape = RoundedCornerShape(spacing.dp)) {
                        Text(text = "检测中...", modifier = Modifier.fillMaxWidth().padding(20.dp), style = TextStyle(textAlign = TextAlign.Center))
                    }
                }
                renderDevice.value.forEach {device ->
                    DpsListItem(title = device.nameString, prefixImage = Icons.Filled.LiveTv,
                        suffixImage = Icons.Default.ChevronRight,
                        "TV Icon", "Arrow Icon", {
                        if (pending != null) {
                            // A failure to set the UDN is ignored, so the push is still tried
                            // without a target device set.
                            try { pending.DeviceUdn = device.udnString } catch (e: Exception) { }
                            try {
                                MYOUController.of(context).getDpsPlayer().Push(pending)
                                // The pending content is cleared only after Push returns. If Push
                                // throws, it stays pending so another device can be tried.
                                dpsSharedModel.pendingPushContent.value = null
                            } catch (e: Exception) {
                                Toast.makeText(context, "推送失败: ${e.message}", Toast.LENGTH_LONG).show()
                            }
                            // Navigation below runs whether or not the push succeeded. The current
                            // route is captured first so it can be popped.
                            val routeTo = navController.currentBackStackEntry?.destination?.route
                            // A type of -1, the default, means the picture remote; any other value
                            // goes to the dps remote with the type in the route.
                            if (type == -1) {
                                navController.navigate("pictureRemote/" + id) {
                                    // Popping up to the current route inclusively removes this
                                    // screen, so Back does not return here. With no current entry,
                                    // navigation happens without a pop.
                                    routeTo?.let { popUpTo(it) { inclusive = true } }
                                }
                            }else{
                                navController.navigate("dpsRemote/" + type + "/" + id) {
                                    routeTo?.let { popUpTo(it) { inclusive = true } }
                                }
                            }
                        } else {
                            // Without pending content, tapping only shows a toast; there is no
                            // push and no navigation.
                            Toast.makeText(context, "未检测到待推送内容，请先在媒体页选择内容。", Toast.LENGTH_SHORT).show()
                        }
                    })
                }

                Spacer(modifier = Modifier.padding(6.dp))

                Card(modifier = Modifier.fillMaxWidth()
                    .padding(horizontal = spacing.dp, vertical = 4.dp),
                    shape = RoundedCornerShape(spacing.dp)){
                    // This note explains the * marker that may prefix a device name in the list
                    // above.
                    Text(text = "注意: 设备名称前带*代表该设备为当前连接的设备", modifier = Modifier.fillMaxWidth().padding(spacing.dp))
                }
            }
        })
}
