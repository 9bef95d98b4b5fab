// Stand-in plumbing for the UPnP/DLNA stand-ins (TV receiver, media servers, the native DLNA library "garnelor"):
// SSDP unicast discovery, device descriptions, SOAP over HTTP, the vendor's authorisation actions of the
// ConnectionManager, and DIDL-Lite. Everything binds to and talks to 127.0.0.0/8 only.
package stubs.devices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import javax.xml.parsers.DocumentBuilderFactory;

public final class Upnp {
    public static final String DMR_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    public static final String DMS_TYPE = "urn:schemas-upnp-org:device:MediaServer:1";
    public static final String AVT = "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String RCS = "urn:schemas-upnp-org:service:RenderingControl:1";
    public static final String CMS = "urn:schemas-upnp-org:service:ConnectionManager:1";
    public static final String CDS = "urn:schemas-upnp-org:service:ContentDirectory:1";
    public static final String GCS = "urn:schemas-upnp-org:service:GeneralControl:1";

    private Upnp() {
    }

    /** True for 127.0.0.0/8 and "localhost": the only addresses the stand-ins send to. */
    public static boolean isLoopback(String host) {
        if (host == null) {
            return false;
        }
        if (host.equalsIgnoreCase("localhost")) {
            return true;
        }
        String[] p = host.split("\\.");
        if (p.length != 4 || !p[0].equals("127")) {
            return false;
        }
        for (String s : p) {
            if (!s.matches("\\d{1,3}") || Integer.parseInt(s) > 255) {
                return false;
            }
        }
        return true;
    }

    public static InetAddress loopback() {
        return InetAddress.getLoopbackAddress();
    }

    // ---------------------------------------------------------------- SSDP (device side)

    /** A device answering M-SEARCH. */
    public interface SsdpDevice {
        String deviceType();

        String udn();

        String location();
    }

    private static final Map<Integer, Responder> RESPONDERS = new HashMap<>();

    /** Lets dev answer M-SEARCH on 127.0.0.1:port (0 = a free port); devices of this JVM may share a port. */
    public static synchronized int ssdpJoin(int port, SsdpDevice dev) throws IOException {
        Responder r = port == 0 ? null : RESPONDERS.get(port);
        if (r == null) {
            r = new Responder(port);
            RESPONDERS.put(r.socket.getLocalPort(), r);
        }
        r.devices.add(dev);
        return r.socket.getLocalPort();
    }

    public static synchronized void ssdpLeave(int port, SsdpDevice dev) {
        Responder r = RESPONDERS.get(port);
        if (r != null) {
            r.devices.remove(dev);
            if (r.devices.isEmpty()) {
                RESPONDERS.remove(port);
                r.socket.close();
            }
        }
    }

    private static final class Responder implements Runnable {
        final DatagramSocket socket;
        final List<SsdpDevice> devices = new CopyOnWriteArrayList<>();

        Responder(int port) throws IOException {
            socket = new DatagramSocket(new InetSocketAddress(loopback(), port));
            Thread t = new Thread(this, "ssdp-" + socket.getLocalPort());
            t.setDaemon(true);
            t.start();
        }

