/*
 * Shows a picker for media servers found over DLNA, read from the shared model's content device
 * list, with buttons to refresh discovery and to open a QR scanner. Tapping a device makes it the
 * model's current content device, tells the controller to connect to it, and then reports the
 * choice to the caller. The scanner is gated by a set of runtime permissions. When any of them is
 * missing, a saveable flag opens a dialog that requests them.
 */
package cn.veldera.ctrl.ui.widget

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.ctrl.ui.theme.dpsPurple
import cn.veldera.ctrl.utils.REQUEST_CODE_SCAN_ONE
import cn.veldera.lib.ctrlCore.MYOUController
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.garnelor.dlna.core.ContentDevice
import kotlinx.coroutines.launch

/**
 * Holds no state of its own apart from the dialog flag. The device list and the current selection
 * live in sharedModel, so the layout follows whatever the model publishes.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun ContentDeviceList(
    sharedModel: DpsSharedModel,
    onSelect: ((item: ContentDevice, switched: Boolean) -> Unit)? = null,
    iconColor: Color = dpsPurple,
) {
    // This is a delegated read of the model's state, so the composable recomposes whenever the
    // discovered list is replaced.
    val dlnaList by sharedModel.contentDevice
    val context = LocalContext.current
    // In a bottom sheet the context only wraps the activity that the scanner must start from.
    val activity = LocalActivity.current
    val scope = rememberCoroutineScope()
    // Storage is asked only where the system still grants it.
    val cameraPermissionState = rememberMultiplePermissionsState(
        listOfNotNull(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE.takeIf { Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU },
        )
    )
    // Saved across configuration changes, so an open dialog survives rotation. The MutableState
    // itself is passed to scanAuthQr so that the helper can raise the flag.
    var showPermissionDialog = rememberSaveable {
        mutableStateOf(false)
    }

    // Starts the QR scanner when permitted, otherwise asks for the permissions first
    fun scanAuthQr(
        cameraPermissionState: MultiplePermissionsState,
        context: Context,
        showPermissionDialog: MutableState<Boolean>,
    ) {
        // All permissions in the list must be granted before the scanner opens. If any one is
        // missing, the dialog is shown instead.
        if (cameraPermissionState.allPermissionsGranted) {
            val options = HmsScanAnalyzerOptions.Creator()
                .setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE)
                .setPhotoMode(false)
                .create()
            // The cast needs a real Activity at run time, which is why the call site prefers
            // LocalActivity over the possibly wrapped context. The scan result is returned to that
            // activity under REQUEST_CODE_SCAN_ONE.
            ScanUtil.startScan(context as Activity, REQUEST_CODE_SCAN_ONE, options)
        } else {
            showPermissionDialog.value = true
        }
    }

    // Every way out of the dialog clears the flag, so each refused scan tap shows it at most once.
    if (showPermissionDialog.value)
        AlertDialog(
            onDismissRequest = { showPermissionDialog.value = false },
            confirmButton = {
                DpsButton("授权") {
                    showPermissionDialog.value = false
                    // The dialog closes before the request is launched. A grant does not open the
                    // scanner by itself, so the user has to tap the scan button again.
                    scope.launch { cameraPermissionState.launchMultiplePermissionRequest() }
                }
            },
            dismissButton = {
                TextButton({ showPermissionDialog.value = false }) {
                    Text("取消")
                }
            },
            title = { Text("权限申请") },
            text = { Text("扫描二维码需要相机和存储权限") }
        )

    // Read from the controller's startup config on every recomposition and handed to each row, so
    // all items share this one name.
    val deviceName = MYOUController
        .of(context)
        .GetStartUpCfg().MediaServerName

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "选择媒体服务器",
                style = MaterialTheme.typography.titleMedium
            )

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Clears the current list before discovering again, so the empty notice below may
                // show until devices answer. The value 200 is passed through unchanged.
                IconButton(onClick = {
                    val controller = MYOUController.of(context)
                    sharedModel.refreshContentDevice(controller, 200, clearFirst = true)
                }) {
                    Icon(Icons.Filled.Refresh, "刷新", tint = iconColor)
                }
                Spacer(modifier = Modifier.width(8.dp))
                IconButton(onClick = {
                    scanAuthQr(cameraPermissionState, activity ?: context, showPermissionDialog)
                }) {
                    Icon(Icons.Filled.QrCodeScanner, "二维码", tint = iconColor)
                }
            }
        }
        // An empty list shows a centered gray notice in place of the rows.
        if (dlnaList.isEmpty()) {
            Text(
                "未发现可用的媒体服务",
                modifier = Modifier.fillMaxWidth(),
                color = Color.Gray, textAlign = TextAlign.Center,
            )
        } else for (device in dlnaList) {
            // Selection is keyed by UDN. If "A" is current, tapping A gives switched = false and
            // no reconnect, while tapping B makes B current, connects, and gives true. When
            // nothing is current, a device with a UDN does not match, so the tap connects.
            // onSelect runs in both cases.
            DmcListItem(device, deviceName, onClick = {
                val switched = if (device.udnString == sharedModel.currentContent.value?.udnString) {
                    false
                } else {
                    // The model is updated first, and then the controller connects using the same
                    // UDN string.
                    sharedModel.setCurrentContentByUdn(device.udnString)
                    val controller = MYOUController.of(context)
                    controller.contentDevice.ConnectByUdnString(device.udnString)
                    true
                }
                onSelect?.invoke(device, switched)
            })
        }
    }
}
