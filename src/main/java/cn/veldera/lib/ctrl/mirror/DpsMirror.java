/*
 * Drives screen mirroring from this device to a connected receiver over one of two paths. The
 * configuration's translation value picks the path: a DLNA path that announces the stream through
 * DmcClientWraper, or a TCP path that asks the receiver for a mirror port over a socket. Start
 * saves the settings and asks for screen-capture permission. onAfterActivityResult then sizes the
 * video, announces it and binds RecordService, whose connection callback calls startSender to
 * build the TcpSender and start recording once the call count or mode allows. A background event
 * server takes start and stop events from the receiver, and mode flags and ports live as statics
 * in GarneLorUtil.
 */
package cn.veldera.lib.ctrl.mirror;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;

import cn.veldera.lib.DpsMirrorConsts;
import cn.veldera.lib.IDps.IDpsMirror;
import cn.veldera.lib.IDps.IDpsMirrorInner;
import cn.veldera.lib.IDps.IDpsOpenMirrorListener;
import cn.veldera.lib.POCO.MirrorCfg;
import cn.veldera.lib.POCO.ReturnMsg;
import cn.veldera.lib.wozapi.model2.DpsAppNetInfo;
import cn.veldera.lib.wozkit.WozLogger;

import com.garnelor.application.GarneLorUtil;
import com.garnelor.dlna.core.ContentRenderBase;
import com.garnelor.dlna.core.DmcClientWraper;
import com.quareria.mirrorsender.configuration.VideoConfiguration;
import com.quareria.mirrorsender.packer.Packer;
import com.quareria.mirrorsender.packer.TcpPacker;
import com.quareria.mirrorsender.sender.OnSenderListener;
import com.quareria.mirrorsender.sender.Sender;
import com.quareria.mirrorsender.sender.TcpSender;
import com.quareria.mirrorsender.service.RecordService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import net.midezo.yasea.application.UserSettingKey;

/**
 * Also acts as the sender's listener, so TcpSender status callbacks pass through the methods at
 * the end to whatever IDpsOpenMirrorListener is set.
 */
public class DpsMirror implements IDpsMirror, IDpsMirrorInner, OnSenderListener {

    private Context context;
    private MediaProjectionManager mediaProjectionManager;
    private SharedPreferences preferences;
    private ContentRenderBase contentRender;
    private MirrorCfg mirrorCfg;
    private DpsAppNetInfo netInfo;
    /**
     * Counts startSender calls since the last Start; outside plain TCP mode the sender is built
     * only on the call that brings it to 2, and the stop event tears down only at 2.
     */
    private int mirrorStartCount = 0;
    /**
     * Reset to false by Start; the event server skips start events while it is true.
     */
    private boolean mirrorStarting = false;
    /**
     * Set by setConnectDevice and cleared by Disconnect; Start refuses to run while it is false.
     */
    private boolean deviceConnected = false;
    /**
     * Size sent to the receiver in the DLNA announcement; overwritten from the video configuration
     * before each use.
     */
    private int screenWidth = 1280;
    private int screenHeight = 720;
    private IDpsOpenMirrorListener listener = null;
    private ServerSocket eventServer = null;
    private VideoConfiguration videoConfiguration;
    private TcpSender tcpSender;
    private ServiceConnection serviceConnection = null;
    /**
     * Static, as are the socket and its streams, so all instances and request threads share one
     * record service and one receiver connection; sendRequest serialises socket use on the class
     * lock.
     */
    private static RecordService recordService;
    private static Socket socket = null;
    private static OutputStream outputStream = null;
    private static InputStream inputStream = null;

    @Override
    public void init(Context context, DpsAppNetInfo netInfo) {
        this.netInfo = netInfo;
        mirrorCfg = new MirrorCfg(0, 0);
        this.context = context;
        // Start persists the mirror settings to this preferences file.
        preferences = context.getSharedPreferences(UserSettingKey.SpSettingKey, Context.MODE_PRIVATE);
    }

