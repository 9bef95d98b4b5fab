/*
 * Implements a single controller for casting from an Android device. After a network check it
 * starts a local DLNA media server and controller, finds renderers and media servers, and connects
 * to a receiver by QR code, pairing code or device id. It then pushes media to that receiver and
 * polls its playback state. of() creates the one instance and records the Context. Several calls
 * depend on StartService having run, because initServices sets the port, token, servers and DMC
 * client they use. Static fields hold the active render, the chosen media server, the check result
 * and the optional mirror module, and the four inner facade objects returned by the getters all
 * work on that state.
 */
package cn.veldera.lib.ctrlCore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.veldera.lib.IDps.IDpsContentDevice;
import cn.veldera.lib.IDps.IDpsController;
import cn.veldera.lib.IDps.IDpsCtrlPlayer;
import cn.veldera.lib.IDps.IDpsDeviceAuther;
import cn.veldera.lib.IDps.IDpsMirror;
import cn.veldera.lib.IDps.IDpsMirrorInner;
import cn.veldera.lib.IDps.IDpsOpenDmcBrowser;
import cn.veldera.lib.IDps.IDpsOpenPushReady;
import cn.veldera.lib.IDps.IDpsRenderDevice;
import cn.veldera.lib.IpHelper;
import cn.veldera.lib.POCO.PlayerStatus;
import cn.veldera.lib.POCO.PushContentModel;
import cn.veldera.lib.POCO.RenderStatusEx;
import cn.veldera.lib.POCO.ReturnMsg;
import cn.veldera.lib.POCO.StartUpCfg;
import cn.veldera.lib.wozapi.CheckStrategy;
import cn.veldera.lib.wozapi.DSCHttpClient;
import cn.veldera.lib.wozapi.RxUploadFileClient;
import cn.veldera.lib.wozapi.model.FileUploadObserver;
import cn.veldera.lib.wozapi.model.UploadFileResult;
import cn.veldera.lib.wozapi.model2.DpsAppNetInfo;
import cn.veldera.lib.wozkit.Logger.DiskLogAdapter;
import cn.veldera.lib.wozkit.Logger.LogcatLogAdapter;
import cn.veldera.lib.wozkit.UrlHelper;
import cn.veldera.lib.wozkit.WozLogger;
import cn.veldera.lib.wozkit.info.AppInfo;
import cn.veldera.lib.wozkit.info.DeviceInfo;
import cn.veldera.lib.wozkit.info.DpsAppConst;

import com.garnelor.application.GarneLorUtil;
import com.garnelor.dlna.core.ContentDevice;
import com.garnelor.dlna.core.ContentInfoEx;
import com.garnelor.dlna.core.ContentRenderBase;
import com.garnelor.dlna.core.DmcClientWraper;
import com.garnelor.dlna.core.RemoteContentRender;
import com.garnelor.dlna.core.RenderDevice;
import com.garnelor.dlna.service.DMCService;
import com.garnelor.dlna.service.DlnaDevice;
import com.garnelor.dlna.service.PositionInfo;
import com.garnelor.dlna.service.RenderStatus;
import com.garnelor.dlna.service.TransportInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Android 控制对象core
 */
public class MYOUController implements IDpsController, ContentRenderBase.IStatusChangedListener, DmcClientWraper.IDmcBrowserClient {
    /**
     * Overwritten by every of() call and set to null by Close; initServices and the URL builders
     * read it.
     */
    private static Context context;
    /**
     * Created lazily by of() and never reset, so Close followed by of() reuses the same object and
     * its fields.
     */
    private static MYOUController instance = null;
    /**
     * Render of the receiver last connected or pushed to; replaced by pushContent and
     * connectRenderDevice, and read by the player facade, generalAction and the background
     * playback threads.
     */
    private static ContentRenderBase contentRender = null;
    /**
     * Media server whose contents GetMediaContent returns; connectDevice replaces it only when the
     * udn changes.
     */
    private static ContentDevice currentContentDevice;
    /**
     * Result of the startup check, stored by initServices; while it is null, generalAction skips
     * its authorization test.
     */
    private static DpsAppNetInfo netInfo;
    /**
     * Set by useMirror through reflection and null when that module is absent, so every use checks
     * for null first.
     */
    private static IDpsMirror mirror;
    private StartUpCfg startUpCfg;
    /**
     * Last known status, written both by onStatusChanged callbacks and by each Query tick.
     */
    private RenderStatus renderStatus;
    /**
     * Set true only at the end of initServices and false by Close; guards StartService,
     * initServices and the share and poster URL getters.
     */
    private boolean started = false;
    /**
     * Local media server, created only when IsEnableLocaldms is set.
     */
    private MYOUServer server = null;
    /**
     * Set by checkConnection and connectRenderDevice and cleared by Disconnect; Close calls
     * Disconnect only while it is true.
     */
    private boolean connected = false;
    /**
     * Reset for each push by prepareDataSource.
     */
    private RenderStatusEx renderStatusEx = new RenderStatusEx();
    /**
     * Wrapped upnp class element of the latest push; the upload callback reads it later, so a
     * newer push can change what a pending upload uses.
     */
    private String mediaClass = "NOT_IMPLEMENTED";
    // Office documents, which a renderer can only show through the upload and preview server.
    private List<String> fileExtensions = new ArrayList<>(Arrays.asList(".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx"));
    /**
     * Optional callbacks; events that arrive while they are unset are dropped.
     */
    private IDpsOpenDmcBrowser dmcBrowserListener = null;
    private IDpsOpenPushReady pushReadyListener = null;
    /**
     * Facades created once in the constructor; the getters return these same objects.
     */
    private IDpsContentDevice contentDeviceApi;
    private IDpsRenderDevice renderDeviceApi;
    private IDpsDeviceAuther deviceAuther;
    private IDpsCtrlPlayer player;


