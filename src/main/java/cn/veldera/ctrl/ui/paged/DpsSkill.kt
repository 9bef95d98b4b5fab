/*
 * Shows the screen that, for the chosen receiver in the shared model, offers local picture, music
 * and video playback, screen mirroring and a remote control. DpsSkill attaches lifecycle observers
 * to the host and lays out either one scrolling column with a gradient header (portrait) or the
 * button content alone (landscape). In SkillRightAndBottomContent, the three media buttons pass a
 * storage permission gate and then call connectDefaultDmc, which picks a content server and
 * navigates. The mirror button checks receiver support and the overlay permission, then
 * MirrorDialog's settings drive the SDK mirror start. The mirror-dialog flag is hoisted into
 * DpsSkill; the other dialog flags are remembered locally.
 */
package cn.veldera.ctrl.ui.paged

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import cn.veldera.ctrl.R
import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.ctrl.ui.theme.dpsPurple
import cn.veldera.ctrl.ui.theme.dpsPurple2
import cn.veldera.ctrl.ui.theme.dpsWhite
import cn.veldera.ctrl.ui.widget.DpsButton
import cn.veldera.ctrl.ui.widget.DpsTopBar
import cn.veldera.ctrl.ui.widget.GDTBannerAd
import cn.veldera.ctrl.ui.widget.ImageBtn
import cn.veldera.ctrl.ui.widget.MirrorDialog
import cn.veldera.lib.IDps.IDpsController
import cn.veldera.lib.IDps.IDpsOpenMirrorListener
import cn.veldera.lib.POCO.MirrorCfg
import cn.veldera.lib.ctrlCore.MYOUController
import cn.veldera.lib.wozkit.WozLogger
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import com.google.accompanist.permissions.rememberMultiplePermissionsState

@Composable
fun DpsSkill(navController: NavController, dpsSharedModel: DpsSharedModel) {
    // Read from LocalConfiguration, so a rotation recomposes the screen and switches between the
    // Row and Column layouts below.
    val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    val snackbarHostState = remember { SnackbarHostState() }
    var showMirrorDialog by remember { mutableStateOf(false) }
    // A delegated read of the shared state, so the top bar title recomposes when the receiver
    // changes; a null receiver gives an empty title.
    val currentRender by dpsSharedModel.currentRender
    // The cast requires navController.context to be a LifecycleOwner. Wrapping it in
    // rememberUpdatedState lets onDispose reach the latest owner, because the effect below is
    // never restarted.
    val lifecycleOwner = rememberUpdatedState(navController.context as LifecycleOwner)
    // Keyed on Unit, so the observers are added once when this screen enters composition, not on
    // every recomposition, and removed when it leaves.
    DisposableEffect(Unit) {
        // An observer added to a lifecycle that is already resumed is brought up to its state at
        // once. So this runs on entry as well as on every later resume, for example after
        // returning from the overlay settings page, and leaves the screen whenever no receiver is
        // selected.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && dpsSharedModel.currentRender.value == null) {
                navController.navigateUp()
            }
        }
        val skillObserver = DpsSkillObserver(navController, dpsSharedModel)
        lifecycleOwner.value.lifecycle.addObserver(observer)
        lifecycleOwner.value.lifecycle.addObserver(skillObserver)
        // Both observers are removed here because the host lifecycle outlives this destination;
        // otherwise they would keep firing after the screen is left.
        onDispose {
            lifecycleOwner.value.lifecycle.removeObserver(observer)
            lifecycleOwner.value.lifecycle.removeObserver(skillObserver)
        }
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = { DpsTopBar(navController, currentRender?.nameString ?: "", dpsPurple) },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { innerPadding ->

        if (isLandscape){
            Row (modifier = Modifier.fillMaxSize().padding(innerPadding)){
                // In landscape only the button content is shown; being the only weighted child, it
                // takes the whole row width. It scrolls on its own, and the gradient header is not
                // drawn at all.
                SkillRightAndBottomContent(navController, dpsSharedModel, showMirrorDialog, {showMirrorDialog = it}, Modifier.weight(8f).fillMaxHeight().verticalScroll(rememberScrollState()).padding(8.dp))
            }
        } else {
            // In portrait the header and buttons scroll together as one column.
            Column(modifier = Modifier.fillMaxSize().padding(innerPadding).verticalScroll(rememberScrollState())) {
                // isLandscape is always false on this branch, so the header takes its portrait
                // sizing.
                SkillLeftAndTopContent(isLandscape, Modifier.fillMaxWidth())
                SkillRightAndBottomContent(navController, dpsSharedModel, showMirrorDialog, {showMirrorDialog = it }, Modifier.fillMaxWidth())
            }
        }
    }
}

