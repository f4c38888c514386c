/*
 * Runs the app's long-lived foreground service. It keeps one ongoing notification whose layout,
 * text and buttons follow the sink connection state, and it gates screen-capture sessions through
 * a small state machine. onCreate seeds the sink status map, creates the "default" channel, reads
 * the notification text colour, registers a non-exported receiver on its own HandlerThread and
 * posts the first foreground notification; onDestroy undoes these steps.
 * startForegroundNotification picks a notification variant built by the static buildNotification
 * and calls startForeground with a type from resolveForegroundServiceType, which depends on
 * mediaProjectionState. onStartCommand moves that state from idle to preparing to active for a
 * PREPARE_MEDIA_PROJECTION request, and on any failure it reverts to idle and broadcasts a
 * disconnect.
 */
package app.weltalor.services;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import app.weltalor.WeltaLorApplication;
import app.weltalor.StreamControlBroadcastReceiver;
import app.weltalor.activities.DummyActivity;
import app.weltalor.activities.MainActivity;
import app.weltalor.sinks.SinkManager;
import app.weltalor.storage.AppSettings;
import app.weltalor.trial.R;
import app.weltalor.util.CommonUtils;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ConnectionState;
import unnamed.TtsHolder;
import unnamed.SinkDevice;
import unnamed.NetworkReceiver;
import unnamed.ValidationUtils;
import unnamed.ActionDispatcher;
import unnamed.SinkBase;
import unnamed.DispatchRunnable;
import unnamed.ScreenStateReceiver;
import unnamed.BroadcastHelper;
import unnamed.ActionReceiver;
import unnamed.ChromecastSession;
import unnamed.TtsTaskRunnable;
import unnamed.Dispatchable;
import unnamed.SinkStatusTracker;

public class NotificationService extends Service {
    /**
     * Shared by every instance in the process and never reset, so each new service object gets the
     * next number; log lines carry it to tell a recreated service apart from the one it replaced.
     */
    public static final AtomicInteger generationCounter = new AtomicInteger();
    /**
     * Media projection lifecycle: idle means no session, preparing is set just before the service
     * is re-promoted, and active is set after that promotion succeeded; any value other than idle
     * makes resolveForegroundServiceType add the media projection type.
     */
    private static final int MEDIA_PROJECTION_IDLE = 1;
    private static final int MEDIA_PROJECTION_PREPARING = 2;
    private static final int MEDIA_PROJECTION_ACTIVE = 3;

    /**
     * Static so the static buildNotification can tint its buttons; it stays black until onCreate
     * reads the platform notification text colour, and it keeps the last value read across service
     * instances.
     */
    public static int textColor = Color.BLACK;
    public int generation;
    public Dispatchable ttsController;
    public NotificationManager notificationManager;
    /**
     * Its statuses map is rebuilt in onCreate with one entry per sink id.
     */
    public SinkStatusTracker sinkRegistry;
    /**
     * Key and notification from the last createActiveMusicNotification build; when the joined sink
     * list is unchanged, the cached notification is returned instead of a new one being built.
     */
    public String lastNotificationKey = null;
    public Notification cachedNotification = null;
    /**
     * Registered in onCreate and unregistered in onDestroy; its callbacks run on receiverThread,
     * not on the main thread.
     */
    public final ActionReceiver notificationReceiver = new ActionReceiver(3, this);
    /**
     * Owns the looper that delivers broadcasts to notificationReceiver; started in onCreate and
     * quit in onDestroy.
     */
    public HandlerThread receiverThread;
    // This state is written from start commands and read by the lifecycle callbacks,
    // so it is handled using explicit synchronization.
    public volatile int mediaProjectionState = MEDIA_PROJECTION_IDLE;
    /**
     * Id of the last accepted preparation request. Long.MIN_VALUE also marks a missing id extra,
     * so the first real request never matches it. The id is stored before the consent is checked,
     * so re-sending an id whose consent was invalid is ignored as a duplicate.
     */
    public long mediaProjectionRequestId = Long.MIN_VALUE;


