/*
 * Checks that VideoMediaCodec.getVideoSize rounds a size up to a multiple of 16: 1080 becomes 68 ×
 * 16 = 1088, and 720 stays 720.
 */
package com.quareria.mirrorsender.mediacodec;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VideoMediaCodecTest {

    @Test
    public void getVideoSizeRoundsUpToMultipleOf16() {
        assertEquals(1088, VideoMediaCodec.getVideoSize(1080));
        assertEquals(720, VideoMediaCodec.getVideoSize(720));
        assertEquals(864, VideoMediaCodec.getVideoSize(854));
    }
}
