/*
 * Looks up a receiver's address by pairing code with a single GET, returned as a cold Observable
 * that runs on the IO scheduler.
 */
package cn.veldera.lib.wozapi;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import cn.veldera.lib.wozapi.model.PjCodeResult;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Client of the pairing-code directory (setting pjcode.url).
 */
public class DSCHttpClient {
    private static final int TIMEOUT_MS = 10000;
    private final Context context;

    public DSCHttpClient(Context context) {
        this.context = context;
    }

    /**
     * Asks the directory, on an IO thread, where the receiver showing code is. A code the
     * directory doesn't know ends in an error with the directory's message.
     */
    public Observable<PjCodeResult> GetByPjCode(String code) {
        return Observable.fromCallable(() -> {
            // appendQueryParameter URL-encodes the code, so a code with spaces or symbols arrives
            // intact.
            String url = Uri.parse(Endpoints.get("pjcode.url")).buildUpon()
                    .appendQueryParameter("code", code).build().toString();
            WozHttp answer = WozHttp.send("GET", url, null, null, TIMEOUT_MS);

            JSONObject json;
            // The body is parsed before the status is checked, so an error reply must be JSON for
            // the directory's msg to be used. A body that is not JSON, with any status, ends in a
            // generic HTTP error.
            try {
                json = new JSONObject(answer.body);
            } catch (JSONException e) {
                throw new IOException("配对码查询失败: HTTP " + answer.code);
            }

            if (answer.code != 200) {
                throw new IOException(json.optString("msg", "配对码查询失败: HTTP " + answer.code));
            }

            // getString throws when ip or port is missing, so a 200 without both ends in onError
            // rather than a partial result; the port stays text.
            return new PjCodeResult(json.getString("ip"), json.getString("port"));
        }).subscribeOn(Schedulers.io());
    }
}
