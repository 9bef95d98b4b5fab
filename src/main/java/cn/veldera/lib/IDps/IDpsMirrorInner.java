/*
 * Declares inner mirror hooks: take a Context, set the connected device, attach a
 * ContentRenderBase, and create an event-handling server.
 */
package cn.veldera.lib.IDps;

import android.content.Context;

import com.garnelor.dlna.core.ContentRenderBase;

public interface IDpsMirrorInner {

    void of(Context context);

    void setConnectDevice();

    void setContentRender(ContentRenderBase contentRender);

    public void createHandleEventServer();
}
