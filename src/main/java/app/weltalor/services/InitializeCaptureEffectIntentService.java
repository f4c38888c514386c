/*
 * Checks whether the root-based system-mode recording source can stay in use: when it is selected,
 * it makes sure the root service is installed, keeps system mode on success or switches to a
 * non-root source on failure, then broadcasts the change.
 */
package app.weltalor.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;

import app.weltalor.storage.AppSettings;

import app.capture.RootServiceManager;

import root.shell.command.errors.RootException;

public class InitializeCaptureEffectIntentService extends IntentService {

    public InitializeCaptureEffectIntentService() {
        super("InitializeCaptureEffectIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        long start = System.nanoTime();

        // 2 is the system-mode recording source
        if (AppSettings.getRecordingSource() == 2) {
            boolean installed = false;
            try {
                // A RootException leaves installed false, so it is handled like a failed install.
                installed = RootServiceManager.ensureInstalled(true);
            } catch (RootException e) {
            }

            // While a reboot is pending, the setting stays unchanged, but the broadcast below is
            // still sent.
            if (!RootServiceManager.checkRebootRequired()) {
                if (!installed) {
                    // fall back to a recording source that needs no root
                    AppSettings.setRecordingSource(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? 1 : 3);
                } else {
                    AppSettings.setRecordingSource(2);
                    long end = System.nanoTime() - start;
                    new StringBuilder("Successfully activated system-mode automatically in ").append(end / 1000000L).append("ms!");
                }
            }

            sendBroadcast(new Intent("app.weltalor.BROADCAST_ACTION_AUDIO_SOURCE_CHANGED"));
        }
        stopSelf();
    }

}
