/*
 * Declares mirroring calls: init with a Context and DpsAppNetInfo, Start from an Activity with a
 * MirrorCfg returning ReturnMsg, a listener setter, Stop, Disconnect, and a hook taking
 * activity-result values.
 */
package cn.veldera.lib.IDps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.veldera.lib.POCO.MirrorCfg;
import cn.veldera.lib.POCO.ReturnMsg;
import cn.veldera.lib.wozapi.model2.DpsAppNetInfo;

public interface IDpsMirror {
    void init(Context context, DpsAppNetInfo netInfo);

    ReturnMsg Start(Activity activity, MirrorCfg mirrorCfg);

    void SetListener(IDpsOpenMirrorListener onMirrorListener);

    void Stop();

    int Disconnect();

    void onAfterActivityResult(int requestCode, int resultCode, Intent data) ;
}
