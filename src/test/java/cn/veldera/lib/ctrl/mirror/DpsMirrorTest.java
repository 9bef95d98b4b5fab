package cn.veldera.lib.ctrl.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import cn.veldera.lib.POCO.MirrorCfg;
import cn.veldera.lib.POCO.ReturnMsg;
import cn.veldera.lib.wozapi.model2.DpsAppNetInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Start's refusals: without the mirror grant, or before a device is connected, no screen capture
 * is asked for. (The mirror itself is the job test cn.veldera.ctrl.jobs.RemoteJobsTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class DpsMirrorTest {
    @Test
    public void startIsRefusedWithoutMirrorGrantOrConnectedDevice() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        DpsMirror unlicensed = new DpsMirror();
        unlicensed.init(app, new DpsAppNetInfo(true, false));
        unlicensed.setConnectDevice();
        ReturnMsg refused = unlicensed.Start(activity, new MirrorCfg(1080, 1920));
        assertFalse(refused.isOk);
        assertEquals("未授权镜像功能，不可使用", refused.errMsg);

        DpsMirror notConnected = new DpsMirror();
        notConnected.init(app, new DpsAppNetInfo(true, true));
        ReturnMsg noDevice = notConnected.Start(activity, new MirrorCfg(1080, 1920));
        assertFalse(noDevice.isOk);
        assertEquals("请先连接设备", noDevice.errMsg);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
