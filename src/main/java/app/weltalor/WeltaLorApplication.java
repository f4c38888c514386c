/*
 * Sets up process-wide app state: crash reporting in attachBaseContext, then shared preferences,
 * logging, broadcast receivers and native audio libraries in onCreate. Most of onCreate runs only
 * when the process name is null or contains neither "tile" nor "notificationListenerService".
 * Loading the native libraries also needs the process name to match the package name. Static
 * fields give other classes the application context and preferences, so getAppContext returns null
 * until onCreate has run. Also holds helpers that start the foreground NotificationService,
 * register a license receiver once and broadcast a status update, and check RSA signatures.
 */
package app.weltalor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.weltalor.proxy.AudioProxy;
import app.weltalor.services.NotificationService;
import app.weltalor.storage.AppSettings;
import app.weltalor.trial.R;
import app.weltalor.util.CommonUtils;
import app.weltalor.util2.WeltaLorLogPublisher;

import io.sentry.Sentry;
import io.sentry.android.core.AndroidLogger;
import io.sentry.android.core.SentryAndroid;

import java.io.File;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import unnamed.ActionReceiver;
import unnamed.AuthState;
import unnamed.MetadataReceiver;
import unnamed.NetworkReceiver;
import unnamed.ScreenStateReceiver;
import unnamed.SentryConfigurator;
import unnamed.SentryInitializer;
import unnamed.SinkBroadcastReceiver;

public class WeltaLorApplication extends Application {

    /**
     * Assigned in onCreate from getApplicationContext; null before that.
     */
    public static Context appContext;

    /**
     * True when the manifest marks the app debuggable, read from ApplicationInfo flags in
     * onCreate.
     */
    public static boolean debuggable;

    /**
     * Guards updateLicenseStatus so the ActionReceiver is registered at most once per process.
     */
    public static boolean licenseReceiverRegistered;

    /**
     * Volatile so a change made on one thread is seen at once by startNotificationService on
     * another.
     */
    public static volatile boolean backgroundStartBlocked;

    public static SharedPreferences preferences;

    /**
     * Does nothing while backgroundStartBlocked is set, and any exception from
     * startForegroundService is caught and logged as a warning instead of propagating.
     */
    public static void startNotificationService() {
        if (!backgroundStartBlocked) {
            try {
                CommonUtils.log(Log.DEBUG, "Trying to start NotificationService", null);
                getAppContext().startForegroundService(new Intent(WeltaLorApplication.getAppContext(), NotificationService.class));
                CommonUtils.log(Log.DEBUG, "Started NotificationService!", null);
            } catch (Exception ex) { // a foreground service cannot be started while the app is in the background
                CommonUtils.log(Log.WARN, "App started from background, not starting NotificationService", null);
            }
        }
    }

