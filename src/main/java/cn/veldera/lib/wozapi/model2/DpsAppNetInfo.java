/*
 * Immutable pair of capability flags, general actions and mirroring, fixed at construction and
 * read through the getiSupport getters.
 */
package cn.veldera.lib.wozapi.model2;

/**
 * What the licence server grants this app: the dps://action general actions and mirroring.
 */
public class DpsAppNetInfo {
    private final boolean iSupportGA;
    private final boolean iSupportMirror;

    public DpsAppNetInfo(boolean iSupportGA, boolean iSupportMirror) {
        this.iSupportGA = iSupportGA;
        this.iSupportMirror = iSupportMirror;
    }

    public boolean getiSupportGA() {
        return iSupportGA;
    }

    public boolean getiSupportMirror() {
        return iSupportMirror;
    }
}
