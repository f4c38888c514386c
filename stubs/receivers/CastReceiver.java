// A stand-in receiver for this project's tests and start: a cast device speaking CastV2 on 127.0.0.1 (a free
// port). TLS with a self-signed RSA certificate made at start; frames are a 4-byte big-endian length and a
// protobuf CastMessage (cast_channel.proto, written and read here with protobuf's Coded streams). It answers
// the device-auth challenge (its certificate and a signature over it), takes tp.connection CONNECT/CLOSE,
// answers heartbeat PING with PONG, and on the receiver namespace GET_STATUS, GET_APP_AVAILABILITY, LAUNCH,
// STOP and SET_VOLUME with RECEIVER_STATUS. It knows one app, the Default Media Receiver CC1AD845: once
// launched it has a session and a transport id, takes media LOAD / GET_STATUS / STOP on that transport
// (MEDIA_STATUS), and plays a loaded contentId with StreamFetch. Every JSON message received is kept.
package receivers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

public final class CastReceiver implements Closeable {
    /** A CastMessage: 1 protocol_version (0), 2 source_id, 3 destination_id, 4 namespace, 5 payload_type, 6 payload_utf8, 7 payload_binary. */
    static final class CastMessage {
        String source = "", destination = "", namespace = "", utf8;
        ByteString binary;

        static CastMessage parse(byte[] bytes) throws IOException {
            CastMessage message = new CastMessage();
            CodedInputStream in = CodedInputStream.newInstance(bytes);
            for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                switch (tag >>> 3) {
                    case 2: message.source = in.readString(); break;
                    case 3: message.destination = in.readString(); break;
                    case 4: message.namespace = in.readString(); break;
                    case 6: message.utf8 = in.readString(); break;
                    case 7: message.binary = in.readBytes(); break;
                    default: in.skipField(tag);
                }
            }
            return message;
        }