@Composable
fun SkillLeftAndTopContent(
    isLandscape: Boolean,
    modifier: Modifier = Modifier
){
    // A POSITIVE_INFINITY end coordinate is resolved to the drawn size, so the gradient runs
    // vertically across the whole box whatever its height.
    val brush = Brush.linearGradient(
        colors = listOf(dpsPurple, dpsPurple2),
        start = Offset(0f, 0f),
        end = Offset(0f, Float.POSITIVE_INFINITY)
    )
    Column(modifier = modifier) {
        // This local modifier shadows the parameter, which is already applied to the Column. In
        // portrait the header is half the screen width tall: 360dp wide gives 180dp.
        val modifier = if(isLandscape) Modifier.background(brush).weight(1f).fillMaxSize()
        else Modifier.background(brush).fillMaxWidth().height(LocalConfiguration.current.screenWidthDp.dp * 0.5f)
        Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
            // The icon is 40% of the screen's width (portrait) or height (landscape): 360dp gives
            // 144dp. After bottom-end alignment it is pushed 8dp right and 18dp down, so it sits
            // partly past the box's corner.
            val iconSize = if (isLandscape) LocalConfiguration.current.screenHeightDp.dp * 0.4f else LocalConfiguration.current.screenWidthDp.dp * 0.4f
            Icon(imageVector = Icons.Filled.LiveTv,
                modifier = Modifier.align(Alignment.BottomEnd).offset(8.dp, 18.dp).size(iconSize),
                contentDescription = null,
                tint = dpsWhite
            )
        }
    }
}

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun SkillRightAndBottomContent(navController: NavController,
                               dpsSharedModel: DpsSharedModel,
                               showMirrorDialog: Boolean,
                               setShowMirrorDialog: (Boolean) -> Unit,
                               modifier: Modifier = Modifier,
                               ){

    Column(modifier = modifier) {

        // These flags live only while this content is composed and reset to false when it leaves
        // composition.
        val showPermissionDialog = remember { mutableStateOf(false) }
        // Title and text are shared by both unsupported cases; the mirror button overwrites them
        // before raising the dialog.
        val unsupportedTitle = remember { mutableStateOf("提示") }
        val unsupportedText = remember { mutableStateOf("不支持") }
        // Runs the action only when every requested permission is already granted; otherwise it
        // only shows the explanation dialog. A grant obtained from that dialog does not re-run the
        // action, so the user has to tap the button again.
        fun checkAndRequestPermission(permissionState: MultiplePermissionsState, showPermissionDialog: MutableState<Boolean>, onPermissionGranted: () -> Unit) {
            if (permissionState.allPermissionsGranted) onPermissionGranted() else showPermissionDialog.value = true
        }

        // From Android 13 the phone's media is read with the media permissions; the storage ones
        // are never granted there.
        val storagePermissionState = rememberMultiplePermissionsState(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) listOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO
            ) else listOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        )

        //dmr相关
        val currentRender by dpsSharedModel.currentRender

        //不支持镜像/信号丢失相关
        val showUnsupportedDialog = remember { mutableStateOf(false) }

        //悬浮窗权限相关
        val showOverlayPermissionDialog = remember { mutableStateOf(false) }

        //获取dps
        val context = LocalContext.current
        // Looked up on each recomposition with the application context, so the controller is not
        // tied to the activity.
        val DPSSDK = MYOUController.of(context.applicationContext)

        // 连接默认的媒体服务器后跳转到指定页面
        fun connectDefaultDmc(route: String) =
            connectDefaultDmc(dpsSharedModel, DPSSDK, navController, route)

        // Rebuilt on each recomposition and attached only just before a mirror start. It only logs
        // three callbacks and ignores the network and disconnect events.
        val dpsOpenMirrorListener = object : IDpsOpenMirrorListener {
            override fun onConnecting() { WozLogger.i("镜像连接") }
            override fun onConnected() { WozLogger.i("镜像断开")  }
            override fun onPublishFail() { WozLogger.i("发送失败") }
            override fun onNetBad() {}
            override fun onNetGood() {}
            override fun onDisConnected() {}
        }

        if (showMirrorDialog) {
            // frameRate is parsed with toInt, so non-integer text from the dialog throws here.
            val mirror: (String, String, String, String, Int) -> Unit = { clarity, bitrate, frameRate, protocol, displayScale ->
                if (dpsSharedModel.currentRender.value != null) {
                    // The receiver must be connected by its UDN before mirroring. If either this
                    // connect or the later start fails, nothing is reported and the dialog simply
                    // closes below.
                    val connected = DPSSDK.renderDevice.ConnectByUdnString(dpsSharedModel.currentRender.value?.udnString).isOk
                    if (connected) {
                        // getRealMetrics includes the system bars, so the mirror config gets the
                        // full physical pixel size, for example 1080×2400, not the app window
                        // size.
                        val displayMetrics = DisplayMetrics()
                        (context as Activity).windowManager.defaultDisplay.getRealMetrics(displayMetrics)
                        val cfg = MirrorCfg(displayMetrics.widthPixels, displayMetrics.heightPixels)
                        cfg.setResolution(clarity)
                        cfg.setBitrate(bitrate)
                        cfg.setVfps(frameRate.toInt())
                        cfg.setTranslation(protocol)
                        cfg.setDisplayScale(displayScale)
                        // The listener is set before Start so that callbacks raised during
                        // start-up reach it.
                        DPSSDK.dpsMirror.SetListener(dpsOpenMirrorListener)
                        val started = DPSSDK.dpsMirror.Start(context, cfg).isOk
                        // Navigation to the mirror page happens only when Start reports success.
                        if (started) { navController.navigate("dpsMirror") }
                    }

                }
                setShowMirrorDialog(false)
            }
            // Both dismiss and confirm close the dialog; the confirm lambda does so only after its
            // connect and start attempts.
            MirrorDialog(onDismiss = {setShowMirrorDialog(false)}, onConfirm = mirror)
        }

        //存储权限的dialog
        if (showPermissionDialog.value) {
            // Confirm hides the dialog before launching the system request, so it does not
            // reappear behind the permission prompt.
            AlertDialog(
                onDismissRequest = { showPermissionDialog.value = false },
                confirmButton = { DpsButton("授权", onClick = {
                    showPermissionDialog.value = false
                    storagePermissionState.launchMultiplePermissionRequest()
                }) },
                dismissButton = { TextButton(onClick = { showPermissionDialog.value = false }) { Text("取消") } },
                title = { Text("权限申请") },
                text = { Text("需要存储权限") }
            )
        }

        //不支持镜像或信号丢失的dialog
        if (showUnsupportedDialog.value){
            AlertDialog(
                title = { Text(unsupportedTitle.value) },
                text = { Text(text = unsupportedText.value) },
                onDismissRequest = { showUnsupportedDialog.value = false },
                confirmButton = { DpsButton("确认", onClick = { showUnsupportedDialog.value = false }) }
            )
        }

        //请求displayOverOtherApp
        if (showOverlayPermissionDialog.value) {
            // Opens the system overlay settings for this package. On return the mirror button
            // re-checks canDrawOverlays the next time it is tapped.
            AlertDialog(
                onDismissRequest = { showOverlayPermissionDialog.value = false },
                confirmButton = { DpsButton("授权", onClick = {
                    showOverlayPermissionDialog.value = false
                    context.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${context.packageName}")))
                }) },
                dismissButton = { TextButton(onClick = { showOverlayPermissionDialog.value = false }) { Text("取消") } },
                title = { Text("权限申请") },
                text = { Text("镜像需要悬浮窗权限") }
            )
        }

        //未选择大屏时的dialog
        if (currentRender == null){
            // onDismissRequest does nothing, so back presses and outside taps cannot close this
            // dialog; the only way out is navigating up.
            AlertDialog(
                onDismissRequest = {},
                confirmButton = { DpsButton("确认", onClick = {
                    navController.navigateUp()
                }) },
                title = { Text("未选择大屏接收端") },
                text = { Text("请返回主页选择大屏接收端") }
            )
        }

        //间隔
        Spacer(modifier = Modifier.padding(top = 16.dp))

        //第一横线上的标题-本地应用
        Text("本地应用", modifier = Modifier
            .align(Alignment.Start)
            .padding(horizontal = 16.dp))
        HorizontalDivider(modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 16.dp),
            thickness = 1.dp, color = dpsPurple2
        )

        //本地应用按钮-相册、音乐、视频、镜像、遥控器
        Row {
            // Each of the five buttons is 20% of the screen width, so together they fill the row:
            // 360dp gives 72dp each.
            val boxWidth = LocalConfiguration.current.screenWidthDp.dp * 0.2f

            // The picture, music and video buttons share the same storage gate and content-server
            // connection, and differ only in their route.
            ImageBtn(R.drawable.picture, "相册", width = boxWidth) {
                checkAndRequestPermission(storagePermissionState, showPermissionDialog) {
                    connectDefaultDmc("dpsPicture")
                }
            }
            ImageBtn(R.drawable.music, "音乐", width = boxWidth) {
                checkAndRequestPermission(storagePermissionState, showPermissionDialog) {
                    connectDefaultDmc("dpsMusic")
                }
            }
            ImageBtn(R.drawable.vedio,  "视频", width = boxWidth) {
                checkAndRequestPermission(storagePermissionState, showPermissionDialog) {
                    connectDefaultDmc("dpsVedio")
                }
            }
            ImageBtn(R.drawable.mirror, "镜像", width = boxWidth) {
                if (dpsSharedModel.currentRender.value != null) {
                    // Only a receiver reporting bSupportRemoteDesktop == 1 can be mirrored to; any
                    // other value shows the unsupported dialog.
                    if (dpsSharedModel.currentRender.value!!.bSupportRemoteDesktop == 1){
                        // The overlay permission is checked before the settings dialog opens, so
                        // MirrorDialog is reached only with it granted.
                        if (!Settings.canDrawOverlays(navController.context)){
                            showOverlayPermissionDialog.value = true
                        } else {
                            setShowMirrorDialog(true)
                        }
                    } else {
                        unsupportedTitle.value = "不支持镜像"
                        unsupportedText.value = "仅支持镜像到海豚星空投屏接收端"
                        showUnsupportedDialog.value = true
                    }

                } else {
                    // The receiver was cleared after this screen opened; the dialog sends the user
                    // back to pick one again.
                    unsupportedTitle.value = "大屏接收端信号丢失"
                    unsupportedText.value = "请放回主页重新选择大屏接收端"
                    showUnsupportedDialog.value = true
                }

            }

            ImageBtn(R.drawable.control, "遥控器", width = boxWidth) {
                // The remote route is always opened with the fixed argument -1 and needs no
                // permission or receiver check here.
                navController.navigate("dpsRemote/-1/")
            }
        }

        HorizontalDivider(modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 16.dp),
            thickness = 1.dp, color = dpsPurple2
        )

        //横线下的广告
        GDTBannerAd("YOUR_GDT_BANNER_POS_ID")
    }
}

