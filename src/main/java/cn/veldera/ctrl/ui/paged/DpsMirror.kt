/*
 * Mirroring status page: a dpsPurple top bar over a centered column with the MulitScreen picture,
 * a status line and a stop button. The SDK controller comes from MYOUController.of with the
 * composition's context rather than from MainActivity, so the page needs only a NavController.
 */
package cn.veldera.ctrl.ui.paged

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import cn.veldera.ctrl.ui.theme.dpsPurple
import cn.veldera.ctrl.ui.widget.DpsButton
import cn.veldera.ctrl.ui.widget.DpsTopBar
import cn.veldera.ctrl.ui.widget.MulitScreen
import cn.veldera.lib.ctrlCore.MYOUController

/**
 * Shown while the screen is mirrored to the receiver. Stop ends the mirror through the SDK and
 * leaves the page; going back without it keeps mirroring.
 */
@Composable
fun DpsMirror(navController: NavController) {
    val context = LocalContext.current
    val DPSSDK = MYOUController.of(context)

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = { DpsTopBar(navController, "镜像", dpsPurple) }
    ) { innerPadding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(innerPadding).padding(16.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            MulitScreen(1, isActive = true)
            Spacer(modifier = Modifier.height(16.dp))
            Text("正在镜像到大屏接收端")
            Spacer(modifier = Modifier.height(24.dp))
            // Stop is called on the mirror module before the pop, so the mirror has been told to
            // end before the previous page returns.
            DpsButton("停止镜像", onClick = {
                DPSSDK.dpsMirror.Stop()
                navController.popBackStack()
            })
        }
    }
}
