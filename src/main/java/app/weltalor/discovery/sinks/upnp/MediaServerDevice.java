package app.weltalor.discovery.sinks.upnp;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.weltalor.WeltaLorApplication;
import app.weltalor.discovery.server.MediaReceiverRegistrar;
import app.weltalor.sink.base.StreamSink;
import app.weltalor.trial.R;
import app.weltalor.util.CommonUtils;

import i.e.a.g.d.b_2;
import i.e.a.i.n;
import i.e.a.i.s.d_2;
import i.e.a.i.s.e_2;
import i.e.a.i.s.g_2;
import i.e.a.i.s.i_2;
import i.e.a.i.s.j_2;
import i.e.a.i.t.c_2;
import i.e.a.i.w.a0;
import i.e.a.i.w.d0;
import i.e.a.i.w.h_2;

import java.util.HashMap;
import java.util.UUID;

import org.jupnp.support.connectionmanager.ConnectionManagerService;
import org.jupnp.support.model.Protocol;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.ProtocolInfos;

public class MediaServerDevice extends g_2 {
    /**
     * The same UDN is kept across restarts because it is stored in the preferences.
     */
    public static d0 udn;

    // the device UUID is generated once and kept in the preferences
    static {
        SharedPreferences preferences = WeltaLorApplication.preferences;
        // This runs at class load, so WeltaLorApplication.preferences must already be set. A
        // stored value that is not a UUID makes fromString throw here.
        if (!preferences.contains("uuid")) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("uuid", UUID.randomUUID().toString());
            editor.commit();
        }
        final UUID uuid = UUID.fromString(preferences.getString("uuid", null));
        udn = new d0(uuid);
    }

    public static g_2 createDevice()
            throws n {
        i_2 manufacturer = new i_2("Tunecast", "http://www.tunecast.example");
        // This value is kept when the package lookup fails.
        String appVersion = "v1";

        try {
            PackageInfo pInfo = WeltaLorApplication.getAppContext().getPackageManager().getPackageInfo(WeltaLorApplication.getAppContext().getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // details reported to FDSSDP and Xbox clients
        d_2 fdssdpDetails = new d_2(
                WeltaLorApplication.getAppContext().getString(R.string.app_name) + ": " + CommonUtils.getDeviceName(),
                manufacturer,
                new j_2("Windows Media Player Sharing", "Windows Media Player Sharing", "12.0"),
                "000da201238c", 					// serial number
                "100000000001",					// upc universal product code
                "http://www.tunecast.example",
                new i.e.a.i.w.i_2[] {new i.e.a.i.w.i_2("DMS", 2)},
                new h_2(new String[] {"av-upload", "image-upload", "audio-upload"}));

        d_2 defaultDetails = new d_2(
                WeltaLorApplication.getAppContext().getString(R.string.app_name) + ": " + CommonUtils.getDeviceName(),
                manufacturer,
                new j_2(WeltaLorApplication.getAppContext().getString(R.string.app_name), WeltaLorApplication.getAppContext().getString(R.string.default_streaming_title), appVersion),
                "000da201238c", 					// serial number
                "100000000001",					// upc universal product code
                "http://www.tunecast.example",
                new i.e.a.i.w.i_2[] {new i.e.a.i.w.i_2("DMS", 2)},
                new h_2(new String[] {"av-upload", "image-upload", "audio-upload"}));

        // Clients sending one of these User-Agent values get fdssdpDetails, and all others get
        // defaultDetails.
        HashMap<c_2.a_2, d_2> dlnaDeviceDetailsHashMap = new HashMap<>();
        dlnaDeviceDetailsHashMap.put(new c_2.a_2("User-Agent", "FDSSDP"), fdssdpDetails);
        dlnaDeviceDetailsHashMap.put(new c_2.a_2("User-Agent", "Xbox.*"), fdssdpDetails);

        c_2 deviceDetails = new c_2(defaultDetails, dlnaDeviceDetailsHashMap);

        e_2 id = new e_2(udn);
        a0 type = new a0("MediaServer", 1);
        // There are exactly three services, filled at fixed indexes 0 to 2 below.
        i.e.a.i.s.h_2[] services = new i.e.a.i.s.h_2[3];

        i.e.a.i.s.h_2 cannectionManagerService = new b_2().a(ConnectionManagerService.class);

        ProtocolInfos protocolInfos = new ProtocolInfos();

        StreamSink.StreamFormat[] flist = StreamSink.StreamFormat.values();

        // Only the first three StreamFormat constants in declaration order are advertised, so the
        // enum needs at least three. For a format X with MIME type Y, the entry is HTTP GET, any
        // network, Y, and "DLNA.ORG_PN=X;DLNA.ORG_OP=00;DLNA.ORG_FLAGS=0170…".
        for (int i = 0; i < 3; i++) {
            StreamSink.StreamFormat f = flist[i];
            protocolInfos.add(new ProtocolInfo(
                            Protocol.HTTP_GET,
                            "*",
                            f.mimeType,
                            "DLNA.ORG_PN=" + f.name() + ";" + "DLNA.ORG_OP=00;DLNA.ORG_FLAGS=01700000000000000000000000000000"
                    )
            );
        }

        // The null service type is ignored by ConnectionManagerDevice anyway.
        cannectionManagerService.h(new ConnectionManagerDevice(cannectionManagerService, null, protocolInfos));
        services[0] = cannectionManagerService;

        i.e.a.i.s.h_2 contentDirectoryService = new b_2().a(i.e.a.l.c.a_2.class);
        contentDirectoryService.h(new ContentDirectoryDevice(contentDirectoryService, null));
        services[1] = contentDirectoryService;

        i.e.a.i.s.h_2 mediaReceiverRegistrarService = new b_2().a(MediaReceiverRegistrar.class);
        mediaReceiverRegistrarService.h(new MediaReceiverRegistrarDevice(mediaReceiverRegistrarService, MediaReceiverRegistrar.class));
        services[2] = mediaReceiverRegistrarService;

        g_2 device;

        device = new g_2(id, type, deviceDetails, null, services);

        return device;
    }

    protected MediaServerDevice() {
        super(null, null, null, null, null);
    }
}
