/*
 * Reacts to the result of a DLNA start-up: on success it logs the media server name and refreshes
 * the render and content device lists.
 */
package cn.veldera.ctrl

import cn.veldera.ctrl.data.DpsSharedModel
import cn.veldera.lib.IDps.IDpsController
import cn.veldera.lib.POCO.StartUpCfg
import cn.veldera.lib.wozkit.WozLogger

internal class StartUpDlnaResultHandler(private val startUpCfg: StartUpCfg, private val activity: MainActivity) : Function1<Boolean, Unit> {
    override fun invoke(started: Boolean) {
        // A false result is ignored, with no log and no refresh.
        if (started) {
            WozLogger.i("启动成功->${startUpCfg.MediaServerName}")
            activity.sharedModel.refreshRenderDevice(activity.DPSSDK)
            activity.sharedModel.refreshContentDevice(activity.DPSSDK)
        }
    }
}
