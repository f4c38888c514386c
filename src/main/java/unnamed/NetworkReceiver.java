/*
 * Tracks network connectivity and drives the audio proxy from broadcasts, with mode choosing which
 * of two jobs an instance does. Mode 0 starts the proxy's locks and sender thread when a sink is
 * connected, and stops the proxy once no sink is connected or connecting. Any other mode
 * recomputes connectivity into the shared static networkConnected and sends a state-changed
 * broadcast only when the value differs from the stored one. isNetworkConnected reads that static;
 * while it is unset, it first sends a force-check broadcast, and it returns false if the value is
 * still null.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.util.Log;

import app.weltalor.WeltaLorApplication;
import app.weltalor.activities.RequestMediaProjectionPermissionActivity;
import app.weltalor.proxy.AudioProxy;
import app.weltalor.sinks.SinkManager;
import app.weltalor.storage.AppSettings;
import app.weltalor.util.CommonUtils;

import java.lang.reflect.Method;

public final class NetworkReceiver extends BroadcastReceiver {
    /**
     * Shared by every instance: null until the first connectivity check stores a result, then true
     * or false.
     */
    public static Boolean networkConnected;
    public final int mode;
    
    public NetworkReceiver(int mode) {
        super();
        this.mode = mode;
    }
    
    /**
     * A value that is still null after the force-check broadcast is sent counts as not connected.
     */
    public static boolean isNetworkConnected() {
        if (NetworkReceiver.networkConnected == null) {
            final Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_FORCE_NETWORK_CHECK");
            BroadcastHelper.send(intent, intent);
        }
        final Boolean networkConnected = NetworkReceiver.networkConnected;
        return networkConnected != null && networkConnected;
    }
    
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        switch (this.mode) {
            default: {
                // Re-evaluates connectivity: Wifi, then Ethernet, then a local Wifi access point
                if ("app.weltalor.BROADCAST_ACTION_FORCE_NETWORK_CHECK".equals(intent.getAction())) {
                    CommonUtils.log(Log.DEBUG, "Forced check of network-connectivity!", null);
                }
                // Captured before being overwritten so the comparison below can detect a change.
                final Boolean previous = NetworkReceiver.networkConnected;
                // Starts as connected and becomes false only when the Wifi, Ethernet and
                // access-point checks all fail; no active network with an access point enabled
                // still counts as connected.
                boolean networkConnected = true;
                boolean wifiConnected = false;
                // getActiveNetworkInfo returns null when no network is active, which counts as not
                // Wifi.
                final NetworkInfo activeNetworkInfo = ((ConnectivityManager)WeltaLorApplication.getAppContext().getSystemService("connectivity")).getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetworkInfo.isConnected()) {
                    wifiConnected = true;
                }
                CommonUtils.log(Log.DEBUG, "Wifi connected: " + wifiConnected, null);
                if (!wifiConnected) {
                    final NetworkInfo activeNetworkInfo2 = ((ConnectivityManager)WeltaLorApplication.getAppContext().getSystemService("connectivity")).getActiveNetworkInfo();
                    boolean ethernetConnected = false;
                    if (activeNetworkInfo2 != null && activeNetworkInfo2.getType() == ConnectivityManager.TYPE_ETHERNET && activeNetworkInfo2.isConnected()) {
                        ethernetConnected = true;
                    }
                    CommonUtils.log(Log.DEBUG, "Ethernet connected: " + ethernetConnected, null);
                    if (!ethernetConnected) {
                        boolean wifiApEnabled = false;
                        final WifiManager wifiManager = (WifiManager)WeltaLorApplication.getAppContext().getSystemService("wifi");
                        if (wifiManager != null) {
                            // Any failure of the reflective lookup or call is swallowed, leaving
                            // the access point treated as disabled.
                            try {
                                // isWifiApEnabled is not public API, so it is looked up via reflection
                                final Method declaredMethod = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled", new Class[0]);
                                declaredMethod.setAccessible(true);
                                wifiApEnabled = (Boolean)declaredMethod.invoke(wifiManager, new Object[0]);
                            }
                            catch (Throwable t) {}
                        }
                        CommonUtils.log(Log.DEBUG, "Wifi-AP enabled: " + wifiApEnabled, null);
                        if (!wifiApEnabled) {
                            networkConnected = false;
                        }
                    }
                }
                // Boxing a boolean yields the shared Boolean.TRUE or Boolean.FALSE instance, so
                // comparing references here compares values; a null previous value always differs,
                // so the first check always broadcasts.
                if (previous != (NetworkReceiver.networkConnected = networkConnected)) {
                    CommonUtils.log(Log.DEBUG, "Network state has changed (isNetworkConnected:" + NetworkReceiver.networkConnected + ")!", null);
                    final Intent stateChanged = new Intent("app.weltalor.BROADCAST_ACTION_WIFI_STATE_CHANGED");
                    BroadcastHelper.send(stateChanged, stateChanged);
                    return;
                }
                break;
            }
            case 0: {
                // Starts the audio proxy while a sink is connected, stops it once none is connected or connecting
                if (SinkManager.hasSinkInState(ConnectionState.CONNECTED)) {
                    // The workerThread null check and its assignment happen under one class lock,
                    // so concurrent deliveries to this receiver start at most one sender thread.
                    synchronized (AudioProxy.class) {
                        // An existing worker thread means the proxy already runs, so a repeated
                        // broadcast changes nothing.
                        if (AudioProxy.workerThread == null) {
                            // With recording source 3, only the start-native-recording action
                            // starts the proxy here; any other action asks for media projection
                            // permission instead.
                            if (AppSettings.getRecordingSource() == 3 && !intent.getAction().equals("app.weltalor.BROADCAST_ACTION_START_NATIVE_RECORDING")) {
                                // requestInProgress keeps repeated broadcasts from opening several
                                // permission activities.
                                if (!RequestMediaProjectionPermissionActivity.requestInProgress) {
                                    final Intent permissionRequired = new Intent("app.weltalor.BROADCAST_ACTION_MEDIA_PROJECTION_PERMISSION_REQUIRED");
                                    // setPackage limits the permission-required broadcast to this
                                    // app.
                                    permissionRequired.setPackage(WeltaLorApplication.getAppContext().getPackageName());
                                    WeltaLorApplication.getAppContext().sendBroadcast(permissionRequired);
                                    final Intent activityIntent = new Intent(WeltaLorApplication.getAppContext(), RequestMediaProjectionPermissionActivity.class);
                                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is
                                    // started from the application context.
                                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    CommonUtils.log(Log.DEBUG, "Starting RequestMediaProjectionPermissionActivity..", null);
                                    WeltaLorApplication.getAppContext().startActivity(activityIntent);
                                }
                                else {
                                    CommonUtils.log(Log.DEBUG, "RequestMediaProjectionPermissionActivity already started, doing nothing..", null);
                                }
                            }
                            else {
                                // Without a WifiManager the Wifi lock is skipped, but the wake
                                // lock and sender thread still start.
                                final WifiManager wifiManager = (WifiManager)WeltaLorApplication.getAppContext().getSystemService("wifi");
                                // The lock is reference counted, so every acquire needs its own
                                // release.
                                if (wifiManager != null) {
                                    (AudioProxy.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "WeltaLorWifiLockFullHighPerf")).setReferenceCounted(true);
                                    AudioProxy.wifiLock.acquire();
                                }
                                (AudioProxy.wakeLock = ((PowerManager)WeltaLorApplication.getAppContext().getSystemService("power")).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WeltaLor:WakeLock")).setReferenceCounted(true);
                                // The partial wake lock created above keeps the CPU running with
                                // the screen off. It is also reference counted.
                                AudioProxy.wakeLock.acquire();
                                (AudioProxy.workerThread = new Thread(new DispatchRunnable(9, intent))).setName("AudioProxy-senderthread");
                                AudioProxy.workerThread.start();
                            }
                        }
                    }
                }
                else if (!SinkManager.hasSinkInState(ConnectionState.CONNECTED) && !SinkManager.hasSinkInState(ConnectionState.CONNECTING)) {
                    AudioProxy.stop();
                }
                break;
            }
        }
    }
}
