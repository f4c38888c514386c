/*
 * Serves remote-control requests on an HTTP port chosen by the OS and advertises that port over
 * DNS-SD as one "_dacp._tcp" service per AirPlaySink. A GET to /ctrl-int/1/<command> must carry an
 * Active-Remote header. That header is matched to the sink whose instanceHash has that decimal
 * value. The command then toggles that sink's mute, steps its volume, or becomes an Android media
 * key press. registerService creates the service and its map entry once per sink, and the static
 * map lets that entry be found again by its key.
 */
package app.dalnenor.raop;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import app.weltalor.WeltaLorApplication;
import app.weltalor.sinks.SinkManager;

import com.apple.dnssd.DNSSD;
import com.apple.dnssd.DNSSDException;
import com.apple.dnssd.DNSSDRegistration;
import com.apple.dnssd.DNSSDService;
import com.apple.dnssd.RegisterListener;
import com.apple.dnssd.TXTRecord;

import fi.iki.elonen.NanoHTTPD;

import unnamed.AirPlaySink;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DacpServer extends NanoHTTPD {

    /**
     * matches() requires the whole URI to fit, so "/ctrl-int/1/playpause" yields group 1
     * "playpause", while extra path segments or a trailing slash give 404. \w also admits the
     * underscore in SHUFFLE_SONGS.
     */
    public static final Pattern controlPattern = Pattern.compile("\\/ctrl-int\\/1\\/(\\w+)");

    /**
     * Keyed by the sink's instanceHash, its Active-Remote id; static so disconnect can remove entries.
     */
    public static Map<Long, DNSSDRegistration> registrations = new ConcurrentHashMap<>();

    /**
     * Port 0 lets the OS pick a free port, read later through getListeningPort for the DNS-SD
     * record. start begins listening at once with a 5000 ms socket read timeout, so a bind failure
     * surfaces here as the IOException.
     */
    public DacpServer() throws IOException {
        super(0);
        start(5000);
    }

    /**
     * Every rejection (wrong method, wrong path, missing header, unknown sink) gets the same 404.
     * An accepted request gets 204 No Content, even for commands that do nothing.
     */
    @Override
    public Response serve(IHTTPSession session) {
        Response.Status status = Response.Status.NO_CONTENT;
        String uri = session.getUri();

        if (session.getMethod() != Method.GET) return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not Found");

        Matcher controlMatcher = controlPattern.matcher(uri);
        if (!controlMatcher.matches()) return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not Found");

        // NanoHTTPD stores header names in lower case, so this finds an Active-Remote header sent
        // in any letter case.
        String activeRemote = session.getHeaders().get("active-remote");
        if (activeRemote == null) return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not Found");

        // The header is compared with instanceHash in decimal form.
        AirPlaySink device = (AirPlaySink) SinkManager.getSinksOfType(AirPlaySink.class).stream().filter(d -> String.valueOf(((AirPlaySink) d).instanceHash).equals(activeRemote)).findFirst().orElse(null);
        // Nothing is changed when no current AirPlaySink has an instanceHash equal to the header
        // value.
        if (device == null) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not Found");
        }

        // Uppercasing maps "playpause" to PLAYPAUSE. A name not in RemoteCommand makes valueOf
        // throw IllegalArgumentException, which is caught below.
        String command = controlMatcher.group(1).toUpperCase();
        try {

            RemoteCommand rc = RemoteCommand.valueOf(command);
            switch (rc) {
                // Flips the sink's current mute flag, then broadcasts the volume-changed action so
                // listeners in the app can refresh.
                case MUTETOGGLE:
                    boolean muted = device.isMuted();
                    device.setMuted(!muted);
                    WeltaLorApplication.getAppContext().sendBroadcast(new Intent("app.weltalor.BROADCAST_ACTION_VOLUME_CHANGED"));
                    break;
                case STOP:
                    // Transport commands don't touch the sink; they are sent as system media key
                    // presses.
                    dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_STOP);
                    break;
                case NEXTITEM:
                    dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
                    break;
                case PREVITEM:
                    dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                    break;
                case PAUSE:
                    dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
                    break;
                case PLAY:
                // PLAY and PLAYRESUME both send the play key.
                case PLAYRESUME:
                    dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
                    break;

                case PLAYPAUSE:
                    dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                    break;

                case VOLUMEDOWN:
                    // Steps down by the "volume_steps" preference (default 5) and clamps at 0, so
                    // 3 - 5 gives max(0, -2) = 0. The broadcast below tells listeners about the
                    // change.
                    int currentDeviceVolume = device.getVolume();
                    device.setVolume(Math.max(0, currentDeviceVolume - WeltaLorApplication.preferences.getInt("volume_steps", 5)));
                    WeltaLorApplication.getAppContext().sendBroadcast(new Intent("app.weltalor.BROADCAST_ACTION_VOLUME_CHANGED"));
                    break;
                case VOLUMEUP:
                    currentDeviceVolume = device.getVolume();
                    // Clamps at 100, so 98 + 5 gives min(100, 103) = 100.
                    device.setVolume(Math.min(100, currentDeviceVolume + WeltaLorApplication.preferences.getInt("volume_steps", 5)));
                    WeltaLorApplication.getAppContext().sendBroadcast(new Intent("app.weltalor.BROADCAST_ACTION_VOLUME_CHANGED"));
                    break;

                // These commands are accepted and answered with 204 but change nothing.
                case RESTARTITEM:
                case SHUFFLE_SONGS:
                case BEGINREW:
                case BEGINFF:
                case SETPROPERTY:
                default:
                    break;
            }

        } catch (IllegalArgumentException e) {
            // Reached only when valueOf rejects the name. The status is still NO_CONTENT, and the
            // body names the rejected command.
            return newFixedLengthResponse(status, "text/plain", "Got exception while handling DACP-command '" + command + "'!");
        }


        // Success replies carry the DMAP content type and a null body.
        return newFixedLengthResponse(status, "application/x-dmap-tagged", null);
    }

    /**
     * One service per sink, named iTunes_Ctrl_ plus its 16-digit DACP id. A DNSSDException stores
     * nothing, so a later call retries.
     */
    public synchronized void registerService(AirPlaySink sink) {
        // registerService is synchronized, so two concurrent calls for one sink can't both pass
        // this check and register twice. Only a successful register stores an entry.
        if (!registrations.containsKey(sink.instanceHash)) {
            String hwId = sink.instanceId;
            TXTRecord txtInfo = new TXTRecord();
            try {
                // Flags 0, interface index 0 and a null domain and host leave interfaces, domain
                // and host to DNS-SD defaults. The advertised port is the one the HTTP server
                // actually bound, and the TXT record is empty. Both listener callbacks are empty,
                // so asynchronous success or failure is never acted on.
                DNSSDRegistration registration = DNSSD.register(0, 0, ("iTunes_Ctrl_" + hwId), "_dacp._tcp", null, null, getListeningPort(), txtInfo, new RegisterListener() {
                    @Override
                    public void serviceRegistered(DNSSDRegistration registration, int flags, String serviceName, String regType, String domain) {
                    }

                    @Override
                    public void operationFailed(DNSSDService service, int errorCode) {
                    }
                });
                registrations.put(sink.instanceHash, registration);
            } catch (DNSSDException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a key-down and then a key-up for the same code through the system audio service,
     * making one complete press.
     */
    public final void dispatchMediaKey(int key) {
        AudioManager audioManager = (AudioManager) WeltaLorApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        KeyEvent evt = new KeyEvent(KeyEvent.ACTION_DOWN, key);
        audioManager.dispatchMediaKeyEvent(evt);
        evt = new KeyEvent(KeyEvent.ACTION_UP, key);
        audioManager.dispatchMediaKeyEvent(evt);
    }
}
