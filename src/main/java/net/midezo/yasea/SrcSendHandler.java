package net.midezo.yasea;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 *
 *  Passes encoded data to the {@link SendListener} and delivers send errors
 *  to it through the handler's looper.
 *
 */
public class SrcSendHandler extends Handler {
    public SrcSendHandler.SendListener mListener;
    /**
     * constructor. the looper of the current thread will be used to handle the messages.
     * @param listener the listener for this handler.
     */
    public SrcSendHandler(SrcSendHandler.SendListener listener) {

        mListener = listener;
    }

    /**
     * notify the listener to send video data.
     */
    public void notifySendVideoStreaming(byte[] data , int length) {

          // Data reaches the listener on the caller's thread; only errors go through the looper.
          mListener.onSendVideoStreaming(data,length);
    }

    /**
     * notify the listener to send video data.
     */
    public void notifySendVideoStreaming(ByteBuffer bb, int size) {
        byte[] offerData = new byte[size];
        // Reads size bytes from bb's position and advances it; fewer remaining throws
        // BufferUnderflowException.
        bb.get(offerData, 0, size);
        mListener.onSendVideoStreaming(offerData,size);
    }

    // Writes a 7-byte ADTS header (AAC LC, no CRC) for a frame of packetLen bytes.
    private void writeAdtsHeader(byte[] packet, int packetLen) {
        byte profile = 2;
        int freqIdx =  SrsEncoder.ASAMPLERATE_INDEX_ADTS;
        int chanCfg =  SrsEncoder.ACHANNEL_INDEX_ADTS;

        packet[0] = (byte) 0xFF;
        // 0xF9 ends the 12-bit sync word and sets the MPEG-2 id with protection absent, so no CRC
        // bytes follow.
        packet[1] = (byte) 0xF9;
        // Byte 2 packs profile minus one (1 for AAC LC), the 4-bit sample-rate index and the top
        // bit of the 3-bit channel config.
        packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2)+(chanCfg >> 2));
        // The 13-bit frame length spans bytes 3 to 5. For packetLen 207 these get 0, 25 and 0xFF.
        packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        // 0x1F here and 0xFC next set buffer fullness to 0x7FF and one raw data block per frame.
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

    /**
     * notify the listener to send audio data, prefixed with an ADTS header.
     */
    public void notifySendAudioStreaming(ByteBuffer bb, int size) {
        byte[] offerData = new byte[size + 7];
        // The frame length counts the 7 header bytes, so size must stay at most 8184 to fit in 13
        // bits.
        writeAdtsHeader(offerData, size + 7);

        bb.get(offerData, 7, size);
        mListener.onSendAudioStreaming(offerData,offerData.length);
    }

    /**
     * notify the listener of an IOException
     */
    public void notifySendIOException(IOException ioe) {
        obtainMessage(2, ioe).sendToTarget();
    }

    /**
     * notify the listener of an IllegalArgumentException
     */
    public void notifySendIllegalArgumentException(IllegalArgumentException e) {
        obtainMessage(3, e).sendToTarget();
    }

    /**
     * notify the listener of an IllegalStateException
     */
    public void notifySendIllegalStateException(IllegalStateException e) {
        obtainMessage(4, e).sendToTarget();
    }

    /**
     * receives the data to send and the send errors.
     */
    public interface SendListener {
        void onSendVideoStreaming(byte[] data, int size);

        void onSendAudioStreaming(byte[] data, int size);

        void onSendIOException(IOException ioe) ;

        void onSendIllegalArgumentException(IllegalArgumentException e);

        void onSendIllegalStateException(IllegalStateException e);
    }

    @Override
    public void handleMessage(Message msg) {
        // Queued errors are dropped when no listener is set.
        if (mListener == null) {
            return;
        }

        // The codes 2 to 4 must match the notify methods; 0 and 1 are ignored and any other code
        // throws.
        switch (msg.what) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                IOException ioe = (IOException) msg.obj;
                mListener.onSendIOException(ioe);
                break;
            case 3:
                IllegalArgumentException iae = (IllegalArgumentException) msg.obj;
                mListener.onSendIllegalArgumentException(iae);
                break;
            case 4:
                IllegalStateException ise = (IllegalStateException) msg.obj;
                mListener.onSendIllegalStateException(ise);
                break;
            default:
                throw new RuntimeException("unknown msg " + msg.what);
        }
    }
}
