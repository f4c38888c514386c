/*
 * Acts as a PTP master for several receivers at once, sending hand-built big-endian PTP messages
 * stamped with one clock identity over UDP sockets on ports 319 (event) and 320 (general). Peers
 * are kept under string keys in a map that every access locks. addPeer greets each peer with
 * Announce and Signaling, sendSyncRound sends Sync and then a Follow_Up with the same sequence id,
 * and handlePacket answers Delay_Req and PDelay_Req. Incoming packets refresh a peer's timing
 * time, which checkTimingTimeouts checks after 5000 ms. Repeated send failures and silence both
 * end in failPeer. open binds the sockets and starts the thread, and stop tears it down.
 */
package unnamed;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.SneakyThrows;

public final class SharedPtpSender {

    public static SharedPtpSender instance;
    public static int counter;
    public static final Object LOCK = new Object();

    public Thread thread;
    /**
     * Sequence id for Announce messages; buildAnnounce post-increments it, so each Announce,
     * including the one sent by each addPeer call, takes the next value.
     */
    public int sequence;
    /**
     * Sequence id for Signaling, advanced only by addPeer.
     */
    public int signalingSequence;
    /**
     * Shared by each Sync and its Follow_Up so the pair carries one id; advanced once per
     * sendSyncRound.
     */
    public int syncSequence;

    // one-shot diagnostic flags
    public boolean delayReqReceived;
    /**
     * Each of these flags is set to true by handlePacket the first time its message is received or
     * its response is sent, and no shown code clears it.
     */
    public boolean delayRespSent;
    public boolean pdelayReqReceived;
    public boolean pdelayRespSent;
    public boolean announceReceived;
    public boolean signalingReceived;
    public boolean syncTypeSeen;
    public boolean followUpSeen;
    public boolean unknownTypeSeen;
    /**
     * These count PDelay_Resp sends on the event socket and sendGeneralTo sends. Each count limits
     * a findPeer lookup to the first five sends and then every 64th (64, 128, ...).
     */
    public int eventSendCount;
    public int generalSendCount;

    /**
     * Keyed by the caller's string key, so one host can appear under several keys. Insertion order
     * decides the order in which snapshots serve peers. All reads and writes lock on the map
     * itself.
     */
    public final LinkedHashMap peers = new LinkedHashMap();
    /**
     * Starts false; open flips it to true before the thread starts and stop sets it back, which
     * ends receiveLoop's while check.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);

    public final DatagramSocket eventSocket;   // port 319 – UDP Event
    public final DatagramSocket generalSocket; // port 320 – UDP General
    /**
     * Written into every header's source identity, into the Announce grandmaster and path trace
     * fields, and into the Follow_Up's second TLV.
     */
    public final long clockIdentity;

    // ── construction / lifecycle ───────────────────────────────────────────────

    public SharedPtpSender(AirPlaySink firstSink,
                           DatagramSocket eventSocket,
                           DatagramSocket generalSocket,
                           long clockIdentity) throws SocketException {
        describeReceiver(firstSink);
        this.eventSocket   = eventSocket;
        this.generalSocket = generalSocket;
        this.clockIdentity = clockIdentity;
        // A 10 ms receive timeout makes receiveLoop return after any 10 ms without a datagram
        // instead of blocking.
        eventSocket.setSoTimeout(10);
        generalSocket.setSoTimeout(10);
    }

    // ── utility ────────────────────────────────────────────────────────────────

    public static String messageTypeName(byte[] data) {
        // The type is the low nibble of byte 0. writeHeader sets 0x10 in the high nibble, so an
        // Announce built here starts with 0x1B and still maps to Announce. An unknown nibble such
        // as 4 gives "type 0x04".
        if (data == null || data.length == 0) return "empty";
        byte b = data[0];
        switch (b & 0xF) {
            case 0x0: return "Sync";
            case 0x1: return "Delay_Req";
            case 0x2: return "PDelay_Req";
            case 0x3: return "PDelay_Resp";
            case 0x8: return "Follow_Up";
            case 0x9: return "Delay_Resp";
            case 0xA: return "PDelay_Resp_Follow_Up";
            case 0xB: return "Announce";
            case 0xC: return "Signaling";
            default:
                return String.format(Locale.US, "type 0x%02x", Integer.valueOf(b & 0xF));
        }
    }

    public static int readSequenceId(byte[] data) {
        // The sequence id sits at header bytes 30..31, so data must hold at least 32 bytes. The
        // mask turns the signed short into 0..65535, e.g. bytes FF FE give 65534.
        return ByteBuffer.wrap(data, 30, 2).order(ByteOrder.BIG_ENDIAN).getShort() & 0xFFFF;
    }