        byte[] toBytes() throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CodedOutputStream out = CodedOutputStream.newInstance(bytes);
            out.writeEnum(1, 0);
            out.writeString(2, source);
            out.writeString(3, destination);
            out.writeString(4, namespace);
            out.writeEnum(5, binary != null ? 1 : 0);
            if (binary != null) out.writeBytes(7, binary); else out.writeString(6, utf8);
            out.flush();
            return bytes.toByteArray();
        }
    }


    public static final String DEFAULT_MEDIA_RECEIVER = "CC1AD845";
    private static final String NS = "urn:x-cast:com.google.cast.";
    private static final ObjectMapper JSON = new ObjectMapper();

    private final ServerSocket server;
    private final KeyPair key;
    private final byte[] certificate;
    /** The app's session: its session id doubles as transport id (null while no app runs). */
    public volatile String sessionId;
    public volatile double level = 1.0;
    public volatile boolean muted;
    public volatile JsonNode loaded;
    public volatile StreamFetch player;
    /** Every JSON message received, as "namespace payload", and the errors of broken connections. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    public final List<String> errors = new CopyOnWriteArrayList<>();
    private final List<Socket> connections = new CopyOnWriteArrayList<>();

    public CastReceiver() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        key = generator.generateKeyPair();
        certificate = selfSigned();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        char[] password = "stand-in".toCharArray();
        store.setKeyEntry("device", key.getPrivate(), password, new Certificate[] {
                CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certificate))});
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = tls.getServerSocketFactory().createServerSocket(0, 16, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::acceptLoop, "stand-in cast receiver");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private byte[] selfSigned() throws Exception {
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        X500Name name = new X500Name("CN=stand-in cast receiver");
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(BigInteger.valueOf(System.currentTimeMillis())));
        tbs.setIssuer(name);
        tbs.setSubject(name);
        tbs.setStartDate(new Time(new Date(System.currentTimeMillis() - 60_000)));
        tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + 86_400_000)));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(key.getPublic().getEncoded()));
        tbs.setSignature(algorithm);
        TBSCertificate body = tbs.generateTBSCertificate();
        ASN1EncodableVector certificate = new ASN1EncodableVector();
        certificate.add(body);
        certificate.add(algorithm);
        certificate.add(new DERBitString(sign(body.getEncoded("DER"))));
        return new DERSequence(certificate).getEncoded("DER");
    }

    private byte[] sign(byte[] data) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key.getPrivate());
        signature.update(data);
        return signature.sign();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                connections.add(socket);
                Thread thread = new Thread(() -> serve(socket), "stand-in cast connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!server.isClosed()) errors.add(e.toString());
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                int length = in.readInt();
                if (length < 0 || length > 1 << 16) throw new IOException("bad frame length " + length);
                byte[] frame = new byte[length];
                in.readFully(frame);
                CastMessage message = CastMessage.parse(frame);
                CastMessage reply = handle(message);
                if (reply != null) {
                    reply.source = message.destination;
                    reply.destination = message.source;
                    reply.namespace = message.namespace;
                    byte[] bytes = reply.toBytes();
                    synchronized (out) {
                        out.write(new byte[] {(byte) (bytes.length >>> 24), (byte) (bytes.length >>> 16), (byte) (bytes.length >>> 8), (byte) bytes.length});
                        out.write(bytes);
                        out.flush();
                    }
                }
            }
        } catch (java.io.EOFException | java.net.SocketException closed) {
            // the sender went away
        } catch (Exception e) {
            errors.add(e.toString());
        }
    }

    private CastMessage handle(CastMessage message) throws Exception {
        String namespace = message.namespace;
        if (namespace.equals(NS + "tp.deviceauth")) {
            // DeviceAuthMessage { 2 response: AuthResponse { 1 signature, 2 client_auth_certificate, 4 signature_algorithm } }
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            CodedOutputStream out = CodedOutputStream.newInstance(response);
            out.writeBytes(1, ByteString.copyFrom(sign(certificate)));
            out.writeBytes(2, ByteString.copyFrom(certificate));
            out.writeEnum(4, 1); // RSASSA_PKCS1v15
            out.flush();
            ByteArrayOutputStream auth = new ByteArrayOutputStream();
            out = CodedOutputStream.newInstance(auth);
            out.writeBytes(2, ByteString.copyFrom(response.toByteArray()));
            out.flush();
            CastMessage reply = new CastMessage();
            reply.binary = ByteString.copyFrom(auth.toByteArray());
            return reply;
        }
        JsonNode request = JSON.readTree(message.utf8);
        received.add(namespace + " " + request);
        String type = request.path("type").asText();
        ObjectNode answer = JSON.createObjectNode();
        answer.put("requestId", request.path("requestId").asLong());
        boolean toApp = message.destination.equals(sessionId);
        if (namespace.equals(NS + "tp.heartbeat") && type.equals("PING")) {
            return json(JSON.createObjectNode().put("type", "PONG"));
        } else if (namespace.equals(NS + "receiver") && !toApp) {
            switch (type) {
                case "GET_APP_AVAILABILITY":
                    ObjectNode availability = answer.put("type", type).putObject("availability");
                    for (JsonNode appId : request.path("appId")) {
                        availability.put(appId.asText(), appId.asText().equals(DEFAULT_MEDIA_RECEIVER) ? "APP_AVAILABLE" : "APP_UNAVAILABLE");
                    }
                    return json(answer);
                case "LAUNCH":
                    if (!request.path("appId").asText().equals(DEFAULT_MEDIA_RECEIVER)) {
                        return json(answer.put("type", "LAUNCH_ERROR").put("reason", "NOT_FOUND"));
                    }
                    if (sessionId == null) sessionId = UUID.randomUUID().toString();
                    break;
                case "STOP":
                    if (request.path("sessionId").asText().equals(sessionId)) stopApp();
                    break;
                case "SET_VOLUME":
                    JsonNode volume = request.path("volume");
                    if (volume.has("level")) level = volume.get("level").asDouble();
                    if (volume.has("muted")) muted = volume.get("muted").asBoolean();
                    break;
                case "GET_STATUS":
                    break;
                default:
                    return json(answer.put("type", "INVALID_REQUEST").put("reason", "INVALID_COMMAND"));
            }
            answer.put("type", "RECEIVER_STATUS");
            ObjectNode status = answer.putObject("status");
            status.putObject("volume").put("level", level).put("muted", muted).put("controlType", "attenuation").put("stepInterval", 0.05);
            if (sessionId != null) {
                ObjectNode app = status.putArray("applications").addObject().put("appId", DEFAULT_MEDIA_RECEIVER)
                        .put("displayName", "Default Media Receiver").put("sessionId", sessionId).put("transportId", sessionId)
                        .put("statusText", loaded == null ? "Ready to cast" : "Casting").put("isIdleScreen", false);
                app.putArray("namespaces").addObject().put("name", NS + "media");
            } else {
                status.putArray("applications");
            }
            return json(answer);
        } else if (namespace.equals(NS + "media") && toApp) {
            if (type.equals("LOAD")) {
                loaded = request.path("media");
                StreamFetch previous = player;
                if (previous != null) previous.stop();
                player = StreamFetch.start(loaded.path("contentId").asText());
            } else if (type.equals("STOP")) {
                stopPlayer();
            } else if (!type.equals("GET_STATUS")) {
                return json(answer.put("type", "INVALID_REQUEST").put("reason", "INVALID_COMMAND"));
            }
            answer.put("type", "MEDIA_STATUS");
            if (loaded != null) {
                ObjectNode status = answer.putArray("status").addObject().put("mediaSessionId", 1).put("playbackRate", 1)
                        .put("playerState", player != null && !player.ended ? "PLAYING" : "IDLE").put("currentTime", 0.0)
                        .put("supportedMediaCommands", 1);
                status.putObject("volume").put("level", level).put("muted", muted);
                status.set("media", loaded);
            } else {
                answer.putArray("status");
            }
            return json(answer);
        }
        // tp.connection CONNECT/CLOSE and the app's own namespaces take no answer
        return null;
    }

    private static CastMessage json(ObjectNode payload) {
        CastMessage message = new CastMessage();
        message.utf8 = payload.toString();
        return message;
    }

    private void stopApp() {
        stopPlayer();
        loaded = null;
        sessionId = null;
    }

    private void stopPlayer() {
        StreamFetch current = player;
        if (current != null) current.stop();
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (Socket connection : connections) connection.close();
        stopPlayer();
    }
}
