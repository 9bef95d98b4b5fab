package cn.veldera.lib.ctrlCore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import cn.veldera.ctrl.data.RenderCurrentState;
import cn.veldera.lib.IDps.IDpsController;
import cn.veldera.lib.POCO.PlayerStatus;
import cn.veldera.lib.POCO.PushContentModel;
import cn.veldera.lib.POCO.StartUpCfg;

import com.garnelor.application.GarneLorUtil;
import com.garnelor.dlna.core.ContentInfoEx;
import com.garnelor.dlna.core.RemoteContentRender;
import com.garnelor.dlna.core.RenderDevice;
import com.garnelor.dlna.service.RenderStatus;

import io.reactivex.observers.TestObserver;

import java.io.File;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.devices.MediaServerDevice;
import stubs.devices.Upnp;
import stubs.devices.TvReceiver;
import stubs.servers.PjCodeDirectory;
import stubs.servers.UploadServer;

/**
 * MYOUController over the DLNA stand-ins: the native library's shadows, a TV receiver and a media server on one
 * loopback SSDP port, the pairing-code directory. The licence check stays in force (its server always refuses), so
 * each test starts the SDK behind it: it calls MYOUController's private initServices itself.
 */
@RunWith(RobolectricTestRunner.class)
public class MYOUControllerDlnaTest {
    private PjCodeDirectory directory;
    private TvReceiver tv;
    private MediaServerDevice nas;
    private IDpsController controller;
    private int ssdpPort;

