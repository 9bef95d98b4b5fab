/*
 * Stand-in for the TV receiver's screen-mirror endpoint (the receiver side of the phone's mirror
 * sender). It takes the receiver's part of the mirror handshake and reads the TCP stream of
 * com.quareria.mirrorsender.packer.TcpPacker packets, counting the frames that arrive.
 */
package stubs.devices;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Flow (TCP mode): on a mirror SetAVTransportURI the receiver calls {@link #onMirrorRequest};
 * the sink posts "POST /eventMirrorStart HTTP/1.1" to the app's event server; the app then opens
 * a connection to {@link #port()} (the receiver's raop port) with "POST /dps-mirrorstart HTTP/1.1"
 * and the sink answers with its stream port in &lt;Mirrorport&gt;; the app's sender streams
 * packets there. "TEARDOWN" on the raop connection ends the stream.
 */
public class MirrorSink {
    private static final int HEADER = 0;
    private static final int KEY_FRAME = 1;
    private static final int INTER_FRAME = 2;

    private final ServerSocket raopServer;
    private final ServerSocket streamServer;
    private final AtomicInteger frames = new AtomicInteger();
    private final List<Socket> streams = new CopyOnWriteArrayList<>();
    private volatile boolean closed;

    public MirrorSink() throws IOException {
        // Both servers listen on loopback only in this stub, so only programs on the same machine
        // can reach them, whereas a receiver on a network accepts the phone's connections over the
        // LAN.
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        raopServer = new ServerSocket(0, 16, loopback);
        streamServer = new ServerSocket(0, 16, loopback);
        acceptLoop(raopServer, true);
        acceptLoop(streamServer, false);
    }

    public int port() {
        return raopServer.getLocalPort();
    }

    public int frames() {
        return frames.get();
    }

    /**
     * eventHostPort is the CurrentURI of the SetAVTransportURI ("ip:port", maybe with http://).
     * Only metadata naming object.item.mirror or object.item.raopMirror starts a session.
     */
    public void onMirrorRequest(final String eventHostPort, String metadata) {
        if (metadata == null || !(metadata.contains("object.item.mirror") || metadata.contains("object.item.raopMirror"))) {
            return;
        }
        String hostPort = eventHostPort.replaceFirst("^[a-zA-Z]+://", "");
        int slash = hostPort.indexOf('/');
        if (slash >= 0) {
            hostPort = hostPort.substring(0, slash);
        }
        int colon = hostPort.lastIndexOf(':');
        // The URI names the phone's LAN address; the phone runs on this machine, so the stand-in
        // reaches its event server over loopback and keeps only the port.
        final String host = "127.0.0.1";
        final int port = Integer.parseInt(hostPort.substring(colon + 1).trim());
        Thread t = new Thread("MirrorSink-event") {
            @Override
            public void run() {
                // The app's event server reads until end of input, so the output is shut after the request.
                try (Socket s = new Socket(host, port)) {
                    OutputStream out = s.getOutputStream();
                    String request = "POST /eventMirrorStart HTTP/1.1\r\nHost: " + host + ":" + port
                            + "\r\nContent-Length: 0\r\n\r\n";
                    out.write(request.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    s.shutdownOutput();
                    InputStream in = s.getInputStream();
                    byte[] buf = new byte[256];
                    while (in.read(buf) != -1) {
                        // drain the "HTTP/1.1 200 OK" answer
                    }
                } catch (IOException e) {
                    System.err.println("MirrorSink: event to " + host + ":" + port + " failed: " + e);
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    public void close() {
        closed = true;
        closeQuietly(raopServer);
        closeQuietly(streamServer);
        endStreams();
    }

    private void acceptLoop(final ServerSocket server, final boolean raop) {
        Thread t = new Thread(raop ? "MirrorSink-raop" : "MirrorSink-stream") {
            @Override
            public void run() {
                while (!closed) {
                    final Socket s;
                    try {
                        s = server.accept();
                    } catch (IOException e) {
                        return;
                    }
                    Thread handler = new Thread() {
                        @Override
                        public void run() {
                            if (raop) {
                                serveRaop(s);
                            } else {
                                readStream(s);
                            }
                        }
                    };
                    handler.setDaemon(true);
                    handler.start();
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /** Answers the requests the app sends on the raop connection until it closes. */
    private void serveRaop(Socket s) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            String requestLine;
            while ((requestLine = reader.readLine()) != null) {
                if (requestLine.isEmpty()) {
                    continue;
                }
                int contentLength = 0;
                String cseq = "0";
                String line;
                while ((line = reader.readLine()) != null && !line.isEmpty()) {
                    int colon = line.indexOf(':');
                    if (colon < 0) {
                        continue;
                    }
                    String name = line.substring(0, colon).trim();
                    String value = line.substring(colon + 1).trim();
                    if (name.equalsIgnoreCase("Content-Length")) {
                        contentLength = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("CSeq")) {
                        cseq = value;
                    }
                }
                for (int i = 0; i < contentLength; i++) {
                    reader.read();
                }
                String response;
                if (requestLine.startsWith("POST /dps-mirrorstart ")) {
                    String body = "<Mirrorport>" + streamServer.getLocalPort() + "</Mirrorport>";
                    response = "HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nCSeq: " + cseq
                            + "\r\nContent-Length: " + body.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + body;
                } else if (requestLine.startsWith("TEARDOWN ")) {
                    endStreams();
                    response = "RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\nContent-Length: 0\r\n\r\n";
                } else {
                    response = "HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n";
                }
                out.write(response.getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException | NumberFormatException e) {
            // connection closed by the app
        } finally {
            closeQuietly(s);
        }
    }

    /**
     * Reads TcpPacker packets: type (1 byte), payload length (4), pts in us (8), payload. Frames
     * count only once an SPS/PPS packet has come, as a decoder could not show them before.
     */
    private void readStream(Socket s) {
        streams.add(s);
        boolean haveHeader = false;
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int type = in.readUnsignedByte();
                int length = in.readInt();
                in.readLong();
                if (length < 0) {
                    break;
                }
                // This stub reads each payload and then drops it, counting only the key and inter
                // frames that follow a header packet, where a real receiver would decode the
                // stream and show it.
                byte[] payload = new byte[length];
                in.readFully(payload);
                if (type == HEADER) {
                    haveHeader = true;
                } else if ((type == KEY_FRAME || type == INTER_FRAME) && haveHeader) {
                    frames.incrementAndGet();
                }
            }
        } catch (EOFException e) {
            // stream ended by the sender
        } catch (IOException e) {
            // connection closed
        } finally {
            streams.remove(s);
            closeQuietly(s);
        }
    }

    private void endStreams() {
        for (Socket s : streams) {
            closeQuietly(s);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