    /**
     * As inner classes, the facades reach the singleton's fields and private helpers.
     */
    private MYOUController() {
        new GarneLorUtil();
        this.player = new _Player();
        this.deviceAuther = new _DeviceAuther();
        this.renderDeviceApi = new _RenderDevice();
        this.contentDeviceApi = new _ContentDevice();
    }

    /**
     * Stores the Context on every call, even when the instance already exists, and passes it to
     * the mirror module if useMirror has loaded one.
     */
    public static IDpsController of(Context mCtx) {
        context = mCtx;
        if (instance == null) {
            instance = new MYOUController();
        }

        if (null != mirror) {
            ((IDpsMirrorInner) mirror).of(context);
        }

        return instance;
    }

    /**
     * The configuration is applied at call time, but the services start only when the returned
     * Observable is subscribed. The check runs on an io thread, and initServices then runs on the
     * main thread with its result. Once the controller has started, the Observable emits true and
     * completes without checking again.
     */
    @Override
    public Observable<Boolean> StartService(StartUpCfg cfg) {
        if (!started) {
            applyStartUpCfg(cfg);
            return new CheckStrategy().RxCheck(context, cfg.AppSecret, 2, 1, 529, true, 20)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(netInfo -> initServices(netInfo))
                    .map(netInfo -> netInfo != null);
        } else {
            return Observable.create(emitter -> {
                emitter.onNext(true);
                emitter.onComplete();
            });
        }
    }

    @Override
    public StartUpCfg GetStartUpCfg() {
        return startUpCfg;
    }

    /**
     * Disconnects first if connected, then stops the DMC client, its Android service and the local
     * media server according to the startup flags, and drops the Context. It reads startUpCfg
     * whenever a Context is present, so StartService must have been called after of().
     */
    @Override
    public void Close() {
        if (connected) {
            Disconnect();
        }

        if (null != context) {
            if (startUpCfg.IsEnableLocaldmc) {
                DmcClientWraper.stopDMC();
                Intent intent = new Intent(context, DMCService.class);
                context.stopService(intent);
            }

            if (startUpCfg.IsEnableLocaldms) {
                if (null != server) {
                    server.stop();
                }
            }

            context = null;
        }

        started = false;
    }

    /**
     * Outside TCP mode it first sends a stop to the client. It then sends play control 6 with "0",
     * the same control that checkConnection sends with "1". It also disconnects the mirror module
     * when present and returns 0 in every case.
     */
    @Override
    public int Disconnect() {
        if (!GarneLorUtil.bUseTCP) {
            if (null != DmcClientWraper.sClient) {
                DmcClientWraper.sClient.stop("authDevice", 0);
            }
        }
        if (null != DmcClientWraper.sClient) {
            DmcClientWraper.sClient.playControl("", 6, "0");
        }

        connected = false;

        if (null != mirror) {
            mirror.Disconnect();
        }

        return 0;
    }

    @Override
    public boolean IsStartUp() {
        return this.started;
    }

    /**
     * Delegates to generalAction, so the same authorization check applies.
     */
    @Override
    public String SendGeneralAction(String action, String content) {
        return generalAction(action, content);
    }

    @Override
    public IDpsController SetDmcBrowserListener(IDpsOpenDmcBrowser listener) {
        this.dmcBrowserListener = listener;
        return this;
    }

    @Override
    public IDpsController SetPushReady(IDpsOpenPushReady listener) {
        this.pushReadyListener = listener;
        return this;
    }

    @Override
    public IDpsContentDevice getContentDevice() {
        return contentDeviceApi;
    }

    @Override
    public IDpsRenderDevice getRenderDevice() {
        return this.renderDeviceApi;
    }

    @Override
    public IDpsCtrlPlayer getDpsPlayer() {
        return this.player;
    }

    @Override
    public IDpsDeviceAuther getDpsAuther() {
        return this.deviceAuther;
    }

    /**
     * Logs a hint and returns null unless useMirror loaded the module.
     */
    @Override
    public IDpsMirror getDpsMirror() {
        if (null == mirror) {
            WozLogger.i("请在服务启动前使用 useMirror 启动 DpsMirror 模块");
        }

        return mirror;
    }

    /**
     * Loads the mirror implementation by class name, so the controller runs without that module
     * and a missing class is only logged. It must be called before StartService, because
     * initServices sets up the mirror only if it is already present.
     */
    @Override
    public IDpsController useMirror() {
        try {
            Class<?> dpsMirror = Class.forName("cn.veldera.lib.ctrl.mirror.DpsMirror");
            mirror = (IDpsMirror) dpsMirror.newInstance();
        } catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
            WozLogger.e("未引入DpsMirror模块");
        }

