/*
 * Feeds one 200-byte AAC frame to SrcSendHandler and checks that the audio callback receives it
 * with a 7-byte ADTS header in front and the payload unchanged after it.
 */
package net.midezo.yasea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SrcSendHandlerTest {

    @Test
    public void audioFrameOf200BytesGetsAdtsHeaderFor207() {
        // A one-slot array lets the anonymous listener hand the sent buffer back to the test, and
        // only the audio callback writes it.
        final byte[][] sent = new byte[1][];
        SrcSendHandler handler = new SrcSendHandler(new SrcSendHandler.SendListener() {
            @Override public void onSendVideoStreaming(byte[] data, int size) { }
            @Override public void onSendAudioStreaming(byte[] data, int size) { sent[0] = data; }
            @Override public void onSendIOException(IOException ioe) { }
            @Override public void onSendIllegalArgumentException(IllegalArgumentException e) { }
            @Override public void onSendIllegalStateException(IllegalStateException e) { }
        });
        byte[] aac = new byte[200];
        // A recognisable first payload byte, checked after the header at index 7.
        aac[0] = 0x21;
        handler.notifySendAudioStreaming(ByteBuffer.wrap(aac), 200);

        // 200 payload bytes plus the 7-byte header give 207, which is also the frame length the
        // header must carry.
        assertEquals(207, sent[0].length);
        // AAC LC, 44100 Hz (index 4), no CRC, frame length 207, buffer fullness 0x7FF, one block.
        byte[] header = {(byte) 0xFF, (byte) 0xF9, (byte) 0x50, 0, 25, (byte) 0xFF, (byte) 0xFC};
        byte[] got = new byte[7];
        System.arraycopy(sent[0], 0, got, 0, 7);
        assertArrayEquals(header, got);
        assertEquals(0x21, sent[0][7]);
    }
}
