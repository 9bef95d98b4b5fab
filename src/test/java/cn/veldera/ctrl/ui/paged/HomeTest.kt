package cn.veldera.ctrl.ui.paged

import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import cn.veldera.ctrl.data.DpsSharedModel
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule val rule = createComposeRule()
    private val rig = SdkRig(withMediaServer = false)

    @After
    fun close() = rig.close()

    @Test
    fun refreshListsTheReceiverAndATapOpensItsPage() {
        rig.start()
        val model = DpsSharedModel()
        rule.setContent {
            val nav = rememberNavController()
            NavHost(nav, startDestination = "main") {
                composable("main") { Home(nav, model) }
                composable("dpsSkill/{id}") { Text("page of " + it.arguments?.getString("id")) }
            }
        }
        rule.onNodeWithText("正在寻找局域网中DLNA设备...").assertExists()
        rule.onNodeWithText("刷新列表").performScrollTo().performClick()
        SdkRig.waitFor { model.renderDevice.value.ifEmpty { null } }
        rule.onNodeWithText("RigTV").performScrollTo().performClick()
        rule.onNodeWithText("page of ${rig.tv.udn()}").assertExists()
    }
}
