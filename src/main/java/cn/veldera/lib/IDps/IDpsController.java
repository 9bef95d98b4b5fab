/*
 * Declares the controller contract: StartService takes a StartUpCfg and answers with an Observable
 * of Boolean, the listener setters and useMirror return IDpsController so calls can chain, and
 * getters expose the render, content, mirror, player and auth sub-interfaces.
 */
package cn.veldera.lib.IDps;

import cn.veldera.lib.POCO.StartUpCfg;

import io.reactivex.Observable;

public interface IDpsController {

    Observable<Boolean> StartService(StartUpCfg startUpCfg);

    IDpsController SetDmcBrowserListener(IDpsOpenDmcBrowser dmcBrowser);

    IDpsController SetPushReady(IDpsOpenPushReady pushReady);

    StartUpCfg GetStartUpCfg();

    String SendGeneralAction(String action, String content);

    IDpsRenderDevice getRenderDevice();

    IDpsContentDevice getContentDevice();

    int Disconnect();

    boolean IsStartUp();

    void Close();

    IDpsController useMirror();

    IDpsMirror getDpsMirror();

    IDpsCtrlPlayer getDpsPlayer();

    IDpsDeviceAuther getDpsAuther();

    String RemoteUrl();

}
