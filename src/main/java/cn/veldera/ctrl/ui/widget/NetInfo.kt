/*
 * Shows the device's current network state as an icon and a line of text, and asks for location
 * permission when the Wi-Fi name is wanted. getNetworkType turns the active connection into one of
 * three label strings. A remembered flow holds that label and is seeded at first composition. A
 * broadcast receiver refreshes it on each connectivity change, and the composable collects it back
 * into state. When the label is "WiFi", getWifiName supplies the shown text only once both
 * location permissions are granted; otherwise tapping the row opens a dialog that launches the
 * permission request.
 */
package cn.veldera.ctrl.ui.widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun NetInfo(modifier: Modifier = Modifier, myColor: Color = Color.White) {
    val context = LocalContext.current
    // Set to true only by tapping the row while on Wi-Fi without permission; every dialog button
    // and dismissal clears it.
    var showPermissionDialog by remember { mutableStateOf(false) }
    
    // 定位权限只是为了获取WiFi SSID。
    val wifiPermissionState = rememberMultiplePermissionsState(
        permissions = listOf(
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
        )
    )
    // Read on every recomposition, so granting the permission makes the row switch from the prompt
    // to the SSID without further code.
    val allPermissionsGranted = wifiPermissionState.allPermissionsGranted
    // Seeded with the current type so the first frame is correct before any broadcast arrives;
    // remember keeps one flow that both the receiver and the collector share.
    val networkStateFlow = remember { MutableStateFlow(getNetworkType(context)) }
    val networkType by networkStateFlow.asStateFlow().collectAsState()
    // 注册广播接收器
    DisposableEffect(context) {
        val networkReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Recomputes the type from ConnectivityManager instead of reading the intent's
                // extras.
                val type = getNetworkType(context!!)
                networkStateFlow.value = type
            }
        }
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        // Keyed on context, so a new context unregisters the old receiver and registers a fresh
        // one.
        context.registerReceiver(networkReceiver, filter)
        onDispose {
            context.unregisterReceiver(networkReceiver)
        }
    }
    // For example, Wi-Fi with permission shows the SSID, Wi-Fi without permission shows the
    // prompt, and mobile shows the mobile label unchanged.
    val statusText =  if(networkType == "WiFi") {
        if (allPermissionsGranted) getWifiName(context) else "请授权获取WiFi信息权限"
    } else networkType
    if (showPermissionDialog) {
        AlertDialog(
            onDismissRequest = { showPermissionDialog = false },
            confirmButton = {
                DpsButton(
                    text = "授权",
                    onClick = {
                        showPermissionDialog = false
                        wifiPermissionState.launchMultiplePermissionRequest()
                    }
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { showPermissionDialog = false }
                ) { Text("取消") }
            },
            title = { Text("需要权限") },
            text = { Text("获取WiFi名称需要定位权限") }
        )
    }
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The row is clickable only in the Wi-Fi-without-permission case, which is the only case
        // the dialog can help.
        Row(
            if(networkType == "WiFi" && !allPermissionsGranted) modifier.clickable { showPermissionDialog = true } else modifier,
            Arrangement.Start,
            Alignment.CenterVertically
        ) {
            Icon(
                Icons.Filled.Wifi, contentDescription = null,
                tint = myColor
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = statusText,
                color = myColor,
                style = TextStyle(
                    fontSize = 24.sp
                )
            )
        }
        // Shown for both the mobile and the no-connection labels, since only "WiFi" skips it.
        if(networkType != "WiFi"){
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                "投屏仅在局域网环境使用，请连接WiFi",
                Modifier.padding(start = 16.dp),
                color = myColor,
                style = TextStyle(
                    fontSize = 16.sp
                )
            )
        }
    }
}
/**
 * When there is no active network, activeNetworkInfo is null and both comparisons are false, so
 * the code falls to the no-connection label; other transports such as Ethernet also land there.
 */
fun getNetworkType(context: Context): String {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkInfo = cm.activeNetworkInfo
    return when {
        networkInfo?.type == ConnectivityManager.TYPE_WIFI -> "WiFi"
        networkInfo?.type == ConnectivityManager.TYPE_MOBILE -> "移动网络"
        else -> "无网络连接"
    }
}

fun getWifiName(context: Context): String {
    val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
    // Strips the double quotes the platform puts around a UTF-8 SSID; removeSurrounding leaves the
    // string unchanged unless both ends carry a quote.
    return wifiManager.connectionInfo.ssid.removeSurrounding("\"")
}
