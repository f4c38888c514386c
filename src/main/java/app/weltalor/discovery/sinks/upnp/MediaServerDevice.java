/*
 * Describes the app as a UPnP MediaServer:1 local device. A static initializer fixes a UDN from a
 * UUID stored in shared preferences, so the device keeps one identity across restarts.
 * createDevice builds the device with that UDN and with details chosen per request by the
 * User-Agent header. It adds three local services, each bound from annotations and given its own
 * manager: a connection manager that advertises DLNA protocol entries for the first three audio
 * formats, a content directory, and a media receiver registrar.
 */
package app.weltalor.discovery.sinks.upnp;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.weltalor.WeltaLorApplication;
import app.weltalor.discovery.server.MediaReceiverRegistrar;
import unnamed.AudioFormat;
import app.weltalor.trial.R;
import app.weltalor.util.CommonUtils;

import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.ValidationException;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.profile.HeaderDeviceDetailsProvider;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.model.types.DLNACaps;

import java.util.HashMap;
import java.util.UUID;

import org.jupnp.support.connectionmanager.ConnectionManagerService;
import org.jupnp.support.model.Protocol;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.ProtocolInfos;

public class MediaServerDevice extends LocalDevice {
    /**
     * Set once at class load and shared by every device that createDevice returns.
     */
    public static UDN udn;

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
        // The null default is never used, because the key was written above with commit, which
        // stores it before returning.
        final UUID uuid = UUID.fromString(preferences.getString("uuid", null));
        udn = new UDN(uuid);
    }

    public static LocalDevice createDevice()
            throws ValidationException {
        ManufacturerDetails manufacturer = new ManufacturerDetails("Tunecast", "http://www.tunecast.example");
        // Stays as the model number when the package lookup fails.
        String appVersion = "v1";

        try {
            PackageInfo pInfo = WeltaLorApplication.getAppContext().getPackageManager().getPackageInfo(WeltaLorApplication.getAppContext().getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // details reported to FDSSDP and Xbox clients
        DeviceDetails fdssdpDetails = new DeviceDetails(
                WeltaLorApplication.getAppContext().getString(R.string.app_name) + ": " + CommonUtils.getDeviceName(),
                manufacturer,
                new ModelDetails("Windows Media Player Sharing", "Windows Media Player Sharing", "12.0"),
                "000da201238c", 					// serial number
                "100000000001",					// upc universal product code
                "http://www.tunecast.example",
                new org.jupnp.model.types.DLNADoc[] {new org.jupnp.model.types.DLNADoc("DMS", org.jupnp.model.types.DLNADoc.Version.V1_5)},
                new DLNACaps(new String[] {"av-upload", "image-upload", "audio-upload"}));

        // Used for any request whose User-Agent matches neither key below. Its model fields give
        // the app name, the default streaming title and the app version.
        DeviceDetails defaultDetails = new DeviceDetails(
                WeltaLorApplication.getAppContext().getString(R.string.app_name) + ": " + CommonUtils.getDeviceName(),
                manufacturer,
                new ModelDetails(WeltaLorApplication.getAppContext().getString(R.string.app_name), WeltaLorApplication.getAppContext().getString(R.string.default_streaming_title), appVersion),
                "000da201238c", 					// serial number
                "100000000001",					// upc universal product code
                "http://www.tunecast.example",
                new org.jupnp.model.types.DLNADoc[] {new org.jupnp.model.types.DLNADoc("DMS", org.jupnp.model.types.DLNADoc.Version.V1_5)},
                new DLNACaps(new String[] {"av-upload", "image-upload", "audio-upload"}));

        HashMap<HeaderDeviceDetailsProvider.Key, DeviceDetails> dlnaDeviceDetailsHashMap = new HashMap<>();
        // Each key pairs a header name with a pattern for its value. A request whose User-Agent
        // matches either pattern is described with fdssdpDetails. The ".*" suffix lets the second
        // key match any agent that starts with that text.
        dlnaDeviceDetailsHashMap.put(new HeaderDeviceDetailsProvider.Key("User-Agent", "FDSSDP"), fdssdpDetails);
        dlnaDeviceDetailsHashMap.put(new HeaderDeviceDetailsProvider.Key("User-Agent", "Xbox.*"), fdssdpDetails);

        HeaderDeviceDetailsProvider deviceDetails = new HeaderDeviceDetailsProvider(defaultDetails, dlnaDeviceDetailsHashMap);

        DeviceIdentity id = new DeviceIdentity(udn);
        UDADeviceType type = new UDADeviceType("MediaServer", 1);
        // Exactly three slots, filled at indices 0 to 2 in this order: connection manager, content
        // directory, receiver registrar.
        org.jupnp.model.meta.LocalService[] services = new org.jupnp.model.meta.LocalService[3];

        org.jupnp.model.meta.LocalService connectionManagerService = new AnnotationLocalServiceBinder().read(ConnectionManagerService.class);

        ProtocolInfos protocolInfos = new ProtocolInfos();

        AudioFormat[] flist = AudioFormat.values();

        // Only the first three AudioFormat constants in declaration order are advertised, so the
        // enum needs at least three. For a format X with MIME type Y, the entry is HTTP GET, any
        // network, Y, and "DLNA.ORG_PN=X;DLNA.ORG_OP=00;DLNA.ORG_FLAGS=0170…".
        for (int i = 0; i < 3; i++) {
            AudioFormat f = flist[i];
            protocolInfos.add(new ProtocolInfo(
                            Protocol.HTTP_GET,
                            "*",
                            f.mimeType,
                            "DLNA.ORG_PN=" + f.name() + ";" + "DLNA.ORG_OP=00;DLNA.ORG_FLAGS=01700000000000000000000000000000"
                    )
            );
        }

        // The manager hands protocolInfos to the ConnectionManagerService it creates, so these
        // three entries are what that service reports as its source protocols. The null class
        // argument is not used.
        connectionManagerService.setManager(new ConnectionManagerDevice(connectionManagerService, null, protocolInfos));
        services[0] = connectionManagerService;

        // Service metadata is read from the abstract jupnp content directory class.
        // ContentDirectoryDevice supplies the app's ContentDirectoryService as the object that
        // handles calls.
        org.jupnp.model.meta.LocalService contentDirectoryService = new AnnotationLocalServiceBinder().read(org.jupnp.support.contentdirectory.AbstractContentDirectoryService.class);
        contentDirectoryService.setManager(new ContentDirectoryDevice(contentDirectoryService, null));
        services[1] = contentDirectoryService;

        org.jupnp.model.meta.LocalService mediaReceiverRegistrarService = new AnnotationLocalServiceBinder().read(MediaReceiverRegistrar.class);
        // This manager is given the class and relies on the base manager's instance creation
        // instead of overriding it.
        mediaReceiverRegistrarService.setManager(new MediaReceiverRegistrarDevice(mediaReceiverRegistrarService, MediaReceiverRegistrar.class));
        services[2] = mediaReceiverRegistrarService;

        // No icons are given. The result is a plain LocalDevice, not a MediaServerDevice.
        return new LocalDevice(id, type, deviceDetails, null, services);
    }

    /**
     * All arguments are null. createDevice does not use this constructor.
     */
    protected MediaServerDevice() throws ValidationException {
        super(null, null, (DeviceDetails) null, (org.jupnp.model.meta.Icon[]) null, (org.jupnp.model.meta.LocalService[]) null);
    }
}