    @Before
    public void setUp() throws Exception {
        try (DatagramSocket s = new DatagramSocket(0)) {
            ssdpPort = s.getLocalPort();
        }
        directory = new PjCodeDirectory(0);
        System.setProperty("pjcode.url", directory.url());
        System.setProperty("ssdp.targets", "127.0.0.1:" + ssdpPort);
        System.setProperty("robolectric.bindRealServices", "true");
        tv = new TvReceiver("Living room TV", 0, ssdpPort).start();
        nas = new MediaServerDevice("Shelf NAS", ssdpPort).start();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.Close();
            shadowOf(Looper.getMainLooper()).idle();
        }
        tv.stop();
        nas.stop();
        directory.close();
        System.clearProperty("pjcode.url");
        System.clearProperty("ssdp.targets");
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Starts the SDK as the licence check would on success; returns the receivers once the DMC has found one. */
    private List<RenderDevice> startBehindLicenceCheck(boolean localDms) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        controller = MYOUController.of(app);
        StartUpCfg cfg = new StartUpCfg();
        cfg.IsEnableLocaldmc = true;
        cfg.IsEnableLocaldms = localDms;
        cfg.MediaServerName = "Test phone";
        BehindLicence.start((MYOUController) controller, cfg);
        assertTrue(controller.IsStartUp());
        return BehindLicence.await(() -> controller.getRenderDevice().GetAllOnlineDevices().isEmpty() ? null
                : controller.getRenderDevice().GetAllOnlineDevices());
    }

    @Test
    public void findsBrowsesPushesAndTheReceiverFollowsThePlayer() throws Exception {
        List<RenderDevice> renders = startBehindLicenceCheck(false);
        assertEquals("Living room TV", renders.get(0).nameString);
        assertEquals(1, renders.get(0).bSupportRemoteDesktop);
        List<String> servers = BehindLicence.await(() -> controller.getContentDevice().GetAllOnlineDevicesName().isEmpty() ? null
                : controller.getContentDevice().GetAllOnlineDevicesName());
        assertEquals(Arrays.asList("Shelf NAS"), servers);

        assertTrue(controller.getContentDevice().ConnectByNamString("Shelf NAS").isOk);
        List<ContentInfoEx> songs = controller.getContentDevice().GetMediaContent(ContentInfoEx.MEDIA_TYPE_AUDIO);
        assertEquals(3, songs.size());
        ContentInfoEx song = songs.get(1);
        assertEquals("tone_660Hz", song.title);

        AtomicReference<RenderStatus> pushed = new AtomicReference<>();
        controller.SetPushReady(pushed::set);
        PushContentModel model = new PushContentModel();
        model.DeviceUdn = tv.udn();
        model.MediaType = song.getMediaType();
        model.Title = song.title;
        model.MediaClasString = song.mediaClasString;
        model.ResourceUrl = song.resourceUrl;
        assertTrue(controller.getDpsPlayer().Push(model).isOk);
        BehindLicence.await(() -> tv.transportState().equals("PLAYING") ? true : null);
        assertEquals(song.resourceUrl, tv.uri());
        BehindLicence.await(() -> pushed.get() != null && "PLAYING".equals(pushed.get().stateString) ? true : null);

        // The remote's keys reach the receiver (the remote job's test); here the player's status read back.
        controller.getDpsPlayer().SetSeek(12);
        assertEquals(12, tv.position());
        controller.getDpsPlayer().SetVolume(65);
        assertEquals(65, tv.volume());
        controller.getDpsPlayer().SetSpeed("1.5");
        assertEquals(1.5, tv.speed(), 0);

        PlayerStatus status = controller.getDpsPlayer().Query().blockingFirst();
        assertEquals(1, status.state);
        assertEquals(30, status.duration);
        assertEquals(12, status.progress);
        assertEquals(65, status.volume);
        assertEquals(12, new RemoteContentRender(tv.udn()).getPos());
        RenderCurrentState state = RenderCurrentState.Companion.fromJson(controller.SendGeneralAction("ijkPlayer_current_state", ""));
        assertTrue(state.isValid());
        assertEquals(ContentInfoEx.MEDIA_TYPE_AUDIO, state.getMediaType());
        assertEquals(1.5f, state.getSpeed(), 0);

        // A document on the phone goes up to the upload server, whose preview the receiver is given.
        UploadServer uploads = new UploadServer(0);
        System.setProperty("upload.url", uploads.url());
        try {
            File doc = File.createTempFile("notes", ".docx");
            Files.write(doc.toPath(), "a document".getBytes(StandardCharsets.UTF_8));
            model.MediaType = 3;
            model.Title = doc.getName();
            model.ResourceUrl = doc.getPath();
            assertTrue(controller.getDpsPlayer().Push(model).isOk);
            String preview = BehindLicence.await(() -> tv.uri().contains("filepreview") ? tv.uri() : null);
            String stored = Uri.parse(preview).getQueryParameter("src");
            assertArrayEquals(Files.readAllBytes(doc.toPath()), Files.readAllBytes(uploads.file(stored).toPath()));
        } finally {
            System.clearProperty("upload.url");
            uploads.close();
        }
    }

    @Test
    public void aReceiverOnAPortNotStartingWith49ConnectsAndGivesItsMirrorPorts() throws Exception {
        tv.stop();
        int port;
        do {
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
        } while (String.valueOf(port).startsWith("49"));
        tv = new TvReceiver("Living room TV", port, ssdpPort).start();
        startBehindLicenceCheck(false);

        assertTrue(controller.getRenderDevice().ConnectByUdnString(tv.udn()).isOk);
        assertEquals("127.0.0.1", GarneLorUtil.remoteDMRIp);
        assertEquals(tv.mirrorSink().port(), GarneLorUtil.remoteRaopPort);
    }

    @Test
    public void pairsByHostPortAndDisconnects() throws Exception {
        // Pairing by six-digit code is the pairing job's test; a host and port skips the directory.
        startBehindLicenceCheck(false);

        assertTrue(controller.getDpsAuther().Connect("127.0.0.1:" + tv.port()).blockingFirst());
        assertEquals("127.0.0.1:" + tv.port(), controller.RemoteUrl());
        assertTrue(tv.isAuthorised());
        assertEquals(tv.mirrorSink().port(), GarneLorUtil.remoteRaopPort);

        controller.Disconnect();
        assertFalse(tv.isAuthorised());
    }

    @Test
    public void sixLetterCodeDecodingToALanAddressReportsTheConnectionError() throws Exception {
        startBehindLicenceCheck(false);

        TestObserver<Boolean> result = controller.getDpsAuther().Connect("aaaabc").test();
        result.assertError(e -> e.getMessage().equals("连接认证异常,请确认网络是否正常!"));
        assertEquals("10.0.0.1:49163", controller.RemoteUrl());
        assertFalse(tv.isAuthorised());
    }

    @Test
    public void shareUrlOfThePhonesServerListsThePhonesPictures() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_0042.bmp");
        values.put(MediaStore.MediaColumns.TITLE, "IMG_0042");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/bmp");
        Uri row = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        byte[] picture = "BM-a-picture-of-the-phone".getBytes(StandardCharsets.UTF_8);
        try (Cursor c = resolver.query(row, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(c.moveToFirst());
            File file = new File(c.getString(0));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), picture);
        }
        nas.stop();
        startBehindLicenceCheck(true);

        String share = controller.getDpsAuther().GetShareQrUrl();
        Uri server = Uri.parse(Uri.parse(share).getQueryParameter("url"));
        assertEquals(GarneLorUtil.getPort(), server.getPort());
        assertEquals(GarneLorUtil.getAuthorizationToken(RuntimeEnvironment.getApplication()), Uri.parse(share).getQueryParameter("token"));
        assertEquals("Test phone", Uri.parse(share).getQueryParameter("name"));

        // The share URL carries the phone's LAN address; here it points at this machine.
        String local = share.replace(server.getHost(), "127.0.0.1");
        assertNotNull(BehindLicence.await(() -> controller.getContentDevice().GetAllOnlineDevicesName().contains("Test phone") ? true : null));
        assertTrue(controller.getDpsAuther().ScanQRCode(local).isOk);
        assertTrue(controller.getContentDevice().ConnectByNamString("Test phone").isOk);
        List<ContentInfoEx> pictures = controller.getContentDevice().GetMediaContent(ContentInfoEx.MEDIA_TYPE_IMAGE);
        assertEquals(1, pictures.size());
        assertEquals("image-" + ContentUris.parseId(row), pictures.get(0).id);
        assertEquals("IMG_0042", pictures.get(0).title);
        assertArrayEquals(picture, Upnp.get(pictures.get(0).resourceUrl));
    }
}
