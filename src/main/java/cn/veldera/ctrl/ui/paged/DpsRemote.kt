/*
 * Builds a remote-control screen that drives a connected renderer through the controller's player,
 * covering seek, volume, play/pause, stop, mute and speed. DpsRemote owns the screen state and
 * connects to the renderer held in the shared model when the lifecycle reaches ON_CREATE. It also
 * subscribes to the player's status stream, so progress, volume and duration flow back into that
 * state on the main thread. The state goes down by value to ProgressBar, VolumeControl and
 * ControlButtons, whose callbacks call the player and update the local state at once. A two-column
 * landscape layout or a single scrolling portrait column is chosen, and boolean flags show the
 * speed sheet and stop dialog over either.
 */
package cn.veldera.ctrl.ui.paged

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.ctrl.ui.widget.ArrowControl
import cn.veldera.ctrl.ui.widget.DpsTopBar
import cn.veldera.ctrl.ui.widget.GDTBannerAd
import cn.veldera.ctrl.ui.widget.IconBtn
import cn.veldera.lib.IDps.IDpsController
import cn.veldera.lib.ctrlCore.MYOUController
import cn.veldera.lib.wozkit.WozLogger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit


/**
 * type defaults to -1, which leaves out the arrow controls (see ArrowNavigation), and id is only
 * forwarded to them. The top bar shows an empty title when the shared model has no current
 * renderer.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DpsRemote(
    navController: NavController,
    dpsSharedModel: DpsSharedModel,
    type: Int = -1, id: String = ""
) {
    // Same orange as the first and last gradient stops below. It is handed to the top bar.
    val myColor = Color(0xFFB34714)
    var progress = remember { mutableIntStateOf(0) }
    var volume = remember { mutableIntStateOf(0) }
    val maxProgress = remember { mutableIntStateOf(0) }
    val showSpeedSheet = remember { mutableStateOf(false) }
    // Speed is kept in hundredths, so 100 is normal speed and 150 shows as x1.5 in the speed
    // button's description.
    val playbackSpeed = remember { mutableIntStateOf(100) }
    // Neither isPlaying nor isMuted is written anywhere in this function. ControlButtons copies
    // their initial true values into its own remembered state, which then tracks the toggles.
    val isPlaying = remember { mutableStateOf(true) }
    val showStopDialog = remember { mutableStateOf(false) }
    val isMuted = remember { mutableStateOf(true) }
    val context = LocalContext.current
    val DPSSDK = MYOUController.of(LocalContext.current)
    val snackbarHostState = remember { SnackbarHostState() }
    // Holds the status subscription. It is a plain local rather than remembered, so the value that
    // counts is the one seen by the observer and keepTimerSafe closures created together with it
    // by the effect below.
    var timer: Disposable? = null

    // 安全地销毁定时器
    fun keepTimerSafe() {
        // Disposes only a live subscription, then clears the reference so the next check finds
        // null. A subscription that is already disposed is left in place and nothing is logged.
        if (timer != null) {
            if (!timer?.isDisposed!!) {
                timer?.dispose()
                timer = null
                WozLogger.e("销毁Timer")
            }
        }
    }

    //声明生命周期绑定器
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so a new owner removes the old observer in onDispose and
    // registers a fresh one. A newly added Lifecycle observer is replayed the events up to the
    // current state, so ON_CREATE arrives on registration even when the screen is already started.
    DisposableEffect(lifecycleOwner) {
        // 创建一个观察者来监听生命周期事件
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_CREATE) {
                // Without a current renderer, connect is called with null and no status
                // subscription starts, so progress, volume and duration stay at 0.
                if (dpsSharedModel.currentRender.value == null) {
                    DPSSDK.renderDevice.ConnectByUdnString(null)
                } else {
                    DPSSDK.renderDevice.ConnectByUdnString(dpsSharedModel.currentRender.value?.udnString)
                    // 取消定时器
                    keepTimerSafe()
                    // The previous subscription was disposed just before, so timer is not
                    // overwritten while still live. Status work runs on the IO scheduler, and each
                    // emission is delivered on the main thread, where the Compose state writes
                    // below happen.
                    timer = DPSSDK.dpsPlayer.Query()
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe { status ->
                            // Query's status is already in the seconds that formatTime and the
                            // slider use.
                            progress.intValue = status.progress
                            // Volume and duration are written only when the value is above -1 and
                            // differs from the current one. A status with volume -1 keeps the
                            // slider at its previous value, say 35. Progress, by contrast, is
                            // taken as it comes.
                            val newVolume = status.volume
                            if (newVolume > -1 && newVolume != volume.intValue) {
                                volume.intValue = newVolume
                            }
                            val duration = status.duration
                            // Duration becomes the slider's upper bound and the total-time label,
                            // so a status with duration 3600 widens the range to 0f..3600f and
                            // shows 01:00:00.
                            if (duration > -1 && duration != maxProgress.intValue) {
                                maxProgress.intValue = duration
                            }
                        }
                }
            }
            // 页面销毁时取消定时器
            if (event == Lifecycle.Event.ON_DESTROY) {
                // Stops the subscription when the owner is destroyed, even if this composable has
                // not been disposed yet.
                keepTimerSafe()
            }
        }
        // 注册观察者
        lifecycleOwner.lifecycle.addObserver(observer)
        // 销毁注册
        onDispose {
            // Leaving the screen stops the polling timer too; coming back starts it again at the
            // new observer's ON_CREATE.
            keepTimerSafe()
            // Removing the observer keeps further lifecycle events from reaching a composition
            // that has already left.
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
    // innerPadding is applied inside remotePageModifier, so both layouts start below the top bar
    // and the gradient does not run under it.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            DpsTopBar(navController, dpsSharedModel.currentRender.value?.nameString ?: "", myColor)
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { innerPadding ->
        // 横屏布局
        val isLandscape =
            LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
        // 渐变背景
        val remotePageModifier =
            Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(
                    brush = Brush.linearGradient(
                        colors = listOf(Color(0xFFB34714), Color(0xFFCC6E5A), Color(0xFFB34714)),
                        start = Offset(0.0f, 0.0f),
                        end = Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY),
                    )
                )
        // Landscape splits the width 6:4, about 60% for progress, volume and arrows and 40% for
        // the buttons, each column with its own scroll state. Portrait stacks everything in one
        // scrolling column, with the buttons between progress and volume and a banner at the end.
        if (isLandscape) {
            // 横屏模式下的布局
            Row(
                modifier = remotePageModifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // 左边部分
                Column(
                    modifier = Modifier
                        .weight(6f)
                        .fillMaxHeight()
                        .verticalScroll(rememberScrollState())
                        .padding(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // 进度条
                    Spacer(modifier = Modifier.height(24.dp))
                    // Seeking sends the new position to the player and moves the local progress at
                    // once, so the thumb follows the drag. The next status emission then
                    // overwrites it with the player's value.
                    ProgressBar(
                        progress.intValue,
                        maxProgress.intValue,
                        { newProgress ->
                            DPSSDK.dpsPlayer.SetSeek(newProgress)
                            progress.intValue = newProgress
                        }
                    )
                    Spacer(modifier = Modifier.height(24.dp))
                    // 音量控制区域
                    VolumeControl(volume.intValue, { newVolume ->
                        DPSSDK.dpsPlayer.SetVolume(newVolume)
                        // Same pattern as seeking: the player gets the new level and the label
                        // updates without waiting for the next status.
                        volume.intValue = newVolume
                    })
                    // 上下左右箭头键
                    ArrowNavigation(type, id, DPSSDK, dpsSharedModel, navController, snackbarHostState)
                }
                // 右边部分
                Column(
                    modifier = Modifier
                        .weight(4f)
                        .fillMaxHeight()
                        .verticalScroll(rememberScrollState())
                        .padding(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // 播放控制区域
                    Spacer(modifier = Modifier.height(24.dp))
                    // isLandscape makes the buttons size themselves from screen height here and
                    // from screen width in the portrait branch.
                    ControlButtons(
                        DPSSDK, isPlaying.value, isLandscape,
                        isMuted.value, playbackSpeed.intValue,
                        { showStopDialog.value = true },
                        { showSpeedSheet.value = true }
                    )
                }
            }
        } else {
            //竖屏模式下的布局
            Box(
                modifier = remotePageModifier,
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // 进度条区域
                    Spacer(modifier = Modifier.height(24.dp))
                    // Same seek handling as the landscape branch, so both orientations keep
                    // progress in step with the player.
                    ProgressBar(
                        progress.intValue,
                        maxProgress.intValue,
                        { newProgress ->
                            DPSSDK.dpsPlayer.SetSeek(newProgress)
                            progress.intValue = newProgress
                        }
                    )
                    Spacer(modifier = Modifier.height(24.dp))
                    ControlButtons(
                        DPSSDK, isPlaying.value, isLandscape,
                        isMuted.value, playbackSpeed.intValue,
                        { showStopDialog.value = true },
                        { showSpeedSheet.value = true }
                    )
                    Spacer(modifier = Modifier.height(24.dp))
                    // 音量控制区域
                    VolumeControl(volume.intValue, { newVolume ->
                        DPSSDK.dpsPlayer.SetVolume(newVolume)
                        volume.intValue = newVolume
                    })
                    // 上下左右箭头键
                    ArrowNavigation(type, id, DPSSDK, dpsSharedModel, navController, snackbarHostState)
                    //广告区域
                    GDTBannerAd("YOUR_GDT_BANNER_AD_ID")
                }
            }
        }
        //底部的速度工具栏sheet
        if (showSpeedSheet.value) {
            // skipPartiallyExpanded opens the sheet straight to full height. The sheet content
            // receives the speed and visibility states themselves rather than their values, which
            // lets it write the speed the button describes and close the sheet.
            ModalBottomSheet(
                onDismissRequest = { showSpeedSheet.value = false },
                sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
                containerColor = Color.White,
                content = {
                    speedSheetContent(DPSSDK, context, playbackSpeed, showSpeedSheet)
                })
        }
        //停止对话框
        if (showStopDialog.value) {
            // Tapping outside or pressing back clears the flag. The confirm and dismiss buttons
            // receive the flag state itself, not its value.
            AlertDialog(
                onDismissRequest = { showStopDialog.value = false },
                confirmButton = { stopConfirmButton(DPSSDK, showStopDialog) },
                dismissButton = { dismissStopButton(showStopDialog) },
                title = { Text("停止播放") },
                text = { Text("确定要停止播放吗？") }
            )
        }
    }

}


/** 播放进度及进度滑块 **/
@Composable
fun ProgressBar(progress: Int, maxProgress: Int, onSeek: (Int) -> Unit) {
    // Padding before the border spaces the box from its neighbours, and padding after it spaces
    // the content from the white border.
    Box(
        modifier = Modifier
            .padding(horizontal = 8.dp, vertical = 16.dp)
            .border(2.dp, Color.White, RoundedCornerShape(8.dp))
            .padding(8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text("播放进度", color = Color.White)
            // 播放进度信息行
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // 当前播放时间
                Text(
                    text = formatTime(progress.toLong()),
                    color = Color.White,
                )

                // 总时长
                Text(
                    text = formatTime(maxProgress.toLong()),
                    color = Color.White,
                )
            }
            // Until a status with a duration arrives, maxProgress is 0 and the range is 0f..0f.
            // onValueChange fires for every change during a drag, so each step reaches onSeek and
            // the player, not just the final position. Floats are truncated, so dragging to 83.9
            // seeks to 83.
            Slider(
                value = progress.toFloat(),
                onValueChange = { newProgress ->
                    onSeek(newProgress.toInt())
                },
                valueRange = 0f..maxProgress.toFloat(),
                colors = SliderDefaults.colors(
                    thumbColor = Color.White,
                    activeTrackColor = Color.Cyan
                ),
            )
        }
    }
}


