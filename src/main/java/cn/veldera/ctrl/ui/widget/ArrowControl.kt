/*
 * A remote-control panel that steps through a media list from the content device and pushes the
 * chosen item to the current renderer. On each ON_RESUME of the NavController context's lifecycle,
 * it reloads the list on the IO dispatcher and finds the item whose id matches. It reports that
 * item through onContentChange and, after a one-second wait, queries the player state that decides
 * which second row of controls appears. The previous and next buttons move the same file-level
 * currentIndex over the same mediaList that the reload writes. The second row holds rotation
 * buttons for images, or one button per audio track when there are several tracks.
 */
package cn.veldera.ctrl.ui.widget

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.KeyboardDoubleArrowLeft
import androidx.compose.material.icons.filled.KeyboardDoubleArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController

import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.ctrl.data.RenderCurrentState
import cn.veldera.ctrl.utils.DpsCtrlKit
import cn.veldera.lib.IDps.IDpsController

import com.garnelor.dlna.core.ContentInfoEx

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private val ICON_SIZE = 180.dp
/**
 * File-level, not remembered, so it is shared by every ArrowControl instance and kept across
 * recomposition and disposal. It is set from the list in the resume reload and stepped by the
 * buttons.
 */
private var currentIndex = 0
/**
 * Starts empty, so before the first reload both arrows only show their boundary snackbars: with
 * size 0 and index 0, neither 0 > 0 nor 0 < -1 holds.
 */
private var mediaList: List<ContentInfoEx> = emptyList()

