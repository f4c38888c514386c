package unnamed;

import android.content.Intent;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Parcel;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import app.tormeno.IAMRSCService;
import app.weltalor.WeltaLorApplication;
import app.weltalor.util.CommonUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;

import org.jupnp.model.message.header.InvalidHeaderException;
import org.jupnp.model.types.InvalidValueException;

/**
 * The kind value picks the branch taken in every callback; a kind with no case of its own falls to
 * the default branch.
 */
public final class ActionDispatcher implements MaterialDialog.SingleButtonCallback, OnApplyWindowInsetsListener {
    public final int kind;

    public ActionDispatcher(int kind) {
        this.kind = kind;
    }

    public ActionDispatcher(int kind, Object extra) {
        this.kind = kind;
    }

    /**
     * Each helper below always throws and never returns normally.
     */
    public static void throwIllegalArgument() {
        throw new IllegalArgumentException();
    }

    /**
     * Null arguments are concatenated as "null" rather than rejected.
     */
    public static void throwIllegalStateWithCause(Object first, Object second, Object third, Throwable cause) {
        String message = "" + first + second + third;
        throw new IllegalStateException(message, cause);
    }

    public static void throwIllegalArgumentWithValue(Object value, String prefix) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(value).toString());
    }

    public static void throwInvalidHeader(String message) {
        throw new InvalidHeaderException(message);
    }

    public static void throwInvalidValue(String prefix, long value) {
        throw new InvalidValueException(new StringBuilder(prefix).append(value).toString());
    }

    public static void throwParseError(String prefix, Object first, Object second, JsonParser source) {
        // The JsonParseException thrown here is caught by the Throwable handler and rethrown
        // unchanged through sneakyThrow, so it leaves without being declared.
        try {
            String message = new StringBuilder(prefix).append(first).append(second).toString();
            throw new JsonParseException(source, message);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public static void throwIllegalState(String prefix, Object first, Object second, Object third) {
        String message = new StringBuilder(prefix).append(first).append(second).append(third).toString();
        throw new IllegalStateException(message);
    }

    public static void throwRuntimeWithMessage(String message, Throwable cause) {
        throw new RuntimeException(message, cause);
    }

    /**
     * A format that does not fit args also ends in an IllegalArgumentException, since
     * IllegalFormatException extends it.
     */
    public static void throwIllegalArgumentFormatted(String format, Object[] args) {
        String message = String.format(format, args);
        throw new IllegalArgumentException(message);
    }

    /**
     * The caller's builder is changed by the two appends before the throw.
     */
    public static void throwIllegalArgumentFromBuilder(StringBuilder builder, Object first, Object second) {
        builder.append(first);
        builder.append(second);
        String message = builder.toString();
        throw new IllegalArgumentException(message);
    }

    public static void throwRuntime(Throwable cause) {
        throw new RuntimeException(cause);
    }

    public static void throwInvalidHeaderWithValue(Object value, String prefix) {
        String message = new StringBuilder(prefix).append(value).toString();
        throw new InvalidHeaderException(message);
    }

    public static void throwNullPointer(String message) {
        throw new NullPointerException(message);
    }

    public static void throwRuntimeWithValue(Object value, String prefix) {
        throw new RuntimeException(new StringBuilder(prefix).append(value).toString());
    }

    public static void throwUnsupported(String message) {
        throw new UnsupportedOperationException(message);
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        switch (kind) {
            case 9:
                dialog.dismiss();
                break;
            case 1:
                // don't show the battery optimization hint again
                dialog.dismiss();
                // commit writes synchronously, so the flag is stored before the update broadcast
                // below goes out.
                WeltaLorApplication.preferences.edit().putBoolean("hideBatteryOptimizations", true).commit();

                Intent broadcastIntent = new Intent("eu.weltalor.BROADCAST_ACTION_UPDATE_FRAGMENT");
                BroadcastHelper.send(broadcastIntent, broadcastIntent);
                break;
            case 2:
                dialog.dismiss();
                break;
            case 3:
                // ask the app to refresh its license status
                Intent broadcastUpdateLicenseIntent = new Intent("app.weltalor.BROADCAST_ACTION_UPDATE_LICENSE_STATUS");
                // setPackage limits delivery to receivers in this app's own package.
                broadcastUpdateLicenseIntent.setPackage(WeltaLorApplication.getAppContext().getPackageName());
                WeltaLorApplication.getAppContext().sendBroadcast(broadcastUpdateLicenseIntent);
                dialog.dismiss();
                break;
            case 13:
                // open the system details screen of the service app
                Intent intentOpenWeltaLorSettings = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intentOpenWeltaLorSettings.setData(android.net.Uri.fromParts("package", "app.weltalor.tormeno", null));
                // Needed because the activity is started from the application context, which has
                // no task of its own.
                intentOpenWeltaLorSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                WeltaLorApplication.getAppContext().startActivity(intentOpenWeltaLorSettings);
                dialog.cancel();
                break;
            case 14:
                CommonUtils.log(Log.DEBUG, "Triggering request for permissions..", null);
                IAMRSCService tormeNo = WeltaLorHelper.getService();
                if (tormeNo != null) {
                    try {
                        CommonUtils.log(Log.DEBUG, "Asking for permissions..", null);
                        // binder transaction 6 on the service interface
                        IAMRSCService.Stub.Proxy proxy = (IAMRSCService.Stub.Proxy) tormeNo;
                        // Parcels come from a shared pool; the finally block returns both even
                        // when transact or readException throws.
                        Parcel data = Parcel.obtain();
                        Parcel reply = Parcel.obtain();
                        try {
                            data.writeInterfaceToken("app.weltalor.tormeno.IAMRSCService");
                            proxy.remote.transact(6, data, reply, 0);
                            // readException rethrows an exception reported by the remote side; it
                            // lands in the catch below, as does a failed cast or transact.
                            reply.readException();
                        } finally {
                            reply.recycle();
                            data.recycle();
                        }
                    } catch (Exception e) {
                        CommonUtils.log(Log.ERROR, "Failed to communicate with service due to exception!", e);
                    }
                } else {
                    CommonUtils.log(Log.ERROR, "Service not available, cannot ask for permissions!", null);
                }
                // The dialog is cancelled whether or not the service could be reached.
                dialog.cancel();
                break;
            case 22:
                // "Get full version" in the trial dialog: opens the store page of the full version
                // (the trial's package without ".trial"). The dialog stays open and the trial
                // stays a trial.
                dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=app.weltalor")));
                break;
            default:
                dialog.dismiss();
                break;
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // Every branch returns WindowInsetsCompat.CONSUMED, not the insets passed in. The listener is
        // set only on API 35 and later, so the framework insets are read directly.
        WindowInsets windowInsets = insets.toWindowInsets();
        switch (kind) {
            case 21:
                Insets systemBarsInsets = windowInsets.getInsets(WindowInsets.Type.systemBars()
                        | WindowInsets.Type.ime() | WindowInsets.Type.displayCutout());
                // Top and bottom padding are set to 0, replacing any earlier values.
                v.setPadding(systemBarsInsets.left, 0, systemBarsInsets.right, 0);
                return WindowInsetsCompat.CONSUMED;
            case 23:
                Insets barInsets = windowInsets.getInsets(WindowInsets.Type.systemBars()
                        | WindowInsets.Type.displayCutout());
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                // With barInsets.right at 48 the right margin becomes 72; the bottom margin stays 24
                // whatever the insets.
                layoutParams.bottomMargin = 24;
                layoutParams.rightMargin = barInsets.right + 24;
                v.setLayoutParams(layoutParams);
                return WindowInsetsCompat.CONSUMED;
            // Same as kind 21.
            default:
                Insets insetSystemWindow = windowInsets.getInsets(WindowInsets.Type.systemBars()
                        | WindowInsets.Type.ime() | WindowInsets.Type.displayCutout());
                v.setPadding(insetSystemWindow.left, 0, insetSystemWindow.right, 0);
                return WindowInsetsCompat.CONSUMED;
        }
    }

    /*
     * Two more callbacks were merged into this class by R8 from library code: a child binder whose
     * types (ChildBinder, ChildHolder, ChildEntry) no file or served library holds, and the Samsung
     * SDK's application-info reader (MapConverter, AppInfo), which the SDK copy in net/valroza does
     * not use. No built code calls either, so their code stays out of the build:

    @Override
    public void onBindChild(ChildHolder holder, ChildEntry e) {
        // Only kind 28 binds with applySecondary.
        switch (kind) {
            case 28:
                holder.applySecondary(e);
                break;
            default:
                holder.applyPrimary(e);
                break;
        }
    }

    // Missing keys keep the defaults set below. A present key with a null or non-Boolean value
    // throws on unboxing or cast. A null map, or an id that is missing or lacks the match, yields
    // null.
    public Object toAppInfo(Map configMap) {
        AppInfo appInfoConfig = new AppInfo();
        appInfoConfig.visible = false;
        appInfoConfig.mediaPlayer = false;
        appInfoConfig.running = false;
        appInfoConfig.appName = null;

        if (configMap != null) {
            String packageName = (String) configMap.get("id");
            if (configMap.containsKey("appName")) {
                appInfoConfig.appName = (String) configMap.get("appName");
            }
            if (configMap.containsKey("visible")) {
                appInfoConfig.visible = (Boolean) configMap.get("visible");
            }
            if (configMap.containsKey("media_player")) {
                appInfoConfig.mediaPlayer = (Boolean) configMap.get("media_player");
            }
            if (configMap.containsKey("running")) {
                appInfoConfig.running = (Boolean) configMap.get("running");
            }

            // only a map whose id contains this app id yields a result
            if (packageName != null && packageName.contains("3201412000694")) {
                return appInfoConfig;
            }
        }

        return null;
    }
    */

    // rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
