package unnamed;

import android.animation.ValueAnimator;
import android.app.BackgroundServiceStartNotAllowedException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;
import android.view.Choreographer;

import androidx.fragment.app.FragmentActivity;

import app.weltalor.WeltaLorApplication;
import app.weltalor.discovery.server.ContentDirectoryService;
import app.weltalor.proxy.AudioProxy;
import app.weltalor.services.InitializeRSCRecorderIntentService;
import app.weltalor.services.NotificationListenerService;
import app.weltalor.services.NotificationService;
import app.weltalor.sinks.SinkManager;
import app.weltalor.storage.AppSettings;
import app.weltalor.trial.R;
import app.weltalor.util.CommonUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One Runnable type serves many small jobs. kind selects the branch, and target must be the type
 * that branch casts it to, or run throws ClassCastException.
 */
public final class DispatchRunnable implements Runnable {
   public final int kind;
   public final Object target;

   /**
    * This constructor always sets kind 6, and name is not stored.
    */
   public DispatchRunnable(StereoPairBarrier barrier, String name) {
      this.kind = 6;
      this.target = barrier;
   }

   /*
    * emoji2's font loader (kind 17, merged here by R8); emoji2 is not served and no built code
    * constructs the kind, so its code stays out of the build.
    * Builds the typeface and emoji metadata, then hands the result or the error to the listener
    * under config.lock. Nothing happens if the listener is already gone. finish is called on both
    * paths.
   private void buildEmojiTypeface() {
      FontConfig config = (FontConfig) this.target;
      synchronized (config.lock) {
         if (config.listener == null) {
            return;
         }
      }

      try {
         FontResult font = config.fetchFonts();
         int statusCode = font.statusCode;
         if (statusCode == 2) {
            synchronized (config.lock) {
            }
         }

         // Any status other than 0 becomes an exception, so it reaches onError through the catch
         // below.
         if (statusCode != 0) {
            throw new RuntimeException("fetchFonts result is not OK. (" + statusCode + ")");
         }

         ResultObserver result;
         try {
            Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
            FontLoader loader = config.loader;
            Context context = config.context;
            loader.getClass();
            Typeface typeface = FontFamilies.createTypeface(context, new FontResult[]{font}, 0);
            MappedByteBuffer buffer = FontFiles.mapFile(config.context, font.fileName);
            if (buffer == null || typeface == null) {
               throw new RuntimeException("Unable to open file.");
            }

            // The nested Trace sections close in reverse order in finally, so a throw still leaves
            // the trace balanced.
            try {
               Trace.beginSection("EmojiCompat.MetadataRepo.create");
               result = new ResultObserver(typeface, CredentialStore.readMetadata(buffer));
            } finally {
               Trace.endSection();
            }
         } finally {
            Trace.endSection();
         }

         // The listener is read again under the lock because it may have been cleared while the
         // font was loading.
         synchronized (config.lock) {
            WeltaLorHelper listener = config.listener;
            if (listener != null) {
               listener.onNext(result);
            }
         }

         config.finish();
      } catch (Throwable error) {
         synchronized (config.lock) {
            WeltaLorHelper listener = config.listener;
            if (listener != null) {
               listener.onError(error);
            }
         }

         config.finish();
      }
   }
   */

