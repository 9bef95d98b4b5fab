/*
 * Builds the home screen that authenticates a cast receiver and lists the DLNA render devices
 * found on the local network. Home holds the dialog flag and the permission state, reads the
 * device list from the shared model, and lays out two sections: LeftAndTopContent and
 * RightAndBottomContent. In landscape the sections sit side by side, and in portrait they are
 * stacked in one scrolling column. The scan button's lambda runs through Home into the private
 * scanAuthQr. That function either starts the QR scanner or sets the flag that makes Home show the
 * permission dialog on its next composition.
 */
package cn.veldera.ctrl.ui.paged

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import cn.veldera.ctrl.R
import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.ctrl.ui.theme.dpsPurple
import cn.veldera.ctrl.ui.theme.dpsPurple2
import cn.veldera.ctrl.ui.theme.dpsWhite
import cn.veldera.ctrl.ui.widget.ConneAuthBtn
import cn.veldera.ctrl.ui.widget.DmrListItem
import cn.veldera.ctrl.ui.widget.DpsButton
import cn.veldera.ctrl.ui.widget.DpsListItem
import cn.veldera.ctrl.ui.widget.GDTBannerAd
import cn.veldera.ctrl.ui.widget.NetInfo
import cn.veldera.ctrl.ui.widget.WavyHeader
import cn.veldera.ctrl.utils.REQUEST_CODE_SCAN_ONE
import cn.veldera.lib.ctrlCore.MYOUController
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.garnelor.dlna.core.RenderDevice

/**
 * Draws the header and the two authentication buttons. A wavy header is shown in portrait and
 * network info in landscape, and the orientation comes from the caller. Keyboard entry navigates
 * to the "authByKey" route, and the QR button runs the caller's scanAuthQr lambda unchanged.
 */
@Composable
fun LeftAndTopContent(navController: NavHostController, isLandscape: Boolean, scanAuthQr: () -> Unit, modifier: Modifier = Modifier) {
    Column(modifier = modifier, horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
        if (!isLandscape) {
            val screenWidthDp = LocalConfiguration.current.screenWidthDp
            // Header height is five sevenths of the screen width, so a 360 dp wide screen gets a
            // header of about 257 dp.
            WavyHeader(modifier = Modifier.height((screenWidthDp * 5.0f / 7.0f).dp))
        } else {
            NetInfo(modifier = Modifier.padding(16.dp), myColor = dpsPurple)
        }
        // A Spacer with no size of its own ends up 16 dp square from the 8 dp padding on each
        // side. The background comes after the padding, so it covers an area of zero.
        Spacer(modifier = Modifier
            .padding(8.dp)
            .background(dpsWhite))
        Row(
            modifier = Modifier.fillMaxWidth().background(dpsWhite),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        )
        {
            // This local modifier shadows the function's modifier parameter, so the caller's
            // modifier only reaches the Column. Both buttons share the local one, so they are
            // always the same size.
            var modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(8.dp)
            // The aspect ratio is applied after the padding, so it shapes the inner box. In
            // portrait, a 180 dp slot leaves 164 dp of width and about 70 dp of height at 7:3.
            modifier = if (isLandscape) {
                modifier.aspectRatio(16.0f / 9.0f)
            } else {
                modifier.aspectRatio(7.0f / 3.0f)
            }
            ConneAuthBtn(
                icon = R.drawable.keyboard,
                str = "投屏码认证",
                modifier = modifier,
                onClick = { navController.navigate("authByKey") })
            ConneAuthBtn(
                icon = R.drawable.qr_code,
                str = "扫码认证",
                modifier = modifier,
                onClick = scanAuthQr)
        }
    }
}

/**
 * Lists the discovered render devices, then the tutorial and refresh entries, then a banner. The
 * device list is passed in by Home, so this function only displays it and never changes it.
 */
@Composable
fun RightAndBottomContent(navController: NavHostController, renderDevice: List<RenderDevice>, dpsSharedModel: DpsSharedModel, context: Context, modifier: Modifier = Modifier) {
    Column(modifier = modifier) {
        // With no devices, a searching message and a hint are shown instead. The loop below then
        // draws nothing.
        if (renderDevice.isEmpty()) {
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                Text(
                    text = "正在寻找局域网中DLNA设备...",
                    modifier = Modifier.padding(8.dp),
                    color = Color.Gray,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            }
            Text(
                text = "您可以尝试输入【云帆投屏接收端】上的投屏码，或扫描接收端上的二维码完成设备认证。",
                modifier = Modifier.padding(8.dp),
                color = Color.Gray
            )
            Spacer(modifier = Modifier
                .padding(8.dp)
                .background(dpsWhite))
        }
        // One item per device in list order. Each item gets the nav controller so it can open its
        // own destination.
        for (device in renderDevice) {
            DmrListItem(item = device, navController)
        }
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 1.dp),
            thickness = 1.dp,
            color = dpsPurple2
        )
        DpsListItem(
            title = "App介绍和使用教程",
            prefixImage = Icons.Filled.Book,
            suffixImage = Icons.Filled.ChevronRight,
            onClick = {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://conn.example/h5/tutorial/app.apk.html"))
                context.startActivity(intent)
            }
        )
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 1.dp),
            thickness = 1.dp,
            color = dpsPurple2
        )
        DpsListItem(
            title = "刷新列表",
            prefixImage = Icons.Filled.ChevronRight,
            suffixImage = Icons.Filled.Refresh,
            onClick = {
                dpsSharedModel.refreshRenderDevice(MYOUController.of(context))
                dpsSharedModel.refreshContentDevice(MYOUController.of(context))
            }
        )
        GDTBannerAd("YOUR_GDT_AD_PLACEMENT_ID")
    }
}

