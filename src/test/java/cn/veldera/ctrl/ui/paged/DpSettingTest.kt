package cn.veldera.ctrl.ui.paged

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import cn.veldera.lib.POCO.StartUpCfg
import cn.veldera.lib.ctrlCore.MYOUController
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DpSettingTest {
    @get:Rule val rule = createComposeRule()

    @Test
    fun personalisedAdSwitchIsStoredAndShownAgain() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The screen shows the start config's server name: start as the app does (the licence check is never subscribed).
        MYOUController.of(context).StartService(StartUpCfg())
        val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        var open by mutableStateOf(true)
        rule.setContent { if (open) DpSetting(rememberNavController()) }
        val switch = rule.onNode(isToggleable())

        switch.performScrollTo().assertIsOff().performClick()
        assertEquals(1, prefs.getInt("personalized_ad_state", -1))

        // Close the screen and open it anew: it reads the stored choice back.
        open = false
        rule.waitForIdle()
        open = true
        rule.waitForIdle()
        switch.performScrollTo().assertIsOn().performClick()
        assertEquals(0, prefs.getInt("personalized_ad_state", -1))

        open = false
        rule.waitForIdle()
        open = true
        rule.waitForIdle()
        switch.assertIsOff()
    }
}
