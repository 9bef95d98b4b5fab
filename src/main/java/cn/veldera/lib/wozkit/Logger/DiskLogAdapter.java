/*
 * Writes log lines to a text file in the app's private files directory, one timestamped line per
 * call, opening and closing the file each time. The file location is found lazily through a
 * reflective lookup of the current Application and cached once found; until then lines are dropped
 * without notice. log is synchronized, which also guards the shared date format and the cached
 * file.
 */
package cn.veldera.lib.wozkit.Logger;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends each line to files/logs/wozlog.txt in the app's own files. The application is looked
 * up when the first line is written, so the adapter can be made before any context is at hand.
 */
public class DiskLogAdapter implements LogAdapter {
    private static final String FOLDER = "logs";
    private static final String FILE_NAME = "wozlog.txt";
    /**
     * SimpleDateFormat is not thread-safe; it is only used inside the synchronized log method.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private File logFile;

    @Override
    public synchronized void log(int priority, String tag, String message) {
        File file = getLogFile();
        if (file == null) {
            return;
        }

        // A line reads "<timestamp> W/Net: message", with the letter taken from level(priority).
        String line = dateFormat.format(new Date()) + " " + level(priority) + "/" + tag + ": " + message + "\n";
        // Append mode keeps earlier lines; an IOException goes to logcat and this line is lost.
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(line);
        } catch (IOException e) {
            Log.e(tag, "write log file failed", e);
        }
    }

    /**
     * The log file, or null while the application is not yet created.
     */
    public File getLogFile() {
        if (logFile == null) {
            Application application = currentApplication();
            if (application == null) {
                return null;
            }

            File folder = new File(application.getFilesDir(), FOLDER);
            folder.mkdirs();
            logFile = new File(folder, FILE_NAME);
        }

        return logFile;
    }

    private static Application currentApplication() {
        try {
            // ActivityThread.currentApplication is a hidden framework method reached by
            // reflection; if the lookup fails, null is returned and nothing is written.
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static String level(int priority) {
        switch (priority) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            default:
                // Log.ASSERT and any unknown priority map to "A".
                return "A";
        }
    }
}
