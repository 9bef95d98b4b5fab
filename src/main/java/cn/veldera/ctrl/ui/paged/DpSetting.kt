/*
 * Builds the settings screen. DpSetting loads the saved ad flag from "app_prefs" into one state
 * holder and picks a layout from the screen orientation. In landscape it places LeftAndTopContent
 * and RightAndBottomContent side by side, and each pane scrolls on its own. In portrait it stacks
 * them in one scrolling column. The state holder is passed down to RightAndBottomContent, whose
 * switch updates the state, the preferences file and GlobalSetting in one step. Each orientation
 * places CompanyInformation in a different pane, so the footer appears exactly once either way.
 */
package cn.veldera.ctrl.ui.paged

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import cn.veldera.ctrl.DpsWebActivity
import cn.veldera.ctrl.R
import cn.veldera.ctrl.ui.theme.dpsPurple as DpsPurple
import cn.veldera.ctrl.ui.theme.dpsPurple2 as DpsPurple2
import cn.veldera.ctrl.ui.widget.DpsListItem
import cn.veldera.ctrl.ui.widget.DpsTopBar
import cn.veldera.ctrl.ui.widget.IconText
import cn.veldera.lib.ctrlCore.MYOUController
import com.qq.e.comm.managers.setting.GlobalSetting

/**
 * Centred two-line footer. The caller's modifier is applied first, and full width plus 16dp
 * padding are added after it, so a caller's padding adds to this padding.
 */
@Composable
fun CompanyInformation(modifier: Modifier) {
    Box(modifier = modifier
        .fillMaxWidth()
        .padding(16.dp),
        contentAlignment = Alignment.Center) {
        Column(horizontalAlignment=Alignment.CenterHorizontally) {
            Text(text = "粤ICP备00000000号-0", color = Color.Black)
            Spacer(modifier = Modifier.height(8.dp))
            Text(text = "示例科技有限公司", color = Color.Black)
        }
    }
}

/**
 * Header pane with a purple banner, a centred image, the media server name at the bottom left and
 * a version label at the bottom right. The banner size comes from imageHeight. In landscape that
 * is the full screen height. In portrait it is half the screen width, so a 360dp-wide screen gives
 * a 180dp banner and a 72dp image.
 */
@Composable
fun LeftAndTopContent(isLandscape:Boolean, modifier: Modifier = Modifier) {
    val context = LocalContext.current

    // 计算高度值
    val imageHeight = if (isLandscape) {
        LocalConfiguration.current.screenHeightDp.dp // 获取屏幕高度
    } else {
        (LocalConfiguration.current.screenWidthDp.toFloat() * 0.5f).dp // 50%宽度
    }
    // The image is always 40% of imageHeight square. For example, a 400dp-tall landscape screen
    // gives a 160dp image.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,  // 垂直居上
        horizontalAlignment = Alignment.Start  // 水平居左
    ) {
        // 背景容器
        val boxModifier = if (isLandscape) {
            // In landscape the banner takes the column's leftover height through weight instead of
            // a fixed height, so the company footer below it gets its own space.
            Modifier.background(DpsPurple)
                .padding(8.dp)
                .fillMaxWidth()
                .weight(1f)
        } else {
            // In portrait the banner has a fixed height of imageHeight, because this column sits
            // inside the page-wide vertical scroll.
            Modifier.background(DpsPurple)
                .padding(8.dp)
                .fillMaxWidth()
                .height(imageHeight)
        }

        Box(
            modifier = boxModifier,
            contentAlignment = Alignment.Center  // 内容居中
        ) {
            // 居中图片（宽高根据模式动态计算）
            Image(
                painter = painterResource(id = R.drawable.avatar2),
                contentDescription = "avatar2",
                modifier = Modifier
                    .width(imageHeight * 0.4f)
                    .height(imageHeight * 0.4f)
            )
            // 左下角文本
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
            ) {
                // 媒体服务名称
                val mediaServerName = MYOUController.of(context).GetStartUpCfg().MediaServerName

                // The name is read from the controller's startup config on every recomposition.
                // The label is left out entirely when the name is null.
                if (mediaServerName != null) {
                    IconText(icon = Icons.Filled.PhoneAndroid, text =mediaServerName, color = Color.White)
                }
            }
            // 右下角版本号
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
            ) {
                Text(text = "v 5.7.6", color = Color.White)
                Spacer(modifier = Modifier.width(16.dp))
            }
        }
        // 添加公司信息的显示方式
        if(isLandscape) {
            // The landscape footer goes under the banner here. RightAndBottomContent shows it only
            // in portrait.
            CompanyInformation(Modifier)
        }
    }
}

