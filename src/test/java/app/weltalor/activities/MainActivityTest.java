package app.weltalor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.weltalor.sinks.SinkManager;
import app.weltalor.trial.R;

import unnamed.HttpSink;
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
}
