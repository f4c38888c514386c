/*
 * Keeps a static tri-state record of whether the device has usable local networking: Wi-Fi,
 * Ethernet or an active hotspot. A null value means no check has run yet. In that case
 * isNetworkConnected broadcasts a force-check and returns false, because the broadcast is
 * delivered asynchronously. onReceive recomputes the state for every broadcast it gets and
 * announces a wifi-state-changed broadcast only when the value differs from the previous one.
 */
package app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import app.weltalor.WeltaLorApplication;
import com.support.text.builder.DebugLog;

import java.lang.reflect.Method;

public class NetworkReceiver extends BroadcastReceiver {
    public static Boolean _networkConnected = null;

    public static boolean isNetworkConnected() {
        if (null == _networkConnected) {
            WeltaLorApplication.getAppContext().sendBroadcast(new Intent("app.weltalor.BROADCAST_ACTION_FORCE_NETWORK_CHECK"));
        }
        // The first call, made before any check, returns false even on a connected network.
        return null != _networkConnected && _networkConnected;
    }

    public void onReceive(final Context ctx, final Intent intent) {
        "app.weltalor.BROADCAST_ACTION_FORCE_NETWORK_CHECK".equals(intent.getAction());

        // Remember the previous state; we only broadcast when it changes
        final Boolean wasConnected = _networkConnected;

        // Set the current state of the network
        boolean isConnected = false;

        // Always check the Wifi connection
        NetworkInfo net = ((ConnectivityManager) WeltaLorApplication.getAppContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Only the single active network is examined, so mobile data alone counts as not
        // connected.
        if (null != net && net.getType() == ConnectivityManager.TYPE_WIFI && net.isConnected()) {
            isConnected = true;
        }
        // Otherwise check for an Ethernet connection
        if (!isConnected) {
            net = ((ConnectivityManager) WeltaLorApplication.getAppContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (null != net && net.getType() == ConnectivityManager.TYPE_ETHERNET && net.isConnected()) {
                isConnected = true;
            }
        }
        // If we're not connected on our local network, we may be in hotspot mode
        if (!isConnected) {
            boolean isHotspotActive = false;

            WifiManager wifi = (WifiManager) WeltaLorApplication.getAppContext().getSystemService(android.content.Context.WIFI_SERVICE);
            if (null != wifi) {
                try {
                    // isWifiApEnabled is looked up by reflection; if it is missing, inaccessible
                    // or returns null, the exception is swallowed and the hotspot counts as
                    // inactive.
                    Method method = wifi.getClass().getDeclaredMethod("isWifiApEnabled");
                    method.setAccessible(true);
                    isHotspotActive = (Boolean) method.invoke(wifi);
                } catch (Throwable ignored) {
                }
            }
            if (isHotspotActive) {
                isConnected = true;
            }
        }

        _networkConnected = isConnected;

        // Broadcast if the result differs from the former state
        if (wasConnected != _networkConnected) {
            DebugLog.d("Network state has changed (isNetworkConnected:").append(_networkConnected).append(")!");
            WeltaLorApplication.getAppContext().sendBroadcast(new Intent("app.weltalor.BROADCAST_ACTION_WIFI_STATE_CHANGED"));
        }
    }
}