    /**
     * Returns null, so the service cannot be bound and is driven only through start commands and
     * broadcasts.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onCreate() {
        super.onCreate();

        // Set the identifier for log messages
        generation = generationCounter.incrementAndGet();

        // Set for the lifetime of this service and cleared again in onDestroy.
        WeltaLorApplication.backgroundStartBlocked = true;

        // Service started
        CommonUtils.log(Log.INFO, "NotificationService generation " + generation + " has been created.", null);

        // Setup NotificationManager
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Init TTS
        ttsController = new Dispatchable(this);

        // initialize SinkDevice registry
        SinkStatusTracker tracker = sinkRegistry = new SinkStatusTracker(this);
        // Clearing first drops entries for sinks no longer listed; if two devices share an id, the
        // later one replaces the earlier entry.
        ArrayList<SinkDevice> sinks = SinkManager.getAllSinks();
        HashMap statuses = (HashMap) tracker.statuses;
        statuses.clear();
        for (SinkDevice device : sinks) {
            statuses.put(device.id, SinkStatusTracker.createStatus(device));
        }

        // Create Notification Channel for Android 8+
        NotificationChannel mChannel = new NotificationChannel("default", this.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
        mChannel.setVibrationPattern(new long[]{0L});
        notificationManager.createNotificationChannel(mChannel);

        // Determine the colour for the notification icons
        try {
            // Reads the text colour of the Material notification text appearance so the button
            // tints match the system's notification text; if the attribute is missing, getColor
            // returns the current value unchanged.
            int[] attrs = {android.R.attr.textColor};
            TypedArray typedArray = WeltaLorApplication.getAppContext().obtainStyledAttributes(android.R.style.TextAppearance_Material_Notification, attrs);
            if (typedArray != null) {
                textColor = typedArray.getColor(0, textColor);
                typedArray.recycle();
            }
        } catch (NullPointerException ne) {
            CommonUtils.log(Log.ERROR, "Cannot determine textColor!", ne);
        }

        // Register broadcast receivers on a background thread
        IntentFilter intf = new IntentFilter();
        intf.addAction("app.weltalor.BROADCAST_ACTION_NOTIFICATION_CHANGED");
        intf.addAction("app.weltalor.BROADCAST_ACTION_AUDIO_SOURCE_CHANGED");
        intf.addAction("app.weltalor.BROADCAST_ACTION_WIFI_STATE_CHANGED");
        intf.addAction("app.weltalor.BROADCAST_ACTION_SCREEN_STATE_CHANGED");
        intf.addAction("app.weltalor.BROADCAST_ACTION_UPDATED_SINKS");
        intf.addAction("app.weltalor.BROADCAST_ACTION_STATE_CHANGED");
        intf.addAction("app.weltalor.BROADCAST_ACTION_VOLUME_CHANGED");
        intf.addAction("app.weltalor.action.RELEASE_MEDIA_PROJECTION");
        intf.addAction("app.weltalor.BROADCAST_ACTION_MEDIA_PROJECTION_PERMISSION_REQUIRED");
        intf.addAction("app.weltalor.BROADCAST_ACTION_MEDIA_PROJECTION_PERMISSION_DENIED");
        // A dedicated thread keeps broadcast handling off the main thread; RECEIVER_NOT_EXPORTED
        // means other apps cannot deliver these actions to the receiver.
        receiverThread = new HandlerThread("NotificationBroadcastReceiverHandlerThread");
        receiverThread.start();
        registerReceiver(notificationReceiver, intf, null, new Handler(receiverThread.getLooper()), Context.RECEIVER_NOT_EXPORTED);

        // Create initial notification
        startForegroundNotification();

        // Start InitializeRSCRecorderIntentService with a 5 second delay.
        CommonUtils.log(Log.DEBUG, "Delaying start of  InitializeRSCRecorderIntentService..", null);
        // The main-looper handler runs the runnable on the main thread 5000 ms after onCreate,
        // independent of any start command.
        new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(23, this), 5000L); // Wait for 5 seconds
    }



    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the service after a kill because
        // START_STICKY was returned; the action is then null and only the log line runs.
        final String action = intent == null ? null : intent.getAction();

        CommonUtils.log(Log.INFO, "NotificationService generation " + generation + " received startId " + startId + " with flags " + flags + " and action " + (action == null ? "<none>" : action) + ".", null);

        // Only this action changes state; every other action, and a null intent, falls through to
        // START_STICKY. The block holds this object's lock, the same lock
        // startForegroundNotification takes, and Java's reentrant monitor lets that method be
        // called inside.
        if ("app.weltalor.action.PREPARE_MEDIA_PROJECTION".equals(action)) {
            synchronized (this) {
                long requestId = intent.getLongExtra("app.weltalor.extra.MEDIA_PROJECTION_REQUEST_ID", Long.MIN_VALUE);
                // A missing extra yields the Long.MIN_VALUE default. That is treated as an invalid
                // request and ends any session through the disconnect broadcast.
                if (requestId == Long.MIN_VALUE) {
                    CommonUtils.log(Log.ERROR, "Ignoring MediaProjection preparation without request id for service generation " + generation + ".", null);
                    // Trigger the disconnect flow
                    sendDisconnectBroadcast();
                } else if (requestId == mediaProjectionRequestId) {
                    // A repeated id, for example the same request delivered twice, is logged and
                    // dropped without touching the state or sending a disconnect, so the first
                    // delivery's session stays in place.
                    CommonUtils.log(Log.WARN, "Ignoring duplicate MediaProjection request " + requestId + " for service generation " + generation + ".", null);
                } else {
                    mediaProjectionRequestId = requestId;
                    // Defaults to RESULT_CANCELED, so a missing result code fails the check below
                    // just like a denied consent does.
                    final int resultCode = intent.getIntExtra("app.weltalor.extra.MEDIA_PROJECTION_RESULT_CODE", Activity.RESULT_CANCELED);
                    final Intent consentIntent = intent.getParcelableExtra("app.weltalor.extra.MEDIA_PROJECTION_CONSENT");
                    if (resultCode != Activity.RESULT_OK || consentIntent == null) {
                        CommonUtils.log(Log.ERROR, "Ignoring invalid MediaProjection consent for request " + requestId + " and service generation " + generation + ".", null);
                        sendDisconnectBroadcast();
                    } else {
                        // Promote first, then tear the service down again on failure.
                        mediaProjectionState = MEDIA_PROJECTION_PREPARING;
                        CommonUtils.log(Log.INFO, "Preparing MediaProjection foreground service for request " + requestId + " and service generation " + generation + ".", null);
                        // The state is already preparing here, so resolveForegroundServiceType
                        // returns the media projection type. The promotion happens before the
                        // consent is broadcast, so the service already runs with that type when a
                        // receiver acts on it.
                        if (!startForegroundNotification()) {
                            // revert the state
                            mediaProjectionState = MEDIA_PROJECTION_IDLE;
                            // With the state back at idle, this call re-posts the notification
                            // with the idle foreground type; its own result is not checked.
                            startForegroundNotification();
                            CommonUtils.log(Log.ERROR, "Failed to activate MediaProjection foreground service for request " + requestId + " and service generation " + generation + ".", null);
                            sendDisconnectBroadcast();
                        } else {
                            // Set only after the promotion returned true, so active always means
                            // the media projection type was requested.
                            mediaProjectionState = MEDIA_PROJECTION_ACTIVE;
                            CommonUtils.log(Log.INFO, "Activated MediaProjection foreground service for request " + requestId + " and service generation " + generation + ".", null);
                            try {
                                // If sending throws, the state goes back to idle, the service is
                                // re-promoted without the media projection type and a disconnect
                                // is broadcast, the same steps as the promotion failure path.
                                sendStartNativeRecording(resultCode, consentIntent);
                            } catch (RuntimeException e) {
                                // revert the state if the startNativeRecording failed
                                mediaProjectionState = MEDIA_PROJECTION_IDLE;
                                startForegroundNotification();
                                CommonUtils.log(Log.ERROR, "Failed to dispatch native recording for request " + requestId + " and service generation " + generation + ".", e);
                                sendDisconnectBroadcast();
                            }
                        }
                    }
                }
            }
        }
        // START_STICKY is returned for every start, so the system recreates the service after it
        // is killed and delivers a null intent.
        return START_STICKY;
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        // Compares the package of the removed task's root component with the app's package. Only
        // when they differ is the intent logged and DummyActivity started; NEW_TASK is needed to
        // start an activity from a service context.
        if (!rootIntent.getComponent().getPackageName().equals(WeltaLorApplication.getAppContext().getPackageName())) {
            CommonUtils.log(Log.ERROR, rootIntent.toString(), null);

            Intent activityIntent = new Intent(this, DummyActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(activityIntent);
        }
    }


    @Override
    public final void onDestroy() {
        // Snapshot and reset under the same lock onStartCommand uses, so the disconnect below is
        // decided from the state at destruction and any later reader sees idle.
        final int finalMediaProjectionState;
        synchronized (this) {
            finalMediaProjectionState = mediaProjectionState;
            mediaProjectionState = MEDIA_PROJECTION_IDLE;
        }
        // allow terminating the service.
        WeltaLorApplication.backgroundStartBlocked = false;

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example if onCreate stopped before registering it; that case is ignored.
        try {
            unregisterReceiver(notificationReceiver);

        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
        Dispatchable controller = ttsController;
        if (controller != null) {
            Handler handler = controller.handler;
            // On the main thread the TTS teardown is done inline: queued handler work is removed
            // first so nothing runs after shutdown, then the engine is shut down and the
            // controller's queue and active request are cleared. From any other thread a
            // TtsTaskRunnable is posted to the controller's handler instead.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Shut down TTS directly on the main thread
                handler.removeCallbacksAndMessages(null);
                TtsHolder holder = controller.ttsHolder;
                if (holder != null) {
                    holder.textToSpeech.shutdown();
                    controller.ttsHolder = null;
                }
                controller.state = 6;
                controller.queue.clear();
                controller.activeRequest = null;
            } else {
                handler.post(new TtsTaskRunnable(controller, 0));
            }
            // Dropped right away even when the teardown is only posted; the posted runnable holds
            // its own reference to the controller.
            ttsController = null;
        }

        if (receiverThread != null) {
            // quitSafely lets messages already due be handled before the looper stops and discards
            // later-dated ones; the receiver was unregistered above, so no new broadcasts arrive.
            receiverThread.quitSafely();
            receiverThread = null;
        }
        // Make sure an active MediaProjection session gets cleaned up
        if (finalMediaProjectionState != MEDIA_PROJECTION_IDLE) {
            // Sent only if a session was preparing or active at destruction, so a plain shutdown
            // sends no disconnect.
            sendDisconnectBroadcast();
        }
        // Service destroyed
        CommonUtils.log(Log.INFO, "NotificationService generation " + generation + " has been destroyed with MediaProjection state " + BroadcastHelper.stateName(finalMediaProjectionState) + ".", null);

        super.onDestroy();
    }

    /**
     * Resolves textId through the application context and passes the string to buildNotification
     * with the other arguments unchanged.
     */
    public static Notification createNotificationFromResource(final int titleRessource, final int textId, final int iconId, final Drawable iconDrawable, final boolean autoCancel, final boolean showVolume) {
        return buildNotification(titleRessource, WeltaLorApplication.getAppContext().getResources().getString(textId), iconId, iconDrawable, autoCancel, showVolume);// Convert text resource to string
    }


