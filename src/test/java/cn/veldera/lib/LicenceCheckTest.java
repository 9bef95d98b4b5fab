package cn.veldera.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.veldera.lib.IDps.IDpsController;
import cn.veldera.lib.POCO.StartUpCfg;
import cn.veldera.lib.ctrlCore.MYOUController;
import io.reactivex.observers.TestObserver;
import stubs.servers.LicenceServer;

/**
 * StartService asks the licence server first; refused, nothing starts.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {
    private LicenceServer licence;

    @Before
    public void setUp() throws Exception {
        licence = new LicenceServer(0);
        System.setProperty("licence.url", licence.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("licence.url");
        licence.close();
    }

    @Test
    public void refusedLicenceEndsStartServiceInErrorAndStartsNothing() throws Exception {
        IDpsController controller = MYOUController.of(RuntimeEnvironment.getApplication());
        StartUpCfg cfg = new StartUpCfg();
        cfg.AppId = "cn.veldera.ctrl.test";
        cfg.IsEnableLocaldms = true;

        TestObserver<Boolean> started = controller.StartService(cfg).test();
        // the answer is delivered on the main looper
        for (int i = 0; i < 500 && started.errorCount() == 0 && started.valueCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        started.assertNoValues();
        assertEquals(1, started.errorCount());
        String msg = started.errors().get(0).getMessage();
        assertTrue(msg, msg.contains("cn.veldera.ctrl.test"));
        assertEquals(1, licence.refused());
        assertFalse(controller.IsStartUp());
        // the config was applied before the check
        assertEquals(cfg, controller.GetStartUpCfg());
    }
}
