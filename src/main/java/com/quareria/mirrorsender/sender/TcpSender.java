package com.quareria.mirrorsender.sender;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.quareria.mirrorsender.configuration.VideoConfiguration;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Sends the packer's packets to the receiver's mirror port over one TCP connection. Packets given
 * before the connection is up wait in the queue, so their order is kept. The listener hears about
 * the connection and about the queue: onNetBad once more than a second of video at maxBps waits,
 * onNetGood once it has drained again.
 */
public class TcpSender implements Sender {
    private static final String TAG = "TcpSender";
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int MAX_QUEUED_PACKETS = 300;

    private final String ip;
    private final int port;
    private final Handler mainHandler;
    private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>(MAX_QUEUED_PACKETS);
    private OnSenderListener senderListener;
    private long badQueueBytes = 1000L * 3000 / 8;
    private long queuedBytes;
    private boolean netBad;
    private volatile boolean stopped;
    private Socket socket;
    private Thread sendThread;

    public TcpSender(Context context, String ip, int port) {
        this.ip = ip;
        this.port = port;
        this.mainHandler = new Handler(context.getMainLooper());
    }

    public void setSenderListener(OnSenderListener listener) {
        senderListener = listener;
    }

    public void setVideoParams(VideoConfiguration videoConfiguration) {
        // One second of video at the configured bit rate (kbps) may wait before the net counts as bad.
        badQueueBytes = 1000L * videoConfiguration.maxBps / 8;
    }

    public void connect() {
        stopped = false;
        sendThread = new Thread("TcpSender") {
            @Override
            public void run() {
                notifyListener(0);
                Socket s = new Socket();
                try {
                    s.setTcpNoDelay(true);
                    s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
                } catch (IOException e) {
                    Log.e(TAG, "connect " + ip + ":" + port + " failed: " + e);
                    closeQuietly(s);
                    notifyListener(3);
                    return;
                }
                synchronized (TcpSender.this) {
                    if (stopped) {
                        closeQuietly(s);
                        return;
                    }
                    socket = s;
                }
                notifyListener(1);
                try {
                    OutputStream out = s.getOutputStream();
                    while (!stopped) {
                        byte[] packet = queue.poll(200, TimeUnit.MILLISECONDS);
                        if (packet == null) {
                            continue;
                        }
                        out.write(packet);
                        out.flush();
                        onSent(packet.length);
                    }
                } catch (IOException e) {
                    if (!stopped) {
                        Log.e(TAG, "send failed: " + e);
                    }
                } catch (InterruptedException ignored) {
                } finally {
                    closeQuietly(s);
                    notifyListener(2);
                }
            }
        };
        sendThread.start();
    }

    @Override
    public void onData(byte[] data, int type) {
        if (stopped) {
            return;
        }
        if (!queue.offer(data)) {
            Log.w(TAG, "queue full, packet dropped");
            return;
        }
        boolean becameBad = false;
        synchronized (this) {
            queuedBytes += data.length;
            if (!netBad && queuedBytes > badQueueBytes) {
                netBad = true;
                becameBad = true;
            }
        }
        if (becameBad) {
            notifyListener(5);
        }
    }

    @Override
    public void stop() {
        Socket s;
        synchronized (this) {
            stopped = true;
            s = socket;
            socket = null;
        }
        queue.clear();
        if (s != null) {
            closeQuietly(s);
        }
        if (sendThread != null) {
            sendThread.interrupt();
        }
    }

    private void onSent(int length) {
        boolean becameGood = false;
        synchronized (this) {
            queuedBytes -= length;
            if (netBad && queuedBytes <= badQueueBytes / 2) {
                netBad = false;
                becameGood = true;
            }
        }
        if (becameGood) {
            notifyListener(4);
        }
    }

    /**
     * 0 connecting, 1 connected, 2 disconnected, 3 publish failed, 4 net good, 5 net bad.
     */
    private void notifyListener(final int event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnSenderListener listener = senderListener;
                if (listener == null) {
                    return;
                }
                switch (event) {
                    case 0: listener.onConnecting(); break;
                    case 1: listener.onConnected(); break;
                    case 2: listener.onDisConnected(); break;
                    case 3: listener.onPublishFail(); break;
                    case 4: listener.onNetGood(); break;
                    case 5: listener.onNetBad(); break;
                }
            }
        });
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
