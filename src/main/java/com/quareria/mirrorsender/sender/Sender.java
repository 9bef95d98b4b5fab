package com.quareria.mirrorsender.sender;

/**
 * Takes the packer's packets and sends them to the receiver.
 */
public interface Sender {
    void onData(byte[] data, int type);

    void stop();
}
