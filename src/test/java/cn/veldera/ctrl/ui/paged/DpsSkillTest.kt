package cn.veldera.ctrl.ui.paged

import android.Manifest
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import cn.veldera.ctrl.data.DpsSharedModel
import com.garnelor.dlna.core.RenderDevice
import com.garnelor.dlna.service.DlnaDevice
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class DpsSkillTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private var rig: SdkRig? = null

    @After
    fun close() {
        rig?.close()
    }

    private fun showSkill(model: DpsSharedModel): () -> NavHostController {
        lateinit var nav: NavHostController
        rule.setContent {
            nav = rememberNavController()
            // The receiver page's targets, as MainNavGraph declares them.
            NavHost(nav, "dpsSkill/{id}") {
                composable("dpsSkill/{id}") { DpsSkill(nav, model) }
                composable("dpsMirror") { DpsMirror(nav) }
                listOf("dpsPicture", "dpsMusic", "dpsVedio", "dpsRemote/{type}/{id}").forEach { composable(it) {} }
            }
        }
        return { nav }
    }

    @Test
    fun localAppButtonsOpenTheDeclaredRoutes() {
        shadowOf(rule.activity.application).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val model = DpsSharedModel()
        model.currentRender.value = RenderDevice(DlnaDevice().apply { nameString = "TV"; udnString = "uuid:tv" })
        val nav = showSkill(model)

        listOf("相册" to "dpsPicture", "音乐" to "dpsMusic", "视频" to "dpsVedio", "遥控器" to "dpsRemote/{type}/{id}")
            .forEach { (button, route) ->
                rule.onNodeWithText(button).performClick()
                rule.runOnIdle {
                    assertEquals(button, route, nav().currentDestination?.route)
                    nav().popBackStack()
                }
            }
    }

    @Test
    fun mirrorSettingsOpenTheMirrorScreenWhichStops() {
        val rig = SdkRig(withMediaServer = false).start(mirror = true).also { rig = it }
        ShadowSettings.setCanDrawOverlays(true)
        val nav = showSkill(rig.model)

        rule.onNodeWithText("镜像").performClick()
        rule.onNodeWithText("超清").performClick()
        rule.onNodeWithText("开始镜像").performClick()
        rule.runOnIdle { assertEquals("dpsMirror", nav().currentDestination?.route) }
        // Start asked the system for the screen capture.
        assertEquals(651, shadowOf(rule.activity).nextStartedActivityForResult.requestCode)

        rule.onNodeWithText("停止镜像").performClick()
        rule.runOnIdle { assertEquals("dpsSkill/{id}", nav().currentDestination?.route) }
    }
}