    public static String formatClockId(long id) {
        // Zero-pads to 16 hex digits, e.g. 255 becomes 0x00000000000000ff.
        return String.format(Locale.US, "0x%016x", Long.valueOf(id));
    }

    public static int readUint16(int offset, byte[] data) {
        return ByteBuffer.wrap(data, offset, 2).order(ByteOrder.BIG_ENDIAN).getShort() & 0xFFFF;
    }

    public static String formatTimestamp(byte[] data, int length, String prefix) {
        // The timestamp occupies bytes 34..43, right after the 34-byte header, so a shorter
        // message yields an empty string.
        if (length < 44) return "";
        StringBuilder sb = new StringBuilder(", ");
        sb.append(prefix).append("Seconds=");
        // Rebuilds the 48-bit seconds: the high 16 bits come from bytes 34..35 and the low 32 from
        // bytes 36..39, masked as unsigned. For example, 00 01 00 00 00 02 gives 4294967298.
        long seconds = ((long) readUint16(34, data) << 32)
            | ((long) ByteBuffer.wrap(data, 36, 4).order(ByteOrder.BIG_ENDIAN).getInt() & 0xFFFFFFFFL);
        sb.append(seconds);
        sb.append(", ").append(prefix).append("Nanoseconds=");
        long nanos = (long) ByteBuffer.wrap(data, 40, 4).order(ByteOrder.BIG_ENDIAN).getInt() & 0xFFFFFFFFL;
        sb.append(nanos);
        return sb.toString();
    }

    /**
     * Writes a PTP timestamp: seconds high-16 (short) + seconds low-32 (int) + nanos (int).
     */
    public static void putTimestamp(ByteBuffer buf, long seconds, int nanos) {
        // The unsigned shift keeps bits 32..47, and the short cast drops anything above bit 47. A
        // seconds value of 4294967298 writes 0x0001 and then 0x00000002.
        buf.putShort((short) (seconds >>> 32));
        buf.putInt((int) seconds);
        buf.putInt(nanos);
    }

    /** Writes a TLV entry: type (uint16) + value length (uint16) + value bytes. */
    public static void putTlv(ByteBuffer buf, short typeId, byte[] value) {
        buf.putShort(typeId);
        // The length counts only the value, not the 4-byte type and length prefix, so an 8-byte
        // value adds 12 bytes to the buffer.
        buf.putShort((short) value.length);
        buf.put(value);
    }

    // ── peer management ────────────────────────────────────────────────────────

    public final ArrayList getPeerAddresses() {
        // Several keys may share one host, so duplicate host strings are skipped; the list keeps
        // first-seen insertion order.
        ArrayList addresses = new ArrayList();
        synchronized (peers) {
            Iterator it = peers.values().iterator();
            while (it.hasNext()) {
                String host = ((PeerState) it.next()).address.getHostAddress();
                if (!addresses.contains(host)) {
                    addresses.add(host);
                }
            }
        }
        return addresses;
    }

    @SneakyThrows
    public static void addPeer(SharedPtpSender sender, String key, AirPlaySink sink, String host)
            throws UnknownHostException {
        // Resolved before the lock is taken, so a slow name lookup does not hold the map. An
        // unresolvable host throws before anything is stored.
        InetAddress addr = InetAddress.getByName(host);
        long now = System.currentTimeMillis();
        PeerState peer = new PeerState(sink, addr, now);
        synchronized (sender.peers) {
            // A reused key replaces the earlier peer, and that peer's failure counters and timing
            // state go with it.
            sender.peers.put(key, peer);
        }
        // The greeting goes out only after the peer is stored, so replies already find it in
        // handlePacket. If the Announce send fails, the failure is counted against the new peer,
        // the exception propagates, and the Signaling is not sent.
        byte[] announce = sender.buildAnnounce();
        sender.sendGeneral(announce, peer);
        byte[] signaling = sender.buildSignaling(sender.signalingSequence++);
        sender.sendGeneral(signaling, peer);
    }

    public final ArrayList snapshotPeers() {
        synchronized (peers) {
            // Copies under the lock so callers can iterate and send without holding it while peers
            // are added or removed.
            return new ArrayList(peers.values());
        }
    }

