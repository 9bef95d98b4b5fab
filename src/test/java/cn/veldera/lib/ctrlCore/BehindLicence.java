package cn.veldera.lib.ctrlCore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.veldera.lib.POCO.StartUpCfg;
import cn.veldera.lib.wozapi.model2.DpsAppNetInfo;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/**
 * Tests begin behind the licence check, whose stand-in server always refuses: they apply a StartUpCfg and call
 * MYOUController's private post-check start (initServices) themselves, with a grant they make.
 */
public final class BehindLicence {
    private BehindLicence() {}

    public static void start(MYOUController controller, StartUpCfg cfg) throws Exception {
        Method apply = MYOUController.class.getDeclaredMethod("applyStartUpCfg", StartUpCfg.class);
        apply.setAccessible(true);
        apply.invoke(controller, cfg);
        Method init = MYOUController.class.getDeclaredMethod("initServices", DpsAppNetInfo.class);
        init.setAccessible(true);
        init.invoke(controller, new DpsAppNetInfo(true, true));
    }

    /** Runs the main looper until check gives a value (not null), for at most ten seconds. */
    public static <T> T await(Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
