package cn.veldera.ctrl.jobs

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.LifecycleRegistry
import cn.veldera.ctrl.ui.paged.SdkRig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Jobs 1 and 2: the start behind the licence check, and the home screen's receiver list. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    private val app = AppRig()
    @get:Rule val rule = app.rule

    @After
    fun close() = app.close()

    @Test
    fun startShowsHomeAndTheLicenceRefusalLeavesTheListEmpty() {
        // Waits until the licence server has refused at least once, so the refresh and the empty
        // list below come after the refusal.
        SdkRig.waitFor { app.licence.refused().takeIf { it > 0 } }
        rule.onNodeWithText("刷新列表").performScrollTo().performClick()
        rule.mainClock.advanceTimeBy(1000)
        rule.onNodeWithText("设备管理").assertExists()
        rule.onNodeWithText("正在寻找局域网中DLNA设备...").assertExists()
        assertEquals(emptyList<Any>(), rule.activity.sharedModel.renderDevice.value)
    }

    @Test
    fun receiversAreListedKeptOnRefreshAndOpenTheirPage() {
        app.pastLicence()
        rule.onNodeWithText("TV-A").assertExists()
        rule.onNodeWithText("刷新列表").performScrollTo().performClick()
        app.waitForText("TV-B")
        rule.onNodeWithText("TV-A").assertExists()

        // Evaluated on each call, so it counts the observers at that moment.
        val observers = { (rule.activity.lifecycle as LifecycleRegistry).observerCount }
        val atHome = observers()
        app.openReceiver("TV-B")
        rule.onNodeWithText("本地应用").assertExists()
        // Opening a page also makes that receiver the current render in the shared model.
        assertEquals(app.tvs[1].udn(), app.model.currentRender.value?.udnString)
        // Turning the phone keeps the receiver's page.
        RuntimeEnvironment.setQualifiers("+land")
        app.waitForText("本地应用")
        assertEquals(app.tvs[1].udn(), app.model.currentRender.value?.udnString)
        app.back()
        // The page's activity observers leave with it.
        assertEquals(atHome, observers())
        rule.onNodeWithContentDescription("系统设置").performClick()
        rule.onNodeWithText("《用户使用协议》").assertExists()
    }
}
