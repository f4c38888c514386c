/*
 * Holds the discovery, pairing and session state of one AirPlay receiver and drives its
 * connection. connect builds an Airplay2Session when protocolType is 3 and a RaopSession
 * otherwise, stores it in session, registers the sink with a DacpServer shared by all instances,
 * and opens a control socket. disconnect removes that registration, tears the session down and
 * clears the per-session keys, addresses and socket. Volume, mute, artwork and metadata calls
 * reach the current session only when the capabilities announced for the active protocol allow
 * them. Stereo pair members are found by matching stereoPairId across all AirPlaySink instances,
 * and aliases, pairing and password flags persist in shared preferences keyed by id.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import app.dalnenor.raop.DacpServer;
import app.weltalor.WeltaLorApplication;
import app.weltalor.sinks.SinkManager;

import com.apple.dnssd.DNSSDService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;

public final class AirPlaySink extends SinkDevice {
    /**
     * Created lazily by the first successful connect under the class lock and shared by every
     * instance; disconnect removes this sink's entry from its registrations by instanceHash.
     */
    public static DacpServer zeroconf;
    public String serverName;
    public String hostName;
    public DatagramSocket controlSocket;
    public String deviceModel;
    public String aesIv;
    public String encryptedAesKey;
    public volatile boolean enabled = true;
    public boolean reconnectStarted;
    public boolean supportsPairing;
    public boolean metadataSupported;
    public boolean volumeSupportedFlag;
    public boolean coverArtSupported;
    public boolean airplay2Enabled;
    public boolean passwordRequired;
    public boolean pinRequired;
    public String hardwareAddress;
    public boolean stereoPairPrimary;
    public boolean pairingForced;
    public String pairingKey;
    public Boolean lastPairingResult;
    public Boolean supportsEncryption;
    public Boolean supportsAlac;
    public Boolean supportsAac;
    public Boolean supportsPcm;
    public Boolean progressAllowed;
    public Boolean volumeControlAllowed;
    public Integer lastSeenVersion;
    public int lastVolume;
    public RtpAnchor sessionInfo;
    public InetSocketAddress controlAddress;
    public InetSocketAddress dataAddress;
    public final String instanceId;
    public final long instanceHash;
    public int timingPort;
    public int controlPort;
    /**
     * Passed to session.onRequest after the handshake, as endOffset first and startOffset second.
     */
    public int startOffset;
    public int endOffset;
    public boolean stopping;
    public boolean legacyReady;
    public boolean reconnectPending;
    public boolean airplay2Ready;
    public boolean rtpActive;
    public boolean stereoPairValid;
    public int stereoPairSize;
    public String connectedAddress;
    public PacketCipher secretKey;
    /**
     * Emptied on every setSecretKey call, including the null key set during disconnect.
     */
    public final LruCache artworkCache = new LruCache(1000);
    public int timingProtocol = 1;
    public boolean dirty = false;
    public Boolean metadataAllowed;
    public Boolean artworkAllowed;
    public long clockIdentity;
    public volatile boolean stopRequested;
    public volatile boolean pairRequested;
    /**
     * While set and the state is ERROR, state broadcasts and notification updates are held back
     * until recoverFromError sends them.
     */
    public volatile boolean recoveryRequested;
    public boolean passwordKnownCorrect;
    public CommandListener session;
    /**
     * 3 selects the AirPlay 2 session and its capability rules; any other value takes the RAOP
     * paths.
     */
    public int protocolType = 2;
    /**
     * A positive per-protocol priority replaces the base priority in getPriority; zero or less
     * falls back to it.
     */
    public int raopPriority;
    public int airplay2Priority;
    public TaggedDispatcher sinkInfo;
    public SessionPhase sessionPhase;
    public static final String SINK_PREFIX = "AirPlay";
    public boolean raopReady;
    public String stereoPairId;
    public String stereoPairName;
    public String protocolVersion;
    /**
     * The access control the receiver announces; open until discovery says otherwise.
     */
    public AirPlayMode transportMode = new AirPlayMode(1, null, null);
    public boolean stereoSetup;
    public boolean probing;
    public boolean preferredPassword;
    public boolean syncPending;
    /**
     * Set while AirPlayOutput may still switch this sink to the other transport; an error in that
     * time only sets cleanupNeeded and is cleaned up when the fallback ends.
     */
    public volatile boolean retryEligible;
    public volatile boolean cleanupNeeded;
    public boolean onlyRaop;
    public boolean raopSupportsProgress;
    public boolean matchAirplay;
    public int airPlayPort;
    public String groupUuid;
    public Boolean groupPossible;
    public String groupLeaderId;
    public boolean volumeControlOverridden;
    public boolean textMetaOverridden;
    public boolean artworkMetaOverridden;

    public AirPlaySink(String id) {
        super(id);
        this.legacyReady = false;
        this.sessionPhase = SessionPhase.INITIAL;
        // Random 16-digit hex id identifying this sink instance
        Random random = new Random();
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append("0123456789ABCDEF".charAt(random.nextInt(16)));
        }
        this.instanceId = sb.toString();
        // Keys this sink's service entry in DacpServer.registrations, which disconnect removes.
        this.instanceHash = Math.abs(this.instanceId.hashCode());
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Maps the per-sink preference: AUTO gives 1, RAOP 2, AIRPLAY2 3. A missing key reads as AUTO,
     * and an unknown name throws inside the try and also yields 1.
     */
    public final int getPreferredTransport() {
        String modeName = WeltaLorApplication.preferences.getString("preferredTransportMode" + this.id, "AUTO");
        int mode = 0;
        try {
            if (modeName != null) {
                if (modeName.equals("AUTO")) {
                    mode = 1;
                } else if (modeName.equals("RAOP")) {
                    mode = 2;
                } else if (modeName.equals("AIRPLAY2")) {
                    mode = 3;
                } else {
                    throw new IllegalArgumentException("No enum constant app.weltalor.sinks.airplay.AirPlayTransportMode.".concat(modeName));
                }
            } else {
                throw new NullPointerException("Name is null");
            }
            return mode;
        } catch (Exception unused) {
            return 1;
        }
    }

    /**
     * With airplay2Ready and airplay2Enabled true and no stored credentials the result is 3.
     * Otherwise, if both transports are ready the global preference decides (1 gives 3, else 2);
     * if AirPlay 2 is not ready it is 2; a device ready only for AirPlay 2 still gets 3.
     */
    public final int selectTransport() {
        boolean supportsTransport = supportsTransport(2);
        if (!this.airplay2Ready || !this.airplay2Enabled || hasHardwareAddress()) {
            if (supportsTransport && this.airplay2Ready) {
                return WeltaLorApplication.preferences.getInt("airplay_preferred_transport_mode", 0) == 1 ? 3 : 2;
            }
            if (!this.airplay2Ready) {
                return 2;
            }
        }
        return 3;
    }

    public final boolean isRaopFallback() {
        // True when the sink runs a non-AirPlay-2 protocol and the legacy path has been marked
        // ready.
        return this.protocolType != 3 && this.legacyReady;
    }

    @Override
    public final boolean isSupported() {
        return true;
    }

    @Override
    public final int getPriority() {
        if (this.protocolType == 3) {
            if (this.airplay2Priority > 0) {
                return this.airplay2Priority;
            }
        } else {
            if (this.raopPriority > 0) {
                return this.raopPriority;
            }
        }
        return this.priority;
    }

    @Override
    public final Class getSinkClass() {
        return AirPlayOutput.class;
    }

    @Override
    public final String getPrefix() {
        return SINK_PREFIX;
    }

    @Override
    public final boolean supportsMute() {
        if (this.protocolType == 3) {
            // Only an explicit false from the receiver disables mute; null counts as allowed, and
            // RAOP always allows it.
            if (this.volumeControlAllowed != null && !this.volumeControlAllowed) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean supportsVolumeCommand() {
        if (this.protocolType == 3) {
            if (this.volumeControlAllowed != null && !this.volumeControlAllowed) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void updateNotification() {
        // Skipped only while a recovery is pending in ERROR, so a failure that may still be
        // retried is not shown to the user yet.
        if (!this.recoveryRequested || this.state != ConnectionState.ERROR) {
            super.updateNotification();
        }
    }

    @Override
    public final void broadcastStateChange() {
        if (!this.recoveryRequested || this.state != ConnectionState.ERROR) {
            super.broadcastStateChange();
        }
    }

    @Override
    public final boolean isUnpaired() {
        if (this.protocolType == 3) {
            // For AirPlay 2, unpaired means pairing is enabled and loadCredentials has nothing for
            // the hardware address.
            return this.airplay2Enabled && !hasHardwareAddress();
        }
        if (this.pinRequired) {
            // With a PIN required, a sink with muteSupported and pairing not forced reports
            // paired; otherwise it depends on the devicePaired preference key.
            return this.muteSupported && !this.pairingForced ? false : !isPaired();
        } else {
            return super.isUnpaired();
        }
    }

    @Override
    public final boolean isPairingRequired() {
        if (this.protocolType == 3) {
            return this.airplay2Enabled;
        }
        return this.pairingRequired;
    }

    @Override
    public final void sendMute(boolean muted) {
        // Local copy so a concurrent disconnect nulling session cannot cause a null dereference
        // between the check and the call.
        CommandListener airPlayTransport = this.session;
        if (airPlayTransport != null) {
            airPlayTransport.onFlag(muted);
        }
    }

    @Override
    public final void sendVolume(int volume) {
        if (this.session != null) {
            // Each volume change runs on its own new thread, so this returns without waiting for
            // the session to send it.
            new Thread(new IntValueTask(this, volume, 1)).start();
        }
    }

    @Override
    public final void stopReconnect() {
        super.stopReconnect();
        this.reconnectStarted = false;
        this.reconnectPending = false;
    }

    @Override
    public final String getAlias() {
        // A pair alias stored under the pair id wins, then the name the pair announces, then the
        // device's own alias.
        if (isStereoPair()) {
            String pairAlias = WeltaLorApplication.preferences.getString("deviceAliasAirPlayStereoPair" + this.stereoPairId, null);
            if (!isBlank(pairAlias)) {
                return pairAlias;
            }
            if (!isBlank(this.stereoPairName)) {
                return this.stereoPairName;
            }
        }
        return super.getAlias();
    }

    @Override
    public final void setAlias(String name) {
        if (isStereoPair()) {
            // Stored under the pair id rather than the sink id, so every member of the pair shows
            // the same alias.
            WeltaLorApplication.preferences.edit().putString("deviceAliasAirPlayStereoPair" + this.stereoPairId, name).apply();
            Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_UPDATED_SINKS");
            BroadcastHelper.send(intent, intent);
            return;
        }
        super.setAlias(name);
    }

    @Override
    public final void storePassword(String password) {
        super.storePassword(password);
        // A newly stored password is no longer known to be correct until a later connect succeeds
        // with it.
        this.passwordKnownCorrect = false;
        WeltaLorApplication.preferences.edit().remove("airplayPasswordKnownCorrect" + this.id).commit();
    }

    /**
     * For a pair member with device alias "Kitchen" and pair alias "Living Room", this returns
     * "Kitchen (Living Room)". Outside a pair the order is alias, then host, then id.
     */
    public final String getDisplayName() {
        if (isStereoPair()) {
            // super.getAlias is this device's own alias, while getAlias resolves the pair alias.
            String alias = super.getAlias();
            String alias2 = getAlias();
            if (!isBlank(alias)) {
                if (isBlank(alias2) || alias.equals(alias2)) {
                    return alias;
                }
                return alias + " (" + alias2 + ")";
            }
            if (!isBlank(alias2)) {
                return alias2;
            }
        }
        return getAlias() != null && !getAlias().trim().isEmpty() ? getAlias() : (this.host == null || this.host.trim().isEmpty()) ? this.id : this.host;
    }

    /**
     * True only when the stored address yields a non-blank result from loadCredentials.
     */
    public final boolean hasHardwareAddress() {
        if (this.hardwareAddress != null) {
            String credentials = PairSetupController.loadCredentials(this.hardwareAddress);
            return credentials != null && !credentials.trim().isEmpty();
        }
        return false;
    }

    public final boolean isPaired() {
        return WeltaLorApplication.preferences.contains("devicePaired" + this.id);
    }

    public final void unpair() {
        // The lock keeps clearing pairingKey and the preference removal together with respect to
        // other code synchronized on this sink; commit writes synchronously.
        synchronized (this) {
            this.pairingKey = null;
            SharedPreferences.Editor edit = WeltaLorApplication.preferences.edit();
            edit.remove("devicePaired" + this.id);
            edit.remove("devicePairing" + this.id);
            edit.commit();
        }
    }

    public final ArrayList getGroupMembers() {
        if (!isStereoPair()) {
            return new ArrayList();
        }
        ArrayList arrayList = new ArrayList();
        // Scans all AirPlay sinks including this one, so a valid pair's list contains this sink
        // too.
        Iterator it = SinkManager.getSinksOfType(AirPlaySink.class).iterator();
        while (it.hasNext()) {
            AirPlaySink airPlaySink = (AirPlaySink) it.next();
            if (isSameGroup(airPlaySink)) {
                arrayList.add(airPlaySink);
            }
        }
        return arrayList;
    }

    @Override
    public final void adjustVolume(int volume) {
        ArrayList groupMembers = getGroupMembers();
        // Fewer than two members means a lone device, which takes the volume through setVolume
        // directly.
        if (groupMembers.size() < 2) {
            setVolume(volume);
        } else if (canSetVolume()) {
            // Clamped to 0..100, so 120 becomes 100 and -5 becomes 0, and applied to each member
            // only when every member supports volume.
            int max = Math.max(Math.min(volume, 100), 0);
            Iterator it = groupMembers.iterator();
            while (it.hasNext()) {
                ((AirPlaySink) it.next()).setVolume(max);
            }
        }
    }

    @Override
    public final boolean canSetVolume() {
        ArrayList groupMembers = getGroupMembers();
        if (groupMembers.size() < 2) {
            return supportsVolume();
        }
        Iterator it = groupMembers.iterator();
        while (it.hasNext()) {
            if (!((AirPlaySink) it.next()).supportsVolume()) {
                return false;
            }
        }
        return true;
    }

    public final boolean isSameGroup(AirPlaySink airPlaySink) {
        // Both sinks must be valid stereo pairs with an equal non-null pair id; a null argument
        // gives false.
        return (airPlaySink == null || !isStereoPair() || !airPlaySink.isStereoPair() || this.stereoPairId == null || !this.stereoPairId.equals(airPlaySink.stereoPairId)) ? false : true;
    }

    public final boolean isConnectedDevice() {
        return this.connectedAddress != null && this.connectedAddress.equals(this.hardwareAddress);
    }

    public final boolean isRestricted() {
        return this.passwordRequired || this.pinRequired;
    }

    public final boolean isStereoPair() {
        // A pair id with stereoPairValid but a size of 1 is still not a stereo pair.
        return this.stereoPairId != null && !this.stereoPairId.trim().isEmpty() && this.stereoPairValid && this.stereoPairSize >= 2;
    }

    public final void recoverFromError() {
        // The flag is read before it is cleared, so the held-back ERROR broadcast and notification
        // are sent once and later ones are no longer suppressed.
        boolean recoveryDue = this.recoveryRequested && this.state == ConnectionState.ERROR;
        this.recoveryRequested = false;
        if (recoveryDue) {
            this.stateChanged = false;
            super.broadcastStateChange();
            super.updateNotification();
        }
    }

    public final void setSecretKey(SecretBytes secretBytes) {
        // The cipher gets its own copy of the key bytes; a null argument clears the key.
        this.secretKey = secretBytes != null ? new PacketCipher(Arrays.copyOf(secretBytes.bytes, secretBytes.bytes.length)) : null;
        this.artworkCache.evictAll();
    }

    public final void setTimingProtocol(int protocol) {
        // 0 is stored as 1, so timingProtocol never holds 0 through this setter.
        this.timingProtocol = protocol == 0 ? 1 : protocol;
    }

    public final void forgetPassword() {
        // Marks the stored password as rejected and drops the remembered correctness, so connect
        // will not mark it correct again while passwordRejected stays set.
        this.passwordRejected = true;
        this.passwordKnownCorrect = false;
        WeltaLorApplication.preferences.edit().remove("airplayPasswordKnownCorrect" + this.id).commit();
    }

    public final boolean supportsTransport(int transport) {
        if (transport != 3) {
            // Any transport other than 3 counts as supported when RAOP is ready or AirPlay 2 is
            // not, so a device with neither flag counts as RAOP-capable.
            return this.raopReady || !this.airplay2Ready;
        }
        return this.airplay2Ready;
    }

    public final void connect() {
        boolean retried = false;
        try {
            setState(ConnectionState.CONNECTING);
            // A new session object is built on each pass, so a retried handshake never reuses a
            // failed one.
            while (true) {
                if (this.protocolType == 3) {
                    this.session = new Airplay2Session(this);
                } else {
                    this.session = new RaopSession(this);
                }
                try {
                    this.session.onFinish();
                    break;
                } catch (LegacyVerificationException e) {
                    // A paired RAOP device gets one more attempt
                    if (this.protocolType != 2 || !isPaired() || retried) {
                        // Any other verification failure ends in the outer catch, which sets the
                        // error state.
                        throw e;
                    }
                    retried = true;
                }
            }
            // The class lock lets concurrent connects create only one DacpServer; a constructor
            // IOException leaves it null, the next registerService then fails and is swallowed,
            // and the connection continues unregistered.
            synchronized (AirPlaySink.class) {
                try {
                    if (zeroconf == null) {
                        zeroconf = new DacpServer();
                    }
                } catch (IOException unused) {
                }
            }
            try {
                zeroconf.registerService(this);
            } catch (Throwable unused3) {
            }
            this.session.onRequest(this.endOffset, this.startOffset);
            // The password is remembered as correct only after the handshake succeeded with a
            // non-blank password that was not rejected.
            if (this.muteSupported && !this.passwordRejected && !isBlank(getPassword())) {
                WeltaLorApplication.preferences.edit().putBoolean("airplayPasswordKnownCorrect" + this.id, true).commit();
                this.passwordKnownCorrect = true;
            }
            // Opened last, so any earlier failure leaves controlSocket null and ends in setError.
            this.controlSocket = new DatagramSocket();
        } catch (Exception e2) {
            setError(e2);
        }
    }

    @Override
    public final void sendArtwork(byte[] image) throws IOException {
        boolean allowed;
        if (this.protocolType == 3) {
            // AirPlay 2 treats an unknown permission as allowed but also needs CONNECTED below;
            // RAOP depends only on artworkSupported, whatever the state.
            allowed = this.artworkAllowed == null || this.artworkAllowed;
        } else {
            allowed = this.artworkSupported;
        }
        if (!allowed || (this.protocolType == 3 && this.state != ConnectionState.CONNECTED)) {
            return;
        }
        if (this.session != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            // Bytes that do not decode as an image are dropped silently.
            if (bitmap == null) {
                return;
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Every image is re-encoded as JPEG at quality 100 whatever its input format, and the
            // bitmap is recycled once the bytes are taken.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] jpeg = byteArrayOutputStream.toByteArray();
            bitmap.recycle();
            try {
                this.session.onData(jpeg);
            } catch (Exception e) {
                // Session errors reach the caller as IOException.
                throw new IOException(e);
            }
        }
    }

    @Override
    public final void sendMetadata(String artist, String album, String title) {
        boolean allowed;
        if (this.protocolType == 3) {
            allowed = this.metadataAllowed == null || this.metadataAllowed;
        } else {
            // RAOP metadata is gated by iconSet, not by metadataSupported.
            allowed = this.iconSet;
        }
        if (!allowed || (this.protocolType == 3 && this.state != ConnectionState.CONNECTED)) {
            return;
        }
        if (this.session != null) {
            ArrayList items = new ArrayList();
            // Only non-null fields are added, so with all three null an empty listing item is
            // still sent.
            DmapListing listing = new DmapListing("mlit", "dmap.listingitem");
            listing.items = items;
            if (artist != null) {
                DmapField field = new DmapField("asar", "daap.songartist");
                field.value = artist;
                items.add(field);
            }
            if (album != null) {
                DmapField field2 = new DmapField("asal", "daap.songalbum");
                field2.value = album;
                items.add(field2);
            }
            if (title != null) {
                DmapField field3 = new DmapField("minm", "dmap.itemname");
                field3.value = title;
                items.add(field3);
            }
            // Encoding or sending failures are swallowed, so metadata is best effort.
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(255);
                DmapWriter dmapWriter = new DmapWriter(byteArrayOutputStream, 0);
                dmapWriter.write(listing);
                dmapWriter.close();
                this.session.onPayload(byteArrayOutputStream.toByteArray());
            } catch (Exception unused) {
            }
        }
    }

    /**
     * updateState controls the state changes. Without it, teardown happens without the
     * DISCONNECTING/DISCONNECTED transitions or the reconnect flags being reset.
     */
    public final void disconnect(boolean updateState, int sequence, int rtpTimestamp) {
        if (updateState) {
            setState(ConnectionState.DISCONNECTING);
        }
        // Local copy of the shared registry so the lock and the removal use the same object.
        DacpServer registry = AirPlaySink.zeroconf;
        if (registry != null) {
            try {
                synchronized (registry) {
                    // Removes this sink's entry by instanceHash under the registry lock and stops
                    // its service.
                    DNSSDService service = DacpServer.registrations.remove(Long.valueOf(this.instanceHash));
                    if (service != null) {
                        service.stop();
                    }
                }
            } catch (Throwable unused) {
            }
        }
        // Snapshot so the cleanup below clears fields only when no newer session was installed
        // during teardown.
        CommandListener currentSession = this.session;
        try {
            if (currentSession != null) {
                currentSession.onSpan(sequence, rtpTimestamp);
            }
        } finally {
            // Session state is reset even when the teardown fails
            if (this.session == currentSession) {
                this.session = null;
                this.aesIv = null;
                this.encryptedAesKey = null;
                // Also evicts the artwork cache.
                setSecretKey(null);
                setTimingProtocol(1);
                if (this.controlSocket != null) {
                    this.controlSocket.close();
                    this.controlSocket = null;
                }
                this.clockIdentity = 0;
                this.sessionInfo = null;
                this.controlAddress = null;
                this.dataAddress = null;
            }
            // Reached even when onSpan throws, so the flags are reset and DISCONNECTED is set
            // before the exception propagates.
            if (updateState) {
                this.reconnectStarted = false;
                this.reconnectPending = false;
                setState(ConnectionState.DISCONNECTED);
            }
        }
    }
}
