package app.weltalor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.weltalor.discovery.DnssdDiscovery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.NetworkReceiver;
import unnamed.SinkBroadcastReceiver;

/** Discovery follows the network and the screen as Android reports them. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAndScreenTest {

    @Test
    public void wifiStartsDiscoveryAndScreenOffStopsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DnssdDiscovery airPlay = (DnssdDiscovery) SinkBroadcastReceiver.sinks.get("AirPlay");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null); // no network yet
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StreamControlTest.settle();
        assertFalse(NetworkReceiver.isNetworkConnected());
        assertFalse(DnssdDiscovery.activeSearches.contains(airPlay));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StreamControlTest.settle();
        assertTrue(NetworkReceiver.isNetworkConnected());
        assertTrue(DnssdDiscovery.activeSearches.contains(airPlay));
        assertTrue(airPlay.multicastLock.isHeld());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        StreamControlTest.settle();
        assertFalse(DnssdDiscovery.activeSearches.contains(airPlay));
        assertFalse(airPlay.multicastLock.isHeld());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        StreamControlTest.settle();
    }
}
