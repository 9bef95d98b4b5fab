package cn.veldera.ctrl

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import cn.veldera.ctrl.ui.paged.SdkRig
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    // Started before the activity: its own StartService then only reports the running SDK.
    private val rig = SdkRig(withMediaServer = false).start().also {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun close() = rig.close()

    @Test
    fun homeListsTheReceiversAndAScannedReceiverCodeIsPaired() {
        SdkRig.waitFor { rule.activity.sharedModel.renderDevice.value.firstOrNull { it.udnString == rig.tv.udn() } }
        rule.onNodeWithText("RigTV").assertExists()

        rule.onNodeWithText("扫码认证").performClick()
        val scan = shadowOf(rule.activity).nextStartedActivityForResult
        val text = "http://conn.screencast.example/remote?url=http://127.0.0.1:${rig.tv.port()}"
        shadowOf(rule.activity).receiveResult(scan.intent, Activity.RESULT_OK,
            Intent().putExtra(ScanUtil.RESULT, HmsScan(text, HmsScan.QRCODE_SCAN_TYPE)))
        assertTrue(rig.tv.isAuthorised())
    }
}
