/*
 * Turns a screen-capture grant into a stream of encoded video packets. A client starts or binds
 * the service with the grant, sets the configuration, packer and sender, then calls
 * startRecording. A worker thread moves the encoder's output into the packer, and the packer calls
 * back into this class to hand packets to the sender. stopTCPMirror takes everything down in
 * reverse order and can be reached from the client, from onDestroy and from the projection's own
 * stop callback. Both entry points are synchronized on the service, so a start and a stop never
 * interleave.
 */
package com.quareria.mirrorsender.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.quareria.mirrorsender.configuration.VideoConfiguration;
import com.quareria.mirrorsender.mediacodec.VideoMediaCodec;
import com.quareria.mirrorsender.packer.Packer;
import com.quareria.mirrorsender.packer.TcpPacker;
import com.quareria.mirrorsender.sender.Sender;

import java.nio.ByteBuffer;

/**
 * Records the screen for the mirror. The capture grant comes in the extras "rCode" and "rData";
 * the projection's virtual display draws into the input surface of VideoMediaCodec's encoder, the
 * encoded output goes to the packer and the packer's packets to the sender.
 */
public class RecordService extends Service implements Packer.OnPacketListener {
    private static final String TAG = "RecordService";
    private static final String CHANNEL_ID = "mirror_record";
    private static final int NOTIFICATION_ID = 651;

    /**
     * Handed out by onBind; its getService returns this very instance, so a client in the same
     * process calls the setters and startRecording directly.
     */
    private final RecordBinder binder = new RecordBinder();
    private int resultCode = Activity.RESULT_CANCELED;
    private Intent resultData;
    private VideoConfiguration videoConfiguration;
    private Packer packer;
    private Sender sender;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private MediaCodec mediaCodec;
    private Thread encodeThread;
    /**
     * Written under the service's lock but read without it by the encode thread, hence volatile; a
     * false write ends the drain loop within one dequeue timeout.
     */
    private volatile boolean recording;

    public class RecordBinder extends Binder {
        public RecordService getService() {
            return RecordService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        takeGrant(intent);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        takeGrant(intent);
        return binder;
    }

    @Override
    public void onDestroy() {
        stopTCPMirror();
        super.onDestroy();
    }

    private void takeGrant(Intent intent) {
        // Only an intent carrying "rCode" replaces the grant, so a later start or bind without
        // extras keeps the earlier one.
        if (intent != null && intent.hasExtra("rCode")) {
            resultCode = intent.getIntExtra("rCode", Activity.RESULT_CANCELED);
            resultData = intent.getParcelableExtra("rData");
        }
    }

    public void setVideoConfiguration(VideoConfiguration videoConfiguration) {
        this.videoConfiguration = videoConfiguration;
    }

    public void setRecordPacker(Packer packer) {
        this.packer = packer;
    }

    public void setRecordSender(Sender sender) {
        this.sender = sender;
    }

    public synchronized void startRecording() {
        // A second call while recording returns at once; the flag also stays true when a step
        // below gives up early, so a new start then needs stopTCPMirror first.
        if (recording) {
            return;
        }
        if (videoConfiguration == null) {
            videoConfiguration = new VideoConfiguration.HighBuilder().build();
        }
        recording = true;
        // The packer gets its listener and starts before anything can feed it, so its first
        // packets already reach onPacket.
        if (packer != null) {
            packer.setPacketListener(this);
            packer.start();
        }
        // Goes before getMediaProjection: recent platform versions refuse a projection unless the
        // service already runs in the foreground with the media-projection type.
        startForegroundNotice();

        MediaProjectionManager projectionManager =
                (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (projectionManager != null && resultData != null) {
            try {
                mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
            } catch (Exception e) {
                Log.e(TAG, "getMediaProjection failed: " + e);
            }
        }
        if (mediaProjection == null) {
            Log.e(TAG, "no screen capture grant, nothing is recorded");
            return;
        }
        mediaCodec = VideoMediaCodec.getVideoMediaCodec(videoConfiguration);
        if (mediaCodec == null) {
            Log.e(TAG, "no encoder for " + videoConfiguration.mime);
            return;
        }
        // MediaCodec only allows createInputSurface before start, so these two lines must keep
        // this order.
        Surface inputSurface = mediaCodec.createInputSurface();
        mediaCodec.start();
        // Registered before createVirtualDisplay, which recent platform versions require; when the
        // projection ends from outside, the callback stops the whole mirror on the main thread.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopTCPMirror();
            }
        }, new Handler(Looper.getMainLooper()));
        virtualDisplay = mediaProjection.createVirtualDisplay("mirror",
                VideoMediaCodec.getVideoSize(videoConfiguration.width),
                VideoMediaCodec.getVideoSize(videoConfiguration.height),
                getResources().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, inputSurface, null, null);

        // The thread drains the codec it was started with, so stopTCPMirror nulling the field does
        // not change what the loop works on.
        final MediaCodec codec = mediaCodec;
        encodeThread = new Thread("RecordService-encode") {
            @Override
            public void run() {
                drainEncoder(codec);
            }
        };
        encodeThread.start();
    }

    private void drainEncoder(MediaCodec codec) {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        try {
            while (recording) {
                // The 10000 µs (10 ms) timeout bounds how long a stop waits for the loop to see
                // recording false; negative results such as try-again or format-changed are
                // skipped.
                int index = codec.dequeueOutputBuffer(bufferInfo, 10000);
                if (index < 0) {
                    continue;
                }
                ByteBuffer buffer = codec.getOutputBuffer(index);
                Packer p = packer;
                if (buffer != null && p != null) {
                    p.onVideoData(buffer, bufferInfo);
                }
                // Released whether or not a packer took the data; a buffer never released would
                // leave the encoder without output buffers.
                codec.releaseOutputBuffer(index, false);
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "encoder stopped: " + e);
        }
    }

    @Override
    public void onPacket(byte[] data, int packetType) {
        Sender s = sender;
        if (s != null) {
            s.onData(data, packetType);
        }
    }

    @Override
    public void onSpsPps(byte[] sps) {
        Sender s = sender;
        if (s != null) {
            s.onData(sps, TcpPacker.HEADER);
        }
    }

    public synchronized void stopTCPMirror() {
        // Cleared first so the encode loop ends before the codec it uses is stopped and released.
        recording = false;
        if (encodeThread != null) {
            try {
                encodeThread.join(500);
            } catch (InterruptedException ignored) {
            }
            encodeThread = null;
        }
        // Display first, then encoder: the display stops drawing into the input surface before the
        // codec behind it goes away.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaCodec != null) {
            try {
                mediaCodec.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaCodec.release();
            mediaCodec = null;
        }
        if (mediaProjection != null) {
            MediaProjection projection = mediaProjection;
            // The field is cleared before stop(): stop leads to the onStop callback, which calls
            // this method again, and that call then finds no projection to stop.
            mediaProjection = null;
            projection.stop();
        }
        if (packer != null) {
            packer.stop();
        }
        if (sender != null) {
            sender.stop();
        }
        stopForeground(true);
        stopSelf();
    }

    private void startForegroundNotice() {
        // Below Android O no channel exists and the service is not moved to the foreground.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose ID already exists does not add a second one, so repeated starts
        // can call this again.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "投屏", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setContentTitle("正在投屏")
                .setSmallIcon(getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.ic_media_play)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Q on, the foreground type must name media projection to match the capture this
            // service does.
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }
}
