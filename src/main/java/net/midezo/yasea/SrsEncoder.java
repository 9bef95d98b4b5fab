package net.midezo.yasea;

/**
 * Audio parameters written into the ADTS headers of the AAC stream.
 */
public class SrsEncoder {
    /**
     * ADTS sampling frequency index 4: 44100 Hz.
     */
    public static final int ASAMPLERATE_INDEX_ADTS = 4;
    /**
     * ADTS channel configuration 0: the channel layout travels in the AudioSpecificConfig, not in
     * the header.
     */
    public static final int ACHANNEL_INDEX_ADTS = 0;
}