   /**
    * pendingTrack holds one track, taken one at a time until none is left. currentState marks the
    * track in progress. processing is cleared when the queue is empty or the service is destroyed.
    */
   private void processArtworkQueue() {
      NotificationListenerService service = (NotificationListenerService) this.target;
      while (true) {
         TrackInfo state;
         SavedStateController artwork = null;
         synchronized (service.stateLock) {
            state = service.pendingTrack;
            service.pendingTrack = null;
            if (state == null || service.destroyed) {
               service.currentState = null;
               service.processing = false;
               return;
            }

            service.currentState = state;
         }

         TrackInfo published;
         synchronized (service.stateLock) {
            published = service.publishedTrack;
         }

         // Skip re-publishing when metadata and artwork match the last published state.
         boolean unchanged;
         if (state.matches(published)) {
            Bitmap artworkBitmap = state.artwork;
            if (published != null) {
               Bitmap publishedBitmap = published.artwork;
               // Identical bitmap objects count as unchanged. So does a state without artwork
               // against a published one with artwork, so a missing bitmap never clears artwork
               // already shown.
               if (artworkBitmap == publishedBitmap || artworkBitmap == null && publishedBitmap != null) {
                  unchanged = true;
               } else if (artworkBitmap != null && publishedBitmap != null && !artworkBitmap.isRecycled()
                     && !publishedBitmap.isRecycled()) {
                  // Pixels are compared only for two live bitmaps. A RuntimeException from sameAs
                  // counts as a change, so the state is republished.
                  try {
                     unchanged = artworkBitmap.sameAs(publishedBitmap);
                  } catch (RuntimeException e) {
                     unchanged = false;
                  }
               } else {
                  unchanged = false;
               }
            } else {
               unchanged = false;
            }
         } else {
            unchanged = false;
         }

         if (unchanged) {
            synchronized (service.stateLock) {
               if (!service.destroyed) {
                  boolean current;
                  // If the generation has moved on, the skipped state is recorded as published
                  // only when the next pending state has the same metadata.
                  if (state.trackId != service.currentTrackId) {
                     TrackInfo pending = service.pendingTrack;
                     current = pending != null && state.matches(pending);
                  } else {
                     current = true;
                  }

                  if (current) {
                     // A state without artwork replaces the published one only if that one has no
                     // artwork either.
                     if (state.artwork == null) {
                        TrackInfo last = service.publishedTrack;
                        if (last == null || last.artwork == null) {
                           service.publishedTrack = state;
                        }
                     } else {
                        service.publishedTrack = state;
                     }
                  }
               }

               // currentState is cleared only if it still points at this state.
               if (service.currentState == state) {
                  service.currentState = null;
               }
            }
            continue;
         }

         try {
            Bitmap bitmap = state.artwork;
            if (bitmap != null) {
               artwork = NotificationListenerService.saveArtwork(bitmap);
            } else {
               artwork = null;
            }

            service.publishMetadata(state, artwork, false);
         } catch (IOException | RuntimeException e) {
            CommonUtils.log(Log.WARN, "Failed to prepare media artwork", e);
            // On failure the state is still published, with no artwork and the last argument true.
            service.publishMetadata(state, null, true);
         } finally {
            // The prepared artwork file is deleted unless its flag is set, on success and failure
            // alike.
            if (artwork != null && !artwork.consumed) {
               artwork.first.delete();
            }
         }
      }
   }