/**
 * Settings list pane. personalizedAdState is owned by DpSetting, so the value it loaded from
 * preferences is what the switch shows, and changes made here are seen by the owner.
 */
@Composable
fun RightAndBottomContent(
    navController: NavController,
    isLandscape:Boolean,
    personalizedAdState:MutableState<Int>,
    modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // This must use the same file name and key that DpSetting reads. Otherwise the switch position
    // would not survive leaving the screen.
    val sharedPrefs = LocalContext.current.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,  // 垂直居上
        horizontalAlignment = Alignment.Start  // 水平居左
    ) {
        // Both agreement rows below open DpsWebActivity with the page address in the extra "url".
        // The share row navigates to the route "shareQr", which has to exist in the navigation
        // graph or navigate throws.
        Spacer(Modifier.height(8.dp))
        // 使用协议
        DpsListItem(
            "《用户使用协议》",
            Icons.Filled.Bookmark, Icons.Filled.ChevronRight,onClick = {
                val intent = Intent(context, DpsWebActivity::class.java)
                intent.putExtra("url", "http://company.example/protocol/service.html")
                context.startActivity(intent)
            })
        HorizontalDivider(thickness = 1.dp, color = DpsPurple2)
        // 隐私政策
        DpsListItem(
            "《用户隐私政策》",
            Icons.Filled.BookmarkBorder, Icons.Filled.ChevronRight,onClick = {
                val intent = Intent(context, DpsWebActivity::class.java)
                intent.putExtra("url", "http://company.example/protocol/privacy.html")
                context.startActivity(intent)
            })
        HorizontalDivider(thickness = 1.dp, color = DpsPurple2)
        // 分享DMS
        DpsListItem(" 分享DMS ", Icons.Filled.Share, Icons.Filled.ChevronRight,onClick = {
            navController.navigate("shareQr")
        })
        HorizontalDivider(thickness = 1.dp, color = DpsPurple2)

        // 个性化广告开关
        Row(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label means "block personalized ads", so a checked switch, stored as 1, means
            // blocked, and 0 means personalized ads are allowed.
            Text(
                text = "屏蔽个性化推荐广告",
                style = TextStyle(color = DpsPurple, fontSize = 18.sp)
            )
            // On toggle, 1 is written when checked and 0 otherwise, in this order: the in-memory
            // state so the switch redraws, the preference (apply writes it asynchronously), then
            // GlobalSetting.setPersonalizedState, and finally a toast. For example, turning the
            // switch on stores 1 and passes 1 to GlobalSetting.
            Switch(
                checked = personalizedAdState.value == 1,
                onCheckedChange = { enabled ->
                    personalizedAdState.value = if (enabled) 1 else 0 // 更新状态
                    sharedPrefs.edit().putInt("personalized_ad_state", if (enabled) 1 else 0).apply()
                    GlobalSetting.setPersonalizedState(if (enabled) 1 else 0)
                    // 显示提示信息
                    val message = if (enabled) "已屏蔽个性化推荐广告" else "已开启个性化推荐广告"
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = DpsPurple,
                    uncheckedThumbColor = Color.Gray
                )
            )
        }

        HorizontalDivider(thickness = 1.dp, color = DpsPurple2)
        // 下载应用
        Box(modifier = Modifier.padding(16.dp),contentAlignment = Alignment.TopStart) {
            // Only the domain part of the text is styled blue and underlined.
            val text = buildAnnotatedString {
                append("更多示例投屏应用\n请前往官网下载: ")
                withStyle(style = SpanStyle(color = Color.Blue, textDecoration = TextDecoration.Underline)) {
                    append("company.example")
                }
            }
            // The click handler is on the whole Text, so tapping anywhere in the text opens the
            // site, not only the underlined part.
            Text(
                text = text,
                modifier = Modifier.clickable {
                    // ACTION_VIEW with an https URI leaves it to the system to pick an app that
                    // can show the page.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example"))
                    context.startActivity(intent)
                }
            )
        }
        // The home row only pops this screen off the back stack, so it returns to whichever
        // destination is beneath it.
        HorizontalDivider(thickness = 1.dp, color = DpsPurple2)
        // 退出当前页面
        DpsListItem(" 返回主页", Icons.Default.Home, Icons.Filled.ChevronRight,onClick = {
            navController.popBackStack()
        })
        // The exit row closes the controller only when IsStartUp reports it running, then finishes
        // every activity in the task. If the context is not an Activity, the safe cast yields null
        // and nothing is finished.
        HorizontalDivider(thickness = 1.dp, color = DpsPurple2)
        // 退出APP
        DpsListItem("退出APP", Icons.Filled.Close, Icons.Filled.ChevronRight,onClick = {
            if (MYOUController.of(context).IsStartUp()) MYOUController.of(context).Close()
            (context as? Activity)?.finishAffinity()
        })
        HorizontalDivider(thickness = 1.dp, color = DpsPurple2)
        // 添加公司信息的显示方式
        if(!isLandscape) {
            // The portrait footer goes at the end of the list. Its extra 16dp padding adds to the
            // 16dp that CompanyInformation already applies.
            CompanyInformation(Modifier.padding(16.dp))
        }
    }
}

