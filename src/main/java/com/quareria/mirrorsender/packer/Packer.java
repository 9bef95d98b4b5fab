/*
 * Contract for turning encoded MediaCodec output buffers into packets, which are delivered, along
 * with SPS/PPS data, through a registered listener.
 */
package com.quareria.mirrorsender.packer;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public interface Packer {
    interface OnPacketListener {
        void onPacket(byte[] data, int packetType);
        void onSpsPps(byte[] sps);
    }

    abstract void start();

    abstract void stop();

    abstract void reset();

    abstract void setPacketListener(OnPacketListener listener);

    abstract void onVideoData(ByteBuffer bb, MediaCodec.BufferInfo bi);
}
