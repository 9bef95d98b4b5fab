package cn.veldera.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RxEventBusTest {

    /** Emits until the list has heard an event; handlers run on the main looper. */
    private static void emitUntilHeard(RxEventBus bus, List<String> heard) throws InterruptedException {
        for (int i = 0; i < 250 && heard.isEmpty(); i++) {
            bus.emit("event");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(!heard.isEmpty());
    }

    @Test
    public void clearedSubscribersHearNoMoreEvents() throws Exception {
        RxEventBus bus = RxEventBus.of();
        List<String> cleared = new CopyOnWriteArrayList<>();
        bus.on(String.class, cleared::add);
        emitUntilHeard(bus, cleared);

        bus.clear();
        cleared.clear();
        List<String> live = new CopyOnWriteArrayList<>();
        bus.on(String.class, live::add);
        emitUntilHeard(bus, live);
        bus.clear();
        assertTrue(cleared.isEmpty());
    }
}
