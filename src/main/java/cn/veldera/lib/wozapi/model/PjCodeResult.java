/*
 * Holds the host address and the port, both as text, that a pairing-code lookup returns; the
 * fields are public and mutable.
 */
package cn.veldera.lib.wozapi.model;

/**
 * Where the receiver showing a pairing code is, as the pairing-code directory answers it.
 */
public class PjCodeResult {
    public String ip;
    public String port;

    public PjCodeResult(String ip, String port) {
        this.ip = ip;
        this.port = port;
    }
}
