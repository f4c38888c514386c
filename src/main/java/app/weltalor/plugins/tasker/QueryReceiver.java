/*
 * Answers condition queries from the plugin host by comparing whether any sink is connected now
 * with the boolean state saved by EventActivity, after scrubbing the incoming extras.
 */
package app.weltalor.plugins.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.weltalor.sinks.SinkManager;
import app.weltalor.storage.AppSettings;

import unnamed.ConnectionState;

/**
 * Answers Locale/Tasker condition queries on whether a sink is connected.
 */
public final class QueryReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (!"com.twofortyfouram.locale.intent.action.QUERY_CONDITION"
                .equals(intent.getAction())) {
            // Other actions leave the result code untouched.
            return;
        }

        Bundle toScrub = intent.getExtras();
        if (null != toScrub) {
            try {
                toScrub.containsKey(null);
            } catch (final Exception e) {
                toScrub.clear();
            }
        }

        Bundle forwardedBundle = intent
                .getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        if (null != forwardedBundle) {
            try {
                // containsKey forces the nested bundle to unparcel; one that fails is cleared
                // before validation.
                forwardedBundle.containsKey(null);
            } catch (final Exception e) {
                forwardedBundle.clear();
            }
        }

        // If AppSettings rejects the bundle, no result code is set.
        if (AppSettings.isValidSavedState(forwardedBundle)) {

            final boolean connected = SinkManager.hasSinkInState(ConnectionState.CONNECTED);

            // Holds the saved wanted state; a missing key reads as false.
            final boolean stateMatches = forwardedBundle.getBoolean("com.yourcompany.yourcondition.extra.BOOLEAN_STATE");
            // 16 = condition satisfied, 17 = condition unsatisfied
            if (connected) {
                // The condition is met exactly when the two flags agree: nothing connected with a
                // saved false gives 16, while a connection with a saved false gives 17.
                if (stateMatches) {
                    setResultCode(16);
                } else {
                    setResultCode(17);
                }
            } else {
                if (stateMatches) {
                    setResultCode(17);
                } else {
                    setResultCode(16);
                }
            }
        }
    }
}