        return this;
    }

    /**
     * Host and port last written by one of the connection helpers.
     */
    @Override
    public String RemoteUrl() {
        return GarneLorUtil.remoteDMRIp + ":" + GarneLorUtil.remoteDMRPort;
    }

    /**
     * 扩展接口-通用处理
     */
    private String generalAction(String action, String content) {
        // An explicit false from the check blocks the action, while a missing check result lets it
        // through.
        if (netInfo != null && !netInfo.getiSupportGA()) {
            return "未授权dps://action协议，不可使用";
        }

        // Without a render nothing is sent, and an empty string is returned.
        if (null != contentRender) {
            return contentRender.setGeneralAction(action, content);
        }

        return "";
    }

    /**
     * 推流至指定设备
     */
    private ReturnMsg pushContent(PushContentModel model) {
        // With no known renderers it only starts a search and fails, so the caller has to retry
        // after discovery.
        if (0 == RenderDevice.sDevices.getDeviceCount()) {
            if (null != DmcClientWraper.sClient) {
                DmcClientWraper.sClient.searchDevice(DlnaDevice.DEVICE_TYPE_DMR);
            }

            return new ReturnMsg(false, "未发现DMR设备，正在查找...");
        }

        // Looks only among renderers that discovery has already found.
        RenderDevice renderDevice = RenderDevice.sDevices.findDeviceByUdn(model.DeviceUdn);
        if (renderDevice == null) {
            return new ReturnMsg(false, "未找到指定的DMR设备");
        }

        String renderDeviceId = renderDevice.udnString;

        //连接到远程设备
        contentRender = new RemoteContentRender(renderDeviceId);
        // Each push creates a fresh render for the device and registers this controller for its
        // status events, replacing any earlier render.
        contentRender.setStatusChangedListener(this);

        if (null != mirror) {
            ((IDpsMirrorInner) mirror).setContentRender(contentRender);
        }

        // Stops whatever the receiver is playing and waits 300 ms before setting the new source;
        // an interrupt only cuts the wait short.
        contentRender.stop();
        try {
            Thread.sleep(300l);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Playback starts asynchronously, so a true result only means the request was issued.
        prepareDataSource(model);

        return new ReturnMsg(true, "");
    }

    /**
     * 功能开关应用
     */
    private void applyStartUpCfg(StartUpCfg cfg) {
        // Must run before initServices, which reads startUpCfg. AppId and AuthType replace earlier
        // values only when non-empty, while the secret is always set.
        startUpCfg = cfg;

        GarneLorUtil.enableLocaldmc = startUpCfg.IsEnableLocaldmc;
        GarneLorUtil.isPoster = startUpCfg.IsPoster;

        if (!TextUtils.isEmpty(cfg.AppId)) {
            DpsAppConst.setAppId(cfg.AppId);
        }

        if (!TextUtils.isEmpty(cfg.AuthType)) {
            DpsAppConst.setMacType(cfg.AuthType);
        }

        DpsAppConst.setSecret(cfg.AppSecret);

        WozLogger.isDebug = cfg.IsShowLogger;
        // Adapters are cleared on each call and replaced: LoggerType 1 selects logcat and any
        // other value selects the disk adapter.
        WozLogger.clearLogAdapters();

        if (cfg.LoggerType == 1) {
            WozLogger.addLogAdapter(new LogcatLogAdapter());
        } else {
            WozLogger.addLogAdapter(new DiskLogAdapter());
        }
    }

    /**
     * 准备数据
     */
    private void prepareDataSource(PushContentModel model) {
        // Clears the status left by the previous push.
        renderStatusEx.duration = 0;
        renderStatusEx.errcode = 0;
        renderStatusEx.urlString = null;
        renderStatusEx.state = 0;
        renderStatusEx.progress = 0;
        renderStatusEx.bufferingPercent = 0;
        renderStatusEx.titleString = model.Title;

        // For example, MediaClasString "object.item.videoItem" becomes
        // "<upnp:class>object.item.videoItem</upnp:class>".
        mediaClass = "<upnp:class>" + model.MediaClasString + "</upnp:class>";

        String titleString = renderStatusEx.titleString;
        String extStr = "";
        // The extension comes from the title, not the URL, starting at its last dot. "Q3
        // report.PPTX" gives ".PPTX", which lowercases to a listed type, while a title with no dot
        // gives "" and takes the direct path. The title must not be null.
        int extStrStart = titleString.lastIndexOf(".");
        if (extStrStart != -1) {
            extStr = titleString.substring(extStrStart);
        }

        // Only MEDIA_TYPE_FILE pushes of office documents are uploaded; the same extensions with
        // other media types are sent as plain URLs.
        if (model.MediaType == ContentInfoEx.MEDIA_TYPE_FILE && fileExtensions.contains(extStr.toLowerCase())) {
            uploadAndPreview(model.ResourceUrl);
        } else {
            // PDF and text resources go through the preview page, with the resource URL appended
            // as its src parameter.
            if (extStr.toLowerCase().compareTo(".pdf") == 0 || extStr.toLowerCase().compareTo(".txt") == 0) {
                setDataSource("http://conn.screencast.example/filepreview?src=" + model.ResourceUrl, mediaClass);
            } else {
                setDataSource(model.ResourceUrl, mediaClass);
            }
        }
    }

    /**
     * 上传文件并预览
     */
    private void uploadAndPreview(String path) {
        // If the path is not an existing local file nothing is played, and an upload failure is
        // only printed.
        File file = new File(path);
        if (file.exists()) {
            RxUploadFileClient client = new RxUploadFileClient();
            client.upLoadFile(file, new FileUploadObserver<UploadFileResult>() {

                @Override
                public void onUploadSuccess(UploadFileResult uploadFileResult) {
                    // The preview page gets the file name the upload returned, prefixed with a
                    // slash.
                    String url = "http://conn.screencast.example/filepreview?src=/" + uploadFileResult.getFileName();
                    setDataSource(url, mediaClass);
                }

                @Override
                public void onUploadFail(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onProgress(int progress) {
                    WozLogger.i("上传进度->" + progress);
                }

                @Override
                public void onSubscribe(Disposable d) {

                }
            });
        }
    }

    /**
     * 在后台线程设置播放地址并开始播放
     */
    private void setDataSource(final String url, String mediaClass) {
        // A new thread runs each call so the caller does not wait for setDataSource and play.
        // contentRender is read when the thread runs, so it uses whichever render is current at
        // that moment.
        new Thread() {
            @Override
            public void run() {
                contentRender.setDataSource(url, mediaClass);
                contentRender.play();
            }
        }.start();
    }

    private void initServices(DpsAppNetInfo netInfo) {
        // A second check result, or a repeat call after start, leaves the running services as they
        // are.
        if (started) {
            return;
        }

        MYOUController.netInfo = netInfo;

        AppInfo appInfo = new AppInfo(context);
        GarneLorUtil.setAppID(appInfo.getAppId());
        GarneLorUtil.setDeviceID(new DeviceInfo(context).Id());

        IpHelper ipHelper = new IpHelper();
        // The share and poster URLs advertise this free port.
        GarneLorUtil.setPort(ipHelper.GetFreePort());

        // A new token and server UUID are generated on every start, so share and poster URLs carry
        // different values than those from an earlier run.
        String authToken = UUID.randomUUID().toString();
        String serverUuid = UUID.randomUUID().toString();
        GarneLorUtil.setAuthorizationToken(context, authToken);
        GarneLorUtil.setMediaServerUUID(context, serverUuid);

        // enableFoundDms is set and the media server started only with IsEnableLocaldms; without
        // it Close has no server to stop.
        if (startUpCfg.IsEnableLocaldms) {
            //开启DMS
            GarneLorUtil.enableFoundDms = 1;
            server = new MYOUServer(context);
            if (null != startUpCfg.MediaServerName) {
                server.setMediaServerName(startUpCfg.MediaServerName);
            }
            server.start();
        }

        // With IsEnableLocaldmc the DMC service starts, and this controller becomes the browser
        // client, so device and file events reach the listener set by SetDmcBrowserListener.
        if (startUpCfg.IsEnableLocaldmc) {
            //开启DMC服务以及镜像扩展模块
            Intent intent = new Intent(context, DMCService.class);
            context.startService(intent);

            /**
             * init DMC SDK
             */
            DmcClientWraper.setBrowserClient(this);
            DmcClientWraper.startDMC(context);

            // The mirror module is initialized only here; its event server port is stored in
            // GarneLorUtil.eventPort before init and createHandleEventServer.
            if (null != mirror) {
                GarneLorUtil.eventPort = new IpHelper().GetFreePortBegin(49111);
                mirror.init(context, netInfo);
                ((IDpsMirrorInner) mirror).createHandleEventServer();
            }
        }

        started = true;
    }

    private String getShareUrl() {
        String authToken = GarneLorUtil.getAuthorizationToken(context);
        String deviceName = startUpCfg.MediaServerName;
        String url = GarneLorUtil.getHostIp() + ":" + GarneLorUtil.getPort() + "&token=" + authToken + "&name=" + deviceName;
        url = "http://conn.screencast.example/dmshare?url=http://" + url;
        return url;
    }

    /**
     * Uses the same parameters as getShareUrl but points to the poster page.
     */
    private String getPosterUrl() {
        String authToken = GarneLorUtil.getAuthorizationToken(context);
        String deviceName = startUpCfg.MediaServerName;
        String url = GarneLorUtil.getHostIp() + ":" + GarneLorUtil.getPort() + "&token=" + authToken + "&name=" + deviceName;
        url = "http://conn.screencast.example/poster?url=http://" + url;
        return url;
    }

    /**
     * 识别二维码内容
     */
    private ReturnMsg handleQrCode(String code) {
        // Lowercasing makes the host checks and the remotev2 hex case-insensitive. Because indexOf
        // must be above 0, the host has to appear after the first character, as it does behind a
        // scheme.
        code = code.toLowerCase();

        // Remote links, including remotev2, go to connectRemote, dmshare links go to connectShare,
        // and anything else is rejected.
        if (code.indexOf("conn.screencast.example/remote") > 0 || code.indexOf("conn.tvlink.example/remote") > 0) {
            return connectRemote(code);
        } else if (code.indexOf("conn.screencast.example/dmshare") > 0 || code.indexOf("conn.tvlink.example/dmshare") > 0) {
            return connectShare(code);
        }

        return new ReturnMsg(false, "请扫描云帆投屏连接二维码!");
    }

    /**
     * Strips leading zeros, uses "0" when nothing is left, and parses base 16: "0a" gives 10, "00"
     * gives 0 and "c0" gives 192.
     */
    private int parseHex(String s) {
        String param = s.replaceAll("^(0+)", "");
        if (TextUtils.isEmpty(param)) {
            param = "0";
        }

        return new BigInteger(param, 16).intValue();
    }

    /**
     * 远程连接
     */
    private ReturnMsg connectRemote(String code) {
        if (code.indexOf("conn.screencast.example/remote") > 0 || code.indexOf("conn.tvlink.example/remote") > 0) {
            if (code.indexOf("conn.screencast.example/remotev2") > 0) {
                String token = UrlHelper.GetParams(code).get("token");
                String parms = token.substring(28);
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < 8; i = i + 2) {
                    int ip = parseHex(parms.substring(i, i + 2));
                    sb.append(ip + ".");
                }
                String remoteip = sb.toString();
                // Drops the trailing dot left by the loop.
                remoteip = remoteip.substring(0, remoteip.length() - 1);

                int port = parseHex(token.substring(24, 28));

                GarneLorUtil.remoteDMRIp = remoteip;
                GarneLorUtil.remoteDMRPort = port;
            } else {
                // These links carry the receiver's URL in the url parameter; Uri.getPort returns
                // -1 when that URL has no explicit port.
                String urlstr = UrlHelper.GetParams(code).get("url");

                Uri parseUrl = Uri.parse(urlstr);

                String ip = parseUrl.getHost();
                int port = parseUrl.getPort();
                GarneLorUtil.remoteDMRIp = ip;
                GarneLorUtil.remoteDMRPort = port;
            }

            // In mode 1, checkConnection runs both mirror port queries.
            return this.checkConnection(1);
        }

        return new ReturnMsg(false, "请扫描云帆投屏连接二维码!");
    }

    /**
     * 解析DMS共享二维码地址
     */
    private ReturnMsg connectShare(String code) {
        if (code.indexOf("conn.screencast.example/dmshare") > 0 || code.indexOf("conn.tvlink.example/dmshare") > 0) {
            String urlstr = UrlHelper.GetParams(code).get("url");

            Uri parseUrl = Uri.parse(urlstr);
            String ip = parseUrl.getHost();
            int port = parseUrl.getPort();

            GarneLorUtil.remoteDMRIp = ip;
            GarneLorUtil.remoteDMRPort = port;

            // In mode 3, checkConnection skips the mirror port queries.
            return this.checkConnection(3);
        }

        return new ReturnMsg(false, "请扫描云帆DMS分享二维码!");
    }

    /**
     * 连接检测
     */
    private ReturnMsg checkConnection(int mode) {
        // Sends play control 8 to the receiver stored in GarneLorUtil, then, on success, control 6
        // with "1". After that, except in mode 3, it asks for the mirror port and, in Android TCP
        // receive mode, for the audio port. The message stays the default text unless both
        // controls return 0; it is then empty, the mirror port error or, taking precedence, the
        // audio port error.
        int ret;
        String authText;
        if (null != DmcClientWraper.sClient) {
            ret = DmcClientWraper.sClient.playControl("", 8, "");
            authText = "";
        } else {
            // Without a client, ret is -1 and the result fails.
            authText = "异常错误8!";
            ret = -1;
        }

        String exMsg = "连接认证异常,请确认网络是否正常!";
        if (ret == 0) {
            if (null != DmcClientWraper.sClient) {
                ret = DmcClientWraper.sClient.playControl("", 6, "1");
                if (ret != 0) {
                    authText = "设置认证失败!";
                }
            } else {
                authText = "异常错误6!";
            }

            if (ret == 0) {
                //获取镜像端口
                String mirrorText = authText;
                // Mode 3 (DMS share) skips both mirror port queries. An empty reply to the
                // mirror port query counts as an error text.
                if (null == DmcClientWraper.sClient || (mode != 3
                        && TextUtils.isEmpty(DmcClientWraper.sClient.setGeneralAction("authDevice", 0, "Mirror_GetMirrorPort", "mirror")))) {
                    mirrorText = "获取镜像端口错误!";
                }

                //获取镜像音频端口
                if (mode != 3 && GarneLorUtil.bUseTCPAndroidRev == true && null != DmcClientWraper.sClient
                        && DmcClientWraper.sClient.setGeneralAction("authDevice", 0, "Mirror_GetRaoprPort", "mirror") == null) {
                    // Unlike the mirror check above, only a null reply fails here, and this error
                    // replaces any mirror port error.
                    exMsg = "获取raop端口错误";
                } else {
                    exMsg = mirrorText;
                }
            }
        }

        // The returned flag and the connected field both follow ret > -1.
        connected = ret > -1;
        return new ReturnMsg(ret > -1, exMsg);
    }

    /**
     * Reads six characters as a base-26 number with 'a' as 0, so "aaaaab" gives 1 and "aaaabb"
     * gives 27; any other length returns -1.
     */
    private static int ParseCode(String code) {
        if (6 != code.length()) {
            return -1;
        }

        int index = 0;

        for (int i = 0; i < code.length(); i++) {
            index = index * 26 + (code.charAt(i) - 'a');
        }

        return index;
    }

    /**
     * 由6位配对码解析远程地址与端口
     */
    private int ApplyPairingCode(String pairingCode) {
        int code = ParseCode(pairingCode);
        if (-1 == code) {
            return -1;
        }

        int ip1 = 0;    //高8位
        int ip2 = 16;   //中高8位
        int ip3;        //中低8位
        int ip4;        //低8位
        int port;       //端口号

        if (code >= 0 && code <= 285212671) {//对应 A 类地址
            // Codes 0 to 16 keep every lower octet at 0, codes from 4352 carry a third octet, and
            // codes above 1114111 also carry a second one.
            if (code <= 16) {
                port = 49152 + code;
                ip4 = 0;
                ip3 = 0;
                ip2 = 0;
            } else if (code > 4351) {
                if (code <= 1114111) {
                    ip3 = code / 17 / 256;
                    ip4 = (code - ip3 * 4352) / 17;
                    port = 49152 + code % 17;
                    ip2 = 0;
                } else if (code <= 285212671) {
                    // For example, code 1114112 gives ip2 1, ip3 0, ip4 0 and port 49152, which is
                    // 10.1.0.0.
                    ip2 = code / 17 / 256 / 256;
                    ip3 = (code - ip2 * 1114112) / 17 / 256;
                    ip4 = ((code - ip2 * 1114112) - ip3 * 4352) / 17;
                    port = 49152 + code % 17;
                } else {
                    ip4 = 0;
                    ip3 = 0;
                    ip2 = 0;
                    port = 0;
                }
            } else {
                ip4 = code / 17;
                port = 49152 + code % 17;
                ip3 = 0;
                ip2 = 0;
            }
            ip1 = 10;
        } else if (code >= 285212672 && code <= 303038463) {//对应 B 类地址
            if (code <= 285212688) {
                port = code - 285163520;
                ip4 = 0;
                ip3 = 0;
            } else if (code <= 285217023) {
                ip4 = (code - 285212672) / 17;
                port = 49152 + (code - 285212672) % 17;
                ip3 = 0;
            } else if (code > 286326783) {
                // Past 286326783 the offset code carries a block of 0 to 15 that is added to 16
                // for the second octet, while lower codes keep ip2 at 16.
                if (code <= 303038463) {
                    int block = (code - 285212672) / 17 / 256 / 256;
                    ip3 = ((code - 285212672) - block * 1114112) / 17 / 256;
                    ip4 = (((code - 285212672) - block * 1114112) - ip3 * 4352) / 17;
                    port = 49152 + (code - 285212672) % 17;
                    ip2 = block + 16;
                } else {
                    ip4 = 0;
                    ip3 = 0;
                    ip2 = 0;
                    port = 0;
                }
            } else {
                ip3 = (code - 285212672) / 17 / 256;
                ip4 = ((code - 285212672) - ip3 * 4352) / 17;
                port = 49152 + (code - 285212672) % 17;
            }
            ip1 = 172;
        } else if (code >= 303038464 && code <= 304152575) {//对应 C 类地址
            // Follows the same layout as the 10 range, offset by 303038464 and with the fixed
            // prefix 192.168.
            if (code <= 303038480) {
                port = 49152 + (code - 303038464) % 17;
                ip4 = 0;
                ip3 = 0;
            } else if (code <= 303042815) {
                ip4 = (code - 303038464) / 17;
                port = 49152 + (code - 303038464) % 17;
                ip3 = 0;
            } else if (code > 304152575) {
                ip4 = 0;
                ip3 = 0;
                port = 0;
            } else {
                ip3 = (code - 303038464) / 17 / 256;
                ip4 = ((code - 303038464) - ip3 * 4352) / 17;
                port = 49152 + (code - 303038464) % 17;
            }
            ip1 = 192;
            ip2 = 168;
        } else {
            ip4 = 0;
            ip3 = 0;
            ip2 = 0;
            port = 0;
        }

        String remoteip = ip1 + "." + ip2 + "." + ip3 + "." + ip4;
        GarneLorUtil.remoteDMRIp = remoteip;
        GarneLorUtil.remoteDMRPort = port;
        return port;
    }

    /**
     * 配对码连接
     */
    private Observable<Boolean> connectByCode(String code) {
        return Observable.create(emitter -> {
            if (!TextUtils.isEmpty(code)) {
                if (isNumeric(code)) {
                    DSCHttpClient client = new DSCHttpClient(context);
                    // The port reads -1 while the server lookup is pending.
                    GarneLorUtil.remoteDMRPort = -1;

                    client.GetByPjCode(code)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(pjResult -> {
                                String remoteip = pjResult.ip;
                                int port = Integer.parseInt(pjResult.port);

                                GarneLorUtil.remoteDMRIp = remoteip;
                                GarneLorUtil.remoteDMRPort = port;

                                ReturnMsg connectResult = this.checkConnection(0);
                                if (connectResult.isOk) {
                                    emitter.onNext(true);
                                    emitter.onComplete();
                                } else {
                                    emitter.onError(new Exception(connectResult.errMsg));
                                }
                            }, e -> {
                                emitter.onError(e);
                            });
                } else if (code.contains(":491")) {
                    // Everything before ":491" is the host and everything after the colon is the
                    // port, so the port must start with 491.
                    String ipAddr = code.substring(0, code.indexOf(":491"));
                    String port = code.substring(code.indexOf(":491") + 1);

                    GarneLorUtil.remoteDMRIp = ipAddr;
                    GarneLorUtil.remoteDMRPort = Integer.parseInt(port);

                    ReturnMsg connectResult = this.checkConnection(0);
                    if (connectResult.isOk) {
                        emitter.onNext(true);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new Exception(connectResult.errMsg));
                    }
                } else {
                    // -1 comes only from a code whose length is not six.
                    int port = ApplyPairingCode(code);
                    if (-1 == port) {
                        emitter.onError(new Exception("请输入正确6位投屏码!"));
                        return;
                    }

                    ReturnMsg result = this.checkConnection(0);
                    if (result.isOk) {
                        emitter.onNext(true);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new Exception(result.errMsg));
                    }
                }

            } else {
                emitter.onError(new Exception("请输入投屏码!"));
            }
        });
    }

    /**
     * 检测是否数字
     */
    private boolean isNumeric(String str) {
        // Walks from the last character down and returns true only when every character is an
        // ASCII digit from 0 to 9. An empty string also returns true, but connectByCode rejects
        // empty codes first.
        int i = str.length();

        do {
            if (--i < 0) {
                return true;
            }
        }
        while (str.charAt(i) >= 48 && str.charAt(i) <= 57);

        return false;
    }

    /**
     * These three DMC client callbacks are forwarded to the listener set by SetDmcBrowserListener,
     * or dropped when none is set.
     */
    @Override
    public void DMCServiceStatusNotify(int status) {
        if (null != dmcBrowserListener) {
            dmcBrowserListener.DMCServiceStatusNotify(status);
        }
    }

    @Override
    public void DlnaDeviceStatusNotify(DlnaDevice device) {
        if (null != dmcBrowserListener) {
            dmcBrowserListener.DlnaDeviceStatusNotify(device);
        }
    }

    @Override
    public void DlnaFilesNotify(String containerName, int updateID, int startIndex, int totalCount, int countReturned) {
        if (null != dmcBrowserListener) {
            dmcBrowserListener.DlnaFilesNotify(containerName, updateID, startIndex, totalCount, countReturned);
        }
    }

    @Override
    public void onStatusChanged(RenderStatus renderStatus) {
        // Stores the status reported by the render and forwards it to the push-ready listener.
        this.renderStatus = renderStatus;

        if (null != pushReadyListener) {
            pushReadyListener.ready(renderStatus);
        }
    }

    /**
     * Uses the same discovery guard as pushContent and refuses a device that reports no remote
     * desktop support. On success it replaces the active render, asks the receiver for the mirror
     * and audio ports, hands the render to the mirror module and marks the controller connected.
     */
    private ReturnMsg connectRenderDevice(RenderDevice device) {
        if (0 == RenderDevice.sDevices.getDeviceCount()) {
            if (null != DmcClientWraper.sClient) {
                DmcClientWraper.sClient.searchDevice(DlnaDevice.DEVICE_TYPE_DMR);
            }

            return new ReturnMsg(false, "未发现DMR设备，正在查找...");
        }

        if (device == null) {
            return new ReturnMsg(false, "未发现指定设备");
        }

        if (device.bSupportRemoteDesktop == 0) {
            return new ReturnMsg(false, "不支持镜像，请安装云帆投屏TV端");
        }

        String renderDeviceId = device.udnString;

        //连接到远程设备
        contentRender = new RemoteContentRender(renderDeviceId);
        contentRender.setStatusChangedListener(this);

        //连接到远程设备后，获取镜像的控制连接端口
        contentRender.setGeneralAction("Mirror_GetMirrorPort", "mirror");
        //连接到远程设备后，获取镜像的音频控制连接端口
        contentRender.setGeneralAction("Mirror_GetRaoprPort", "mirror");

        if (null != mirror) {
            ((IDpsMirrorInner) mirror).setContentRender(contentRender);
        }

        connected = true;
        if (null != mirror) {
            ((IDpsMirrorInner) mirror).setConnectDevice();
        }

        return new ReturnMsg(true, "");
    }

    /**
     * Renderer facade over the shared RenderDevice.sDevices list.
     */
    public class _RenderDevice implements IDpsRenderDevice {

        @Override
        public ArrayList<RenderDevice> GetAllOnlineDevices() {
            return loadDevices();
        }

        @Override
        public ReturnMsg ConnectByNamString(String devName) {
            return connectRenderDevice(RenderDevice.sDevices.findDeviceByName(devName));
        }

        @Override
        public ReturnMsg ConnectByUdnString(String udn) {
            return connectRenderDevice(RenderDevice.sDevices.findDeviceByUdn(udn));
        }

        /**
         * An empty list means nothing has been found yet; a DMR search starts so a later call can
         * return results.
         */
        private ArrayList<RenderDevice> loadDevices() {
            if (0 == RenderDevice.sDevices.getDeviceCount()) {
                if (null != DmcClientWraper.sClient) {
                    DmcClientWraper.sClient.searchDevice(DlnaDevice.DEVICE_TYPE_DMR);
                }

                return new ArrayList<>();
            }

            return RenderDevice.sDevices.getAllDevices();
        }
    }

    public class _ContentDevice implements IDpsContentDevice {
        @Override
        public ReturnMsg ConnectByNamString(String devName) {
            return connectDevice(ContentDevice.sDevices.findDeviceByName(devName));
        }

        @Override
        public ReturnMsg ConnectByUdnString(String udn) {
            return connectDevice(ContentDevice.sDevices.findDeviceByUdn(udn));
        }

        @Override
        public ArrayList<ContentInfoEx> GetMediaContent(int type) {
            return getContents(type);
        }

        @Override
        public List<String> GetAllOnlineDevicesName() {
            return loadDeviceNames();
        }

        /**
         * Behaves like loadDevices but returns only the names, as a mutable list that is empty
         * while a DMS search runs.
         */
        private List<String> loadDeviceNames() {
            if (0 == ContentDevice.sDevices.getDeviceCount()) {
                if (null != DmcClientWraper.sClient) {
                    DmcClientWraper.sClient.searchDevice(DlnaDevice.DEVICE_TYPE_DMS);
                }

                String[] arr = {};
                List<String> list = new ArrayList<String>();
                Collections.addAll(list, arr);

                return list;
            }

            String[] arr = ContentDevice.sDevices.getOnlineDeviceNames();
            List<String> list = new ArrayList<String>();
            Collections.addAll(list, arr);

            return list;
        }

        @Override
        public ArrayList<ContentDevice> GetAllOnlineDevices() {
            return loadDevices();
        }

        private ArrayList<ContentDevice> loadDevices() {
            if (0 == ContentDevice.sDevices.getDeviceCount()) {
                if (null != DmcClientWraper.sClient) {
                    DmcClientWraper.sClient.searchDevice(DlnaDevice.DEVICE_TYPE_DMS);
                }

                return new ArrayList<>();
            }

            return ContentDevice.sDevices.getAllDevices();
        }

        /**
         * A device that is not found reports offline. Connecting to the same udn again keeps the
         * loaded contents; a new device replaces currentContentDevice and is asked to refresh
         * through the DMC client.
         */
        private ReturnMsg connectDevice(ContentDevice device) {
            if (null == device) {
                return new ReturnMsg(false, "设备已离线");
            }

            boolean needreload = false;
            if (null == currentContentDevice || !currentContentDevice.udnString.equals(device.udnString)) {
                needreload = true;
            }

            if (needreload == true) {
                currentContentDevice = device;
                currentContentDevice.updateContent(DmcClientWraper.sClient, -1, -1, -1, -1);
            }

            return new ReturnMsg(true, "连接成功");
        }

        /**
         * Returns the category's contents from the current device, or an empty list before any
         * device is connected.
         */
        private ArrayList<ContentInfoEx> getContents(int category) {
            if (currentContentDevice != null) {
                return currentContentDevice.getContents(category);
            }

            return new ArrayList<>();
        }
    }

    /**
     * QR and pairing entry points; both end in checkConnection after storing the receiver in
     * GarneLorUtil.
     */
    public class _DeviceAuther implements IDpsDeviceAuther {
        @Override
        public ReturnMsg ScanQRCode(String code) {
            if (TextUtils.isEmpty(code)) {
                return new ReturnMsg(false, "请扫描云帆投屏连接二维码!");
            } else {
                return handleQrCode(code);
            }
        }

        @Override
        public Observable<Boolean> Connect(String code) {
            return connectByCode(code);
        }

        @Override
        public String GetShareQrUrl() {
            // Returns empty until initServices has run, because the URL needs its port and token.
            if (!started) {
                return "";
            } else {
                return getShareUrl();
            }
        }

        /**
         * Uses the same guard as GetShareQrUrl.
         */
        public String GetPosterUrl() {
            if (!started) {
                return "";
            } else {
                return getPosterUrl();
            }
        }
    }

    public class _Player implements IDpsCtrlPlayer {
        /**
         * Checks only that a render exists, not the connected flag, so commands still reach the
         * last render after Disconnect.
         */
        private boolean isConnected() {
            if (null == contentRender) {
                WozLogger.i("未连接接收端");
                return false;
            } else {
                return true;
            }
        }

        @Override
        public void setMute(boolean mute) {
            if (isConnected()) {
                contentRender.setMute("Master", mute);
            }
        }

        @Override
        public void SetSpeed(String speed) {
            if (isConnected()) {
                // Goes through generalAction, so it is blocked when the check result forbids
                // general actions.
                generalAction("ijkPlayer_setOption_setSpeed", speed);
            }
        }

        @Override
        public void SetSeek(int msec) {
            if (isConnected()) {
                contentRender.seek(msec);
            }
        }

        @Override
        public void SetVolume(int level) {
            if (isConnected()) {
                contentRender.setVolume("Master", level);
            }
        }

        @Override
        public void Stop() {
            if (isConnected()) {
                contentRender.stop();
            }
        }

        @Override
        public void Play() {
            if (isConnected()) {
                contentRender.play();
            }
        }

        @Override
        public void Pause() {
            if (isConnected()) {
                contentRender.pause();
            }
        }

        @Override
        public ReturnMsg Push(PushContentModel pcModel) {
            return pushContent(pcModel);
        }

        @Override
        public ReturnMsg PushVideo(String video, String title, RenderDevice renderDevice) {
            // renderDevice must be non-null. These helpers never use MEDIA_TYPE_FILE, so office
            // documents are uploaded only through Push.
            PushContentModel pcModel = new PushContentModel();
            pcModel.ResourceUrl = video;
            pcModel.Title = title;
            pcModel.DeviceUdn = renderDevice.udnString;
            pcModel.MediaType = ContentInfoEx.MEDIA_TYPE_VIDEO;
            pcModel.MediaClasString = "object.item.videoItem";

            return pushContent(pcModel);
        }

        @Override
        public ReturnMsg PushAudio(String audio, String title, RenderDevice renderDevice) {
            PushContentModel pcModel = new PushContentModel();
            pcModel.ResourceUrl = audio;
            pcModel.Title = title;
            pcModel.DeviceUdn = renderDevice.udnString;
            pcModel.MediaType = ContentInfoEx.MEDIA_TYPE_AUDIO;
            pcModel.MediaClasString = "object.item.audioItem";

            return pushContent(pcModel);
        }

        @Override
        public ReturnMsg PushImage(String imgUrl, String title, RenderDevice renderDevice) {
            PushContentModel pcModel = new PushContentModel();
            pcModel.MediaType = ContentInfoEx.MEDIA_TYPE_IMAGE;
            pcModel.Title = title;
            pcModel.DeviceUdn = renderDevice.udnString;
            pcModel.ResourceUrl = imgUrl;
            pcModel.MediaClasString = "object.item.imageItem";

            return pushContent(pcModel);
        }

        @Override
        public Observable<PlayerStatus> Query() {
            // Polls immediately and then every second on the default interval scheduler of RxJava,
            // querying the current render synchronously on each tick.
            return Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                    .map(v -> {
                        PlayerStatus playerStatus = new PlayerStatus();

                        try {
                            // State stays -1 when there is no render or the transport state is
                            // null or empty.
                            playerStatus.state = -1;
                            if (null != contentRender) {
                                TransportInfo transportInfo = contentRender.getTransportInfo();
                                if (transportInfo != null && transportInfo.state != null) {
                                    RenderStatus transportStatus = new RenderStatus();

                                    if (transportInfo.state.length() != 0) {
                                        transportStatus.stateString = transportInfo.state;
                                        // Unlisted transport states leave transportStatus.state as
                                        // constructed. NO_MEDIA_PRESENT maps to -1, the same value
                                        // used when there is no render.
                                        if (transportInfo.state.equals("STOPPED")) {
                                            transportStatus.state = 0;
                                        } else if (transportInfo.state.equals("PLAYING")) {
                                            transportStatus.state = 1;
                                        } else if (transportInfo.state.equals("PAUSED_PLAYBACK")) {
                                            transportStatus.state = 2;
                                        } else if (transportInfo.state.equals("NO_MEDIA_PRESENT")) {
                                            transportStatus.state = -1;
                                        }

                                        // Overwrites the same field that onStatusChanged writes.
                                        renderStatus = transportStatus;

                                        playerStatus.state = renderStatus.state;
                                    }
                                }

                                // Position and volume are fetched only while playing or paused.
                                if (playerStatus.state == 1 || playerStatus.state == 2) {
                                    PositionInfo positionInfo = contentRender.getPositionInfo();

                                    if (positionInfo != null) {
                                        // A missing or empty duration becomes "0:0:0", which
                                        // parses to 0.
                                        playerStatus.durationStr = positionInfo.duration != null && positionInfo.duration.length() != 0 ? positionInfo.duration : "0:0:0";
                                        playerStatus.duration = parseDuration(playerStatus.durationStr);

                                        playerStatus.progressStr = positionInfo.relTime;
                                        playerStatus.progress = parseDuration(positionInfo.relTime);
                                        playerStatus.trackURI = positionInfo.trackURI;
                                    }

                                    playerStatus.volume = contentRender.getVolume("Master");
                                }
                                return playerStatus;
                            } else {
                                playerStatus.state = -1;
                                return playerStatus;
                            }
                        } catch (Exception e) {
                            // Any failure, such as a malformed time string, returns what was
                            // filled in so far instead of ending the stream.
                            return playerStatus;
                        }
                    });
        }

        /**
         * Parses both the track duration and the relative time.
         */
        private int parseDuration(String duration) {
            int timeInSeconds = 0;
            String[] h_m_s = duration.trim().split(":");
            int hours = Integer.parseInt(h_m_s[0].trim());
            int minites = Integer.parseInt(h_m_s[1].trim());
            int seconds = Integer.parseInt(h_m_s[2].trim().split("\\.")[0]);
            // Expects H:M:S with integer parts, so "1:02:03" gives 3723; a fraction of a second,
            // as in "03.5", is dropped. Fewer than three parts or a null relTime throws, and Query
            // catches it.
            timeInSeconds = hours * 60 * 60 + minites * 60 + seconds;
            return timeInSeconds;
        }
    }
}
