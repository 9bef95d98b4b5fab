// Stand-in for the native DLNA library "garnelor" (libgarnelor, loaded by GarneLorUtil): the native_* methods of
// com.garnelor.dlna.service.DMCService, the control point. Discovery sends a unicast M-SEARCH to each host:port of
// the setting ssdp.targets (and to the phone's own media server when DMS discovery is enabled), reads the device
// descriptions and reports devices to the service's observer; control goes as SOAP over HTTP (AVTransport,
// RenderingControl, ConnectionManager, ContentDirectory Browse, the vendor's GeneralControl). Only 127.0.0.0/8 is
// reachable: any other address fails as with no route. Registered as a Robolectric shadow (robolectric.properties).
package stubs.garnelor;

import android.util.Log;

import cn.veldera.lib.wozapi.Endpoints;

import com.garnelor.dlna.service.ContentInfo;
import com.garnelor.dlna.service.DlnaDevice;
import com.garnelor.dlna.service.PositionInfo;
import com.garnelor.dlna.service.TransportInfo;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.devices.Upnp;

@Implements(className = "com.garnelor.dlna.service.DMCService", isInAndroidSdk = false)
public class ShadowDMCService extends ShadowService {
    private static final String TAG = "garnelor";

    /** A device found by discovery: what the observer is told, and where its services answer. */
    private static final class Device {
        final DlnaDevice info = new DlnaDevice();
        String location;
        final Map<String, String> controls = new LinkedHashMap<>();
    }

    /** How long a device has to answer a search before it counts as gone. */
    private static final long ANSWER_WINDOW_MS = 3000;

    // One native library per process: its state is static.
    private static final Object LOCK = new Object();
    private static final Map<String, Device> devices = new LinkedHashMap<>();
    /** When each device (by UDN) last answered a search. */
    private static final Map<String, Long> lastSeen = new LinkedHashMap<>();
    private static Object observer;
    private static DatagramSocket socket;
    private static ExecutorService worker;
    private static int enableDms;
    private static String userAgent = "garnelor";

    @Implementation
    protected void native_dmc_add_remove_DMCObserver(@ClassName("com.garnelor.dlna.service.DMCService$IDMCObserver") Object obs, boolean add) {
        synchronized (LOCK) {
            if (add) {
                if (observer != null && observer != obs) {
                    // Another service instance took over without its exit: its devices are not this one's.
                    devices.clear();
                    lastSeen.clear();
                }
                observer = obs;
            } else if (observer == obs) {
                observer = null;
            }
        }
    }

    @Implementation
    protected void native_dmcSetInfo(String appID, String deviceID) {
        userAgent = "garnelor/1.0 (" + appID + "; " + deviceID + ")";
    }

    @Implementation
    protected void native_dmcSetEnableDms(int enable) {
        enableDms = enable;
    }