    /**
     * Creates a notification with the given resources.
     *
     * @param titleRessource string resource of the title
     * @param text           content text
     * @param iconId         small icon resource
     * @param iconDrawable   image shown in the notification
     * @param autoCancel     whether the notification is cancelled when clicked
     * @param showVolume     whether the control buttons are shown
     * @return the notification
     */
    @SuppressWarnings("deprecation")
    public static Notification buildNotification(final int titleRessource, final String text,
                                                 final int iconId, final Drawable iconDrawable,
                                                 final boolean autoCancel, final boolean showVolume) {
        // Fixed at CONNECTED: the button scans below count only devices in that state.
        ConnectionState state = ConnectionState.CONNECTED;

        // Get the app context
        Context context = WeltaLorApplication.getAppContext();
        final ArrayList<Notification.Action> legacyActions = new ArrayList<>();
        final ArrayList<Object> persons = new ArrayList<>();
        List<Intent> actions = new ArrayList<Intent>();
        // Generate notification
        android.app.Notification n = new android.app.Notification();
        // The legacy Notification carries only when, icon, flags and the content view; its other
        // fields keep their zero or null defaults and are copied into the builder below.
        n.when = System.currentTimeMillis();
        n.audioStreamType = Notification.STREAM_DEFAULT;
        List<String> people = new ArrayList<>();
        n.icon = iconId;

        CharSequence title = context.getText(titleRessource);
        // Title and text are cut to their first 5120 characters for the builder's content title
        // and text; for example, a 6000-character text keeps characters 0 to 5119. The custom
        // layout still gets the full strings.
        if (title != null && title.length() > 5120) {
            title = title.subSequence(0, 5120);
        }

        CharSequence contentText = text;
        if (text != null && text.length() > 5120) {
            contentText = text.subSequence(0, 5120);
        }

        // Create intent which gets fired when user clicks on notification
        Intent startAppIntent = new Intent(context, MainActivity.class);
        startAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the notification body brings up MainActivity; CLEAR_TOP with SINGLE_TOP reuses
        // an existing instance and removes any activities above it.
        PendingIntent pendingStartAppIntent = PendingIntent.getActivity(context, 0, startAppIntent, PendingIntent.FLAG_IMMUTABLE);

        // Set notification flags
        if (autoCancel) {
            n.flags |= Notification.FLAG_AUTO_CANCEL;
        } else {
            n.flags &= ~Notification.FLAG_AUTO_CANCEL;
        }

        // Create custom notification
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notification);

