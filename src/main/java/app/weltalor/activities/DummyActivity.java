package app.weltalor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.weltalor.WeltaLorApplication;
import app.weltalor.util.CommonUtils;

/**
 * Has no UI; every path through onCreate calls finish().
 */
public class DummyActivity extends Activity {

    public static final int INITIAL_STATE = 0x0;


    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the reconnect extra sends a broadcast. Comparing against the literal also covers a
        // missing extra, which falls through to the keep-alive path.
        if ("BROADCAST_ACTION_RECONNECT".equals(getIntent().getStringExtra("BROADCAST_EXTRA"))) {
            CommonUtils.log(Log.DEBUG, "DummyActivity triggering connect..", null);
            final Intent reconnectIntent = new Intent("app.weltalor.BROADCAST_ACTION_RECONNECT");
            // Keep the broadcast inside this app.
            reconnectIntent.setPackage(WeltaLorApplication.getAppContext().getPackageName());
            WeltaLorApplication.getAppContext().sendBroadcast(reconnectIntent);
            CommonUtils.log(Log.DEBUG, "DummyActivity triggered connect!", null);
            finish();
        } else {
            CommonUtils.log(Log.DEBUG, "Service keep-alive triggered!", null);
            finish();
            CommonUtils.log(Log.DEBUG, "Service keep-alive finished!", null);
        }
    }
}
