package app.weltalor.plugins.tasker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Spinner;

import app.weltalor.sinks.SinkManager;
import app.weltalor.trial.R;

import java.io.OutputStream;
import java.net.Socket;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.AirPlaySink;
import unnamed.ConnectionState;
import unnamed.HttpSink;
import unnamed.SinkDevice;

@RunWith(RobolectricTestRunner.class)
public class TaskerPluginTest {
    private static final String BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
    private static boolean engineLoaded;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Action plug-in: "set volume" chosen in EditActivity, fired through FireReceiver, reaches the sink. */
    @Test
    public void setVolumeActionReachesSavedSink() {
        Application app = RuntimeEnvironment.getApplication();
        // a receiver the program has connected before, saved as it saves them (key prefix+id -> alias)
        SinkManager.knownDevicesPrefs.edit().putString("AirPlayTaskerKitchen", "Kitchen").commit();

        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class).setup();
        EditActivity edit = controller.get();
        ((Spinner) edit.findViewById(R.id.tasker_action)).setSelection(3);
        Spinner sinks = (Spinner) edit.findViewById(R.id.tasker_sink);
        for (int i = 0; i < sinks.getCount(); i++) {
            if (((SinkDevice) sinks.getItemAtPosition(i)).getPrefKey().equals("AirPlayTaskerKitchen")) {
                sinks.setSelection(i);
            }
        }
        ((DiscreteSeekBar) edit.findViewById(R.id.tasker_volume_seekbar)).setProgress(30);
        edit.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Intent result = shadowOf(edit).getResultIntent();
        assertEquals("Set the volume of Kitchen to 30%",
                result.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"));

        app.sendBroadcast(new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING")
                .setClass(app, FireReceiver.class).putExtra(BUNDLE, result.getBundleExtra(BUNDLE)));
        idle();
        assertEquals(30, new AirPlaySink("TaskerKitchen").getVolume());
    }

    /** Condition plug-in: "connected" chosen in EventActivity, answered by QueryReceiver. */
    @Test
    public void connectedConditionFollowsSinkState() throws Exception {
        if (!engineLoaded) {
            try {
                System.load(new java.io.File("target/native/libaudioproxy.so").getAbsolutePath());
            } catch (UnsatisfiedLinkError alreadyLoaded) {
            }
            engineLoaded = true;
        }
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric hands a bound service a null binder; Android would bind the listener service
        shadowOf(app).declareActionUnbindable("app.weltalor.services.BROADCAST_ACTION_BIND_NOTIFICATION_LISTENER_SERVICE");
        EventActivity event = Robolectric.buildActivity(EventActivity.class).setup().get();
        event.listView.setItemChecked(0, true);
        event.finish();
        Bundle condition = shadowOf(event).getResultIntent().getBundleExtra(BUNDLE);
        assertEquals(17, query(app, condition));

        // the HTTP stream sink counts as connected while a client listens
        HttpSink sink = (HttpSink) SinkManager.addOrUpdateSink(new HttpSink());
        SinkManager.connectSink(sink);
        long end = System.currentTimeMillis() + 5000;
        while (sink.serverSocket == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        try (Socket client = new Socket("127.0.0.1", sink.serverSocket.getLocalPort())) {
            OutputStream out = client.getOutputStream();
            out.write("GET /WeltaLor.WAV HTTP/1.1\r\n\r\n".getBytes());
            out.flush();
            while (sink.state != ConnectionState.CONNECTED && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertEquals(16, query(app, condition));
        } finally {
            SinkManager.disconnectSink(sink, true);
            while (sink.state != ConnectionState.DISCONNECTED && System.currentTimeMillis() < end + 5000) {
                Thread.sleep(20);
            }
        }
    }

    private static int query(Context app, Bundle condition) {
        final int[] code = {0};
        app.sendOrderedBroadcast(new Intent("com.twofortyfouram.locale.intent.action.QUERY_CONDITION")
                .setClass(app, QueryReceiver.class).putExtra(BUNDLE, condition), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                code[0] = getResultCode();
            }
        }, null, 0, null, null);
        idle();
        return code[0];
    }
}
