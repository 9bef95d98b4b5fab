/*
 * Hosts the Compose navigation tree and owns what the routes share: a DpsSharedModel view model
 * and the SDK controller in DPSSDK. onCreate starts the SDK service with IsEnableLocaldms and
 * IsEnableLocaldmc set, hands results to StartUpDlnaResultHandler, then sets NavHostContent.
 * onActivityResult passes a scanned QR value to the SDK's auther and refreshes both device lists,
 * and forwards screen-record results to the mirror module.
 */
package cn.veldera.ctrl

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelLazy
import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.ctrl.utils.REQUEST_CODE_SCAN_ONE
import cn.veldera.lib.DpsMirrorConsts
import cn.veldera.lib.IDps.IDpsController
import cn.veldera.lib.POCO.StartUpCfg
import cn.veldera.lib.ctrlCore.MYOUController
import cn.veldera.lib.wozkit.WozLogger
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan

class MainActivity : ComponentActivity() {

    // viewModels() spelled out with its three parts.
    val sharedModel: DpsSharedModel by ViewModelLazy(
        DpsSharedModel::class, StoreProducer(this), DefaultFactoryProducer(this), ExtrasProducer(null, this)
    )

    // useMirror replaces the mirror module, which the start sets up: only before the start, not again when a
    // rotation makes a new activity on the running SDK.
    val DPSSDK: IDpsController by lazy { MYOUController.of(this).let { if (it.IsStartUp()) it else it.useMirror() } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val startUpCfg = StartUpCfg().apply {
            IsEnableLocaldms = true
            IsEnableLocaldmc = true
        }
        val resultHandler = StartUpDlnaResultHandler(startUpCfg, this)
        // The start runs asynchronously and a failure is only logged, so the setContent below runs
        // whether or not the SDK started.
        DPSSDK.StartService(startUpCfg).subscribe({ resultHandler(it) }, { error ->
            WozLogger.e("启动失败->${error.message}")
        })
        setContent { NavHostContent(this) }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_SCAN_ONE -> {
                // A cancelled scan can give null data, so hmsScan is null and nothing below runs.
                val hmsScan = data?.getParcelableExtra<HmsScan>(ScanUtil.RESULT)
                if (resultCode == RESULT_OK && hmsScan != null) {
                    // A non-empty errMsg becomes a toast; the render and content lists are
                    // refreshed either way.
                    val result = DPSSDK.dpsAuther.ScanQRCode(hmsScan.originalValue)
                    if (!result.errMsg.isNullOrEmpty()) Toast.makeText(this, result.errMsg, Toast.LENGTH_SHORT).show()
                    sharedModel.refreshRenderDevice(DPSSDK)
                    sharedModel.refreshContentDevice(DPSSDK)
                }
            }
            DpsMirrorConsts.RECORD_REQUEST_CODE -> DPSSDK.dpsMirror.onAfterActivityResult(requestCode, resultCode, data)
        }
    }
}