        @Override
        public void run() {
            byte[] buf = new byte[2048];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    socket.receive(p);
                    String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                    Map<String, String> h = headers(msg);
                    if (!msg.startsWith("M-SEARCH") || !"\"ssdp:discover\"".equals(h.get("MAN"))
                            || !isLoopback(p.getAddress().getHostAddress())) {
                        continue;
                    }
                    String st = h.getOrDefault("ST", "");
                    for (SsdpDevice d : devices) {
                        // For ssdp:all each device sends one reply, with its device type as ST,
                        // whereas a UPnP device answers ssdp:all with one reply each for
                        // upnp:rootdevice, its UDN, its device type and every service type.
                        String answerSt = st.equals("ssdp:all") ? d.deviceType()
                                : st.equals("upnp:rootdevice") || st.equals(d.deviceType()) || st.equals(d.udn()) ? st : null;
                        if (answerSt == null) {
                            continue;
                        }
                        String usn = answerSt.equals(d.udn()) ? d.udn() : d.udn() + "::" + answerSt;
                        // The reply goes out at once, with no random delay up to the MX seconds
                        // that UPnP devices wait, and with a fixed max-age; no NOTIFY alive or
                        // byebye is ever sent, so devices are found only by searching.
                        String reply = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + d.location()
                                + "\r\nSERVER: Linux/5 UPnP/1.0 stubs/1.0\r\nST: " + answerSt + "\r\nUSN: " + usn + "\r\n\r\n";
                        byte[] b = reply.getBytes(StandardCharsets.UTF_8);
                        socket.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
                    }
                } catch (IOException e) {
                    if (!socket.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /** Header lines of an SSDP/HTTP message, keys upper-cased. */
    public static Map<String, String> headers(String msg) {
        Map<String, String> h = new HashMap<>();
        for (String line : msg.split("\r\n")) {
            int i = line.indexOf(':');
            if (i > 0 && !line.startsWith("HTTP/") && !line.contains(" * HTTP/")) {
                h.put(line.substring(0, i).trim().toUpperCase(Locale.ROOT), line.substring(i + 1).trim());
            }
        }
        return h;
    }

    public static String mSearch(String st, String hostPort, String userAgent) {
        return "M-SEARCH * HTTP/1.1\r\nHOST: " + hostPort + "\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: " + st
                + "\r\nUSER-AGENT: " + userAgent + "\r\n\r\n";
    }

    // ---------------------------------------------------------------- HTTP / description

    public static HttpServer http(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(loopback(), port), 16);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "upnp-http");
            t.setDaemon(true);
            return t;
        }));
        return server;
    }

    public static void reply(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    /** Path of the control URL of a service type, e.g. /_urn:schemas-upnp-org:service:AVTransport_control. */
    public static String controlPath(String serviceType) {
        return "/_" + serviceType.substring(0, serviceType.lastIndexOf(':')) + "_control";
    }

    /** Service type from a control URL made by controlPath. */
    public static String serviceOfControl(String url) {
        int a = url.indexOf("/_urn:");
        int b = url.lastIndexOf("_control");
        return a < 0 || b < a ? null : url.substring(a + 2, b) + ":1";
    }

    public static String description(String deviceType, String name, String udn, String[] services) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device><deviceType>" + deviceType
                + "</deviceType><friendlyName>" + esc(name) + "</friendlyName><manufacturer>stubs</manufacturer><modelName>"
                + deviceType.substring(deviceType.indexOf(":device:") + 8) + " stand-in</modelName><UDN>" + udn + "</UDN><serviceList>");
        for (String s : services) {
            String base = "/_" + s.substring(0, s.lastIndexOf(':'));
            sb.append("<service><serviceType>").append(s).append("</serviceType><serviceId>urn:upnp-org:serviceId:")
                    .append(s.split(":")[3]).append("</serviceId><SCPDURL>").append(base).append("_scpd.xml</SCPDURL><controlURL>")
                    .append(base).append("_control</controlURL><eventSubURL>").append(base).append("_event</eventSubURL></service>");
        }
        return sb.append("</serviceList></device></root>").toString();
    }

    // ---------------------------------------------------------------- SOAP (server side)

    /** A SOAP action received by a device. */
    public static final class SoapRequest {
        public String serviceType;
        public String action;
        public final Map<String, String> args = new LinkedHashMap<>();

        public String arg(String name) {
            String v = args.get(name);
            if (v == null) {
                throw new SoapFault(402, "Invalid Args");
            }
            return v;
        }
    }

    /** A UPnP error a device answers with. */
    public static final class SoapFault extends RuntimeException {
        public final int code;

        public SoapFault(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    public interface SoapHandler {
        /** Returns the out arguments as name, value pairs. */
        String[] handle(SoapRequest req);
    }

    /** Serves the description at /description.xml and each service's control URL with handler. */
    public static void serveDevice(HttpServer server, Supplier<String> descriptionXml, String[] services, SoapHandler handler) {
        // Only the description and the control URLs get a context; the SCPD and event URLs that
        // description() lists have none, so a GET or SUBSCRIBE there gets the server's 404, unlike
        // a UPnP device, which serves both.
        server.createContext("/description.xml", ex -> reply(ex, 200, "text/xml; charset=\"utf-8\"", descriptionXml.get().getBytes(StandardCharsets.UTF_8)));
        for (String s : services) {
            server.createContext(controlPath(s), ex -> {
                String out;
                int code = 200;
                try {
                    SoapRequest req = parseSoap(readAll(ex.getRequestBody()));
                    String hdr = ex.getRequestHeaders().getFirst("SOAPACTION");
                    if (req == null || hdr == null || !hdr.replace("\"", "").equals(s + "#" + req.action)) {
                        throw new SoapFault(401, "Invalid Action");
                    }
                    req.serviceType = s;
                    out = soapResponse(s, req.action, handler.handle(req));
                } catch (SoapFault f) {
                    code = 500;
                    out = envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                            + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + f.code
                            + "</errorCode><errorDescription>" + esc(f.getMessage()) + "</errorDescription></UPnPError></detail></s:Fault>");
                } catch (RuntimeException e) {
                    code = 500;
                    e.printStackTrace();
                    out = envelope("<s:Fault><faultcode>s:Server</faultcode><faultstring>" + esc(String.valueOf(e)) + "</faultstring></s:Fault>");
                }
                reply(ex, code, "text/xml; charset=\"utf-8\"", out.getBytes(StandardCharsets.UTF_8));
            });
        }
    }

    static SoapRequest parseSoap(byte[] body) {
        Document doc = parse(body);
        Element b = doc == null ? null : first(doc.getDocumentElement(), "Body");
        Element action = b == null ? null : firstChild(b);
        if (action == null) {
            return null;
        }
        SoapRequest req = new SoapRequest();
        req.action = action.getLocalName();
        for (Node n = action.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                req.args.put(n.getLocalName(), n.getTextContent());
            }
        }
        return req;
    }

    static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    static String soapResponse(String serviceType, String action, String[] out) {
        StringBuilder sb = new StringBuilder("<u:" + action + "Response xmlns:u=\"" + serviceType + "\">");
        for (int i = 0; out != null && i + 1 < out.length; i += 2) {
            sb.append('<').append(out[i]).append('>').append(esc(out[i + 1])).append("</").append(out[i]).append('>');
        }
        return envelope(sb.append("</u:").append(action).append("Response>").toString());
    }

    // ---------------------------------------------------------------- SOAP / HTTP (control point side)

    /** The failure of a call, as the native library reports it (a refused connection, an error answer...). */
    public static final class CallFailed extends IOException {
        public final int upnpError;

        public CallFailed(String msg, int upnpError) {
            super(msg);
            this.upnpError = upnpError;
        }
    }

    /** GET url (loopback only); the body. */
    public static byte[] get(String url) throws IOException {
        HttpURLConnection c = open(url);
        try {
            if (c.getResponseCode() != 200) {
                throw new CallFailed("HTTP " + c.getResponseCode() + " " + url, 0);
            }
            try (InputStream in = c.getInputStream()) {
                return readAll(in);
            }
        } finally {
            c.disconnect();
        }
    }

    /** Calls action of serviceType at controlUrl with args (name, value pairs); returns the out arguments. */
    public static Map<String, String> call(String controlUrl, String serviceType, String action, String... args) throws IOException {
        StringBuilder sb = new StringBuilder("<u:" + action + " xmlns:u=\"" + serviceType + "\">");
        for (int i = 0; i + 1 < args.length; i += 2) {
            sb.append('<').append(args[i]).append('>').append(esc(args[i + 1])).append("</").append(args[i]).append('>');
        }
        byte[] body = envelope(sb.append("</u:").append(action).append('>').toString()).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection c = open(controlUrl);
        try {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            c.setRequestProperty("SOAPACTION", "\"" + serviceType + "#" + action + "\"");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body);
            }
            int code = c.getResponseCode();
            byte[] resp;
            try (InputStream in = code == 200 ? c.getInputStream() : c.getErrorStream()) {
                resp = in == null ? new byte[0] : readAll(in);
            }
            Document doc = parse(resp);
            if (code != 200) {
                Element err = doc == null ? null : first(doc.getDocumentElement(), "errorCode");
                Element desc = doc == null ? null : first(doc.getDocumentElement(), "errorDescription");
                throw new CallFailed(action + " failed: " + code + (desc == null ? "" : " " + desc.getTextContent()),
                        err == null ? 0 : Integer.parseInt(err.getTextContent().trim()));
            }
            Map<String, String> out = new LinkedHashMap<>();
            Element r = doc == null ? null : first(doc.getDocumentElement(), action + "Response");
            if (r == null) {
                throw new CallFailed(action + ": no response element", 0);
            }
            for (Node n = r.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    out.put(n.getLocalName(), n.getTextContent());
                }
            }
            return out;
        } finally {
            c.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        URL u = new URL(url);
        if (!isLoopback(u.getHost())) {
            // Nothing leaves this machine: any other address is unreachable here.
            throw new NoRouteToHostException("No route to host: " + u.getHost());
        }
        HttpURLConnection c = (HttpURLConnection) u.openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(8000);
        c.setUseCaches(false);
        return c;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            bos.write(b, 0, n);
        }
        return bos.toByteArray();
    }

    // ---------------------------------------------------------------- XML

    public static Document parse(byte[] xml) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setExpandEntityReferences(false);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        } catch (Exception e) {
            return null;
        }
    }

    /** First descendant element with this local name (namespace ignored), or null. */
    public static Element first(Element root, String localName) {
        NodeList l = root.getElementsByTagNameNS("*", localName);
        return l.getLength() == 0 ? null : (Element) l.item(0);
    }

    public static String text(Element root, String localName) {
        Element e = first(root, localName);
        return e == null ? null : e.getTextContent().trim();
    }

    private static Element firstChild(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    public static List<Element> children(Element e, String localName) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) {
                l.add((Element) n);
            }
        }
        return l;
    }

    public static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- time

    /** Seconds as H:MM:SS. */
    public static String hms(long seconds) {
        return String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** H:MM:SS[.fff] to seconds; -1 if not a time. */
    public static long seconds(String hms) {
        if (hms == null) {
            return -1;
        }
        String[] p = hms.trim().split(":");
        if (p.length != 3) {
            return -1;
        }
        try {
            return Long.parseLong(p[0].trim()) * 3600 + Long.parseLong(p[1].trim()) * 60 + (long) Double.parseDouble(p[2].trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---------------------------------------------------------------- vendor authorisation (ConnectionManager)

    /**
     * The vendor's pairing handshake on the ConnectionManager: GetAuthorization hands out a token, SetAuthorization
     * with that token and AuthData "1" authorises the controller ("0" ends it), SetDeviceAuthorization records a
     * controller device under the token. A fixed token (the phone's shared server: its share-URL token) is handed out
     * as it is; otherwise each GetAuthorization issues a new one.
     */
    public static final class Authorisation {
        private final String fixedToken;
        private final List<String> issued = new CopyOnWriteArrayList<>();
        private final Map<String, String> devices = new LinkedHashMap<>();
        private volatile boolean authorised;

        public Authorisation(String fixedToken) {
            this.fixedToken = fixedToken;
        }

        public boolean isAuthorised() {
            return authorised;
        }

        public synchronized Map<String, String> devices() {
            return new LinkedHashMap<>(devices);
        }

        /** Handles the vendor actions; null if action is not one of them. */
        public String[] handle(SoapRequest req) {
            switch (req.action) {
                case "GetAuthorization": {
                    String token = fixedToken != null ? fixedToken : UUID.randomUUID().toString();
                    if (!issued.contains(token)) {
                        issued.add(token);
                    }
                    return new String[]{"Authorization", token};
                }
                case "SetAuthorization": {
                    check(req.arg("Authorization"));
                    String data = req.arg("AuthData").trim();
                    if (!data.equals("1") && !data.equals("0")) {
                        throw new SoapFault(600, "Argument Value Invalid");
                    }
                    authorised = data.equals("1");
                    return new String[0];
                }
                case "SetDeviceAuthorization": {
                    check(req.arg("Authorization"));
                    synchronized (this) {
                        devices.put(req.arg("DeviceUDN"), req.arg("AuthType"));
                    }
                    return new String[0];
                }
                default:
                    return null;
            }
        }

        private void check(String token) {
            if (token == null || !issued.contains(token.trim())) {
                throw new SoapFault(606, "Action not authorized");
            }
        }
    }

    /** ConnectionManager's standard actions; sink lists what a renderer takes, source what a server gives. */
    public static String[] connectionManager(SoapRequest req, String source, String sink) {
        switch (req.action) {
            case "GetProtocolInfo":
                return new String[]{"Source", source, "Sink", sink};
            case "GetCurrentConnectionIDs":
                return new String[]{"ConnectionIDs", "0"};
            default:
                throw new SoapFault(401, "Invalid Action");
        }
    }
}