        // Set icon
        final Bitmap bitmap;
        // A BitmapDrawable's bitmap is used directly. Any other drawable is drawn into a square
        // bitmap 30dp on each side, for example 60 by 60 pixels at density 2.0, or 83 by 83 at
        // 2.75 (82.5 rounded).
        if (iconDrawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) iconDrawable).getBitmap();
        } else {
            DisplayMetrics metrics = WeltaLorApplication.getAppContext().getResources().getDisplayMetrics();
            int width = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, metrics));
            int height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, metrics));

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            iconDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            iconDrawable.draw(canvas);
        }
        contentView.setImageViewBitmap(R.id.notification_image, bitmap);
        // On API 31 and above the image view is hidden, even though its bitmap and background are
        // still set.
        if (Build.VERSION.SDK_INT >= 31) {
            contentView.setViewVisibility(R.id.notification_image, View.GONE);
        }


        // Set title
        contentView.setTextViewText(R.id.notification_title, context.getResources().getString(titleRessource));
        // Looks up the theme attribute for the image background; if the attribute is not set, the
        // resource id is 0, which clears the background.
        try (TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{R.attr.notification_background_drawable})) {
            contentView.setInt(R.id.notification_image, "setBackgroundResource", typedArray.getResourceId(0, 0));
        } catch (Resources.NotFoundException ne) {
            // keep the default background
        }
        // Set text
        contentView.setTextViewText(R.id.notification_text, text);
        // An empty or null text hides the text line, as happens for the connected notification,
        // which passes an empty string.
        contentView.setViewVisibility(R.id.notification_text, TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);


        // Add control buttons
        contentView.setViewVisibility(R.id.notification_icons, View.GONE);
        // The button row stays hidden unless showVolume is set. Inside the row, the mute and
        // volume buttons also start hidden and are shown only when at least one connected device
        // supports one of those commands.
        if (showVolume) {
            // Volume buttons need enableNotificationVolumes on (default true) and noVolumeCommand
            // off (default false).
            final boolean showVolumes = WeltaLorApplication.preferences.getBoolean("enableNotificationVolumes", true) && !WeltaLorApplication.preferences.getBoolean("noVolumeCommand", false);
            contentView.setViewVisibility(R.id.notification_icons, View.VISIBLE);
            contentView.setViewVisibility(R.id.notification_mute, View.GONE);
            contentView.setViewVisibility(R.id.notification_volume_down, View.GONE);
            contentView.setViewVisibility(R.id.notification_volume_up, View.GONE);
            contentView.setContentDescription(R.id.notification_mute, context.getString(R.string.accessibility_notification_mute));
            contentView.setContentDescription(R.id.notification_volume_down, context.getString(R.string.accessibility_notification_volume_down));
            contentView.setContentDescription(R.id.notification_volume_up, context.getString(R.string.accessibility_notification_volume_up));
            contentView.setContentDescription(R.id.notification_flash, context.getString(R.string.accessibility_notification_quick_connect));
            contentView.setContentDescription(R.id.notification_shutdown, context.getString(R.string.accessibility_notification_shutdown));

            // With no sink connected or connecting, the flash button offers quick connect and the
            // shutdown button is shown; otherwise the flash button becomes disconnect and the
            // shutdown button is hidden.
            if (!SinkManager.hasSinkInState(state) && !SinkManager.hasSinkInState(ConnectionState.CONNECTING)) {
                // Quick connect is visible only when the screen is on, the recording source is not
                // 1 and at least one quick-connect sink exists; the same test selects the
                // active-music notification in startForegroundNotification.
                boolean showQuickConnect = ScreenStateReceiver.screenOn && !(AppSettings.getRecordingSource() == 1) && !StreamControlBroadcastReceiver.getQuickConnectSinks().isEmpty();
                contentView.setViewVisibility(R.id.notification_flash, showQuickConnect ? View.VISIBLE : View.GONE);

                Intent reconnectIntent = new Intent(context, DummyActivity.class);
                // The reconnect request goes through DummyActivity, with the action name carried
                // in BROADCAST_EXTRA, rather than being sent as a broadcast.
                final PendingIntent pReconnectIntent = PendingIntent.getActivity(context, 0, reconnectIntent.putExtra("BROADCAST_EXTRA", "BROADCAST_ACTION_RECONNECT"), PendingIntent.FLAG_IMMUTABLE);
                contentView.setOnClickPendingIntent(R.id.notification_flash, pReconnectIntent);
                contentView.setImageViewResource(R.id.notification_flash, R.drawable.ic_flash_on_white_24px);
                contentView.setContentDescription(R.id.notification_flash, context.getString(R.string.accessibility_quick_connect_connect));
                contentView.setViewVisibility(R.id.notification_shutdown, View.VISIBLE);
                // All PendingIntents here use request code 0; they stay distinct because their
                // intent actions or target components differ.
                PendingIntent pendingKillIntent = PendingIntent.getBroadcast(context, 0, new Intent("app.weltalor.BROADCAST_ACTION_KILL"), PendingIntent.FLAG_IMMUTABLE);
                contentView.setOnClickPendingIntent(R.id.notification_shutdown, pendingKillIntent);

            } else {
                // Each flag becomes true when any connected device qualifies; each scan stops at
                // the first match.
                boolean enableMute = false;
                boolean enableVolumeDown = false;
                boolean enableVolumeUp = false;
                boolean muted = false;

                if (showVolumes && !WeltaLorApplication.preferences.getBoolean("noVolumeCommand", false)) {
                    for (SinkBase group : SinkManager.sinks.values()) {
                        for (SinkDevice device : group.listeners) {
                            // Volume down needs a connected device with volume above 0, and volume
                            // up needs one below 100. For example, a single device at 0 enables
                            // only up, one at 100 enables only down, and one at 50 enables both.
                            if (device.state == state && device.supportsVolumeCommand() && device.getVolume() > 0) {
                                enableVolumeDown = true;
                                break;
                            }
                        }
                        if (enableVolumeDown) {
                            break;
                        }
                    }

                    for (SinkBase group : SinkManager.sinks.values()) {
                        for (SinkDevice device : group.listeners) {
                            if (device.state == state && device.supportsVolumeCommand() && device.getVolume() < 100) {
                                enableVolumeUp = true;
                                break;
                            }
                        }
                        if (enableVolumeUp) {
                            break;
                        }
                    }

                    // Mute is enabled if any connected device supports mute, whatever its volume.
                    for (SinkBase group : SinkManager.sinks.values()) {
                        for (SinkDevice device : group.listeners) {
                            if (device.state == state && device.supportsMute()) {
                                enableMute = true;
                                break;
                            }
                        }
                        if (enableMute) {
                            break;
                        }
                    }

                    // Show buttons for the notification depending on the current state
                    if (enableMute || enableVolumeDown || enableVolumeUp) {
                        contentView.setViewVisibility(R.id.notification_mute, View.VISIBLE);
                        contentView.setViewVisibility(R.id.notification_volume_down, View.VISIBLE);
                        contentView.setViewVisibility(R.id.notification_volume_up, View.VISIBLE);

                        // muted is true if any connected device reports muted, so with one muted
                        // and one unmuted device the button offers unmute.
                        for (SinkBase group : SinkManager.sinks.values()) {
                            for (SinkDevice device : group.listeners) {
                                if (device.state == state && device.isMuted()) {
                                    muted = true;
                                    break;
                                }
                            }
                            if (muted) {
                                break;
                            }
                        }

                        // Alpha 255 is opaque, 128 half and 30 faint. While muted, the mute button
                        // is opaque and carries the unmute action; otherwise it is
                        // half-transparent and carries mute. An unsupported button is faint,
                        // disabled and has its click intent removed.
                        if (enableMute) {
                            // enable mute button
                            contentView.setBoolean(R.id.notification_mute, "setEnabled", true);
                            if (muted) {
                                contentView.setInt(R.id.notification_mute, "setAlpha", 255);
                                contentView.setContentDescription(R.id.notification_mute, context.getString(R.string.accessibility_notification_unmute));
                                PendingIntent pendingUnmuteIntent = PendingIntent.getBroadcast(context, 0, new Intent("app.weltalor.BROADCAST_ACTION_UNMUTE"), PendingIntent.FLAG_IMMUTABLE);
                                contentView.setOnClickPendingIntent(R.id.notification_mute, pendingUnmuteIntent);
                            } else {
                                contentView.setInt(R.id.notification_mute, "setAlpha", 128);
                                contentView.setContentDescription(R.id.notification_mute, context.getString(R.string.accessibility_notification_mute));
                                PendingIntent pendingMuteIntent = PendingIntent.getBroadcast(context, 0, new Intent("app.weltalor.BROADCAST_ACTION_MUTE"), PendingIntent.FLAG_IMMUTABLE);
                                contentView.setOnClickPendingIntent(R.id.notification_mute, pendingMuteIntent);
                            }
                        } else {
                            // disable mute button
                            contentView.setInt(R.id.notification_mute, "setAlpha", 30);
                            contentView.setBoolean(R.id.notification_mute, "setEnabled", false);
                            contentView.setOnClickPendingIntent(R.id.notification_mute, null);
                        }

                        if (enableVolumeDown) {
                            // enable volume down button
                            contentView.setInt(R.id.notification_volume_down, "setAlpha", muted ? 128 : 255);
                            contentView.setBoolean(R.id.notification_volume_down, "setEnabled", true);
                            PendingIntent pendingVolumeDownIntent = PendingIntent.getBroadcast(context, 0, new Intent("app.weltalor.BROADCAST_ACTION_VOLUME_DOWN"), PendingIntent.FLAG_IMMUTABLE);
                            contentView.setOnClickPendingIntent(R.id.notification_volume_down, pendingVolumeDownIntent);
                        } else {
                            // disable volume down button
                            contentView.setInt(R.id.notification_volume_down, "setAlpha", 30);
                            contentView.setBoolean(R.id.notification_volume_down, "setEnabled", false);
                            contentView.setOnClickPendingIntent(R.id.notification_volume_down, null);
                        }

                        if (enableVolumeUp) {
                            // enable volume up button
                            contentView.setInt(R.id.notification_volume_up, "setAlpha", muted ? 128 : 255);
                            contentView.setBoolean(R.id.notification_volume_up, "setEnabled", true);
                            PendingIntent pendingVolumeUpIntent = PendingIntent.getBroadcast(context, 0, new Intent("app.weltalor.BROADCAST_ACTION_VOLUME_UP"), PendingIntent.FLAG_IMMUTABLE);
                            contentView.setOnClickPendingIntent(R.id.notification_volume_up, pendingVolumeUpIntent);
                        } else {
                            // disable volume up button
                            contentView.setInt(R.id.notification_volume_up, "setAlpha", 30);
                            contentView.setBoolean(R.id.notification_volume_up, "setEnabled", false);
                            contentView.setOnClickPendingIntent(R.id.notification_volume_up, null);
                        }
                    }
                }

                // These flash settings also run when showVolumes is false, so the disconnect
                // action stays available while the mute and volume buttons remain hidden.
                PendingIntent pendingStopIntent = PendingIntent.getBroadcast(context, 0, new Intent("app.weltalor.BROADCAST_ACTION_DISCONNECT"), PendingIntent.FLAG_IMMUTABLE);
                contentView.setOnClickPendingIntent(R.id.notification_flash, pendingStopIntent);
                contentView.setImageViewResource(R.id.notification_flash, R.drawable.ic_flash_off_white_24px);
                contentView.setContentDescription(R.id.notification_flash, context.getString(R.string.accessibility_notification_disconnect));
                contentView.setViewVisibility(R.id.notification_flash, View.VISIBLE);
                contentView.setViewVisibility(R.id.notification_shutdown, View.GONE);
                contentView.setOnClickPendingIntent(R.id.notification_shutdown, null);
            }

            // Color the icons
            contentView.setInt(R.id.notification_mute, "setColorFilter", NotificationService.textColor);
            contentView.setInt(R.id.notification_volume_down, "setColorFilter", NotificationService.textColor);
            contentView.setInt(R.id.notification_volume_up, "setColorFilter", NotificationService.textColor);
            contentView.setInt(R.id.notification_flash, "setColorFilter", NotificationService.textColor);
            contentView.setInt(R.id.notification_shutdown, "setColorFilter", NotificationService.textColor);
        }

        // The custom layout is passed to setContent below and replaces the standard content
        // layout; the title and text set on the builder are still stored in the notification.
        n.contentView = contentView;

        final Bundle extras = new Bundle();
        // Builds on the "default" channel created in onCreate; most values come from n, so apart
        // from when, icon, flags and the content view they are zero or null.
        final Notification.Builder builder = new Notification.Builder(context, "default")

                // From the Notification
                .setWhen(n.when)
                .setSmallIcon(n.icon, n.iconLevel)
                .setContent(n.contentView)
                .setTicker(n.tickerText, null)
                .setVibrate(n.vibrate)
                .setLights(n.ledARGB, n.ledOnMS, n.ledOffMS)
                .setOngoing((n.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setDefaults(n.defaults)
                .setContentTitle(title)
                .setContentText(contentText)
                .setContentInfo(null)
                .setContentIntent(pendingStartAppIntent)
                .setDeleteIntent(n.deleteIntent)
                .setFullScreenIntent(null, (n.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                .setNumber(0)
                .setProgress(0, 0, false);
        builder.setLargeIcon((Icon) null);
        builder.setSubText(null)
                .setUsesChronometer(false)
                .setPriority(Notification.PRIORITY_DEFAULT);

        // actions are not supported here
        Iterator<Notification.Action> actionIterator = legacyActions.iterator();
        if (actionIterator.hasNext()) {
            throw BroadcastHelper.unsupportedEntry(actionIterator);
        }

        builder.setShowWhen(true);
        builder.setLocalOnly(false);
        builder.setGroup(null);
        builder.setSortKey(null);
        builder.setGroupSummary(false);
        // transport is the standard category for media transport controls.
        builder.setCategory("transport");
        builder.setColor(Notification.COLOR_DEFAULT);
        // The full content shows on the lock screen.
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.setPublicVersion(null);
        builder.setSound(n.sound, n.audioAttributes);
        for (String person : people) {
            builder.addPerson(person);
        }
        Bundle carExtras = null;
        if (actions.size() > 0) {
            carExtras = new Bundle();
            Bundle carExtenders = carExtras.getBundle("android.car.EXTENSIONS");
            if (carExtenders == null) {
                carExtenders = new Bundle();
            }
            final Bundle wearExtenderBundle = new Bundle(carExtenders);
            Bundle invisibleExtenderBundle = new Bundle();
            if (actions.size() > 0) {
                if (actions.get(0) == null) {
                    throw new NullPointerException();
                }
                ValidationUtils.illegalState(null);
                return null;
            }
            carExtenders.putBundle("invisible_actions", invisibleExtenderBundle);
            wearExtenderBundle.putBundle("invisible_actions", invisibleExtenderBundle);
            carExtras.putBundle("android.car.EXTENSIONS", carExtenders);
            extras.putBundle("android.car.EXTENSIONS", wearExtenderBundle);
        }
        builder.setExtras(carExtras);
        builder.setRemoteInputHistory((CharSequence[]) null);
        builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
        builder.setSettingsText(null);
        builder.setShortcutId(null);
        builder.setTimeoutAfter(0L);
        builder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
        // With the non-empty channel id this block always runs, leaving the notification without
        // sound, default alerts, lights or vibration, whatever was set above.
        if (!TextUtils.isEmpty("default")) {
            builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
        }
        // persons are not supported here
        Iterator<Object> personIterator = persons.iterator();
        if (personIterator.hasNext()) {
            throw BroadcastHelper.unsupportedEntry(personIterator);
        }
        builder.setAllowSystemGeneratedContextualActions(true);
        builder.setBubbleMetadata(null);

        // A new notification is built on every call; only createActiveMusicNotification reuses a
        // previous result.
        return builder.build();
    }

    /**
     * Fires clean up flow
     */
    public static void sendDisconnectBroadcast() {
        // The same action is attached to the notification's disconnect button, so a tap and the
        // failure paths in onStartCommand and onDestroy all use one cleanup route.
        final Intent disconnectIntent = new Intent("app.weltalor.BROADCAST_ACTION_DISCONNECT");
        BroadcastHelper.send(disconnectIntent, disconnectIntent);
    }

    public static void sendStartNativeRecording(int resultCode, final Intent consentIntent) {
        // The result code and the consent Intent are the two inputs
        // MediaProjectionManager.getMediaProjection takes; the consent travels under
        // Intent.EXTRA_INTENT.
        final Intent startNativeRecordingIntent = new Intent("app.weltalor.BROADCAST_ACTION_START_NATIVE_RECORDING");
        startNativeRecordingIntent.putExtra("app.weltalor.BROADCAST_ACTION_EXTRA_RESULT_CODE", resultCode);
        startNativeRecordingIntent.putExtra(Intent.EXTRA_INTENT, consentIntent);
        BroadcastHelper.send(startNativeRecordingIntent, startNativeRecordingIntent);
    }

    public final Notification createActiveMusicNotification() {
        Notification notification = null;

        // Returns null when there is no quick-connect sink. Otherwise the key decides whether a
        // new notification is built or the cached one is reused; for example, sinks joined as "A &
        // B" give the key "A & Bdefault".
        ArrayList<SinkDevice> castableSinks = StreamControlBroadcastReceiver.getQuickConnectSinks();
        if (castableSinks.size() > 0) {
            String key = android.text.TextUtils.join(" & ", castableSinks) + "default";
            if (!key.equals(lastNotificationKey)) {
                String text = String.format(getString(R.string.notification_music_active_quick_connect_text), android.text.TextUtils.join(" & ", castableSinks));
                // The first sink's class selects the drawable, shown in its disconnected form, and
                // the control buttons are enabled.
                notification = buildNotification(R.string.notification_music_active_title, text, R.drawable.ic_cast_white_24px, SinkDevice.getStateDrawable(castableSinks.get(0).getClass(), ConnectionState.DISCONNECTED, false), false, true);
                lastNotificationKey = key;
                cachedNotification = notification;
            } else {
                notification = cachedNotification;
            }
        }
        return notification;
    }

    public final int resolveForegroundServiceType() {
        // A prepared or active MediaProjection session needs the media projection type.
        if (mediaProjectionState != MEDIA_PROJECTION_IDLE) {
            // Both preparing and active add the media projection type to connected device, so the
            // re-promotion in onStartCommand carries it.
            return ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE | ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION;
        }
        final boolean hasNotificationMicrophonePermission = ContextCompat.checkSelfPermission(WeltaLorApplication.getAppContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        // With recording source 1 the microphone type is added, but on API 34 (UPSIDE_DOWN_CAKE)
        // and above only if RECORD_AUDIO is granted. On API 33 it is added without the check; on
        // API 34 without the permission, only connected device is returned.
        if (AppSettings.getRecordingSource() == 1 && (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || hasNotificationMicrophonePermission)) {
            return ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE;
        }
        return ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE;
    }


    /**
     * Starts a notification showing the current state of the service to the user.
     *
     * @return whether the service was started in the foreground
     */
    public final synchronized boolean startForegroundNotification() {
        Notification notification;
        try {
            @SuppressWarnings("rawtypes")
            Class sinkClass = null;
            // sinkClass is the first quick-connect sink's class and selects the drawable. While it
            // is null, the connected, connecting and disconnecting variants are skipped even if a
            // sink is in that state, and the checks fall through in order to active music, then
            // network, then no network.
            ArrayList<SinkDevice> castableSinks = StreamControlBroadcastReceiver.getQuickConnectSinks();
            if (!castableSinks.isEmpty()) {
                sinkClass = castableSinks.get(0).getClass();
            }

            // Check if we are connecting or connected
            if (SinkManager.hasSinkInState(ConnectionState.CONNECTED) && sinkClass != null) {
                CommonUtils.log(Log.INFO, "Showing connected notification..", null);
                notification = buildNotification(R.string.notification_sink_connected_title, "", R.drawable.ic_cast_connected_white_24px, SinkDevice.getStateDrawable(sinkClass, ConnectionState.CONNECTED, false), false, true);
                CommonUtils.log(Log.INFO, "Showing connected notification!", null);
            } else if (SinkManager.hasSinkInState(ConnectionState.CONNECTING) && sinkClass != null) {
                CommonUtils.log(Log.INFO, "Showing connecting notification..", null);
                notification = createNotificationFromResource(R.string.notification_sink_connecting_title, R.string.notification_sink_connecting_text, R.drawable.ic_cast_connected_white_24px, SinkDevice.getStateDrawable(sinkClass, ConnectionState.CONNECTING, false),
                        false, true);
                CommonUtils.log(Log.INFO, "Showing connecting notification!", null);
            } else if (SinkManager.hasSinkInState(ConnectionState.DISCONNECTING) && sinkClass != null) {
                // The disconnecting variant passes showVolume false, so it shows no buttons at
                // all.
                notification = createNotificationFromResource(R.string.notification_sink_disconnecting_title, R.string.notification_sink_disconnecting_text, R.drawable.ic_cast_connected_white_24px, SinkDevice.getStateDrawable(sinkClass, ConnectionState.DISCONNECTING, false), false, false);
            } else if (ScreenStateReceiver.screenOn && !(AppSettings.getRecordingSource() == 1) && !StreamControlBroadcastReceiver.getQuickConnectSinks().isEmpty()) {
                // createActiveMusicNotification fetches the quick-connect list again and returns
                // null if that list is empty.
                notification = createActiveMusicNotification();
            } else if (NetworkReceiver.isNetworkConnected()) {
                // When nothing is casting, the default text is used if the network is connected
                // and the no-Wi-Fi text otherwise; both use the session class's drawable in its
                // disconnected form.
                notification = createNotificationFromResource(R.string.notification_default_title, R.string.notification_default_text, R.drawable.ic_cast_white_24px, SinkDevice.getStateDrawable(ChromecastSession.class, ConnectionState.DISCONNECTED, false), false, true);
            } else {
                notification = createNotificationFromResource(R.string.notification_no_wifi_title, R.string.notification_no_wifi_text, R.drawable.ic_cast_white_24px, SinkDevice.getStateDrawable(ChromecastSession.class, ConnectionState.DISCONNECTED, false), false, true);
            }

            CommonUtils.log(Log.DEBUG, "Starting Foreground notification for service generation " + generation + " with MediaProjection state " + BroadcastHelper.stateName(mediaProjectionState), null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Every call uses id 10000, so each call replaces the single ongoing notification.
                // From API 30 (R) the foreground type is passed as well, recomputed from
                // mediaProjectionState on each call.
                startForeground(10000, notification, resolveForegroundServiceType());
            } else {
                startForeground(10000, notification);
            }

            return true;
        } catch (RuntimeException iae) {
            // A RuntimeException, such as the system refusing the foreground start or its type,
            // makes this return false; onStartCommand relies on that to revert the media
            // projection state.
            CommonUtils.log(Log.ERROR, "Failed to start notification for service generation " + generation + " and MediaProjection state " + BroadcastHelper.stateName(mediaProjectionState) + "!", iae);
            return false;
        } catch (Exception ee) {
            // Any other exception is logged and also leads to a false return.
            CommonUtils.log(Log.ERROR, "Got exception during Foreground notification", ee);
        }
        return false;
    }

}
