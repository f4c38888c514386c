/*
 * Lists the receivers known to SinkManager and turns taps on them into connect, disconnect,
 * pairing, password or permission flows, reporting each sink's connection progress in dialogs.
 * refreshSinkList rebuilds the adapter from SinkManager.getAllSinks and shows each AirPlay stereo
 * pair as one row. refreshDialogs reconciles three maps keyed by getPrefKey (status dialogs, their
 * types and password dialogs) with current sink states; resolveStatusDialogType picks the dialog
 * and showStatusDialog builds it. onResume registers three receivers and refreshes list, dialogs,
 * snackbars and menu, while onPause and hiding dismiss the dialogs. Those map-editing methods
 * synchronize on the fragment, and pairing bookkeeping locks the activePairingSinks set.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.weltalor.WeltaLorApplication;
import app.weltalor.StreamControlBroadcastReceiver;
import app.weltalor.activities.MainActivity;
import app.weltalor.dialogs.ConnectToggleClickListener;
import app.weltalor.dialogs.DevicePasswordListener;
import app.weltalor.dialogs.DisconnectCancelListener;
import app.weltalor.dialogs.MicConfirmListener;
import app.weltalor.dialogs.PairPinRunnable;
import app.weltalor.dialogs.PairingStartListener;
import app.weltalor.sinks.SinkManager;
import app.weltalor.storage.AppSettings;
import app.weltalor.trial.R;
import app.weltalor.util.CommonUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.StackingBehavior;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implementing OnRefreshListener lets setupSwipeRefresh register this fragment itself on both
 * swipe layouts.
 */
