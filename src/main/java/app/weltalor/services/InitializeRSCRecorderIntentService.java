/*
 * On a worker thread, checks whether recording source 2 can still be used. The check needs the
 * helper service to be available and its permissions granted. If either check fails, it saves
 * source 3 and broadcasts an audio-source-changed intent to this package only. Any other source is
 * just logged.
 */
package app.weltalor.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import app.weltalor.WeltaLorApplication;
import app.weltalor.storage.AppSettings;
import app.weltalor.util.CommonUtils;

import unnamed.WeltaLorHelper;

public class InitializeRSCRecorderIntentService extends IntentService {

    public InitializeRSCRecorderIntentService() {
        super(InitializeRSCRecorderIntentService.class.getSimpleName());
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        CommonUtils.log(Log.DEBUG, "Try to activate system-mode if required..", null);
        // Start time for the log below; the nanosecond difference is divided by 1,000,000 with
        // integer division, so 2,500,000 ns is logged as 2 ms.
        long t = System.nanoTime();
        int source = AppSettings.getRecordingSource();
        if (source == 2) {
            CommonUtils.log(Log.DEBUG, "Trying to automatically activate system-mode..", null);
            if (WeltaLorHelper.isServiceAvailable() && WeltaLorHelper.checkServicePermissions()) {
                CommonUtils.log(Log.DEBUG, "Successfully activated system-mode automatically in " + (System.nanoTime() - t) / 1000000 + "ms!", null);
            } else {
                // The fallback source is stored before the broadcast goes out, so receivers that
                // read the settings get the new value.
                AppSettings.setRecordingSource(3);
                CommonUtils.log(Log.ERROR, "Failed to automatically activate system-mode!", null);
                Intent broadcastIntent = new Intent("app.weltalor.BROADCAST_ACTION_AUDIO_SOURCE_CHANGED");
                // The package restriction keeps the broadcast inside this app.
                broadcastIntent.setPackage(WeltaLorApplication.getAppContext().getPackageName());
                InitializeRSCRecorderIntentService.this.sendBroadcast(broadcastIntent);
            }
        } else {
            CommonUtils.log(Log.DEBUG, "Device is currently in microphone- or native-mode!", null);
        }
        stopSelf();
    }
}
