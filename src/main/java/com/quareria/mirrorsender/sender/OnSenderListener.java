package com.quareria.mirrorsender.sender;

/**
 * State of a sender's connection, reported on the main thread.
 */
public interface OnSenderListener {
    void onConnecting();

    void onConnected();

    void onDisConnected();

    void onPublishFail();

    void onNetGood();

    void onNetBad();
}