    @Override
    public void of(Context context) {
        this.context = context;
    }

    @Override
    public void setContentRender(ContentRenderBase contentRender) {
        this.contentRender = contentRender;
    }

    @Override
    public ReturnMsg Start(Activity activity, MirrorCfg cfg)
    {
        // A missing netInfo does not block Start here, though onAfterActivityResult later returns
        // early without it.
        if(null != netInfo) {
            if(false == netInfo.getiSupportMirror()) {
                return new ReturnMsg(false, "未授权镜像功能，不可使用");
            }
        }
        if(false == deviceConnected)
        {
            return new ReturnMsg(false, "请先连接设备");
        }
        mirrorCfg = cfg;

        // Translation 0 selects the TCP path with the receiver-side handshake and 1 the DLNA path;
        // any other value leaves the global flags as earlier runs set them.
        if(0 == cfg.getTranslation2Int()) {
            GarneLorUtil.bUseTCPAndroidRev = true;
            GarneLorUtil.bUseTCP = true;
        }
        else if(1 == cfg.getTranslation2Int()) {
            GarneLorUtil.bUseTCPAndroidRev = false;
            GarneLorUtil.bUseTCP = false;
        }
        stopRender();

        // commit writes synchronously, so the settings are stored before the permission dialog
        // opens.
        preferences.edit()
                .putString(UserSettingKey.ResolutionKey, cfg.getResolution())
                .putInt(UserSettingKey.VFPSKey, cfg.getVfps())
                .putString(UserSettingKey.BitrateKey, cfg.getBitrate())
                .putInt(UserSettingKey.TranslationKey, cfg.getTranslation2Int())
                .commit();

        // Resets the start bookkeeping so this session's startSender count begins at 0.
        mirrorStarting      = false;
        mirrorStartCount    = 0;

        // Only launches the system permission dialog; a true result means the request was sent,
        // and the rest happens in onAfterActivityResult.
        int rc = requestScreenCapture(activity);
        if (-1 == rc) {
            return new ReturnMsg(false, "系统版本5.0以下不支持屏幕采集");
        }

        return new ReturnMsg(true, "");
    }

    @Override
    public void Stop()
    {
        // In DLNA mode the receiver is told to stop playback first.
        if (false == GarneLorUtil.bUseTCP)
        {
            DmcClientWraper.sClient.stop("authDevice", 0);
        }
        // Recording stops before the TEARDOWN is queued; the request thread closes the shared
        // socket after reading its reply.
        stopTCPMirror();

        if (true == GarneLorUtil.bUseTCPAndroidRev)
        {
            String msg = "TEARDOWN rtsp://" + GarneLorUtil.remoteDMRIp + "/14911907882457910362 RTSP/1.0\r\nContent-Length: 0\r\nCSeq: 0\r\n\r\n";
            sendRequest(socket, msg);
        }

        // The finally clears the field even if unbindService throws, so a later Stop does not try
        // to unbind again.
        if (null != serviceConnection)
        {
            try {
                context.unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                serviceConnection = null;
            }
        }
    }

