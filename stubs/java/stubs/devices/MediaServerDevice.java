// Stand-in for a UPnP/DLNA media server (DMS) on the network: answers M-SEARCH, serves its description, a
// ContentDirectory (Browse) over its items and the files themselves over HTTP, on 127.0.0.1 only. Started with a
// name alone it generates a few files of each kind (BMP pictures, WAV music, AVI videos; other files may be added); the native library's
// stand-in (stubs.garnelor.ShadowDMSService) runs one for the phone's own media server with the files it is given.
package stubs.devices;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MediaServerDevice implements Upnp.SsdpDevice {
    public static final int VIDEO = 0;
    public static final int AUDIO = 1;
    public static final int IMAGE = 2;
    public static final int FILE = 3;
    private static final String[] CONTAINERS = {"Videos", "Music", "Pictures", "Files"};
    private static final String[] CLASSES = {"object.item.videoItem", "object.item.audioItem.musicTrack", "object.item.imageItem.photo", "object.item.textItem"};
    private static final String[] SERVICES = {Upnp.CDS, Upnp.CMS};

    /** One shared file. */
    public static final class Item {
        public final int mediaType;
        public final String id;
        public final String title;
        public final File file;
        public final String mime;
        final long duration;

        Item(int mediaType, String id, String title, File file, String mime) {
            this.mediaType = mediaType;
            this.id = id;
            this.title = title;
            this.file = file;
            this.mime = mime;
            this.duration = mediaType == IMAGE ? -1 : durationOf(head(file));
        }
    }

    private volatile String name;
    private final String udn;
    private final int wantedHttpPort;
    private final int wantedSsdpPort;
    private final Upnp.Authorisation authorisation;
    private final List<Item> items = new ArrayList<>();
    private int updateId = 1;
    private HttpServer http;
    private int ssdpPort;

    /** A server with generated files: three pictures, three songs and three videos. */
    public MediaServerDevice(String name, int ssdpPort) throws IOException {
        // The generated server picks a new random UDN on every construction, whereas a UPnP device
        // keeps the same UDN over time, so a control point sees each run as a new device.
        this(name, "uuid:" + UUID.randomUUID(), 0, ssdpPort, null);
        File dir = Files.createTempDirectory("media-server").toFile();
        dir.deleteOnExit();
        String[] colours = {"red", "green", "blue"};
        for (int i = 0; i < 3; i++) {
            add(IMAGE, "image-" + (i + 1), "picture_" + colours[i], write(dir, "picture" + i + ".bmp", bmp(64 + 32 * i, 48 + 24 * i, i)), "image/bmp");
            add(AUDIO, "audio-" + (i + 1), "tone_" + (440 + 220 * i) + "Hz", write(dir, "song" + i + ".wav", wav(440 + 220 * i, 20 + 10 * i)), "audio/wav");
            add(VIDEO, "video-" + (i + 1), "clip_" + (i + 1), write(dir, "clip" + i + ".avi", avi(15 + 15 * i, i + 1)), "video/x-msvideo");
        }
    }

    /** An empty server; authToken (may be null) is what GetAuthorization hands out. */
    public MediaServerDevice(String name, String udn, int httpPort, int ssdpPort, String authToken) {
        this.name = name;
        this.udn = udn;
        this.wantedHttpPort = httpPort;
        this.wantedSsdpPort = ssdpPort;
        this.authorisation = new Upnp.Authorisation(authToken);
    }

    public synchronized MediaServerDevice start() throws IOException {
        http = Upnp.http(wantedHttpPort);
        Upnp.serveDevice(http, () -> Upnp.description(Upnp.DMS_TYPE, name, udn, SERVICES), SERVICES, this::handle);
        http.createContext("/media/", ex -> {
            String id = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/media/".length()), "UTF-8");
            Item item = find(id.contains(".") ? id.substring(0, id.lastIndexOf('.')) : id);
            if (item == null || !item.file.canRead()) {
                Upnp.reply(ex, 404, "text/plain", ("no item " + id).getBytes(StandardCharsets.UTF_8));
                return;
            }
            ex.getResponseHeaders().set("Content-Type", item.mime);
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(200, head ? -1 : item.file.length());
            if (!head) {
                try (OutputStream os = ex.getResponseBody()) {
                    Files.copy(item.file.toPath(), os);
                } catch (IOException e) {
                    // the client stopped reading (a player probing the head of the file)
                }
            }
            ex.close();
        });
        http.start();
        ssdpPort = Upnp.ssdpJoin(wantedSsdpPort, this);
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            Upnp.ssdpLeave(ssdpPort, this);
            http.stop(0);
            http = null;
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

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String udn() {
        return udn;
    }

    @Override
    public String deviceType() {
        return Upnp.DMS_TYPE;
    }

    @Override
    public String location() {
        return "http://127.0.0.1:" + port() + "/description.xml";
    }

    public synchronized List<Item> items() {
        return new ArrayList<>(items);
    }

    public synchronized void clear() {
        items.clear();
        updateId++;
    }

    public synchronized void add(int mediaType, String id, String title, File file, String mime) {
        items.add(new Item(mediaType, id, title, file, mime));
        updateId++;
    }

    /** URL of an item's file. */
    public String url(Item item) {
        String ext = item.file.getName().contains(".") ? item.file.getName().substring(item.file.getName().lastIndexOf('.')) : "";
        try {
            return "http://127.0.0.1:" + port() + "/media/" + URLEncoder.encode(item.id, "UTF-8") + ext;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized Item find(String id) {
        for (Item i : items) {
            if (i.id.equals(id)) {
                return i;
            }
        }
        return null;
    }

    private String[] handle(Upnp.SoapRequest req) {
        if (req.serviceType.equals(Upnp.CMS)) {
            String[] auth = authorisation.handle(req);
            if (auth != null) {
                return auth;
            }
            StringBuilder source = new StringBuilder();
            for (Item i : items()) {
                String p = "http-get:*:" + i.mime + ":*";
                if (source.indexOf(p) < 0) {
                    source.append(source.length() == 0 ? "" : ",").append(p);
                }
            }
            return Upnp.connectionManager(req, source.toString(), "");
        }
        switch (req.action) {
            case "GetSystemUpdateID":
                synchronized (this) {
                    return new String[]{"Id", String.valueOf(updateId)};
                }
            case "GetSearchCapabilities":
                return new String[]{"SearchCaps", ""};
            case "GetSortCapabilities":
                return new String[]{"SortCaps", ""};
            case "Browse":
                // Only ObjectID, BrowseFlag, StartingIndex and RequestedCount are read. Filter and
                // SortCriteria are ignored, so every entry carries all its properties in insertion
                // order, whereas a ContentDirectory service limits optional properties to those
                // named in Filter.
                return browse(req.arg("ObjectID"), req.arg("BrowseFlag"), parse(req.args.get("StartingIndex")), parse(req.args.get("RequestedCount")));
            default:
                throw new Upnp.SoapFault(401, "Invalid Action");
        }
    }

    private static int parse(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Upnp.SoapFault(402, "Invalid Args");
        }
    }

    private String[] browse(String objectId, String flag, int start, int count) {
        List<String> entries = new ArrayList<>();
        List<Item> all = items();
        int container = objectId.equals("0") ? -1 : indexOf(objectId);
        if (flag.equals("BrowseMetadata")) {
            if (objectId.equals("0")) {
                entries.add(container("0", "-1", "Root", CONTAINERS.length));
            } else if (container >= 0) {
                entries.add(container(objectId, "0", CONTAINERS[container], countOf(all, container)));
            } else {
                Item i = find(objectId);
                if (i == null) {
                    throw new Upnp.SoapFault(701, "No such object");
                }
                entries.add(item(i));
            }
        } else if (flag.equals("BrowseDirectChildren")) {
            if (objectId.equals("0")) {
                for (int c = 0; c < CONTAINERS.length; c++) {
                    entries.add(container(String.valueOf(c + 1), "0", CONTAINERS[c], countOf(all, c)));
                }
            } else if (container >= 0) {
                for (Item i : all) {
                    if (i.mediaType == container) {
                        entries.add(item(i));
                    }
                }
            } else {
                throw new Upnp.SoapFault(find(objectId) == null ? 701 : 710, find(objectId) == null ? "No such object" : "No such container");
            }
        } else {
            throw new Upnp.SoapFault(402, "Invalid Args");
        }
        int from = Math.min(start, entries.size());
        int to = count <= 0 ? entries.size() : Math.min(entries.size(), from + count);
        StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        for (String e : entries.subList(from, to)) {
            didl.append(e);
        }
        didl.append("</DIDL-Lite>");
        synchronized (this) {
            return new String[]{"Result", didl.toString(), "NumberReturned", String.valueOf(to - from),
                    "TotalMatches", String.valueOf(entries.size()), "UpdateID", String.valueOf(updateId)};
        }
    }

    private static int indexOf(String objectId) {
        for (int c = 0; c < CONTAINERS.length; c++) {
            if (objectId.equals(String.valueOf(c + 1))) {
                return c;
            }
        }
        return -1;
    }

    private static int countOf(List<Item> all, int mediaType) {
        int n = 0;
        for (Item i : all) {
            n += i.mediaType == mediaType ? 1 : 0;
        }
        return n;
    }

    private static String container(String id, String parent, String title, int children) {
        return "<container id=\"" + id + "\" parentID=\"" + parent + "\" childCount=\"" + children + "\" restricted=\"1\"><dc:title>"
                + Upnp.esc(title) + "</dc:title><upnp:class>object.container.storageFolder</upnp:class></container>";
    }

    private String item(Item i) {
        String url = Upnp.esc(url(i));
        return "<item id=\"" + Upnp.esc(i.id) + "\" parentID=\"" + (i.mediaType + 1) + "\" restricted=\"1\"><dc:title>" + Upnp.esc(i.title)
                + "</dc:title><upnp:class>" + CLASSES[i.mediaType] + "</upnp:class>"
                + (i.mediaType == IMAGE ? "<upnp:albumArtURI>" + url + "</upnp:albumArtURI>" : "")
                + "<res protocolInfo=\"http-get:*:" + i.mime + ":*\" size=\"" + i.file.length() + "\""
                + (i.duration >= 0 ? " duration=\"" + Upnp.hms(i.duration) + "\"" : "") + ">" + url + "</res></item>";
    }

    // ---------------------------------------------------------------- media files

    /** Duration in seconds of a WAV or AVI file from its first bytes; -1 if unknown. */
    public static long durationOf(byte[] h) {
        if (h.length < 12 || !tag(h, 0, "RIFF")) {
            return -1;
        }
        if (tag(h, 8, "WAVE")) {
            int fmt = find(h, "fmt ");
            int data = find(h, "data");
            long byteRate = fmt < 0 ? 0 : le32(h, fmt + 16);
            return data < 0 || byteRate == 0 ? -1 : le32(h, data + 4) / byteRate;
        }
        if (tag(h, 8, "AVI ")) {
            int avih = find(h, "avih");
            return avih < 0 ? -1 : le32(h, avih + 8) * le32(h, avih + 24) / 1000000L;
        }
        return -1;
    }

    /** Number of audio tracks of a WAV (1) or AVI (its auds streams) file from its first bytes. */
    public static int audioTracksOf(byte[] h) {
        if (h.length < 12 || !tag(h, 0, "RIFF")) {
            return 0;
        }
        if (tag(h, 8, "WAVE")) {
            return 1;
        }
        int n = 0;
        for (int i = 0; i + 12 <= h.length; i++) {
            if (tag(h, i, "strh") && tag(h, i + 8, "auds")) {
                n++;
            }
        }
        return n;
    }

    static byte[] head(File f) {
        try (InputStream in = Files.newInputStream(f.toPath())) {
            byte[] b = new byte[4096];
            int n = in.read(b);
            byte[] r = new byte[Math.max(n, 0)];
            System.arraycopy(b, 0, r, 0, r.length);
            return r;
        } catch (IOException e) {
            return new byte[0];
        }
    }

    private static boolean tag(byte[] b, int at, String tag) {
        return at + 4 <= b.length && new String(b, at, 4, StandardCharsets.ISO_8859_1).equals(tag);
    }

    private static int find(byte[] b, String tag) {
        for (int i = 12; i + 8 <= b.length; i++) {
            if (tag(b, i, tag)) {
                return i;
            }
        }
        return -1;
    }

    private static long le32(byte[] b, int at) {
        return at + 4 > b.length ? 0 : (b[at] & 0xffL) | (b[at + 1] & 0xffL) << 8 | (b[at + 2] & 0xffL) << 16 | (b[at + 3] & 0xffL) << 24;
    }

    private static File write(File dir, String name, byte[] data) throws IOException {
        File f = new File(dir, name);
        try (FileOutputStream os = new FileOutputStream(f)) {
            os.write(data);
        }
        f.deleteOnExit();
        return f;
    }

    private static void put32(ByteArrayOutputStream o, long v) {
        o.write((int) v);
        o.write((int) (v >> 8));
        o.write((int) (v >> 16));
        o.write((int) (v >> 24));
    }

    private static void put16(ByteArrayOutputStream o, int v) {
        o.write(v);
        o.write(v >> 8);
    }

    private static void tag(ByteArrayOutputStream o, String t) {
        o.write(t.getBytes(StandardCharsets.ISO_8859_1), 0, 4);
    }

    /** A 24-bit BMP with a gradient in one of three hues. */
    private static byte[] bmp(int w, int h, int hue) {
        int row = (w * 3 + 3) & ~3;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write('B');
        o.write('M');
        put32(o, 54 + (long) row * h);
        put32(o, 0);
        put32(o, 54);
        put32(o, 40);
        put32(o, w);
        put32(o, h);
        put16(o, 1);
        put16(o, 24);
        put32(o, 0);
        put32(o, (long) row * h);
        put32(o, 2835);
        put32(o, 2835);
        put32(o, 0);
        put32(o, 0);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int v = 255 * x / w;
                o.write(hue == 2 ? v : 255 * y / h);
                o.write(hue == 1 ? v : 64);
                o.write(hue == 0 ? v : 64);
            }
            for (int p = w * 3; p < row; p++) {
                o.write(0);
            }
        }
        return o.toByteArray();
    }

    /** A mono 8 kHz 8-bit PCM tone. */
    private static byte[] wav(int hz, int seconds) {
        int rate = 8000;
        int n = rate * seconds;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        tag(o, "RIFF");
        put32(o, 36 + n);
        tag(o, "WAVE");
        tag(o, "fmt ");
        put32(o, 16);
        put16(o, 1);
        put16(o, 1);
        put32(o, rate);
        put32(o, rate);
        put16(o, 1);
        put16(o, 8);
        tag(o, "data");
        put32(o, n);
        for (int i = 0; i < n; i++) {
            o.write(128 + (int) (100 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return o.toByteArray();
    }

    /** An uncompressed AVI: 5 fps of 4x4 frames with audioTracks audio streams. */
    private static byte[] avi(int seconds, int audioTracks) {
        int fps = 5;
        int frames = seconds * fps;
        int frameSize = 4 * 4 * 3;
        ByteArrayOutputStream strl = new ByteArrayOutputStream();
        // Each stream list holds only its strh header, with no strf format chunk, and movi carries
        // only 00db video frames with no audio samples. audioTracksOf counts the streams from
        // their strh headers alone, whereas an AVI file normally gives every stream a strf and
        // carries its data.
        for (int s = 0; s <= audioTracks; s++) {
            ByteArrayOutputStream strh = new ByteArrayOutputStream();
            tag(strh, s == 0 ? "vids" : "auds");
            tag(strh, s == 0 ? "DIB " : "\0\0\0\0");
            put32(strh, 0);
            put32(strh, 0);
            put32(strh, 0);
            put32(strh, 1);
            put32(strh, s == 0 ? fps : 8000);
            put32(strh, 0);
            put32(strh, s == 0 ? frames : 0);
            put32(strh, s == 0 ? frameSize : 0);
            put32(strh, -1);
            put32(strh, s == 0 ? 0 : 1);
            put32(strh, 0);
            put32(strh, s == 0 ? 4 | 4 << 16 : 0);
            ByteArrayOutputStream l = new ByteArrayOutputStream();
            tag(l, "strl");
            tag(l, "strh");
            put32(l, strh.size());
            l.write(strh.toByteArray(), 0, strh.size());
            tag(strl, "LIST");
            put32(strl, l.size());
            strl.write(l.toByteArray(), 0, l.size());
        }
        ByteArrayOutputStream hdrl = new ByteArrayOutputStream();
        tag(hdrl, "hdrl");
        tag(hdrl, "avih");
        put32(hdrl, 56);
        put32(hdrl, 1000000 / fps);
        put32(hdrl, frameSize * fps);
        put32(hdrl, 0);
        put32(hdrl, 0);
        put32(hdrl, frames);
        put32(hdrl, 0);
        put32(hdrl, audioTracks + 1);
        put32(hdrl, frameSize);
        put32(hdrl, 4);
        put32(hdrl, 4);
        for (int i = 0; i < 4; i++) {
            put32(hdrl, 0);
        }
        hdrl.write(strl.toByteArray(), 0, strl.size());
        ByteArrayOutputStream movi = new ByteArrayOutputStream();
        tag(movi, "movi");
        for (int f = 0; f < frames; f++) {
            tag(movi, "00db");
            put32(movi, frameSize);
            for (int p = 0; p < frameSize; p++) {
                movi.write((f * 8 + p) & 0xff);
            }
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        tag(o, "RIFF");
        put32(o, 4 + 8 + hdrl.size() + 8 + movi.size());
        tag(o, "AVI ");
        tag(o, "LIST");
        put32(o, hdrl.size());
        o.write(hdrl.toByteArray(), 0, hdrl.size());
        tag(o, "LIST");
        put32(o, movi.size());
        o.write(movi.toByteArray(), 0, movi.size());
        return o.toByteArray();
    }

    /** Runs a generated media server: [name] [ssdpPort]. */
    public static void main(String[] args) throws Exception {
        MediaServerDevice d = new MediaServerDevice(args.length > 0 ? args[0] : "Media server (stand-in)",
                args.length > 1 ? Integer.parseInt(args[1]) : 18901).start();
        System.out.println(d.name() + " " + d.udn() + " at " + d.location() + ", M-SEARCH on 127.0.0.1:" + d.ssdpPort());
        Thread.currentThread().join();
    }
}
