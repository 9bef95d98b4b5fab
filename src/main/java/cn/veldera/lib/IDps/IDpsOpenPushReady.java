/*
 * Single-method callback that receives a RenderStatus when ready is called.
 */
package cn.veldera.lib.IDps;

import com.garnelor.dlna.service.RenderStatus;

public interface IDpsOpenPushReady {
    void ready(RenderStatus renderStatus);
}
