// Stand-in for the native DLNA library "garnelor" (libgarnelor): the native_* methods of
// com.garnelor.dlna.service.DMSService, the phone's own media server. It serves the files it is given (the phone's
// MediaStore pictures, music and videos, ids like "image-42") through a stubs.devices.MediaServerDevice on
// 127.0.0.1 at the port asked for, and answers M-SEARCH as a media server with the name set; the control point
// stand-in (ShadowDMCService) searches it when DMS discovery is enabled. Registered as a Robolectric shadow.
package stubs.garnelor;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubs.devices.MediaServerDevice;

@Implements(className = "com.garnelor.dlna.service.DMSService", isInAndroidSdk = false)
public class ShadowDMSService extends ShadowService {
    private static final String TAG = "garnelor";

    /** One shared file as native_dmsAddContent gave it. */
    private static final class Content {
        final int mediaType;
        final String id;
        final String title;
        final File file;
        final String mime;

        Content(int mediaType, String id, String title, File file, String mime) {
            this.mediaType = mediaType;
            this.id = id;
            this.title = title;
            this.file = file;
            this.mime = mime;
        }
    }

    // One native library per process: its state is static.
    private static final List<Content> contents = new ArrayList<>();
    private static MediaServerDevice server;

    /** The UDP port the running server answers M-SEARCH on; 0 when it is not running. */
    static synchronized int ssdpPort() {
        return server == null ? 0 : server.ssdpPort();
    }

    @Implementation
    protected int native_dmsStart(String hostIp, int port, String friendlyName, String uuid, String authToken) {
        synchronized (ShadowDMSService.class) {
            if (server != null) {
                server.stop();
                server = null;
            }
            MediaServerDevice s = new MediaServerDevice(friendlyName, "uuid:" + uuid, port, 0, authToken);
            for (Content c : contents) {
                s.add(c.mediaType, c.id, c.title, c.file, c.mime);
            }
            try {
                server = s.start();
            } catch (IOException e) {
                Log.e(TAG, "dms start on " + hostIp + ":" + port + ": " + e);
                return -1;
            }
            Log.i(TAG, "dms \"" + friendlyName + "\" serving " + contents.size() + " files on 127.0.0.1:" + server.port());
            return 0;
        }
    }

    @Implementation
    protected int native_dmsStop() {
        synchronized (ShadowDMSService.class) {
            if (server == null) {
                return -1;
            }
            server.stop();
            server = null;
            return 0;
        }
    }

    @Implementation
    protected int native_dmsSetFriendlyName(String name) {
        synchronized (ShadowDMSService.class) {
            if (server != null) {
                server.setName(name);
            }
            return 0;
        }
    }

    @Implementation
    protected void native_dmsClearContents() {
        synchronized (ShadowDMSService.class) {
            contents.clear();
            if (server != null) {
                server.clear();
            }
        }
    }

    @Implementation
    protected int native_dmsAddContent(int mediaType, String id, String title, String filePath, String mimeType, long size) {
        synchronized (ShadowDMSService.class) {
            File f = filePath == null ? null : new File(filePath);
            if (mediaType < MediaServerDevice.VIDEO || mediaType > MediaServerDevice.FILE || id == null || f == null || !f.canRead()) {
                Log.e(TAG, "dms cannot share " + id + " (" + filePath + ")");
                return -1;
            }
            Content c = new Content(mediaType, id, title, f, mimeType == null ? "application/octet-stream" : mimeType);
            contents.add(c);
            if (server != null) {
                server.add(c.mediaType, c.id, c.title, c.file, c.mime);
            }
            return 0;
        }
    }
}
