/*
 * Builds the app's local UPnP MediaServer device with jUPnP. Its identity is a UDN made from a
 * random UUID that is created once and stored in shared preferences, so it stays the same while
 * that preference is kept. The device details a client sees depend on its User-Agent header. Two
 * patterns get a fixed model description, and every other client gets details built from app
 * strings and the installed version name. The device carries three services (connection manager,
 * content directory and receiver registrar), each read from its annotated class and given its
 * manager.
 */
package unnamed;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.weltalor.WeltaLorApplication;
import app.weltalor.discovery.server.MediaReceiverRegistrar;
import app.weltalor.discovery.sinks.upnp.ConnectionManagerDevice;
import app.weltalor.discovery.sinks.upnp.ContentDirectoryDevice;
import app.weltalor.discovery.sinks.upnp.MediaReceiverRegistrarDevice;
import app.weltalor.trial.R;
import app.weltalor.util.CommonUtils;

import java.util.HashMap;
import java.util.UUID;

import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.ValidationException;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.profile.HeaderDeviceDetailsProvider;
import org.jupnp.model.types.DLNACaps;
import org.jupnp.model.types.DLNADoc;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.connectionmanager.ConnectionManagerService;
import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.model.Protocol;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.ProtocolInfos;

public abstract class WeltaLorDevice extends LocalDevice {
    /**
     * A constant {@link UDN} obtained from a {@link UUID} that is generated once and kept in the preferences.
     */
    public static final UDN deviceUdn = new UDN(getUuid());

    private static UUID getUuid() {
        // generate the UUID if not already saved
        SharedPreferences prefs = WeltaLorApplication.preferences;

        // The UUID is generated only when the key is absent, so later calls and later runs reuse
        // the stored value.
        if (!prefs.contains("uuid")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("uuid", UUID.randomUUID().toString());
            editor.commit();
        }
        // Read back from preferences, so both the new and the existing case parse the same stored
        // string.
        String uuid = prefs.getString("uuid", null);
        return UUID.fromString(uuid);
    }

    /**
     * <p>
     * Creates the local media server device; Windows and Xbox clients are shown Windows Media Player details.
     * <p>
     */
    public static LocalDevice createLocalDevice() throws ValidationException {
        ManufacturerDetails manufacturerDetails = new ManufacturerDetails("Streambox", "http://www.streambox.example");

        // Version name of the installed package. If the package lookup fails, the error is logged
        // and "v1" is used; the value only feeds the default details' model number.
        String deviceVersion;
        try {
            PackageInfo packageInfo = WeltaLorApplication.getAppContext().getPackageManager().getPackageInfo(WeltaLorApplication.getAppContext().getPackageName(), 0);
            deviceVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            CommonUtils.logException(e);
            deviceVersion = "v1";
        }
        String deviceName = WeltaLorApplication.getAppContext().getString(R.string.app_name) + ": " + CommonUtils.getDeviceName();

        ModelDetails modelDetails = new ModelDetails("Windows Media Player Sharing", "Windows Media Player Sharing", "12.0");

        // Fixed model name, description and number, sent to clients matched by the header patterns
        // below. The serial, UPC, DLNA document and upload capabilities are the same as in the
        // default details.
        DeviceDetails deviceDetailsAlt = new DeviceDetails(deviceName, manufacturerDetails, modelDetails, "000da201238c", "100000000001",
                "http://www.streambox.example", new DLNADoc[]{new DLNADoc("DMS", DLNADoc.Version.V1_5)},
                new DLNACaps(new String[]{
                        "av-upload", "image-upload", "audio-upload"
                }));

        String wmpDeviceName = WeltaLorApplication.getAppContext().getString(R.string.app_name) + ": " + CommonUtils.getDeviceName();
        String wmpModelName = WeltaLorApplication.getAppContext().getString(R.string.app_name);
        String wmpRootStr = WeltaLorApplication.getAppContext().getString(R.string.default_streaming_title);

        // Default details: the model name is the app name, the description is the default
        // streaming title string and the model number is the app version.
        DeviceDetails deviceDetailsForWmp =
                new DeviceDetails(wmpDeviceName, manufacturerDetails, new ModelDetails(wmpModelName, wmpRootStr, deviceVersion),
                        "000da201238c", "100000000001",
                        "http://www.streambox.example", new DLNADoc[]{new DLNADoc("DMS", DLNADoc.Version.V1_5)},
                        new DLNACaps(new String[]{
                                "av-upload", "image-upload", "audio-upload"
                        }));

        HashMap<HeaderDeviceDetailsProvider.Key, DeviceDetails> headerDataMap = new HashMap<>();

        // Windows User Agent
        headerDataMap.put(new HeaderDeviceDetailsProvider.Key("User-Agent", "FDSSDP"), deviceDetailsAlt);

        // Xbox User Agent
        headerDataMap.put(new HeaderDeviceDetailsProvider.Key("User-Agent", "Xbox.*"), deviceDetailsAlt);

        // Picks deviceDetailsAlt for a request whose User-Agent matches a key's pattern, and
        // deviceDetailsForWmp otherwise.
        HeaderDeviceDetailsProvider headerDeliveryDetailsProvider = new HeaderDeviceDetailsProvider(deviceDetailsForWmp, headerDataMap);

        LocalService connectionService = new AnnotationLocalServiceBinder().read(ConnectionManagerService.class);
        // Starts empty and gains one HTTP_GET sink entry for each AudioFormat, with any network
        // and the profile's MIME type.
        ProtocolInfos SinkProtocols = new ProtocolInfos(new ProtocolInfo[0]);

        for (AudioFormat profile : AudioFormat.values()) {
            // The enum constant's name is written as the profile name, so a constant X gives
            // DLNA.ORG_PN=X;DLNA.ORG_OP=00 followed by the fixed flags string.
            String dlnaOps = String.format("DLNA.ORG_PN=%s;DLNA.ORG_OP=%s;DLNA.ORG_FLAGS=%s", profile.name(), "00", "01700000000000000000000000000000");
            SinkProtocols.add(new ProtocolInfo(Protocol.HTTP_GET, "*", profile.mimeType, dlnaOps));
        }

        // The connection manager is given no source protocols and the sink list built above.
        connectionService.setManager(
                new ConnectionManagerDevice(
                        connectionService,
                        null,
                        SinkProtocols
                )
        );

        LocalService contentDirectoryService = new AnnotationLocalServiceBinder().read(AbstractContentDirectoryService.class);

        contentDirectoryService.setManager(
                new ContentDirectoryDevice(
                        contentDirectoryService, null
                )
        );


        // Unlike the other two services, the registrar's manager also receives the service class
        // itself.
        LocalService mediaReceiverRegistrarService = new AnnotationLocalServiceBinder().read(MediaReceiverRegistrar.class);
        mediaReceiverRegistrarService.setManager(
                new MediaReceiverRegistrarDevice(
                        mediaReceiverRegistrarService, MediaReceiverRegistrar.class
                )
        );

        // Root device of type MediaServer version 1, with the header-based details, no icons and
        // the three services. The LocalDevice constructor validates these and may throw
        // ValidationException.
        LocalDevice _instance = new LocalDevice(
                new DeviceIdentity(
                        deviceUdn
                ),
                new UDADeviceType("MediaServer", 1),
                headerDeliveryDetailsProvider,
                null,
                new LocalService[]{connectionService, contentDirectoryService, mediaReceiverRegistrarService}
        );

        return _instance;
    }

    protected WeltaLorDevice() throws ValidationException {
        super(null);
    }
}
