/*
 * Builds a hardware video encoder that takes frames from an input surface, using the settings in a
 * VideoConfiguration. Width and height are rounded up to multiples of 16, the frame rate drops to
 * 15 on fps-blacklisted devices, and constant bitrate is requested. Returns null if the encoder
 * cannot be created or configured.
 */
package com.quareria.mirrorsender.mediacodec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import com.quareria.mirrorsender.blackListHelper.BlackListHelper;
import com.quareria.mirrorsender.configuration.VideoConfiguration;

public class VideoMediaCodec {

    public static MediaCodec getVideoMediaCodec(VideoConfiguration videoConfiguration)
    {
        MediaCodec videoCodec=null;
        // Rounded size, e.g. a height of 1080 becomes 1088.
        int width=getVideoSize(videoConfiguration.width);
        int height=getVideoSize(videoConfiguration.height);
        MediaFormat format = MediaFormat.createVideoFormat(videoConfiguration.mime,width, height);

        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // KEY_BIT_RATE is in bits per second, so the configured maxBps is scaled by 1000.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 1000 * videoConfiguration.maxBps);
        int mfps=videoConfiguration.fps;
        if(BlackListHelper.deviceInFpsBlacklisted()){
            mfps=15;
        }
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mfps);

        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, videoConfiguration.ifi);

        if (Build.MANUFACTURER.equalsIgnoreCase("XIAOMI")) {
        }

        format.setInteger(MediaFormat.KEY_BITRATE_MODE,
                MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        format.setInteger(MediaFormat.KEY_COMPLEXITY,
                MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        try {
            videoCodec = MediaCodec.createEncoderByType(videoConfiguration.mime);
            videoCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        } catch (Exception e) {
            e.printStackTrace();
            // The codec is non-null here only when creation succeeded but configure threw; it is
            // released so the caller gets null.
            if (videoCodec != null) {
                videoCodec.stop();
                videoCodec.release();
                videoCodec = null;
            }
        }

        return videoCodec;
    }
    public static int getVideoSize(int val) {
        // Rounds up to the next multiple of 16: 720 stays 720, 1080 becomes ceil(67.5)=68, times
        // 16 = 1088.
        return (int) Math.ceil(val / 16.0) * 16;
    }

}
