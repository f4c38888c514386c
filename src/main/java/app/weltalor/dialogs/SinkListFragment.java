/*
 * Shows the discovered sinks in a list and lets the user connect, disconnect, pair, add and
 * refresh them. Broadcasts from the rest of the app reach three receivers that are registered in
 * h0 and unregistered in c0. Those receivers rebuild the adapter, refresh the floating button and
 * options menu, update the per-sink state dialogs and show or hide the notification-listener
 * snackbar. User actions go the other way: toggling a sink, pull-to-refresh, menu items and the
 * add-receiver dialog send broadcast intents or open dialogs whose listeners do the work.
 * onViewCreated must run before refreshSinkList or restartDiscovery, because it looks up the two
 * refresh layouts they use.
 */
package app.weltalor.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.weltalor.WeltaLorApplication;
import app.weltalor.StreamControlBroadcastReceiver;
import app.weltalor.activities.MainActivity;
import app.weltalor.notifications.INotificationListener;
import app.weltalor.sink.base.Sink;
import app.weltalor.sinks.SinkManager;
import app.weltalor.storage.AppSettings;
import app.weltalor.trial.R;
import app.dalnenor.raop.AirPlayDevice;
import app.receivers.MetaDataReceiver;
import app.receivers.NetworkReceiver;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class SinkListFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created in O and set as the list adapter there; refreshSinkList replaces its whole contents
     * on each update.
     */
    public SinkAdapter sinkAdapter;
    /**
     * Open state dialogs keyed by sink alias, so each alias holds at most one dialog.
     * updateSinkDialogs fills and prunes this map; c0 dismisses and h0 re-shows the stored
     * dialogs.
     */
    public volatile HashMap<String, MaterialDialog> activeDialogs = new HashMap<>();
    /**
     * Wraps the list when there are sinks. Only one of this layout and emptyRefreshLayout is
     * visible at a time.
     */
    public SwipeRefreshLayout listRefreshLayout;
    public SwipeRefreshLayout emptyRefreshLayout;

    /**
     * Registered only on API 26 and above, matching the version check in updateListenerSnackbar. A
     * change in notification policy access re-evaluates whether the snackbar is needed.
     */
    public BroadcastReceiver policyAccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SinkListFragment.this.updateListenerSnackbar();
        }
    };

    /**
     * Receives only the state-changed action. That action is also in sinksUpdatedReceiver's
     * filter, so one state change triggers both a list refresh and a dialog update.
     */
    public BroadcastReceiver stateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SinkListFragment.this.updateSinkDialogs();
        }
    };

    /**
     * Created lazily on the first call that needs it, then kept and reused by later calls.
     */
    public Snackbar snackbar;
    /**
     * While true, sinksUpdatedReceiver ignores every broadcast, so the list, button and menu keep
     * their last state. Dialog updates and snackbar updates are not affected by this flag.
     */
    public volatile boolean updatesSuspended = false;

    public BroadcastReceiver sinksUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!SinkListFragment.this.updatesSuspended) {
                SinkListFragment.this.refreshSinkList();
                SinkListFragment.this.updateFab();
                SinkListFragment.this.g().invalidateOptionsMenu();
            }
        }
    };

    public static final int DEFAULT_VALUE = 0;

    @Override
    public void F0(boolean hidden) {
        // The super call comes first; the button and snackbar are refreshed only when E() holds.
        super.F0(hidden);

        if (E()) {
            updateFab();
            updateListenerSnackbar();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    /**
     * Makes this fragment the refresh listener and sets the spinner colors from four theme
     * attributes, cycling connecting, connected, error and disconnecting. An attribute missing
     * from the theme falls back to red.
     */
    public final void styleRefreshLayout(SwipeRefreshLayout layout) {
        layout.setOnRefreshListener(this);

        int[] colors = new int[4];
        TypedArray a = k().obtainStyledAttributes(new int[]{
                R.attr.sink_state_CONNECTING,
                R.attr.sink_state_CONNECTED,
                R.attr.sink_state_ERROR,
                R.attr.sink_state_DISCONNECTING
        });

        colors[0] = a.getColor(0, Color.RED);
        colors[1] = a.getColor(1, Color.RED);
        colors[2] = a.getColor(2, Color.RED);
        colors[3] = a.getColor(3, Color.RED);

        layout.setColorSchemeColors(colors);
        // The TypedArray is recycled only after all four colors have been read; reading it after
        // recycle is not allowed.
        a.recycle();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh on either layout ends up here and restarts discovery.
        restartDiscovery();
    }

    /**
     * For a sink that is not CONNECTED, the checks run in a fixed order: the microphone warning
     * first, then pairing, then the password prompt. Only a sink that passes all three gets a
     * reconnect broadcast. A CONNECTED sink always gets a disconnect broadcast. Each dialog path
     * returns early, and its listener continues the flow.
     */
    public final void handleSinkToggle(Sink sink) {
        Intent intent;

        if (sink.state != Sink.State.CONNECTED) {

            // The warning shows only when recording source is 1 and the hasConfirmedMicActive
            // preference is still false. Once confirmed, this branch is skipped for later toggles.
            if (AppSettings.getRecordingSource() == 1 && !WeltaLorApplication.preferences.getBoolean("hasConfirmedMicActive", false)) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(g())
                        .l(R.string.dialog_mic_warning_title)
                        .a(R.string.dialog_mic_warning_message)
                        .i(R.string.dialog_mic_warning_accept)
                        .g(R.string.dialog_cancel);
                builder.v = new MicConfirmListener(this, sink);
                builder.k();
                return;
            } else if (sink.isUnpaired()) {
                startPairing(sink);
                return;
            } else if (sink.locked && (sink.getPassword() == null || sink.reconnectDisabled)) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(k())
                        .l(R.string.dialog_protection_title)
                        .content(R.string.dialog_protection_message, sink.getAlias());
                builder.X = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                builder.inputRange(1, 50);
                builder.input(null, null, new DevicePasswordListener(this, sink));
                builder.k();
                return;
            }

            // checkSelfPermission returns 0 (PERMISSION_GRANTED) when the app holds RECORD_AUDIO.
            boolean hasMicPermission = ContextCompat.checkSelfPermission(WeltaLorApplication.getAppContext(), android.Manifest.permission.RECORD_AUDIO) == 0;
            intent = new Intent("app.weltalor.BROADCAST_ACTION_RECONNECT");
            intent.putExtra("BROADCAST_ACTION_EXTRA_SINK", sink.getUniqueId());
            intent.putExtra("BROADCAST_ACTION_EXTRA_ALLOW_MICROPHONE", true);
            // With recording source 2 the permission is not required. Otherwise a missing
            // permission parks the finished intent on MainActivity.pendingIntent and requests it
            // with request code 112; nothing is broadcast here in that case.
            if (AppSettings.getRecordingSource() != 2 && !hasMicPermission) {
                ((MainActivity) g()).pendingIntent = intent;
                ActivityCompat.requestPermissions(g(), new String[]{android.Manifest.permission.RECORD_AUDIO}, 112);
                return;
            }

        } else {
            intent = new Intent("app.weltalor.BROADCAST_ACTION_DISCONNECT");
            intent.putExtra("BROADCAST_ACTION_EXTRA_SINK", sink.getUniqueId());
        }

        WeltaLorApplication.getAppContext().sendBroadcast(intent);
    }

    @Override
    public void O(Bundle savedInstanceState) {
        super.O(savedInstanceState);
        // enable the options menu of this fragment
        if (!M) {
            M = true;
            if (E() && !I) {
                C.l();
            }
        }
        // The adapter uses the application context, while getView inflates rows through
        // g().getLayoutInflater().
        this.setListAdapter(this.sinkAdapter = new SinkListFragment.SinkAdapter(this.g().getApplicationContext(), R.layout.list_item_sink));
        this.E0(true);
    }

    /**
     * Does nothing unless E() holds. The click listener is attached only once, because the
     * hasOnClickListeners check keeps an existing one.
     */
    public final void updateFab() {
        if (this.E()) {
            FloatingActionButton fab = (FloatingActionButton) this.g().findViewById(R.id.fab);

            if (!fab.hasOnClickListeners()) {
                fab.setOnClickListener(ConnectToggleClickListener.INSTANCE);
            }

            // A sink that is connecting also counts as active, so the button shows the flash-off
            // icon while a connection is still being set up.
            boolean isActive = SinkManager.hasSinkInState(Sink.State.CONNECTING) || SinkManager.hasSinkInState(Sink.State.CONNECTED);
            final int resId = isActive ? R.drawable.ic_flash_off_white_24px : R.drawable.ic_flash_on_white_24px;
            fab.setImageResource(resId);
            fab.i();

            // Because && binds tighter than ||, this reads S and (isActive or (source not 1 and
            // quick-connect sinks exist)). For example, with no active sink and recording source
            // 1, the condition is false even if quick-connect sinks exist.
            if (S && (isActive || AppSettings.getRecordingSource() != 1 && StreamControlBroadcastReceiver.hasQuickConnectSinks())) {

                boolean hasMicPermission = ContextCompat.checkSelfPermission(WeltaLorApplication.getAppContext(), "android.permission.RECORD_AUDIO") == 0;
                if (AppSettings.getRecordingSource() == 2 || hasMicPermission) {
                    // The return skips the second fab.i() below. That call is reached when any
                    // condition fails, including a missing microphone permission when the source
                    // is not 2.
                    fab.p(null, true);
                    return;
                }
            }

            fab.i();
        }
    }

    /**
     * Turns on the spinner of both layouts, not only the visible one, and asks for discovery to
     * restart. RefreshRunnable is posted to run 4000 ms later.
     */
    public final void restartDiscovery() {
        this.listRefreshLayout.setRefreshing(true);
        this.emptyRefreshLayout.setRefreshing(true);
        Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_RESTART_DISCOVERY");
        WeltaLorApplication.getAppContext().sendBroadcast(intent);
        (new Handler()).postDelayed(new RefreshRunnable(this), 4000L);
    }

    /**
     * Builds the manual add-receiver form. When device is non-null, the fields are prefilled from
     * it: alias, label as the address, port and the four flags. Validation state lives in
     * one-element arrays so the anonymous watchers can write to it.
     */
    public void showAddReceiverDialog(final AirPlayDevice device) {
        // Each flag starts true and is re-evaluated only when its own field's text changes.
        final boolean[] nameValid = new boolean[]{true};
        final boolean[] addressValid = new boolean[]{true};
        final boolean[] portValid = new boolean[]{true};
        View view = View.inflate(g(), R.layout.dialog_add_receiver, null);
        final EditText nameField = (EditText) view.findViewById(R.id.name);
        final EditText addressField = (EditText) view.findViewById(R.id.address);
        final EditText portField = (EditText) view.findViewById(R.id.port);
        final CheckBox protectedCheckBox = (CheckBox) view.findViewById(R.id.isProtected);
        final CheckBox useEncryptionCheckBox = (CheckBox) view.findViewById(R.id.useEncryption);
        final CheckBox supportsMetaDataCheckBox = (CheckBox) view.findViewById(R.id.supportsMetaData);
        final CheckBox supportsArtworkCheckBox = (CheckBox) view.findViewById(R.id.supportsArtwork);
        if (device != null) {
            nameField.setText(device.getAlias());
            addressField.setText(device.label);
            portField.setText(String.valueOf(device.port));
            protectedCheckBox.setChecked(device.locked);
            useEncryptionCheckBox.setChecked(device.usesPacketBuffer);
            supportsMetaDataCheckBox.setChecked(device.hidden);
            supportsArtworkCheckBox.setChecked(device.volumeControllable);
        }

        MaterialDialog.Builder builder = (new MaterialDialog.Builder(g()))
                .l(R.string.text_add_receiver)
                .customView(view, false)
                .i(R.string.dialog_ok)
                .g(R.string.dialog_cancel);
        // SinkCreateListener receives the flag arrays and every field, so it reads their values
        // when the dialog's action fires.
        builder.v = new SinkCreateListener(nameValid, addressValid, portValid, nameField, portField, protectedCheckBox, useEncryptionCheckBox, supportsMetaDataCheckBox, supportsArtworkCheckBox, addressField);
        final MaterialDialog dialog = builder.k();
        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                nameValid[0] = false;
                if (nameField.getText().toString().trim().length() == 0) {
                    nameField.setError(getString(R.string.error_not_empty));
                } else {
                    nameValid[0] = true;
                    nameField.setError(null);
                }

                // Each watcher recomputes the positive button from all three flags, so fixing one
                // field cannot enable the button while another field is still invalid.
                dialog.getActionButton(DialogAction.POSITIVE).setEnabled(nameValid[0] && addressValid[0] && portValid[0]);
            }
        });
        addressField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                addressValid[0] = false;
                if (addressField.getText().toString().trim().length() == 0) {
                    addressField.setError(getString(R.string.error_not_empty));
                } else if (!Patterns.IP_ADDRESS.matcher(addressField.getText().toString()).matches()) {
                    addressField.setError(getString(R.string.error_not_ipv4));
                } else {
                    try {
                        InetAddress.getByName(addressField.getText().toString());
                        addressField.setError(null);
                        addressValid[0] = true;
                    } catch (Exception e) {
                        addressField.setError(getString(R.string.error_not_ipv4));
                    }
                }

                dialog.getActionButton(DialogAction.POSITIVE).setEnabled(nameValid[0] && addressValid[0] && portValid[0]);
            }
        });
        portField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The flag is cleared first, so every path except full success leaves the port
                // invalid.
                portValid[0] = false;
                if (portField.getText().toString().trim().length() == 0) {
                    portField.setError(getString(R.string.error_not_empty));
                } else {
                    int result = 0;
                    boolean success = true;

                    try {
                        result = Integer.parseInt(portField.getText().toString());
                    } catch (NumberFormatException ignored) {
                        success = false;
                    }

                    // The port must be between 1 and 65535 inclusive. For example, 0 or 65536
                    // parse but are rejected here, 8080 is accepted, and 99999999999 overflows int
                    // and fails in parseInt instead.
                    if (success && (result < 1 || result > 65535)) {
                        success = false;
                    }

                    if (success) {
                        portValid[0] = true;
                        portField.setError(null);
                    } else {
                        portField.setError(getString(R.string.error_not_valid_port));
                    }
                }

                dialog.getActionButton(DialogAction.POSITIVE).setEnabled(nameValid[0] && addressValid[0] && portValid[0]);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The rate item is always hidden. Refresh appears only while connected to a network, and
        // clear-blacklist appears only when the blacklist preferences hold at least one entry.
        inflater.inflate(R.menu.fragment_sinks_actions, menu);
        menu.findItem(R.id.action_rate).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(NetworkReceiver.isNetworkConnected());
        menu.findItem(R.id.action_clear_blacklist).setVisible(SinkManager.blacklistPrefs.getAll().size() > 0);
    }

    /**
     * Builds the pairing client for the sink's label and port, then runs PairPinRunnable on a new
     * thread. At the same time it opens a dialog asking for exactly four digits, which
     * PairingStartListener passes on together with the same client. Any exception is printed and
     * no dialog is shown.
     */
    public final void startPairing(Sink sink) {
        try {
            e.a.a.a.d_2 client = new e.a.a.a.d_2(new InetSocketAddress(sink.label, sink.port), "CLIENT_ID_PLACEHOLDER@PRIVATE_KEY_PLACEHOLDER");
            (new Thread(new PairPinRunnable(client))).start();
            MaterialDialog.Builder builder = (new MaterialDialog.Builder(this.k()))
                    .l(R.string.title_pairing_required)
                    .content(R.string.text_pairing_required, sink.getAlias());
            builder.X = InputType.TYPE_CLASS_NUMBER;
            builder.inputRange(4, 4);
            builder.input(null, null, new PairingStartListener(this, client, sink));
            builder.k();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sinks, container, false);
    }

    /**
     * The snackbar can only appear when all of these hold: E(), API 26 or above, S, recording
     * source not 1, and at least one active sink. If any of them fails, or access is found, the
     * code falls through to the b(3) call at the end.
     */
    public final void updateListenerSnackbar() {
        if (this.E() && Build.VERSION.SDK_INT >= 26 && S && AppSettings.getRecordingSource() != 1 && SinkManager.hasActiveSinks()) {
            boolean hasAccess;

            try {
                INotificationListener listenerService = MetaDataReceiver.listenerService;
                // A null listener service counts as no access, and so does a RemoteException from
                // the call.
                hasAccess = listenerService != null && listenerService.isPlaybackActive();
            } catch (RemoteException e) {
                e.printStackTrace();
                hasAccess = false;
            }

            if (!hasAccess) {
                if (this.snackbar == null) {
                    // Duration -2 is Snackbar.LENGTH_INDEFINITE, so the bar stays until it is
                    // dismissed in code.
                    Snackbar raw = Snackbar.make(Q,
                            Q.getResources().getText(R.string.snackbar_enable_listener_title), -2);
                    NotificationSettingsListener listener = new NotificationSettingsListener(this);
                    CharSequence actionTextStr = raw.e.getText(R.string.snackbar_enable_listener_action);
                    TextView actionView = ((SnackbarContentLayout) raw.f.getChildAt(0)).getActionView();
                    // The action text is set directly on the action view. When the resource text
                    // is empty, the action view is hidden and its click listener is cleared.
                    if (!TextUtils.isEmpty(actionTextStr)) {
                        raw.t = true;
                        actionView.setVisibility(View.VISIBLE);
                        actionView.setText(actionTextStr);
                        actionView.setOnClickListener(new d.f.a.a.x.o(raw, listener));
                    } else {
                        actionView.setVisibility(View.GONE);
                        actionView.setOnClickListener(null);
                        raw.t = false;
                    }
                    this.snackbar = raw;
                }

                if (!this.snackbar.d()) {
                    this.snackbar.l();
                }

                return;
            }
        }

        if (this.snackbar != null) {
            this.snackbar.b(3);
        }
    }

    /**
     * Rebuilds the list from SinkManager.getAllSinks. It switches between the list layout and the
     * empty layout, and sets the empty view's text.
     */
    public final void refreshSinkList() {
        this.emptyRefreshLayout.setEnabled(true);
        int emptyTextResource = R.string.no_sinks_available;
        // With no network, pull-to-refresh on the empty layout is turned off and the empty text
        // changes from no sinks to no wifi.
        if (!NetworkReceiver.isNetworkConnected()) {
            this.emptyRefreshLayout.setEnabled(false);
            emptyTextResource = R.string.no_wifi_connected;
        }

        try {
            // If I0 throws IllegalStateException, the exception is swallowed and the empty text
            // keeps its previous value; the rest of the refresh still runs.
            this.I0();
            TextView tv = (TextView) this.j0.getEmptyView();
            tv.setText(emptyTextResource);
        } catch (IllegalStateException ignored) {
        }

        List<Sink> list = SinkManager.getAllSinks();
        if (list.size() > 0) {
            this.listRefreshLayout.setVisibility(View.VISIBLE);
            this.emptyRefreshLayout.setVisibility(View.GONE);
        } else {
            this.listRefreshLayout.setVisibility(View.GONE);
            this.emptyRefreshLayout.setVisibility(View.VISIBLE);
        }

        // With notify-on-change off, clear and addAll do not each fire an update. The single
        // notifyDataSetChanged also turns notify-on-change back on, as ArrayAdapter does.
        this.sinkAdapter.setNotifyOnChange(false);
        this.sinkAdapter.clear();
        this.sinkAdapter.addAll(list);
        this.sinkAdapter.notifyDataSetChanged();
    }

    /**
     * Runs in three passes under this fragment's lock. First it hides every stored dialog that is
     * showing. Then it walks all sinks, builds at most one dialog per sink from its state, and
     * stores it under the sink's alias. Finally it dismisses and removes each stored dialog that
     * is not showing.
     */
    public final void updateSinkDialogs() {
        synchronized (this) {
            Iterator<MaterialDialog> dialogIterator = this.activeDialogs.values().iterator();

            while (true) {
                MaterialDialog dialog;
                do {
                    if (!dialogIterator.hasNext()) {
                        Iterator sinkIterator = SinkManager.getAllSinks().iterator();

                        while (true) {
                            while (true) {
                                while (sinkIterator.hasNext()) {
                                    Sink sink = (Sink) sinkIterator.next();
                                    MaterialDialog dialog1;
                                    MaterialDialog.Builder builder;
                                    // A sink that is CONNECTED and not yet fresh gets no dialog.
                                    // In every other case the state picks the dialog.
                                    if (sink.fresh || sink.state != Sink.State.CONNECTED) {
                                        if (sink.state == Sink.State.CONNECTING) {
                                            builder = new MaterialDialog.Builder(g());
                                            builder.b_4 = getString(R.string.dialog_sink_state_connecting_title, sink.getAlias());
                                            builder.content(R.string.dialog_sink_state_connecting_message, sink.getAlias());
                                            builder.progress(true, 0);
                                            builder.B = true;
                                            builder.C = true;
                                            builder.K = new DisconnectCancelListener(sink);
                                            // C is set true and then false; the later assignment
                                            // is the one the builder keeps.
                                            builder.C = false;
                                            dialog1 = builder.k();
                                        } else if (sink.state == Sink.State.DISCONNECTING) {
                                            builder = new MaterialDialog.Builder(g());
                                            builder.b_4 = getString(R.string.dialog_sink_state_disconnecting_title, sink.getAlias());
                                            builder.content(R.string.dialog_sink_state_disconnecting_message, sink.getAlias());
                                            builder.progress(true, 0);
                                            builder.B = false;
                                            builder.C = false;
                                            dialog1 = builder.k();
                                        } else if (!sink.fresh && sink.state == Sink.State.ERROR && sink.reconnectDisabled) {
                                            Toast.makeText(this.g(), getString(R.string.toast_sink_wrong_password, sink.getAlias()), Toast.LENGTH_LONG).show();
                                            // For a wrong password, handleSinkToggle runs again.
                                            // Since the sink is not CONNECTED, that call reaches
                                            // the password prompt when the sink is locked.
                                            handleSinkToggle(sink);
                                            dialog1 = null;
                                        } else if (!sink.fresh && sink.state == Sink.State.ERROR && !sink.reconnectDisabled) {
                                            builder = new MaterialDialog.Builder(g());
                                            builder.l(R.string.dialog_sink_state_error_title);
                                            builder.content(R.string.dialog_sink_state_error_message, sink.getAlias());
                                            builder.K = new CancelThreadListener(sink);
                                            dialog1 = builder.k();
                                        } else {
                                            dialog1 = null;
                                        }
                                    } else {
                                        dialog1 = null;
                                    }

                                    // Every sink is marked fresh, whether or not a dialog was
                                    // built for it.
                                    sink.fresh = true;
                                    if (dialog1 != null) {
                                        // A new dialog for an alias replaces the old one, and the
                                        // old one is dismissed first so it does not stay on
                                        // screen.
                                        if (this.activeDialogs.containsKey(sink.getAlias())) {
                                            ((MaterialDialog) this.activeDialogs.get(sink.getAlias())).dismiss();
                                            this.activeDialogs.remove(sink.getAlias());
                                        }

                                        this.activeDialogs.put(sink.getAlias(), dialog1);
                                    }
                                }

                                try {
                                    // Removal goes through entryIterator.remove so the map can be
                                    // changed during the walk. Any exception stops the pruning
                                    // silently.
                                    Iterator<Map.Entry<String, MaterialDialog>> entryIterator = this.activeDialogs.entrySet().iterator();

                                    while (entryIterator.hasNext()) {
                                        MaterialDialog dialog2 = entryIterator.next().getValue();
                                        if (!dialog2.isShowing()) {
                                            dialog2.dismiss();
                                            entryIterator.remove();
                                        }
                                    }
                                } catch (Exception ignored) {
                                }

                                return;
                            }
                        }
                    }

                    dialog = (MaterialDialog) dialogIterator.next();
                } while (!dialog.isShowing());

                dialog.hide();
            }
        }
    }

    @Override
    public boolean a0(MenuItem item) {
        // Returns true for each item it handles; returning false for any other id lets other
        // handlers process it. The rate item is consumed without any action.
        switch (item.getItemId()) {
            case R.id.action_airplay_add:
                this.showAddReceiverDialog(null);
                return true;
            case R.id.action_close:
                ((MainActivity) this.g()).killApp();
                return true;
            case R.id.action_refresh:
                this.restartDiscovery();
                return true;
            case R.id.action_rate:
                return true;
            case R.id.action_about:
                ((MainActivity) this.g()).showAboutDialog();
                return true;
            case R.id.action_clear_blacklist:
                // After the blacklist is cleared, two broadcasts follow: the sinks-updated one
                // refreshes this list and menu through sinksUpdatedReceiver, and the second goes
                // out to its own receivers.
                SinkManager.blacklistPrefs.edit().clear().apply();
                Intent updateIntent = new Intent("app.weltalor.BROADCAST_ACTION_UPDATED_SINKS");
                WeltaLorApplication.getAppContext().sendBroadcast(updateIntent);
                Intent resumeIntent = new Intent("app.weltalor.BROADCAST_ACTION_SCREEN_STATE_CHANGED");
                WeltaLorApplication.getAppContext().sendBroadcast(resumeIntent);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void c0() {
        super.c0();
        // Showing dialogs are dismissed but stay in activeDialogs, so h0 can show them again.
        Iterator<MaterialDialog> dialogIterator = this.activeDialogs.values().iterator();

        while (dialogIterator.hasNext()) {
            MaterialDialog dialog = dialogIterator.next();
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; here that exception is ignored.
            this.g().unregisterReceiver(this.sinksUpdatedReceiver);
            this.g().unregisterReceiver(this.stateChangedReceiver);
        } catch (IllegalArgumentException ignored) {
        }

        // policyAccessReceiver has its own try block because h0 registers it only on API 26 and
        // above.
        try {
            this.g().unregisterReceiver(this.policyAccessReceiver);
        } catch (IllegalArgumentException ignored) {
        }

    }

    @Override
    public void h0() {
        super.h0();
        // Every stored dialog is shown again, including ones that c0 dismissed.
        Iterator<MaterialDialog> dialogIterator = this.activeDialogs.values().iterator();

        while (dialogIterator.hasNext()) {
            MaterialDialog dialog = dialogIterator.next();
            dialog.show();
        }

        // UPDATED_SINKS appears both here and in the policy-access filter, so a sinks update also
        // re-evaluates the snackbar.
        IntentFilter filter = new IntentFilter();
        filter.addAction("app.weltalor.BROADCAST_ACTION_UPDATED_SINKS");
        filter.addAction("app.weltalor.BROADCAST_ACTION_VOLUME_CHANGED");
        filter.addAction("app.weltalor.BROADCAST_ACTION_WIFI_STATE_CHANGED");
        filter.addAction("app.weltalor.BROADCAST_ACTION_STATE_CHANGED");
        filter.addAction("app.weltalor.BROADCAST_ACTION_AUDIO_SOURCE_CHANGED");
        this.g().registerReceiver(this.sinksUpdatedReceiver, filter);
        this.g().registerReceiver(this.stateChangedReceiver, new IntentFilter("app.weltalor.BROADCAST_ACTION_STATE_CHANGED"));
        if (Build.VERSION.SDK_INT >= 26) {
            IntentFilter policyAccessFilter = new IntentFilter();
            policyAccessFilter.addAction("android.app.action.NOTIFICATION_POLICY_ACCESS_GRANTED_CHANGED");
            policyAccessFilter.addAction("app.weltalor.services.BROADCAST_ACTION_NOTIFICATION_POLICY_ACCESS_GRANTED_CHANGED");
            policyAccessFilter.addAction("app.weltalor.BROADCAST_ACTION_UPDATED_SINKS");
            this.g().registerReceiver(this.policyAccessReceiver, policyAccessFilter);
        }

        // Once the receivers are registered, the list, dialogs, snackbar and menu are brought up
        // to date, so changes that arrived while unregistered are picked up.
        this.refreshSinkList();
        this.updateSinkDialogs();
        this.updateListenerSnackbar();
        this.g().invalidateOptionsMenu();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The empty view gets a scrolling movement method so long empty-state text can scroll.
        this.I0();
        ((TextView) this.j0.getEmptyView()).setMovementMethod(new ScrollingMovementMethod());
        // Both layouts are looked up from Q; refreshSinkList and restartDiscovery use these
        // fields.
        this.listRefreshLayout = Q.findViewById(R.id.swipeRefreshLayout_listView);
        this.emptyRefreshLayout = Q.findViewById(R.id.swipeRefreshLayout_emptyView);
        this.styleRefreshLayout(this.listRefreshLayout);
        this.styleRefreshLayout(this.emptyRefreshLayout);
        this.updateFab();
    }

    /**
     * Binds one Sink to a row. Each call resets the row's text, icon, seek bar and click
     * listeners, because rows are reused for different sinks.
     */
    public class SinkAdapter extends ArrayAdapter<Sink> {
        public SinkAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A reused row view is kept; a new row is inflated only when none is passed in.
            if (view == null) {
                view = g().getLayoutInflater().inflate(R.layout.list_item_sink, null);
            }

            final Sink item = this.getItem(position);
            if (item != null) {
                TextView textView = view.findViewById(R.id.sinkText);
                final ImageView iconView = view.findViewById(R.id.sinkIcon);
                if (textView != null) {
                    textView.setText(item.getAlias());
                    // The quick-connect marker is added only when the sink is in the quick-connect
                    // set and the recording source is not 1. The marker uses one color and alpha
                    // when the sink is connected and another otherwise.
                    boolean isQuickSink = StreamControlBroadcastReceiver.getQuickConnectSinks().contains(item) && AppSettings.getRecordingSource() != 1;
                    if (isQuickSink) {
                        if (item.state == Sink.State.CONNECTED) {
                            textView.setText(textView.getText() + " [img src=ic_flash_on_white_24px color=sink_state_CONNECTED alpha=155/]");
                        } else {
                            textView.setText(textView.getText() + " [img src=ic_flash_on_white_24px color=icon_base_color alpha=40/]");
                        }
                    }
                }

                iconView.setImageDrawable(Sink.getStateIcon(item.getClass(), item.state));
                DiscreteSeekBar seekBar = view.findViewById(R.id.sinkSeekbar);
                // Clearing the listener first means the setProgress call below cannot reach a
                // listener left over from the row's previous sink.
                seekBar.setOnProgressChangeListener(null);
                seekBar.setProgress(item.getSavedLevel());

                // The noVolumeCommand preference, when true, disables volume for every sink.
                // Otherwise the sink's canSetLevel decides.
                boolean volumeEnabled = WeltaLorApplication.preferences.getBoolean("noVolumeCommand", false) ? false : item.canSetLevel();
                if (volumeEnabled) {
                    seekBar.setEnabled(true);
                    seekBar.setOnProgressChangeListener(new SinkSeekBarListener(this, item));
                    seekBar.setVisibility(View.VISIBLE);
                } else {
                    seekBar.setEnabled(false);
                    seekBar.setVisibility(View.GONE);
                }

                // The icon toggles the connection through SinkConnectClickListener, and the
                // settings icon opens the per-device menu.
                iconView.setOnClickListener(new SinkConnectClickListener(this, item));
                ImageView settingsView = view.findViewById(R.id.sinkSettingsIcon);
                settingsView.setOnClickListener(new DeviceMenuOnClickListener(item, SinkListFragment.this));
                // render the seek bar in greyscale
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0.0F);
                Paint greyscalePaint = new Paint();
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                greyscalePaint.setColorFilter(filter);
                // Layer type 2 is View.LAYER_TYPE_HARDWARE; the desaturating paint is applied to
                // that layer.
                seekBar.setLayerType(2, greyscalePaint);
            }

            return view;
        }
    }
}
