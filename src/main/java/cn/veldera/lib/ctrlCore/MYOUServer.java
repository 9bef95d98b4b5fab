/*
 * Runs a local media server by binding a service through its AIDL interface and sending it command
 * objects. start sets the running flag, then either starts the server at once or binds the
 * service. When the connection arrives, the server is started if running is still set, which
 * covers a start that comes before binding finishes. stop switches the server off, unbinds and
 * drops the interface. A name change is pushed at once only while the server runs and is
 * connected. Every command reports back to onCommandCompleted, which only logs.
 */
package cn.veldera.lib.ctrlCore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.veldera.lib.wozkit.WozLogger;

import com.garnelor.application.CMDSetAutoStart;
import com.garnelor.application.CMDSetContents;
import com.garnelor.application.CMDSetName;
import com.garnelor.application.CMDTriggerDms;
import com.garnelor.application.Command;
import com.garnelor.dlna.service.DMSService;
import com.garnelor.dlna.service.IDMSService;

/**
 * 本机DMS: the phone's own media server. It binds DMSService and drives it through the CMD
 * commands, so the phone shows up as a media server under its name from start to stop.
 */
public class MYOUServer implements Command.ICommandCompleted {
    // 共享视频、音乐与图片
    private static final int SHARED_ALL = DMSService.SHARED_TYPE_VIDEO | DMSService.SHARED_TYPE_AUDIO | DMSService.SHARED_TYPE_IMAGE;
    private final Context context;
    private String mediaServerName;
    private IDMSService dmsService;
    /**
     * Records whether bindService succeeded, so stop unbinds only what was bound and start does
     * not bind twice while a connection is pending.
     */
    private boolean bound = false;
    // start requested and not stopped since; the service may still be binding
    private boolean running = false;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // asInterface gives null for a null binder; the server then stays unstarted, since
            // later starts see bound already set and do not bind again.
            dmsService = IDMSService.Stub.asInterface(binder);
            if (null == dmsService) {
                WozLogger.e("DMS服务绑定失败");
                return;
            }

            // This also runs when the service restarts and reconnects, so a running server is set
            // up again. Without start, or after stop, the connection only stores the interface.
            if (running) {
                startDms();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            dmsService = null;
        }
    };

    public MYOUServer(Context context) {
        this.context = context;
    }

    /**
     * The name the server shows. While it runs, the new name takes effect at once.
     */
    public void setMediaServerName(String name) {
        this.mediaServerName = name;
        // Without a live server the name is only stored, and startDms sends it on the next start.
        if (running && null != dmsService) {
            new CMDSetName(name, true, this, dmsService).execute();
        }
    }

    /**
     * Binds the media-server service and starts the server once it is bound.
     */
    public void start() {
        // running is set before binding, so the connection callback that comes later knows it must
        // start the server.
        running = true;
        if (null != dmsService) {
            startDms();
        } else if (!bound) {
            bound = context.bindService(new Intent(context, DMSService.class), connection, Context.BIND_AUTO_CREATE);
            if (!bound) {
                WozLogger.e("DMS服务绑定失败");
            }
        }
    }

    /**
     * Stops the server and lets the service go.
     */
    public void stop() {
        running = false;
        if (null != dmsService) {
            new CMDTriggerDms(false, this, dmsService).execute();
        }

        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        // Dropping the interface makes the next start bind afresh instead of reusing the old
        // binder.
        dmsService = null;
    }

    /**
     * Sends, in order: the name if one was set, the shared content types, auto-start off, then the
     * trigger to start. Each command gets this object as its completion listener. Callers must
     * make sure dmsService is non-null, as both call sites check.
     */
    private void startDms() {
        if (null != mediaServerName) {
            new CMDSetName(mediaServerName, false, this, dmsService).execute();
        }
        new CMDSetContents(SHARED_ALL, this, dmsService).execute();
        // 只在SDK运行期间提供服务，不随服务创建自启动
        new CMDSetAutoStart(false, this, dmsService).execute();
        new CMDTriggerDms(true, this, dmsService).execute();
    }

    /**
     * Only logs; a failed command is neither retried nor reported to whoever called start or stop.
     */
    @Override
    public void onCommandCompleted(Command command) {
        // CMDTriggerDms answers 1 when the server already runs.
        if (command.cmdResult == 0 || (command instanceof CMDTriggerDms && command.cmdResult == 1)) {
            WozLogger.i("DMS命令完成->" + command.cmdType);
        } else {
            WozLogger.e("DMS命令失败->" + command.cmdType + " : " + command.cmdResult);
        }
    }
}
