package cn.veldera.lib.ctrlCore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.DatagramSocket;

import cn.veldera.lib.IDps.IDpsController;
import cn.veldera.lib.POCO.StartUpCfg;

import com.garnelor.dlna.core.DmcClientWraper;
import com.garnelor.dlna.service.DlnaDevice;

/**
 * The phone's own media server, started by the SDK (behind the licence check, which the test
 * passes by calling initServices itself), shows up under StartUpCfg.MediaServerName and leaves
 * when MYOUServer stops.
 */
@RunWith(RobolectricTestRunner.class)
public class MYOUServerTest {
    private static final String NAME = "客厅的手机DMS";
    private IDpsController controller;

    @Before
    public void setUp() throws Exception {
        int emptyPort;
        try (DatagramSocket s = new DatagramSocket(0)) {
            emptyPort = s.getLocalPort();
        }
        // no other device answers: only the phone's own server can be found
        System.setProperty("ssdp.targets", "127.0.0.1:" + emptyPort);
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.Close();
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.clearProperty("ssdp.targets");
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void phonesServerAppearsUnderItsNameAndLeavesOnStop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        controller = MYOUController.of(app);
        StartUpCfg cfg = new StartUpCfg();
        cfg.IsEnableLocaldmc = true;
        cfg.IsEnableLocaldms = true;
        cfg.MediaServerName = NAME;
        BehindLicence.start((MYOUController) controller, cfg);

        BehindLicence.await(() -> controller.getContentDevice().GetAllOnlineDevicesName().contains(NAME) ? true : null);

        Field field = MYOUController.class.getDeclaredField("server");
        field.setAccessible(true);
        ((MYOUServer) field.get(controller)).stop();
        shadowOf(Looper.getMainLooper()).idle();
        DmcClientWraper.sClient.searchDevice(DlnaDevice.DEVICE_TYPE_DMS);

        BehindLicence.await(() -> controller.getContentDevice().GetAllOnlineDevicesName().contains(NAME) ? null : true);
    }
}