    @Override
    public void onAfterActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the capture request with user approval continues; a denial or another request code
        // leaves mirroring unstarted.
        if (DpsMirrorConsts.RECORD_REQUEST_CODE == requestCode && resultCode == Activity.RESULT_OK)
        {
            if(null == netInfo || false == netInfo.getiSupportMirror()) {
                return;
            }

            // The resolution label picks one of three preset builders, with the standard preset as
            // the fallback when neither label appears.
            if(mirrorCfg.getResolution().contains("超清")) {
                videoConfiguration = new VideoConfiguration.SuperHighBuilder().build();
            } else if(mirrorCfg.getResolution().contains("高清")) {
                videoConfiguration = new VideoConfiguration.HighBuilder().build();
            } else {
                videoConfiguration = new VideoConfiguration.StandardBuilder().build();
            }

            int displayWidth    = mirrorCfg.getDisplayWidth();
            int displayHeight   = mirrorCfg.getDisplayHeight();
            GarneLorUtil.displayScale = mirrorCfg.getDisplayScale();
            // With display scaling on the TCP path, the width is recomputed to keep the display's
            // aspect at the preset height. Example: preset 1280x720 and display 1080x2340 give
            // fScale = max(2340/1280, 1080/720) = 1.828, bak_width = 1280, bak_height =
            // ceil(1080/1.828) = 591, width = ceil(1080/(2340/720)) = 333, so the screen size
            // becomes 333x720.
            if (1 == GarneLorUtil.displayScale && true == GarneLorUtil.bUseTCP) {
                float fScaleHeight = (float)displayHeight/(float)videoConfiguration.width;
                float fScaleWidth  = (float)displayWidth/(float)videoConfiguration.height;
                float fScale = Math.max(fScaleHeight, fScaleWidth);
                videoConfiguration.bak_width  = (int) Math.ceil((float)displayHeight/fScale);
                videoConfiguration.bak_height = (int) Math.ceil((float)displayWidth/fScale);

                videoConfiguration.width = (int) Math.ceil((float)displayWidth/((float)displayHeight/(float)videoConfiguration.height));

                screenWidth     = videoConfiguration.width;
                screenHeight    = videoConfiguration.height;
            } else {
                screenWidth     = videoConfiguration.width;
                screenHeight    = videoConfiguration.height;
            }
            // Bitrate and frame rate from the saved config override the preset values.
            videoConfiguration.maxBps = mirrorCfg.getBitrate2Int();
            videoConfiguration.fps    = mirrorCfg.getVfps();

            // Each announcement gives the receiver this device's event address and the screen
            // size; the two modes differ only in the metadata item type, and plain TCP mode
            // announces nothing here.
            if (true == GarneLorUtil.bUseTCPAndroidRev) {
                DmcClientWraper.sClient.setAVTransportURI("authDevice", 0, GarneLorUtil.dlnaIp + ":" + GarneLorUtil.eventPort, "OS=Android&metadata=object.item.raopMirror&screenWidth=" +
                        screenWidth + "&screenHeight=" +
                        screenHeight +
                        "&&");
            }
            else if (false == GarneLorUtil.bUseTCP)
            {
                DmcClientWraper.sClient.setAVTransportURI("authDevice", 0, GarneLorUtil.dlnaIp + ":" + GarneLorUtil.eventPort, "OS=Android&metadata=object.item.mirror&screenWidth=" +
                        screenWidth + "&screenHeight=" +
                        screenHeight +
                        "&&");
            }

            // Binding comes last because the service's connection callback calls startSender,
            // which reads mirrorCfg and the TCP flags set above.
            bindRecordService(resultCode, data);
        }
    }

    @Override
    public int Disconnect() {
        if (false == GarneLorUtil.bUseTCP)
        {
            if (null != DmcClientWraper.sClient)
            {
                DmcClientWraper.sClient.stop("authDevice", 0);
            }
        }
        // playControl is sent in every mode when a client exists, unlike the stop call above,
        // which is DLNA-only.
        if (null != DmcClientWraper.sClient) {
            DmcClientWraper.sClient.playControl("", 6, "0");
        }
        // From here Start refuses until setConnectDevice is called again.
        deviceConnected = false;
        if (true == GarneLorUtil.bUseTCPAndroidRev) {
            String msg = "TEARDOWN rtsp://" + GarneLorUtil.remoteDMRIp + "/14911907882457910362 RTSP/1.0\r\nContent-Length: 0\r\nCSeq: 0\r\n\r\n";
            sendRequest(socket, msg);
        }
        // Closing the server makes the blocked accept in the event thread throw; that thread then
        // sees isClosed and leaves its loop.
        if (null!= eventServer && !eventServer.isClosed())
        {
            try {
                eventServer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public void SetListener(IDpsOpenMirrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void setConnectDevice() {
        deviceConnected = true;
    }

    /*INNER*/
    synchronized private int stopTCPMirror()
    {
        // Synchronized with startSender, so a stop cannot interleave with sender setup; clearing
        // the static field makes the setters below skip the service until it binds again.
        if (null != recordService)
        {
            recordService.stopTCPMirror();
            recordService = null;
        }

        return 0;
    }

    private void stopRender()
    {
        if (null != contentRender)
        {
            contentRender.stop();
        }
    }

    /**
     * Always returns 0; the user's answer arrives later through onAfterActivityResult under
     * RECORD_REQUEST_CODE.
     */
    private int requestScreenCapture(Activity activity) {
        mediaProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
        activity.startActivityForResult(captureIntent, DpsMirrorConsts.RECORD_REQUEST_CODE);
        return 0;
    }

    private void sendRequest(Socket inSocket, String msg) {
        // Each request runs on its own thread, so callers never block on the network; the request
        // itself always goes over the static socket.
        Thread thread = new Thread() {
            public void run() {
                // One lock for all request threads, since they share the static socket.
                synchronized (DpsMirror.class) {
                    try {
                        // The mirror-start request opens a new connection to the receiver's RAOP
                        // port, and a later TEARDOWN reuses the connection it left open.
                        if (true == msg.contains("POST /dps-mirrorstart HTTP/1.1")) {
                            connectSocket(GarneLorUtil.remoteDMRIp, GarneLorUtil.remoteRaopPort);
                        }

                        outputStream.write(msg.getBytes(StandardCharsets.UTF_8));
                        outputStream.flush();

                        byte[] buffer = new byte[1024];
                        int bytesRead;
                        StringBuilder response = new StringBuilder();

                        // A single read of at most 1024 bytes is taken as the whole reply.
                        bytesRead = inputStream.read(buffer);
                        if (bytesRead != -1) {
                            response.append(new String(buffer, 0, bytesRead, StandardCharsets.UTF_8));
                        }

                        if (true == msg.contains("POST /dps-mirrorstart HTTP/1.1")) {
                            // The mirror port is the text between the Mirrorport tags: a reply
                            // holding <Mirrorport>7100</Mirrorport> sets remoteMirrorTCPPort to
                            // 7100, and startSender then connects the sender to it.
                            int start = response.indexOf("<Mirrorport>") + "<Mirrorport>".length();
                            int end = response.indexOf("</Mirrorport>");
                            String port = response.substring(start, end);
                            GarneLorUtil.remoteMirrorTCPPort = Integer.parseInt(port);
                            startSender();
                        }

                        // TEARDOWN ends the session, so the shared socket and its streams are
                        // closed after the reply.
                        if (true == msg.contains("TEARDOWN"))
                        {
                            closeSocket(socket);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure during mirror start, including a missing or non-numeric
                        // port, is reported to the listener as a publish failure.
                        if (msg.contains("POST /dps-mirrorstart HTTP/1.1")) {
                            onPublishFail();
                        }
                    }
                }
            }
        };
        thread.start();
    }

    synchronized private void startSender()
    {
        // The short-circuit matters: in plain TCP mode the counter is not bumped and every call
        // builds a sender; in the other modes the counter rises on each call and only the second
        // call since Start builds one. Example: the service connects (count 1, nothing), then the
        // receiver's start arrives (count 2, sender built).
        if (((false == GarneLorUtil.bUseTCPAndroidRev && true == GarneLorUtil.bUseTCP) || 2 == ++mirrorStartCount))
        {
            TcpPacker packer = new TcpPacker();

            // The configuration is rebuilt from the preset and scaled as in onAfterActivityResult,
            // so the sender gets the same size the receiver was told.
            if (mirrorCfg.getResolution().contains("超清")) {
                videoConfiguration = new VideoConfiguration.SuperHighBuilder().build();
            } else if (mirrorCfg.getResolution().contains("高清")) {
                videoConfiguration = new VideoConfiguration.HighBuilder().build();
            } else {
                videoConfiguration = new VideoConfiguration.StandardBuilder().build();
            }

            int displayWidth    = mirrorCfg.getDisplayWidth();
            int displayHeight   = mirrorCfg.getDisplayHeight();

            GarneLorUtil.displayScale = mirrorCfg.getDisplayScale();
            if (1 == GarneLorUtil.displayScale && true == GarneLorUtil.bUseTCP) {
                float fScaleHeight = (float) displayHeight / (float) videoConfiguration.width;
                float fScaleWidth = (float) displayWidth / (float) videoConfiguration.height;
                float fScale = Math.max(fScaleHeight, fScaleWidth);
                videoConfiguration.bak_width = (int) Math.ceil((float) displayHeight / fScale);
                videoConfiguration.bak_height = (int) Math.ceil((float) displayWidth / fScale);

                videoConfiguration.width = (int) Math.ceil((float) displayWidth / ((float) displayHeight / (float) videoConfiguration.height));

                screenWidth = videoConfiguration.width;
                screenHeight = videoConfiguration.height;
            } else {
                screenWidth = videoConfiguration.width;
                screenHeight = videoConfiguration.height;
            }
            videoConfiguration.maxBps = mirrorCfg.getBitrate2Int();
            videoConfiguration.fps = mirrorCfg.getVfps();

            // Configuration, packer and sender go into the service before startRecording, and each
            // setter is skipped when no service is bound.
            setVideoConfiguration(videoConfiguration);
            setRecordPacker(packer);

            // connect is called before the sender is handed to the service; its status comes back
            // through this class's OnSenderListener methods.
            tcpSender = new TcpSender(context, GarneLorUtil.remoteDMRIp, GarneLorUtil.remoteMirrorTCPPort);
            tcpSender.setSenderListener(this);
            tcpSender.setVideoParams(videoConfiguration);
            tcpSender.connect();
            setRecordSender(tcpSender);

            startRecording();
        }
    }

    private void setVideoConfiguration(VideoConfiguration videoConfiguration)
    {
        if (null != recordService)
        {
            recordService.setVideoConfiguration(videoConfiguration);
        }
    }

    private void setRecordPacker(Packer packer)
    {
        if (null != recordService)
        {
            recordService.setRecordPacker(packer);
        }
    }

    private void setRecordSender(Sender sender)
    {
        if (null != recordService)
        {
            recordService.setRecordSender(sender);
        }
    }

    private void startRecording()
    {
        if (null != recordService)
        {
            recordService.startRecording();
        }
    }

    private void connectSocket(String host, int port) {
        try {
            // Failures are only logged, so the static socket fields keep their earlier values and
            // the write that follows in sendRequest uses whatever streams were left.
            socket = new Socket(host, port);
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeSocket(Socket inSocket) {
        // Closes the shared streams before the given socket; an exception on one close skips the
        // rest.
        try {
            inputStream.close();
            outputStream.close();
            inSocket.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createHandleEventServer()
    {
        // Runs the receiver's event listener on a background thread; if the port cannot be bound,
        // the thread ends and no events are handled.
        Thread thread = new Thread() {
            public void run() {
                try
                {
                    eventServer = new ServerSocket(GarneLorUtil.eventPort);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                Socket eventSocket      = null;
                InputStream in          = null;
                InputStreamReader reader= null;
                BufferedReader br       = null;
                OutputStream out        = null;

                // Handles one connection per pass, and the loop ends only after Disconnect has
                // closed the server.
                while (true)
                {
                    try
                    {
                        if (eventServer.isClosed())
                        {
                            if (null != out) out.close();
                            if (null != br) br.close();
                            if (null != reader) reader.close();
                            if (null != in) in.close();
                            if (null != eventSocket) eventSocket.close();
                            break;
                        }
                        eventSocket = eventServer.accept();
                        in = eventSocket.getInputStream();
                        reader = new InputStreamReader( in );
                        br = new BufferedReader( reader );
                        String line = null;
                        StringBuffer requestHeaderBuffer = new StringBuffer();
                        // Reads until the peer ends its output, so the receiver must half-close or
                        // close before any reply is sent; lines are joined without separators,
                        // which the contains checks below tolerate.
                        while( ( line = br.readLine() ) != null ) {
                            requestHeaderBuffer.append( line );
                        }

                        System.out.println("recv event:" + requestHeaderBuffer.toString());
                        // A start event in DLNA mode starts the sender directly; in handshake mode
                        // it first asks the receiver for a mirror port, and startSender runs when
                        // that reply comes back.
                        if (true == requestHeaderBuffer.toString().contains("POST /eventMirrorStart HTTP/1.1")) {
                            if (true != mirrorStarting) {
                                if (false == GarneLorUtil.bUseTCP) startSender();
                                if (true == GarneLorUtil.bUseTCPAndroidRev) {
                                    String msg = "POST /dps-mirrorstart HTTP/1.1\r\nContent-Length: 0\r\nCSeq: 0\r\n\r\n";
                                    sendRequest(eventSocket, msg);
                                }
                            }
                        } else if (true == requestHeaderBuffer.toString().contains("POST /eventStopByUser HTTP/1.1"))
                        {
                            if (false == GarneLorUtil.bUseTCP)
                            {
                                if (null != DmcClientWraper.sClient)
                                {
                                    DmcClientWraper.sClient.stop("authDevice", 0);
                                }
                            }

                            // The record service is stopped only when the count reached 2, so the
                            // stop is skipped when the sender was never built in the counted
                            // modes.
                            if (2 == mirrorStartCount) {
                                stopTCPMirror();
                            }
                        }

                        // Every request, recognised or not, gets the same bare status line before
                        // the connection is closed in finally.
                        eventSocket.shutdownInput();
                        out = eventSocket.getOutputStream();
                        String strReponse = "HTTP/1.1 200 OK";
                        out.write( strReponse.getBytes() );
                        out.flush();
                        eventSocket.shutdownOutput();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finally {
                        try {
                            if (null != out) out.close();
                            if (null != br) br.close();
                            if (null != reader) reader.close();
                            if (null != in) in.close();
                            if (null != eventSocket) eventSocket.close();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        thread.start();
    }

    private void bindRecordService(int resultCode, Intent data)
    {
        // The connection callback stores the bound service in the static field and calls
        // startSender; a disconnect only clears the connection and leaves recordService set.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                RecordService.RecordBinder binder = (RecordService.RecordBinder) service;
                recordService = binder.getService();
                startSender();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                WozLogger.e("mirrorServiceConnection.onServiceDisconnected();");
                serviceConnection = null;
            }
        };

        // The permission result code and data travel to the service as extras; starting it before
        // binding keeps it running after it is unbound.
        Intent recordIntent = new Intent(context, RecordService.class);
        recordIntent.putExtra("rCode", resultCode);
        recordIntent.putExtra("rData", data);
        context.startService(recordIntent);
        context.bindService(recordIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onConnecting() {
        // Sender callbacks are forwarded to the app listener and dropped when none is set; the
        // five methods below follow the same pattern.
        if (listener != null) {
            listener.onConnecting();
        }
    }

    @Override
    public void onConnected() {
        if (listener != null) {
            listener.onConnected();
        }
    }

    @Override
    public void onDisConnected() {
        if (listener != null) {
            listener.onDisConnected();
        }
    }

    @Override
    public void onPublishFail() {
        if (listener != null) {
            listener.onPublishFail();
        }
    }

    @Override
    public void onNetGood() {
        if (listener != null) {
            listener.onNetGood();
        }
    }

    @Override
    public void onNetBad() {
        if (listener != null) {
            listener.onNetBad();
        }
    }
}