// 连接默认的媒体服务器后跳转到指定页面
fun connectDefaultDmc(dpsSharedModel: DpsSharedModel, DPSSDK: IDpsController, navController: NavController, route: String){
    // Picks a content server in order. An already-selected server is reconnected by its UDN.
    // Otherwise, if any servers are known, the one named in the startup config is tried first,
    // with the first listed server as the fallback. With no selection and an empty list, nothing
    // is connected.
    when{
        dpsSharedModel.currentContent.value != null -> DPSSDK.contentDevice.ConnectByUdnString(dpsSharedModel.currentContent.value!!.udnString)
        dpsSharedModel.contentDevice.value.isNotEmpty() ->{
            val dmcName = DPSSDK.GetStartUpCfg().MediaServerName!!
            // The selection is set by name before the connect attempt. On failure it is replaced
            // by the fallback device's UDN, so the model ends up naming the server actually tried
            // last.
            dpsSharedModel.setCurrentContentByName(dmcName)
            val connect = DPSSDK.contentDevice.ConnectByNamString(dmcName).isOk
            if (!connect) {
                val device = dpsSharedModel.contentDevice.value.first()
                DPSSDK.contentDevice.ConnectByUdnString(device.udnString)
                dpsSharedModel.setCurrentContentByUdn(device.udnString)
            }
        }
    }
    // Navigation always happens, whatever the connection outcome; the UDN connect results are not
    // checked.
    navController.navigate(route)
}

