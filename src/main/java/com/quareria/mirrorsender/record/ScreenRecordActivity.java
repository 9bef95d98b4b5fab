/*
 * Base activity that routes permission results into screen mirroring. An approved screen-capture
 * request (code 101) starts and binds RecordService, and a subclass hook runs once the binding
 * connects. Configuration and stop calls reach the service only while its reference is set.
 * onDestroy stops mirroring and unbinds.
 */
package com.quareria.mirrorsender.record;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.quareria.mirrorsender.configuration.VideoConfiguration;
import com.quareria.mirrorsender.service.RecordService;

public class ScreenRecordActivity extends Activity {

    private int displayWidth;
    private int displayHeight;

    private RecordService recordService;
    private ServiceConnection serviceConnection;
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // 101: screen capture, 102: other permissions, 103: overlay window
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                // The capture result code and intent are handed to the service, which needs them
                // to begin capturing.
                startRecordService(resultCode, data);
            } else {
                onCaptureDenied();
            }
        } else if (requestCode == 102) {
            if (resultCode != Activity.RESULT_OK) {
                onOtherPermissionDenied();
            }
        } else if (requestCode == 103) {
            // For the overlay request the result code is ignored; the permission is checked
            // directly.
            if (!Settings.canDrawOverlays(this)) {
                Log.e("ScreenRecordActivity", "onActivityResult ALERTWINDOW_PERMISSION fail.");
                Toast.makeText(ScreenRecordActivity.this, "设置悬浮窗失败!", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("ScreenRecordActivity", "onActivityResult ALERTWINDOW_PERMISSION OK.");
            }
        }


    }
    public void setVideoConfiguration(VideoConfiguration configuration){
       // Calls made before the service connects, or after stopTCPMirror, are dropped.
       if(recordService!=null)
           recordService.setVideoConfiguration(configuration);
    }
    /**
     * Clearing the reference makes later calls no-ops. The return value is always 0.
     */
    protected synchronized int stopTCPMirror() {
        if (null != recordService) {
            recordService.stopTCPMirror();
            recordService = null;
        }
        return 0;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    @Override
    protected void onDestroy() {
        this.stopTCPMirror();
        if (null != serviceConnection) {
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    private void startRecordService(int rCode, Intent rData) {
        // The reference is filled in only when this callback runs, after binding completes.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                recordService = ((RecordService.RecordBinder) binder).getService();
                onRecordServiceConnected();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        Intent intent = new Intent(this, RecordService.class);
        intent.putExtra("rCode", rCode);
        intent.putExtra("rData", rData);
        // Starting the service as well as binding it keeps it running after unbindService in
        // onDestroy, until it is stopped.
        this.startService(intent);
        this.bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    // Hook for subclasses
    protected void onRecordServiceConnected() {
    }

    // Hook for subclasses
    protected void onCaptureDenied() {
    }

    // Hook for subclasses
    protected void onOtherPermissionDenied() {
    }


}