//时间格式化工具
fun formatTime(seconds: Long): String {
    // Example 3725: toHours gives 1, toMinutes gives 62 and 62 % 60 = 2, and 3725 % 60 = 5, so the
    // result is 01:02:05. Hours are not wrapped at 24, so 90000 seconds gives 25:00:00.
    val hours = TimeUnit.SECONDS.toHours(seconds)
    val minutes = TimeUnit.SECONDS.toMinutes(seconds) % 60
    val secs = seconds % 60
    return String.format("%02d:%02d:%02d", hours, minutes, secs)
}


/** 控制按钮区 **/
@Composable
fun ControlButtons(
    DPSSDK: IDpsController,
    isPlaying: Boolean,
    isLandscape: Boolean,
    isMuted: Boolean,
    playbackSpeed: Int,
    onShowStopDialog: () -> Unit,
    onShowSpeedSheet: () -> Unit
) {
    // remember takes the arguments only on the first composition. Later changes to isPlaying or
    // isMuted from the caller are not picked up, and the taps below change only these copies.
    val mutableIsPlaying = remember { mutableStateOf(isPlaying) }
    val mutableIsMuted = remember { mutableStateOf(isMuted) }
    // 获取屏幕宽高
    val configuration = LocalConfiguration.current
    val screenHeightDp = configuration.screenHeightDp.dp
    val screenWidthDp = configuration.screenWidthDp.dp
    // 根据屏幕方向调整按钮大小
    val iconSize = if (isLandscape) {
        screenHeightDp * 0.25f
    } else {
        screenWidthDp * 0.3f
    }
    // Example: a 360dp-wide portrait screen gives 108dp icons and a 37.8dp corner radius, while a
    // 400dp-tall landscape screen gives 100dp icons and 35dp.
    val radius = iconSize * 0.35f
    val fontSize = 16.sp
    // The two shapes round opposite corners. Play/pause (top left) and mute (bottom right) share
    // one, and speed (bottom left) and stop (top right) share the other, so diagonal buttons in
    // the 2x2 grid match.
    val playPauseShape =
        RoundedCornerShape(topStart = radius, topEnd = 0.dp, bottomEnd = radius, bottomStart = 0.dp)
    val stopMuteShape =
        RoundedCornerShape(topStart = 0.dp, topEnd = radius, bottomEnd = 0.dp, bottomStart = radius)
    //播放和暂停静音
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.End
        ) {
            // 播放/暂停按钮
            IconBtn(
                icon = if (mutableIsPlaying.value) Icons.Default.Pause else Icons.Default.PlayArrow,
                contentDescription = if (mutableIsPlaying.value) "暂停" else "播放",
                iconSize = iconSize,
                modifier = Modifier
                    .border(5.dp, Color.White, playPauseShape)
                    .clip(playPauseShape),
                fontSize = fontSize,
                fontColor = Color.White,
                onClick = {
                    if (mutableIsPlaying.value) {
                        // Pause or Play is chosen from the state before the flip, and then the
                        // icon switches. While the Pause icon shows, a tap pauses the player and
                        // brings up PlayArrow.
                        DPSSDK.dpsPlayer.Pause()
                    } else {
                        DPSSDK.dpsPlayer.Play()
                    }
                    mutableIsPlaying.value = !mutableIsPlaying.value
                }
            )
            Spacer(modifier = Modifier.height(8.dp))

            // 速度控制按钮
            IconBtn(
                icon = Icons.Filled.Speed,
                contentDescription = "倍速 x${playbackSpeed / 100.0}",
                iconSize = iconSize,
                modifier = Modifier
                    .border(5.dp, Color.White, stopMuteShape)
                    .clip(stopMuteShape),
                fontSize = fontSize,
                fontColor = Color.White,
                onClick = onShowSpeedSheet
            )

        }
        // Each column has weight 1f, so the two split the remaining width equally. The left column
        // aligns to its end and the right to its start, so the buttons meet at the middle.
        Spacer(modifier = Modifier.width(8.dp))
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start
        ) {
            // 停止按钮
            IconBtn(
                icon = Icons.Default.Stop,
                contentDescription = "停止",
                iconSize = iconSize,
                modifier = Modifier
                    .border(5.dp, Color.White, stopMuteShape)
                    .clip(stopMuteShape),
                fontSize = fontSize,
                fontColor = Color.White,
                onClick = onShowStopDialog
            )
            // The mute tap calls setMute with the flag as it was before the tap and then inverts
            // it, so the icon reflects the inverted flag.
            Spacer(modifier = Modifier.height(8.dp))

            // 静音按钮
            IconBtn(
                icon = if (mutableIsMuted.value) Icons.AutoMirrored.Filled.VolumeOff else Icons.AutoMirrored.Filled.VolumeUp,
                contentDescription = "静音",
                iconSize = iconSize,
                modifier = Modifier
                    .border(5.dp, Color.White, playPauseShape)
                    .clip(playPauseShape),
                fontSize = fontSize,
                fontColor = Color.White,
                onClick = {
                    DPSSDK.dpsPlayer.setMute(mutableIsMuted.value)
                    mutableIsMuted.value = !mutableIsMuted.value
                }
            )
        }
    }
}


