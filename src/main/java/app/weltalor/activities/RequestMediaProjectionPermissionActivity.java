package app.weltalor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionConfig;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import app.weltalor.WeltaLorApplication;
import app.weltalor.services.NotificationService;
import app.weltalor.trial.R;
import app.weltalor.util.CommonUtils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Allows only one screen-capture consent request at a time, using a static flag. Every path ends
 * in finish().
 */
public class RequestMediaProjectionPermissionActivity extends Activity {
    /**
     * onActivityResult ignores results carrying any other request code.
     */
    private static final int REQUEST_CODE_REQUEST_MEDIA_PROJECTION_PERMISSION = 114;
    public static final AtomicLong requestCounter = new AtomicLong();
    /**
     * Set in onCreate and cleared only in the finally block of onActivityResult.
     */
    public static volatile boolean requestInProgress = false;

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_REQUEST_MEDIA_PROJECTION_PERMISSION: {
                try {
                    // A grant needs both RESULT_OK and a non-null consent intent. Each grant
                    // carries a new, increasing request id.
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        CommonUtils.log(Log.DEBUG, "Screen recording permission granted!", null);
                        final Intent serviceIntent = new Intent(this, NotificationService.class);
                        serviceIntent.setAction("app.weltalor.action.PREPARE_MEDIA_PROJECTION");
                        serviceIntent.putExtra("app.weltalor.extra.MEDIA_PROJECTION_RESULT_CODE", resultCode);
                        serviceIntent.putExtra("app.weltalor.extra.MEDIA_PROJECTION_CONSENT", data);
                        serviceIntent.putExtra(
                                "app.weltalor.extra.MEDIA_PROJECTION_REQUEST_ID",
                                requestCounter.incrementAndGet()
                        );
                        // Hand the consent to the foreground service, which prepares the projection.
                        startForegroundService(serviceIntent);
                    } else {
                        // RESULT_OK without data is only logged; a denial also sends the denied
                        // broadcast and shows a toast. Both cases then disconnect.
                        if (resultCode == Activity.RESULT_OK) {
                            CommonUtils.log(Log.ERROR, "Screen recording permission result did not contain consent data.", null);
                        } else {
                            CommonUtils.log(Log.DEBUG, "Screen recording permission denied!", null);
                            final Intent deniedIntent = new Intent("app.weltalor.BROADCAST_ACTION_MEDIA_PROJECTION_PERMISSION_DENIED");
                            deniedIntent.setPackage(WeltaLorApplication.getAppContext().getPackageName());
                            WeltaLorApplication.getAppContext().sendBroadcast(deniedIntent);
                            Toast.makeText(
                                    RequestMediaProjectionPermissionActivity.this,
                                    R.string.toast_permission_any_permission_denied,
                                    Toast.LENGTH_LONG
                            ).show();
                        }
                        final Intent disconnectIntent = new Intent("app.weltalor.BROADCAST_ACTION_DISCONNECT");
                        disconnectIntent.setPackage(WeltaLorApplication.getAppContext().getPackageName());
                        WeltaLorApplication.getAppContext().sendBroadcast(disconnectIntent);
                    }
                } catch (final RuntimeException e) {
                    CommonUtils.log(Log.ERROR, "Failed to hand MediaProjection consent to NotificationService.", e);
                    final Intent disconnectIntent = new Intent("app.weltalor.BROADCAST_ACTION_DISCONNECT");
                    disconnectIntent.setPackage(WeltaLorApplication.getAppContext().getPackageName());
                    WeltaLorApplication.getAppContext().sendBroadcast(disconnectIntent);
                } finally {
                    requestInProgress = false;
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A second launch while a request is pending just finishes and leaves the first request
        // alone.
        if (!requestInProgress) {
            requestInProgress = true;
            CommonUtils.log(Log.DEBUG, "Requesting screen recording permission..", null);

            final MediaProjectionManager mediaProjectionManager =
                    (MediaProjectionManager) WeltaLorApplication.getAppContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            final Intent mediaProjectionPermissionIntent;
            // Limits capture to the default display only on API 34 and up, and only when the
            // preference is set. A RuntimeException or LinkageError falls back to the plain
            // request, where the user chooses.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                    WeltaLorApplication.preferences.getBoolean("mediaProjectionDefaultDisplayOnly", false)) {
                Intent requestIntent;
                try {
                    requestIntent = mediaProjectionManager.createScreenCaptureIntent(
                            MediaProjectionConfig.createConfigForDefaultDisplay()
                    );
                } catch (final RuntimeException | LinkageError e) {
                    CommonUtils.log(Log.WARN, "Default-display screen capture request is unavailable; falling back to user choice.", e);
                    requestIntent = mediaProjectionManager.createScreenCaptureIntent();
                }
                mediaProjectionPermissionIntent = requestIntent;
            } else {
                mediaProjectionPermissionIntent = mediaProjectionManager.createScreenCaptureIntent();
            }
            mediaProjectionPermissionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(
                    mediaProjectionPermissionIntent,
                    REQUEST_CODE_REQUEST_MEDIA_PROJECTION_PERMISSION
            );
            CommonUtils.log(Log.DEBUG, "Requested screen recording permission..", null);
        } else {
            CommonUtils.log(Log.DEBUG, "Requesting screen recording permission already in progress, nothing to do.", null);
            this.finish();
        }
    }
}
