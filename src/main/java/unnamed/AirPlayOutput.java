/*
 * Streams PCM audio as RTP packets over UDP to networked speaker sinks, and keeps their playback
 * clocks aligned with sync packets and answers to timing requests. startSockets opens one session:
 * a fresh AES key wrapped with an RSA public key, random starting sequence and timestamp values,
 * local timing and control sockets, and worker threads. addSink and startPair then connect sinks,
 * switching between protocol types 2 and 3 when a connect fails, and give each sink a SyncPoint
 * anchor. sendAudio builds each packet from the shared counters and then advances them. pairLock
 * guards the stereo-pair flags, generationLock guards the send executor, and stopIfIdle ends the
 * session once no sink is active.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Base64;
import android.util.LruCache;

import app.weltalor.WeltaLorApplication;
import app.weltalor.sinks.SinkManager;

import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AirPlayOutput extends SinkBase {

    /**
     * Turns seconds into frames: the buffer time and device delay in sendTimingSync, and the range
     * the starting RTP timestamp is drawn from.
     */
    private static final int SAMPLE_RATE = 44100;
    /**
     * Each of the three packet caches holds at most 1000 entries keyed by sequence number; at 352
     * frames per packet that is 352000 frames, about 7.98 seconds of 44100 Hz audio.
     */
    private static final int MAX_CACHE_SIZE = 1000;

    /**
     * The timing port search starts here and stops before MAX_PORT; the control port search starts
     * one above the port where the timing search ended.
     */
    private static final int FIRST_TIMING_PORT = 6001;
    private static final int MAX_PORT = 65000;
    /**
     * sendAudio wraps sequenceNumber back to 0 after this value, matching the 16-bit sequence
     * field in header bytes 2 and 3.
     */
    private static final int DEFAULT_SEQUENCE_MAX = 65535;

    private static final ConnectionState STATE_DISCONNECTING = ConnectionState.DISCONNECTING;
    private static final ConnectionState STATE_ERROR = ConnectionState.ERROR;

    /**
     * Base64 text of the RSA modulus that rsaEncrypt builds its public key from; _keyE holds the
     * exponent in the same form.
     */
    private static final String _keyN = "59dE8qLieItsH1WgjrcFRKj6eUWqi+bGLOX1HL3U3GhC/j0Qg90u3sG/1CUtwC5vOYvfDmFI6oSFXi5ELabWJmT2dKHzBJKa3k9ok+8t9ucRqMd6DZHJ2YCCLlDRKSKv6kDqnw4UwPdpOMXziC/AMj3Z/lUVX1G7WSHCAWKf1zNS1eLvqr+boEjXuBOitnZ/bDzPHrTOZz0Dew0uowxf/+sG+NCK3eQJVxqcaJ/vEHKIVd2M+5qL71yJQ+87X6oV3eaYvt3zWZYD6z5vYTcrtij2VZ9Zmni/UAaHqn9JdsBWLUEpVviYnhimNVvYFZeCXg/IdTQ+x4IRdiXNv5hEew==";
    private static final String _keyE = "AQAB";

    /**
     * Rebuilds the public key on each call, then encrypts with OAEP over SHA-1, which limits input
     * to the modulus length minus 42 bytes; the 16-byte AES key from startSockets fits well within
     * that.
     */
    public static byte[] rsaEncrypt(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Signum 1 reads the decoded bytes as an unsigned magnitude, so a modulus whose first byte
        // has its high bit set does not turn negative.
        final BigInteger modulus = new BigInteger(1, Base64.decode(_keyN, Base64.DEFAULT));
        final BigInteger exponent = new BigInteger(1, Base64.decode(_keyE, Base64.DEFAULT));
        final KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        final PublicKey publicKey = keyFactory.generatePublic(new RSAPublicKeySpec(modulus, exponent));
        final Cipher cipher = Cipher.getInstance("RSA/NONE/OAEPWithSHA1AndMGF1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        return cipher.doFinal(data);
    }

    /**
     * CONNECTING counts as connected, so callers that test right after connect() accept a sink
     * that has not yet reached CONNECTED.
     */
    public static boolean isConnected(AirPlaySink sink) {
        return sink.state == ConnectionState.CONNECTED || sink.state == ConnectionState.CONNECTING;
    }

    /**
     * Sinks matching this get 28-byte sync packets in sendTimingSync, have their session resumed
     * in resetRtspSessions, and are the only ones handleConnectError acts on.
     */
    public static boolean isSharedPlayback(AirPlaySink sink) {
        return sink != null && sink.protocolType == 3 && sink.timingProtocol == 2;
    }

    /**
     * Prefers the first member with a scheduled reconnect, otherwise the first member; an empty
     * list makes ArrayList.get throw IndexOutOfBoundsException.
     */
    public static AirPlaySink findPrimaryMember(ArrayList<AirPlaySink> members) {
        for (AirPlaySink member : members) {
            if (member.reconnectScheduled) return member;
        }
        return members.get(0);
    }

    /**
     * Marks each member as changed and broadcasts it, so listeners pick up the state that
     * disconnectMembers left behind.
     */
    public static void abortMembers(ArrayList<AirPlaySink> members) {
        for (AirPlaySink member : members) {
            member.stateChanged = true;
            member.broadcastStateChange();
        }
    }

    /**
     * sendAudio points this one packet at each sink's bytes and address in turn, instead of
     * allocating a packet per send.
     */
    public final DatagramPacket reusablePacket = new DatagramPacket(new byte[0], 0);
    /**
     * Set after a successful connect or pair start so the next sendAudio call sends a timing sync
     * at once; sendAudio clears it after trying.
     */
    public boolean timingPending = false;
    public LruCache packetCache;
    public LruCache encryptedPacketCache;
    public String encryptedAesKey;
    public String aesIvBase64;
    public Cipher aesCipher;
    /**
     * These four counters are randomized or reset in startSockets and advanced in sendAudio;
     * packet headers and sync anchors are built from them.
     */
    public volatile int frameCounter;
    public volatile int sequenceNumber;
    public volatile int rtpTimestamp;
    public volatile int syncSourceId;
    public DatagramSocket timingSocket;
    public DatagramSocket controlSocket;
    public volatile boolean running = false;
    public SessionThread workerThread;
    /**
     * Offset between the peer's NTP seconds and local Unix seconds, learned from the first timing
     * request; toNtpTime uses it only when timeReference is null.
     */
    public long ntpOffsetSeconds;
    public volatile long startMillis;
    public volatile long lastMillis;
    public volatile ExecutorService executor;
    /**
     * Bumped by resetGeneration and stopIfIdle; runMembersSend tags each SendTask with the
     * generation it saw, so work queued before a reset can be told apart.
     */
    public volatile long generation;
    public final Object generationLock = new Object();
    /**
     * Maps a sink to the generation of its queued SendTask, so each sink has at most one task
     * pending per generation.
     */
    public final ConcurrentHashMap pendingSends = new ConcurrentHashMap();
    public final AtomicInteger threadCounter = new AtomicInteger();
    public LruCache retransmitCache;
    /**
     * Both are built by initTiming and cleared by stopIfIdle; while both are set, RTP timestamps
     * come from playbackAnchor rather than from rtpTimestamp.
     */
    public TimestampMapper timeReference;
    public RtpAnchor playbackAnchor;
    /**
     * Guards pairingInProgress, busy, recovering and cancelledPairIds; every release calls
     * notifyAll so acquireBusy waiters re-check.
     */
    public final Object pairLock = new Object();
    public boolean pairingInProgress;
    public boolean busy;
    /**
     * While it names a pair, receivesAudio excludes that pair's members from sendAudio.
     */
    public volatile String activePairId;
    public final HashSet cancelledPairIds = new HashSet();
    public boolean recovering;
    public boolean disconnecting;
    /**
     * deviceLock guards removedDeviceIds.
     */
    public final Object deviceLock = new Object();
    public final HashSet removedDeviceIds = new HashSet();
    /**
     * Keys, hardware address first and id otherwise, of sinks that hit an NTP session-setup error;
     * chooseConnectMode checks this set before choosing a protocol.
     */
    public final HashSet retryPairIds = new HashSet();

    /**
     * Returns null for a null sink, a sink whose password was rejected, or a password that is null
     * or blank after trim; otherwise returns getPassword() again, untrimmed.
     */
    public static String getUsablePassword(AirPlaySink sink) {
        if (sink != null && !sink.passwordRejected) {
            String password = sink.getPassword();
            if (password != null && !password.trim().isEmpty()) {
                return sink.getPassword();
            }
        }
        return null;
    }

    /**
     * Big-endian unsigned read; the first byte is widened to long before the 24-bit shift, so
     * bytes FF 00 00 01 give 4278190081 instead of a negative int.
     */
    public static long readUint32(int offset, byte[] bytes) {
        return ((long) (bytes[offset] & 0xFF) << 24) + ((bytes[offset + 1] & 0xFF) << 16)
                + ((bytes[offset + 2] & 0xFF) << 8) + (bytes[offset + 3] & 0xFF);
    }

    /**
     * Big-endian unsigned 16-bit read; the 0xFF00 mask drops the sign extension, so bytes 0x80
     * 0x01 give 0x8001 = 32769, not a negative value.
     */
    public static int readUint16(int offset, byte[] bytes) {
        int high = bytes[offset] << 8 & 0xFF00;
        return bytes[offset + 1] & 0xFF | high;
    }

    /**
     * Writes the low 32 bits big-endian; its argument order (value, bytes, offset) differs from
     * writeInt64's (offset, value, bytes).
     */
    public static void writeInt32(int value, byte[] bytes, int offset) {
        bytes[offset] = (byte) (value >> 24);
        bytes[offset + 1] = (byte) (value >> 16);
        bytes[offset + 2] = (byte) (value >> 8);
        bytes[offset + 3] = (byte) value;
    }

    /**
     * Writes all 64 bits big-endian; the unsigned shift puts the top byte in bytes[offset]
     * whatever the sign.
     */
    public static void writeInt64(int offset, long value, byte[] bytes) {
        bytes[offset] = (byte) (value >>> 56);
        bytes[offset + 1] = (byte) (value >>> 48);
        bytes[offset + 2] = (byte) (value >>> 40);
        bytes[offset + 3] = (byte) (value >>> 32);
        bytes[offset + 4] = (byte) (value >>> 24);
        bytes[offset + 5] = (byte) (value >>> 16);
        bytes[offset + 6] = (byte) (value >>> 8);
        bytes[offset + 7] = (byte) value;
    }

    /**
     * Connects every member of a stereo pair with the same session key and local ports, gets one
     * shared playback anchor from playPairThreads, and commits it to each member. The pair is
     * checked for cancellation between steps, since disconnectWithReason can add pairId to
     * cancelledPairIds from another thread while connect or the start threads block. addSink sets
     * pairingInProgress before calling this, and the finally block clears it and wakes threads
     * waiting in acquireBusy.
     */
    public final void startPair(ArrayList<AirPlaySink> members) {
        final String pairId = members.get(0).stereoPairId;
        try {
            // startSockets returns at once if a session is already running, so pairs and single
            // sinks share the same sockets and AES key.
            startSockets();

            int timingPort = timingSocket.getLocalPort();
            int controlPort = controlSocket.getLocalPort();
            ArrayList<AirPlaySink> started = new ArrayList();

            for (AirPlaySink sink : members) {
                if (isPairCancelled(pairId)) {
                    abortPair(members);
                    return;
                }
                // Each member is given the session's wrapped key, IV and local port numbers, and
                // protocol type 3, before connect() uses them.
                sink.sinkInfo = new TaggedDispatcher(1, this);
                sink.stereoSetup = true;
                sink.encryptedAesKey = encryptedAesKey;
                sink.aesIv = aesIvBase64;
                sink.timingPort = timingPort;
                sink.controlPort = controlPort;
                sink.getPreferredTransport();
                sink.protocolType = 3;

                sink.connect();
                // One member failing to connect ends the whole pair; disconnectKeepPair keeps the
                // primary member's scheduled reconnect.
                if (!isConnected(sink)) {
                    disconnectKeepPair(members);
                    return;
                }

                started.add(sink);
                // Checked again after each connect, because connect can block long enough for a
                // cancellation to arrive.
                if (isPairCancelled(pairId)) {
                    abortPair(members);
                    return;
                }
            }

            if (isPairCancelled(pairId)) {
                abortPair(members);
                return;
            }

            // While activePairId names this pair, receivesAudio is false for its members, so
            // sendAudio sends them nothing until the shared anchor is committed. The finally block
            // clears it only if it still holds this pair's id.
            activePairId = pairId;
            // Returns null when any started member is no longer connected after the start threads
            // finish.
            SyncPoint anchor = playPairThreads(pairId, started);
            if (isPairCancelled(pairId)) {
                abortPair(members);
                return;
            }

            // A null anchor with every member still connected and free of errors would leave no
            // visible failure, so an error is set on the primary member before everything is
            // disconnected.
            if (anchor == null) {
                boolean allHealthy = true;
                for (AirPlaySink sink : started) {
                    if (!isConnected(sink) || sink.error != null) {
                        allHealthy = false;
                        break;
                    }
                }

                if (allHealthy) {
                    findPrimaryMember(started).setError(new IOException("AirPlay stereo pair start produced no playback anchor"));
                }

                disconnectKeepPair(members);
                return;
            }

            // anchorTime is in frames, 44352 ahead of the frame time when buildSyncPoint ran; if
            // sendAudio has sent 126 or more packets since, getFrameTime has caught up. Example:
            // built at frame time 0 gives anchor 44352; after 126 packets getFrameTime is 44352
            // and the difference 0 counts as expired.
            if (anchor.anchorTime - getFrameTime() <= 0L) {
                AirPlaySink primary = findPrimaryMember(started);
                primary.setError(new IOException("Shared AirPlay stereo playback anchor expired before pair commit"));
                disconnectKeepPair(members);
                return;
            }

            // Every member gets the same sequence number and RTP timestamp, so the pair starts
            // playback from the same packet.
            for (AirPlaySink sink : started) {
                sink.endOffset = anchor.sequence;
                sink.startOffset = anchor.rtpTimestamp;
                sink.sessionInfo = makeAnchor(sink, anchor);
            }

            // Resumes shared-playback sessions and requests an immediate timing sync now that the
            // anchor is committed.
            resetRtspSessions();
            timingPending = true;
        } finally {
            if (pairId != null && pairId.equals(activePairId)) {
                activePairId = null;
            }
            synchronized (pairLock) {
                pairingInProgress = false;
                pairLock.notifyAll();
            }
        }
    }

    /**
     * Reconnects an active shared-playback member after a connect error: first with protocol 3 in
     * probing mode, then with protocol 2 if that failed and the sink supports it, then gives it a
     * fresh anchor. If reconfiguring fails, protocol 2 is tried once more. When the session is not
     * running, the error is only recorded, wrapped in an AirPlayPtpException.
     */
    public final void handleConnectError(AirPlaySink sink, int protocolType, IOException e) {
        if (!isActiveMember(sink)) return;

        AirPlayPtpException airPlayPtpException = new AirPlayPtpException(protocolType, e);

        if (running && timingSocket != null && controlSocket != null) {
            int timingPort = timingSocket.getLocalPort();
            int controlPort = controlSocket.getLocalPort();
            sink.disconnect(false, sequenceNumber, rtpTimestamp);
            sink.protocolType = 3;
            sink.encryptedAesKey = encryptedAesKey;
            sink.aesIv = aesIvBase64;
            sink.timingPort = timingPort;
            sink.controlPort = controlPort;
            // probing is cleared in finally so an exception thrown from connect() cannot leave it
            // set; canFallbackToPair refuses while it is set.
            sink.probing = true;

            try {
                sink.connect();
            } finally {
                sink.probing = false;
            }

            if (sink.error != null && sink.supportsTransport(2)) {
                sink.disconnect(false, sequenceNumber, rtpTimestamp);
                sink.protocolType = 2;
                sink.encryptedAesKey = encryptedAesKey;
                sink.aesIv = aesIvBase64;
                sink.timingPort = timingPort;
                sink.controlPort = controlPort;
                sink.connect();
            }

            if (!isConnected(sink)) {
                // An error already recorded by connect() is kept; the wrapper is set only when
                // none exists.
                if (sink.error == null) {
                    sink.setError(airPlayPtpException);
                }
            } else {
                reconfigureMember(sink);
                if (sink.error != null && sink.supportsTransport(2)) {
                    sink.disconnect(false, sequenceNumber, rtpTimestamp);
                    sink.protocolType = 2;
                    sink.encryptedAesKey = encryptedAesKey;
                    sink.aesIv = aesIvBase64;
                    sink.timingPort = timingPort;
                    sink.controlPort = controlPort;
                    sink.connect();

                    if (!isConnected(sink)) {
                        // Returns with whatever error the second protocol-2 connect recorded,
                        // skipping the session reset below.
                        return;
                    }

                    reconfigureMember(sink);
                }

                if (!isConnected(sink)) {
                    if (sink.error == null) {
                        sink.setError(airPlayPtpException);
                    }
                } else {
                    resetRtspSessions();
                    timingPending = true;
                }
            }
        } else {
            sink.setError(airPlayPtpException);
        }
    }

    /**
     * Walks the whole cause chain: any ConnectionException, or a message containing one of these
     * phrases after lowercasing with Locale.US, counts. Example: an IOException caused by one
     * whose message is "Pairing Required" gives true.
     */
    public static boolean isPairingRequiredError(Exception exception) {
        for (Throwable throwable = exception; throwable != null; throwable = throwable.getCause()) {
            if (throwable instanceof ConnectionException) return true;

            String message = throwable.getMessage();
            if (message != null) {
                String normalized = message.toLowerCase(Locale.US);
                if (normalized.contains("pairing required")
                        || normalized.contains("pair-verify")
                        || normalized.contains("pair verify")
                        || normalized.contains("520 origin error")) return true;
            }
        }

        return false;
    }

    /**
     * Only protocol 3 sinks with timingProtocol 1 qualify; null inputs give false.
     */
    public static boolean isNtpError(AirPlaySink sink, Exception exception) {
        if (sink == null || sink.protocolType != 3 || sink.timingProtocol != 1 || exception == null) return false;

        // Messages are lowercased with Locale.US before matching, so the casing of the device's
        // error text makes no difference.
        for (Throwable throwable = exception; throwable != null; throwable = throwable.getCause()) {
            String message = throwable.getMessage();
            if (message != null) {
                String normalized = message.toLowerCase(Locale.US);
                if (normalized.contains("did not return expected binary plist content")
                        || normalized.contains("ntp stream handling is not implemented")
                        || normalized.contains("ntp-based session setup")) return true;
            }
        }

        return false;
    }

    /**
     * Allows the pair-request retry only for a protocol 3 attempt on a single sink that supports
     * type 3, is not in probing, stereo setup or stopping, and that CompatUtils.isLongYear accepts
     * for its host name and model.
     */
    public static boolean canFallbackToPair(AirPlaySink sink, int protocolType) {
        return sink != null && protocolType == 3 && sink.supportsTransport(3)
                && !sink.isStereoPair() && !sink.probing && !sink.stereoSetup
                && !sink.stopping && CompatUtils.isLongYear(sink.hostName, sink.deviceModel);
    }

    /**
     * Reads under pairLock so a cancellation added by disconnectWithReason on another thread is
     * seen; a null pairId never counts as cancelled.
     */
    public final boolean isPairCancelled(String pairId) {
        boolean cancelled;
        synchronized (pairLock) {
            cancelled = pairId != null && cancelledPairIds.contains(pairId);
        }
        return cancelled;
    }

    /**
     * Null sinks and sinks without an id are ignored; the removal happens under deviceLock.
     */
    public final void forgetDevice(AirPlaySink sink) {
        if (sink == null || sink.id == null) return;

        synchronized (deviceLock) {
            removedDeviceIds.remove(sink.id);
        }
    }

    /**
     * Marks the output busy so addSink and acquireBusy callers back off, force-disconnects every
     * member without keeping any reconnect, then broadcasts their state change; busy is released
     * in finally even if a disconnect throws.
     */
    public final void abortPair(ArrayList<AirPlaySink> members) {
        members.get(0);
        synchronized (pairLock) {
            busy = true;
        }

        try {
            disconnectMembers(members, true, null);
            abortMembers(members);
        } finally {
            releaseBusy();
        }
    }

    /**
     * Connected single sinks change volume directly. Stereo members are handled once per pairId: a
     * member replaces the current target when it is a stereo member and either falls outside the
     * target's group, reports isConnectedDevice, or the current target does not. adjustVolume is
     * then called once, on the last member that passed, with that member's volume plus delta.
     */
    public final void adjustVolume(int delta) {
        HashSet processedGroups = new HashSet();

        for (AirPlaySink sink : (CopyOnWriteArrayList<AirPlaySink>) (CopyOnWriteArrayList) listeners) {
            if (sink.state != ConnectionState.CONNECTED) continue;

            if (!sink.isStereoPair()) {
                sink.setVolume(sink.getVolume() + delta);
            } else {
                if (sink.stereoPairId == null || !processedGroups.add(sink.stereoPairId)) continue;

                ArrayList<AirPlaySink> group = getRelatedMembers(sink);
                AirPlaySink target = sink;
                for (AirPlaySink member : group) {
                    if (member.isStereoPair()
                            && (!member.isSameGroup(target) || member.isConnectedDevice() || !target.isConnectedDevice())) {
                        target = member;
                    }
                }

                target.adjustVolume(target.getVolume() + delta);
            }
        }
    }

    /**
     * Decides whether a failed protocol 3 connect should be retried with protocol 2: it needs
     * fallback support and an error, and refuses when the cause chain holds an AuthException or
     * RetryableException or shows pairing is required. Example: a plain IOException "timeout" on a
     * sink that supports type 2 gives true.
     */
    public static boolean shouldRetryConnect(int protocolType, boolean fallbackEnabled, Exception error) {
        if (protocolType != 3 || !fallbackEnabled || error == null) return false;

        for (Throwable throwable = error; throwable != null; throwable = throwable.getCause()) {
            if (throwable instanceof AuthException) return false;
        }

        if (isPairingRequiredError(error)) return false;
        for (Throwable throwable = error; throwable != null; throwable = throwable.getCause()) {
            if (throwable instanceof RetryableException) return false;
        }

        return true;
    }

    /**
     * Only NTP session-setup errors are remembered; the key prefers the hardware address over the
     * id, the same rule chooseConnectMode uses to look it up.
     */
    public final void rememberPairRetry(AirPlaySink sink) {
        if (!isNtpError(sink, sink.error)) return;

        final String key = sink.hardwareAddress != null ? sink.hardwareAddress : sink.id;
        if (key != null) {
            retryPairIds.add(key);
        }
    }

    /**
     * notifyAll wakes threads waiting in acquireBusy so they re-check both flags.
     */
    public final void releaseBusy() {
        synchronized (pairLock) {
            busy = false;
            pairLock.notifyAll();
        }
    }

    /**
     * Acts only when the sink's current error is an NTP session-setup error and canFallbackToPair
     * allows a protocol 3 retry; it records the sink in retryPairIds and reconnects with
     * pairRequested set, cleared in finally whatever connect does.
     */
    public final void reconnectMember(AirPlaySink sink, int timingPort, int controlPort) {
        Exception error = sink != null ? sink.error : null;
        if (!isNtpError(sink, error) || !canFallbackToPair(sink, 3)) return;

        rememberPairRetry(sink);
        sink.disconnect(false, sequenceNumber, rtpTimestamp);
        sink.protocolType = 3;
        sink.pairRequested = true;
        sink.encryptedAesKey = encryptedAesKey;
        sink.aesIv = aesIvBase64;
        sink.timingPort = timingPort;
        sink.controlPort = controlPort;

        try {
            markRetryPending(sink);
            sink.connect();
        } finally {
            sink.pairRequested = false;
        }
    }

    /**
     * Flags single protocol 3 sinks that could fall back to type 2; nothing in this method clears
     * fallbackMode again.
     */
    public static void markRetryPending(AirPlaySink sink) {
        if (sink != null && sink.protocolType == 3 && sink.supportsTransport(2) && !sink.isStereoPair()) {
            sink.fallbackMode = true;
        }
    }

    /**
     * Synchronized so concurrent connects open only one session; the running flag makes later
     * calls no-ops until stopIfIdle clears it. Order matters: counters are chosen before
     * initTiming captures rtpTimestamp, caches exist before the threads start, and resetGeneration
     * runs before the worker starts. Any exception leaves running false, so a later call tries
     * again.
     */
    public final synchronized void startSockets() {
        if (running) return;
        running = true;

        try {
            // AES-128 key and IV are fresh for every socket session. The key is sent to sinks only
            // RSA-wrapped, as unpadded, unwrapped Base64 in encryptedAesKey, with the IV in aesIv.
            SecureRandom random = new SecureRandom();

            try {
                final byte[] aesKey = new byte[16];
                final byte[] iv = new byte[16];
                random.nextBytes(aesKey);
                random.nextBytes(iv);
                aesCipher = Cipher.getInstance("AES/CBC/NoPadding");
                aesCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
                byte[] encrypted = rsaEncrypt(aesKey);
                encryptedAesKey = Base64.encodeToString(encrypted, Base64.NO_PADDING | Base64.NO_WRAP);
                aesIvBase64 = Base64.encodeToString(iv, Base64.NO_PADDING | Base64.NO_WRAP);
            } catch (GeneralSecurityException e) {
                throw new RuntimeException(e);
            }

            // Sequence numbers start in 0..8191 and RTP timestamps in 308700..396899; the sync
            // source id may be any int.
            sequenceNumber = random.nextInt(8192);
            rtpTimestamp = random.nextInt(SAMPLE_RATE * 2) + 308700;
            syncSourceId = random.nextInt();
            frameCounter = 0;
            ntpOffsetSeconds = 0L;
            // Must follow the frameCounter reset and the choice of rtpTimestamp, since the shared
            // anchor records both.
            initTiming();

            lastMillis = System.currentTimeMillis();
            startMillis = lastMillis;

            packetCache = new LruCache(MAX_CACHE_SIZE);
            encryptedPacketCache = new LruCache(MAX_CACHE_SIZE);
            retransmitCache = new LruCache(MAX_CACHE_SIZE);

            // Each failed bind moves one port up. Example: if 6001 and 6002 are taken, the timing
            // socket binds 6003 and the control search starts at 6004.
            int port = FIRST_TIMING_PORT;
            do {
                try {
                    timingSocket = new DatagramSocket(port);
                } catch (Exception ignored) {
                    port++;
                }
            } while (timingSocket == null && port < MAX_PORT);

            int controlPort = port + 1;
            do {
                try {
                    controlSocket = new DatagramSocket(controlPort);
                } catch (Exception ignored) {
                    controlPort++;
                }
            } while (controlSocket == null && controlPort < MAX_PORT);

            // Reaching MAX_PORT without a bind lands here, and the outer catch then resets
            // running.
            if (timingSocket == null || controlSocket == null) {
                throw new IllegalStateException("Can't open ports");
            }

            // The first two session threads are not kept in a field; only the worker is stored, so
            // stopIfIdle can interrupt it.
            new SessionThread(this, 0).start();
            new SessionThread(this, 1).start();
            resetGeneration();
            workerThread = new SessionThread(this, 2);
            workerThread.start();
        } catch (Exception e) {
            running = false;
        }
    }

    /**
     * Tears the session down unless some sink other than excluded is connected, connecting,
     * disconnecting, has a reconnect scheduled, or is retryEligible while addSink is still trying
     * fallbacks. Passing the sink being force-disconnected as excluded keeps its own state from
     * holding the session open.
     */
    public final void stopIfIdle(AirPlaySink excluded) {
        for (AirPlaySink sink : (CopyOnWriteArrayList<AirPlaySink>) (CopyOnWriteArrayList) listeners) {
            if (sink == excluded) continue;

            if (sink.state == ConnectionState.CONNECTED
                    || sink.state == ConnectionState.CONNECTING
                    || sink.state == STATE_DISCONNECTING
                    || sink.reconnectScheduled || sink.retryEligible) return;
        }

        synchronized (this) {
            if (!running) return;
            running = false;

            ExecutorService oldExecutor;
            synchronized (generationLock) {
                // Raising the generation under generationLock makes runMembersSend stop handing
                // out the old executor, and pendingSends is emptied with it.
                generation++;
                pendingSends.clear();
                oldExecutor = executor;
                executor = null;
            }

            if (oldExecutor != null) {
                oldExecutor.shutdownNow();
            }

            DatagramSocket timing = timingSocket;
            if (timing != null) {
                timing.close();
            }

            DatagramSocket control = controlSocket;
            if (control != null) {
                control.close();
            }

            Thread oldWorker = workerThread;
            workerThread = null;
            if (oldWorker != null) {
                oldWorker.interrupt();
            }

            // Nulling the caches makes sendAudio's null checks return early for the rest of this
            // session's life.
            controlSocket = null;
            timingSocket = null;
            retransmitCache = null;
            encryptedPacketCache = null;
            packetCache = null;
            timeReference = null;
            playbackAnchor = null;
        }
    }

    /**
     * Snapshots the generation first and creates the cached pool lazily, only while running and
     * while that generation is still current, so a reset between the two reads makes it return
     * without queueing. putIfAbsent allows one queued SendTask per sink; on rejection,
     * remove(sink, generation) drops only this call's own entry so a later call can queue again.
     */
    public final void runMembersSend(int protocolType) {
        long currentGeneration = generation;
        Executor currentExecutor = null;

        for (AirPlaySink sink : (CopyOnWriteArrayList<AirPlaySink>) (CopyOnWriteArrayList) listeners) {
            if (sink.state != ConnectionState.CONNECTED || sink.protocolType != protocolType) continue;

            if (currentExecutor == null) {
                synchronized (generationLock) {
                    if (running && currentGeneration == generation) {
                        if (executor == null || executor.isShutdown()) {
                            executor = Executors.newCachedThreadPool(new NamedThreadFactory(1, this));
                        }

                        currentExecutor = executor;
                    }
                }

                if (currentExecutor == null) return;
            }

            if (pendingSends.putIfAbsent(sink, currentGeneration) != null) continue;

            try {
                currentExecutor.execute(new SendTask(this, currentGeneration, sink, protocolType));
            } catch (RejectedExecutionException ignored) {
                pendingSends.remove(sink, currentGeneration);
            }
        }
    }

    /**
     * Swaps the executor out under the lock but calls shutdownNow outside it, so interrupting the
     * old tasks does not hold generationLock.
     */
    public final void resetGeneration() {
        ExecutorService oldExecutor;
        synchronized (generationLock) {
            generation++;
            pendingSends.clear();
            oldExecutor = executor;
            executor = null;
        }

        if (oldExecutor != null) {
            oldExecutor.shutdownNow();
        }
    }

    /**
     * True only for a listed, connected shared-playback sink with an id; handleConnectError
     * ignores everything else.
     */
    public final boolean isActiveMember(AirPlaySink sink) {
        return sink != null && sink.id != null && listeners.contains(sink) && isSharedPlayback(sink) && isConnected(sink);
    }

    /**
     * Collects every listener that isSameGroup accepts against the reference, sorted with
     * MemberComparator(0); findPrimaryMember's fallback to the first element depends on that
     * order.
     */
    public final ArrayList<AirPlaySink> getRelatedMembers(AirPlaySink reference) {
        ArrayList<AirPlaySink> members = new ArrayList();
        for (AirPlaySink sink : (CopyOnWriteArrayList<AirPlaySink>) (CopyOnWriteArrayList) listeners) {
            if (sink != null && reference.isSameGroup(sink)) {
                members.add(sink);
            }
        }

        members.sort(new MemberComparator(0));
        return members;
    }

    /**
     * Waits until no pair start is running, then claims busy only if it is free. Returns false
     * without claiming on interrupt, with the interrupt flag restored, or when busy is already
     * held; each true result must be matched by releaseBusy.
     */
    public final boolean acquireBusy() {
        synchronized (pairLock) {
            while (pairingInProgress) {
                try {
                    pairLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }

            if (busy) return false;

            busy = true;
            return true;
        }
    }

    /**
     * Sets busy directly instead of through acquireBusy: startPair calls this while its own
     * pairingInProgress is still set, and acquireBusy would wait on that flag. A scheduled
     * reconnect of the primary member is kept.
     */
    public final void disconnectKeepPair(ArrayList<AirPlaySink> members) {
        synchronized (pairLock) {
            busy = true;
        }

        AirPlaySink reconnectSink = findPrimaryMember(members);
        try {
            disconnectMembers(members, true, reconnectSink.reconnectScheduled ? reconnectSink : null);
        } finally {
            releaseBusy();
        }
    }

    /**
     * Delegates to hasMatchingSink with the CONNECTED state and no extra predicate.
     */
    @Override
    public final boolean isVolumeSupported() {
        return hasMatchingSink(ConnectionState.CONNECTED, null);
    }

    /**
     * The step comes from the "volume_steps" preference, default 5, negated to lower the volume.
     */
    @Override
    public final void decreaseVolume() {
        adjustVolume(-WeltaLorApplication.preferences.getInt("volume_steps", 5));
    }

    @Override
    public final void increaseVolume() {
        adjustVolume(WeltaLorApplication.preferences.getInt("volume_steps", 5));
    }

    /**
     * The disconnecting flag, set under this object's monitor, keeps a second call from starting
     * another pass; this method does not clear it. Errored sinks with a scheduled reconnect are
     * disconnected through SinkManager first, then the rest is handed to a named background
     * thread.
     */
    @Override
    public final void refreshSinks() {
        synchronized (this) {
            if (disconnecting) return;
            disconnecting = true;
        }

        for (AirPlaySink sink : (CopyOnWriteArrayList<AirPlaySink>) (CopyOnWriteArrayList) listeners) {
            if (sink != null && sink.state == STATE_ERROR && sink.reconnectScheduled) {
                SinkManager.disconnectSink(sink, true);
            }
        }

        new Thread(new DispatchRunnable(4, this),
                "weltalor-airplay-disconnect-all").start();
    }

    /**
     * Runs a stereo recovery pass only when no pair start, busy section or other recovery is under
     * way: the first errored stereo member whose partner is still active has its group
     * disconnected with reason "member-runtime-error", keeping the errored sink's reconnect if it
     * has one. recovering is cleared and waiters woken in finally, then stopIfIdle decides whether
     * the session ends.
     */
    @Override
    public final void stop() {
        boolean recoverStereoPair = false;
        synchronized (pairLock) {
            if (!recovering && !pairingInProgress && !busy) {
                recovering = true;
                recoverStereoPair = true;
            }
        }

        if (recoverStereoPair) {
            try {
                search:
                for (AirPlaySink sink : (CopyOnWriteArrayList<AirPlaySink>) (CopyOnWriteArrayList) listeners) {
                    if (sink == null || sink.state != STATE_ERROR || !sink.isStereoPair()) continue;

                    for (AirPlaySink member : getRelatedMembers(sink)) {
                        if (member != null && member != sink
                                && (member.state == ConnectionState.CONNECTED
                                || member.state == ConnectionState.CONNECTING
                                || member.state == STATE_DISCONNECTING
                                || member.reconnectScheduled)) {
                            disconnectWithReason(sink, true, "member-runtime-error",
                                    sink.reconnectScheduled ? sink : null);
                            // The labelled break ends both loops after one group is handled.
                            break search;
                        }
                    }
                }
            } finally {
                synchronized (pairLock) {
                    recovering = false;
                    pairLock.notifyAll();
                }
            }
        }

        stopIfIdle(null);
    }

    /**
     * Handles only type 1 buffers. The cache fields are read once into locals so a concurrent
     * stopIfIdle that nulls them cannot cause a null dereference mid-packet, and nothing is built
     * when no sink receives audio.
     */
    @Override
    public final void sendAudio(byte[] audioData, int length, int type) {
        if (type != 1) return;
        final LruCache packets = packetCache;
        final LruCache encryptedPackets = encryptedPacketCache;
        final LruCache retransmitPackets = retransmitCache;

        if (!running || packets == null || encryptedPackets == null || retransmitPackets == null) return;

        boolean hasTarget = false;
        for (AirPlaySink sink : (CopyOnWriteArrayList<AirPlaySink>) (CopyOnWriteArrayList) listeners) {
            if (receivesAudio(sink)) {
                hasTarget = true;
                break;
            }
        }

        if (!hasTarget) return;

        int currentFrame = frameCounter;
        int currentSeq = sequenceNumber;
        long currentFrameTime = getFrameTime();
        TimestampMapper mapper = timeReference;
        RtpAnchor anchor = playbackAnchor;
        int rtpTime;
        // With the shared anchor the timestamp is mapped from frame time; otherwise the difference
        // term is 0 unless frameCounter moves between the two reads, so rtpTime equals
        // rtpTimestamp. Example: rtpTimestamp 400000 gives rtpTime 400000.
        if (mapper != null && anchor != null) {
            rtpTime = anchor.computeTimestamp(currentFrameTime);
        } else {
            rtpTime = (int) ((rtpTimestamp & 0xFFFFFFFFL) + (currentFrameTime - getFrameTime()));
        }
        final int ssrc = syncSourceId;

        final byte[] plainPacket = new byte[length + 12];
        final byte[] header = new byte[12];
        // 0x80 is RTP version 2 with no padding, extension or CSRC; 0xE0 is payload type 0x60 with
        // the marker bit set, used on the first packet of a session when frameCounter is 0.
        header[0] = (byte) 0x80;
        header[1] = (byte) (currentFrame == 0 ? 0xE0 : 0x60);
        header[2] = (byte) (currentSeq >> 8);
        header[3] = (byte) currentSeq;
        writeInt32(rtpTime, header, 4);
        writeInt32(ssrc, header, 8);
        System.arraycopy(header, 0, plainPacket, 0, 12);
        System.arraycopy(audioData, 0, plainPacket, 12, length);

        // retransmitCache is filled only when some connected sink matches ConnectPredicate(0).
        final boolean needsCache = hasMatchingSink(ConnectionState.CONNECTED, new ConnectPredicate(0));

        // One encrypted copy serves all RAOP-fallback sinks. AES/CBC/NoPadding only takes whole
        // 16-byte blocks, so the tail goes out in clear. Example: length 1410 encrypts 1408 bytes
        // and copies the last 2 as they are. doFinal resets the cipher to its initial IV, so each
        // packet's chain starts from the session IV.
        byte[] cipherPacket = null;
        for (AirPlaySink sink : (CopyOnWriteArrayList<AirPlaySink>) (CopyOnWriteArrayList) listeners) {
            if (receivesAudio(sink) && sink.isRaopFallback()) {
                cipherPacket = new byte[length + 12];
                System.arraycopy(plainPacket, 0, cipherPacket, 0, 12);
                int encryptedLen = length - (length % 16);

                try {
                    aesCipher.doFinal(audioData, 0, encryptedLen, cipherPacket, 12);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

                System.arraycopy(audioData, encryptedLen, cipherPacket, encryptedLen + 12, length % 16);
                break;
            }
        }

        // A timing sync goes out on request and every 125 packets.
        if (timingPending || currentFrame % 125 == 0) {
            try {
                sendTimingSync();
            } catch (IOException ignored) {
            }

            timingPending = false;
        }

        if (cipherPacket != null) {
            encryptedPackets.put(currentSeq, cipherPacket);
        }

        // All caches are keyed by the sequence number as placed in the header, so a retransmit
        // lookup uses the same 16-bit value.
        packets.put(currentSeq, plainPacket);
        if (needsCache) {
            retransmitPackets.put(currentSeq, plainPacket);
        }

        // Each receiving sink gets its own bytes: protocol 3 sinks with a secretKey get a per-sink
        // encryption, also copied into artworkCache under the sequence number; RAOP-fallback sinks
        // get the shared AES copy; others get the plain packet. Sinks without a socket or resolved
        // address are skipped. An IOException becomes that sink's error, while any other exception
        // only skips it.
        for (AirPlaySink sink : (CopyOnWriteArrayList<AirPlaySink>) (CopyOnWriteArrayList) listeners) {
            IOException failure;

            try {
                if (!receivesAudio(sink)) continue;

                byte[] bytesToSend;
                int protocolType = sink.protocolType;
                if (protocolType == 3) {
                    PacketCipher secretKey = sink.secretKey;
                    if (secretKey != null) {
                        bytesToSend = secretKey.encrypt(plainPacket);
                        sink.artworkCache.put(currentSeq, Arrays.copyOf(bytesToSend, bytesToSend.length));
                    } else {
                        bytesToSend = plainPacket;
                    }
                } else if (sink.isRaopFallback()) {
                    bytesToSend = cipherPacket;
                } else {
                    bytesToSend = plainPacket;
                }

                DatagramSocket controlSock = sink.controlSocket;
                InetSocketAddress remoteAddress = sink.dataAddress;
                if (bytesToSend == null || controlSock == null || remoteAddress == null
                        || remoteAddress.isUnresolved()) {
                    continue;
                }

                reusablePacket.setData(bytesToSend);
                reusablePacket.setSocketAddress(remoteAddress);
                controlSock.send(reusablePacket);

                // endOffset and startOffset record the last sequence number and RTP timestamp
                // actually sent to this sink.
                sink.endOffset = currentSeq;
                sink.startOffset = rtpTime;
                continue;
            } catch (IOException e) {
                failure = e;
            } catch (Exception ignored) {
                continue;
            }

            sink.setError(failure);
        }

        // Counters advance once per call even when sends failed. The sequence number wraps 65535
        // to 0; rtpTimestamp grows by 352 frames and wraps through int overflow like the 32-bit
        // header field; frameCounter moves getFrameTime on by 352.
        ++sequenceNumber;
        if (sequenceNumber > DEFAULT_SEQUENCE_MAX) {
            sequenceNumber = 0;
        }

        rtpTimestamp += 352;
        ++frameCounter;
    }

    /**
     * Members of the pair named by activePairId are held back until startPair commits their shared
     * anchor.
     */
    public final boolean receivesAudio(AirPlaySink sink) {
        if (sink == null || sink.state != ConnectionState.CONNECTED) return false;

        final String currentActivePairId = activePairId;
        return currentActivePairId == null || !currentActivePairId.equals(sink.stereoPairId);
    }

    /**
     * Builds one SyncPoint and a barrier sized to the member count, then runs one ActionTask per
     * member on its own thread and waits for all. A wait interrupt or a task failure aborts the
     * barrier and gives the primary member an error if it has none. Returns null if any member
     * lost its connection; otherwise returns the barrier's anchor, not the local one.
     */
    public final SyncPoint playPairThreads(String pairId, ArrayList<AirPlaySink> members) {
        final SyncPoint anchor = buildSyncPoint();
        final StereoPairBarrier barrier = new StereoPairBarrier(this, pairId, members.size());
        final AtomicInteger threadCount = new AtomicInteger();
        final ExecutorService pairExecutor = Executors.newFixedThreadPool(members.size(),
                new NamedThreadFactory(0, threadCount));
        final ArrayList<Future<?>> futures = new ArrayList();

        try {
            for (final AirPlaySink member : members) {
                futures.add(pairExecutor.submit(new ActionTask(this, member, anchor, barrier, pairId)));
            }

            for (Future<?> future : futures) {
                // get() rethrows the first failure in submission order; tasks still running are
                // cancelled in finally.
                future.get();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            barrier.abort(e);
            final IOException interrupted = new IOException("Interrupted during AirPlay stereo pair playback start", e);
            AirPlaySink primary = findPrimaryMember(members);
            if (primary.error == null) {
                primary.setError(interrupted);
            }
        } catch (ExecutionException e) {
            barrier.abort(e.getCause());
            final IOException workerFailure = new IOException("AirPlay stereo pair playback worker failed", e.getCause());
            AirPlaySink primary = findPrimaryMember(members);
            if (primary.error == null) {
                primary.setError(workerFailure);
            }
        } finally {
            for (Future<?> future : futures) {
                if (!future.isDone()) {
                    future.cancel(true);
                }
            }

            // shutdownNow interrupts the worker threads; the wait is capped at one second so a
            // stuck worker cannot hold startPair.
            pairExecutor.shutdownNow();
            try {
                pairExecutor.awaitTermination(1L, TimeUnit.SECONDS);
            } catch (InterruptedException interruptedException) {
                Thread.currentThread().interrupt();
            }
        }

        for (AirPlaySink member : members) {
            if (!isConnected(member)) return null;
        }

        return barrier.anchor;
    }

    /**
     * Routes straight to disconnectMember, passing forceStop through.
     */
    @Override
    public final void setSinkConnected(SinkDevice device, boolean forceStop) {
        disconnectMember((AirPlaySink) device, forceStop);
    }

    /**
     * Stereo members are connected as a whole pair through startPair; any other sink goes through
     * the single-sink path below, which tries protocol fallbacks.
     */
    @Override
    public final void addSink(SinkDevice device) {
        AirPlaySink sink = (AirPlaySink) device;

        if (sink.isStereoPair()) {
            ArrayList<AirPlaySink> members;
            AirPlaySink blockedMember;
            int expectedCount;
            synchronized (pairLock) {
                // Quietly ignored while a pair start, busy section or recovery runs, or when a
                // member of the same pair is already connected or connecting.
                if (pairingInProgress || busy || recovering) return;

                String pairId = sink.stereoPairId;
                if (pairId != null) {
                    for (AirPlaySink listener : (CopyOnWriteArrayList<AirPlaySink>) (CopyOnWriteArrayList) listeners) {
                        if (listener != null && listener.isStereoPair()
                                && pairId.equals(listener.stereoPairId)
                                && (listener.state == ConnectionState.CONNECTED
                                || listener.state == ConnectionState.CONNECTING)) return;
                    }
                }

                members = getRelatedMembers(sink);
                blockedMember = null;
                // A restricted member whose transportMode type is 2 wins; otherwise the first
                // restricted member found is kept.
                for (AirPlaySink member : members) {
                    if (!member.transportMode.isRestricted()) continue;
                    if (member.transportMode.type == 2) {
                        blockedMember = member;
                        break;
                    }

                    if (blockedMember == null) {
                        blockedMember = member;
                    }
                }

                // At least 2 members are expected, so a stereoPairSize of 0 or 1 becomes 2.
                // pairingInProgress is set under the same lock as the checks above, so a second
                // addSink for this pair returns at the first test.
                expectedCount = Math.max(2, sink.stereoPairSize);
                if (members.size() == expectedCount && blockedMember == null) {
                    pairingInProgress = true;
                }
            }

            // pairingInProgress was not set on this path or the blocked path below, so there is
            // nothing to release before returning.
            if (members.size() != expectedCount) {
                sink.setError(new IllegalStateException(
                        "Stable AirPlay stereo pair connect requested but physical member count is not ready: pairId="
                                + sink.stereoPairId
                                + ", expectedMemberCount="
                                + expectedCount
                                + ", knownMemberCount="
                                + members.size()));
                return;
            }

            if (blockedMember != null) {
                RetryableException retry = new RetryableException(blockedMember.getDisplayName(),
                        blockedMember.transportMode);
                sink.fallbackMode = true;
                sink.setState(ConnectionState.CONNECTING);
                sink.setError(retry);
                return;
            }

            // The password comes from the first rule that matches: the sink itself if preferred
            // and usable, else the first preferred member with a usable password; then the first
            // member with a password marked "airplayPasswordKnownCorrect"; then the sink's own
            // usable password; then any member's. The chosen password is copied to members whose
            // own password is not marked correct. preferredPassword is cleared on every member in
            // finally, so a preference lasts one connect.
            if (!members.isEmpty()) {
                try {
                    AirPlaySink passwordOwner = null;
                    if (!sink.preferredPassword || getUsablePassword(sink) == null) {
                        for (AirPlaySink member : members) {
                            if (member.preferredPassword && getUsablePassword(member) != null) {
                                passwordOwner = member;
                                break;
                            }
                        }
                    } else {
                        passwordOwner = sink;
                    }

                    boolean preferredChoice = passwordOwner != null;
                    if (passwordOwner == null) {
                        for (AirPlaySink member : members) {
                            if (!member.passwordRejected && !AirPlaySink.isBlank(member.getPassword())
                                    && WeltaLorApplication.preferences.getBoolean("airplayPasswordKnownCorrect"
                                    + member.id, false) && getUsablePassword(member) != null) {
                                passwordOwner = member;
                                break;
                            }
                        }
                    }

                    if (passwordOwner == null && getUsablePassword(sink) != null) {
                        passwordOwner = sink;
                    }

                    if (passwordOwner == null) {
                        for (AirPlaySink member : members) {
                            if (getUsablePassword(member) != null) {
                                passwordOwner = member;
                                break;
                            }
                        }
                    }

                    if (passwordOwner != null) {
                        String selected = passwordOwner.getPassword();
                        for (AirPlaySink member : members) {
                            if (member == passwordOwner) continue;

                            boolean trusted = !member.passwordRejected && !AirPlaySink.isBlank(member.getPassword())
                                    && WeltaLorApplication.preferences.getBoolean("airplayPasswordKnownCorrect"
                                    + member.id, false);
                            if (trusted) continue;

                            // Example: when the choice did not come from a preferred member, a
                            // member that already rejected "abc" and still stores "abc" is not
                            // given "abc" again; a preferred choice overwrites it anyway.
                            boolean alreadyRejected = member.passwordRejected && selected.equals(member.getPassword());
                            if (!preferredChoice && alreadyRejected) continue;

                            member.storePassword(selected);
                        }
                    }
                } finally {
                    for (AirPlaySink member : members) {
                        member.preferredPassword = false;
                    }
                }
            }

            // startPair's finally clears the pairingInProgress flag set above.
            startPair(members);
            return;
        }

        // A restricted single sink gets the same CONNECTING state plus RetryableException as a
        // blocked pair.
        if (sink.transportMode.isRestricted()) {
            RetryableException retry = new RetryableException(sink.getDisplayName(), sink.transportMode);
            sink.fallbackMode = true;
            sink.setState(ConnectionState.CONNECTING);
            sink.setError(retry);
            return;
        }

        // Holds stopIfIdle off while the fallback connects below run, since each retry briefly
        // disconnects the sink; cleared in finally.
        sink.retryEligible = sink.supportsTransport(2) && sink.supportsTransport(3);
        sink.stopping = false;
        sink.cleanupNeeded = false;

        try {
            // stereoSetup survives only for a scheduled reconnect after an error.
            if (sink.state != STATE_ERROR || !sink.reconnectScheduled) {
                sink.stereoSetup = false;
            }

            sink.sinkInfo = new TaggedDispatcher(1, this);
            startSockets();
            int timingPort = timingSocket.getLocalPort();
            int controlPort = controlSocket.getLocalPort();
            sink.encryptedAesKey = encryptedAesKey;
            sink.aesIv = aesIvBase64;
            sink.timingPort = timingPort;
            sink.controlPort = controlPort;

            sink.getPreferredTransport();
            // Sets protocolType, and pairRequested for a remembered retry sink.
            chooseConnectMode(sink);
            if (sink.isStereoPair()) {
                sink.stereoSetup = true;
            }

            markRetryPending(sink);
            sink.connect();
            // Only acts when the first connect left an NTP session-setup error and
            // canFallbackToPair allows it.
            reconnectMember(sink, timingPort, controlPort);

            // A protocol 2 connect that failed on a sink that also supports type 3 is retried with
            // 3, unless the cause chain shows an AuthException, a RetryableException or a pairing
            // requirement.
            if (sink.state == STATE_ERROR) {
                int protocolType = sink.protocolType;
                boolean airplay2Supported = sink.supportsTransport(3);
                Exception error = sink.error;
                if (protocolType == 2 && airplay2Supported && error != null) {
                    boolean authFailure = false;
                    for (Throwable throwable = error; throwable != null; throwable = throwable.getCause()) {
                        if (throwable instanceof AuthException) {
                            authFailure = true;
                            break;
                        }
                    }

                    if (!authFailure && !isPairingRequiredError(error)) {
                        boolean retryLater = false;
                        for (Throwable throwable = error; throwable != null; throwable = throwable.getCause()) {
                            if (throwable instanceof RetryableException) {
                                retryLater = true;
                                break;
                            }
                        }

                        if (!retryLater) {
                            sink.disconnect(false, sequenceNumber, rtpTimestamp);
                            sink.protocolType = 3;
                            sink.encryptedAesKey = encryptedAesKey;
                            sink.aesIv = aesIvBase64;
                            sink.timingPort = timingPort;
                            sink.controlPort = controlPort;
                            sink.connect();
                            reconnectMember(sink, timingPort, controlPort);
                        }
                    }
                }
            }

            // Protocol 3 failure falls back to 2 when shouldRetryConnect allows it; stereo members
            // return instead, keeping their error for the pair logic.
            if (shouldRetryConnect(sink.protocolType, sink.supportsTransport(2), sink.error)) {
                if (sink.isStereoPair()) return;

                rememberPairRetry(sink);
                sink.disconnect(false, sequenceNumber, rtpTimestamp);
                sink.protocolType = 2;
                sink.encryptedAesKey = encryptedAesKey;
                sink.aesIv = aesIvBase64;
                sink.timingPort = timingPort;
                sink.controlPort = controlPort;
                sink.connect();
            }

            if (!isConnected(sink)) return;

            markRetryPending(sink);
            // Gives the sink a fresh SyncPoint; a failure there shows up as sink.error, checked
            // next.
            reconfigureMember(sink);

            // A shared-playback sink whose reconfigure failed gets one probing reconnect with
            // protocol 3, and may then fall back to type 2.
            if (sink.protocolType == 3 && sink.timingProtocol == 2 && sink.error != null) {
                sink.disconnect(false, sequenceNumber, rtpTimestamp);
                sink.protocolType = 3;
                sink.probing = true;
                sink.encryptedAesKey = encryptedAesKey;
                sink.aesIv = aesIvBase64;
                sink.timingPort = timingPort;
                sink.controlPort = controlPort;

                try {
                    markRetryPending(sink);
                    sink.connect();
                } finally {
                    sink.probing = false;
                }

                if (shouldRetryConnect(sink.protocolType, sink.supportsTransport(2), sink.error)) {
                    if (sink.isStereoPair()) return;

                    rememberPairRetry(sink);
                    sink.disconnect(false, sequenceNumber, rtpTimestamp);
                    sink.protocolType = 2;
                    sink.encryptedAesKey = encryptedAesKey;
                    sink.aesIv = aesIvBase64;
                    sink.timingPort = timingPort;
                    sink.controlPort = controlPort;
                    sink.connect();
                }

                if (!isConnected(sink)) return;

                markRetryPending(sink);
                reconfigureMember(sink);
            }

            // Last chance to fall back to type 2 if protocol 3 still carries an error after
            // reconfiguring.
            if (shouldRetryConnect(sink.protocolType, sink.supportsTransport(2), sink.error)) {
                if (sink.isStereoPair()) return;

                rememberPairRetry(sink);
                sink.disconnect(false, sequenceNumber, rtpTimestamp);
                sink.protocolType = 2;
                sink.encryptedAesKey = encryptedAesKey;
                sink.aesIv = aesIvBase64;
                sink.timingPort = timingPort;
                sink.controlPort = controlPort;
                sink.connect();

                if (!isConnected(sink)) return;

                markRetryPending(sink);
                reconfigureMember(sink);
            }

            if (!isConnected(sink)) return;

            // Reached only with the sink connected: resume shared sessions and request an
            // immediate sync.
            resetRtspSessions();
            timingPending = true;
        } finally {
            // The fallback is over; later errors are cleaned up by SinkManager again.
            sink.retryEligible = false;
            // cleanupNeeded is read once; the nested finally makes recoverFromError run even if
            // the cleanup disconnect throws, and stopIfIdle runs only when cleanup was requested.
            boolean cleanupNeeded = sink.cleanupNeeded;
            try {
                if (cleanupNeeded && sink.state == STATE_ERROR) {
                    sink.disconnect(false, sequenceNumber, rtpTimestamp);
                }
            } finally {
                sink.recoverFromError();
                if (cleanupNeeded) {
                    stopIfIdle(null);
                }
            }
        }
    }

    /**
     * Stereo sinks that support type 3 use it with stereoSetup. A sink preferring 3 and supporting
     * only 3 uses 3. Otherwise the preferred transport, replaced by selectTransport when it is 1
     * or unsupported, is used, unless the sink is in retryPairIds. Then a sink that
     * canFallbackToPair keeps 3 with pairRequested set, and any other uses 2, or the preferred
     * transport when 2 is unsupported.
     */
    public final synchronized void chooseConnectMode(AirPlaySink sink) {
        boolean stereoPair = sink.isStereoPair();
        int mode = 3;
        if (stereoPair && sink.supportsTransport(3)) {
            sink.protocolType = 3;
            sink.stereoSetup = true;
            return;
        }

        if (sink.getPreferredTransport() == 3 && !sink.supportsTransport(2) && sink.supportsTransport(3)) {
            sink.protocolType = 3;
            return;
        }

        int preferred = sink.getPreferredTransport();
        if (preferred == 1) {
            preferred = sink.selectTransport();
        }

        if (!sink.supportsTransport(preferred)) {
            preferred = sink.selectTransport();
        }

        final String key = sink.hardwareAddress != null ? sink.hardwareAddress : sink.id;
        if (key != null && retryPairIds.contains(key)) {
            if (canFallbackToPair(sink, preferred)) {
                sink.pairRequested = true;
            } else {
                mode = 2;
                if (!sink.supportsTransport(2)) {
                    mode = preferred;
                }
            }
        } else {
            mode = preferred;
        }

        sink.protocolType = mode;
    }

    /**
     * Unpauses the session of each connected shared-playback sink; an IOException from one sink is
     * ignored so the others still resume.
     */
    public final void resetRtspSessions() {
        for (AirPlaySink sink : (CopyOnWriteArrayList<AirPlaySink>) (CopyOnWriteArrayList) listeners) {
            if (!isSharedPlayback(sink) || !isConnected(sink)) continue;

            if (sink.session instanceof Airplay2Session) {
                try {
                    ((Airplay2Session) sink.session).setPaused(false);
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Each call builds a new SyncPoint from the current counters, so sinks reconfigured at
     * different times get different anchors.
     */
    public final void reconfigureMember(AirPlaySink sink) {
        SyncPoint anchor = buildSyncPoint();
        applyAnchor(sink, anchor, new TaggedDispatcher(0, anchor));
    }

    /**
     * The anchor fields are written before the session check, so a sink without a session still
     * gets them. After dispatch, syncPending makes the next sync packet start with 0x90, and the
     * sink becomes CONNECTED; any exception becomes the sink's error.
     */
    public final void applyAnchor(AirPlaySink sink, SyncPoint anchor, SyncCallback callback) {
        sink.sessionInfo = makeAnchor(sink, anchor);
        sink.endOffset = anchor.sequence;
        sink.startOffset = anchor.rtpTimestamp;
        if (sink.session == null) return;

        try {
            sink.session.dispatch(callback);
            sink.syncPending = true;
            sink.setState(ConnectionState.CONNECTED);
        } catch (Exception e) {
            sink.setError(e);
        }
    }

    // Playback starts 44352 frames (126 packets) ahead of the current position.
    public final SyncPoint buildSyncPoint() {
        // The sequence number is masked to 16 bits: 65500 + 126 = 65626 becomes 90. Without the
        // shared anchor the RTP value is rtpTimestamp + 44352, so 400000 becomes 444352.
        final long anchorTime = getFrameTime() + 44352L;
        final int anchorSeq = (sequenceNumber + 126) & 0xFFFF;
        TimestampMapper mapper = timeReference;
        RtpAnchor sharedAnchor = playbackAnchor;
        int anchorRtp;
        if (mapper != null && sharedAnchor != null) {
            anchorRtp = sharedAnchor.computeTimestamp(anchorTime);
        } else {
            anchorRtp = (int) ((rtpTimestamp & 0xFFFFFFFFL) + (anchorTime - getFrameTime()));
        }

        return new SyncPoint(anchorSeq, anchorRtp, anchorTime, 44352L);
    }

    public final RtpAnchor makeAnchor(AirPlaySink sink, SyncPoint anchor) {
        // A negative anchorTime is replaced by the current frame time; the same value fills both
        // time arguments of the RtpAnchor.
        long anchorTime = anchor.anchorTime < 0L ? getFrameTime() : anchor.anchorTime;
        return new RtpAnchor(sink.id, sink.protocolType, sink.timingProtocol, anchorTime, anchorTime, anchor.rtpTimestamp);
    }

    /**
     * Frame time is the number of frames handed out, computed in long so the product does not
     * overflow int; 1000 packets give 352000.
     */
    public final long getFrameTime() {
        return frameCounter * 352L;
    }

    /**
     * Captures the monotonic clock, frame time, NTP time and wall-clock nanoseconds at one moment,
     * so TimestampMapper can convert between them. The NTP fraction is milliseconds scaled to
     * 2^32: 500 ms gives 2147483648. floorDiv and floorMod keep the fraction non-negative for
     * negative millisecond values.
     */
    public final void initTiming() {
        long frameTime = getFrameTime();
        long nanos = SystemClock.elapsedRealtimeNanos();
        long currentTimeMillis = System.currentTimeMillis();
        // NTP time counts seconds from 1900.
        long seconds = Math.floorDiv(currentTimeMillis, 1000L) + 2208988800L;
        long ntpTime = (Math.floorMod(currentTimeMillis, 1000L) << 32) / 1000L & 0xFFFFFFFFL | seconds << 32;
        timeReference = new TimestampMapper(nanos, frameTime, ntpTime, currentTimeMillis * 1000000L);
        playbackAnchor = new RtpAnchor("airplay-shared", 1, 1, frameTime, frameTime, rtpTimestamp);
    }

    /**
     * With a mapper the given time is converted; without one the argument is unused and the
     * current wall clock is returned, shifted by ntpOffsetSeconds, with milliseconds times
     * 4294967, about 2^32/1000, as the fraction.
     */
    public final long toNtpTime(long time) {
        TimestampMapper mapper = timeReference;
        if (mapper != null) {
            return mapper.toSyncTime(time);
        }

        long currentTimeMillis = System.currentTimeMillis();
        long offset = ntpOffsetSeconds;
        return ((currentTimeMillis / 1000L + offset) << 32) + currentTimeMillis % 1000L * 4294967L;
    }

    /**
     * Stereo members are disconnected as a group via disconnectWithReason, and a non-forced
     * request for a member that already has an error is ignored. Single sinks lose their scheduled
     * reconnect only on a forced stop; shared sessions are resumed after, and stopIfIdle leaves
     * the sink itself out of the activity check when the stop is forced.
     */
    public final void disconnectMember(AirPlaySink sink, boolean forceStop) {
        if (sink.isStereoPair()) {
            if (!forceStop && sink.error != null) return;

            disconnectWithReason(sink, forceStop, "requested-disconnect", null);
            return;
        }

        boolean updatePlayback = isSharedPlayback(sink);
        if (forceStop) {
            sink.stopReconnect();
        }

        try {
            sink.disconnect(forceStop, sequenceNumber, rtpTimestamp);
            if (updatePlayback) {
                resetRtspSessions();
            }
        } finally {
            if (forceStop) {
                stopIfIdle(sink);
            } else {
                stopIfIdle(null);
            }
        }
    }

    /**
     * Each active stereo group is disconnected once, through the first member seen with a given
     * pairId; a stereo member without a pairId is disconnected on its own.
     */
    public final void disconnectAllMembers() {
        HashSet processedGroups = new HashSet();
        for (AirPlaySink sink : (CopyOnWriteArrayList<AirPlaySink>) (CopyOnWriteArrayList) listeners) {
            if (sink != null && (sink.state == ConnectionState.CONNECTED || sink.state == ConnectionState.CONNECTING
                    || sink.reconnectScheduled)) {
                if (!sink.isStereoPair() || sink.stereoPairId == null || processedGroups.add(sink.stereoPairId)) {
                    disconnectMember(sink, true);
                }
            }
        }
    }

    /**
     * A forced "requested-disconnect" during a pair start adds the pairId to cancelledPairIds, so
     * startPair aborts at its next check. The members are disconnected only if acquireBusy
     * succeeds. In finally the cancellation broadcasts the members' state and removes the pairId
     * again.
     */
    public final void disconnectWithReason(AirPlaySink sink, boolean forceStop, String reason, AirPlaySink primarySink) {
        ArrayList<AirPlaySink> members = getRelatedMembers(sink);
        boolean acquired = false;
        boolean cancelPair = forceStop && "requested-disconnect".equals(reason);

        if (cancelPair) {
            String pairId = sink.stereoPairId;
            synchronized (pairLock) {
                if (pairingInProgress && pairId != null) {
                    cancelledPairIds.add(pairId);
                }
            }
        }

        try {
            if (acquireBusy()) {
                acquired = true;
                disconnectMembers(members, forceStop, primarySink);
            }
        } finally {
            if (acquired) {
                releaseBusy();
            }

            if (cancelPair) {
                abortMembers(members);
                synchronized (pairLock) {
                    cancelledPairIds.remove(sink.stereoPairId);
                }
            }
        }
    }

    /**
     * Two passes: the first cancels reconnects, except the primarySink's scheduled one, and on a
     * forced stop marks members DISCONNECTING before any blocking disconnect starts. The second
     * disconnects each member still active, passing forceStop false for the kept primary. Shared
     * sessions are resumed if any member used shared playback.
     */
    public final void disconnectMembers(ArrayList<AirPlaySink> members, boolean forceStop, AirPlaySink primarySink) {
        boolean shouldResetPlayback = false;

        for (AirPlaySink sink : members) {
            boolean keepReconnect = sink == primarySink && sink.reconnectScheduled;
            if (!keepReconnect) {
                sink.stopReconnect();
            }

            shouldResetPlayback |= isSharedPlayback(sink);
            if (forceStop && !keepReconnect && sink != null
                    && (sink.state == ConnectionState.CONNECTED || sink.state == ConnectionState.CONNECTING
                    || sink.state == STATE_ERROR || sink.reconnectScheduled)) {
                sink.setState(STATE_DISCONNECTING);
            }
        }

        for (AirPlaySink sink : members) {
            if (sink.state == ConnectionState.CONNECTED || sink.state == ConnectionState.CONNECTING
                    || sink.state == STATE_DISCONNECTING || sink.state == STATE_ERROR
                    || sink.reconnectScheduled) {
                boolean dispatchStop = sink != primarySink || !sink.reconnectScheduled ? forceStop : false;
                sink.disconnect(dispatchStop, sequenceNumber, rtpTimestamp);
            }
        }

        if (shouldResetPlayback) {
            resetRtspSessions();
        }
    }

    /**
     * Sends one sync packet per sink with a control address. The sync timestamp is the target
     * minus the buffer and device delay in frames: with the default 2.0 s buffer (88200 frames), a
     * 0.1 s delay (4410) and target 500000, it is 407390. Shared-playback sinks get a 28-byte
     * packet, others 20 bytes.
     */
    public final void sendTimingSync() throws IOException {
        int bufferFrames = (int) (WeltaLorApplication.preferences.getFloat("buffer_time", 2.0F) * SAMPLE_RATE);
        long now = SystemClock.elapsedRealtimeNanos();

        for (AirPlaySink sink : (CopyOnWriteArrayList<AirPlaySink>) (CopyOnWriteArrayList) listeners) {
            InetSocketAddress remoteAddress = sink.controlAddress;
            if (remoteAddress == null) continue;

            TimestampMapper mapper = timeReference;
            RtpAnchor sinkAnchor = sink.sessionInfo;
            int targetRtp;
            // The target comes from the sink's own anchor when it has one, otherwise from the
            // shared anchor, otherwise from rtpTimestamp directly.
            if (mapper != null && sinkAnchor != null) {
                targetRtp = sinkAnchor.computeTimestamp(getFrameTime());
            } else {
                long targetFrame = getFrameTime();
                TimestampMapper sharedMapper = timeReference;
                RtpAnchor sharedAnchor = playbackAnchor;
                if (sharedMapper != null && sharedAnchor != null) {
                    targetRtp = sharedAnchor.computeTimestamp(targetFrame);
                } else {
                    long currentFrame = getFrameTime();
                    targetRtp = (int) ((rtpTimestamp & 4294967295L) + (targetFrame - currentFrame));
                }
            }

            int syncRtp = targetRtp - bufferFrames - (int) (sink.getDeviceDelay() * SAMPLE_RATE);
            byte[] payload;
            if (isSharedPlayback(sink)) {
                payload = new byte[28];
                payload[0] = (byte) (sink.syncPending ? 0x90 : 0x80);
                payload[1] = (byte) 0xD7;
                payload[2] = 0;
                payload[3] = (byte) 0x06;
                writeInt32(syncRtp, payload, 4);

                boolean hasSharedPtp;
                synchronized (SharedPtpSender.LOCK) {
                    hasSharedPtp = SharedPtpSender.instance != null;
                }

                long clockTime;
                // With a shared PTP sender the raw monotonic nanoseconds are written; otherwise
                // they are moved onto the wall-clock nanosecond scale captured by initTiming.
                if (hasSharedPtp) {
                    clockTime = now;
                } else {
                    TimestampMapper clockMapper = timeReference;
                    if (clockMapper != null) {
                        clockTime = clockMapper.anchorWallTime + (now - clockMapper.anchorNanos);
                    } else {
                        clockTime = now;
                    }
                }

                writeInt64(8, clockTime, payload);
                // Bytes 16..19 carry targetRtp minus 11025, so a target of 500000 writes 488975.
                writeInt32(targetRtp - 11025, payload, 16);
                // The sink's clock identity is used when set; otherwise the shared sender's, or 0
                // if there is none.
                long sourceClock = sink.clockIdentity;
                if (sourceClock == 0L) {
                    synchronized (SharedPtpSender.LOCK) {
                        SharedPtpSender endpoint = SharedPtpSender.instance;
                        sourceClock = endpoint != null ? endpoint.clockIdentity : 0L;
                    }
                }

                writeInt64(20, sourceClock, payload);
            } else {
                payload = new byte[20];
                payload[0] = (byte) (sink.syncPending ? 0x90 : 0x80);
                payload[1] = (byte) 0xD4;
                payload[2] = 0;
                payload[3] = (byte) 0x07;
                writeInt32(syncRtp, payload, 4);
                TimestampMapper ntpMapper = timeReference;
                long ntpTime;
                // The 20-byte form carries the NTP time of now at bytes 8..15 and the unadjusted
                // target at 16..19.
                if (ntpMapper != null) {
                    ntpTime = ntpMapper.toSyncTime(now);
                } else {
                    long currentTimeMillis = System.currentTimeMillis();
                    long seconds = Math.floorDiv(currentTimeMillis, 1000L) + 2208988800L;
                    long remainderMillis = Math.floorMod(currentTimeMillis, 1000L);
                    long fraction = (remainderMillis << 32) / 1000L & 0xFFFFFFFFL;
                    ntpTime = fraction | seconds << 32;
                }

                writeInt64(8, ntpTime, payload);
                writeInt32(targetRtp, payload, 16);
            }

            DatagramPacket packet = new DatagramPacket(payload, payload.length);
            packet.setSocketAddress(remoteAddress);
            timingSocket.send(packet);
            // Cleared only after a successful send; an IOException from send propagates, leaving
            // the flag set and ending this round for the sinks after it.
            sink.syncPending = false;
        }
    }

    /**
     * Matches a packet's source to a sink. An exact socket address match on controlAddress returns
     * kind 1. Otherwise one connected protocol 2 sink with the same IP returns kind 2, two or more
     * return kind 3, and a null, unresolved or unmatched source returns kind 4.
     */
    public static MemberMatch findMemberByAddress(CopyOnWriteArrayList<AirPlaySink> sinks,
            InetSocketAddress sourceAddress) {
        if (sourceAddress == null) {
            return new MemberMatch(null, 4, 1);
        }

        for (AirPlaySink sink : sinks) {
            if (sourceAddress.equals(sink.controlAddress)) {
                return new MemberMatch(sink, 1, 1);
            }
        }

        if (sourceAddress.isUnresolved()) {
            return new MemberMatch(null, 4, 1);
        }

        AirPlaySink matchedSink = null;
        for (AirPlaySink sink : sinks) {
            InetSocketAddress sinkAddress = sink.controlAddress;
            if (sink.state == ConnectionState.CONNECTED && sink.protocolType == 2
                    && sinkAddress != null && !sinkAddress.isUnresolved()
                    && sourceAddress.getAddress().equals(sinkAddress.getAddress())) {
                if (matchedSink != null) {
                    return new MemberMatch(null, 3, 1);
                }

                matchedSink = sink;
            }
        }

        if (matchedSink != null) {
            return new MemberMatch(matchedSink, 2, 1);
        }

        return new MemberMatch(null, 4, 1);
    }

    // Turns a timing request (0xD2) into a timing reply (0xD3) in place.
    public static boolean handleTimingPacket(AirPlayOutput self, byte[] packet, long receiveTime, long sendTime) {
        // Anything shorter than 32 bytes, or without 0x80 and 0xD2 as its first two bytes, is
        // rejected untouched.
        if (packet.length < 32 || packet[0] != (byte) 0x80 || packet[1] != (byte) 0xD2) return false;

        // The peer's transmit time sits at bytes 24..31, read as two unsigned halves.
        long origin = (readUint32(24, packet) << 32) + (readUint32(28, packet) & 0xFFFFFFFFL);

        // Without a mapper, the first request fixes ntpOffsetSeconds as peer NTP seconds minus
        // local Unix seconds: a peer at 5000 and a local clock at 2000 give 3000. The check
        // repeats inside the lock so two racing requests set it once.
        if (self.timeReference == null) {
            synchronized (self) {
                if (self.ntpOffsetSeconds == 0L) {
                    self.ntpOffsetSeconds = (origin >>> 32) - System.currentTimeMillis() / 1000L;
                }
            }
        }

        packet[1] = (byte) 0xD3;
        // The peer's transmit time must move to bytes 8..15 before bytes 24..31 are overwritten
        // with our send time; receive time goes into 16..23.
        System.arraycopy(packet, 24, packet, 8, 8);
        writeInt64(16, self.toNtpTime(receiveTime), packet);
        writeInt64(24, self.toNtpTime(sendTime), packet);
        return true;
    }
}
