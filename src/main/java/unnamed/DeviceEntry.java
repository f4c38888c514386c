package unnamed;

/**
 * The latest RAOP and AirPlay records seen for one device id.
 */
public final class DeviceEntry {
    public final String deviceId;
    public ServiceRecord raopRecord;
    public ServiceRecord airplayRecord;

    public DeviceEntry(String deviceId) {
        this.deviceId = deviceId;
    }
}
