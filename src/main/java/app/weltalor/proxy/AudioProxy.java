/*
 * Holds process-wide state for one audio proxy session: a worker thread, Wi-Fi and wake locks and
 * a connected flag, plus native entry points that move audio data. The session ends through
 * stop(), and a file named "isConnected" in the cache directory serves as a connected marker that
 * other code can test.
 */
package app.weltalor.proxy;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import app.weltalor.WeltaLorApplication;

import java.io.File;

import unnamed.WeltaLorHelper;
import unnamed.NetworkReceiver;
import unnamed.PairingHttp;
import unnamed.RemoteSession;

public abstract class AudioProxy {

    public static final NetworkReceiver monitor = new NetworkReceiver(0);
    public static Thread workerThread;
    public static WifiManager.WifiLock wifiLock;
    public static PowerManager.WakeLock wakeLock;
    public static boolean connected;

    public static File getConnectedFlagFile() {
        return new File(WeltaLorApplication.getAppContext().getCacheDir(), "isConnected");
    }

    public static native int transferAlac(boolean error);

    public static native int transferMp3(boolean error);

    public static native int transferRaw(boolean error);

    public static native void transfer(byte[] data, int pcmDataSize, int sampleRate);

    public static native boolean h(String clientIp, String deviceId);

    /**
     * Synchronized, so concurrent callers tear down once; workerThread being null means no
     * session, so later calls do nothing. Each lock is released only if it is still held.
     */
    public static synchronized void stop() {
        if (workerThread != null) {
            WeltaLorApplication.getAppContext().sendBroadcast(new Intent("app.weltalor.BROADCAST_ACTION_DISCONNECT"));
            workerThread.interrupt();
            WeltaLorHelper.stopCapture();
            RemoteSession.close();
            PairingHttp.shutdown();
            workerThread = null;
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
