/*
 * Streams RTP audio over UDP to every connected AirPlayDevice from one shared session. The first
 * connect creates the AES key and IV, the starting sequence number, RTP timestamp and SSRC, and
 * the control and timing sockets; later connects reuse them. connect then sets each device up over
 * its RTSP socket with ANNOUNCE (carrying an SDP body), setup and RECORD. sendAudio builds one
 * packet per call, adds an encrypted copy when any connected device is encrypted, sends periodic
 * sync and OPTIONS messages, and advances the sequence and timestamp. disconnect tears down one
 * device; release frees the shared sockets only once no device is connected, connecting or
 * disconnecting, so the next connect starts a fresh session.
 */
package app.dalnenor.raop;

import android.util.Base64;
import android.util.LruCache;

import app.weltalor.WeltaLorApplication;

import app.weltalor.sink.base.Sink;
import app.weltalor.sink.base.Transport;

import airplay.auth.pairing.verify.PairingClient;

import com.apple.dnssd.DNSSDService;

import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RaopStreamer extends Transport {
    /**
     * Packets sent in this session. Value 0 marks the first packet and drives the 125- and
     * 1875-packet periods in sendAudio.
     */
    public volatile int packetCount;
    /**
     * RTP time of the next packet in samples, raised by 352 per packet.
     */
    public volatile int rtpTimestamp;
    public volatile int ssrc;
    public volatile int sequenceNumber;
    /**
     * Seconds added to wall-clock time in toNtpTime; set to 0 at each session start.
     */
    public long timeOffset;
    /**
     * AES-CBC encryptor shared by all devices. doFinal resets it to its initialized state after
     * each call, so every packet is encrypted independently with the same key and IV.
     */
    public Cipher cipher;
    public String encodedAesKey;
    public String encodedAesIv;
    /**
     * Hold the last 1000 plain and encrypted packets keyed by sequence number; set to null by
     * release.
     */
    public LruCache<Integer, byte[]> sentPackets;
    public LruCache<Integer, byte[]> sentEncryptedPackets;
    /**
     * Reused for every send; setData replaces its buffer and length for each device.
     */
    public DatagramPacket audioPacket = new DatagramPacket(new byte[0], 0);
    public DatagramSocket controlSocket;
    public DatagramSocket timingSocket;
    /**
     * Set after a device connects so the next sendAudio sends a sync at once instead of waiting
     * for the 125-packet period.
     */
    public boolean needsSync = false;
    /**
     * Guards one-time session setup in connect and teardown in release, both done under the object
     * lock.
     */
    public volatile boolean started = false;

    /**
     * Big-endian: 0x01020304 becomes bytes 1, 2, 3, 4 at offset..offset+3.
     */
    public static void writeInt(int value, byte[] buffer, int offset) {
        buffer[offset + 0] = (byte) (value >> 24);
        buffer[offset + 1] = (byte) (value >> 16);
        buffer[offset + 2] = (byte) (value >> 8);
        buffer[offset + 3] = (byte) (value >> 0);
    }

    /**
     * Big-endian 8-byte form of value at offset..offset+7, the 64-bit counterpart of writeInt.
     */
    public static void writeLong(long value, byte[] buffer, int offset) {
        buffer[offset + 0] = (byte) (value >>> 56);
        buffer[offset + 1] = (byte) (value >>> 48);
        buffer[offset + 2] = (byte) (value >>> 40);
        buffer[offset + 3] = (byte) (value >>> 32);
        buffer[offset + 4] = (byte) (value >>> 24);
        buffer[offset + 5] = (byte) (value >>> 16);
        buffer[offset + 6] = (byte) (value >>> 8);
        buffer[offset + 7] = (byte) (value >>> 0);
    }

    @Override
    public void connect(Sink sink) {
        AirPlayDevice airPlayDevice = (AirPlayDevice) sink;
        Sink.State connectedState = Sink.State.CONNECTED;
        Sink.State connectingState = Sink.State.CONNECTING;
        // Only the first connect of a session creates the key, counters and sockets. Any exception
        // during that setup clears started, so a later connect tries again.
        synchronized (this) {
            if (!this.started) {
                this.started = true;
                try {
                    SecureRandom secureRandom = new SecureRandom();
                    try {
                        byte[] aesKey = new byte[16];
                        byte[] aesIv = new byte[16];
                        secureRandom.nextBytes(aesKey);
                        secureRandom.nextBytes(aesIv);
                        this.cipher = Cipher.getInstance("AES/CBC/NoPadding");
                        // Mode 1 is Cipher.ENCRYPT_MODE.
                        this.cipher.init(1, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(aesIv));
                        // The AES key leaves only in RSA-encrypted form. Flag 3 is
                        // Base64.NO_PADDING | NO_WRAP, giving one line with no trailing '='.
                        this.encodedAesKey = Base64.encodeToString(rsaEncrypt(aesKey), 3);
                        this.encodedAesIv = Base64.encodeToString(aesIv, 3);
                    } catch (GeneralSecurityException e) {
                        throw new RuntimeException(e);
                    }
                    // Starting values are random: sequence 0..8191, timestamp 308700..396899
                    // (0..88199 + 220500 + 88200), and any int for the SSRC.
                    this.sequenceNumber = secureRandom.nextInt(8192);
                    this.rtpTimestamp = secureRandom.nextInt(88200) + 220500 + 88200;
                    this.ssrc = secureRandom.nextInt();
                    this.packetCount = 0;
                    this.timeOffset = 0L;
                    this.sentPackets = new LruCache<>(1000);
                    this.sentEncryptedPackets = new LruCache<>(1000);
                    // Take the first free UDP ports from 6001 upwards
                    int controlPort = 6001;
                    // A bind failure moves on to the next port; the loop stops once a socket opens
                    // or the port reaches 65000. For example, with 6001 taken and 6002 free, the
                    // control socket gets 6002.
                    while (true) {
                        try {
                            this.controlSocket = new DatagramSocket(controlPort);
                        } catch (Exception e) {
                            e.toString();
                            controlPort++;
                        }
                        if (this.controlSocket != null || controlPort >= 65000) {
                            break;
                        }
                    }
                    // The timing search starts just above the chosen control port, so control 6001
                    // means timing is tried from 6002.
                    int timingPort = controlPort + 1;
                    while (true) {
                        try {
                            this.timingSocket = new DatagramSocket(timingPort);
                        } catch (Exception e) {
                            e.toString();
                            timingPort++;
                        }
                        if (this.timingSocket != null || timingPort >= 65000) {
                            break;
                        }
                    }
                    // Thrown into the catch below, which clears started; the threads start only
                    // after both sockets exist.
                    if (this.controlSocket == null || this.timingSocket == null) {
                        throw new IllegalStateException("Can't open ports");
                    }
                    // TimerThread and ControlThread receive this streamer and so work on its
                    // shared sockets and fields.
                    new TimerThread(this, "weltalor-dalnenor-timer").start();
                    new ControlThread(this, "weltalor-dalnenor-control").start();
                } catch (Exception e) {
                    this.started = false;
                }
            }
        }
        // Read after the lock, so every device, first or later, copies the session's key, IV and
        // ports into its own fields.
        String aesKey = this.encodedAesKey;
        String aesIv = this.encodedAesIv;
        int controlPort = this.controlSocket.getLocalPort();
        int timingPort = this.timingSocket.getLocalPort();
        airPlayDevice.rsaAesKey = aesKey;
        airPlayDevice.aesIv = aesIv;
        airPlayDevice.controlPort = controlPort;
        airPlayDevice.timingPort = timingPort;
        try {
            // An encrypted device can't be announced without an encoded key, so it goes to onError
            // instead.
            if (aesKey == null && airPlayDevice.encrypted) {
                throw new IOException("Not connected");
            }
            airPlayDevice.setState(connectingState);
            SecureRandom random = new SecureRandom();
            // Pads the hex form of a random long with zeros and keeps the last 16 characters, so
            // "1a2b" becomes "0000000000001A2B".
            String clientInstance = "0000000000000000" + Long.toString(Math.abs(random.nextLong()), 16);
            airPlayDevice.headers.put("Client-Instance", clientInstance.substring(clientInstance.length() - 16).toUpperCase());
            airPlayDevice.headers.put("User-Agent", "iTunes/11.3.1 (Macintosh; OS X 10.9.4) AppleWebKit/537.77.4");
            InetSocketAddress address = new InetSocketAddress(airPlayDevice.host, airPlayDevice.port);
            // Devices without pairing get a plain TCP socket with 60-second connect and read
            // timeouts. The others get the socket PairingClient returns, and a pairing failure
            // resets the device's pairing state before the error is reported.
            if (!airPlayDevice.requiresPairing) {
                airPlayDevice.rtspSocket = new Socket();
                airPlayDevice.rtspSocket.setReuseAddress(true);
                airPlayDevice.rtspSocket.setSoTimeout(60000);
                airPlayDevice.rtspSocket.connect(address, 60000);
            } else {
                try {
                    airPlayDevice.rtspSocket = new PairingClient(address, "PAIRING_IDENTIFIER@PAIRING_PRIVATE_KEY").connect();
                } catch (Exception e) {
                    airPlayDevice.resetPairing();
                    throw new IOException("Failed to authenticate to AppleTV, resetting pairing-state!", e);
                }
            }
            // Formats a non-negative random int as 10 digits, so 12345 becomes "0000012345".
            airPlayDevice.sessionId = new DecimalFormat("0000000000").format(Math.abs(random.nextInt()));
            byte[] challenge = new byte[16];
            random.nextBytes(challenge);
            // The origin line carries the session id and the device host, and the connection line
            // carries this host's local IP. The 352 in the fmtp line matches the 352-sample step
            // added to rtpTimestamp per packet.
            String sdp = "v=0\r\no=iTunes " + airPlayDevice.sessionId + " 0 IN IP4 " + airPlayDevice.host + "\r\ns=iTunes\r\nc=IN IP4 "
                    + Sink.getLocalIpAddress()
                    + "\r\nt=0 0\r\nm=audio 0 RTP/AVP 96\r\na=rtpmap:96 AppleLossless\r\na=fmtp:96 352 0 16 40 10 14 2 255 0 0 44100\r\n";
            // Only encrypted devices get the RSA-wrapped key and the IV in the SDP.
            if (airPlayDevice.encrypted) {
                sdp = sdp + "a=rsaaeskey:" + airPlayDevice.rsaAesKey + "\r\na=aesiv:" + airPlayDevice.aesIv + "\r\n";
            }
            // The DACP server is shared by all devices and started on first use
            synchronized (AirPlayDevice.class) {
                // If the constructor throws, dacpServer stays null. The registerService call below
                // then throws NullPointerException, which the Throwable catch turns into
                // onDacpRegistrationFailed.
                if (AirPlayDevice.dacpServer == null) {
                    try {
                        AirPlayDevice.dacpServer = new DacpServer();
                    } catch (IOException e) {
                    }
                }
            }
            try {
                AirPlayDevice.dacpServer.registerService(airPlayDevice);
            } catch (Throwable t) {
                airPlayDevice.onDacpRegistrationFailed();
            }
            // The 16 random challenge bytes are encoded with the same flags as the key and handed
            // to the ANNOUNCE handler.
            String encodedChallenge = Base64.encodeToString(challenge, 3);
            airPlayDevice.request("ANNOUNCE", sdp, new AnnounceResponseHandler(airPlayDevice, encodedChallenge));
            // setup gets the session's control and timing ports. The new audio socket binds an
            // ephemeral local port.
            airPlayDevice.setup(airPlayDevice.controlPort, airPlayDevice.timingPort);
            airPlayDevice.audioSocket = new DatagramSocket();
        } catch (IOException | NumberFormatException e) {
            // A failure in any step skips the remaining steps; whether RECORD follows depends on
            // the device state afterwards.
            airPlayDevice.onError(e);
        }
        // RECORD is sent only while the device is still connecting or connected.
        if (airPlayDevice.state == connectedState || airPlayDevice.state == connectingState) {
            int sequence = this.sequenceNumber;
            // The device and the RECORD handler start from the current shared sequence and
            // timestamp, so a device joining a running session starts at the live position.
            int rtpTime = airPlayDevice.rtpTime = this.rtpTimestamp;
            try {
                airPlayDevice.request("RECORD", null, new RecordResponseHandler(airPlayDevice, sequence, rtpTime));
                if (airPlayDevice.sendsProgress) {
                    try {
                        long progress = airPlayDevice.rtpTime;
                        // Start, current and end are all the current RTP time, as in "progress:
                        // 308700/308700/308700".
                        airPlayDevice.sendRequest("SET_PARAMETER", "progress: " + progress + "/" + progress + "/" + progress + "\r\n",
                                new ProgressResponseHandler(airPlayDevice), false, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Makes the next sync sent to this device carry first byte 144 instead of 128.
                airPlayDevice.firstSync = true;
                airPlayDevice.setState(connectedState);
            } catch (IOException e) {
                airPlayDevice.onError(e);
            }
            // Forces a sync on the next sendAudio even in the middle of a 125-packet period.
            this.needsSync = true;
        }
    }

    @Override
    public void disconnect(Sink sink, boolean updateState) {
        AirPlayDevice airPlayDevice = (AirPlayDevice) sink;
        // With updateState false the device is torn down without any state changes.
        if (updateState) {
            airPlayDevice.setState(Sink.State.DISCONNECTING);
        }
        DacpServer dacpServer = AirPlayDevice.dacpServer;
        if (dacpServer != null) {
            try {
                synchronized (dacpServer) {
                    // Runs under the server's lock, which registerService also holds, so removing
                    // and stopping this device's DNS-SD registration can't interleave with a
                    // registration.
                    DNSSDService registration = DacpServer.registrations.remove(airPlayDevice.activeRemoteId);
                    if (registration != null) {
                        registration.stop();
                    }
                }
            } catch (Throwable t) {
            }
        }
        // Cleared so that a reconnect takes the key and IV from the session again.
        airPlayDevice.aesIv = null;
        airPlayDevice.rsaAesKey = null;
        if (airPlayDevice.rtspSocket != null) {
            try {
                // Only a connected socket gets the disconnect exchange; the socket is closed
                // either way.
                if (airPlayDevice.rtspSocket.isConnected()) {
                    // Give the device at most 5 seconds to handle the disconnect
                    ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
                    // DisconnectTask runs on the pool while this thread blocks in future.get.
                    // CancelTask is scheduled 5 seconds later with the same future, and
                    // shutdownNow in finally interrupts whatever is still pending.
                    Future<?> future = executor.submit(new DisconnectTask(airPlayDevice));
                    executor.schedule(new CancelTask(future), 5L, TimeUnit.SECONDS);
                    try {
                        future.get();
                    } catch (Exception e) {
                        e.toString();
                    } finally {
                        executor.shutdownNow();
                    }
                }
                airPlayDevice.rtspSocket.close();
            } catch (Exception e) {
            }
            airPlayDevice.rtspSocket = null;
        }
        // With controlAddress null, sendSync skips this device.
        airPlayDevice.controlAddress = null;
        airPlayDevice.audioAddress = null;
        if (updateState) {
            airPlayDevice.setState(Sink.State.DISCONNECTED);
        }
    }

    @Override
    public void release() {
        // The shared sockets stay open while any device is connected, connecting or disconnecting.
        if (!hasSinkInState(Sink.State.CONNECTED) && !hasSinkInState(Sink.State.CONNECTING)
                && !hasSinkInState(Sink.State.DISCONNECTING)) {
            synchronized (this) {
                // Clearing started makes the next connect create a new key, new counters and new
                // ports. sendAudio also stops at once, since it checks started.
                if (this.started) {
                    this.started = false;
                    DatagramSocket control = this.controlSocket;
                    if (control != null) {
                        control.close();
                    }
                    DatagramSocket timing = this.timingSocket;
                    if (timing != null) {
                        timing.close();
                    }
                    this.timingSocket = null;
                    this.controlSocket = null;
                    this.sentEncryptedPackets = null;
                    this.sentPackets = null;
                }
            }
        }
    }

    @Override
    public boolean isConnected() {
        // True if any sink is CONNECTED.
        return hasSinkInState(Sink.State.CONNECTED);
    }

    @Override
    public void sendAudio(byte[] data, int length, boolean playing, boolean marker) {
        Sink.State state = Sink.State.CONNECTED;
        // Calls with playing false do nothing, so the counters, the timestamp and the sync timing
        // don't advance.
        if (playing && this.started) {
            int packetLength = length + 12;
            byte[] packet = new byte[packetLength];
            // Byte 0 is 0x80 (RTP version 2). Byte 1 is payload type 96 from the SDP, with the
            // marker bit set (224 = 0x80 | 96) only on the first packet of the session. The SSRC
            // goes to bytes 8..11; sequence and timestamp are filled in later.
            packet[0] = -128;
            packet[1] = (byte) (this.packetCount == 0 ? 224 : 96);
            writeInt(this.ssrc, packet, 8);
            System.arraycopy(data, 0, packet, 12, length);
            Iterator<AirPlayDevice> it = sinks.iterator();
            boolean anyEncrypted = false;
            // Finds whether any connected device is encrypted, so the encrypted copy is built only
            // when one is.
            while (true) {
                if (it.hasNext()) {
                    AirPlayDevice device = (AirPlayDevice) it.next();
                    if (device.state == state && device.encrypted) {
                        anyEncrypted = true;
                        break;
                    }
                } else {
                    break;
                }
            }
            byte[] encryptedPacket = null;
            if (anyEncrypted) {
                encryptedPacket = new byte[packetLength];
                System.arraycopy(packet, 0, encryptedPacket, 0, 12);
                // Only whole AES blocks are encrypted, the remainder is sent in the clear
                int remainder = length % 16;
                try {
                    this.cipher.doFinal(data, 0, length - remainder, encryptedPacket, 12);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                // For length 1000 the remainder is 8: bytes 0..991 are encrypted into offset 12,
                // and the last 8 are copied in the clear to offset 1004.
                System.arraycopy(data, length - remainder, encryptedPacket, 12 + (length - remainder), remainder);
            }
            // At 352 samples per packet and 44100 Hz, 125 packets are 44000 samples, about one
            // second between syncs. A failed sync is ignored.
            if (this.needsSync || this.packetCount % 125 == 0) {
                try {
                    sendSync();
                } catch (IOException e) {
                }
                this.needsSync = false;
            }
            // 1875 packets are 660000 samples, about 15 seconds between OPTIONS requests to each
            // connected device. Packet 0 sends both a sync and OPTIONS.
            if (this.packetCount % 1875 == 0) {
                for (AirPlayDevice airPlayDevice : this.sinks) {
                    if (airPlayDevice.state == state) {
                        try {
                            airPlayDevice.sendRequest("OPTIONS", null, null, false, null);
                        } catch (IOException e) {
                            airPlayDevice.onError(e);
                        }
                    }
                }
            }
            if (encryptedPacket != null) {
                // Sequence goes in bytes 2..3 big-endian and timestamp in 4..7, the same
                // rtpTimestamp the sync above carried as current time.
                encryptedPacket[2] = (byte) (this.sequenceNumber >> 8);
                encryptedPacket[3] = (byte) this.sequenceNumber;
                writeInt(this.rtpTimestamp, encryptedPacket, 4);
                this.sentEncryptedPackets.put(Integer.valueOf(this.sequenceNumber), encryptedPacket);
            }
            packet[2] = (byte) (this.sequenceNumber >> 8);
            packet[3] = (byte) this.sequenceNumber;
            writeInt(this.rtpTimestamp, packet, 4);
            this.sentPackets.put(Integer.valueOf(this.sequenceNumber), packet);
            for (AirPlayDevice airPlayDevice : this.sinks) {
                try {
                    if (airPlayDevice.state == state) {
                        // Each connected device gets the variant it needs, and the shared
                        // audioPacket is rewritten for each one.
                        this.audioPacket.setData(airPlayDevice.encrypted ? encryptedPacket : packet);
                        this.audioPacket.setSocketAddress(airPlayDevice.audioAddress);
                        airPlayDevice.audioSocket.send(this.audioPacket);
                        airPlayDevice.rtpTime = this.rtpTimestamp;
                    }
                } catch (IOException e) {
                    airPlayDevice.onError(e);
                } catch (Exception e) {
                    Objects.toString(airPlayDevice);
                }
            }
            // The sequence wraps at 16 bits: 65535 is followed by 0.
            this.sequenceNumber++;
            if (this.sequenceNumber > 65535) {
                this.sequenceNumber = 0;
            }
            this.rtpTimestamp += 352;
            this.packetCount++;
        }
    }

    /**
     * Encrypts data with RSA-OAEP using SHA-1 under a fixed public key. The key's modulus and
     * exponent are decoded from the embedded base64 and read as positive integers. Mode 1 on init
     * is encrypt.
     */
    public final byte[] rsaEncrypt(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                new BigInteger(1, Base64.decode("59dE8qLieItsH1WgjrcFRKj6eUWqi+bGLOX1HL3U3GhC/j0Qg90u3sG/1CUtwC5vOYvfDmFI6oSFXi5ELabWJmT2dKHzBJKa3k9ok+8t9ucRqMd6DZHJ2YCCLlDRKSKv6kDqnw4UwPdpOMXziC/AMj3Z/lUVX1G7WSHCAWKf1zNS1eLvqr+boEjXuBOitnZ/bDzPHrTOZz0Dew0uowxf/+sG+NCK3eQJVxqcaJ/vEHKIVd2M+5qL71yJQ+87X6oV3eaYvt3zWZYD6z5vYTcrtij2VZ9Zmni/UAaHqn9JdsBWLUEpVviYnhimNVvYFZeCXg/IdTQ+x4IRdiXNv5hEew==", 0)),
                new BigInteger(1, Base64.decode("AQAB", 0))));
        Cipher instance = Cipher.getInstance("RSA/NONE/OAEPWithSHA1AndMGF1Padding");
        instance.init(1, publicKey);
        return instance.doFinal(data);
    }

    /**
     * Reads four bytes big-endian, the reverse of writeInt.
     */
    public final long intAtOffset(byte[] buffer, int offset) {
        return ((buffer[offset] & 255) << 24) + ((buffer[offset + 1] & 255) << 16) + ((buffer[offset + 2] & 255) << 8) + (buffer[offset + 3] & 255);
    }

    // Sync packet: current RTP time, RTP time now playing (minus buffer and device delay) and NTP time
    public final void sendSync() throws IOException {
        // Byte 1 is -44 (0xD4), bytes 2..3 hold 7, and byte 0 is rewritten per device below. Bytes
        // 16..19 get the current RTP time, the same for every device.
        byte[] buffer = new byte[20];
        DatagramPacket syncPacket = new DatagramPacket(buffer, 20);
        buffer[0] = -128;
        buffer[1] = -44;
        buffer[2] = 0;
        buffer[3] = 7;
        // Converts the buffer_time preference from seconds to samples, so the default 2.0 gives
        // 88200.
        int bufferSamples = (int) (WeltaLorApplication.preferences.getFloat("buffer_time", 2.0f) * 44100.0f);
        writeInt(this.rtpTimestamp, buffer, 16);
        for (AirPlayDevice airPlayDevice : this.sinks) {
            InetSocketAddress address = airPlayDevice.controlAddress;
            if (address != null) {
                syncPacket.setSocketAddress(address);
                int delaySamples = (int) (airPlayDevice.getDelay() * 44100.0f);
                // With rtpTimestamp 400000, buffer 88200 and a 0.5-second delay (22050), bytes
                // 4..7 hold 289750.
                writeInt(this.rtpTimestamp - bufferSamples - delaySamples, buffer, 4);
                // 144 (0x90) marks the device's first sync after RECORD and 128 (0x80) every later
                // one; the flag is cleared after sending.
                buffer[0] = (byte) (airPlayDevice.firstSync ? 144 : 128);
                // The NTP time for bytes 8..15 is taken separately for each device, at send time.
                writeLong(toNtpTime(System.currentTimeMillis()), buffer, 8);
                this.controlSocket.send(syncPacket);
                airPlayDevice.firstSync = false;
            }
        }
    }

    /**
     * The upper 32 bits are seconds plus timeOffset, since addition binds tighter than the shift,
     * and the lower 32 bits are the fraction. For 1500 ms that is 1 << 32 plus 500 * 4294967 =
     * 2147483500, about half of 2^32.
     */
    public final long toNtpTime(long millis) {
        return ((millis / 1000) + this.timeOffset << 32) + ((millis % 1000) * 4294967);
    }
}
