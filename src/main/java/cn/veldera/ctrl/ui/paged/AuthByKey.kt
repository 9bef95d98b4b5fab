/*
 * Shows a screen where the user types a six-digit casting code into six one-character boxes, then
 * runs device authentication with that code. All boxes read and write one shared string, `code`,
 * and box i shows its i-th character. Focus moves to the next box after a digit and back on the
 * delete key. Typing into the last box calls `MYOUController.of(context).dpsAuther.Connect(code)`
 * behind a loading overlay. Success refreshes the shared receiver list and navigates back after
 * one second. Failure opens a dialog whose button clears every digit and refocuses the first box.
 */
package cn.veldera.ctrl.ui.paged

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.ctrl.ui.theme.dpsPurple
import cn.veldera.ctrl.ui.theme.dpsPurple2
import cn.veldera.ctrl.ui.widget.DpsButton
import cn.veldera.ctrl.ui.widget.DpsTopBar
import cn.veldera.ctrl.ui.widget.GDTBannerAd
import cn.veldera.lib.ctrlCore.MYOUController
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * `navController` feeds the top bar and the final `navigateUp`, and `dpsSharedModel` is used only
 * to refresh the receiver list after a successful connect.
 */
@Composable
fun AuthByKey(navController: NavController, dpsSharedModel: DpsSharedModel) {
    // Holds the digits entered so far as one packed string with no gaps, so box i is filled
    // exactly when `code.length > i`.
    var code by remember { mutableStateOf("") }
    // Drives the dimmed overlay drawn last in the outer Box; it is set just before connecting and
    // cleared on both success and failure.
    var showLoading by remember { mutableStateOf(false) }
    //验证码的位数
    val maxLength = 6

    // 用于管理焦点的状态
    val focusRequesters = List(maxLength) { FocusRequester() }
    // Used to drop focus from every box, which hides the number keyboard, both on submission and
    // on the IME Done action.
    val focusManager = LocalFocusManager.current
    val context = LocalContext.current
    // Cancelled when the screen leaves, so a late success no longer navigates back.
    val scope = rememberCoroutineScope()
    // 当组合首次进入并组合时，请求第一个 TextField 的焦点
    LaunchedEffect(Unit) {
        // Focus can be requested here because the effect runs after the first composition has
        // attached `focusRequesters[0]` to the first box through its modifier.
        focusRequesters[0].requestFocus()
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            DpsTopBar(navController,"投屏码认证", dpsPurple)
        },
    ){
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Takes the Scaffold's content padding and scrolls vertically. The gradient's infinite
            // end y is resolved by Compose to the drawn height, so the purple fade runs top to
            // bottom.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(it)
                    .verticalScroll(rememberScrollState())
                    .background(
                        brush = Brush.linearGradient(
                            colors = listOf(dpsPurple, dpsPurple2),
                            start = Offset.Zero,
                            end = Offset(0f, Float.POSITIVE_INFINITY)
                        )
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "请输入设备上的投屏码:",
                    modifier = Modifier
                        .padding(16.dp),
                    color = Color.White,
                    fontSize = 20.sp,
                    textAlign = TextAlign.Center
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top
                ) {

                    // These dialog flags are remembered inside the Row's content, and the Connect
                    // error callback writes both of them.
                    var showDialogErr by remember {
                        mutableStateOf(false)
                    }
                    var dialogErrMsg by remember {
                        mutableStateOf("")
                    }

                    // Display error dialog
                    if (showDialogErr) {
                        // `onDismissRequest` does nothing, so tapping outside or pressing back
                        // leaves the dialog open; only the confirm button closes it.
                        AlertDialog(
                            onDismissRequest = {},
                            confirmButton = {
                                DpsButton("确认",{
                                    // The whole code is cleared rather than just the last digit,
                                    // so the user retypes all six from the first box.
                                    code = ""
                                    focusRequesters[0].requestFocus()
                                    showDialogErr = false
                                })
                            },
                            title = {
                                Text("提示")
                            },
                            text = {
                                Text(dialogErrMsg)
                            }
                        )
                    }
                    for (i in 0 until maxLength) {
                        // Box i shows one character, or stays empty when the string is shorter;
                        // e.g. with code "12" boxes 0 and 1 show 1 and 2, and boxes 2 to 5 are
                        // blank.
                        val digit = if (code.length > i) code[i].toString() else ""
                        // Input longer than one character, such as a paste, is ignored by the
                        // length check. The IME Done action only clears focus and never submits;
                        // submission happens only when a digit lands in the last box.
                        OutlinedTextField(
                            value = digit,
                            onValueChange = {
                                if (it.length <= 1) {
                                    // Replaces the character at index i with the new input, or
                                    // removes it when the input is empty. For example, code "12"
                                    // with i=2 and "5" gives "12"+"5"+"" = "125", while i=1 with
                                    // "" gives "1"+""+"" = "1".
                                    code = code.take(i) + it + code.drop(i + 1)
                                    // With maxLength 6, a digit in boxes 0 to 4 moves focus one
                                    // box right, and a digit in box 5 submits the code.
                                    if (it.isNotEmpty() && i < maxLength - 1) {
                                        focusRequesters[i + 1].requestFocus()
                                    } else if (it.isNotEmpty() && i == maxLength - 1) {
                                        // Clearing focus first keeps any box from gaining focus,
                                        // which would let the focus handler strip a character from
                                        // the code being sent.
                                        focusManager.clearFocus()
                                        showLoading = true
                                        // Callbacks are moved to the Android main thread so they
                                        // can write Compose state directly; `result` itself is not
                                        // read.
                                        MYOUController.of(context).dpsAuther.Connect(code)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe({ result ->
                                                //更新全剧接收端列表
                                                dpsSharedModel.refreshRenderDevice(MYOUController.of(context))
                                                //延迟一秒
                                                scope.launch(Dispatchers.Default) {
                                                    // The one-second pause runs on
                                                    // `Dispatchers.Default`, and only the state change
                                                    // and navigation switch back to Main.
                                                    delay(1000)
                                                    withContext(Dispatchers.Main){
                                                        showLoading = false
                                                        navController.navigateUp()
                                                    }
                                                }
                                            }, { error ->
                                                showLoading = false
                                                // The shown message is the error's own text, or
                                                // "未知错误" when it has none, followed on a new line by
                                                // advice to check that both devices share the LAN
                                                // and to restart the receiver.
                                                dialogErrMsg = (error.message ?: "未知错误") + "\n请检查网络确保在一个局域网，并尝试重启接收端"
                                                showDialogErr = true
                                            })
                                    }
                                }
                            },
                            modifier = Modifier
                                .padding(1.dp)
                                .width(45.dp)
                                .height(56.dp)
                                .focusRequester(focusRequesters[i])
                                .onFocusChanged { focusState ->
                                    // 当焦点改变时，检查当前文本字段是否已被聚焦，如果是则清空当前索引上的字符
                                    if (focusState.isFocused && code.length > i) {
                                        // Focusing a box that already holds a character removes
                                        // that character, and later characters shift one place
                                        // left. For example, code "1234" with box 1 focused
                                        // becomes "134".
                                        code = code.take(i) + code.drop(i + 1)
                                    }
                                }
                                .onKeyEvent { event ->
                                    // 监听删除按钮的 KeyEvent
                                    if (event.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_DEL) {
                                        // Delete removes the character before this box and moves
                                        // focus back one box. For example, code "123" with box 3
                                        // focused becomes "12" and box 2 gains focus; box 2 then
                                        // keeps its empty state because `code.length` is 2, which
                                        // is not greater than 2.
                                        if (code.length > 0 && i > 0) {
                                            code = code.take(i - 1) + code.drop(i)
                                            focusRequesters[i - 1].requestFocus()
                                        }
                                        // The event is reported as handled for every delete key,
                                        // even on box 0 or when nothing was removed.
                                        true
                                    } else {
                                        // Other keys are not consumed here and continue through
                                        // normal handling.
                                        false
                                    }
                                },
                            textStyle = LocalTextStyle.current.copy(
                                textAlign = TextAlign.Center // 将文本水平居中对齐
                            ),
                            keyboardOptions = KeyboardOptions(
                                capitalization = KeyboardCapitalization.Characters,
                                keyboardType = KeyboardType.Number,
                                imeAction = ImeAction.Done
                            ),
                            keyboardActions = KeyboardActions(onDone = {
                                // Handle done action
                                focusManager.clearFocus()
                            }),
                            singleLine = true,
                            colors = TextFieldDefaults.colors(
                                focusedTextColor = Color.Black,
                                unfocusedTextColor = Color.Black,
                                focusedContainerColor = Color.White,
                                unfocusedContainerColor = Color.White,
                                focusedIndicatorColor = dpsPurple,
                                unfocusedIndicatorColor = dpsPurple
                            )
                        )
                    }
                }
                Spacer(Modifier.height(16.dp))
                Text(
                    text = "设备认证成功后，等手机监听到接收端信号，即可显示在首页接收端列表中",
                    modifier = Modifier
                        .padding(horizontal = 16.dp,vertical = 0.dp),
                    color = Color.LightGray,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Left
                )
                // The banner ad sits at the end of the scrolling column, below the hint text.
                GDTBannerAd(adPositionId = "YOUR_GDT_AD_POSITION_ID")
            }
            // The overlay is drawn after the Column inside the same Box, so it stacks on top of
            // the input area while Connect is pending.
            if (showLoading){
                Box(modifier = Modifier
                    .fillMaxSize()
                    .background(color = Color.Black.copy(alpha = 0.5f)),
                    contentAlignment = Alignment.Center){
                    CircularProgressIndicator(
                        modifier = Modifier.size(80.dp),
                        color = Color.White
                    )
                }
            }
        }
    }
}