/**
 * Entry screen. It owns the permission dialog flag and the permission state, and it picks the
 * layout from the current orientation.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalPermissionsApi::class)
@Composable
fun Home(navController: NavHostController, dpsSharedModel: DpsSharedModel) {
    val context = LocalContext.current
    // rememberSaveable keeps the flag across configuration changes, so an open dialog is still
    // open after the screen rotates.
    val showPermissionDialog = rememberSaveable { mutableStateOf(false) }
    val cameraPermissionState = rememberMultiplePermissionsState(
        // The storage permissions are asked only where the system still grants them.
        permissions = listOfNotNull(
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE.takeIf { Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU },
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE.takeIf { Build.VERSION.SDK_INT < Build.VERSION_CODES.R }
        )
    )
    // The device list is read from the shared model's value each time the scaffold content
    // composes, and passed down to RightAndBottomContent.
    val renderDeviceState = dpsSharedModel.renderDevice
    if (showPermissionDialog.value) {
        // Closing the dialog and the cancel button both just clear the flag. Confirm clears it
        // before launching the system request so that the two prompts are never stacked. Nothing
        // here starts a scan after permission is granted, so the user has to tap the QR button
        // again.
        AlertDialog(
            onDismissRequest = { showPermissionDialog.value = false },
            confirmButton = {
                DpsButton(text = "授权", onClick = {
                    showPermissionDialog.value = false
                    cameraPermissionState.launchMultiplePermissionRequest()
                })
            },
            dismissButton = { TextButton(onClick = { showPermissionDialog.value = false }) { Text(text = "取消") } },
            title = { Text(text = "压缩包授权") },
            text = { Text(text = "APP需要访问相机权限和APP私有文件，您是否同意授权？") }
        )
    }
    // The call inside resolves to the private function below, because this local lambda takes no
    // arguments. It captures the state objects so the button can start the flow without a
    // parameter.
    val scanAuthQr: () -> Unit = {
        scanAuthQr(cameraPermissionState, context, showPermissionDialog)
    }
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(text = "设备管理") },
                navigationIcon = { IconButton(onClick = { navController.navigate("setting") }) { Icon(imageVector = Icons.Filled.Tune, contentDescription = "系统设置") } },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = dpsPurple),
            )
        },
    ) { innerPadding ->
        val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (isLandscape) {
            // Only the top of the scaffold's inner padding is applied, which keeps the content
            // below the app bar.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .background(dpsWhite)
                    .padding(top = innerPadding.calculateTopPadding()),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The 4:6 weights split the width, giving 320 dp and 480 dp on an 800 dp wide
                // screen. Each pane has its own rememberScrollState and scrolls on its own.
                LeftAndTopContent(
                    navController, isLandscape = isLandscape, scanAuthQr,
                    modifier = Modifier
                        .weight(4f)
                        .fillMaxHeight()
                        .verticalScroll(rememberScrollState())
                        .padding(8.dp)
                )
                RightAndBottomContent(
                    navController, renderDevice = renderDeviceState.value, dpsSharedModel, context,
                    modifier = Modifier
                        .weight(6f)
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(8.dp)
                )
            }
        } else {
            // In portrait one scroll state covers both sections. The children use fillMaxWidth
            // rather than fillMaxSize because height is unbounded inside verticalScroll.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .background(dpsWhite)
                    .padding(top = innerPadding.calculateTopPadding()),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top
            ) {
                LeftAndTopContent(
                    navController, isLandscape = isLandscape, scanAuthQr,
                    modifier = Modifier.fillMaxWidth()
                )
                RightAndBottomContent(
                    navController, renderDevice = renderDeviceState.value, dpsSharedModel, context,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

// Starts the QR scanner when all permissions are granted, otherwise asks for them via the dialog.
@OptIn(ExperimentalPermissionsApi::class)
private fun scanAuthQr(cameraPermissionState: MultiplePermissionsState, context: Context, showPermissionDialog: MutableState<Boolean>) {
    // Every permission in the list must be granted, not only the camera. If any is missing, the
    // dialog is shown first and the scan does not start.
    if (cameraPermissionState.allPermissionsGranted) {
        // The analyzer is limited to the QR code scan type, so other barcode formats are not
        // recognized.
        val options = HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE).setPhotoMode(false).create()
        // The context must be an Activity, otherwise the cast throws ClassCastException. The scan
        // result comes back through that activity's result callback, tagged with
        // REQUEST_CODE_SCAN_ONE.
        ScanUtil.startScan(context as Activity, REQUEST_CODE_SCAN_ONE, options)
    } else {
        // Setting the flag recomposes Home, which then shows the permission dialog.
        showPermissionDialog.value = true
    }
}
