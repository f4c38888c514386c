/*
 * Configuration screen for a plugin condition: the user checks connected or disconnected in a
 * single-choice list, and finish returns a bundle holding that choice as a boolean plus the app's
 * version code. onCreate scrubs the incoming extras, builds the list from tasker_states, and
 * checks the row that matches a previously saved boolean. tasker_states is read both as strings
 * for the list and as resource ids for the mapping, so its entries must be string references.
 */
package app.weltalor.plugins.tasker;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.weltalor.trial.R;

import app.weltalor.storage.AppSettings;

import unnamed.ActionDispatcher;
import unnamed.PluginActivity;
import unnamed.ValidationUtils;

public final class EventActivity extends PluginActivity {
    /**
     * Set in onCreate, and read by finish to find the checked row.
     */
    public ListView listView = null;

    @Override
    public final void finish() {
        if (!canceled) {
            // With no row checked no result is set, so the default canceled result stands.
            if (ListView.INVALID_POSITION != listView.getCheckedItemPosition()) {
                final Context context = getApplicationContext();
                final int conditionSelection = listView.getCheckedItemPosition();
                if (context == null) {
                    ValidationUtils.fail("context cannot be null");
                    return;
                }
                // Maps the row to its string resource id; for example, if row 0 holds
                // tasker_state_connected, checking that row gives connected true.
                final int result = arrayGetResource(context, conditionSelection);
                final boolean connected;
                if (R.string.tasker_state_connected == result) {
                    connected = true;
                } else if (R.string.tasker_state_disconnected == result) {
                    connected = false;
                } else {
                    // Any other resource id means tasker_states holds an entry this code does not
                    // handle.
                    throw new AssertionError();
                }
                final Intent returnIntent = new Intent();

                final Context c2 = getApplicationContext();
                Bundle resultBundle = new Bundle();
                if (c2 == null) {
                    ValidationUtils.fail("context cannot be null");
                    return;
                }
                try {
                    // Stores this package's version code; an UnsupportedOperationException falls
                    // back to 1, and any other exception goes to ActionDispatcher.throwRuntime
                    // with no result set.
                    resultBundle.putInt("com.yourcompany.yourcondition.extra.INT_VERSION_CODE", c2.getPackageManager()
                            .getPackageInfo(c2.getPackageName(), 0).versionCode);
                } catch (final UnsupportedOperationException osBug) {
                    resultBundle.putInt("com.yourcompany.yourcondition.extra.INT_VERSION_CODE", 1);
                } catch (final Exception e) {
                    ActionDispatcher.throwRuntime(e);
                    return;
                }
                // Read back by QueryReceiver as the wanted state, and by onCreate to restore the
                // checked row.
                resultBundle.putBoolean("com.yourcompany.yourcondition.extra.BOOLEAN_STATE", connected);

                returnIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", resultBundle);

                final Context ctx = getApplicationContext();
                final String blurb = connected ? ctx.getString(R.string.tasker_state_connected)
                        : ctx.getString(R.string.tasker_state_disconnected);
                returnIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", blurb);

                setResult(RESULT_OK, returnIntent);
            }
        }
        super.finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // containsKey forces the extras to unparcel; a bundle that fails to unparcel is cleared
        // rather than read.
        final Intent forwardedIntent = getIntent();
        if (null != forwardedIntent) {
            Bundle forwardedBundle = forwardedIntent.getExtras();
            if (null != forwardedBundle) {
                try {
                    forwardedBundle.containsKey(null);
                } catch (Exception ignored) {
                    forwardedBundle.clear();
                }
            }
        }

        Bundle forwardedBundleLocale = getIntent().getBundleExtra(
                "com.twofortyfouram.locale.intent.extra.BUNDLE");
        if (null != forwardedBundleLocale) {
            try {
                forwardedBundleLocale.containsKey(null);
            } catch (final Exception ignored) {
                forwardedBundleLocale.clear();
            }
        }

        setContentView(R.layout.tasker_event);
        listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_single_choice,
                android.R.id.text1, getResources()
                .getStringArray(R.array.tasker_states)));
        if (savedInstanceState == null) {
            // Restores only on first creation, and only when AppSettings accepts the incoming
            // bundle.
            if (AppSettings.isValidSavedState(forwardedBundleLocale)) {
                final boolean connected = forwardedBundleLocale.getBoolean("com.yourcompany.yourcondition.extra.BOOLEAN_STATE");

                final Context applicationContext = getApplicationContext();
                final int state = connected ? R.string.tasker_state_connected
                        : R.string.tasker_state_disconnected;

                if (applicationContext != null) {
                    int position = -1;
                    TypedArray array = null;
                    try {
                        array = applicationContext.getResources()
                                .obtainTypedArray(R.array.tasker_states);

                        // Finds the row whose resource id equals the wanted string; with no match
                        // the position stays -1 and illegalState is reported.
                        for (int i = 0; i < array.length(); i++) {
                            if (array.getResourceId(i, 0) == state) {
                                position = i;
                                break;
                            }
                        }
                    } finally {
                        if (array != null) {
                            // Recycled in finally, so the typed array is released even if a lookup
                            // throws.
                            array.recycle();
                        }
                    }

                    if (position == -1) {
                        ValidationUtils.illegalState(null);
                    } else {
                        listView.setItemChecked(position, true);
                    }
                } else {
                    ValidationUtils.fail("context cannot be null");
                }
            }
        }
    }

    /**
     * Returns the string resource id at the given index of tasker_states; a result of 0, which
     * getResourceId gives when the entry holds no resource reference, becomes
     * IndexOutOfBoundsException, and the array is recycled either way.
     */
    private static int arrayGetResource(Context context, int index) {
        TypedArray array = null;
        try {
            array = context.getResources().obtainTypedArray(R.array.tasker_states);
            final int result = array.getResourceId(index, 0);

            if (result == 0) {
                throw new IndexOutOfBoundsException();
            }

            return result;
        } finally {
            if (array != null) {
                array.recycle();
            }
        }
    }
}
