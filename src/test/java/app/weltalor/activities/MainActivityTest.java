package app.weltalor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.weltalor.WeltaLorApplication;
import app.weltalor.sinks.SinkManager;
import app.weltalor.trial.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.HttpSink;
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
    public void actionButtonMovesAboveTheSnackbar() {
        SinkManager.addOrUpdateSink(new HttpSink());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SinksFragment) {
                // the battery hint shows while a receiver is listed
                ((SinksFragment) fragment).updateBatterySnackbar();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        root.getViewTreeObserver().dispatchOnPreDraw();
        assertTrue(activity.findViewById(R.id.fab).getTranslationY() < 0);
    }

    /**
     * Settings rows store what the user picks: the volume step dialog ("+" once, then OK) and a check box
     * (which announces the changed sink list).
     */
    @Test
    public void settingsRowsStoreTheChoices() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.volume_steps_layout).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        View plus = dialog.getCustomView().findViewById(R.id.button_increase);
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(6, WeltaLorApplication.preferences.getInt("volume_steps", 5));
        assertEquals("6%", ((TextView) activity.findViewById(R.id.volume_steps)).getText().toString());

        activity.findViewById(R.id.no_volume_command).performClick();
        assertTrue(WeltaLorApplication.preferences.getBoolean("noVolumeCommand", false));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("app.weltalor.BROADCAST_ACTION_UPDATED_SINKS", sent.get(sent.size() - 1).getAction());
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
