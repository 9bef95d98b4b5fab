/*
 * Callback contract with six no-argument notifications covering network quality, connection state
 * and publish failure.
 */
package cn.veldera.lib.IDps;

public interface IDpsOpenMirrorListener {
    void onNetBad();

    void onConnecting();

    void onConnected();

    void onDisConnected();

    void onPublishFail();

    void onNetGood();
}