    public final void stop() {
        // Clearing running first stops receiveLoop's while check. Closing the sockets makes a
        // receive blocked there throw a SocketException, which receiveLoop also treats as its
        // exit.
        running.getAndSet(false);
        synchronized (peers) {
            peers.clear();
        }
        eventSocket.close();
        generalSocket.close();
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    // ── packet building ────────────────────────────────────────────────────────

    public static ByteBuffer allocateBuffer(int capacity) {
        // Every PTP field in these messages is written big-endian, in network order.
        ByteBuffer buf = ByteBuffer.allocate(capacity);
        return buf.order(ByteOrder.BIG_ENDIAN);
    }

    /**
     * Writes the fixed 34-byte PTP header (1+1+2+1+1+2+8+4+8+2+2+1+1) at the buffer's position;
     * callers allocate the whole message first and append the body afterwards. messageLength is
     * copied into bytes 2..3 as given, so it must match the allocation. flagFirst lands in the
     * last header byte and flagSecond in the flags field.
     */
    public final void writeHeader(ByteBuffer buf, int messageType, int messageLength,
            int sequenceId, byte flagFirst, short flagSecond, byte controlField) {
        buf.put((byte) (messageType | 0x10));   // transport specific nibble byte 0
        buf.put((byte) 2);                       // version
        buf.putShort((short) messageLength);     // total message length
        buf.put((byte) 0);                       // domain number
        // Byte 5 is always written as zero.
        buf.put((byte) 0);
        buf.putShort(flagSecond);                // flags
        buf.putLong(0L);                         // correction field
        buf.putInt(0);                           // reserved
        buf.putLong(clockIdentity);              // source clock identity

        buf.put((byte) -128);                    // source port number 0x8005
        buf.put((byte) 5);
        buf.putShort((short) sequenceId);        // sequence number
        buf.put(controlField);
        buf.put(flagFirst);                      // log message interval
    }

    /**
     * Announce message: 34-byte header, origin timestamp, grandmaster fields
     * and a path trace TLV carrying our clock identity.
     */
    public final byte[] buildAnnounce() {
        // 76 bytes = 34 header + 10 timestamp + 20 bytes of Announce fields (2+1+1+4+1+8+2+1) + 12
        // for the path trace TLV (4-byte prefix plus the 8-byte identity).
        ByteBuffer buf = allocateBuffer(76);
        // Type 11 (0xB) is Announce; the id comes from sequence, which is post-incremented.
        writeHeader(buf, 11, 76, sequence++, (byte) 0, (short) 1032, (byte) 5);
        putTimestamp(buf, 0L, 0);   // originTimestamp
        buf.putShort((short) 0);    // currentUTCOffset
        buf.put((byte) 0);          // reserved
        // With this layout priority1 ends up at byte 47, clockQuality at 48..51, priority2 at 52,
        // the grandmaster at 53..60, stepsRemoved at 61..62 and timeSource at 63. handlePacket
        // reads incoming Announces at these same offsets.
        buf.put((byte) -128);       // 0x80  priority1
        buf.putInt(102843242);      // clockQuality
        buf.put((byte) -128);       // 0x80  priority2
        buf.putLong(clockIdentity); // grandmasterClockId
        buf.putShort((short) 0);    // stepsRemoved
        buf.put((byte) 32);         // timeSource = 0x20

        // path trace TLV with our clock identity
        byte[] clockIdBytes = ByteBuffer.allocate(8)
            .order(ByteOrder.BIG_ENDIAN)
            .putLong(clockIdentity)
            .array();
        putTlv(buf, (short) 8, clockIdBytes);
        return buf.array();
    }

    /**
     * Signaling message.
     * Body: 10-byte targetPortIdentity + two organization extension TLVs
     * (subtypes 1 and 5).
     */
    public final byte[] buildSignaling(int sequenceId) {
        // 106 bytes = 34 header + 10 target port identity + (4 + 22) + (4 + 32) for the two TLVs.
        ByteBuffer buf = allocateBuffer(106);
        writeHeader(buf, 12, 106, sequenceId, (byte) -128, (short) 1032, (byte) 5);
        // The target port identity is left all zero.
        byte[] targetPortIdentity = new byte[10];
        buf.put(targetPortIdentity);
        // organization extension TLV, subtype 1
        putTlv(buf, (short) 3, buildTlvPayload(1, 22));
        // organization extension TLV, subtype 5
        putTlv(buf, (short) 3, buildTlvPayload(5, 32));
        return buf.array();
    }

    /**
     * Builds an organization extension TLV value: organization id 00 0d 93,
     * subtype in byte 5, bytes 8..9 = 3, 1, zero padded to the given length.
     */
    public static byte[] buildTlvPayload(int nanoField, int length) {
        // Bytes not set below stay zero from allocation, so bytes 3, 4, 6, 7 and 10 onward are
        // padding. length must be at least 10, or the writes at 8 and 9 throw. For example, (1,
        // 22) gives a 22-byte value and a 26-byte TLV.
        byte[] result = new byte[length];
        result[0] = 0;
        result[1] = 13;     // 0x0d
        result[2] = -109;   // 0x93
        result[5] = (byte) nanoField;
        result[8] = 3;
        result[9] = 1;
        return result;
    }

    // ── current monotonic timestamp ────────────────────────────────────────────

    public final Timestamp currentTimestamp() {
        // This since-boot clock keeps counting during deep sleep and does not follow wall-clock
        // changes. For example, 3500000123 ns splits into 3 s and 500000123 ns.
        long nanoTime = SystemClock.elapsedRealtimeNanos();

        long seconds = nanoTime / 1000000000L;
        long nanos   = nanoTime % 1000000000L;
        return new Timestamp((int) nanos, seconds);
    }

    // ── packet handling ────────────────────────────────────────────────────────

    public final void handlePacket(DatagramPacket packet) throws IOException {
        // Anything shorter than the 34-byte header is dropped before any peer state changes.
        if (packet.getLength() < 34) return;

        byte[] data = packet.getData();
        int msgType = data[0] & 0xF;
        InetAddress from = packet.getAddress();

        long now = System.currentTimeMillis();

        // Every peer at the sender's address is refreshed, not just the first, because several
        // keys can map to one host. checkTimingTimeouts only needs this value to become nonzero.
        if (from != null) {
            synchronized (peers) {
                Iterator it = peers.values().iterator();
                while (it.hasNext()) {
                    PeerState ps = (PeerState) it.next();
                    if (ps.address.equals(from)) {
                        ps.lastTimingMillis = now;
                    }
                }
            }
        }

        findPeer(packet.getAddress());

        // header decoding for diagnostics; the results are not used
        byte[] d = packet.getData();
        int len = packet.getLength();
        String source = "from=" + packet.getAddress().getHostAddress() + ":" + packet.getPort();
        long clockId = clockIdentity;
        eventSocket.getLocalPort();
        generalSocket.getLocalPort();
        if (d != null && len > 0) {
            // Reads are capped at the bytes that were both received and are present in the buffer.
            int available = Math.min(len, d.length);
            if (available < 34) {
                messageTypeName(d);
                formatClockId(clockId);
            } else {
                messageTypeName(d);
                readSequenceId(d);
                formatClockId(ByteBuffer.wrap(d, 20, 8).order(ByteOrder.BIG_ENDIAN).getLong());
                readUint16(28, d);
                formatClockId(clockId);
                Integer.toHexString(readUint16(6, d));
                ByteBuffer.wrap(d, 8, 8).order(ByteOrder.BIG_ENDIAN).getLong();
                Integer.toHexString(d[32] & 255);

                int mt = d[0] & 0xF;
                switch (mt) {
                    case 0x0: // Sync
                        formatTimestamp(d, available, "origin");
                        break;
                    case 0x1: // Delay_Req
                        formatTimestamp(d, available, "delayReqOrigin");
                        break;
                    case 0x2: // PDelay_Req
                        formatTimestamp(d, available, "pdelayReqOrigin");
                        break;
                    case 0x3: // PDelay_Resp
                        formatTimestamp(d, available, "requestReceipt");
                        break;
                    case 0x8: // Follow_Up
                        formatTimestamp(d, available, "preciseOrigin");
                        break;
                    case 0x9: // Delay_Resp
                        formatTimestamp(d, available, "receive");
                        break;
                    case 0xA: // PDelay_Resp_Follow_Up
                        formatTimestamp(d, available, "responseOrigin");
                        break;
                    case 0xB: // Announce
                        formatTimestamp(d, available, "announceOrigin");
                        break;
                    default:
                        break;
                }

                // Announce fields follow the header and the 10-byte origin timestamp, so 64 bytes
                // are needed to reach timeSource at byte 63.
                if ((d[0] & 0xF) == 11 && available >= 64) {
                    new StringBuilder(", announcePriority1=").append(d[47] & 255)
                            .append(", announceClockQuality=0x")
                            .append(String.format(Locale.US, "%08x",
                                Integer.valueOf(ByteBuffer.wrap(d, 48, 4).order(ByteOrder.BIG_ENDIAN).getInt())))
                            .append(", announcePriority2=").append(d[52] & 255)
                            .append(", announceGrandmaster=")
                            .append(formatClockId(ByteBuffer.wrap(d, 53, 8).order(ByteOrder.BIG_ENDIAN).getLong()))
                            .append(", announceStepsRemoved=").append(readUint16(61, d))
                            .append(", announceTimeSource=0x").append(Integer.toHexString(d[63] & 255));
                }
            }
        } else {
            "empty, ".concat(source);
        }

        // Switches on the type read before the diagnostics. Only Delay_Req and PDelay_Req get
        // replies; every other type just sets its flag.
        switch (msgType) {
            case 0x1: { // Delay_Req  →  respond with Delay_Resp
                // The reply reuses the request's sequence id so the requester can match it.
                int seq = readSequenceId(data);
                if (!delayReqReceived) {
                    delayReqReceived = true;
                }
                // The receive time is read here, after the diagnostic work above, from the
                // since-boot clock.
                Timestamp receiveTs = currentTimestamp();
                ByteBuffer buf = allocateBuffer(54);
                // Type 9 is Delay_Resp; 54 bytes = 34 header + 10 receive timestamp + 10
                // requesting port identity.
                writeHeader(buf, 9, 54, seq, (byte) -3, (short) 1544, (byte) 0);
                putTimestamp(buf, receiveTs.seconds, receiveTs.nanos);
                // Bytes 20..29 of the request hold its source port identity (8-byte clock id plus
                // 2-byte port), which is echoed back.
                buf.put(data, 20, 10);   // requesting port identity
                // Goes to port 320 at the sender's address, whatever port the request came from.
                sendGeneralTo(buf.array(), packet.getAddress());
                if (!delayRespSent) {
                    delayRespSent = true;
                }
                break;
            }
            case 0x2: { // PDelay_Req  →  respond with PDelay_Resp + PDelay_Resp_Follow_Up
                int seq = readSequenceId(data);
                if (!pdelayReqReceived) {
                    pdelayReqReceived = true;
                }
                Timestamp receiveTs = currentTimestamp();
                ByteBuffer buf = allocateBuffer(54);
                // Type 3 is PDelay_Resp, with the same 54-byte layout, carrying the request
                // receipt time.
                writeHeader(buf, 3, 54, seq, (byte) -3, (short) 1544, (byte) 0);
                putTimestamp(buf, receiveTs.seconds, receiveTs.nanos);
                buf.put(data, 20, 10);   // requesting port identity
                byte[] resp = buf.array();
                InetAddress sender = packet.getAddress();
                // Sent on the event socket to port 319. A send failure throws out of handlePacket
                // before the follow-up is built.
                eventSocket.send(new DatagramPacket(resp, resp.length, new InetSocketAddress(sender, 319)));
                int count = eventSendCount + 1;
                eventSendCount = count;
                if (count <= 5 || count % 64 == 0) {
                    findPeer(sender);
                }
                // A second reading after the send, so the follow-up's response origin time is not
                // earlier than the receipt time in the response.
                Timestamp responseTs = currentTimestamp();
                ByteBuffer followBuf = allocateBuffer(54);
                // Type 10 (0xA) is PDelay_Resp_Follow_Up and shares the request's sequence id.
                writeHeader(followBuf, 10, 54, seq, (byte) -3, (short) 1032, (byte) 0);
                putTimestamp(followBuf, responseTs.seconds, responseTs.nanos);
                followBuf.put(data, 20, 10);
                sendGeneralTo(followBuf.array(), packet.getAddress());
                if (!pdelayRespSent) {
                    pdelayRespSent = true;
                }
                break;
            }
            case 0xB: { // Announce
                if (!announceReceived) {
                    announceReceived = true;
                }
                break;
            }
            case 0xC: { // Signaling
                if (!signalingReceived) {
                    signalingReceived = true;
                }
                break;
            }
            case 0x0: { // Sync
                if (!syncTypeSeen) {
                    syncTypeSeen = true;
                }
                break;
            }
            case 0x8: { // Follow_Up
                if (!followUpSeen) {
                    followUpSeen = true;
                }
                break;
            }
            default: {
                if (!unknownTypeSeen) {
                    unknownTypeSeen = true;
                }
                break;
            }
        }
    }

    // ── background receive ─────────────────────────────────────────────────────

    public final PeerState findPeer(InetAddress address) {
        // Returns the first match in insertion order; when one host appears under several keys,
        // only the earliest is returned. A null address yields null without locking.
        if (address == null) return null;
        synchronized (peers) {
            Iterator it = peers.values().iterator();
            while (it.hasNext()) {
                PeerState ps = (PeerState) it.next();
                if (ps.address.equals(address)) {
                    return ps;
                }
            }
        }
        return null;
    }

    /** Handles packets from the socket until a receive times out or fails. */
    public final void receiveLoop(DatagramSocket socket) {
        // A fresh 1024-byte buffer per packet keeps each handled packet's data separate from the
        // next receive. Longer datagrams are truncated to 1024 bytes.
        while (running.get()) {
            byte[] buf = new byte[1024];
            DatagramPacket packet = new DatagramPacket(buf, 1024);
            try {
                socket.receive(packet);
                handlePacket(packet);
            } catch (SocketTimeoutException ex) {
                return;
            } catch (IOException ex) {
                running.get();
                return;
            }
        }
    }

    // ── send helpers ───────────────────────────────────────────────────────────

    public final void sendEvent(byte[] packetBytes, PeerState peer) throws IOException {
        // A successful send resets the failure streak, so reportRepeatedFailure only ever sees
        // consecutive failures.
        try {
            DatagramPacket dp = new DatagramPacket(packetBytes, packetBytes.length,
                new InetSocketAddress(peer.address, 319));
            eventSocket.send(dp);
            peer.eventFailures      = 0;
            peer.eventFailStartMillis = 0L;
        } catch (IOException ex) {
            long now = System.currentTimeMillis();
            int failures = peer.eventFailures;
            // The streak's start time is recorded only on its first failure, so the 2000 ms window
            // is measured from the first of the consecutive failures.
            if (failures == 0) {
                peer.eventFailStartMillis = now;
            }
            peer.eventFailures = failures + 1;
            // May mark the peer failed; the exception is still rethrown below either way.
            reportRepeatedFailure(peer, "event",
                peer.eventFailures, peer.eventFailStartMillis, now, ex);
            long lastLog = peer.lastEventFailLogMillis;
            long logNow = System.currentTimeMillis();
            // The stored time advances only when at least 5000 ms have passed since its last
            // value. With a stored 10000, a failure at 12000 leaves it at 10000, and one at 15000
            // moves it to 15000.
            if (logNow - lastLog >= 5000) {
                lastLog = logNow;
            }
            peer.lastEventFailLogMillis = lastLog;
            throw ex;
        }
    }

    /**
     * Same failure bookkeeping as sendEvent, but sent to port 320 on the general socket with
     * separate counters, so a general failure streak neither resets nor extends the event one.
     */
    public final void sendGeneral(byte[] packetBytes, PeerState peer) throws IOException {
        try {
            DatagramPacket dp = new DatagramPacket(packetBytes, packetBytes.length,
                new InetSocketAddress(peer.address, 320));
            generalSocket.send(dp);
            peer.generalFailures      = 0;
            peer.generalFailStartMillis = 0L;
        } catch (IOException ex) {
            long now = System.currentTimeMillis();
            int failures = peer.generalFailures;
            if (failures == 0) {
                peer.generalFailStartMillis = now;
            }
            peer.generalFailures = failures + 1;
            reportRepeatedFailure(peer, "general",
                peer.generalFailures, peer.generalFailStartMillis, now, ex);
            long lastLog = peer.lastGeneralFailLogMillis;
            long logNow = System.currentTimeMillis();
            if (logNow - lastLog >= 5000) {
                lastLog = logNow;
            }
            peer.lastGeneralFailLogMillis = lastLog;
            throw ex;
        }
    }

    /**
     * The address need not belong to a peer, so no failure counting happens and a send error
     * propagates directly.
     */
    public final void sendGeneralTo(byte[] packetBytes, InetAddress address) throws IOException {
        DatagramPacket dp = new DatagramPacket(packetBytes, packetBytes.length,
            new InetSocketAddress(address, 320));
        generalSocket.send(dp);
        int count = generalSendCount + 1;
        generalSendCount = count;
        // Returns early for sends 6..63, 65..127 and so on; only the first five sends and every
        // 64th reach the lookup.
        if (count > 5 && count % 64 != 0) {
            return;
        }
        findPeer(address);
    }

    @SneakyThrows
    public final void broadcastGeneral(byte[] packetBytes) {
        IOException lastEx = null;
        Iterator it = snapshotPeers().iterator();
        while (it.hasNext()) {
            PeerState peer = (PeerState) it.next();
            try {
                sendGeneral(packetBytes, peer);
            } catch (IOException ex) {
                lastEx = ex;
            }
        }
        if (lastEx != null) {
            throw lastEx;
        }
    }

    /**
     * Sends one Sync + Follow_Up round to all peers.
     *
     * Sync packet (44 bytes):
     *   header(34) + originTimestamp(10), all zeros.
     *
     * Follow_Up packet (96 bytes):
     *   header(34) + preciseOriginTimestamp(10)
     *   + organization extension TLV 00 80 c2 / subtype 1 (28 bytes)
     *   + organization extension TLV 00 0d 93 / subtype 4 carrying our clock identity
     */
    @SneakyThrows
    public final void sendSyncRound() {
        // Both messages of the round use seq, which is read before the increment.
        int seq = syncSequence;
        syncSequence = seq + 1;

        // ── Sync ──────────────────────────────────────────────────────────────
        ByteBuffer syncBuf = allocateBuffer(44);
        // Type 0 is Sync; 44 bytes = 34 header + 10-byte origin timestamp. The timestamp is left
        // at zero, and the real time is sent in the Follow_Up.
        writeHeader(syncBuf, 0, 44, seq, (byte) -3, (short) 1544, (byte) 0);
        putTimestamp(syncBuf, 0L, 0);   // origin timestamp
        byte[] syncBytes = syncBuf.array();

        IOException lastEx = null;
        Iterator it = snapshotPeers().iterator();
        while (it.hasNext()) {
            try {
                sendEvent(syncBytes, (PeerState) it.next());
            } catch (IOException ex) {
                lastEx = ex;
            }
        }
        // Brief pause between Sync and Follow_Up.
        Thread.sleep(1L);

        // ── Follow_Up ─────────────────────────────────────────────────────────
        Timestamp preciseTs = currentTimestamp();
        // The precise time was read after all Sync sends and the pause.
        ByteBuffer fuBuf = allocateBuffer(96);
        // Type 8 is Follow_Up.
        writeHeader(fuBuf, 8, 96, seq, (byte) -3, (short) 1032, (byte) 0);
        putTimestamp(fuBuf, preciseTs.seconds, preciseTs.nanos);

        // TLV type 3: organization id 00 80 c2, subtype 1, rest zero
        byte[] tlvPayload = new byte[28];
        // 28 value bytes plus the 4-byte prefix make a 32-byte TLV.
        tlvPayload[0] = 0;
        tlvPayload[1] = -128;   // 0x80
        tlvPayload[2] = -62;    // 0xc2
        tlvPayload[5] = 1;
        putTlv(fuBuf, (short) 3, tlvPayload);

        // TLV type 3: organization id 00 0d 93, subtype 4, then 8-byte clock id
        ByteArrayOutputStream leaderOut = new ByteArrayOutputStream();
        // The value is 3 organization id bytes, then 3 subtype bytes ending in 4, then the 8-byte
        // clock identity: 14 bytes, or 18 with the prefix.
        leaderOut.write(0);
        leaderOut.write(13);    // 0x0d
        leaderOut.write(147);   // 0x93
        leaderOut.write(0);
        leaderOut.write(0);
        leaderOut.write(4);
        byte[] clockIdBytes = ByteBuffer.allocate(8)
            .order(ByteOrder.BIG_ENDIAN)
            .putLong(clockIdentity)
            .array();
        leaderOut.write(clockIdBytes, 0, clockIdBytes.length);
        // 44 + 32 + 18 fill 94 of the 96 bytes; the last two remain zero and are sent with the
        // rest.
        putTlv(fuBuf, (short) 3, leaderOut.toByteArray());

        // Goes through sendGeneral for each peer, so the general failure counters are updated. If
        // this throws, its exception propagates and a stored Sync failure is not rethrown.
        broadcastGeneral(fuBuf.array());
        // A failed Sync send is rethrown only after the other peers got their Follow_Up.
        if (lastEx != null) {
            throw lastEx;
        }
    }

    // ── keep-alive timeout check ───────────────────────────────────────────────

    public final void checkTimingTimeouts(long cur) {
        // Works on a copy, so failPeer runs for each peer without the map lock held.
        ArrayList peers = snapshotPeers();
        Iterator it = peers.iterator();
        while (it.hasNext()) {
            PeerState peer = (PeerState) it.next();
            // Only peers that have sent nothing since they were added qualify. For example, a peer
            // created at 10000 ms and checked at 15000 ms with no packet yet fails with reason 2.
            // Peers already failed are skipped, and one received packet exempts a peer from this
            // check from then on.
            if (!peer.failed && peer.lastTimingMillis == 0L
                    && cur - peer.createdMillis >= 5000L) {
                failPeer(peer, 2, new IOException(
                    "AirPlay 2 PTP receiver did not send timing packets within 5000 ms"));
            }
        }
    }

    // ── address checks ─────────────────────────────────────────────────────────

    public static boolean isAddress(String host) {
        // Dotted-quad IPv4 passes. Anything else counts only if it contains a colon, so host names
        // return false.
        return isIpv4(host) || (host != null && host.trim().contains(":"));
    }

    public static boolean isIpv4(String host) {
        if (host == null) return false;
        String trimmed = host.trim();
        // The -1 limit keeps trailing empty parts, so "1.2.3." splits into four parts with an
        // empty last one and fails.
        String[] parts = trimmed.split("\\.", -1);
        if (parts.length != 4) return false;
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            // Each part must have one to three digits. "256" passes this check but fails the range
            // check below, while "0001" fails here.
            if (part.isEmpty() || part.length() > 3) return false;
            for (int j = 0; j < part.length(); j++) {
                if (!Character.isDigit(part.charAt(j))) return false;
            }
            int val = Integer.parseInt(part);
            if (val < 0 || val > 255) return false;
        }
        return true;
    }

