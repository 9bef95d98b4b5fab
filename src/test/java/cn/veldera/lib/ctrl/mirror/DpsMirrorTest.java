package cn.veldera.lib.ctrl.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaCodec;

import cn.veldera.lib.IDps.IDpsMirror;
import cn.veldera.lib.POCO.MirrorCfg;
import cn.veldera.lib.POCO.ReturnMsg;
import cn.veldera.lib.POCO.StartUpCfg;
import cn.veldera.lib.ctrlCore.BehindLicence;
import cn.veldera.lib.ctrlCore.MYOUController;
import cn.veldera.lib.wozapi.model2.DpsAppNetInfo;

import com.garnelor.dlna.core.RenderDevice;
import com.quareria.mirrorsender.packer.Packer;
import com.quareria.mirrorsender.service.RecordService;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.nio.ByteBuffer;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.devices.TvReceiver;

/**
 * The mirror path behind the licence check: Start asks for screen capture, the capture result
 * starts RecordService, the receiver stand-in takes the handshake, and packets given to the packer
 * (the host has no encoder) arrive at the receiver; Stop ends the stream.
 */
@RunWith(RobolectricTestRunner.class)
public class DpsMirrorTest {
    private TvReceiver tv;
    private MYOUController controller;

    @Before
    public void setUp() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        int ssdpPort;
        try (DatagramSocket probe = new DatagramSocket(0)) {
            ssdpPort = probe.getLocalPort();
        }
        System.setProperty("ssdp.targets", "127.0.0.1:" + ssdpPort);
        tv = new TvReceiver("MirrorTV", 0, ssdpPort);
        tv.start();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.Close();
        }
        tv.stop();
        System.clearProperty("robolectric.bindRealServices");
        System.clearProperty("ssdp.targets");
    }

    @Test
    public void mirrorStreamsFramesToReceiverUntilStop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        controller = (MYOUController) MYOUController.of(app).useMirror();
        StartUpCfg cfg = new StartUpCfg();
        cfg.IsEnableLocaldmc = true;
        cfg.IsEnableLocaldms = false;
        BehindLicence.start(controller, cfg);

        List<RenderDevice> devices = BehindLicence.await(() -> {
            List<RenderDevice> found = controller.getRenderDevice().GetAllOnlineDevices();
            return found.isEmpty() ? null : found;
        });
        assertTrue(controller.getRenderDevice().ConnectByUdnString(devices.get(0).udnString).isOk);

        IDpsMirror mirror = controller.getDpsMirror();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReturnMsg started = mirror.Start(activity, new MirrorCfg(1080, 1920));
        assertTrue(started.errMsg, started.isOk);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(651, capture.requestCode);

        mirror.onAfterActivityResult(651, Activity.RESULT_OK, new Intent());
        Intent serviceIntent = null;
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if (RecordService.class.getName().equals(i.getComponent().getClassName())) {
                serviceIntent = i;
            }
        }
        assertEquals(Activity.RESULT_OK, serviceIntent.getIntExtra("rCode", 0));

        // The sender is handed over once both the service binding and the receiver's handshake are in.
        final RecordService service = BehindLicence.await(() -> {
            RecordService s = (RecordService) field(DpsMirror.class, "recordService").get(null);
            return s != null && field(RecordService.class, "sender").get(s) != null ? s : null;
        });
        Packer packer = (Packer) field(RecordService.class, "packer").get(service);

        feed(packer, new byte[]{0, 0, 0, 1, 0x67, 0x42, 0, 0x1f, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80},
                MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
        feed(packer, new byte[]{0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x21}, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        feed(packer, new byte[]{0, 0, 0, 1, 0x41, (byte) 0x9a, 0x12}, 0);
        feed(packer, new byte[]{0, 0, 0, 1, 0x41, (byte) 0x9a, 0x13}, 0);
        BehindLicence.await(() -> tv.mirrorSink().frames() == 3 ? true : null);

        mirror.Stop();
        assertNull(field(DpsMirror.class, "recordService").get(null));
        feed(packer, new byte[]{0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x22}, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        Thread.sleep(300);
        assertEquals(3, tv.mirrorSink().frames());
    }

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

    private static void feed(Packer packer, byte[] data, int flags) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, data.length, System.nanoTime() / 1000, flags);
        packer.onVideoData(ByteBuffer.wrap(data), info);
    }

    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