    @Implementation
    protected int native_dmcStart(String stringHostIP, int portHost, int nbMaxDevices) {
        synchronized (LOCK) {
            if (socket != null) {
                return 0;
            }
            try {
                socket = new DatagramSocket(new InetSocketAddress(Upnp.loopback(), 0));
            } catch (IOException e) {
                Log.e(TAG, "dmc start: " + e);
                return -1;
            }
            worker = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "garnelor-dmc");
                t.setDaemon(true);
                return t;
            });
            DatagramSocket s = socket;
            ExecutorService w = worker;
            Thread t = new Thread(() -> receive(s, w), "garnelor-ssdp");
            t.setDaemon(true);
            t.start();
            Log.i(TAG, "dmc started on " + stringHostIP + ":" + portHost + ", ssdp " + s.getLocalPort());
            return 0;
        }
    }

    @Implementation
    protected int native_dmcExit() {
        synchronized (LOCK) {
            if (socket != null) {
                socket.close();
                socket = null;
                worker.shutdownNow();
                worker = null;
            }
            devices.clear();
            lastSeen.clear();
            return 0;
        }
    }

    @Implementation
    protected void native_dmcSearchNetwork(int deviceType) {
        DatagramSocket s;
        ExecutorService w;
        synchronized (LOCK) {
            s = socket;
            w = worker;
        }
        if (s == null) {
            return;
        }
        long sent = System.nanoTime();
        String st = deviceType == DlnaDevice.DEVICE_TYPE_DMR ? Upnp.DMR_TYPE
                : deviceType == DlnaDevice.DEVICE_TYPE_DMS ? Upnp.DMS_TYPE : "ssdp:all";
        List<String> targets = new ArrayList<>();
        String setting = Endpoints.get("ssdp.targets");
        if (setting != null) {
            for (String t : setting.split(",")) {
                if (!t.trim().isEmpty()) {
                    targets.add(t.trim());
                }
            }
        }
        int own = ShadowDMSService.ssdpPort();
        if (enableDms == 1 && own > 0) {
            targets.add("127.0.0.1:" + own);
        }
        for (String t : targets) {
            int colon = t.lastIndexOf(':');
            String host = colon < 0 ? t : t.substring(0, colon);
            if (!Upnp.isLoopback(host) || colon < 0) {
                Log.e(TAG, "M-SEARCH to " + t + ": No route to host");
                continue;
            }
            byte[] b = Upnp.mSearch(st, t, userAgent).getBytes(StandardCharsets.UTF_8);
            try {
                s.send(new DatagramPacket(b, b.length, new InetSocketAddress(host, Integer.parseInt(t.substring(colon + 1)))));
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "M-SEARCH to " + t + ": " + e);
            }
        }
        Thread check = new Thread(() -> {
            try {
                Thread.sleep(ANSWER_WINDOW_MS);
                w.execute(() -> dropSilent(deviceType, sent));
            } catch (InterruptedException | RuntimeException e) {
                // stopped meanwhile
            }
        }, "garnelor-search");
        check.setDaemon(true);
        check.start();
    }

    /** Devices of the searched type that have not answered since the search have left: the observer is told. */
    private static void dropSilent(int deviceType, long sent) {
        List<Device> gone = new ArrayList<>();
        synchronized (LOCK) {
            for (Device d : new ArrayList<>(devices.values())) {
                Long seen = lastSeen.get(d.info.udnString);
                if ((deviceType == DlnaDevice.DEVICE_TYPE_UNKNOWN || d.info.deviceType == deviceType) && (seen == null || seen - sent < 0)) {
                    devices.remove(d.info.udnString);
                    gone.add(d);
                }
            }
        }
        for (Device d : gone) {
            d.info.isOnline = false;
            notifyDevice(d.info);
        }
    }

    private static void receive(DatagramSocket s, ExecutorService w) {
        byte[] buf = new byte[2048];
        while (!s.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                s.receive(p);
                String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                // Only search answers are handled; NOTIFY messages (alive, byebye) that reach this
                // socket are dropped.
                if (msg.startsWith("HTTP/1.1 200")) {
                    Map<String, String> h = Upnp.headers(msg);
                    String usn = h.get("USN");
                    if (usn != null) {
                        synchronized (LOCK) {
                            lastSeen.put(usn.contains("::") ? usn.substring(0, usn.indexOf("::")) : usn, System.nanoTime());
                        }
                    }
                    w.execute(() -> found(h.get("LOCATION"), h.get("USN")));
                }
            } catch (IOException | RuntimeException e) {
                if (!s.isClosed()) {
                    Log.e(TAG, "ssdp receive: " + e);
                }
            }
        }
    }

    /** A search answer: reads the description of a new or moved device and tells the observer. */
    private static void found(String location, String usn) {
        if (location == null || usn == null) {
            return;
        }
        String udn = usn.contains("::") ? usn.substring(0, usn.indexOf("::")) : usn;
        Device d;
        synchronized (LOCK) {
            d = devices.get(udn);
        }
        if (d == null || !location.equals(d.location)) {
            try {
                d = describe(location);
            } catch (IOException e) {
                Log.e(TAG, "description " + location + ": " + e);
                return;
            }
            synchronized (LOCK) {
                devices.put(d.info.udnString, d);
            }
        }
        notifyDevice(d.info);
    }

    private static Device describe(String location) throws IOException {
        Document doc = Upnp.parse(Upnp.get(location));
        Element dev = doc == null ? null : Upnp.first(doc.getDocumentElement(), "device");
        if (dev == null) {
            throw new IOException("not a device description");
        }
        Device d = new Device();
        d.location = location;
        d.info.typeString = Upnp.text(dev, "deviceType");
        d.info.nameString = Upnp.text(dev, "friendlyName");
        d.info.udnString = Upnp.text(dev, "UDN");
        String base = Upnp.text(doc.getDocumentElement(), "URLBase");
        URL baseUrl = new URL(base == null || base.isEmpty() ? location : base);
        Element list = Upnp.first(dev, "serviceList");
        List<String> types = new ArrayList<>();
        for (Element svc : list == null ? new ArrayList<Element>() : Upnp.children(list, "service")) {
            String type = Upnp.text(svc, "serviceType");
            types.add(type);
            d.controls.put(type, new URL(baseUrl, Upnp.text(svc, "controlURL")).toString());
        }
        d.info.serviceTypes = types.toArray(new String[0]);
        d.info.isOnline = true;
        d.info.confirmTypes();
        return d;
    }

    private static void notifyDevice(DlnaDevice info) {
        invoke("deviceUpdateNotify", new Class<?>[]{DlnaDevice.class}, new DlnaDevice(info));
    }

    private static void invoke(String name, Class<?>[] types, Object... args) {
        Object obs;
        synchronized (LOCK) {
            obs = observer;
        }
        if (obs == null) {
            return;
        }
        try {
            Class<?> itf = Class.forName("com.garnelor.dlna.service.DMCService$IDMCObserver", false, obs.getClass().getClassLoader());
            Method m = itf.getDeclaredMethod(name, types);
            m.setAccessible(true);
            m.invoke(obs, args);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "observer " + name + ": " + e);
        }
    }

    @Implementation
    protected DlnaDevice[] native_dmcGetDLNADevice(int deviceType) {
        List<DlnaDevice> l = new ArrayList<>();
        synchronized (LOCK) {
            for (Device d : devices.values()) {
                if (deviceType == DlnaDevice.DEVICE_TYPE_UNKNOWN || d.info.deviceType == deviceType) {
                    l.add(new DlnaDevice(d.info));
                }
            }
        }
        return l.toArray(new DlnaDevice[0]);
    }

    @Implementation
    protected String native_dmcGetDeviceActionUrl(String udn, String gcs) {
        synchronized (LOCK) {
            Device d = devices.get(udn);
            return d == null ? null : d.controls.get(gcs);
        }
    }

    /** Calls a service of a discovered device; a device that refuses the connection has left and is reported so. */
    private static Map<String, String> callDevice(String udn, String service, String action, String... args) throws IOException {
        Device d;
        synchronized (LOCK) {
            d = devices.get(udn);
        }
        String url = d == null ? null : d.controls.get(service);
        if (url == null) {
            throw new Upnp.CallFailed(d == null ? "unknown device " + udn : udn + " has no " + service, 0);
        }
        try {
            return Upnp.call(url, service, action, args);
        } catch (ConnectException e) {
            synchronized (LOCK) {
                devices.remove(udn);
            }
            d.info.isOnline = false;
            notifyDevice(d.info);
            throw e;
        }
    }

    private static int status(String what, IOException e) {
        Log.e(TAG, what + ": " + e.getMessage());
        return -1;
    }

    /** After a transport change, reports the renderer's state as an AVTransport event would. */
    private static void transportChanged(String udn) {
        ExecutorService w;
        synchronized (LOCK) {
            w = worker;
        }
        if (w == null) {
            return;
        }
        w.execute(() -> {
            try {
                Map<String, String> t = callDevice(udn, Upnp.AVT, "GetTransportInfo", "InstanceID", "0");
                Map<String, String> p = callDevice(udn, Upnp.AVT, "GetPositionInfo", "InstanceID", "0");
                invoke("AVTStatusChangesNotify", new Class<?>[]{String.class, String.class, String.class, String.class, String.class},
                        udn, nz(p.get("TrackURI")), nz(t.get("CurrentTransportState")), nz(t.get("CurrentTransportStatus")), nz(p.get("TrackDuration")));
            } catch (IOException e) {
                Log.e(TAG, "transport state of " + udn + ": " + e.getMessage());
            }
        });
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private interface Call {
        void run() throws IOException;
    }

    /** 0 when the call goes through, else -1 with its failure logged. */
    private static int done(String what, Call call) {
        try {
            call.run();
            return 0;
        } catch (IOException e) {
            return status(what, e);
        }
    }

    private static int avt(String udn, String action, String... args) {
        int result = done(action + " " + udn, () -> callDevice(udn, Upnp.AVT, action, args));
        if (result == 0) {
            transportChanged(udn);
        }
        return result;
    }

    @Implementation
    protected int native_dmcSetAVTransportURI(String udn, int instanceID, String uri, String metadata) {
        return avt(udn, "SetAVTransportURI", "InstanceID", String.valueOf(instanceID), "CurrentURI", uri, "CurrentURIMetaData", metadata);
    }

    @Implementation
    protected int native_dmcPlay(String udn, int instanceID, String speed) {
        return avt(udn, "Play", "InstanceID", String.valueOf(instanceID), "Speed", speed);
    }

    @Implementation
    protected int native_dmcPause(String udn, int instanceID) {
        return avt(udn, "Pause", "InstanceID", String.valueOf(instanceID));
    }

    @Implementation
    protected int native_dmcStop(String udn, int instanceID) {
        return avt(udn, "Stop", "InstanceID", String.valueOf(instanceID));
    }

    @Implementation
    protected int native_dmcSeek(String udn, int instanceID, String unit, String target) {
        return avt(udn, "Seek", "InstanceID", String.valueOf(instanceID), "Unit", unit, "Target", target);
    }

    @Implementation
    protected TransportInfo native_dmcGetTransportInfo(String udn, int instanceID) {
        try {
            TransportInfo info = new TransportInfo();
            info.state = callDevice(udn, Upnp.AVT, "GetTransportInfo", "InstanceID", String.valueOf(instanceID)).get("CurrentTransportState");
            return info;
        } catch (IOException e) {
            status("GetTransportInfo " + udn, e);
            return null;
        }
    }

    @Implementation
    protected PositionInfo native_dmcGetPositionInfo(String udn, int instanceID) {
        try {
            Map<String, String> r = callDevice(udn, Upnp.AVT, "GetPositionInfo", "InstanceID", String.valueOf(instanceID));
            PositionInfo info = new PositionInfo();
            info.duration = r.get("TrackDuration");
            info.relTime = r.get("RelTime");
            info.trackURI = r.get("TrackURI");
            return info;
        } catch (IOException e) {
            status("GetPositionInfo " + udn, e);
            return null;
        }
    }

    @Implementation
    protected String native_dmcGetCurrentTransportActions(String udn, int instanceID) {
        try {
            return callDevice(udn, Upnp.AVT, "GetCurrentTransportActions", "InstanceID", String.valueOf(instanceID)).get("Actions");
        } catch (IOException e) {
            status("GetCurrentTransportActions " + udn, e);
            return null;
        }
    }

    @Implementation
    protected int native_dmcSetVolume(String udn, int instanceID, String channel, int desiredVolume) {
        return done("SetVolume " + udn, () -> callDevice(udn, Upnp.RCS, "SetVolume", "InstanceID", String.valueOf(instanceID), "Channel", channel, "DesiredVolume", String.valueOf(desiredVolume)));
    }

    @Implementation
    protected int native_dmcGetVolume(String udn, int instanceID, String channel) {
        try {
            return Integer.parseInt(callDevice(udn, Upnp.RCS, "GetVolume", "InstanceID", String.valueOf(instanceID), "Channel", channel).get("CurrentVolume").trim());
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "GetVolume " + udn + ": " + e.getMessage());
            return -1;
        }
    }

    @Implementation
    protected int native_dmcSetMute(String udn, int instanceID, String channel, int desiredMute) {
        return done("SetMute " + udn, () -> callDevice(udn, Upnp.RCS, "SetMute", "InstanceID", String.valueOf(instanceID), "Channel", channel, "DesiredMute", String.valueOf(desiredMute)));
    }

    @Implementation
    protected int native_dmcGetMute(String udn, int instanceID, String channel) {
        try {
            String m = callDevice(udn, Upnp.RCS, "GetMute", "InstanceID", String.valueOf(instanceID), "Channel", channel).get("CurrentMute");
            return "1".equals(m) || "true".equalsIgnoreCase(m) ? 1 : 0;
        } catch (IOException e) {
            return status("GetMute " + udn, e);
        }
    }

    @Implementation
    protected String native_dmcSetGeneralAction(String deviceUDN, int action, String inputValue, String inputList) {
        try {
            return callDevice(deviceUDN, Upnp.GCS, "SetGeneralAction", "InstanceID", String.valueOf(action), "ActionName", inputValue, "ActionValue", inputList).get("Result");
        } catch (IOException e) {
            status("SetGeneralAction " + inputValue + " " + deviceUDN, e);
            return null;
        }
    }

    @Implementation
    protected String native_dmcSetDpsAction(String dmsUDN, int action, String param1, String param2) {
        try {
            return callDevice(dmsUDN, Upnp.GCS, "SetDpsAction", "InstanceID", String.valueOf(action), "Param1", param1, "Param2", param2).get("Result");
        } catch (IOException e) {
            status("SetDpsAction " + param1 + " " + dmsUDN, e);
            return null;
        }
    }

    @Implementation
    protected ContentInfo[] native_dmcGetDmsMetadata(String dmsUDN, int containerID) {
        List<ContentInfo> l = new ArrayList<>();
        try {
            for (int start = 0; ; ) {
                Map<String, String> r = callDevice(dmsUDN, Upnp.CDS, "Browse", "ObjectID", String.valueOf(containerID),
                        "BrowseFlag", "BrowseDirectChildren", "Filter", "*", "StartingIndex", String.valueOf(start),
                        "RequestedCount", "50", "SortCriteria", "");
                Document didl = Upnp.parse(nz(r.get("Result")).getBytes(StandardCharsets.UTF_8));
                if (didl == null) {
                    throw new Upnp.CallFailed("Browse: bad DIDL-Lite", 0);
                }
                for (Node n = didl.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        l.add(content((Element) n));
                    }
                }
                int returned = Integer.parseInt(nz(r.get("NumberReturned")).trim());
                start += returned;
                if (returned == 0 || start >= Integer.parseInt(nz(r.get("TotalMatches")).trim())) {
                    break;
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Browse " + containerID + " of " + dmsUDN + ": " + e.getMessage());
        }
        return l.toArray(new ContentInfo[0]);
    }

    private static ContentInfo content(Element e) {
        ContentInfo c = new ContentInfo();
        c.id = e.getAttribute("id");
        c.parentId = e.getAttribute("parentID");
        c.childCount = e.hasAttribute("childCount") ? Integer.parseInt(e.getAttribute("childCount").trim()) : 0;
        c.title = Upnp.text(e, "title");
        c.mediaClasString = Upnp.text(e, "class");
        c.thumbnailUrl = Upnp.text(e, "albumArtURI");
        Element res = Upnp.first(e, "res");
        if (res != null) {
            c.resourceUrl = res.getTextContent().trim();
            c.protocalInfo = res.getAttribute("protocolInfo");
            c.size = res.hasAttribute("size") ? Long.parseLong(res.getAttribute("size").trim()) : 0;
            c.duration = (int) Math.max(0, Upnp.seconds(res.getAttribute("duration")));
        }
        return c;
    }

    // ---------------------------------------------------------------- calls by URL (paired receivers)

    private static Map<String, String> callUrl(String url, String action, String... args) throws IOException {
        String service = Upnp.serviceOfControl(url);
        if (service == null) {
            throw new Upnp.CallFailed("not a control URL: " + url, 0);
        }
        return Upnp.call(url, service, action, args);
    }

    @Implementation
    protected String native_dpsGetAuthorization(String url) {
        try {
            return callUrl(url, "GetAuthorization").get("Authorization");
        } catch (IOException e) {
            status("GetAuthorization " + url, e);
            return null;
        }
    }

    @Implementation
    protected int native_dpsSetAuthorization(String url, String udn, String authData) {
        return done("SetAuthorization " + url, () -> callUrl(url, "SetAuthorization", "Authorization", udn, "AuthData", authData));
    }

    @Implementation
    protected int native_dpsSetDeviceAuthorization(String url, String udn, String authData, String type) {
        return done("SetDeviceAuthorization " + url, () -> callUrl(url, "SetDeviceAuthorization", "DeviceUDN", udn, "Authorization", authData, "AuthType", type));
    }

    @Implementation
    protected int native_dpsSetAVTransportURI(String url, int instanceID, String uri, String metadata) {
        return done("SetAVTransportURI " + url, () -> callUrl(url, "SetAVTransportURI", "InstanceID", String.valueOf(instanceID), "CurrentURI", uri, "CurrentURIMetaData", metadata));
    }

    @Implementation
    protected int native_dpsStop(String url, int duration) {
        return done("Stop " + url, () -> callUrl(url, "Stop", "InstanceID", String.valueOf(duration)));
    }

    @Implementation
    protected String native_dpsSetGeneralAction(String url, int type, String inputValue, String inputList) {
        try {
            return callUrl(url, "SetGeneralAction", "InstanceID", String.valueOf(type), "ActionName", inputValue, "ActionValue", inputList).get("Result");
        } catch (IOException e) {
            status("SetGeneralAction " + inputValue + " " + url, e);
            return null;
        }
    }

    @Implementation
    protected String native_dpsSetDpsAction(String url, int type, String param1, String param2) {
        try {
            return callUrl(url, "SetDpsAction", "InstanceID", String.valueOf(type), "Param1", param1, "Param2", param2).get("Result");
        } catch (IOException e) {
            status("SetDpsAction " + param1 + " " + url, e);
            return null;
        }
    }
}
