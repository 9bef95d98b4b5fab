/*
 * Builds the picture-casting remote screen for the item given by id, and lays out the same
 * controls and preview differently by orientation. ArrowControl receives the controller from
 * MYOUController.of(context), the shared model, navigation and the snackbar host. Each time it
 * reports an index and content, the callback stores that content in currentContent, which
 * recomposes the screen and shows it in DmcPictureItemV2. ArrowControl's final lambda pops the
 * back stack. Landscape splits the width into a control column and a preview pane, while other
 * orientations put the preview and banner at the top and overlay the controls at the bottom.
 */
package cn.veldera.ctrl.ui.paged

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.ctrl.ui.widget.ArrowControl
import cn.veldera.ctrl.ui.widget.DmcPictureItemV2
import cn.veldera.ctrl.ui.widget.DpsTopBar
import cn.veldera.ctrl.ui.widget.GDTBannerAd
import cn.veldera.lib.ctrlCore.MYOUController

import com.garnelor.dlna.core.ContentInfoEx
import com.garnelor.dlna.core.ContentInfoEx.MEDIA_TYPE_IMAGE

import cn.veldera.lib.wozkit.WozLogger

@Composable
fun PictureRemote(navController: NavController, dpsSharedModel: DpsSharedModel, id: String) {
    val myColor = Color(0xFFB34714)
    val context = LocalContext.current

    // Held in remember so it survives recomposition; it stays null until ArrowControl's callback
    // first supplies content, and while it is null neither layout draws a preview.
    var currentContent by remember { mutableStateOf<ContentInfoEx?>(null) }
    val snackbarHostState = remember { SnackbarHostState() }

    val configuration = LocalConfiguration.current
    // Only ORIENTATION_LANDSCAPE picks the side-by-side layout; portrait and any other value fall
    // through to the stacked layout.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The top bar title is the current render's nameString, or an empty string when currentRender
    // holds null.
    Scaffold(
        topBar = { DpsTopBar(navController, dpsSharedModel.currentRender.value?.nameString ?: "", myColor) },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { innerPadding ->
        // Landscape: controls on the left half, picture preview on the right half
        if(isLandscape) {
            Row(modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(
                    brush = Brush.linearGradient(
                        colors = listOf(myColor, Color(0xFFCC6E5A), myColor)
                    )
                ),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start){
                // Both children of the Row take weight 1f, so each gets half the width;
                // Arrangement.Bottom pushes the controls to the bottom of this half when they are
                // shorter than it.
                Column(modifier = Modifier.weight(1f).fillMaxHeight().verticalScroll(rememberScrollState()).padding(16.dp),
                    verticalArrangement = Arrangement.Bottom,
                    horizontalAlignment = Alignment.CenterHorizontally) {
                    val dpsController = MYOUController.of(context)
                    // Besides storing the content, this callback logs the reported index and the
                    // content id; the trailing lambda leaves the screen by popping the back stack.
                    ArrowControl(id, MEDIA_TYPE_IMAGE, dpsController, dpsSharedModel, navController, snackbarHostState, { index, content ->
                        WozLogger.e("${index}  cc -> ${content?.id}")
                        currentContent = content
                    }) {
                        navController.popBackStack()
                    }
                    Text("本地相册投屏无压缩，请耐心等待", modifier = Modifier.padding(top = 8.dp), color = Color.White)
                    GDTBannerAd("GDT_BANNER_POS_ID",)
                }
                Box(modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .fillMaxHeight(), contentAlignment = Alignment.Center) {
                    // currentContent is a delegated property, so Kotlin cannot smart-cast it after
                    // this check, which is why the next read uses !!.
                    if (currentContent != null) {
                        // In landscape the preview is bounded to 280dp high, whereas portrait
                        // bounds it to 180dp wide.
                        Box(modifier = Modifier.height(280.dp), contentAlignment = Alignment.Center) {
                            DmcPictureItemV2(currentContent!!, dpsSharedModel) {

                            }
                        }
                    }
                }
            }
        }else{
            Box(modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(
                    brush = Brush.linearGradient(
                        colors = listOf(myColor, Color(0xFFCC6E5A), myColor)
                    )
                ), contentAlignment = Alignment.TopStart) {
                Column(modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .height((LocalConfiguration.current.screenHeightDp.dp * 0.7f)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally){
                    if (currentContent != null) {
                        Box(modifier = Modifier.width(180.dp), contentAlignment = Alignment.Center) {
                            DmcPictureItemV2(currentContent!!, dpsSharedModel) {

                            }
                        }
                    }
                    GDTBannerAd("GDT_BANNER_POS_ID",)
                }
            }
            // Controls overlaid at the bottom of the screen
            Column(modifier = Modifier
                .fillMaxSize()
                .padding(bottom = 16.dp),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally) {
                // The enclosing Column fills the whole content area and is declared after the Box,
                // so it is drawn over it, with its children pushed to the bottom edge 16dp up.
                val dpsController = MYOUController.of(context)
                // Unlike the landscape callback, this one only stores the content and does not log
                // it.
                ArrowControl(id, MEDIA_TYPE_IMAGE, dpsController, dpsSharedModel, navController, snackbarHostState, { index, content ->
                    currentContent = content
                }) {
                    navController.popBackStack()
                }
                Text("本地相册投屏无压缩，请耐心等待", modifier = Modifier.padding(top = 8.dp), color = Color.White)
            }
        }
    }
}