    // ── opening ────────────────────────────────────────────────────────────────

    /**
     * Binds the PTP event (319) and general (320) sockets and starts the PTP thread.
     * On failure the sockets opened so far are closed and the exception is rethrown.
     */
    public static SharedPtpSender open(AirPlaySink sink, long clockIdentity)
            throws SocketException {
        // Both start null so the catch closes only the sockets actually created.
        DatagramSocket eventSocket   = null;
        DatagramSocket generalSocket = null;
        try {
            // DatagramSocket(null) creates an unbound socket; bind then claims the wildcard
            // address on the fixed PTP port.
            eventSocket = new DatagramSocket(null);
            eventSocket.bind(new InetSocketAddress(319));
            generalSocket = new DatagramSocket(null);
            generalSocket.bind(new InetSocketAddress(320));
            SharedPtpSender holder = new SharedPtpSender(
                sink, eventSocket, generalSocket, clockIdentity);
            // The new holder's running is still false, so this flips it to true before the thread
            // is created and started.
            if (!holder.running.compareAndSet(false, true)) {
                return holder;
            }
            Thread t = new Thread(new DispatchRunnable(2, holder), "weltalor-airplay2-ptp");
            holder.thread = t;
            t.start();
            return holder;
        } catch (IOException ex) {
            // Closes whatever was already opened, e.g. the event socket when binding port 320
            // fails.
            if (eventSocket   != null) eventSocket.close();
            if (generalSocket != null) generalSocket.close();
            throw ex;
        }
    }

