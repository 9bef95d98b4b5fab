package com.quareria.mirrorsender.configuration;

/**
 * Encoder settings for one mirror session. width is the long side and height the short side of
 * the landscape picture; bak_width and bak_height hold the scaled size when the display is scaled.
 * maxBps is in kilobits per second, fps in frames per second and ifi the key frame interval in
 * seconds.
 */
public class VideoConfiguration {
    public static final String DEFAULT_MIME = "video/avc";
    public static final int DEFAULT_FPS = 30;
    public static final int DEFAULT_IFI = 1;

    public int width;
    public int height;
    public int bak_width;
    public int bak_height;
    public int maxBps;
    public int fps;
    public int ifi;
    public String mime;

    private VideoConfiguration(int width, int height, int maxBps) {
        this.width = width;
        this.height = height;
        this.bak_width = width;
        this.bak_height = height;
        this.maxBps = maxBps;
        this.fps = DEFAULT_FPS;
        this.ifi = DEFAULT_IFI;
        this.mime = DEFAULT_MIME;
    }

    /**
     * 标清: 854x480.
     */
    public static class StandardBuilder {
        public VideoConfiguration build() {
            return new VideoConfiguration(854, 480, 1000);
        }
    }

    /**
     * 高清: 1280x720.
     */
    public static class HighBuilder {
        public VideoConfiguration build() {
            return new VideoConfiguration(1280, 720, 2000);
        }
    }

    /**
     * 超清: 1920x1080.
     */
    public static class SuperHighBuilder {
        public VideoConfiguration build() {
            return new VideoConfiguration(1920, 1080, 4000);
        }
    }
}