   @Override
   public void run() {
      switch (this.kind) {
         case 0: {
            AbstractStreamSink sink = (AbstractStreamSink) this.target;
            try {
               // Each accepted connection gets its own thread. The loop ends only when accept
               // throws, e.g. when the server socket is closed.
               while (true) {
                  Socket socket = sink.serverSocket.accept();
                  new Thread(new DispatchTask(sink, 0, socket)).start();
               }
            } catch (Exception e) {
               CommonUtils.log(Log.DEBUG, "Stopped server!", null);
               return;
            }
         }
         // Kind 1 reads the encrypted AirPlay 2 event channel that Airplay2Session opens: decrypt,
         // parse each request, answer it.
         case 1: {
            RtspEventChannel channel = (RtspEventChannel) this.target;
            byte[] readBuffer = new byte[4096];
            try {
               InputStream inputStream = channel.eventSocket.getInputStream();
               while (channel.connected) {
                  int read;
                  // A read timeout only restarts the loop, letting it notice connected turning
                  // false.
                  try {
                     read = inputStream.read(readBuffer);
                  } catch (SocketTimeoutException e) {
                     continue;
                  }

                  if (read == -1) {
                     break;
                  }

                  // Only the bytes actually read are passed to the cipher.
                  byte[] received = Arrays.copyOf(readBuffer, read);
                  byte[] decrypted = channel.cipher.transform(received);
                  if (decrypted.length == 0) {
                     continue;
                  }

                  // Decrypted bytes are appended to what is left from earlier reads, so a request
                  // split across reads is parsed once it is complete.
                  channel.buffer = RtspEventChannel.concat(channel.buffer, decrypted);
                  while (true) {
                     RtspEventChannel.Request request = RtspEventChannel.parseRequest(channel.buffer);
                     if (request == null) {
                        break;
                     }

                     // The parsed request's body holds the unconsumed remainder, which becomes the
                     // buffer for the next parse.
                     channel.buffer = (byte[]) request.body;
                     channel.handleUpdateInfo(request);
                     channel.sendEvent(RtspEventChannel.buildResponse(request));
                  }
               }
            } catch (Exception e) {
               // Socket errors end the event channel.
            } finally {
               // Every exit marks the channel disconnected, then closes and drops the socket.
               channel.connected = false;
               if (channel.eventSocket != null) {
                  try {
                     channel.eventSocket.close();
                  } catch (IOException e) {
                  }
               }

               channel.eventSocket = null;
            }
            return;
         }
         case 2: {
            long nextAnnounce = 0L;
            long nextSignaling = 0L;
            long nextSync = 0L;
            SharedPtpSender endpoint = (SharedPtpSender) this.target;
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

            // Only clearing running ends this loop; an interrupt just re-sets the thread's flag.
            while (endpoint.running.get()) {
               long currentTimeMillis = System.currentTimeMillis();

               try {
                  boolean empty;
                  synchronized (endpoint.peers) {
                     empty = endpoint.peers.isEmpty();
                  }

                  if (!empty) {
                     // Announce and signaling go out once per second and sync rounds every 125 ms,
                     // only while a peer exists. E.g. at 5000 ms the next announce is due at 6000
                     // and the next sync at 5125. Each deadline moves before its send, so a peer's
                     // failing send keeps the pace.
                     if (currentTimeMillis >= nextAnnounce) {
                        nextAnnounce = currentTimeMillis + 1000L;
                        endpoint.broadcastGeneral(endpoint.buildAnnounce());
                     }

                     if (currentTimeMillis >= nextSignaling) {
                        nextSignaling = currentTimeMillis + 1000L;
                        endpoint.broadcastGeneral(endpoint.buildSignaling(endpoint.signalingSequence++));
                     }

                     if (currentTimeMillis >= nextSync) {
                        nextSync = 125L + currentTimeMillis;
                        endpoint.sendSyncRound();
                     }
                  }

                  // Receiving and timeout checks run on every pass, even with no peers, followed
                  // by a 10 ms pause.
                  endpoint.receiveLoop(endpoint.eventSocket);
                  endpoint.receiveLoop(endpoint.generalSocket);
                  endpoint.checkTimingTimeouts(currentTimeMillis);
                  Thread.sleep(10L);
               } catch (InterruptedException e) {
                  Thread.currentThread().interrupt();
               } catch (Exception e) {
                  // IOExceptions are tolerated and the loop continues. Any other failure while
                  // running fails every peer with code 3, wrapped in an IOException.
                  if (endpoint.running.get() && !(e instanceof IOException)) {
                     IOException failure = new IOException("AirPlay 2 PTP sender loop failed", e);
                     for (PeerState peer : (ArrayList<PeerState>) endpoint.snapshotPeers()) {
                        SharedPtpSender.failPeer(peer, 3, failure);
                     }
                  }
               }
            }

            return;
         }
         /*
          * Kind 3 reapplied a device's saved settings (value, flag, extra) to an AirPlay 2 session's
          * sink. No file holds that store (the sink's settings, its lookup and apply), what the three
          * values are can't be told from this code, and no code constructs the kind (SinkDevice pushes
          * the stored volume on every connect), so its code stays out of the build:
         case 3: {
            Airplay2Session session = (Airplay2Session) this.target;

            try {
               AirPlaySink sink = session.sink;
               if (sink != null) {
                  String deviceId = sink.hardwareAddress;
                  SavedStateController saved = MaterialThemeUtils.lookup(sink.settings, deviceId);
                  if (saved != null) {
                     // Saved settings for the sink's device are reapplied. Any error is swallowed.
                     MaterialThemeUtils.apply(sink, (Integer) saved.value, saved.flag, (String) saved.extra);
                  }
               }
            } catch (Exception e) {
            }

            return;
         }
         */
         case 4: {
            AirPlayOutput output = (AirPlayOutput) this.target;

            try {
               output.disconnectAllMembers();
            } finally {
               // disconnecting is cleared under the output's monitor even when
               // disconnectAllMembers throws.
               synchronized (output) {
                  output.disconnecting = false;
               }
            }

            return;
         }
         case 5: {
            Runnable runnable = (Runnable) this.target;
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            runnable.run();
            return;
         }
         case 6: {
            StereoPairBarrier barrier = (StereoPairBarrier) this.target;
            // A recorded failure aborts with an IllegalStateException carrying it as cause.
            // Otherwise a fresh sync point becomes the anchor.
            if (barrier.failure != null) {
               throw new IllegalStateException("AirPlay stereo pair start was aborted", barrier.failure);
            }

            barrier.anchor = barrier.owner.buildSyncPoint();
            return;
         }
         /*
          * Kind 7 was androidx.dynamicanimation's frame callback (AnimationHandler, merged here by
          * R8). dynamicanimation is not served and no built code constructs the kind, so its code
          * stays out of the build:
         case 7: {
            FrameHolder scheduler = (FrameHolder) ((FrameHolder) this.target).callbackDispatcher.scheduler;
            long frameTime = SystemClock.uptimeMillis();
            ArrayList callbacks = scheduler.callbacks;
            long currentTime = SystemClock.uptimeMillis();
            for (int index = 0; index < callbacks.size(); index++) {
               SpringAnimation animation = (SpringAnimation) callbacks.get(index);
               if (animation != null) {
                  ParcelableArrayMap delayedStartTimes = scheduler.delayedStartTimes;
                  Long startTime = (Long) delayedStartTimes.get(animation);
                  // A delayed animation is skipped until its start time has passed. Its delay
                  // entry is removed on the first frame it runs.
                  if (startTime != null) {
                     if (startTime >= currentTime) {
                        continue;
                     }

                     delayedStartTimes.remove(animation);
                  }

                  long lastFrameTime = animation.lastFrameTime;
                  // A zero lastFrameTime marks the first frame. That frame only records the time
                  // and reports the start value, without stepping the spring.
                  if (lastFrameTime == 0L) {
                     animation.lastFrameTime = frameTime;
                     animation.notifyUpdate(animation.value);
                  } else {
                     animation.lastFrameTime = frameTime;
                     float durationScale = SpringAnimation.getScheduler().durationScale;
                     // A duration scale of 0 makes the frame last Integer.MAX_VALUE milliseconds,
                     // so the spring settles at once. Otherwise elapsed time is divided by the
                     // scale, e.g. 16 ms at scale 2 advances 8 ms.
                     long deltaTime = durationScale == 0.0F ? 2147483647L
                           : (long) ((frameTime - lastFrameTime) / durationScale);
                     boolean skipToEnd = animation.skipToEnd;
                     float pendingPosition = animation.pendingFinalPosition;
                     boolean finished;
                     if (skipToEnd) {
                        if (pendingPosition != Float.MAX_VALUE) {
                           animation.spring.finalPosition = pendingPosition;
                           animation.pendingFinalPosition = Float.MAX_VALUE;
                        }

                        animation.value = (float) animation.spring.finalPosition;
                        animation.velocity = 0.0F;
                        animation.skipToEnd = false;
                        finished = true;
                     } else {
                        SpringForce spring = animation.spring;
                        float value = animation.value;
                        float velocity = animation.velocity;
                        if (pendingPosition != Float.MAX_VALUE) {
                           // Step half the frame towards the old target, then half towards the new one.
                           long halfDelta = deltaTime / 2L;
                           // Integer division splits the frame, e.g. 17 ms gives two 8 ms steps,
                           // so one millisecond of that frame is not simulated.
                           SpringState halfway = spring.updateValues(value, velocity, halfDelta);
                           SpringForce updatedSpring = animation.spring;
                           updatedSpring.finalPosition = animation.pendingFinalPosition;
                           animation.pendingFinalPosition = Float.MAX_VALUE;
                           SpringState updated = updatedSpring.updateValues(halfway.value, halfway.velocity, halfDelta);
                           animation.value = updated.value;
                           animation.velocity = updated.velocity;
                        } else {
                           SpringState updated = spring.updateValues(value, velocity, deltaTime);
                           animation.value = updated.value;
                           animation.velocity = updated.velocity;
                        }

                        // Clamping to plus or minus Float.MAX_VALUE keeps an overshooting step
                        // from storing an infinity.
                        float clampedValue = animation.value = Math.min(
                              animation.value = Math.max(animation.value, -3.4028235E38F), Float.MAX_VALUE);
                        float currentVelocity = animation.velocity;
                        SpringForce currentSpring = animation.spring;
                        // Settling needs both speed and distance from the target under their
                        // thresholds. The value then snaps exactly to the target with zero
                        // velocity.
                        if (Math.abs(currentVelocity) < currentSpring.velocityThreshold
                              && Math.abs(clampedValue - (float) currentSpring.finalPosition) < currentSpring.valueThreshold) {
                           animation.value = (float) animation.spring.finalPosition;
                           animation.velocity = 0.0F;
                           finished = true;
                        } else {
                           finished = false;
                        }
                     }

                     animation.notifyUpdate(animation.value = Math.max(
                           animation.value = Math.min(animation.value, Float.MAX_VALUE), -3.4028235E38F));
                     if (finished) {
                        ArrayList endListeners = animation.endListeners;
                        animation.running = false;
                        FrameHolder owner = SpringAnimation.getScheduler();
                        owner.delayedStartTimes.remove(animation);
                        ArrayList ownerCallbacks = owner.callbacks;
                        // The slot is nulled rather than removed because the outer loop walks this
                        // same list by index. listDirty makes the compaction after the pass drop
                        // the nulls.
                        int indexOf = ownerCallbacks.indexOf(animation);
                        if (indexOf >= 0) {
                           ownerCallbacks.set(indexOf, null);
                           owner.listDirty = true;
                        }

                        animation.lastFrameTime = 0L;
                        for (int listenerIndex = 0; listenerIndex < endListeners.size(); listenerIndex++) {
                           if (endListeners.get(listenerIndex) != null) {
                              RuntimeChecks.fail();
                              return;
                           }
                        }

                        for (int listenerIndex = endListeners.size() - 1; listenerIndex >= 0; listenerIndex--) {
                           if (endListeners.get(listenerIndex) == null) {
                              endListeners.remove(listenerIndex);
                           }
                        }
                     }
                  }
               }
            }

            if (scheduler.listDirty) {
               // Removal runs from the end so earlier indices stay valid.
               for (int index = callbacks.size() - 1; index >= 0; index--) {
                  if (callbacks.get(index) == null) {
                     callbacks.remove(index);
                  }
               }

               // The duration-scale listener exists only on API 33 and later. It is dropped once
               // no animation is left.
               if (callbacks.size() == 0 && Build.VERSION.SDK_INT >= 33) {
                  FrameScheduler durationScaleHolder = scheduler.durationScaleHolder;
                  ValueAnimator.unregisterDurationScaleChangeListener(
                        (DurationScaleChangeAdapter) durationScaleHolder.value);
                  durationScaleHolder.value = null;
               }

               scheduler.listDirty = false;
            }

            // A new frame is requested only while callbacks remain, so the chain stops by itself
            // when every animation has finished.
            if (callbacks.size() > 0) {
               FrameScheduler frameScheduler = scheduler.frameScheduler;
               DispatchRunnable frameRunnable = scheduler.frameRunnable;
               ((Choreographer) frameScheduler.value).postFrameCallback(new FrameRunnable(frameRunnable, 0));
            }

            return;
         }
         */
         case 8: {
            AriaCastSink sink = (AriaCastSink) this.target;

            try {
               while (!Thread.currentThread().isInterrupted()) {
                  // take blocks until a chunk arrives. A missing or closed socket ends the loop
                  // with an IOException.
                  byte[] chunk = sink.queue.take();
                  AudioSocket socket = sink.audioSocket;
                  if (socket == null || !socket.isOpen()) {
                     throw new IOException("Audio WebSocket is not connected");
                  }

                  socket.send(chunk);
               }
            } catch (InterruptedException e) {
               Thread.currentThread().interrupt();
            } catch (Exception e) {
               // Failures are reported only while started is false. An interrupt ends the loop
               // without a report.
               if (!sink.started) {
                  sink.reportFailure(e instanceof IOException ? (IOException) e
                        : new IOException("Failed to send AriaCast audio", e));
               }
            }

            return;
         }
         case 9: {
            Intent captureIntent = (Intent) this.target;
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_AUDIO_PROXY_CHANGED");
            intent.setPackage(WeltaLorApplication.getAppContext().getPackageName());

            try {
               // The flag file is created before the first broadcast, so receivers can check it.
               AudioProxy.getConnectedFlagFile().createNewFile();
               WeltaLorApplication.getAppContext().sendBroadcast(intent);
               // The mode is the recording source less one. Mode 0 records the microphone, 1 the
               // companion app's system capture, and 2 other apps' playback through the
               // MediaProjection consent in the capture intent. Other values start nothing. Each
               // call returns only when its capture ends.
               int mode = AppSettings.getRecordingSource() - 1;
               if (mode != 0) {
                  if (mode != 1) {
                     if (mode == 2) {
                        PairingHttp.start(captureIntent);
                     }
                  } else {
                     WeltaLorHelper.startCapture();
                  }
               } else {
                  RemoteSession.start();
               }

               if (!CommonUtils.isTrial()) {
                  Context appContext = WeltaLorApplication.getAppContext();
                  AuthState state = AuthState.instance;
                  // The rating counter grows unless a threshold is set and the stored count
                  // already exceeds it.
                  if (!(state.eventThreshold != -1
                        && RatePreferences.of(state.context).getInt("android_rate_event_times", 0) > state.eventThreshold)) {
                     int eventTimes = RatePreferences.of(appContext).getInt("android_rate_event_times", 0) + 1;
                     SharedPreferences.Editor editor = RatePreferences.of(appContext).edit();
                     editor.putInt("android_rate_event_times", eventTimes);
                     editor.commit();
                  }
               }

               if (WeltaLorApplication.preferences.getBoolean("disconnect_stops_music", false)
                     && !SinkManager.hasSinkInState(ConnectionState.CONNECTED)
                     && !SinkManager.hasSinkInState(ConnectionState.CONNECTING)) {
                  try {
                     AudioManager audioManager = (AudioManager) WeltaLorApplication.getAppContext()
                           .getSystemService("audio");
                     // Focus changes need no handling: focus is taken only to stop other players.
                     AudioManager.OnAudioFocusChangeListener focusListener = focusChange -> { };
                     // Briefly taking and releasing focus makes other players lose it when no sink
                     // is connected or connecting.
                     audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                     audioManager.abandonAudioFocus(focusListener);
                  } catch (Exception e) {
                     CommonUtils.log(Log.ERROR, "Exception while trying to stop music!", e);
                  }
               }

               CommonUtils.log(Log.DEBUG, "Finished streaming!", null);
            } catch (Exception e) {
               CommonUtils.log(Log.ERROR, "Failed to start capturing due to exception!", e);
               // A failure in mode 2 falls back to mode 1 and clears hasConfirmedMicActive.
               if (AppSettings.getRecordingSource() == 2) {
                  AppSettings.setRecordingSource(1);
                  SharedPreferences.Editor editor = WeltaLorApplication.preferences.edit();
                  editor.putBoolean("hasConfirmedMicActive", false);
                  editor.apply();
                  CommonUtils.logException(new Exception("Failed to activate system-mode!"));
               }
            }

            // Cleanup runs after success and failure alike: the proxy stops, the flag file is
            // deleted and a second broadcast reports the change.
            AudioProxy.stop();
            AudioProxy.getConnectedFlagFile().delete();
            CommonUtils.log(Log.DEBUG, "Stopped recording!", null);
            WeltaLorApplication.getAppContext().sendBroadcast(intent);
            return;
         }
         /*
          * Kinds 10 and 11 were Material's CarouselLayoutManager and clear-text end icon (merged
          * here by R8); the served Material 1.2.1 has neither and no built code constructs them, so
          * their code stays out of the build:
         case 10:
            ((CarouselLayoutManager) this.target).m0();
            return;
         case 11:
            ((ClearIconDelegate) this.target).animateToVisible(true);
            return;
         */
         case 12:
            ((FragmentActivity) this.target).invalidateOptionsMenu();
            return;
         /*
          * Kinds 13 and 14 are unidentified (PendingAction, ReceiverRegistrar: no file or served
          * library holds them) and no built code constructs them, so their code stays out of the
          * build:
         case 13: {
            PendingAction pending = (PendingAction) this.target;
            Runnable action = pending.action;
            if (action != null) {
               // The action is cleared only after it returns, so a throw leaves it in place.
               action.run();
               pending.action = null;
            }

            return;
         }
         case 14:
            ReceiverRegistrar.register((ReceiverRegistrar) this.target);
            return;
         */
         case 15:
            ContentDirectoryService.runAcceptLoop((ContentDirectoryService) this.target);
            return;
         /*
          * Kinds 16 and 17 were Material's dropdown end icon and emoji2's font loader (see
          * buildEmojiTypeface above; merged here by R8). Neither is served in that form and no built
          * code constructs them, so their code stays out of the build:
         case 16: {
            DropdownTracker tracker = (DropdownTracker) this.target;
            boolean popupShowing = tracker.textView.isPopupShowing();
            tracker.setPopupVisible(popupShowing);
            tracker.popupShowing = popupShowing;
            return;
         }
         case 17:
            this.buildEmojiTypeface();
            return;
         */
         case 18: {
            HttpSink server = (HttpSink) this.target;
            try {
               while (true) {
                  Socket socket = server.serverSocket.accept();
                  new Thread(new DispatchTask(server, 3, socket)).start();
               }
            } catch (Exception e) {
               CommonUtils.log(Log.DEBUG, "Stopped server!", null);
               return;
            }
         }
         /*
          * Kinds 19 and 20 were a licence-check timeout of the licence library copy (LicenseTask,
          * LicenseChecker, LicenseRequest: no file holds them) and MaterialButton's minified
          * internals. No built code constructs them, so their code stays out of the build:
         case 19: {
            LicenseTask task = (LicenseTask) this.target;
            LicenseChecker checker = task.checker;
            LicenseRequest request = task.request;
            checker.submit(request);
            LicenseChecker.dispatch(checker, request);
            return;
         }
         case 20:
            MaterialButton.a((MaterialButton) this.target);
            return;
         */
         case 21: {
            MetadataReceiver receiver = (MetadataReceiver) this.target;
            // Each pass takes the newest pending request. When none is left, the cached request
            // and loading flag are cleared and the worker returns.
            while (true) {
               ArtworkRequest request;
               byte[] artworkBytes;
               synchronized (receiver.lock) {
                  request = receiver.pendingRequest;
                  receiver.pendingRequest = null;
                  if (request == null) {
                     receiver.cachedRequest = null;
                     receiver.artworkLoading = false;
                     return;
                  }

                  receiver.cachedRequest = request;
                  artworkBytes = null;
               }

               IOException failure;
               try {
                  CommonUtils.log(Log.DEBUG, "Downloading artwork from url..", null);
                  artworkBytes = MetadataReceiver.loadArtwork(request.artUri, request.key);
                  CommonUtils.log(Log.DEBUG, "Downloaded artwork!", null);
                  failure = null;
               } catch (IOException e) {
                  failure = e;
               }

               boolean current;
               synchronized (receiver.lock) {
                  // A result whose id no longer matches requestId is discarded, so a slow download
                  // cannot overwrite newer metadata.
                  current = request.requestId == receiver.requestId;
                  if (receiver.cachedRequest == request) {
                     receiver.cachedRequest = null;
                  }

                  // The last URL and key are stored only after a successful download for the
                  // current request.
                  if (current && failure == null) {
                     receiver.lastArtUri = request.artUri;
                     receiver.lastKey = request.key;
                  }
               }

               if (!current) {
                  CommonUtils.log(Log.DEBUG, "Discarding superseded artwork result..", null);
                  continue;
               }

               if (failure != null) {
                  CommonUtils.log(Log.DEBUG, "Failed to download artwork!", failure);
                  // A failed download still posts the text metadata, without artwork.
                  receiver.postMetaUpdate(request.artist, request.title, request.album, null);
                  continue;
               }

               receiver.postMetaUpdate(request.artist, request.title, request.album, artworkBytes);
            }
         }
         case 22:
            this.processArtworkQueue();
            return;
         case 23: {
            Context context = (NotificationService) this.target;
            CommonUtils.log(Log.DEBUG, "Trying to start InitializeRSCRecorderIntentService..", null);

            // On API 31 and later, starting a service from the background throws this exception.
            // It is logged and the service is not started.
            try {
               context.startService(new Intent(context, InitializeRSCRecorderIntentService.class));
            } catch (BackgroundServiceStartNotAllowedException e) {
               CommonUtils.log(Log.ERROR, "Failed to start InitializeRSCRecorderIntentService due to Exception!", e);
            }

            return;
         }
         case 24: {
            SettingsFragment fragment = (SettingsFragment) this.target;
            // Mode 2 needs both an available service and granted permissions. Otherwise mode 3 is
            // kept and any other mode becomes 1.
            if (WeltaLorHelper.isServiceAvailable() && WeltaLorHelper.checkServicePermissions()) {
               AppSettings.setRecordingSource(2);
               fragment.bindMediaServerToggle();
            } else {
               if (AppSettings.getRecordingSource() == 3) {
                  AppSettings.setRecordingSource(3);
               } else {
                  AppSettings.setRecordingSource(1);
               }

               if (WeltaLorHelper.isServiceAvailable() && !WeltaLorHelper.checkServicePermissions()) {
                  // prepare and loop let the dialog run on this thread. loop blocks until the
                  // looper quits, and prepare throws if the thread already has a looper.
                  Looper.prepare();
                  FragmentActivity activity = fragment.requireActivity();
                  MaterialDialog.Builder dialog = new MaterialDialog.Builder(activity);
                  dialog.cancelable = true;
                  dialog.canceledOnTouchOutside = true;
                  dialog.title(R.string.dialog_recording_permission_missing_title);
                  dialog.content(R.string.dialog_recording_permission_missing_message);
                  dialog.positiveText(R.string.dialog_open_permissions);
                  dialog.negativeText(R.string.dialog_trigger_permissions_notification);
                  dialog.onPositive(new ActionDispatcher(13));
                  dialog.onNegative(new ActionDispatcher(14));
                  dialog.show();
                  Looper.loop();
               } else {
                  MaterialDialog.Builder dialog = new MaterialDialog.Builder(fragment.requireActivity());
                  dialog.cancelable = false;
                  dialog.canceledOnTouchOutside = false;
                  dialog.title(R.string.dialog_magisk_title);
                  dialog.content(R.string.dialog_magisk_message);
                  dialog.neutralText(R.string.dialog_close);
                  dialog.negativeText(R.string.dialog_open_magisk_website);
                  dialog.onNegative(new SettingsCallbacks(fragment));
                  Intent launchIntent = WeltaLorApplication.getAppContext().getPackageManager()
                        .getLaunchIntentForPackage("com.topjohnwu.magisk");
                  // The open button is added only when the package has a launch intent.
                  if (launchIntent != null) {
                     dialog.positiveText(R.string.dialog_open_magisk);
                     dialog.onPositive(new CrashReportHook(fragment, 6, launchIntent));
                  }

                  Looper.prepare();
                  dialog.show();
                  Looper.loop();
               }
            }

            return;
         }
         /*
          * Kinds 25 and 26 were androidx ProcessLifecycleOwner's delayed pause/stop (its
          * package-private fields) and an unidentified DeferredFlusher (no file holds it). No built
          * code constructs them, so their code stays out of the build:
         case 25: {
            ProcessLifecycleOwner owner = (ProcessLifecycleOwner) this.target;
            androidx.lifecycle.a registry = owner.m;
            ProcessLifecycleOwner instance = ProcessLifecycleOwner.o;
            if (owner.i == 0) {
               owner.j = true;
               registry.d(LifecycleEvent.ON_PAUSE);
            }

            if (owner.h == 0 && owner.j) {
               registry.d(LifecycleEvent.ON_STOP);
               owner.k = true;
            }

            return;
         }
         case 26:
            ((DeferredFlusher) this.target).flush();
            return;
         */
         case 27: {
            ScreenStateReceiver receiver = (ScreenStateReceiver) this.target;
            for (SinkBase sink : SinkManager.sinks.values()) {
               sink.refreshSinks();
            }

            // active is cleared only after every sink has been refreshed.
            receiver.active = false;
            return;
         }
         /*
          * Kind 28 was Material's SideSheetBehavior (not in the served Material 1.2.1), started by the
          * library copy SheetOffsetUpdater, which stays out of the build; so does this code:
         case 28: {
            SheetOffsetUpdater updater = (SheetOffsetUpdater) this.target;
            // animationPending is cleared first so scheduleOffset can schedule again. While a drag
            // is active the offset is deferred.
            updater.animationPending = false;
            SideSheetBehavior behavior = (SideSheetBehavior) updater.behavior;
            DragHelper dragHelper = behavior.i;
            if (dragHelper != null && dragHelper.isActive()) {
               updater.scheduleOffset(updater.pendingOffset);
            } else if (behavior.h == 2) {
               behavior.a(updater.pendingOffset);
            }

            return;
         }
         */
         // Any kind not listed above, including values over 28, is treated as a SinksFragment
         // target (kind 29: the end of a rescan).
         default: {
            SinksFragment fragment = (SinksFragment) this.target;
            fragment.swipeRefreshLayout_listView.setRefreshing(false);
            fragment.swipeRefreshLayout_emptyView.setRefreshing(false);
            return;
         }
      }
   }

   public DispatchRunnable(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }
}
