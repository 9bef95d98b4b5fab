package com.garnelor.dlna.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import cn.veldera.lib.IDps.IDpsController;
import cn.veldera.lib.ctrlCore.MYOUController;

import com.garnelor.dlna.service.DMCService;
import com.garnelor.dlna.service.DlnaDevice;
import com.garnelor.dlna.service.IDMCCallback;
import com.garnelor.dlna.service.IDMCService;
import com.garnelor.dlna.service.RenderStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.devices.MediaServerDevice;
import stubs.devices.TvReceiver;

/**
 * The DMC client bound to DMCService (native library stand-in), with a TV receiver and a media server stand-in on
 * loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class DmcClientWraperTest {
    private TvReceiver tv;
    private MediaServerDevice nas;
    private DMCService service;
    private IDMCService dmc;

    @Before
    public void setUp() throws Exception {
        tv = new TvReceiver("客厅电视", 0, 0).start();
        nas = new MediaServerDevice("NAS", tv.ssdpPort());
        File readme = File.createTempFile("readme", ".txt");
        try (FileOutputStream out = new FileOutputStream(readme)) {
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        nas.add(MediaServerDevice.FILE, "file-1", "readme", readme, "text/plain");
        nas.start();
        System.setProperty("ssdp.targets", "127.0.0.1:" + tv.ssdpPort());

        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DMCService.class);
        service = Robolectric.buildService(DMCService.class, intent).get();
        IBinder binder = service.onBind(intent);
        dmc = IDMCService.Stub.asInterface(binder);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DMCService.class), binder);
        DmcClientWraper.startDMC(app);
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> RenderDevice.sDevices.findDeviceByUdn(tv.udn()) != null
                && ContentDevice.sDevices.findDeviceByUdn(nas.udn()) != null);
    }

    @After
    public void tearDown() throws Exception {
        DmcClientWraper.stopDMC();
        dmc.start_stop_DMC(false);
        tv.stop();
        nas.stop();
        System.clearProperty("ssdp.targets");
    }

    @Test
    public void registriesFindListAndDropDevicesAsNoticesArrive() throws Exception {
        RenderDevice render = RenderDevice.sDevices.findDeviceByName("客厅电视");
        assertEquals(tv.udn(), render.udnString);
        assertEquals(1, render.bSupportRemoteDesktop);
        assertEquals(Arrays.asList("NAS"), Arrays.asList(ContentDevice.sDevices.getOnlineDeviceNames()));

        // another client comes and goes: its leaving takes only its own callback
        List<DlnaDevice> heard = new CopyOnWriteArrayList<>();
        IDMCCallback other = new IDMCCallback() {
            @Override
            public void DeviceNotify(DlnaDevice device) {
                heard.add(device);
            }

            @Override
            public void PlayStatusNotify(String udn, RenderStatus status) {
            }
        };
        dmc.addDMCCallback(other);
        await(() -> !heard.isEmpty());
        dmc.removeDMCCallback(other);

        // the receiver leaves and doesn't answer the next search: the native layer reports it offline
        tv.stop();
        DmcClientWraper.sClient.searchDevice(DlnaDevice.DEVICE_TYPE_DMR);
        await(() -> RenderDevice.sDevices.findDeviceByUdn(tv.udn()) == null);

        assertTrue(MYOUController.of(RuntimeEnvironment.getApplication()).getRenderDevice().GetAllOnlineDevices().isEmpty());
        assertNotNull(ContentDevice.sDevices.findDeviceByName("NAS"));
    }

    @Test
    public void contentIsSortedIntoTheFourMediaTypes() {
        IDpsController controller = MYOUController.of(RuntimeEnvironment.getApplication());
        assertTrue(controller.getContentDevice().ConnectByUdnString(nas.udn()).isOk);

        List<String> videos = ids(controller.getContentDevice().GetMediaContent(ContentInfoEx.MEDIA_TYPE_VIDEO));
        assertEquals(Arrays.asList("video-1", "video-2", "video-3"), videos);
        assertEquals(3, controller.getContentDevice().GetMediaContent(ContentInfoEx.MEDIA_TYPE_AUDIO).size());
        assertEquals(3, controller.getContentDevice().GetMediaContent(ContentInfoEx.MEDIA_TYPE_IMAGE).size());
        ArrayList<ContentInfoEx> files = controller.getContentDevice().GetMediaContent(ContentInfoEx.MEDIA_TYPE_FILE);
        assertEquals(1, files.size());
        assertEquals("readme.txt", files.get(0).title);
        assertEquals(ContentInfoEx.MEDIA_TYPE_FILE, files.get(0).getMediaType());
    }

    @Test
    public void playStatusNoticeReachesTheRenderWithItsDurationInSeconds() throws Exception {
        RemoteContentRender render = new RemoteContentRender(tv.udn());
        AtomicReference<RenderStatus> seen = new AtomicReference<>();
        render.setStatusChangedListener(seen::set);

        nativeNotice("AVTStatusChangesNotify", new Class<?>[]{String.class, String.class, String.class, String.class, String.class},
                tv.udn(), "http://127.0.0.1/clip.avi", "PLAYING", "OK", "01:02:03");
        assertEquals(3723, seen.get().duration);
        assertEquals(1, seen.get().state);

        nativeNotice("AVTStatusChangesNotify", new Class<?>[]{String.class, String.class, String.class, String.class, String.class},
                tv.udn(), "http://127.0.0.1/clip.avi", "PAUSED_PLAYBACK", "OK", "01:xx:03");
        assertEquals(0, seen.get().duration);
        assertEquals(2, seen.get().state);
    }

    /** Calls DMCService's native observer as the native library does. */
    private void nativeNotice(String name, Class<?>[] types, Object... args) throws Exception {
        Field f = DMCService.class.getDeclaredField("observer");
        f.setAccessible(true);
        Method m = Class.forName("com.garnelor.dlna.service.DMCService$IDMCObserver").getDeclaredMethod(name, types);
        m.setAccessible(true);
        m.invoke(f.get(service), args);
    }

    private static List<String> ids(List<ContentInfoEx> items) {
        List<String> ids = new ArrayList<>();
        for (ContentInfoEx item : items) {
            ids.add(item.id);
        }
        return ids;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
