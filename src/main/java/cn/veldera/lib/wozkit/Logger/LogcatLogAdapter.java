/*
 * Forwards each line to logcat; WozLogger installs one of these when its class loads.
 */
package cn.veldera.lib.wozkit.Logger;

import android.util.Log;

/**
 * Writes each line to logcat.
 */
public class LogcatLogAdapter implements LogAdapter {
    @Override
    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
