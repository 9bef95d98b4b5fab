package cn.veldera.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.veldera.lib.ctrlCore.MYOUController;
import io.reactivex.observers.TestObserver;
import stubs.servers.PjCodeDirectory;

/**
 * A six-digit code goes to the pairing-code directory (a known code's way to its receiver is in
 * MYOUControllerDlnaTest.pairsBySixDigitCodeAndByHostPort); a code no receiver registered ends the
 * connect in the directory's message.
 */
@RunWith(RobolectricTestRunner.class)
public class PjCodeLookupTest {
    private PjCodeDirectory directory;

    @Before
    public void setUp() throws Exception {
        directory = new PjCodeDirectory(0);
        System.setProperty("pjcode.url", directory.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("pjcode.url");
        directory.close();
    }

    @Test
    public void unknownCodeFailsWithTheDirectorysMessage() throws Exception {
        TestObserver<Boolean> connect = MYOUController.of(RuntimeEnvironment.getApplication())
                .getDpsAuther().Connect("404404").test();
        for (int i = 0; i < 500 && connect.errorCount() == 0 && connect.valueCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        connect.assertNoValues();
        connect.assertError(e -> "投屏码404404不存在或接收端已离线".equals(e.getMessage()));
    }
}
