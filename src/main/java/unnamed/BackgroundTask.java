/*
 * Runs one of several fixed background jobs on whatever thread executes it, chosen by the task
 * number given at construction. The jobs are UDP discovery of receivers, quitting the current
 * looper, pushing artwork or track metadata to connected sink devices, stepping every sink's
 * volume, idle auto-disconnect, quick-connecting sinks, and shutting the app down. The jobs read
 * shared static state in SinkManager (sinks, artwork bytes, track fields) and hold none of their
 * own, so what they send is whatever that state holds when run() executes. Each run() call
 * performs its job once.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import app.weltalor.WeltaLorApplication;
import app.weltalor.StreamControlBroadcastReceiver;
import app.weltalor.proxy.AudioProxy;
import app.weltalor.services.InitializeRSCRecorderIntentService;
import app.weltalor.services.NotificationListenerService;
import app.weltalor.services.NotificationService;
import app.weltalor.services.UPnPService;
import app.weltalor.sinks.SinkManager;
import app.weltalor.trial.R;
import app.weltalor.util.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;

public final class BackgroundTask implements Runnable {
    /**
     * Selects the branch run() takes; it is fixed for the object's life.
     */
    public final int taskId;

    /**
     * Always builds a discovery task (number 0); the helper argument is neither stored nor used,
     * because discovery goes through DiscoveryHelper's static methods.
     */
    public BackgroundTask(DiscoveryHelper helper) {
        this.taskId = 0;
    }

    private void noOp() {
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0:
                // The try-with-resources closes the socket on every exit path, including when an
                // exception reaches the outer catch, which logs it at debug level and ends the
                // task.
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.setBroadcast(true);
                    // The timeout bounds each receive() so the reply loop below can stop; without
                    // it receive() would block for good if no answer arrives.
                    socket.setSoTimeout(2000);

                    byte[] payload = "DISCOVER_AUDIOCAST".getBytes(StandardCharsets.UTF_8);
                    ArrayList<InetAddress> broadcastAddresses = DiscoveryHelper.getBroadcastAddresses();
                    // The LinkedHashSet drops duplicate addresses while keeping insertion order,
                    // so the fallback target is probed first and no address gets the probe twice.
                    LinkedHashSet<InetAddress> discoveryTargets = new LinkedHashSet<>();

                    try {
                        // Added first so there is still a target when no interface broadcast
                        // addresses are found (discovery.broadcast.address: see DiscoveryHelper).
                        discoveryTargets.add(InetAddress.getByName(System.getProperty("discovery.broadcast.address", "255.255.255.255")));
                    } catch (Exception e) {
                        CommonUtils.log(Log.DEBUG, "Failed to add limited broadcast fallback for AriaCast", e);
                    }

                    for (InetAddress address : broadcastAddresses) {
                        if (address != null)
                            discoveryTargets.add(address);
                    }

                    // Each send to port 12888 is wrapped separately, so one unreachable address
                    // does not stop the probe to the rest.
                    for (InetAddress address : new ArrayList<>(discoveryTargets)) {
                        try {
                            socket.send(new DatagramPacket(payload, payload.length, address, 12888));
                        } catch (Exception e) {
                            CommonUtils.log(Log.DEBUG, "Failed to send AriaCast UDP discovery to " + address.getHostAddress(), e);
                        }
                    }

                    // Replies are read until this deadline, or until the first receive that times
                    // out. A receive started near the deadline can still wait its full 2000 ms, so
                    // the loop can last up to about 4 s.
                    long deadline = System.currentTimeMillis() + 2000;
                    byte[] buffer = new byte[1024];

                    while (System.currentTimeMillis() < deadline) {
                        // Every packet object shares one buffer, so each reply overwrites the last
                        // and handleResponse must use it before the next receive; replies longer
                        // than 1024 bytes are cut to that size.
                        DatagramPacket response = new DatagramPacket(buffer, buffer.length);
                        try {
                            socket.receive(response);
                            DiscoveryHelper.handleResponse(response);
                        } catch (SocketTimeoutException ignored) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    CommonUtils.log(Log.DEBUG, "AriaCast UDP discovery did not complete", e);
                }
                break;
            case 1:
                // Quits the looper of the thread running this task, so that thread must already
                // have one prepared, since Looper.myLooper() returns null otherwise; quitSafely
                // still handles messages that are already due.
                Looper.myLooper().quitSafely();
                break;
            /*
             * Kind 10 was Sentry's AndroidThreadChecker noting the main thread's id in its private
             * field (merged here by R8); no built code constructs it and the served Sentry jar does
             * this itself, so the code stays out of the build:
            case 10:
                io.sentry.android.core.internal.util.e.b = android.os.Process.myTid();
                break;
            */
            case 2:
                // When SinkManager has no artwork bytes, the default image is decoded and
                // PNG-encoded again for each sink, and the same bytes go to all of that sink's
                // listeners.
                for (SinkBase sinkBase : SinkManager.sinks.values()) {
                    byte[] currentArtwork = SinkManager.artworkBytes;
                    if (currentArtwork == null) {
                        Bitmap defaultBitmap = BitmapFactory.decodeResource(WeltaLorApplication.getAppContext().getResources(), R.drawable.ic_default_artwork);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        defaultBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        currentArtwork = bos.toByteArray();
                    }
                    for (SinkDevice sinkDevice : sinkBase.listeners) {
                        try {
                            // Only connected devices get artwork; a failure on one device is
                            // logged and the loop moves on to the next.
                            if (sinkDevice.state == ConnectionState.CONNECTED)
                                sinkDevice.sendArtwork(currentArtwork);
                        } catch (Exception e) {
                            CommonUtils.log(Log.ERROR, "Failed to set artwork on sink " + sinkDevice + "!", e);
                        }
                    }
                }
                break;
            case 3:
                for (SinkBase sinkBase : SinkManager.sinks.values()) {
                    // Steps volume down on every registered sink; there is no per-sink catch, so
                    // an exception from one sink ends the loop.
                    sinkBase.decreaseVolume();
                }
                break;
            case 4:
                SinkManager.autoDisconnectIfIdle();
                break;
            case 5:
                for (SinkBase sinkBase : SinkManager.sinks.values()) {
                    sinkBase.increaseVolume();
                }
                break;
            case 6:
                for (SinkBase sinkBase : SinkManager.sinks.values()) {
                    // The track fields are read again for each sink and passed in artist, album,
                    // title order; only connected listeners receive them, and each failure is
                    // logged without stopping the loop.
                    String title = SinkManager.trackTitle;
                    String album = SinkManager.albumTitle;
                    String artist = SinkManager.artistName;
                    for (SinkDevice sinkDevice : sinkBase.listeners) {
                        try {
                            if (sinkDevice.state == ConnectionState.CONNECTED)
                                sinkDevice.sendMetadata(artist, album, title);
                        } catch (Exception e) {
                            CommonUtils.log(Log.ERROR, "Failed to set meta-informations on sink " + sinkDevice + ": " + e, null);
                        }
                    }
                }
                break;
            case 7:
                // Polls for quick-connect sinks up to 20 times, 500 ms apart. If none ever appear
                // it sleeps 19 times, about 9.5 s, then gives up; the last check skips the sleep.
                for (int currentCheck = 1; currentCheck <= 20; ++currentCheck) {
                    ArrayList<SinkDevice> quickConnectSinks = StreamControlBroadcastReceiver.getQuickConnectSinks();
                    if (!quickConnectSinks.isEmpty()) {
                        for (SinkDevice sink : quickConnectSinks) {
                            try {
                                // Each sink is connected in turn; a failing connection is logged
                                // and does not stop the others.
                                SinkManager.connectSink(sink);
                            } catch (Exception e) {
                                CommonUtils.log(Log.ERROR, "Exception while connecting sink " + sink + " via quick-connect: " + e, null);
                            }
                        }

                        // Prepare a looper on this thread so the toast can be shown
                        Looper.prepare();
                        // The toast text depends on the count: one sink gets the single-sink
                        // message, two or more get the other one.
                        if (quickConnectSinks.size() == 1) {
                            Toast.makeText(WeltaLorApplication.getAppContext(), R.string.toast_quickConnect_single, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(WeltaLorApplication.getAppContext(), R.string.toast_quickConnect_multiple_last_usage, Toast.LENGTH_LONG).show();
                        }
                        // loop() blocks this thread, so the break is reached only after the looper
                        // quits.
                        Looper.loop();
                        break;
                    }

                    if (currentCheck < 20) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            // An interrupt is only logged, and polling goes on with the next
                            // check.
                            CommonUtils.log(Log.ERROR, "Exception while waiting for sink in notification: " + e, null);
                        }
                    }
                }
                break;
            case 8:
                // stopService on a service that is not running has no effect, so all four are
                // asked to stop regardless of their state.
                WeltaLorApplication.getAppContext().stopService(new Intent(WeltaLorApplication.getAppContext(), NotificationService.class));
                WeltaLorApplication.getAppContext().stopService(new Intent(WeltaLorApplication.getAppContext(), NotificationListenerService.class));
                WeltaLorApplication.getAppContext().stopService(new Intent(WeltaLorApplication.getAppContext(), UPnPService.class));
                WeltaLorApplication.getAppContext().stopService(new Intent(WeltaLorApplication.getAppContext(), InitializeRSCRecorderIntentService.class));

                try {
                    // Waits with no time limit, checking every 200 ms, until the proxy's connected
                    // flag file is gone and no sink is connected, connecting or disconnecting; an
                    // interrupt ends the wait early and shutdown carries on.
                    while (AudioProxy.getConnectedFlagFile().exists() || SinkManager.hasSinkInState(ConnectionState.CONNECTED) || SinkManager.hasSinkInState(ConnectionState.CONNECTING) || SinkManager.hasSinkInState(ConnectionState.DISCONNECTING)) {
                        Thread.sleep(200);
                    }
                } catch (InterruptedException ignored) {
                }
                // Leaves a duringShutdown marker in the cache directory before the process ends; a
                // failure to create it is ignored.
                try {
                    (new File(WeltaLorApplication.getAppContext().getCacheDir(), "duringShutdown")).createNewFile();
                } catch (IOException ignored) {
                }
                // setPackage limits the quick-tile update broadcast to this app's own receivers.
                Intent update = new Intent("app.weltalor.BROADCAST_ACTION_UPDATE_QUICK_TILE");
                update.setPackage(WeltaLorApplication.getAppContext().getPackageName());
                WeltaLorApplication.getAppContext().sendBroadcast(update);
                // Ends the app's own process once the tile broadcast has been sent.
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            case 9:
                // Task 9 is accepted but performs no work.
                break;
            /*
             * The default branch was the native-library loader thread of sentry-android-ndk (merged
             * here by R8). That library is not served and no built code constructs a kind above
             * 10, so the code stays out of the build:
            default:
                SentryNdk.a();
                break;
            */
        }
    }

    /**
     * Builds a task of any kind; values outside 0 to 8 are accepted but make run() do nothing.
     */
    public BackgroundTask(int taskId) {
        this.taskId = taskId;
    }
}