    /**
     * Synchronized so two calls cannot both see licenseReceiverRegistered as false and register
     * twice. Runs only in the main process, judged by comparing the process name with the package
     * name; a null context ends it early. The first call registers a non-exported ActionReceiver
     * built with key; later calls reuse it. Every call then sends the update broadcast to this
     * package.
     */
    private static synchronized void updateLicenseStatus(String key) {
        Context context = getAppContext();
        boolean isMainProcess = false;
        if (context != null) {
            String processName = Application.getProcessName();
            String packageName = context.getPackageName();
            boolean processBound;
            if (processName != null && !processName.isEmpty()) {
                // String.indexOf(0) searches for the character \0: for "app.weltalor\0x" the name
                // is cut to "app.weltalor" before the compare, while "app.weltalor:tile" does not
                // match.
                int loc = processName.indexOf(0); // the name may end at a \0
                processBound = (loc >= 0 ? processName.substring(0, loc) : processName).equals(packageName);
            } else {
                // A null or empty process name is treated as the main process.
                processBound = true;
            }
            if (processBound) {
                isMainProcess = true;
            }
        }
        if (!isMainProcess) {
            return;
        }
        if (!licenseReceiverRegistered) {
            getAppContext().registerReceiver(new ActionReceiver(key), new IntentFilter("app.weltalor.BROADCAST_ACTION_UPDATE_LICENSE_STATUS"), RECEIVER_NOT_EXPORTED);
            licenseReceiverRegistered = true;
        }
        Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_UPDATE_LICENSE_STATUS");
        intent.setPackage(WeltaLorApplication.getAppContext().getPackageName());
        WeltaLorApplication.getAppContext().sendBroadcast(intent);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Returns false for null data or an empty signature. A public key that cannot be parsed as an
     * X.509 RSA key is logged and rethrown as IllegalArgumentException. Any failure while
     * verifying returns false instead. Both key and signature are Base64 without line wrapping or
     * padding, and the data is signed as SHA1withRSA over its default-charset bytes.
     */
    private static boolean verifySignature(String publicKey, String data, String signature) {
        if (data == null || TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey key;
        try {
            byte[] bytes = Base64.decode(publicKey, Base64.NO_WRAP|Base64.NO_PADDING);
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(bytes));
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            CommonUtils.logException(e);
            throw new IllegalArgumentException(e);
        }
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(data.getBytes());
            if (!sig.verify(Base64.decode(signature, Base64.NO_WRAP|Base64.NO_PADDING))) {
                CommonUtils.log(Log.ERROR, "Signature verification failed.", null);
                return false;
            }
            return true;
        } catch (Exception e) {
            CommonUtils.log(Log.ERROR, "Got Exception!", e);
            return false;
        }
    }

    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Held on the SentryInitializer class so loading settings, initializing and recording the
        // result happen as one step.
        synchronized (SentryInitializer.class) {
            SentryInitializer.settings = SentryInitializer.loadSettings(this);
            String dsn = SentryInitializer.readValue(this, "io.sentry.dsn");
            boolean sentryEnabled = false;
            // crash reporting stays off without a configured DSN and under Robolectric
            if (!TextUtils.isEmpty(dsn) && !dsn.contains("___")) {
                String fingerprint = Build.FINGERPRINT;
                // Robolectric is detected two ways: by the build fingerprint, and by whether its
                // RuntimeEnvironment class can be loaded.
                if (TextUtils.isEmpty(fingerprint) || !fingerprint.toLowerCase(Locale.US).contains("robolectric")) {
                    try {
                        Class.forName("org.robolectric.RuntimeEnvironment");
                    } catch (ClassNotFoundException e) {
                        // Sentry starts only inside the catch, that is, only when the Robolectric
                        // class is absent.
                        SentryConfigurator configurator = new SentryConfigurator(this, dsn);
                        SentryAndroid.init(this, new AndroidLogger(), configurator);
                        Sentry.setTag("flavor", getResources().getBoolean(R.bool.is_trial) ? "trial" : "pro");
                        sentryEnabled = true;
                    }
                }
            }
            // Stored and afterInitialization called whether or not Sentry was started.
            SentryInitializer.sentryEnabled = sentryEnabled;
            SentryInitializer.afterInitialization(this);
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        boolean isMainProcess = false;

        // Set before anything else so the static preferences exist even in skipped processes.
        preferences = getSharedPreferences("WeltaLorApplicationPreferences", MODE_PRIVATE);

        appContext = getApplicationContext();

        String processName = Application.getProcessName();
        CommonUtils.log(Log.DEBUG, "Application.onCreate called with processName '" + processName + "'", null);
        // Processes whose name contains "tile" or "notificationListenerService" skip the rest of
        // the setup; a null name runs it.
        if (processName == null || (!processName.contains("tile") && !processName.contains("notificationListenerService"))) {
            // Clears the connected flag file and the shutdown marker at each start of a full
            // process.
            AudioProxy.getConnectedFlagFile().delete();
            new File(getAppContext().getCacheDir(), "duringShutdown").delete();

            debuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

            // Every existing handler on the root java.util.logging logger is removed first, so
            // WeltaLorLogPublisher becomes its only handler.
            Handler[] handlers = {new WeltaLorLogPublisher()};
            LogManager lm = LogManager.getLogManager();
            Logger log = lm.getLogger("");
            Handler[] handlerArr = log.getHandlers();
            for (Handler handler : handlerArr) {
                log.removeHandler(handler);
            }
            if (handlers != null) {
                for (Handler handler : handlers) {
                    if (handler != null) {
                        LogManager.getLogManager().getLogger("").addHandler(handler);
                    }
                }
            }

            // Keeps org.jupnp logging down to warnings and above.
            Logger.getLogger("org.jupnp").setLevel(Level.WARNING);

            SharedPreferences.Editor edit = preferences.edit();
            // File storage stays enabled only if it was enabled and a storage location still
            // exists; enableHttp is written back with false as the default when absent;
            // hasConfirmedMicActive is reset on each start.
            edit.putBoolean("enableFileStorage", preferences.getBoolean("enableFileStorage", false) && AppSettings.getFileStorageLocation() != null);
            edit.putBoolean("enableHttp", preferences.getBoolean("enableHttp", false));
            edit.putBoolean("hasConfirmedMicActive", false);
            edit.apply();

            IntentFilter sinkIntents = new IntentFilter();
            sinkIntents.addAction("app.weltalor.BROADCAST_ACTION_SCREEN_STATE_CHANGED");
            sinkIntents.addAction("app.weltalor.BROADCAST_ACTION_WIFI_STATE_CHANGED");
            sinkIntents.addAction("app.weltalor.BROADCAST_ACTION_RESTART_DISCOVERY");
            // Not exported, so only this app's broadcasts reach the sink receiver.
            getAppContext().registerReceiver(new SinkBroadcastReceiver(), sinkIntents, RECEIVER_NOT_EXPORTED);

            Boolean networkConnected = NetworkReceiver.networkConnected;
            IntentFilter networkIntents = new IntentFilter();
            networkIntents.addAction("android.net.wifi.STATE_CHANGE");
            networkIntents.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
            networkIntents.addAction("android.net.ethernet.STATE_CHANGE");
            networkIntents.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            networkIntents.addAction("app.weltalor.BROADCAST_ACTION_FORCE_NETWORK_CHECK");
            // Exported because it listens for system network broadcasts as well as the app's own
            // force-check action.
            getAppContext().registerReceiver(new NetworkReceiver(1), networkIntents, RECEIVER_EXPORTED);

            IntentFilter screenIntents = new IntentFilter();
            screenIntents.addAction("android.intent.action.SCREEN_ON");
            screenIntents.addAction("android.intent.action.SCREEN_OFF");
            Context screenContext = getAppContext();
            ScreenStateReceiver screenStateReceiver = new ScreenStateReceiver();
            // Cleared before registration, so the receiver starts inactive.
            screenStateReceiver.active = false;
            screenContext.registerReceiver(screenStateReceiver, screenIntents, RECEIVER_EXPORTED);

            IntentFilter metaDataIntents = new IntentFilter();
            metaDataIntents.addAction("app.weltalor.BROADCAST_ACTION_STATE_CHANGED");
            metaDataIntents.addAction("android.app.action.NOTIFICATION_POLICY_ACCESS_GRANTED_CHANGED");
            metaDataIntents.addAction("app.weltalor.services.BROADCAST_ACTION_UPDATE_META_DATA");
            // The metadata receiver runs on its own HandlerThread, so its onReceive does not block
            // the main thread.
            HandlerThread metaDataThread = new HandlerThread("MetaDataBroadcastReceiverThread");
            metaDataThread.start();
            Looper looper = metaDataThread.getLooper();
            android.os.Handler metaDataHandler = new android.os.Handler(looper);
            getAppContext().registerReceiver(new MetadataReceiver(), metaDataIntents, null, metaDataHandler, RECEIVER_EXPORTED);

            // Lists eight actions; START_APP_IN_BACKGROUND is not in this filter.
            IntentFilter streamControlIntents = new IntentFilter();
            streamControlIntents.addAction(StreamControlBroadcastReceiver.BROADCAST_ACTION_RECONNECT);
            streamControlIntents.addAction(StreamControlBroadcastReceiver.BROADCAST_ACTION_DISCONNECT);
            streamControlIntents.addAction(StreamControlBroadcastReceiver.BROADCAST_ACTION_VOLUME_DOWN);
            streamControlIntents.addAction(StreamControlBroadcastReceiver.BROADCAST_ACTION_VOLUME_UP);
            streamControlIntents.addAction(StreamControlBroadcastReceiver.BROADCAST_ACTION_MUTE);
            streamControlIntents.addAction(StreamControlBroadcastReceiver.BROADCAST_ACTION_UNMUTE);
            streamControlIntents.addAction(StreamControlBroadcastReceiver.BROADCAST_ACTION_SET_VOLUME);
            streamControlIntents.addAction(StreamControlBroadcastReceiver.BROADCAST_ACTION_KILL);
            getAppContext().registerReceiver(new StreamControlBroadcastReceiver(), streamControlIntents, RECEIVER_EXPORTED);

            // Non-trial builds create the AuthState instance at startup.
            if (!CommonUtils.isTrial()) {
                AuthState.getInstance(this);
            }

            boolean isDark = preferences.getBoolean("useDarkTheme", false);
            setTheme(isDark ? R.style.AppThemeDark : R.style.AppTheme);

            // Sent to this package only, asking the quick tile to refresh its state.
            Intent updateQuickTile = new Intent("app.weltalor.BROADCAST_ACTION_UPDATE_QUICK_TILE");
            updateQuickTile.setPackage(getAppContext().getPackageName());
            getAppContext().sendBroadcast(updateQuickTile);

            String packageName = getPackageName();
            boolean processBound;
            if (processName != null && !processName.isEmpty()) {
                int loc = processName.indexOf(0); // the name may end at a \0
                processBound = (loc >= 0 ? processName.substring(0, loc) : processName).equals(packageName);
            } else {
                processBound = true;
            }
            // A second check, using the stored context, must also pass before isMainProcess is
            // set.
            if (processBound) {
                Context context = getAppContext();
                if (context != null) {
                    String currentProcessName = Application.getProcessName();
                    String currentPackageName = context.getPackageName();
                    boolean currentProcessBound;
                    if (currentProcessName != null && !currentProcessName.isEmpty()) {
                        int loc = currentProcessName.indexOf(0);
                        currentProcessBound = (loc >= 0 ? currentProcessName.substring(0, loc) : currentProcessName).equals(currentPackageName);
                    } else {
                        currentProcessBound = true;
                    }
                    if (currentProcessBound) {
                        isMainProcess = true;
                    }
                }
                // Under the AudioProxy lock, the connected flag ensures libraries load and the
                // monitor registers at most once per process. A failed library load is logged and
                // reported, but the monitor is still registered and connected is still set.
                synchronized (AudioProxy.class) {
                    if (!AudioProxy.connected && isMainProcess) {
                        try {
                            System.loadLibrary("mp3lame");
                            System.loadLibrary("audioproxy");
                        } catch (Throwable throwable) {
                            CommonUtils.log(Log.ERROR, "Cannot load library!", throwable);
                            CommonUtils.logException(throwable);
                        }
                        IntentFilter connectionState = new IntentFilter();
                        connectionState.addAction("app.weltalor.BROADCAST_ACTION_STATE_CHANGED");
                        connectionState.addAction("app.weltalor.BROADCAST_ACTION_START_NATIVE_RECORDING");
                        if (getAppContext() != null) {
                            getAppContext().registerReceiver(AudioProxy.monitor, connectionState, RECEIVER_NOT_EXPORTED);
                        }
                        AudioProxy.connected = true;
                    }
                }
            }
            CommonUtils.log(Log.DEBUG, "Application started!", null);
        } else {
            CommonUtils.log(Log.DEBUG, "Skipped initialization of application!", null);
        }
    }
}
