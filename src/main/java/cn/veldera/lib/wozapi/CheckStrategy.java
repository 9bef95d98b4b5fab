/*
 * Performs the licence check as a lazy RxJava Observable: nothing is sent until a subscriber
 * arrives. One form POST then goes out, and its reply becomes either a DpsAppNetInfo or an error.
 * No scheduler is set, so without subscribeOn the network call runs on the subscribing thread.
 * message turns a failed reply's body into error text.
 */
package cn.veldera.lib.wozapi;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.veldera.lib.wozapi.model2.DpsAppNetInfo;
import cn.veldera.lib.wozkit.WozLogger;
import cn.veldera.lib.wozkit.info.AppInfo;
import cn.veldera.lib.wozkit.info.DeviceInfo;
import cn.veldera.lib.wozkit.info.DpsAppConst;

import io.reactivex.Observable;

/**
 * The SDK's licence check: asks the licence server (setting licence.url) whether this app may
 * use the SDK and which features it grants.
 */
public class CheckStrategy {

    /**
     * Posts the app's identity to the licence server when subscribed. Emits the granted features
     * when the server answers 200 with {"supportGA":..,"supportMirror":..}; any other answer ends
     * in an error carrying the server's "msg", and an unreachable server ends in its IO error.
     *
     * @param platform       client platform code sent to the server
     * @param sdkType        SDK product code sent to the server
     * @param sdkVersion     SDK version code sent to the server
     * @param requestFeatures whether the features are asked for; without it nothing is granted
     * @param timeoutSeconds connect and read timeout
     */
    public Observable<DpsAppNetInfo> RxCheck(Context context, String secret, int platform, int sdkType,
                                             int sdkVersion, boolean requestFeatures, int timeoutSeconds) {
        return Observable.fromCallable(() -> {
            // LinkedHashMap keeps the fields in insertion order for the encoding below.
            Map<String, String> form = new LinkedHashMap<>();
            form.put("appId", new AppInfo(context).getAppId());
            form.put("deviceId", new DeviceInfo(context).Id());
            form.put("authType", DpsAppConst.getMacType());
            // A null secret is still sent as a field, with an empty value, rather than left out.
            form.put("secret", secret == null ? "" : secret);
            form.put("platform", String.valueOf(platform));
            form.put("sdkType", String.valueOf(sdkType));
            form.put("sdkVersion", String.valueOf(sdkVersion));
            // The flag is sent as the text true or false.
            form.put("features", String.valueOf(requestFeatures));

            // The timeout is converted to milliseconds, for example 15 seconds becomes 15000, and
            // passed as WozHttp's single timeout argument.
            WozHttp answer = WozHttp.send("POST", Endpoints.get("licence.url"),
                    "application/x-www-form-urlencoded", WozHttp.query(form).getBytes(StandardCharsets.UTF_8),
                    timeoutSeconds * 1000);

            // Any status other than 200, including other 2xx codes, counts as a failure here.
            if (answer.code != 200) {
                String msg = message(answer);
                WozLogger.e("授权检测失败->" + msg);
                throw new IOException(msg);
            }

            // A 200 whose body is not JSON throws JSONException inside the callable, which reaches
            // the subscriber as onError.
            JSONObject json = new JSONObject(answer.body);
            // optBoolean yields false for a missing or unparsable key, and requestFeatures gates
            // both flags. For example, a reply of {"supportGA":true} grants nothing when
            // requestFeatures is false, and grants GA but not mirror when it is true.
            return new DpsAppNetInfo(requestFeatures && json.optBoolean("supportGA"),
                    requestFeatures && json.optBoolean("supportMirror"));
        });
    }

    /**
     * Prefers the server's msg field. An empty or absent msg, or a body that is not JSON, falls
     * back to a message built from the status, for example HTTP 403.
     */
    private static String message(WozHttp answer) {
        try {
            String msg = new JSONObject(answer.body).optString("msg");
            if (!TextUtils.isEmpty(msg)) {
                return msg;
            }
        } catch (JSONException e) {
            // not JSON: the status stands for the message
        }
        return "licence check failed: HTTP " + answer.code;
    }
}