    // ── error handling ─────────────────────────────────────────────────────────

    public static boolean isPermissionDenied(IOException ex) {
        // Walks the cause chain, so a BindException wrapped inside another exception is still
        // found. Only BindException messages are checked.
        Throwable cur = ex;
        while (cur != null) {
            String msg = cur.getMessage();
            if (cur instanceof BindException && msg != null) {
                if (msg.contains("EACCES") || msg.toLowerCase(Locale.US).contains("permission denied")) {
                    return true;
                }
            }
            cur = cur.getCause();
        }
        return false;
    }

    public static void reportRepeatedFailure(PeerState peer, String which,
            int failCount, long firstFailMillis, long nowMillis, IOException ex) {
        // Needs both five consecutive failures and 2000 ms since the first of them. For example,
        // five failures within 300 ms do not fail the peer, but the next one past the 2000 ms mark
        // does.
        if (failCount >= 5 && nowMillis - firstFailMillis >= 2000L) {
            IOException wrapped = new IOException(
                "AirPlay 2 PTP " + which + " send failed repeatedly", ex);
            // Reason 1 is passed here; checkTimingTimeouts passes 2.
            failPeer(peer, 1, wrapped);
        }
    }

    /**
     * Marks the peer as failed once. With a device mapping, a runtime fallback
     * thread is started for the first failure of that device; otherwise the
     * error is reported to the sink.
     */
    public static void failPeer(PeerState peer, int reason, IOException ex) {
        // The flag is set first, so later calls for this peer return at once.
        if (peer == null || peer.failed) return;
        peer.failed = true;
        AirPlaySink sink = peer.sink;
        TaggedDispatcher dev = sink.sinkInfo;
        if (dev != null) {
            AirPlayOutput output = (AirPlayOutput) dev.target;
            boolean isMember = output.isActiveMember(sink);
            boolean shouldFallback = false;
            // Membership is checked again under deviceLock before the id is added. Only a call
            // whose add reports a new id schedules the fallback thread.
            if (isMember) {
                Object monitor = output.deviceLock;
                synchronized (monitor) {
                    if (output.isActiveMember(sink)) {
                        shouldFallback = output.removedDeviceIds.add(sink.id);
                    }
                }
            }
            // failPeer returns without waiting for the new thread. forgetDevice runs in finally,
            // so it also runs if handleConnectError throws.
            if (shouldFallback) {
                // The member is reconnected in place; afterwards its id may fall back again.
                Thread t = new Thread(() -> {
                    try {
                        output.handleConnectError(sink, reason, ex);
                    } finally {
                        output.forgetDevice(sink);
                    }
                }, "weltalor-airplay2-ptp-runtime-fallback");
                t.start();
            }
        } else {
            // Without device info, the error and its reason are stored on the sink instead.
            sink.setError(new AirPlayPtpException(reason, ex));
        }
    }

    // ── diagnostic label ───────────────────────────────────────────────────────

    public static String describeReceiver(AirPlaySink sink) {
        // Wraps the sink's display name in brackets between a fixed prefix and suffix.
        return "AirPlay sink [" + sink.getDisplayName() + ", AP2/PTP]";
    }

    public static String describeReceiverUnused() {
        return null;
    }
}
