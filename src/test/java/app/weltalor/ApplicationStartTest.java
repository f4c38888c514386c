package app.weltalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.SharedPreferences;

import app.weltalor.proxy.AudioProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashSet;
import java.util.Set;

import unnamed.MetadataReceiver;
import unnamed.NetworkReceiver;
import unnamed.ScreenStateReceiver;
import unnamed.SinkBroadcastReceiver;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void startRegistersReceiversAndSanitisesPreferences() {
        WeltaLorApplication application = (WeltaLorApplication) RuntimeEnvironment.getApplication();
        Set<Class<?>> registered = new HashSet<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(application).getRegisteredReceivers()) {
            registered.add(wrapper.getBroadcastReceiver().getClass());
        }
        for (Class<? extends BroadcastReceiver> receiver : new Class[] {SinkBroadcastReceiver.class, NetworkReceiver.class,
                ScreenStateReceiver.class, MetadataReceiver.class, StreamControlBroadcastReceiver.class}) {
            assertTrue(receiver.getSimpleName(), registered.contains(receiver));
        }
        assertTrue(AudioProxy.connected);

        // a file-storage sink without a storage folder, and a confirmation left from the last run
        WeltaLorApplication.preferences.edit().putBoolean("enableFileStorage", true)
                .putBoolean("hasConfirmedMicActive", true).putBoolean("enableHttp", true).commit();
        application.onCreate();
        SharedPreferences preferences = WeltaLorApplication.preferences;
        assertFalse(preferences.getBoolean("enableFileStorage", true));
        assertFalse(preferences.getBoolean("hasConfirmedMicActive", true));
        assertTrue(preferences.getBoolean("enableHttp", false));
        assertEquals(application.getApplicationContext(), WeltaLorApplication.getAppContext());
    }
}
