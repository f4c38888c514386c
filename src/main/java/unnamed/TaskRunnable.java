package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import app.weltalor.activities.MainActivity;
import app.weltalor.sinks.SinkManager;
import app.weltalor.trial.R;
import app.weltalor.util.CommonUtils;

import java.io.Serializable;

/**
 * One runnable serves several tasks. kind selects the branch, and owner, data and payload must
 * hold the types that branch casts to, or a ClassCastException is thrown.
 */
public final class TaskRunnable implements Runnable {
 public final int kind;
 public final Object owner;
 public final Object data;
 public final Object payload;

 public TaskRunnable(Object owner, Serializable data, SinkDevice sink, int kind) {
  this.kind = kind;
  this.owner = owner;
  this.data = data;
  this.payload = sink;
 }

  @Override
  public void run() {
   switch (kind) {
    case 0: {
        final AirPlayDiscovery discovery = (AirPlayDiscovery) owner;
        final String deviceId = (String) data;
        final AirPlaySink baseSink = (AirPlaySink) payload;
        boolean success = false;
        try {
            // The device counts as reachable when its AirPlay 2 stream port takes a connection.
            final SinkRecord host = AirPlayReachability.lookup(baseSink.host, baseSink.airplay2Priority);
            if (host == null) {
                // Returning here still runs the finally block. The device leaves the pending set
                // but is not added to the known set.
                return;
            }
            AirPlayReachability.register(deviceId, host);
            // From here on the device counts as handled, even if attaching fails.
            success = true;
            final AirPlaySink existing = (AirPlaySink) SinkManager.findSinkById(baseSink.id);
            if (existing != null) {
                host.attach(existing);
                AirPlayReachability.refresh();
            }
        } finally {
            // Both sets are updated under the discovery object's lock. A device always leaves the
            // pending set, and enters the known set only once register has run.
            synchronized (discovery) {
                discovery.connectingIds.remove(deviceId);
                if (success) {
                    discovery.excludedIds.add(deviceId);
                }
            }
        }
        break;
      }
    /*
     * Kind 1 was emoji2's font-config loader (merged here by R8); emoji2 is not served and no built
     * code constructs the kind, so its code stays out of the build:
    case 1: {
        final FontLoadTask l = (FontLoadTask) owner;
        final LoadCallback res = (LoadCallback) payload;
        final ThreadPoolExecutor d = (ThreadPoolExecutor) data;

        try {
            final OrientationHelper fp = BaseState.createConfig(l.context);
            if (fp == null) {
                throw new RuntimeException("EmojiCompat font provider not available on this device.");
            }
            // The executor is assigned under the loader's lock before load is started.
            synchronized (((FontMetadataLoader) fp.loader).lock) {
                ((FontMetadataLoader) fp.loader).executor = d;
            }
            ((MetadataLoader) fp.loader).load(new LoadCallbackWrapper(res, d));
        } catch (Throwable t) {
            // Any failure, including a missing provider, goes to the callback. The executor is
            // then shut down and accepts no new tasks.
            res.onError(t);
            d.shutdown();
        }
        break;
      }
    */
    case 2: {
        final MainActivity activity = (MainActivity) owner;
        final Button button = (Button) payload;
        final DiagnosticReport diagnosticLogUploadResult = (DiagnosticReport) data;

        // The button is re-enabled whatever the upload result.
        button.setEnabled(true);
        // A null result or status 3 counts as a failed upload, and no e-mail is offered.
        if (diagnosticLogUploadResult == null
            || diagnosticLogUploadResult.status == 3) {
            Toast.makeText(
                    activity, R.string.toast_diagnostic_log_upload_failed, Toast.LENGTH_LONG)
                .show();
            CommonUtils.log(
                    Log.WARN,
                "Diagnostic log upload was requested but no uploaded or queued report was returned",
                null);
            break;
        }
        final String caseId = diagnosticLogUploadResult.caseId;
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        final String subject = activity.getString(R.string.diagnostic_email_subject, caseId);
        final String body = activity.getString(R.string.diagnostic_email_body, caseId);
        emailIntent.setData(
                Uri.parse(
                    "mailto:"
                        + Uri.encode(activity.getString(R.string.support_email_to))
                        + "?subject="
                        + Uri.encode(subject)
                        + "&body="
                        + Uri.encode(body)));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        final Intent chooser =
                Intent.createChooser(emailIntent, activity.getString(R.string.support_email_chooser));

        Toast.makeText(activity, R.string.toast_diagnostic_log_email_hint, Toast.LENGTH_LONG).show();
        // With no app able to handle the chooser, the exception is caught and reported by toast
        // and log.
        try {
            activity.startActivity(chooser);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(
                    activity, R.string.toast_diagnostic_log_no_email_app, Toast.LENGTH_LONG)
                .show();
          CommonUtils.log(Log.WARN, "Diagnostic log e-mail intent could not be resolved", exception);
        }
        break;
      }
    case 3: {
        final SinksFragment fragment = (SinksFragment) owner;
        final Exception error = (Exception) data;
        final AirPlaySink sink = (AirPlaySink) payload;
        // No toast is shown once the fragment has no context.
        if (fragment.getContext() != null) {
            int errorResId = R.string.error_airplay2_pairing_failed;
            // Code 3 selects the busy message and code 2 the invalid-PIN message. Any other error
            // keeps the generic failure text.
            if (error instanceof PairingException) {
                int code = ((PairingException) error).code;
                if (code == 3) {
                    errorResId = R.string.error_airplay2_pairing_busy;
                } else if (code == 2) {
                    errorResId = R.string.error_airplay2_pairing_invalid_pin;
                }
            }
            Toast.makeText(fragment.getContext(), fragment.getString(errorResId, sink.getAlias()), Toast.LENGTH_SHORT)
                .show();
        }
        break;
      }
    case 4: {
        final SinksFragment fragment = (SinksFragment) owner;
        final String deviceKey = (String) data;
        final SinkDevice sink = (SinkDevice) payload;
        // The pairing flag for this key is cleared before the dialog is shown.
        fragment.clearPairingInProgress(deviceKey);
        fragment.showPairingDialog(sink);
        break;
      }
    /*
     * Kind 5 and the default were Sentry's own (session-replay screenshot and the trace cache of
     * the scope observer, merged here by R8). No built code constructs them and the served Sentry
     * jar holds its own, so their code stays out of the build:
    case 5: {
        final io.sentry.android.replay.screenshot.h rootView =
            (io.sentry.android.replay.screenshot.h) owner;
        final View view = (View) payload;
        final io.sentry.android.replay.viewhierarchy.h callback =
            (io.sentry.android.replay.viewhierarchy.h) data;
        rootView.d(view, callback);
        break;
      }
    // Every kind other than 0 to 5 lands here.
    default: {
        final io.sentry.cache.g capturer = (io.sentry.cache.g) owner;
        final io.sentry.w6 tx = (io.sentry.w6) payload;
        final io.sentry.z3 options = (io.sentry.z3) data;

        if (tx == null) {
            final io.sentry.l propagation = options.t;
            final io.sentry.w6 transactionContext =
                new io.sentry.w6((io.sentry.protocol.v) propagation.b_2,
                    (io.sentry.z6) propagation.c_2, "default", null);
            transactionContext.p = "auto";
            capturer.d(
                    transactionContext,
                "trace.json");
        } else {
            capturer.d(tx, "trace.json");
        }
      }
    */
    }
  }

  /**
   * Note the argument order: owner, then payload, then data.
   */
  public TaskRunnable(Object owner, Object payload, Object data, int kind) {
    this.kind = kind;
    this.owner = owner;
    this.payload = payload;
    this.data = data;
  }

}
