/*
 * Sink interface that WozLogger fans every accepted log line out to.
 */
package cn.veldera.lib.wozkit.Logger;

/**
 * Where WozLogger writes a line. priority is an android.util.Log level.
 */
public interface LogAdapter {
    void log(int priority, String tag, String message);
}
