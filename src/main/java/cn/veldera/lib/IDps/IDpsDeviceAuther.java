/*
 * Declares connecting by code through an Observable of Boolean, scanning a target QR code, and
 * getting a share QR url.
 */
package cn.veldera.lib.IDps;

import cn.veldera.lib.POCO.ReturnMsg;

import io.reactivex.Observable;

public interface IDpsDeviceAuther {

    Observable<Boolean> Connect(String code);

    ReturnMsg ScanQRCode(String targetCode);

    String GetShareQrUrl();
}