/**
 * Settings screen entry point. It owns the ad-flag state and chooses the layout.
 */
@Composable
fun DpSetting(navController: NavController) {
    val context = LocalContext.current
    val sharedPrefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    // The holder starts at 0 and shows that for the first frame, until the effect below replaces
    // it with the saved value.
    val personalizedAdState = remember { mutableStateOf(0) }  // 初始值为 0，默认开启
    // 更新状态
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once each time the screen enters composition. A missing key
        // reads as 0, so the switch may flip from off to on just after first display.
        val savedState = sharedPrefs.getInt("personalized_ad_state", 0)  // 默认值为 0（表示开启个性化推荐）
        personalizedAdState.value = savedState  // 更新状态
    }
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            DpsTopBar(navController, "设置", DpsPurple)
        },
    ) {
        // The state holder is created above this branch, so either layout reads and writes the
        // same value.
        val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
        // 根据横竖屏状态设置布局
        if (isLandscape) {
            // 横屏模式
            Row(
                modifier = Modifier
                    .fillMaxSize().padding(it)
                    .background(Color.White),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // 左侧和顶部内容（占 40% 的宽度）
                LeftAndTopContent(
                    isLandscape,
                    modifier = Modifier
                        .weight(4f)
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                )

                // 右侧和底部内容（占 60% 的宽度）
                RightAndBottomContent(
                    navController, isLandscape,
                    personalizedAdState,
                    modifier = Modifier
                        .weight(6f)
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                )
            }
        } else {
            // In portrait one scroll state moves the banner and the list together. In landscape
            // each pane gets its own rememberScrollState.
            Column(
                modifier = Modifier
                    .fillMaxSize().padding(it)
                    .verticalScroll(rememberScrollState())
                    .background(Color.White),
                verticalArrangement = Arrangement.Top,  // 垂直居上
                horizontalAlignment = Alignment.Start  // 水平居左
            ) {
                // 顶部内容
                LeftAndTopContent(
                    isLandscape,
                    modifier = Modifier
                        .fillMaxWidth()
                )
                // 底部内容
                RightAndBottomContent(
                    navController,isLandscape,
                    personalizedAdState,modifier = Modifier
                        .fillMaxSize())
            }
        }
    }
}
