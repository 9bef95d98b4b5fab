// Stand-in for the TV receiver (a UPnP/DLNA MediaRenderer with the vendor's general-control service): answers
// M-SEARCH, serves its description, keeps transport state, URI, position, speed, volume, mute, rotation and track,
// answers the vendor's authorisation and general actions (mirror/raop ports, player state JSON, rotate, speed,
// track), registers its six-digit pairing code with the pairing-code directory and hands mirror requests to a
// MirrorSink. Everything on 127.0.0.1.
package stubs.devices;

import cn.veldera.lib.wozapi.Endpoints;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class TvReceiver implements Upnp.SsdpDevice {
    private static final String[] SERVICES = {Upnp.AVT, Upnp.RCS, Upnp.CMS, Upnp.GCS};
    private static final String SINK = "http-get:*:video/*:*,http-get:*:audio/*:*,http-get:*:image/*:*";

    private final String name;
    private final String udn = "uuid:" + UUID.randomUUID();
    private final int wantedHttpPort;
    private final int wantedSsdpPort;
    private final Upnp.Authorisation authorisation = new Upnp.Authorisation(null);
    private final String pairingCode = String.format(Locale.ROOT, "%06d", new Random().nextInt(1000000));
    private HttpServer http;
    private int ssdpPort;
    private MirrorSink mirrorSink;

    // transport state, guarded by this
    private String state = "NO_MEDIA_PRESENT";
    private String status = "OK";
    private String uri = "";
    private String metadata = "";
    private int mediaType = -1;
    private long duration = -1;
    private final List<String> tracks = new ArrayList<>();
    private int currentTrack;
    private boolean mirroring;
    private double speed = 1.0;
    private double position;
    private long since;
    private int volume = 30;
    private boolean mute;
    private int rotation;

    /** httpPort 0 picks a free port from 49152 (the vendor's ports start with 49). */
    public TvReceiver(String name, int httpPort, int ssdpPort) {
        this.name = name;
        this.wantedHttpPort = httpPort;
        this.wantedSsdpPort = ssdpPort;
    }

    public synchronized TvReceiver start() throws IOException {
        for (int p = wantedHttpPort == 0 ? 49152 : wantedHttpPort; http == null; p++) {
            try {
                http = Upnp.http(p);
            } catch (BindException e) {
                if (wantedHttpPort != 0 || p >= 49999) {
                    throw e;
                }
            }
        }
        Upnp.serveDevice(http, () -> Upnp.description(Upnp.DMR_TYPE, name, udn, SERVICES), SERVICES, this::handle);
        http.start();
        mirrorSink = new MirrorSink();
        ssdpPort = Upnp.ssdpJoin(wantedSsdpPort, this);
        register();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            Upnp.ssdpLeave(ssdpPort, this);
            http.stop(0);
            http = null;
            mirrorSink.close();
        }
    }

    /** Registers the pairing code with the directory at the setting pjcode.url; the receiver works without it. */
    private void register() {
        String dir = Endpoints.get("pjcode.url");
        if (dir == null) {
            return;
        }
        try {
            URL u = new URL(dir + "/register?code=" + pairingCode + "&ip=127.0.0.1&port=" + port());
            if (!Upnp.isLoopback(u.getHost())) {
                throw new IOException("No route to host: " + u.getHost());
            }
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("POST");
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            if (c.getResponseCode() != 200) {
                System.err.println("TvReceiver: pairing code not registered: HTTP " + c.getResponseCode());
            }
            c.disconnect();
        } catch (IOException e) {
            System.err.println("TvReceiver: pairing code not registered: " + e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int ssdpPort() {
        return ssdpPort;
    }

    public String name() {
        return name;
    }

    @Override
    public String udn() {
        return udn;
    }

    @Override
    public String deviceType() {
        return Upnp.DMR_TYPE;
    }

    @Override
    public String location() {
        return "http://127.0.0.1:" + port() + "/description.xml";
    }

    public String pairingCode() {
        return pairingCode;
    }

    public MirrorSink mirrorSink() {
        return mirrorSink;
    }

    public boolean isAuthorised() {
        return authorisation.isAuthorised();
    }

    public synchronized String transportState() {
        tick();
        return state;
    }

    public synchronized String uri() {
        return uri;
    }

    /** Playback position in whole seconds. */
    public synchronized long position() {
        tick();
        return (long) position;
    }

    public synchronized int volume() {
        return volume;
    }

    public synchronized boolean isMuted() {
        return mute;
    }

    public synchronized double speed() {
        return speed;
    }

    public synchronized int rotation() {
        return rotation;
    }

    public synchronized int currentTrack() {
        return currentTrack;
    }

    /** Moves the position on by the time played since the last look (a picture has none); the end of the media stops playback. */
    private void tick() {
        long now = System.nanoTime();
        if (state.equals("PLAYING") && !mirroring && mediaType != 2) {
            position += (now - since) / 1e9 * speed;
            if (duration > 0 && position >= duration) {
                position = 0;
                state = "STOPPED";
            }
        }
        since = now;
    }

    private synchronized String[] handle(Upnp.SoapRequest req) {
        tick();
        switch (req.serviceType) {
            case Upnp.AVT:
                return avTransport(req);
            case Upnp.RCS:
                return renderingControl(req);
            case Upnp.CMS: {
                String[] auth = authorisation.handle(req);
                return auth != null ? auth : Upnp.connectionManager(req, "", SINK);
            }
            default:
                if (req.action.equals("SetGeneralAction")) {
                    return new String[]{"Result", general(req.arg("ActionName"), req.arg("ActionValue"))};
                } else if (req.action.equals("SetDpsAction")) {
                    return new String[]{"Result", general(req.arg("Param1"), req.arg("Param2"))};
                }
                throw new Upnp.SoapFault(401, "Invalid Action");
        }
    }

    private String[] avTransport(Upnp.SoapRequest req) {
        boolean hasMedia = !state.equals("NO_MEDIA_PRESENT");
        switch (req.action) {
            case "SetAVTransportURI":
                setUri(req.arg("CurrentURI"), req.arg("CurrentURIMetaData"));
                return new String[0];
            case "Play":
                if (!hasMedia || !status.equals("OK")) {
                    throw new Upnp.SoapFault(hasMedia ? 716 : 701, hasMedia ? "Resource not found" : "Transition not available");
                }
                if (!req.arg("Speed").trim().equals("1")) {
                    throw new Upnp.SoapFault(717, "Play speed not supported");
                }
                state = "PLAYING";
                return new String[0];
            case "Pause":
                if (!state.equals("PLAYING")) {
                    throw new Upnp.SoapFault(701, "Transition not available");
                }
                state = "PAUSED_PLAYBACK";
                return new String[0];
            case "Stop":
                if (!hasMedia) {
                    throw new Upnp.SoapFault(701, "Transition not available");
                }
                state = "STOPPED";
                position = 0;
                if (mirroring) {
                    mirroring = false;
                    state = "NO_MEDIA_PRESENT";
                    uri = "";
                }
                return new String[0];
            case "Seek": {
                String unit = req.arg("Unit");
                if (!unit.equals("REL_TIME") && !unit.equals("ABS_TIME")) {
                    throw new Upnp.SoapFault(710, "Seek mode not supported");
                }
                long target = Upnp.seconds(req.arg("Target"));
                if (!hasMedia || mirroring || mediaType == 2) {
                    throw new Upnp.SoapFault(701, "Transition not available");
                }
                if (target < 0 || duration > 0 && target > duration) {
                    throw new Upnp.SoapFault(711, "Illegal seek target");
                }
                position = target;
                return new String[0];
            }
            case "GetTransportInfo":
                return new String[]{"CurrentTransportState", state, "CurrentTransportStatus", status, "CurrentSpeed", "1"};
            case "GetPositionInfo":
                return new String[]{"Track", hasMedia ? "1" : "0", "TrackDuration", Upnp.hms(Math.max(duration, 0)),
                        "TrackMetaData", metadata, "TrackURI", uri, "RelTime", Upnp.hms((long) position) + String.format(Locale.ROOT, ".%03d", (long) (position * 1000) % 1000),
                        "AbsTime", Upnp.hms((long) position), "RelCount", "2147483647", "AbsCount", "2147483647"};
            case "GetMediaInfo":
                return new String[]{"NrTracks", hasMedia ? "1" : "0", "MediaDuration", Upnp.hms(Math.max(duration, 0)),
                        "CurrentURI", uri, "CurrentURIMetaData", metadata, "NextURI", "", "NextURIMetaData", "",
                        "PlayMedium", "NETWORK", "RecordMedium", "NOT_IMPLEMENTED", "WriteStatus", "NOT_IMPLEMENTED"};
            case "GetCurrentTransportActions": {
                String seek = mediaType == 2 || mirroring ? "" : ",Seek";
                String actions = state.equals("PLAYING") ? "Pause,Stop" + seek
                        : state.equals("PAUSED_PLAYBACK") ? "Play,Stop" + seek
                        : state.equals("STOPPED") ? "Play" + seek : "";
                return new String[]{"Actions", actions};
            }
            default:
                throw new Upnp.SoapFault(401, "Invalid Action");
        }
    }

    private void setUri(String newUri, String newMetadata) {
        if (newMetadata.contains("object.item.mirror") || newMetadata.contains("object.item.raopMirror")) {
            // The phone asks to mirror: newUri is its event address host:port.
            uri = newUri;
            metadata = newMetadata;
            mediaType = -1;
            duration = -1;
            tracks.clear();
            position = 0;
            mirroring = true;
            state = "PLAYING";
            status = "OK";
            mirrorSink.onMirrorRequest(newUri, newMetadata);
            return;
        }
        mirroring = false;
        uri = newUri;
        metadata = newMetadata;
        position = 0;
        rotation = 0;
        currentTrack = 0;
        tracks.clear();
        state = "STOPPED";
        // Open the media as a player would: its head tells the kind, length and audio tracks.
        String type = null;
        byte[] head = new byte[0];
        try {
            URL u = new URL(newUri);
            // This stub refuses any media host other than loopback and then reports
            // ERROR_OCCURRED, whereas a networked DLNA renderer fetches media from any address it
            // can reach.
            if (!Upnp.isLoopback(u.getHost())) {
                throw new IOException("No route to host: " + u.getHost());
            }
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(5000);
            if (c.getResponseCode() != 200) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            type = c.getContentType();
            try (InputStream in = c.getInputStream()) {
                byte[] b = new byte[4096];
                int n = 0;
                for (int r; n < b.length && (r = in.read(b, n, b.length - n)) > 0; ) {
                    n += r;
                }
                head = java.util.Arrays.copyOf(b, n);
            }
            c.disconnect();
            status = "OK";
        } catch (IOException e) {
            status = "ERROR_OCCURRED";
        }
        String kind = newMetadata + " " + type;
        mediaType = kind.contains("object.item.imageItem") || kind.contains(" image/") ? 2
                : kind.contains("object.item.audioItem") || kind.contains(" audio/") ? 1
                : kind.contains("object.item.videoItem") || kind.contains(" video/") ? 0 : -1;
        duration = mediaType == 2 ? -1 : MediaServerDevice.durationOf(head);
        for (int i = 1; mediaType != 2 && i <= MediaServerDevice.audioTracksOf(head); i++) {
            tracks.add("Track " + i);
        }
    }

    private String[] renderingControl(Upnp.SoapRequest req) {
        if (!req.arg("Channel").equals("Master")) {
            throw new Upnp.SoapFault(402, "Invalid Args");
        }
        switch (req.action) {
            case "GetVolume":
                return new String[]{"CurrentVolume", String.valueOf(volume)};
            case "SetVolume": {
                int v;
                try {
                    v = Integer.parseInt(req.arg("DesiredVolume").trim());
                } catch (NumberFormatException e) {
                    throw new Upnp.SoapFault(402, "Invalid Args");
                }
                if (v < 0 || v > 100) {
                    throw new Upnp.SoapFault(601, "Argument Value Out of Range");
                }
                volume = v;
                return new String[0];
            }
            case "GetMute":
                return new String[]{"CurrentMute", mute ? "1" : "0"};
            case "SetMute": {
                String m = req.arg("DesiredMute").trim().toLowerCase(Locale.ROOT);
                if (!m.equals("1") && !m.equals("0") && !m.equals("true") && !m.equals("false")) {
                    throw new Upnp.SoapFault(402, "Invalid Args");
                }
                mute = m.equals("1") || m.equals("true");
                return new String[0];
            }
            default:
                throw new Upnp.SoapFault(401, "Invalid Action");
        }
    }

    /** The vendor's general actions. */
    private String general(String action, String value) {
        switch (action) {
            case "Mirror_GetMirrorPort":
                // The phone takes this port minus one as the receiver's control port.
                return "MirrorPort=" + (port() + 1);
            case "Mirror_GetRaoprPort":
                return "raopPort=" + mirrorSink.port();
            case "ijkPlayer_current_state": {
                StringBuilder t = new StringBuilder();
                for (String s : tracks) {
                    t.append(t.length() == 0 ? "" : ",").append('"').append(s.replace("\"", "\\\"")).append('"');
                }
                boolean valid = !state.equals("NO_MEDIA_PRESENT") && !mirroring && status.equals("OK");
                return "{\"speed\":" + speed + ",\"trackInfos\":[" + t + "],\"currentTrack\":" + currentTrack + ",\"playing\":"
                        + state.equals("PLAYING") + ",\"valid\":" + valid + ",\"mediaType\":" + mediaType + ",\"rotation\":" + rotation + "}";
            }
            case "ijkPlayer_setOption_setSpeed": {
                double s;
                try {
                    s = Double.parseDouble(value.trim());
                } catch (NumberFormatException e) {
                    throw new Upnp.SoapFault(600, "Argument Value Invalid");
                }
                if (!(s > 0 && s <= 4)) {
                    throw new Upnp.SoapFault(601, "Argument Value Out of Range");
                }
                speed = s;
                return "speed=" + s;
            }
            case "ijkPlayer_setOption_selectTrack": {
                int n;
                try {
                    n = Integer.parseInt(value.trim());
                } catch (NumberFormatException e) {
                    throw new Upnp.SoapFault(600, "Argument Value Invalid");
                }
                if (n < 1 || n > tracks.size()) {
                    throw new Upnp.SoapFault(601, "Argument Value Out of Range");
                }
                currentTrack = n - 1;
                return "track=" + n;
            }
            case "image_rotate_left":
            case "image_rotate_right":
                if (mediaType != 2 || state.equals("NO_MEDIA_PRESENT")) {
                    throw new Upnp.SoapFault(701, "Transition not available");
                }
                rotation = (rotation + (action.endsWith("left") ? 270 : 90)) % 360;
                return "rotation=" + rotation;
            default:
                throw new Upnp.SoapFault(401, "Invalid Action");
        }
    }

    /** Runs a receiver: [name] [httpPort (0 = from 49152)] [ssdpPort]. */
    public static void main(String[] args) throws Exception {
        TvReceiver r = new TvReceiver(args.length > 0 ? args[0] : "TV receiver (stand-in)",
                args.length > 1 ? Integer.parseInt(args[1]) : 0, args.length > 2 ? Integer.parseInt(args[2]) : 18900).start();
        System.out.println(r.name() + " " + r.udn() + " at " + r.location() + ", M-SEARCH on 127.0.0.1:" + r.ssdpPort()
                + ", pairing code " + r.pairingCode() + ", host:port code 127.0.0.1:" + r.port());
        Thread.currentThread().join();
    }
}
