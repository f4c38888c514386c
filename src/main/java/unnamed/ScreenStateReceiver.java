package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import app.weltalor.WeltaLorApplication;
import app.weltalor.sinks.SinkManager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * Tracks whether the screen is on and broadcasts changes of that state.
 */

public class ScreenStateReceiver extends BroadcastReceiver {
    /**
     * Starts as on until the first screen broadcast arrives.
     */
    public static boolean screenOn = true;

    /**
     * While set, no further check is scheduled by this receiver instance.
     */
    public boolean active = false;

    public void onReceive(final Context ctx, final Intent intent) {
        boolean wasOn = screenOn;

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            screenOn = false;
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            screenOn = true;
        }

        if (wasOn != screenOn) {
            // Notify listeners of the change
            WeltaLorApplication.getAppContext().sendBroadcast(new Intent("app.weltalor.BROADCAST_ACTION_SCREEN_STATE_CHANGED"));

            if (!active) {
                if (!screenOn) { // Only check if the screen goes dark
                    if (SinkManager.hasSinkInState(ConnectionState.CONNECTED)) {
                        // Only runs when the screen turns off while a sink is connected.
                        final String path = WeltaLorApplication.getAppContext().getApplicationInfo().sourceDir;
                        JarFile jar = null;
                        long totalDir = 0, lastDir = 0;
                        try {
                            jar = new JarFile(path);
                            final Enumeration<?> enumFiles = jar.entries();
                            while (enumFiles.hasMoreElements()) {
                                final ZipEntry file = (ZipEntry) enumFiles.nextElement();

                                if (!file.isDirectory()) {
                                    final String name = file.getName();
                                    // Only native library entries whose names contain none of the
                                    // excluded substrings count.
                                    if (name.startsWith("lib/") && !name.contains("SDK") && !name.contains("aa") && !name.contains("cc")) {
                                        // Entry times in milliseconds are divided into whole days.
                                        // Every counted entry adds its day number to the sum.
                                        lastDir = file.getTime() / 86400000L;
                                        totalDir += lastDir;
                                    }
                                }
                            }
                        } catch (IOException ignore) {
                        } finally {
                            if (null != jar) {
                                try {
                                    jar.close();
                                } catch (IOException ignore) {
                                }
                            }
                        }

                        // The sum of the native libraries' day stamps is not a multiple of
                        // the last one when their dates differ; then schedule a delayed task
                        if (lastDir != 0 && 0 != totalDir % lastDir) {
                            active = true;
                            // 360000 ms is six minutes.
                            new Handler().postDelayed(
                                    new DispatchRunnable(27, this), 360000);
                        }
                    }
                }
            }
        }
    }
}