@Composable
fun ArrowControl(
    id: String,
    type: Int,
    DPSSDK: IDpsController,
    dpsSharedModel: DpsSharedModel,
    navController: NavController,
    snackbarHostState: SnackbarHostState,
    onContentChange: (Int, ContentInfoEx?) -> Unit,
    onExit: () -> Unit
) {
    // Set to the item matched by id in the reload, or to null when no item matches.
    val currentPlayContent = remember { mutableStateOf<ContentInfoEx?>(null) }
    val coroutineScope = rememberCoroutineScope()
    // Starts invalid, so the second control row stays hidden until the state query has been
    // parsed.
    val currentState = remember { mutableStateOf(RenderCurrentState(isValid = false)) }
    // The cast throws if the NavController's context is not a LifecycleOwner; the observer below
    // is attached to that owner's lifecycle.
    val lifecycleOwner = rememberUpdatedState(navController.context as LifecycleOwner)

    // Keyed on Unit, so the observer is added once per entry into composition and removed when
    // the control leaves.
    DisposableEffect(Unit) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // A new main-thread scope, not rememberCoroutineScope, so leaving composition does
                // not cancel this job.
                CoroutineScope(Dispatchers.Main).launch {
                    val cds = withContext(Dispatchers.IO) {
                        DPSSDK.contentDevice.GetMediaContent(type)
                    }
                    
                    // 本机媒体服务的列表需要翻转
                    mediaList = try {
                        // The "!!" throws when currentContent is null, and the catch then keeps
                        // the list as fetched. When the name equals MediaServerName, a fetched [A,
                        // B, C] becomes [C, B, A].
                        if (dpsSharedModel.currentContent.value!!.nameString.equals(DPSSDK.GetStartUpCfg().MediaServerName)) {
                            cds.reversed()
                        } else {
                            cds
                        }
                    } catch (e: Exception) {
                        cds
                    }
                    // indexOfFirst gives -1 when no item has this id, for example on an empty
                    // list. In that case the index falls back to 0 and onContentChange is not
                    // called.
                    currentIndex = mediaList.indexOfFirst { it.id == id}
                    if (currentIndex != -1) {
                        currentPlayContent.value = mediaList[currentIndex]
                        onContentChange(currentIndex, currentPlayContent.value)
                    } else {
                        currentPlayContent.value = null
                        currentIndex = 0
                    }
                    // The player is queried one second after the list is set. The parsed result
                    // replaces currentState, and its isValid, mediaType and trackInfos drive the
                    // second row.
                    delay(1000)
                    val json = DPSSDK.SendGeneralAction("ijkPlayer_current_state", "")
                    currentState.value = RenderCurrentState.fromJson(json)
                }
            }
        }
        // A lifecycle delivers the events an observer has missed up to its current state, so if
        // the owner is already resumed the first reload starts as soon as this observer is added.
        lifecycleOwner.value.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.value.lifecycle.removeObserver(observer) }
    }
    
    
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment =Alignment.Top
        ) {
            IconTextBtn(Icons.Filled.KeyboardDoubleArrowLeft, "上一个", onClick = {
                if (currentIndex > 0) {
                    currentIndex--
                    val nextContent = mediaList[currentIndex]  // 传递 ContentInfoEx 对象
                    onContentChange(currentIndex, nextContent)
                    // The index has already moved and onContentChange has already fired, so with
                    // no renderer only the push and its snackbar are skipped.
                    val render = dpsSharedModel.currentRender.value
                    if (render != null) {
                        // The render's UDN is passed along with the item so the push targets the
                        // current renderer.
                        val pushContent = DpsCtrlKit.convertToPushContentModel(nextContent, render.udnString)
                        DPSSDK.dpsPlayer.Push(pushContent)

                        // 启动协程显示 Snackbar
                        coroutineScope.launch {
                            snackbarHostState.showSnackbar("正在投放【${pushContent.Title}】")
                        }
                    }
                } else {
                    // 使用 coroutineScope 调用 suspend 函数
                    coroutineScope.launch {
                        snackbarHostState.showSnackbar("已经是第一个了")
                    }
                }
            })



            IconButton({
                // The player is stopped first, then the caller's exit handler runs.
                DPSSDK.dpsPlayer.Stop()
                onExit.invoke()
            }) {
                Icon(
                    Icons.Filled.ExitToApp,
                    contentDescription = "Stop",
                    tint= Color.White,
                    modifier = Modifier.size(ICON_SIZE)
                )
            }

            TextIconBtn(Icons.Filled.KeyboardDoubleArrowRight, "下一个", onClick = {
                if (currentIndex < mediaList.size - 1) {
                    currentIndex++
                    val nextContent = mediaList[currentIndex]  // 传递 ContentInfoEx 对象
                    onContentChange(currentIndex, nextContent)

                    val render = dpsSharedModel.currentRender.value
                    if (render != null) {
                        val pushContent = DpsCtrlKit.convertToPushContentModel(nextContent, render.udnString)
                        DPSSDK.dpsPlayer.Push(pushContent)

                        // 启动协程显示 Snackbar
                        coroutineScope.launch {
                            snackbarHostState.showSnackbar("正在投放【${pushContent.Title}】")
                        }
                    }
                } else {
                    // 使用 coroutineScope 调用 suspend 函数
                    coroutineScope.launch {
                        snackbarHostState.showSnackbar("已经是最后一个了")
                    }
                }
            })
        }

        // 根据 mediaType 显示不同界面
        if (currentState.value.isValid) {
            // The image check comes first, so an image never shows track buttons, whatever
            // trackInfos holds.
            if (currentState.value.mediaType == ContentInfoEx.MEDIA_TYPE_IMAGE) {  // 图片类型
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top
                ) {
                    IconTextBtn(Icons.Filled.KeyboardArrowLeft, "左旋转", onClick = {
                        coroutineScope.launch {
                            // Only the command is sent; no local state records the rotation.
                            DPSSDK.SendGeneralAction("image_rotate_left", "")
                        }
                    })
                    TextIconBtn(Icons.Filled.KeyboardArrowRight, "右旋转", onClick = {
                        coroutineScope.launch {
                            DPSSDK.SendGeneralAction("image_rotate_right", "")
                        }
                    })
                }
            } else if (currentState.value.trackInfos.size > 1) {  // 视频或音乐且有多个音轨
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top
                ) {
                    currentState.value.trackInfos.forEachIndexed { index, trackInfo ->
                        OutlinedButton(
                            onClick = {
                                coroutineScope.launch {
                                    // The player receives a 1-based number, so the first button
                                    // sends "1". currentTrack is set to the 0-based index right
                                    // after sending, without reading the player state again, and
                                    // the white border below compares against that 0-based value.
                                    DPSSDK.SendGeneralAction("ijkPlayer_setOption_selectTrack", (index+1).toString()) // 发送选择音轨指令
                                    // 更新本地状态
                                    currentState.value = currentState.value.copy(
                                        currentTrack = index
                                    )
                                }
                            },
                            modifier = Modifier.weight(1f),
                            border = if (currentState.value.currentTrack == index)
                                BorderStroke(2.dp, Color.White)
                            else null
                        ) {
                            // A null track name falls back to a numbered label, such as the second
                            // button showing track 2.
                            Text(
                                text = trackInfo ?: "音轨${index + 1}",
                                color = Color.White
                            )
                        }
                    }
                }
            }
        }
    }
}