public final class SinksFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Notification-listener snackbar, kept so updateListenerSnackbar can reuse one that is still
	 * shown instead of stacking another, and can dismiss it later.
	 */
	public Snackbar showSnackbar;
	/**
	 * Battery-optimization snackbar, reused and dismissed by updateBatterySnackbar in the same
	 * way.
	 */
	public Snackbar showBatterySnackbar;
	/**
	 * Wraps the list; refreshSinkList makes exactly one of this and swipeRefreshLayout_emptyView
	 * visible, depending on whether any row is displayed.
	 */
	public SwipeRefreshLayout swipeRefreshLayout_listView;
	public SwipeRefreshLayout swipeRefreshLayout_emptyView;
	/**
	 * Permission request panel; refreshSinkList sets it to GONE on every call.
	 */
	public View layout_permission_request;
	public SinkAdapter sinkAdapter;
	/**
	 * Open status dialog per sink, keyed by getPrefKey. onResume re-shows every entry;
	 * refreshDialogs adds entries and the dismiss helpers remove them.
	 */
	public volatile HashMap<String, MaterialDialog> sinkStatusDialogs = new HashMap<>();
	/**
	 * The StatusDialogType each entry of sinkStatusDialogs was built for. Every removal from
	 * sinkStatusDialogs in this class also removes the same key here, so refreshDialogs can tell
	 * whether a showing dialog already matches the sink's state.
	 */
	public final HashMap<String, StatusDialogType> sinkStatusDialogTypes = new HashMap<>();
	/**
	 * Password dialog per sink key. showPasswordDialog stores it, and the dialog's cancel listener
	 * removes it through removePasswordDialog only while the map still holds that same instance.
	 */
	public final HashMap<String, MaterialDialog> sinkPasswordDialogs = new HashMap<>();
	/**
	 * Keys of sinks whose PIN pairing dialog is in progress. The set is locked on itself, so
	 * showPairingDialog and clearPairingInProgress see one consistent membership.
	 */
	public final HashSet<String> activePairingSinks = new HashSet<>();
	/**
	 * Three receivers of one class. onResume registers each with its own filter, and onPause
	 * unregisters them.
	 */
	public final FragmentReceiver policyChangeReceiver = new FragmentReceiver(this, 0);
	public final FragmentReceiver stateChangeReceiver = new FragmentReceiver(this, 1);
	/**
	 * True while a volume slider is dragged; sink list updates are dropped meanwhile.
	 */
	public volatile boolean refreshPending = false;
	/**
	 * Registered in onResume with the widest filter of the three, covering sink, volume, Wi-Fi,
	 * state, audio-source and fragment-update actions.
	 */
	public final FragmentReceiver broadcastReceiver = new FragmentReceiver(this, 2);

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this the framework would not call onCreateOptionsMenu or onOptionsItemSelected
		// for this fragment.
		setHasOptionsMenu(true);

		// Set up the list adapter
		sinkAdapter = new SinkAdapter(this, requireActivity().getApplicationContext());
		// The adapter is created once per fragment instance. refreshSinkList later replaces its
		// contents rather than the adapter itself.
		setListAdapter(sinkAdapter);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery attaches the returned view to the
		// container.
		return inflater.inflate(R.layout.fragment_sinks, container, false);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		// Look up the list view the first time through
		((TextView) getListView().getEmptyView()).setMovementMethod(new ScrollingMovementMethod());
		// The layout fields are set here, before any other method in this class reads them.
		// onResume's refreshSinkList reads them and runs after this in the lifecycle.
		swipeRefreshLayout_listView = view.findViewById(R.id.swipeRefreshLayout_listView);
		swipeRefreshLayout_emptyView = view.findViewById(R.id.swipeRefreshLayout_emptyView);
		layout_permission_request = view.findViewById(R.id.layout_permission_request);

		// The same listener class, with indexes 0 and 2, backs the listener and battery snackbar
		// actions.
		view.findViewById(R.id.button_grant_permission).setOnClickListener(new PermissionClickListener(this, 1));

		// Now colorize swipe refresh layouts
		setupSwipeRefresh(swipeRefreshLayout_listView);
		// Both layouts get the same listener and colours, so pulling either one calls onRefresh.
		setupSwipeRefresh(swipeRefreshLayout_emptyView);

		// The FAB belongs to the activity, so the fragment only updates its listener, icon and
		// visibility.
		updateFloatingButton();
		// The trial dialog cannot be cancelled by back or outside touches, and autoDismiss(false)
		// keeps button presses from closing it. It stays open until a button callback closes it.
		if (CommonUtils.isTrial()) {
			MaterialDialog.Builder builder = new MaterialDialog.Builder(requireActivity());
			builder.title(R.string.trial_title);
			builder.content(R.string.trial_message);
			builder.positiveText(R.string.trial_positive);
			builder.neutralText(R.string.trial_neutral);
			builder.onPositive(new ActionDispatcher(22));
			builder.onNeutral(new MainActivityCallback((MainActivity) requireActivity(), 7));
			builder.stackingBehavior(StackingBehavior.ALWAYS);
			builder.autoDismiss(false);
			builder.cancelable(false);
			builder.canceledOnTouchOutside(false);
			builder.show();
		}
	}

	/**
	 * Pull to refresh restarts discovery, as the refresh menu item does.
	 */
	@Override
	public final void onRefresh() {
		forceRescan();
	}

	@Override
	public final void onHiddenChanged(boolean hidden) {
		// Showing the fragment again runs the same refresh steps as onResume apart from
		// re-registering receivers. Hiding it dismisses only status dialogs; password dialogs stay
		// in their map.
		super.onHiddenChanged(hidden);

		if (!hidden) {
			// Skips the refresh when the fragment is no longer attached, because every step below
			// needs the activity or the view.
			if (isAdded()) {
				// Update the floating action button
				updateFloatingButton();

				// Check if the workaround controls can be displayed
				updateListenerSnackbar();
				updateBatterySnackbar();

				// Refresh data
				refreshSinkList();
				refreshDialogs();
			}
		} else {
			// Dismiss all active dialogs
			dismissAllDialogs();
		}
	}

	/**
	 * The parameter shadows the field of the same name and is applied to both layouts. The spinner
	 * cycles through the four sink-state theme colours in array order. Any attribute the theme
	 * lacks falls back to red.
	 */
	public final void setupSwipeRefresh(SwipeRefreshLayout swipeRefreshLayout_listView) {
		swipeRefreshLayout_listView.setOnRefreshListener(this);
		TypedArray styledAttributes = requireContext().obtainStyledAttributes(new int[] {
				R.attr.sink_state_CONNECTING,
				R.attr.sink_state_CONNECTED,
				R.attr.sink_state_ERROR,
				R.attr.sink_state_DISCONNECTING
		});
		swipeRefreshLayout_listView.setColorSchemeColors(styledAttributes.getColor(0, Color.RED),
				styledAttributes.getColor(1, Color.RED),
				styledAttributes.getColor(2, Color.RED),
				styledAttributes.getColor(3, Color.RED));
		// A TypedArray must be recycled after use; the colours are already copied into the layout.
		styledAttributes.recycle();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for each handled item, so the event stops here. Unknown ids return false
		// and go to other handlers.
		int itemId = item.getItemId();
		if (itemId == R.id.action_refresh) {
			forceRescan();
			return true;
		} else if (itemId == R.id.action_about) {
			((MainActivity) requireActivity()).showAboutDialog();
			return true;
		} else if (itemId == R.id.action_rate) {
			// The rate dialog has three buttons. onAny is called for whichever button is pressed,
			// together with the button's own callback.
			AuthState rateState = AuthState.getInstance(WeltaLorApplication.getAppContext());
			MainActivity activity = (MainActivity) requireActivity();
			MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
			builder.title(R.string.rate_dialog_title);
			builder.content(R.string.rate_dialog_message);
			builder.positiveText(R.string.rate_dialog_ok);
			builder.negativeText(R.string.rate_dialog_no);
			builder.onPositive(new MainActivityCallback(activity, 10));
			builder.negativeText(R.string.rate_dialog_no);
			builder.onNegative(new MainActivityCallback(activity, 11));
			builder.onNeutral(new MainActivityCallback(activity, 12));
			builder.onAny(new TaggedDispatcher(2, rateState));
			builder.neutralText(R.string.rate_dialog_cancel);
			builder.show();
			return true;
		} else if (itemId == R.id.action_close) {
			((MainActivity) requireActivity()).exitApp();
			return true;
		} else if (itemId == R.id.action_airplay_add) {
			showAddReceiverDialog(null);
			return true;
		} else if (itemId == R.id.action_clear_blacklist) {
			// Clearing the stored blacklist alone would leave the list stale. The UPDATED_SINKS
			// broadcast, limited to this package, brings the sink list, which broadcastReceiver
			// and policyChangeReceiver both listen for, up to date.
			SinkManager.blacklistPrefs.edit().clear().apply();
			Intent updatedIntent = new Intent("app.weltalor.BROADCAST_ACTION_UPDATED_SINKS");
			updatedIntent.setPackage(WeltaLorApplication.getAppContext().getPackageName());
			WeltaLorApplication.getAppContext().sendBroadcast(updatedIntent);
			Intent screenStateIntent = new Intent("app.weltalor.BROADCAST_ACTION_SCREEN_STATE_CHANGED");
			BroadcastHelper.send(screenStateIntent, screenStateIntent);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final void onPause() {
		// Teardown order: status dialogs, then password dialogs, then receivers.
		super.onPause();

		// Dismiss all dialogs
		dismissAllDialogs();
		// The same monitor as showPasswordDialog and removePasswordDialog, so no dialog is added
		// or removed while this loop walks the map.
		synchronized (this) {
			try {
				Iterator<Map.Entry<String, MaterialDialog>> sinkPasswordDialogsIterator = sinkPasswordDialogs.entrySet().iterator();
				while (sinkPasswordDialogsIterator.hasNext()) {
					Map.Entry<String, MaterialDialog> sinkPasswordDialogsEntry = sinkPasswordDialogsIterator.next();
					sinkPasswordDialogsEntry.getValue().dismiss();
					// Removing through the iterator avoids a ConcurrentModificationException while
					// the map is emptied.
					sinkPasswordDialogsIterator.remove();
				}
			} catch (Exception e) {
				CommonUtils.logException(e);
			}
		}
		// Unregister from actions
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, which can happen if onPause runs without a matching registration.
			requireActivity().unregisterReceiver(broadcastReceiver);
			requireActivity().unregisterReceiver(stateChangeReceiver);
		} catch (IllegalArgumentException ignored) {
		}
		try {
			// Kept in its own try so that a failure on the other two receivers does not leave this
			// one registered.
			requireActivity().unregisterReceiver(policyChangeReceiver);
		} catch (IllegalArgumentException ignored) {
		}
	}

	@Override
	public final void onResume() {
		// onPause empties sinkStatusDialogs through dismissAllDialogs, so this loop shows only
		// dialogs stored since then.
		super.onResume();

		// Show all previous dialogs
		for (MaterialDialog dialog : sinkStatusDialogs.values()) {
			dialog.show();
		}
		// Register to the following actions
		IntentFilter broadcastFilter = new IntentFilter();
		broadcastFilter.addAction("app.weltalor.BROADCAST_ACTION_UPDATED_SINKS");
		broadcastFilter.addAction("app.weltalor.BROADCAST_ACTION_VOLUME_CHANGED");
		broadcastFilter.addAction("app.weltalor.BROADCAST_ACTION_WIFI_STATE_CHANGED");
		broadcastFilter.addAction("app.weltalor.BROADCAST_ACTION_STATE_CHANGED");
		broadcastFilter.addAction("app.weltalor.BROADCAST_ACTION_AUDIO_SOURCE_CHANGED");
		broadcastFilter.addAction("eu.weltalor.BROADCAST_ACTION_UPDATE_FRAGMENT");
		// NOT_EXPORTED limits delivery to broadcasts this app itself sends.
		requireActivity().registerReceiver(broadcastReceiver, broadcastFilter, Context.RECEIVER_NOT_EXPORTED);
		// STATE_CHANGED is also in the filter above, so both broadcastReceiver and this receiver
		// get every such broadcast.
		IntentFilter stateChangeFilter = new IntentFilter("app.weltalor.BROADCAST_ACTION_STATE_CHANGED");
		requireActivity().registerReceiver(stateChangeReceiver, stateChangeFilter, Context.RECEIVER_NOT_EXPORTED);
		IntentFilter policyChangeFilter = new IntentFilter();
		policyChangeFilter.addAction("android.app.action.NOTIFICATION_POLICY_ACCESS_GRANTED_CHANGED");
		policyChangeFilter.addAction("app.weltalor.services.BROADCAST_ACTION_NOTIFICATION_POLICY_ACCESS_GRANTED_CHANGED");
		policyChangeFilter.addAction("app.weltalor.BROADCAST_ACTION_UPDATED_SINKS");
		// Registered exported, unlike the other two, so broadcasts from senders outside this app
		// reach it as well.
		requireActivity().registerReceiver(policyChangeReceiver, policyChangeFilter, Context.RECEIVER_EXPORTED);

		// refreshSinkList runs first so the snackbar checks below see the list that is now shown.
		refreshSinkList();
		refreshDialogs();
		updateListenerSnackbar();
		updateBatterySnackbar();
		// Makes the framework call onCreateOptionsMenu again, so rating, refresh and blacklist
		// visibility reflect current state.
		requireActivity().invalidateOptionsMenu();
	}

	public final void updateFloatingButton() {
		if (!isAdded()) {
			// Fragment is no longer in a valid state
			return;
		}
		// Initialize the floating action button
		FloatingActionButton fab = requireActivity().findViewById(R.id.fab);
		// The listener is attached only once, because the FAB outlives this fragment's views.
		// Later calls only update the icon and visibility.
		if (!fab.hasOnClickListeners()) {
			// Quick connect: disconnects everything while any receiver connects or is connected,
			// otherwise reconnects the quick-connect receivers.
			fab.setOnClickListener(ConnectToggleClickListener.INSTANCE);
			// On API 35 and up the FAB gets an insets listener so edge-to-edge layouts do not
			// cover it.
			if (Build.VERSION.SDK_INT >= 35) {
				ActionDispatcher listener = new ActionDispatcher(23);
				ViewCompat.setOnApplyWindowInsetsListener(fab, listener);
			}
		}

		// Check the current state of the app
		boolean connectedOrConnecting = false;
		// A sink that is connecting counts like one that is connected, so the FAB offers
		// "disconnect" during a connection attempt too.
		if (SinkManager.hasSinkInState(ConnectionState.CONNECTING) || SinkManager.hasSinkInState(ConnectionState.CONNECTED)) {
			connectedOrConnecting = true;
		}

		// Change the FAB accordingly
		fab.setImageResource(connectedOrConnecting ? R.drawable.ic_flash_off_white_24px : R.drawable.ic_flash_on_white_24px);
		fab.setContentDescription(requireActivity().getString(connectedOrConnecting ? R.string.accessibility_quick_connect_disconnect : R.string.accessibility_quick_connect_connect));

		// Hidden first so that each path below starts from a hidden FAB.
		fab.hide();
		// && binds tighter than ||. The FAB can show when the page is visible and either a sink is
		// connecting or connected, or the recording source is not 1 and at least one quick-connect
		// sink is configured.
		if (getUserVisibleHint() && (connectedOrConnecting || AppSettings.getRecordingSource() != 1
				&& !StreamControlBroadcastReceiver.getQuickConnectSinks().isEmpty())) {
			boolean audioPermissionsGranted = ContextCompat.checkSelfPermission(WeltaLorApplication.getAppContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
			boolean notificationsPermissionGranted = true;
			// The notification permission exists only from API 33 (TIRAMISU). On older versions it
			// counts as granted.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
					&& ContextCompat.checkSelfPermission(WeltaLorApplication.getAppContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				notificationsPermissionGranted = false;
			}
			// Recording source 2 needs no RECORD_AUDIO permission. Every other source does, and
			// notifications are always required.
			if (!notificationsPermissionGranted || (AppSettings.getRecordingSource() != 2 && !audioPermissionsGranted)) {
				fab.hide();
				return;
			}
			// show() is reached only when the page is visible, there is something to toggle, and
			// the required permissions are granted. Every other path ends in hide().
			fab.show();
			return;
		}
		fab.hide();
	}

	public final void forceRescan() {
		CommonUtils.log(Log.DEBUG, "Manually forcing rescan!", null);
		// Force refresh
		swipeRefreshLayout_listView.setRefreshing(true);
		swipeRefreshLayout_emptyView.setRefreshing(true);
		// Send rescan signal
		Intent rediscoveryIntent = new Intent("app.weltalor.BROADCAST_ACTION_RESTART_DISCOVERY");
		// setPackage restricts delivery to this app's own receivers.
		rediscoveryIntent.setPackage(WeltaLorApplication.getAppContext().getPackageName());
		WeltaLorApplication.getAppContext().sendBroadcast(rediscoveryIntent);
		// new Handler() binds to the calling thread's looper, so this method must run on a thread
		// that has one, such as the main thread. The runnable fires 4000 ms later.
		new Handler().postDelayed(new DispatchRunnable(29, this), 4000);
	}

	/**
	 * Synchronized with removePasswordDialog and onPause so the password dialog map is not changed
	 * underneath this method.
	 */
	public final synchronized void showPasswordDialog(SinkDevice sink) {
		String message;
		MaterialDialog dialog;
		String sinkId = sink.getPrefKey();
		dialog = sinkPasswordDialogs.get(sinkId);
		// A dialog already showing for this sink is kept, so repeated refreshes do not stack
		// prompts.
		if (dialog != null && dialog.isShowing()) {
			CommonUtils.log(Log.DEBUG, "Keeping existing password dialog for sink " + sink, null);
			return;
		}
		// A stored dialog that is no longer showing is dismissed and dropped before a new one is
		// built.
		if (dialog != null) {
			dialog.dismiss();
			sinkPasswordDialogs.remove(sinkId);
		}
		// Ask for the password
		Context context = requireContext();
		MaterialInputDialogBuilder builder = new MaterialInputDialogBuilder(context);
		builder.title = context.getText(R.string.dialog_protection_title);
		// A stereo pair whose password was rejected is named by getDisplayName; every other sink
		// is named by getAlias.
		if (sink instanceof AirPlaySink
				&& ((AirPlaySink) sink).isStereoPair()
				&& sink.passwordRejected) {
			message = context.getString(R.string.dialog_protection_message, ((AirPlaySink) sink).getDisplayName());
		} else {
			message = context.getString(R.string.dialog_protection_message, sink.getAlias());
		}
		builder.message = message;
		builder.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		// Accepts passwords of 1 to 50 characters.
		builder.setLengthRange(1, 50);
		builder.callback = new DevicePasswordListener(this, sink);
		// The cancel event is cast back to the dialog so removePasswordDialog can compare
		// instances. A newer dialog for the same key is then left in place.
		builder.cancelListener = event -> removePasswordDialog(sinkId, (MaterialDialog) event);
		dialog = builder.buildDialog();
		// Stored after building, so the map holds the latest dialog for this key.
		sinkPasswordDialogs.put(sinkId, dialog);
	}

	/**
	 * Removes the entry only if the map still holds this exact instance (reference equality), and
	 * reports whether it did.
	 */
	public final synchronized boolean removePasswordDialog(String sinkId, MaterialDialog event) {
		if (sinkPasswordDialogs.get(sinkId) == event) {
			sinkPasswordDialogs.remove(sinkId);
			return true;
		}

		return false;
	}

	/**
	 * Pass null to add a receiver, or an existing AirPlaySink to edit it with its values filled
	 * in.
	 */
	public final void showAddReceiverDialog(final AirPlaySink airPlaySink) {
		MaterialDialog dialog;
		// Single-element arrays let the dialog callback and the three text watchers share and
		// update each other's validity flags. A new receiver's empty fields are not valid yet.
		boolean[] validName = new boolean[] { airPlaySink != null };

		/*
		 * Get fields from the dialog
		 */
		final View view = View.inflate(requireActivity(), R.layout.dialog_add_receiver, null);
		final EditText nameEditText = view.findViewById(R.id.name);
		final EditText addressEditText = view.findViewById(R.id.address);
		final EditText portEditText = view.findViewById(R.id.port);
		final CheckBox protectionCheckbox = view.findViewById(R.id.isProtected);
		final CheckBox encryptionCheckbox = view.findViewById(R.id.useEncryption);
		final CheckBox rtspAuthSetupCheckbox = view.findViewById(R.id.requiresRtspAuthSetup);
		final CheckBox metaDataCheckbox = view.findViewById(R.id.supportsMetaData);
		final CheckBox artworkCheckbox = view.findViewById(R.id.supportsArtwork);
		// The address and port flags start valid only when editing, like validName above.
		final boolean[] validAddress = new boolean[] { airPlaySink != null };
		final boolean[] validPort = new boolean[] { airPlaySink != null };
		if (airPlaySink != null) {
			nameEditText.setText(airPlaySink.getAlias());
			addressEditText.setText(airPlaySink.host);
			// The port field is filled from getPriority(), the same value showPairingDialog uses
			// as the port.
			portEditText.setText(String.valueOf(airPlaySink.getPriority()));
			protectionCheckbox.setChecked(airPlaySink.muteSupported);
			encryptionCheckbox.setChecked(airPlaySink.legacyReady);
			rtspAuthSetupCheckbox.setChecked(airPlaySink.onlyRaop);
			metaDataCheckbox.setChecked(airPlaySink.iconSet);
			artworkCheckbox.setChecked(airPlaySink.artworkSupported);
		}
		MaterialDialog.Builder builder = new MaterialDialog.Builder(requireActivity());
		builder.title(R.string.text_add_receiver);
		builder.customView(view, false);
		builder.positiveText(R.string.dialog_ok);
		builder.negativeText(R.string.dialog_cancel);
		// The listener gets the shared validity arrays and every field, and reads them only when
		// OK is pressed, so it sees the final values.
		builder.onPositive(new AddReceiverListener(validName,
				validAddress,
				validPort,
				nameEditText,
				portEditText,
				protectionCheckbox,
				encryptionCheckbox,
				rtspAuthSetupCheckbox,
				metaDataCheckbox,
				artworkCheckbox,
				addressEditText));
		// Watchers are attached after show() because each needs the shown dialog. The prefill
		// above ran before any watcher existed, so it triggers none of them.
		dialog = builder.show();
		// Each watcher gets its own flag first, the other two flags after, and an index: 0 name, 1
		// address, 2 port.
		nameEditText.addTextChangedListener(new ReceiverFieldTextWatcher(this, validName, nameEditText, dialog, validAddress, validPort, 0));
		addressEditText.addTextChangedListener(new ReceiverFieldTextWatcher(this, validAddress, addressEditText, dialog, validName, validPort, 1));
		portEditText.addTextChangedListener(new ReceiverFieldTextWatcher(this, validPort, portEditText, dialog, validName, validAddress, 2));
	}

	public final void clearPairingInProgress(String sinkId) {
		// The same lock as the add in showPairingDialog.
		synchronized (activePairingSinks) {
			activePairingSinks.remove(sinkId);
		}
	}

	public final void showPairingDialog(SinkDevice sink) {
		String sinkId;
		// Sinks with protocolType 3 use PairSetupController on a background thread. They take no
		// entry in activePairingSinks and get no PIN dialog here.
		if (sink instanceof AirPlaySink && ((AirPlaySink) sink).protocolType == 3) {
			PairSetupController pairingClient = new PairSetupController((AirPlaySink) sink);
			new Thread(new AirPlayPairRunnable(this, pairingClient, (AirPlaySink) sink)).start();
			return;
		}
		sinkId = sink.getPrefKey();
		synchronized (activePairingSinks) {
			// add returns false if the key is already present, so a second tap during a pairing
			// returns without starting another.
			if (!activePairingSinks.add(sinkId)) {
				return;
			}
		}
		try {
			// The socket address is built from the host and getPriority() as the port.
			final PairingClient pairingClient = new PairingClient(new InetSocketAddress(sink.host, sink.getPriority()));
			// The PIN exchange starts on its own thread before the dialog is built, so the UI
			// thread does not block on the network.
			new Thread(new PairPinRunnable(pairingClient)).start();
			CommonUtils.log(Log.DEBUG, "Start pairing..", null);
			Context context = requireContext();
			MaterialInputDialogBuilder builder = new MaterialInputDialogBuilder(context);
			builder.title = context.getText(R.string.title_pairing_required);
			builder.message = context.getString(R.string.text_pairing_required, sink.getAlias());
			builder.inputType = InputType.TYPE_CLASS_NUMBER;
			// Exactly four digits, enforced by the numeric input type and a length range of 4 to
			// 4.
			builder.setLengthRange(4, 4);
			builder.callback = new PairingStartListener(this, pairingClient, sink);
			// Cancelling frees the key so a later tap can start pairing again.
			builder.cancelListener = dialog -> clearPairingInProgress(sinkId);
			builder.buildDialog();
		} catch (Exception e) {
			// On any failure the key is released, so a later tap can retry.
			clearPairingInProgress(sinkId);
			e.printStackTrace();
		}
	}

	/**
	 * Static and needs no view, so it can be called from callbacks that hold only the sink. The
	 * sink is named by getPrefKey, the key the rest of this class uses too.
	 */
	public static void sendDisconnectBroadcast(SinkDevice sink) {
		Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_DISCONNECT");
		intent.setPackage(WeltaLorApplication.getAppContext().getPackageName());
		intent.putExtra("BROADCAST_ACTION_EXTRA_SINK", sink.getPrefKey());
		WeltaLorApplication.getAppContext().sendBroadcast(intent);
	}

	/**
	 * Checks run in a fixed order, and the first match wins: connected → disconnect; restricted
	 * AirPlay access → access dialog; unconfirmed microphone mode → warning; unpaired → PIN
	 * pairing; missing or rejected password → prompt; otherwise reconnect.
	 */
	public final void onSinkClicked(SinkDevice sink) {
		if (sink.state == ConnectionState.CONNECTED) {
			CommonUtils.log(Log.INFO, buildDecisionLog(sink, "disconnect"), null);
			sendDisconnectBroadcast(sink);
			return;
		}
		if (sink instanceof AirPlaySink && ((AirPlaySink) sink).transportMode.isRestricted()) {
			CommonUtils.log(Log.INFO, buildDecisionLog(sink, "show-airplay-access-restriction-dialog"), null);
			// A null task is passed because no connection attempt has been made yet.
			showAirPlayAccessDialog(((AirPlaySink) sink).transportMode, null);
			return;
		}
		int audioSourceMode = AppSettings.getRecordingSource();
		// The warning is needed only for recording source 1, and only until hasConfirmedMicActive
		// is stored as true.
		boolean micModeRequiresAccessWarning = audioSourceMode == 1;
		if (micModeRequiresAccessWarning) {
			boolean hasConfirmedMicActive = WeltaLorApplication.preferences.getBoolean("hasConfirmedMicActive", false);
			micModeRequiresAccessWarning = !hasConfirmedMicActive;
		}
		if (micModeRequiresAccessWarning) {
			MaterialDialog.Builder dialog = new MaterialDialog.Builder(requireActivity());
			dialog.title(R.string.dialog_mic_warning_title);
			dialog.content(R.string.dialog_mic_warning_message);
			dialog.positiveText(R.string.dialog_mic_warning_accept);
			dialog.negativeText(R.string.dialog_cancel);
			// MicConfirmListener receives the sink, so the flow can go on after the user accepts.
			dialog.onPositive(new MicConfirmListener(this, sink));
			dialog.show();
			return;
		}
		if (sink.isUnpaired()) {
			CommonUtils.log(Log.INFO, buildDecisionLog(sink, "show-manual-pairing-dialog"), null);
			showPairingDialog(sink);
			return;
		}
		ArrayList<SinkDevice> sinks = SinkManager.getAllSinks();
		SinkDevice passwordPromptSink = null;
		// Stereo pair: whether to prompt is decided across all physical members of the pair. While
		// a pair connection is in progress (pairRequested), no prompt is chosen and the sink
		// connects directly.
		if (sink instanceof AirPlaySink && ((AirPlaySink) sink).isStereoPair()) {
			AirPlaySink airPlaySink = (AirPlaySink) sink;
			if (!airPlaySink.pairRequested) {
				ArrayList<AirPlaySink> physicalGroupMembers = new ArrayList<>();
				for (SinkDevice storedSink : sinks) {
					if (storedSink instanceof AirPlaySink) {
						AirPlaySink storedAirPlaySink = (AirPlaySink) storedSink;
						if (airPlaySink.isSameGroup(storedAirPlaySink)) {
							physicalGroupMembers.add(storedAirPlaySink);
						}
					}
				}
				// After sorting, the first member in comparator order with a rejected password is
				// the one prompted.
				physicalGroupMembers.sort(new MemberComparator(2));
				// A member with a rejected password is asked first
				for (AirPlaySink groupMember : physicalGroupMembers) {
					if (groupMember.passwordRejected) {
						passwordPromptSink = groupMember;
						break;
					}
				}
				// No rejected member: a prompt is needed only if no non-rejected member has a
				// non-blank password and some member with muteSupported lacks one. The clicked
				// sink, not that member, is then prompted.
				if (passwordPromptSink == null) {
					boolean hasStoredGroupPassword = false;
					for (AirPlaySink groupMember : physicalGroupMembers) {
						// Example: members L (muteSupported, password blank) and R (no password).
						// No member has a stored password, and L is protected without one, so the
						// clicked sink is prompted.
						if (groupMember != null && !groupMember.passwordRejected) {
							String password = groupMember.getPassword();
							if (password != null && !password.trim().isEmpty()) {
								hasStoredGroupPassword = true;
								break;
							}
						}
					}
					if (!hasStoredGroupPassword) {
						for (AirPlaySink groupMember : physicalGroupMembers) {
							if (groupMember.muteSupported) {
								String password = groupMember.getPassword();
								if (password == null || password.trim().isEmpty()) {
									passwordPromptSink = sink;
									break;
								}
							}
						}
					}
				}
			}
		} else if (sink.muteSupported) {
			String password = sink.getPassword();
			if (password == null || password.trim().isEmpty() || sink.passwordRejected) {
				passwordPromptSink = sink;
			}
		}
		if (passwordPromptSink != null) {
			CommonUtils.log(Log.INFO, buildDecisionLog(passwordPromptSink, "show-password-dialog"), null);
			showPasswordDialog(passwordPromptSink);
		} else {
			CommonUtils.log(Log.INFO, buildDecisionLog(sink, "connect-directly"), null);
			Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_RECONNECT");
			intent.setPackage(WeltaLorApplication.getAppContext().getPackageName());
			intent.putExtra("BROADCAST_ACTION_EXTRA_SINK", sink.getPrefKey());
			// Every reconnect started from a tap carries ALLOW_MICROPHONE set to true.
			intent.putExtra("BROADCAST_ACTION_EXTRA_ALLOW_MICROPHONE", true);
			boolean audioPermissionsGranted = ContextCompat.checkSelfPermission(WeltaLorApplication.getAppContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
			boolean notificationsPermissionGranted = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
					&& ContextCompat.checkSelfPermission(WeltaLorApplication.getAppContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				notificationsPermissionGranted = false;
			}
			// The same permission rule as updateFloatingButton: notifications are always needed,
			// RECORD_AUDIO unless the recording source is 2.
			if (notificationsPermissionGranted && (AppSettings.getRecordingSource() == 2 || audioPermissionsGranted)) {
				WeltaLorApplication.getAppContext().sendBroadcast(intent);
			} else {
				((MainActivity) requireActivity()).pendingIntent = intent;
				ArrayList<String> missingPermissions = new ArrayList<>();
				if (!audioPermissionsGranted && AppSettings.getRecordingSource() != 2) {
					missingPermissions.add(Manifest.permission.RECORD_AUDIO);
				}
				if (!notificationsPermissionGranted) {
					missingPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
				}
				((MainActivity) requireActivity()).requestPermissionLauncher.launch(missingPermissions.toArray(new String[0]));
			}
		}
	}

	/**
	 * Request battery optimization change
	 */
	public final void updateBatterySnackbar() {
		// Needed for isIgnoringBatteryOptimizations in the condition below.
		PowerManager powerManager = (PowerManager) WeltaLorApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
		// Check if snackbar can be displayed or not
		if (getUserVisibleHint()
				&& isAdded()
				&& !SinkManager.getAllSinks().isEmpty()
				&& !WeltaLorApplication.preferences.getBoolean("hideBatteryOptimizations", false)
				&& !powerManager.isIgnoringBatteryOptimizations(WeltaLorApplication.getAppContext().getPackageName())) {
			// A new snackbar is built only when none exists or the old one is no longer shown, so
			// each call shows at most one.
			if (showBatterySnackbar == null || !showBatterySnackbar.isShown()) {
				showBatterySnackbar = Snackbar.make(requireView(), requireView().getResources().getText(R.string.action_open_battery_optimizations), Snackbar.LENGTH_INDEFINITE);
				// setCallback replaces any earlier callback, so exactly one is registered.
				showBatterySnackbar.setCallback(new SnackbarCallback(this));
				// The action button uses the permission click listener with index 2.
				showBatterySnackbar.setAction(R.string.dialog_battery_ok, new PermissionClickListener(this, 2));
				if (Build.VERSION.SDK_INT >= 35) {
					// On API 35 and up an insets listener keeps the snackbar clear of system bars.
					ViewCompat.setOnApplyWindowInsetsListener(showBatterySnackbar.getView(), new ActionDispatcher(24));
				}
			}
			// show() runs on every qualifying call, so a dismissed snackbar comes back on the next
			// refresh while the conditions hold.
			showBatterySnackbar.show();
		} else if (showBatterySnackbar != null) {
			// Any other state, such as an empty list or exemption already granted, dismisses the
			// snackbar.
			showBatterySnackbar.dismiss();
		}
	}

	public final void updateListenerSnackbar() {
		// Check if snackbar can be displayed or not
		if (isAdded() && getUserVisibleHint()
				&& AppSettings.getRecordingSource() != 1
				&& SinkManager.sinks.values().stream().anyMatch(new ConnectPredicate(4))) {
			// A RemoteException from the callback leaves this false, so the snackbar is shown.
			boolean listenerActive = false;
			try {
				MetadataCallback metadataCallback = MetadataReceiver.callback;
				if (metadataCallback != null && metadataCallback.isEnabled()) {
					listenerActive = true;
				}
			} catch (RemoteException exception) {
				exception.printStackTrace();
			}
			if (!listenerActive) {
				if (showSnackbar == null || !showSnackbar.isShown()) {
					// Display that the user should enable the NLS
					Snackbar snackbar = Snackbar.make(requireView(), requireView().getResources().getText(R.string.snackbar_enable_listener_title), Snackbar.LENGTH_INDEFINITE);
					// The action button uses the permission click listener with index 0.
					snackbar.setAction(R.string.snackbar_enable_listener_action, new PermissionClickListener(this, 0));
					showSnackbar = snackbar;
					if (Build.VERSION.SDK_INT >= 35) {
						ViewCompat.setOnApplyWindowInsetsListener(snackbar.getView(), new ActionDispatcher(21));
					}
				}
				showSnackbar.show();
				// The return skips the dismissal below while the snackbar should stay.
				return;
			}
		}
		// Reached when the snackbar conditions fail or the listener is active, and then any
		// existing snackbar is dismissed.
		if (showSnackbar != null)
			// Force dismiss snackbar in case it already exists
			showSnackbar.dismiss();
	}

	public final void refreshSinkList() {
		int emptyViewTextRes;
		// Update error elements
		layout_permission_request.setVisibility(View.GONE);
		swipeRefreshLayout_emptyView.setEnabled(true);

		// No Wi-Fi was present
		if (!NetworkReceiver.isNetworkConnected()) {
			// Without a network, pulling the empty view is disabled and its text says no Wi-Fi is
			// connected.
			swipeRefreshLayout_emptyView.setEnabled(false);
			emptyViewTextRes = R.string.no_wifi_connected;
		} else {
			emptyViewTextRes = R.string.no_sinks_available;
		}

		try {
			// Update empty view text; getListView throws while the list view does not exist yet
			((TextView) getListView().getEmptyView()).setText(emptyViewTextRes);
		} catch (IllegalStateException ignored) {
		}

		// Update the list itself
		ArrayList<SinkDevice> sinks = SinkManager.getAllSinks();
		ArrayList<SinkDevice> displaySinks = new ArrayList<>();
		// First pass: picks one representative per stereoPairId. A connected member replaces an
		// unconnected one and is not replaced by a later unconnected one. Among equals, the later
		// member wins.
		LinkedHashMap<String, AirPlaySink> stereoPairRepresentatives = new LinkedHashMap<>();
		for (SinkDevice sink : sinks) {
			if (!(sink instanceof AirPlaySink) || !((AirPlaySink) sink).isStereoPair()) {
				continue;
			}
			String pairId = ((AirPlaySink) sink).stereoPairId;
			AirPlaySink candidate = (AirPlaySink) sink;
			AirPlaySink currentRepresentative = stereoPairRepresentatives.get(pairId);
			// Example: A unconnected, then B connected, then C unconnected, all in one group. A is
			// put, B replaces it, and C keeps B because B is connected and C is not.
			if (candidate.isStereoPair()
					&& (currentRepresentative == null
					|| !candidate.isSameGroup(currentRepresentative)
					|| candidate.isConnectedDevice()
					|| !currentRepresentative.isConnectedDevice())) {
				stereoPairRepresentatives.put(pairId, candidate);
			}
		}
		// Second pass: other sinks keep their order. Each pair appears once, in the position of
		// its first-seen member, shown as its representative, and later members are left out.
		HashSet<String> addedLogicalPairIds = new HashSet<>();
		for (SinkDevice sink : sinks) {
			if (!(sink instanceof AirPlaySink) || !((AirPlaySink) sink).isStereoPair()) {
				displaySinks.add(sink);
				continue;
			}
			String pairId = ((AirPlaySink) sink).stereoPairId;
			AirPlaySink representative = stereoPairRepresentatives.get(pairId);
			if (addedLogicalPairIds.add(pairId)) {
				// The representative can differ from the member at this position; the row stands
				// for the whole pair.
				displaySinks.add(representative != null ? representative : (AirPlaySink) sink);
				CommonUtils.log(Log.DEBUG,
						"Showing logical AirPlay stereo pair in receiver list: pairId="
								+ pairId
								+ ", representativeDeviceId="
								+ (representative == null ? null : representative.hardwareAddress)
								+ ", firstSeenDeviceId="
								+ ((AirPlaySink) sink).hardwareAddress
								+ ", memberCount="
								+ ((AirPlaySink) sink).stereoPairSize,
						null);
			} else {
				CommonUtils.log(Log.DEBUG,
						"Hiding physical AirPlay stereo pair member from receiver list: deviceId="
								+ ((AirPlaySink) sink).hardwareAddress
								+ ", pairId="
								+ pairId
								+ ", representativeDeviceId="
								+ (representative == null ? null : representative.hardwareAddress)
								+ ", formed="
								+ ((AirPlaySink) sink).stereoPairValid
								+ ", memberCount="
								+ ((AirPlaySink) sink).stereoPairSize,
						null);
			}
		}

		// The empty view appears only when no row remains after pairs are collapsed.
		if (!displaySinks.isEmpty()) {
			swipeRefreshLayout_listView.setVisibility(View.VISIBLE);
			swipeRefreshLayout_emptyView.setVisibility(View.GONE);
		} else {
			swipeRefreshLayout_listView.setVisibility(View.GONE);
			swipeRefreshLayout_emptyView.setVisibility(View.VISIBLE);
		}

		// Use a method that doesn't cause the notifyDataSetChanged() function to run
		sinkAdapter.setNotifyOnChange(false);
		sinkAdapter.clear();
		sinkAdapter.addAll(displaySinks);
		sinkAdapter.notifyDataSetChanged();
		// The battery snackbar depends on whether any sink exists, so it is rechecked after every
		// list update.
		updateBatterySnackbar();
	}

	/**
	 * Builds one log line describing why onSinkClicked chose its action. The name is the AirPlay
	 * display name, else the alias, else the id.
	 */
	public static String buildDecisionLog(SinkDevice sink, String decision) {
		String sinkName;
		if (!(sink instanceof AirPlaySink) || (sinkName = ((AirPlaySink) sink).getDisplayName()) == null || sinkName.trim().isEmpty()) {
			sinkName = sink.getAlias() != null ? sink.getAlias() : sink.id;
		}
		// buildMessage returns the StringBuilder that the remaining fields are appended to.
		StringBuilder message = BroadcastHelper.buildMessage("Sink click decision for [", sinkName, "]: action=", decision, ", state=");
		message.append(sink.state)
				.append(", requiresManualPairing=")
				.append(sink.isUnpaired())
				.append(", protected=")
				.append(sink.muteSupported)
				.append(", passwordStored=")
				.append(sink.getPassword() != null)
				.append(", passwordWrong=")
				.append(sink.passwordRejected);
		// AirPlay sinks add one block with transport, ports, password, pairing, access-control and
		// stereo-pair fields. The labels are log text only, so renaming them changes output but
		// not behaviour.
		if (sink instanceof AirPlaySink) {
			message.append(", ");
			AirPlaySink airPlaySink = (AirPlaySink) sink;
			message.append(new StringBuilder("activeTransport=").append(StringUtils.transportName(airPlaySink.protocolType))
					.append(", activePort=").append(airPlaySink.getPriority())
					.append(", defaultTransport=").append(StringUtils.transportName(airPlaySink.selectTransport()))
					.append(", preferredTransport=").append(StringUtils.transportName(airPlaySink.getPreferredTransport()))
					.append(", hasRaopService=").append(airPlaySink.raopReady)
					.append(", hasAirPlayService=").append(airPlaySink.matchAirplay)
					.append(", supportsAirPlay2Transport=").append(airPlaySink.airplay2Ready)
					.append(", raopPort=").append(airPlaySink.raopPriority)
					.append(", airPlayPort=").append(airPlaySink.airPlayPort)
					.append(", protected=").append(airPlaySink.muteSupported)
					.append(", passwordStored=").append(airPlaySink.getPassword() != null)
					.append(", passwordWrong=").append(airPlaySink.passwordRejected)
					.append(", airPlay2PairingRequired=").append(airPlaySink.airplay2Enabled)
					.append(", legacyDeviceVerificationCapable=").append(airPlaySink.supportsPairing)
					.append(", legacyDeviceVerificationAdvertised=").append(airPlaySink.pairingForced)
					.append(", legacyDeviceVerificationConfirmed=").append(airPlaySink.pairingRequired)
					.append(", hasLegacyPairingCredentials=").append(airPlaySink.isPaired())
					.append(", airPlayAccessControl=").append(StringUtils.modeName(airPlaySink.transportMode.type))
					.append(", rawAcl=").append(airPlaySink.transportMode.rawAcl)
					.append(", rawAct=").append(airPlaySink.transportMode.rawAct)
					.append(", airPlaySourceVersion=").append(airPlaySink.deviceModel)
					.append(", airPlayStereoPairId=").append(airPlaySink.stereoPairId)
					.append(", airPlayStereoPairName=").append(airPlaySink.stereoPairName)
					.append(", airPlayStereoPairFormed=").append(airPlaySink.stereoPairValid)
					.append(", airPlayStereoPairMemberCount=").append(airPlaySink.stereoPairSize)
					.append(", airPlayGroupId=").append(airPlaySink.groupUuid)
					.append(", airPlayGroupLeader=").append(airPlaySink.groupPossible)
					.append(", airPlayStereoPairLeaderDeviceId=").append(airPlaySink.groupLeaderId)
					.append(", airPlayPlaybackGroupActive=").append(airPlaySink.stereoPairPrimary)
					.append(", accessRestricted=").append(airPlaySink.transportMode.isRestricted())
					.append(", hasAirPlay2Credentials=").append(airPlaySink.hasHardwareAddress())
					.toString());
		}
		return message.toString();
	}

	/**
	 * Dismisses status dialogs of sinks SinkManager no longer lists and drops their types too.
	 * Keys are compared through getPrefKey, as elsewhere.
	 */
	public final synchronized void dismissRemovedSinkDialogs() {
		HashSet<String> currentSinkIds = new HashSet<>();
		for (SinkDevice sink : SinkManager.getAllSinks()) {
			currentSinkIds.add(sink.getPrefKey());
		}
		try {
			Iterator<Map.Entry<String, MaterialDialog>> dialogIterator = sinkStatusDialogs.entrySet().iterator();
			while (dialogIterator.hasNext()) {
				Map.Entry<String, MaterialDialog> dialogEntry = dialogIterator.next();
				if (!currentSinkIds.contains(dialogEntry.getKey())) {
					dialogEntry.getValue().dismiss();
					sinkStatusDialogTypes.remove(dialogEntry.getKey());
					dialogIterator.remove();
				}
			}
		} catch (Exception ex) {
			CommonUtils.logException(ex);
		}
	}

	/**
	 * The same sweep for password dialogs of sinks that have left SinkManager.
	 */
	public final synchronized void dismissStaleSinkDialogs() {
		HashSet<String> currentSinkIds = new HashSet<>();
		for (SinkDevice sink : SinkManager.getAllSinks()) {
			currentSinkIds.add(sink.getPrefKey());
		}
		try {
			Iterator<Map.Entry<String, MaterialDialog>> dialogIterator = sinkPasswordDialogs.entrySet().iterator();
			while (dialogIterator.hasNext()) {
				Map.Entry<String, MaterialDialog> dialogEntry = dialogIterator.next();
				if (!currentSinkIds.contains(dialogEntry.getKey())) {
					dialogEntry.getValue().dismiss();
					dialogIterator.remove();
				}
			}
		} catch (Exception ex) {
			CommonUtils.logException(ex);
		}
	}

	/**
	 * Order matters. An AirPlay sink in ERROR that may still fall back to its other transport
	 * (retryEligible) shows CONNECTING even if a reconnect is scheduled. A scheduled reconnect in ERROR or CONNECTING shows RECONNECT.
	 */
	public static StatusDialogType resolveStatusDialogType(SinkDevice sink) {
		// Example: an AirPlay sink in ERROR with retryEligible and reconnectScheduled both true
		// gets CONNECTING, because this check comes before the reconnect one.
		if (sink instanceof AirPlaySink && ((AirPlaySink) sink).retryEligible
				&& sink.state == ConnectionState.ERROR) {
			return StatusDialogType.CONNECTING;
		}
		if (sink.reconnectScheduled && (sink.state == ConnectionState.ERROR || sink.state == ConnectionState.CONNECTING)) {
			return StatusDialogType.RECONNECT;
		}
		if (sink.state == ConnectionState.CONNECTING) {
			return StatusDialogType.CONNECTING;
		}
		if (sink.state == ConnectionState.DISCONNECTING) {
			return StatusDialogType.DISCONNECTING;
		}
		// stateChanged marks the sink as handled. onFinalErrorHandled sets it after the user
		// closes the error dialog, so the error is not shown again. A rejected password returns
		// null here, because refreshDialogs handles that case itself.
		if (!sink.stateChanged && sink.state == ConnectionState.ERROR && !sink.passwordRejected) {
			return StatusDialogType.FINAL_ERROR;
		}
		// CONNECTED, and any ERROR that is handled or has a rejected password, need no status
		// dialog.
		return null;
	}

	public final void dismissSinkDialog(String sinkId) {
		// Safe for a key with no dialog: both maps ignore the missing key, and dismiss runs only
		// on a dialog that was found.
		MaterialDialog dialog = sinkStatusDialogs.remove(sinkId);
		sinkStatusDialogTypes.remove(sinkId);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public static void onFinalErrorHandled(SinkDevice sinkDevice) {
		// Remember that the error has been handled
		CommonUtils.log(Log.INFO, "User handled final error dialog for sink " + sinkDevice, null);
		// With stateChanged set, resolveStatusDialogType no longer returns FINAL_ERROR for this
		// sink.
		sinkDevice.stateChanged = true;

		// Handle additional flags
		if (sinkDevice.reconnectScheduled) {
			// A scheduled reconnect runs on a new thread, off the UI thread.
			new Thread(new ConnectSinkTask(sinkDevice, 2)).start();
		}
		if (sinkDevice.removeOnDisconnect) {
			SinkManager.removeSink(sinkDevice);
		}
	}

	/**
	 * Empties only the status dialog maps; password dialogs stay, and onPause dismisses them
	 * separately.
	 */
	public final synchronized void dismissAllDialogs() {
		try {
			Iterator<Map.Entry<String, MaterialDialog>> sinkStatusDialogsIterator = sinkStatusDialogs.entrySet().iterator();
			while (sinkStatusDialogsIterator.hasNext()) {
				Map.Entry<String, MaterialDialog> sinkStatusDialogsEntry = sinkStatusDialogsIterator.next();
				sinkStatusDialogsEntry.getValue().dismiss();
				sinkStatusDialogsIterator.remove();
			}
			sinkStatusDialogTypes.clear();
		} catch (Exception e) {
			CommonUtils.logException(e);
		}
	}

	public final synchronized void refreshDialogs() {
		// Dialogs are only kept while the fragment is added, resumed, visible and attached.
		// Otherwise everything is closed and nothing new is built.
		if (!isAdded() || !isResumed() || !getUserVisibleHint() || getActivity() == null) {
			// The parent context no longer exists, so dismiss everything
			dismissAllDialogs();
			return;
		}

		// Sweeps dialogs of vanished sinks first, so the loop below works only on sinks that still
		// exist.
		dismissRemovedSinkDialogs();
		dismissStaleSinkDialogs();
		HashSet<String> activeSinkIds = new HashSet<>();

		// Loop through all sinks
		sinkLoop:
		for (SinkDevice sinkDevice : SinkManager.getAllSinks()) {
			String sinkId = sinkDevice.getPrefKey();
			StatusDialogType dialogType = resolveStatusDialogType(sinkDevice);

			// A sink that is connecting, connected or disconnecting no longer needs a password, so
			// its open prompt is dismissed.
			if (sinkDevice.state == ConnectionState.CONNECTING
					|| sinkDevice.state == ConnectionState.CONNECTED
					|| sinkDevice.state == ConnectionState.DISCONNECTING) {
				// This method already holds the monitor, and Java monitors are reentrant, so this
				// block does not block.
				synchronized (this) {
					MaterialDialog passwordDialog = sinkPasswordDialogs.remove(sinkId);
					if (passwordDialog != null) {
						passwordDialog.dismiss();
					}
				}
			}
			// Reaching CONNECTED marks the sink handled. While the flag stays set, the pairing and
			// wrong-password branches below and FINAL_ERROR skip this sink.
			if (!sinkDevice.stateChanged && sinkDevice.state == ConnectionState.CONNECTED) {
				sinkDevice.stateChanged = true;
			}
			if (!sinkDevice.stateChanged
					&& sinkDevice.state == ConnectionState.ERROR
					&& sinkDevice instanceof AirPlaySink
					&& sinkDevice.pairingRequired
					&& sinkDevice.isUnpaired()) {
				// Start manual pairing if the error was caused by a failed legacy verification
				for (Throwable cause = sinkDevice.error; cause != null; cause = cause.getCause()) {
					if (cause instanceof LegacyVerificationException) {
						sinkDevice.stateChanged = true;
						dismissSinkDialog(sinkId);
						showPairingDialog(sinkDevice);
						continue sinkLoop;
					}
				}
			}

			// A rejected password is handled once: a toast, a fresh password prompt, the handled
			// flag, and the status dialog closed. The sink is then left out of activeSinkIds.
			if (!sinkDevice.stateChanged && sinkDevice.state == ConnectionState.ERROR && sinkDevice.passwordRejected) {
				// Show Toast containing a message that the user should enter the correct password
				String sinkName;
				sinkName = sinkDevice instanceof AirPlaySink && ((AirPlaySink) sinkDevice).isStereoPair() && sinkDevice.passwordRejected
						? ((AirPlaySink) sinkDevice).getDisplayName()
						: sinkDevice.getAlias();
				Toast.makeText(requireActivity(), getString(R.string.toast_sink_wrong_password, sinkName), Toast.LENGTH_LONG).show();
				// Open the password dialog right away if we're on screen
				showPasswordDialog(sinkDevice);
				sinkDevice.stateChanged = true;
				// Close the old status dialog if we asked for the password
				dismissSinkDialog(sinkId);
				continue;
			}

			if (dialogType == null) {
				dismissSinkDialog(sinkId);
				continue;
			}
			activeSinkIds.add(sinkId);
			MaterialDialog existingDialog = sinkStatusDialogs.get(sinkId);
			if (existingDialog != null) {
				// A dialog of the same type that is still showing is kept, so unchanged sinks do
				// not flicker on every refresh.
				if (sinkStatusDialogTypes.get(sinkId) == dialogType && existingDialog.isShowing()) {
					continue;
				}
				dismissSinkDialog(sinkId);
			}
			// Both maps are updated together, keeping the type map in step with the dialog map.
			MaterialDialog dialog = showStatusDialog(sinkDevice, dialogType);
			sinkStatusDialogs.put(sinkId, dialog);
			sinkStatusDialogTypes.put(sinkId, dialogType);
		}
		// Final sweep: drops dialogs whose sink got no dialog type this pass, and those no longer
		// showing, such as one the user closed. The next refresh can then build one again.
		try {
			Iterator<Map.Entry<String, MaterialDialog>> sinkStatusDialogsIterator = sinkStatusDialogs.entrySet().iterator();
			while (sinkStatusDialogsIterator.hasNext()) {
				Map.Entry<String, MaterialDialog> sinkStatusDialogsEntry = sinkStatusDialogsIterator.next();
				MaterialDialog dialog = sinkStatusDialogsEntry.getValue();
				if (!activeSinkIds.contains(sinkStatusDialogsEntry.getKey()) || !dialog.isShowing()) {
					dialog.dismiss();
					sinkStatusDialogTypes.remove(sinkStatusDialogsEntry.getKey());
					sinkStatusDialogsIterator.remove();
				}
			}
		} catch (Exception e) {
			CommonUtils.logException(e);
		}
	}

	/**
	 * Builds and shows the dialog for the given type and returns it for refreshDialogs to store.
	 */
	public final MaterialDialog showStatusDialog(SinkDevice sinkDevice, StatusDialogType dialogType) {
		MaterialDialog.Builder dialogBuilder;
		switch (dialogType) {
			case RECONNECT:
				dialogBuilder = new MaterialDialog.Builder(requireActivity());
				dialogBuilder.title(getString(R.string.dialog_sink_state_reconnecting_title, sinkDevice.getAlias()));
				dialogBuilder.content(R.string.dialog_sink_state_reconnecting_message, sinkDevice.getAlias());
				dialogBuilder.progress(true, 0);
				dialogBuilder.cancelable(true);
				// Cancelling a connecting or reconnecting dialog goes to DisconnectCancelListener
				// with the sink.
				dialogBuilder.cancelListener(new DisconnectCancelListener(sinkDevice));
				dialogBuilder.canceledOnTouchOutside(false);
				return dialogBuilder.show();
			case CONNECTING:
				dialogBuilder = new MaterialDialog.Builder(requireActivity());
				dialogBuilder.title(getText(R.string.dialog_sink_state_connecting_title));
				dialogBuilder.content(R.string.dialog_sink_state_connecting_message, sinkDevice.getAlias());
				dialogBuilder.progress(true, 0);
				dialogBuilder.cancelable(true);
				dialogBuilder.cancelListener(new DisconnectCancelListener(sinkDevice));
				dialogBuilder.canceledOnTouchOutside(false);
				return dialogBuilder.show();
			case DISCONNECTING:
				dialogBuilder = new MaterialDialog.Builder(requireActivity());
				dialogBuilder.title(getText(R.string.dialog_sink_state_disconnecting_title));
				dialogBuilder.content(R.string.dialog_sink_state_disconnecting_message, sinkDevice.getAlias());
				dialogBuilder.progress(true, 0);
				// The disconnecting dialog cannot be cancelled and has no cancel listener.
				dialogBuilder.cancelable(false);
				dialogBuilder.canceledOnTouchOutside(false);
				return dialogBuilder.show();
			case FINAL_ERROR:
				CommonUtils.log(Log.INFO, "Showing final error dialog for sink " + sinkDevice + ", removeAfterDisconnect=" + sinkDevice.removeOnDisconnect + ", statusHandled=" + sinkDevice.stateChanged, null);
				// An AirPlay error of type RetryableException gets the access dialog instead, with
				// a ConnectSinkTask for the sink.
				if (sinkDevice instanceof AirPlaySink
						&& sinkDevice.error instanceof RetryableException) {
					RetryableException retryable = (RetryableException) sinkDevice.error;
					return showAirPlayAccessDialog(retryable.mode, new ConnectSinkTask(sinkDevice, 0));
				}
				dialogBuilder = new MaterialDialog.Builder(requireActivity());
				dialogBuilder.title(R.string.dialog_sink_state_error_title);
				dialogBuilder.content(R.string.dialog_sink_state_error_message, sinkDevice.getAlias());
				dialogBuilder.positiveText(R.string.dialog_ok);
				// OK and cancel both get callbacks that carry the sink.
				dialogBuilder.onPositive(new TaggedDispatcher(8, sinkDevice));
				dialogBuilder.cancelListener(new DismissListener(sinkDevice, 2));
				return dialogBuilder.show();
			default:
				// return null is reached only if this helper returns instead of throwing.
				ActionDispatcher.throwIllegalArgumentWithValue(dialogType, "Unknown status dialog type: ");
				return null;
		}
	}

	public final MaterialDialog showAirPlayAccessDialog(AirPlayMode mode, ConnectSinkTask task) {
		// Mode type 2 selects the home-members title and message; every other type uses the
		// generic ones.
		boolean homeMembersBlock = mode.type == 2;
		int titleRes = homeMembersBlock
				? R.string.dialog_airplay_access_home_members_title
				: R.string.dialog_airplay_access_unknown_title;
		int messageRes = homeMembersBlock
				? R.string.dialog_airplay_access_home_members_message
				: R.string.dialog_airplay_access_unknown_message;
		// A one-element array so the button and dismiss callbacks share one flag through the
		// continuation.
		boolean[] retryRequested = new boolean[] { false };
		// The continuation wraps the task, which is null when called from onSinkClicked, so all
		// three callbacks act through it.
		DispatchTask continuation = new DispatchTask(task, 7, retryRequested);
		MaterialDialog.Builder builder = new MaterialDialog.Builder(requireActivity());
		builder.title(titleRes);
		builder.content(messageRes);
		builder.positiveText(R.string.action_refresh);
		builder.negativeText(R.string.dialog_close);
		builder.onPositive(new CrashReportHook(this, 7, continuation));
		builder.onNegative(new TaggedDispatcher(7, continuation));
		// Dismissal by any route also goes through the continuation.
		builder.dismissListener(new DismissListener(continuation, 3));
		return builder.show();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Initialize the menu
		inflater.inflate(R.menu.fragment_sinks_actions, menu);
		// Only a licence the check confirmed (or a debuggable build) may ask for a rating.
		Boolean showRating = ActionReceiver.licenseResult;
		AuthState rateState = AuthState.getInstance(WeltaLorApplication.getAppContext());
		Context rateContext = rateState.context;
		// Rating needs 10 launches, 10 days since install, one day since the last reminder and enough events
		boolean rateConditionsMet;
		// Needs the agree-to-show flag, which defaults to true, and at least 10 launches.
		if (RatePreferences.of(rateContext).getBoolean("android_rate_is_agree_show_dialog", true)
				&& RatePreferences.of(rateContext).getInt("android_rate_launch_times", 0) >= 10) {
			long installDate = rateContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).getLong("android_rate_install_date", 0L);
			// 864000000 ms is 10 × 86400000 ms, ten days since the stored install date. A missing
			// date reads as 0, so this check passes.
			if (new Date().getTime() - installDate >= 864000000L) {
				long remindInterval = rateContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
						.getLong("android_rate_remind_interval", 0L);
				// The stored remind value is treated as a time: at least 86400000 ms (one day)
				// must have passed. A threshold of -1 blocks the prompt, and the event count must
				// be strictly greater than the threshold.
				rateConditionsMet = new Date().getTime() - remindInterval >= 86400000L && rateState.eventThreshold != -1
						&& RatePreferences.of(rateContext).getInt("android_rate_event_times", 0) > rateState.eventThreshold;
			} else {
				rateConditionsMet = false;
			}
		} else {
			rateConditionsMet = false;
		}
		// Show the rate button depending on the ratings settings
		if (!CommonUtils.isTrial() && (showRating != null && showRating || WeltaLorApplication.debuggable) && rateConditionsMet) {
			// Even when rating is allowed, the item is visible only while quick-connect sinks
			// exist.
			menu.findItem(R.id.action_rate).setVisible(!StreamControlBroadcastReceiver.getQuickConnectSinks().isEmpty());
			// The icon is tinted red with MULTIPLY while any sink is connected, and white
			// otherwise.
			if (SinkManager.hasSinkInState(ConnectionState.CONNECTED)) {
				menu.findItem(R.id.action_rate).getIcon()
						.setColorFilter(Color.parseColor("#ff4444"), PorterDuff.Mode.MULTIPLY);
			} else {
				menu.findItem(R.id.action_rate).getIcon()
						.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.MULTIPLY);
			}
		} else {
			menu.findItem(R.id.action_rate).setVisible(false);
		}
		// Only show the refresh button if connected to a network
		menu.findItem(R.id.action_refresh).setVisible(NetworkReceiver.isNetworkConnected());
		// The clear-blacklist item appears only when the blacklist preferences hold at least one
		// entry.
		menu.findItem(R.id.action_clear_blacklist).setVisible(!SinkManager.blacklistPrefs.getAll().isEmpty());
	}
}