//音量控制
@Composable
fun VolumeControl(volume: Int, onVolumeChange: (Int) -> Unit) {
    Box(
        modifier = Modifier
            .padding(horizontal = 8.dp, vertical = 16.dp)
            .border(2.dp, Color.White, RoundedCornerShape(8.dp))
            .padding(8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text("音量: $volume", color = Color.White)
            // The range is fixed at 0..100 and the float is truncated, so a drag to 42.7 sends 42.
            // The label shows the volume passed in, so it changes only after onVolumeChange
            // updates the caller's state.
            Slider(
                value = volume.toFloat(),
                onValueChange = { newVolume ->
                    onVolumeChange(newVolume.toInt())
                },
                valueRange = 0f..100f,
                colors = SliderDefaults.colors(
                    thumbColor = Color.White,
                    activeTrackColor = Color.Cyan
                )
            )
        }
    }
}

//上下左右箭头键
@Composable
fun ArrowNavigation(
    type: Int,
    id: String,
    DPSSDK: IDpsController,
    dpsSharedModel: DpsSharedModel,
    navController: NavController,
    snackbarHostState: SnackbarHostState
) {
    // 控制传输区
    if (type > -1) {
        // Reached only when type is 0 or more, so with DpsRemote's default of -1 the arrow area is
        // absent.
        Spacer(modifier = Modifier.height(8.dp))
        // Content changes reported by ArrowControl are ignored, and exiting pops the current
        // destination off the navigation stack.
        ArrowControl(
            id = id,
            type = type,
            DPSSDK = DPSSDK,
            dpsSharedModel = dpsSharedModel,
            navController = navController,
            snackbarHostState = snackbarHostState,
            onContentChange = { _, _ -> },
            onExit = { navController.popBackStack() }
        )
    }
}
