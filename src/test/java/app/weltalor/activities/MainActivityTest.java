package app.weltalor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.weltalor.trial.R;

import unnamed.SentryInitializer;
import unnamed.SettingsFragment;
import unnamed.SinksFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void mainScreenOpensOnBothTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, activity.pager.getAdapter().getCount());
        assertEquals("Settings", activity.pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Receivers", activity.pager.getAdapter().getPageTitle(1).toString());

        Fragment settings = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(settings instanceof SettingsFragment);
        assertNotNull(settings.getView());

        activity.pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment sinks = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SinksFragment) {
                sinks = fragment;
            }
        }
        assertNotNull(sinks);
        assertNotNull(sinks.getView());
    }

    @Test
    public void diagnosticLogWithSentryOffTellsItWasNotSent() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        Button send = ShadowDialog.getLatestDialog().findViewById(R.id.button_logcat);
        assertEquals("Send diagnostic log", send.getText().toString());
        send.performClick();
        activity.executor.submit(() -> { }).get(10, TimeUnit.SECONDS); // the report is built off the main thread
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SentryInitializer.initialized);
        assertEquals("The diagnostic log could not be uploaded.", ShadowToast.getTextOfLatestToast());
        assertTrue(send.isEnabled());
    }
}
