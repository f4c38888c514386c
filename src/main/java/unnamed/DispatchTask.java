package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.weltalor.WeltaLorApplication;
import app.weltalor.activities.MainActivity;
import app.weltalor.sink.firetv.FireTvSink;
import app.weltalor.sinks.SinkManager;
import app.weltalor.trial.R;
import app.weltalor.util.CommonUtils;
import app.weltalor.util2.IcyMetadataOutputStream;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

/* Runnable that performs one of several small tasks, selected by taskType, on target and payload. */
public final class DispatchTask implements Runnable {
    /**
     * Chooses the branch in run(). Values 0 and 2 to 7 have branches in the build; any other value
     * does nothing.
     */
    public final int taskType;
    public final Object target;
    public final Object payload;

    /*
     * Sentry's ActivityLifecycleIntegration built type 10 with this constructor; that case stays
     * out of the build (see run), and so does this:
    public DispatchTask(ActivityLifecycleIntegration activityLifecycleIntegration, io.sentry.k1 span, io.sentry.k1 relatedSpan) {
        this.taskType = 10;
        this.target = span;
        this.payload = relatedSpan;
    }
    */

    /* Serves one HTTP client of a sink that streams to several clients at once. */
    private void serveClient() {
        HttpSink sink = (HttpSink) this.target;
        Socket socket = (Socket) this.payload;
        ConcurrentHashMap clientStreams = sink.clientStreams;
        AudioFormat format = null;
        try {
            CommonUtils.log(Log.DEBUG, "Got request from sink " + sink, null);
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            writer.write("HTTP/1.1 200 OK\r\n");
            try {
                Context appContext = WeltaLorApplication.getAppContext();
                PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                writer.write("Server: " + appContext.getString(R.string.app_name) + "/" + packageInfo.versionName + "\r\n");
            } catch (PackageManager.NameNotFoundException e) {
                CommonUtils.logException(e);
            }
            // Stays "" when the client sends nothing. readLine() then returns null and
            // toUpperCase() throws the caught NullPointerException. An empty line contains no
            // format name, so the request is rejected as invalid.
            String requestLine = "";
            try {
                requestLine = reader.readLine().toUpperCase();
            } catch (NullPointerException e) {
                CommonUtils.log(Log.ERROR, "Could not parse first line of request due to exception: " + e, null);
            }
            CommonUtils.log(Log.DEBUG, "Incoming connection: " + requestLine, null);
            // The first constant, in declaration order, whose name occurs anywhere in the
            // upper-cased request line wins. If one name contains another, reordering the enum
            // changes which format is picked.
            for (AudioFormat candidate : AudioFormat.values()) {
                if (requestLine.contains(candidate.name())) {
                    format = candidate;
                    break;
                }
            }
            if (format == null) {
                CommonUtils.log(Log.ERROR, "Invalid request '" + requestLine + "', closing connection!", null);
                return;
            }
            CommonUtils.log(Log.DEBUG, "Using " + format + " for " + sink + "!", null);
            boolean skipWavHeader = false;
            while (true) {
                String line = reader.readLine();
                if (line == null || line.isEmpty()) {
                    break;
                }
                CommonUtils.log(Log.DEBUG, "Received: " + line, null);
                String header = line.toLowerCase();
                // A canonical WAV header is 44 bytes. A client asking for bytes from 44 onward
                // already has a header, so none is written.
                if (format == AudioFormat.WAV && header.contains("range: bytes=44-")) {
                    skipWavHeader = true;
                }
            }
            writer.write("Content-Type: " + format.mimeType + "\r\n");
            writer.write("contentFeatures.dlna.org: DLNA.ORG_PN=" + format.name() + ";DLNA.ORG_OP=00;DLNA.ORG_FLAGS=01700000000000000000000000000000\r\n");
            writer.write("transferMode.dlna.org: Streaming\r\n");
            writer.write("Accept-Ranges: none\r\n");
            writer.write("Connection: close\r\n");
            writer.write("Cache-Control: no-cache,no-store,must-revalidate,max-age=0\r\n");
            if (format == AudioFormat.WAV) {
                // 4294967295 is 2^32 − 1, the largest value a 32-bit WAV size field holds. It
                // gives players a fixed length for an open-ended stream.
                writer.write("Content-Length: " + 4294967295L + "\r\n");
            }
            // The empty line ends the header block. The flush must happen before any body bytes go
            // out on the raw stream.
            writer.write("\r\n");
            writer.flush();
            // A non-GET request, such as HEAD, still receives the full header block and is then
            // dropped without a body.
            if (!requestLine.startsWith("GET ")) {
                CommonUtils.log(Log.DEBUG, "Request is not a GET-request, dropping connection!", null);
                return;
            }
            CommonUtils.log(Log.DEBUG, "Request is a GET-request, establishing connection..", null);

            BufferedOutputStream stream = null;
            try {
                stream = new BufferedOutputStream(socket.getOutputStream());
                if (format == AudioFormat.WAV && !skipWavHeader) {
                    // The WAV header is written before the stream is registered, so it always
                    // precedes any audio bytes.
                    new WaveHeader(0).writeTo(stream);
                }
                // Registering the stream with its format makes this client one of the sink's
                // receivers. The refresh and notification publish the change.
                clientStreams.put(stream, format);
                sink.refreshState();
                SinkManager.updateSinkState(sink);
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    CommonUtils.log(Log.DEBUG, "Received: " + line, null);
                }
            } catch (Exception e) {
                CommonUtils.log(Log.ERROR, "Exception while listening on client: " + e, null);
            }
            CommonUtils.log(Log.DEBUG, "HTTP-receiver has disconnected.", null);
            if (stream != null) {
                try {
                    // The stream leaves the map before it is closed. Errors from either step are
                    // ignored.
                    clientStreams.remove(stream);
                    stream.close();
                } catch (Exception ignored) {
                }
            }
            // The state is refreshed even when no stream was created.
            sink.refreshState();
            SinkManager.updateSinkState(sink);
        } catch (IOException e) {
            CommonUtils.log(Log.DEBUG, "Exception while using client-connection!", e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0: {
                AbstractStreamSink httpSink = (AbstractStreamSink) this.target;
                Socket socket = (Socket) this.payload;
                // Throws NullPointerException at once if the sink is null.
                httpSink.getClass();
                try {
                    CommonUtils.log(Log.DEBUG, "Got request from sink " + httpSink, null);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
                    writer.write("HTTP/1.1 200 OK\r\n");
                    try {
                        Context appContext = WeltaLorApplication.getAppContext();
                        PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                        writer.write("Server: " + appContext.getString(R.string.app_name) + "/" + packageInfo.versionName + "\r\n");
                    } catch (PackageManager.NameNotFoundException e) {
                        CommonUtils.logException(e);
                    }
                    String requestLine = "";
                    try {
                        requestLine = reader.readLine().toUpperCase();
                    } catch (NullPointerException e) {
                        CommonUtils.log(Log.ERROR, "Could not parse first line of request due to exception: " + e, null);
                    }
                    CommonUtils.log(Log.DEBUG, "Incoming connection: " + requestLine, null);
                    boolean isStreamSink = (httpSink instanceof ChromecastSession) || (httpSink instanceof FireTvSink);
                    // Artwork is checked before audio formats: PNG first, then JPEG. A request
                    // line containing both is answered as PNG.
                    if (!requestLine.contains("PNG")) {
                        if (!requestLine.contains("JPEG")) {
                            for (AudioFormat candidate : AudioFormat.values()) {
                                if (requestLine.contains(candidate.name())) {
                                    // The matched format is stored on the sink, not in a local
                                    // variable.
                                    httpSink.format = candidate;
                                    break;
                                }
                            }
                            if (httpSink.format == null) {
                                CommonUtils.log(Log.ERROR, "Invalid request '" + requestLine + "', closing connection!", null);
                            } else {
                                // Ends the listening loop of the previous connection
                                if (isStreamSink && httpSink.socket != null) {
                                    try {
                                        // Closing only the input side makes the previous
                                        // connection's read loop below end. That loop holds the
                                        // lock on httpSink for the whole life of its connection,
                                        // so this request would otherwise block at the
                                        // synchronized block until that client left by itself.
                                        httpSink.socket.getInputStream().close();
                                    } catch (Exception ignored) {
                                    }
                                }
                                try {
                                    CommonUtils.log(Log.DEBUG, "Using " + httpSink.format + " for " + httpSink + "!", null);
                                    boolean forceNoShoutcast = false;
                                    boolean shoutcast = false;
                                    boolean skipWavHeader = false;
                                    boolean isKodi = false;
                                    boolean omitContentLength = false;
                                    while (true) {
                                        String line = reader.readLine();
                                        if (line != null && !line.isEmpty()) {
                                            CommonUtils.log(Log.DEBUG, "Received: " + line, null);
                                            String header = line.toLowerCase();
                                            // Any icy-metadata header containing a "1" anywhere
                                            // turns metadata on.
                                            if (header.contains("icy-metadata") && header.contains("1")) {
                                                shoutcast = true;
                                            }
                                            // These players get no metadata unless the format is
                                            // MP3.
                                            if (httpSink.format != AudioFormat.MP3 && (header.contains("j. river") || header.contains("music player daemon"))) {
                                                forceNoShoutcast = true;
                                            }
                                            if (httpSink.format == AudioFormat.LPCM && header.contains("gstreamer")) {
                                                forceNoShoutcast = true;
                                            }
                                            if (httpSink.format == AudioFormat.WAV && header.contains("range: bytes=44-")) {
                                                skipWavHeader = true;
                                            }
                                            // Kodi gets no Content-Length and is limited to one
                                            // active connection.
                                            if (header.contains("user-agent: kodi")) {
                                                omitContentLength = true;
                                                isKodi = true;
                                            }
                                        } else {
                                            // WAV sent to a FireTvSink also omits Content-Length.
                                            if (httpSink.format == AudioFormat.WAV && (httpSink instanceof FireTvSink)) {
                                                omitContentLength = true;
                                            }
                                            // The override is applied only after every header has
                                            // been read, so the order of headers does not matter.
                                            if (forceNoShoutcast) {
                                                CommonUtils.log(Log.INFO, "Force " + httpSink + " to NOT use shoutcast due to buggy implementation!", null);
                                                shoutcast = false;
                                            }
                                            if (shoutcast) {
                                                // Set only when shoutcast survives the overrides
                                                // above.
                                                httpSink.iconSet = true;
                                                CommonUtils.log(Log.INFO, httpSink + " supports shoutcast!", null);
                                            }
                                            writer.write("Content-Type: " + httpSink.format.mimeType + "\r\n");
                                            writer.write("contentFeatures.dlna.org: DLNA.ORG_PN=" + httpSink.format.name() + ";DLNA.ORG_OP=00;DLNA.ORG_FLAGS=01700000000000000000000000000000\r\n");
                                            writer.write("transferMode.dlna.org: Streaming\r\n");
                                            writer.write("Accept-Ranges: none\r\n");
                                            writer.write("Connection: close\r\n");
                                            writer.write("Cache-Control: no-cache,no-store,must-revalidate,max-age=0\r\n");
                                            if (httpSink.format == AudioFormat.WAV && !omitContentLength) {
                                                writer.write("Content-Length: " + 4294967295L + "\r\n");
                                            }
                                            if (shoutcast) {
                                                // Announces that a metadata block follows every 8192
                                                // audio bytes. Only the shoutcast case wraps the
                                                // output in IcyMetadataOutputStream.
                                                writer.write("Icy-metaint: 8192\r\n");
                                            }
                                            writer.write("\r\n");
                                            writer.flush();
                                            if (!requestLine.startsWith("GET ")) {
                                                CommonUtils.log(Log.DEBUG, "Request is not a GET-request, dropping connection!", null);
                                                break;
                                            }
                                            CommonUtils.log(Log.DEBUG, "Request is a GET-request, establishing connection..", null);
                                            // Kodi may open another connection while one is
                                            // streaming. That request is answered with headers
                                            // only and then closed, so the running stream keeps
                                            // the sink.
                                            if (isKodi && httpSink.outputStream != null) {
                                                CommonUtils.log(Log.DEBUG, "Skipping this connection as there's already a connection active!", null);
                                                break;
                                            }
                                            // The lock is held until the client disconnects, so
                                            // connections for one sink are served one at a time. A
                                            // second stream request waits here unless the input of
                                            // the earlier socket was closed above.
                                            synchronized (httpSink) {
                                                try {
                                                    // A receiver that reconnects inside its grace period
                                                    // cancels the pending timeout, so the sink is not
                                                    // dropped.
                                                    if (httpSink.timer != null) {
                                                        httpSink.timer.cancel();
                                                    }
                                                    httpSink.socket = socket;
                                                    if (shoutcast) {
                                                        // The header was already flushed through the writer.
                                                        // Audio goes straight to the socket stream through
                                                        // this new buffer.
                                                        httpSink.outputStream = new IcyMetadataOutputStream(new BufferedOutputStream(httpSink.socket.getOutputStream()), 8192);
                                                    } else {
                                                        httpSink.outputStream = new BufferedOutputStream(httpSink.socket.getOutputStream());
                                                    }
                                                    if (httpSink.format == AudioFormat.WAV && !skipWavHeader) {
                                                        new WaveHeader(0).writeTo(httpSink.outputStream);
                                                    }
                                                    // Reset for each new connection.
                                                    httpSink.bufferAllocated = false;
                                                    httpSink.setState(ConnectionState.CONNECTED);
                                                    // Blocks until the client closes or the input is
                                                    // closed by a newer request. Lines received after
                                                    // the headers are only logged.
                                                    while (true) {
                                                        String nextLine = reader.readLine();
                                                        if (nextLine == null) {
                                                            break;
                                                        } else {
                                                            CommonUtils.log(Log.DEBUG, "Received: " + nextLine, null);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    CommonUtils.log(Log.ERROR, "Exception while listening on client: " + e, null);
                                                }
                                                // Only a receiver still CONNECTED when its socket
                                                // ends gets a 4000 ms grace timer before
                                                // ConnectTimeoutTask runs. Any other state is left
                                                // as it is.
                                                if (httpSink.state == ConnectionState.CONNECTED) {
                                                    CommonUtils.log(Log.INFO, "Receiver  " + httpSink + " was active and has disconnected! " + httpSink + " has 4000ms to connect again!", null);
                                                    if (httpSink.timer != null) {
                                                        httpSink.timer.cancel();
                                                    }
                                                    httpSink.timer = new Timer();
                                                    httpSink.timer.schedule(new ConnectTimeoutTask(httpSink, 0), 4000L);
                                                } else {
                                                    CommonUtils.log(Log.DEBUG, "Receiver " + httpSink + " has disconnected but was inactive!", null);
                                                }
                                                if (httpSink.outputStream != null) {
                                                    try {
                                                        httpSink.outputStream.close();
                                                    } catch (Exception ignored) {
                                                    }
                                                    // A null outputStream means no stream is active. The
                                                    // Kodi check before the lock relies on this.
                                                    httpSink.outputStream = null;
                                                }
                                            }
                                            // Leaves the header loop after one full request. The
                                            // socket is then closed below.
                                            break;
                                        }
                                    }
                                } catch (IOException e) {
                                    CommonUtils.log(Log.DEBUG, "Exception while using client-connection!", e);
                                    try {
                                        socket.close();
                                    } catch (IOException ignored) {
                                    }
                                    return;
                                }
                            }
                        } else {
                            // The JPEG response always encodes the default artwork, at quality
                            // 100.
                            writer.write("Content-Type: image/jpeg\r\n");
                            writer.write("\r\n");
                            writer.flush();
                            if (requestLine.startsWith("GET ")) {
                                OutputStream outputStream = socket.getOutputStream();
                                Bitmap bitmap = BitmapFactory.decodeResource(WeltaLorApplication.getAppContext().getResources(), R.drawable.ic_default_artwork);
                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                                outputStream.write(byteArrayOutputStream.toByteArray());
                            }
                            socket.getOutputStream().flush();
                        }
                    } else {
                        writer.write("Content-Type: image/png\r\n");
                        writer.write("\r\n");
                        writer.flush();
                        if (requestLine.startsWith("GET ")) {
                            // A request line containing WELTALOR always gets the default artwork.
                            // Any other PNG request gets the cached artwork, or the default when
                            // nothing is cached.
                            if (requestLine.contains("WELTALOR")) {
                                OutputStream outputStream = socket.getOutputStream();
                                Bitmap bitmap = BitmapFactory.decodeResource(WeltaLorApplication.getAppContext().getResources(), R.drawable.ic_default_artwork);
                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                                outputStream.write(byteArrayOutputStream.toByteArray());
                            } else {
                                OutputStream outputStream = socket.getOutputStream();
                                byte[] artwork = SinkManager.artworkBytes;
                                if (artwork == null) {
                                    Bitmap bitmap = BitmapFactory.decodeResource(WeltaLorApplication.getAppContext().getResources(), R.drawable.ic_default_artwork);
                                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                                    artwork = byteArrayOutputStream.toByteArray();
                                }
                                outputStream.write(artwork);
                            }
                        }
                        socket.getOutputStream().flush();
                    }
                } catch (IOException e) {
                    CommonUtils.log(Log.DEBUG, "Exception while using client-connection!", e);
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                    return;
                }
                try {
                    socket.close();
                } catch (IOException e) {
                    CommonUtils.log(Log.DEBUG, "Exception while closing client-connection!", e);
                }
                return;
            }
            /*
             * Kind 1 is unidentified (ResourceGuard: no file or served library holds it) and no
             * built code constructs it, so its code stays out of the build:
            case 1: {
                ResourceGuard resourceGuard = (ResourceGuard) this.target;
                Runnable runnable = (Runnable) this.payload;
                try {
                    runnable.run();
                } finally {
                    // The guard is notified even when the task throws. The exception still
                    // propagates.
                    resourceGuard.onTaskFinished();
                }
                return;
            }
            */
            case 2: {
                Context context = (Context) this.target;
                String message = (String) this.payload;
                // Looper.prepare() throws if this thread already has a looper, so this task must
                // run on a thread without one.
                Looper.prepare();
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                new Handler(Looper.myLooper()).postDelayed(new BackgroundTask(1), 3500L);
                // Blocks this thread until its looper is quit. The task posted after 3500 ms,
                // about the long toast duration, runs on this looper.
                Looper.loop();
                return;
            }
            case 3:
                serveClient();
                return;
            case 4: {
                MainActivity mainActivity = (MainActivity) this.target;
                Button button = (Button) this.payload;
                DiagnosticReport report;
                try {
                    // Runs on the calling thread. Only a RuntimeException is caught; the UI task
                    // then receives a null report.
                    report = MainActivity.buildDiagnosticReport();
                } catch (RuntimeException e) {
                    CommonUtils.log(Log.WARN, "Diagnostic log upload failed before e-mail could be prepared", e);
                    report = null;
                }
                mainActivity.runOnUiThread(new TaskRunnable(mainActivity, button, report, 2));
                return;
            }
            case 5: {
                MaterialInputDialogBuilder materialInputDialogBuilder = (MaterialInputDialogBuilder) this.target;
                EditText editText = (EditText) this.payload;
                // Puts the cursor after the existing text before the keyboard opens.
                editText.setSelection(editText.length());
                InputMethodManager inputMethodManager = (InputMethodManager) materialInputDialogBuilder.context.getSystemService("input_method");
                if (inputMethodManager != null) {
                    // No keyboard is requested when the service is unavailable.
                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    return;
                }
                return;
            }
            case 6:
                ((DrawableUtils2) this.target).setTypefaceCompat((Typeface) this.payload);
                return;
            case 7: {
                Runnable action = (Runnable) this.target;
                // A one-element array lets several tasks share one flag. Only the first task with
                // a non-null action runs it. A null action leaves the flag unset.
                boolean[] done = (boolean[]) this.payload;
                if (action != null && !done[0]) {
                    done[0] = true;
                    action.run();
                    return;
                }
                return;
            }
            /*
             * Kinds 8 to 27 and the default were Sentry's own (shutdown hook, ANR and feedback
             * integrations, frame metrics, NDK scope observer, session replay and the scope cache,
             * merged here by R8). No built code constructs them and the served Sentry jar holds its
             * own, so their code stays out of the build:
            case 8: {
                io.sentry.e4 optionsHolder = (io.sentry.e4) this.target;
                ((io.sentry.g1) this.payload).a(optionsHolder.o().getShutdownTimeoutMillis());
                return;
            }
            case 9: {
                ShutdownHookIntegration shutdownHookIntegration = (ShutdownHookIntegration) this.target;
                io.sentry.j6 options = (io.sentry.j6) this.payload;
                shutdownHookIntegration.h.addShutdownHook(shutdownHookIntegration.i);
                options.getLogger().h(io.sentry.j5.DEBUG, "ShutdownHookIntegration installed.");
                io.sentry.config.a.a("ShutdownHook");
                return;
            }
            case 10:
                ActivityLifecycleIntegration.f((io.sentry.k1) this.target, (io.sentry.k1) this.payload);
                return;
            case 11: {
                AnrIntegration anrIntegration = (AnrIntegration) this.target;
                SentryAndroidOptions sentryAndroidOptions = (SentryAndroidOptions) this.payload;
                // The token is closed on both the normal and the failing path. A failure while
                // closing is attached as suppressed to the original error, which is rethrown.
                io.sentry.t lockToken = anrIntegration.j.a();
                try {
                    if (!anrIntegration.i) {
                        anrIntegration.e(sentryAndroidOptions);
                    }
                } catch (Throwable th) {
                    try {
                        lockToken.close();
                    } catch (Throwable closeError) {
                        th.addSuppressed(closeError);
                    }
                    throw th;
                }
                lockToken.close();
                return;
            }
            case 12:
                ((io.sentry.android.core.g0) this.target).f((ILogger) this.payload);
                return;
            case 13: {
                FeedbackShakeIntegration feedbackShakeIntegration = (FeedbackShakeIntegration) this.target;
                Activity activity = (Activity) this.payload;
                if (!feedbackShakeIntegration.l && !activity.isFinishing() && !activity.isDestroyed()) {
                    try {
                        feedbackShakeIntegration.l = true;
                        Runnable previousAction = feedbackShakeIntegration.j.getFeedbackOptions().h;
                        feedbackShakeIntegration.m = previousAction;
                        // The current feedback action is saved and replaced by a type-14 task that
                        // restores it. If showing the dialog fails, the flag and the action are
                        // rolled back.
                        feedbackShakeIntegration.j.getFeedbackOptions().h = new DispatchTask(feedbackShakeIntegration, 14, previousAction);
                        new io.sentry.android.core.p1(activity).show();
                        return;
                    } catch (Throwable th) {
                        feedbackShakeIntegration.l = false;
                        feedbackShakeIntegration.j.getFeedbackOptions().h = feedbackShakeIntegration.m;
                        feedbackShakeIntegration.m = null;
                        feedbackShakeIntegration.j.getLogger().m(io.sentry.j5.ERROR, "Failed to show feedback dialog on shake.", th);
                        return;
                    }
                }
                return;
            }
            case 14: {
                FeedbackShakeIntegration feedbackShakeIntegration = (FeedbackShakeIntegration) this.target;
                Runnable previousAction = (Runnable) this.payload;
                feedbackShakeIntegration.l = false;
                // The previous action is put back before it runs, so running it cannot re-enter
                // the wrapper.
                feedbackShakeIntegration.j.getFeedbackOptions().h = previousAction;
                if (previousAction != null) {
                    previousAction.run();
                }
                feedbackShakeIntegration.m = null;
                return;
            }
            case 15: {
                io.sentry.android.core.p1 dialog = (io.sentry.android.core.p1) this.target;
                Activity activity = (Activity) this.payload;
                // A dialog shown on a finishing or destroyed activity would fail, so it is
                // skipped.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    dialog.show();
                    return;
                }
                return;
            }
            case 16: {
                AnrProfilingIntegration anrProfilingIntegration = (AnrProfilingIntegration) this.target;
                io.sentry.android.core.anr.d profileManager = (io.sentry.android.core.anr.d) this.payload;
                if (profileManager == null) {
                    return;
                }
                try {
                    // A null manager is ignored. A failure to close is only logged as a warning.
                    profileManager.close();
                    return;
                } catch (IOException e) {
                    anrProfilingIntegration.p.h(io.sentry.j5.WARNING, "Failed to close AnrProfileManager");
                    return;
                }
            }
            case 17: {
                io.sentry.android.core.internal.util.q frameMetricsCollector = (io.sentry.android.core.internal.util.q) this.target;
                ILogger logger = (ILogger) this.payload;
                try {
                    // Choreographer.getInstance() throws on a thread without a looper. That
                    // failure is logged and frame metrics stay off.
                    frameMetricsCollector.q = Choreographer.getInstance();
                    return;
                } catch (Throwable th) {
                    logger.m(io.sentry.j5.ERROR, "Error retrieving Choreographer instance. Slow and frozen frames will not be reported.", th);
                    return;
                }
            }
            case 18: {
                io.sentry.android.ndk.d scopeObserver = (io.sentry.android.ndk.d) this.target;
                io.sentry.f breadcrumb = (io.sentry.f) this.payload;
                io.sentry.j6 options = scopeObserver.a_2;
                io.sentry.j5 breadcrumbLevel = breadcrumb.p;
                // Locale.ROOT keeps the lower-cased level name the same in every locale.
                String level = breadcrumbLevel != null ? breadcrumbLevel.name().toLowerCase(Locale.ROOT) : null;
                String timestamp = io.sentry.config.a.u(breadcrumb.b());
                String data = null;
                try {
                    ConcurrentHashMap dataMap = breadcrumb.m;
                    // Data is serialized only when the map is non-empty. A serialization failure
                    // leaves data null, and the breadcrumb is still added without it.
                    if (!dataMap.isEmpty()) {
                        data = options.getSerializer().c(dataMap);
                    }
                } catch (Throwable th) {
                    options.getLogger().l(io.sentry.j5.ERROR, th, "Breadcrumb data is not serializable.");
                }
                NativeScope nativeScope = scopeObserver.b;
                String message = breadcrumb.k;
                String category = breadcrumb.n;
                String type = breadcrumb.l;
                // The native call is static, so this line is what throws when the scope is null.
                nativeScope.getClass();
                NativeScope.nativeAddBreadcrumb(level, message, category, type, timestamp, data);
                return;
            }
            case 19: {
                io.sentry.android.ndk.d scopeObserver = (io.sentry.android.ndk.d) this.target;
                io.sentry.w6 spanContext = (io.sentry.w6) this.payload;
                NativeScope nativeScope = scopeObserver.b;
                String traceId = spanContext.h.toString();
                String spanId = spanContext.i.toString();
                nativeScope.getClass();
                NativeScope.nativeSetTrace(traceId, spanId);
                return;
            }
            case 20: {
                File file = (File) this.target;
                io.sentry.android.replay.capture.h captureStrategy = (io.sentry.android.replay.capture.h) this.payload;
                io.sentry.config.a.g(file);
                captureStrategy.k(-1);
                return;
            }
            case 21: {
                FinalizeReplayTask finalizeReplayTask = (FinalizeReplayTask) this.target;
                io.sentry.j6 options = (io.sentry.j6) this.payload;
                try {
                    finalizeReplayTask.run();
                    return;
                } catch (Throwable th) {
                    options.getLogger().m(io.sentry.j5.ERROR, "Failed to execute task ReplayIntegration.finalize_previous_replay", th);
                    return;
                }
            }
            case 22: {
                Runnable task = (Runnable) this.target;
                io.sentry.android.replay.util.g executor = (io.sentry.android.replay.util.g) this.payload;
                try {
                    task.run();
                    return;
                } catch (Throwable th) {
                    // Only tasks of type util.h contribute a name to the log message. Others log
                    // an empty name.
                    executor.i.getLogger().m(io.sentry.j5.ERROR, "Failed to execute task ".concat((task instanceof io.sentry.android.replay.util.h) ? ((io.sentry.android.replay.util.h) task).h : ""), th);
                    return;
                }
            }
            case 23: {
                io.sentry.cache.g cache = (io.sentry.cache.g) this.target;
                io.sentry.f breadcrumb = (io.sentry.f) this.payload;
                try {
                    ((io.sentry.cache.tape.f) cache.b.a()).e(breadcrumb);
                    return;
                } catch (IOException e) {
                    cache.a_2.getLogger().m(io.sentry.j5.ERROR, "Failed to add breadcrumb to file queue", e);
                    return;
                }
            }
            case 24:
                ((io.sentry.cache.g) this.target).d((io.sentry.protocol.v) this.payload, "replay.json");
                return;
            case 25: {
                io.sentry.cache.g cache = (io.sentry.cache.g) this.target;
                String transaction = (String) this.payload;
                // A null and a non-null payload go to different cache calls for the same file.
                if (transaction == null) {
                    cache.a("transaction.json");
                    return;
                } else {
                    cache.d(transaction, "transaction.json");
                    return;
                }
            }
            case 26: {
                io.sentry.cache.g cache = (io.sentry.cache.g) this.target;
                io.sentry.j5 level = (io.sentry.j5) this.payload;
                // A null level uses the other cache call for level.json.
                if (level == null) {
                    cache.a("level.json");
                    return;
                } else {
                    cache.d(level, "level.json");
                    return;
                }
            }
            case 27: {
                io.sentry.cache.g cache = (io.sentry.cache.g) this.target;
                Runnable serializationTask = (Runnable) this.payload;
                try {
                    serializationTask.run();
                    return;
                } catch (Throwable th) {
                    cache.a_2.getLogger().m(io.sentry.j5.ERROR, "Serialization task failed", th);
                    return;
                }
            }
            // Every taskType not listed above lands here. Such a task must carry an
            // io.sentry.cache.g target and an io.sentry.protocol.c payload.
            default:
                ((io.sentry.cache.g) this.target).d((io.sentry.protocol.c) this.payload, "contexts.json");
                return;
            */
        }
    }

    /**
     * target and payload must have the types that the branch for taskType casts them to. Otherwise
     * run() throws ClassCastException.
     */
    public DispatchTask(Object target, int taskType, Object payload) {
        this.taskType = taskType;
        this.target = target;
        this.payload = payload;
    }
}
