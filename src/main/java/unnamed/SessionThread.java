package unnamed;

import android.os.SystemClock;
import android.util.Log;
import android.util.LruCache;

import app.weltalor.util.CommonUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The background threads of an AirPlayOutput while its sockets are open. kind 0 answers the
 * receivers' timing requests on the timing port, kind 1 answers their resend requests on the
 * control port, kind 2 keeps the sessions alive (AirPlay 2 every 2 s, RAOP every 16 s).
 */
public final class SessionThread extends Thread {
    public final AirPlayOutput output;
    public final int kind;

    public SessionThread(AirPlayOutput output, int kind) {
        super("weltalor-airplay-" + (kind == 0 ? "timing" : kind == 1 ? "control" : "worker"));
        this.output = output;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 2) {
            keepAlive();
            return;
        }
        DatagramSocket socket = kind == 0 ? output.timingSocket : output.controlSocket;
        byte[] buffer = new byte[2048];
        // Closing the socket in stopIfIdle ends the loop.
        while (output.running && socket != null && !socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                long receiveTime = SystemClock.elapsedRealtimeNanos();
                byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                if (kind == 0) {
                    if (AirPlayOutput.handleTimingPacket(output, data, receiveTime, SystemClock.elapsedRealtimeNanos())) {
                        socket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
                    }
                } else {
                    resend(socket, data, (InetSocketAddress) packet.getSocketAddress());
                }
            } catch (IOException e) {
                if (output.running && !socket.isClosed()) {
                    CommonUtils.log(Log.WARN, "AirPlay " + getName() + " receive failed", e);
                }
            }
        }
    }

    /**
     * A resend request (0x80 0xD5) names the first lost sequence number and a count. Each packet
     * still cached goes back as 0x80 0xD6 plus the original packet, in the form this receiver got
     * it: its own encryption for AirPlay 2, the shared AES form for encrypted RAOP, else plain.
     */
    public final void resend(DatagramSocket socket, byte[] request, InetSocketAddress source) throws IOException {
        if (request.length < 8 || (request[1] & 0x7F) != 0x55) return;
        int first = AirPlayOutput.readUint16(4, request);
        int count = AirPlayOutput.readUint16(6, request);
        AirPlaySink sink = AirPlayOutput.findMemberByAddress((CopyOnWriteArrayList<AirPlaySink>) (CopyOnWriteArrayList) output.listeners, source).sink;
        LruCache cache;
        if (sink == null) {
            cache = output.retransmitCache;
        } else if (sink.protocolType == 3) {
            cache = sink.artworkCache;
        } else if (sink.isRaopFallback()) {
            cache = output.encryptedPacketCache;
        } else {
            cache = output.packetCache;
        }
        if (cache == null) return;
        for (int i = 0; i < count; i++) {
            int sequence = (first + i) & 0xFFFF;
            byte[] original = (byte[]) cache.get(sequence);
            if (original == null) continue;
            byte[] reply = new byte[original.length + 4];
            reply[0] = (byte) 0x80;
            reply[1] = (byte) 0xD6;
            reply[2] = 0;
            reply[3] = 1;
            System.arraycopy(original, 0, reply, 4, original.length);
            socket.send(new DatagramPacket(reply, reply.length, source));
        }
    }

    public final void keepAlive() {
        int round = 0;
        while (output.running && !isInterrupted()) {
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                return;
            }
            output.runMembersSend(3);
            if (++round % 8 == 0) {
                output.runMembersSend(2);
            }
        }
    }
}
