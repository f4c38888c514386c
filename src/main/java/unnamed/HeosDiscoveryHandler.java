package unnamed;

import android.text.TextUtils;
import android.util.Log;

import app.weltalor.sinks.SinkManager;
import app.weltalor.util.CommonUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.VariableValue;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.header.DeviceTypeHeader;
import org.jupnp.model.message.header.UpnpHeader;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.DeviceType;
import org.jupnp.model.types.ServiceType;
import org.jupnp.model.types.UDAServiceType;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Registers one sink for each playable Denon AiosDevice: a zone lead, a group lead, or a
 * standalone device. Zone and group state is cached per device UDN until refreshDevices.
 */
public final class HeosDiscoveryHandler extends RegistryDiscovery {

    public static final UDAServiceType RENDERING_CONTROL_TYPE = new UDAServiceType("RenderingControl", 1);

    public static final DeviceType AIOS_DEVICE_TYPE = DeviceType.valueOf("urn:schemas-denon-com:device:AiosDevice:1");

    public static final ServiceType ZONE_CONTROL_SERVICE = ServiceType.valueOf("urn:schemas-denon-com:service:ZoneControl:2");

    public static final ServiceType GROUP_CONTROL_SERVICE = ServiceType.valueOf("urn:schemas-denon-com:service:GroupControl:1");
    /**
     * Keyed by UDN identifier string. Only parsed results are stored, so a failed query is retried
     * on the next add.
     */
    public final HashMap<String, Map<String, String>> zoneCache = new HashMap<>(5);
    public final HashMap<String, Map<String, String>> groupCache = new HashMap<>(5);

    /**
     * Sink identity is the zone UUID if given, otherwise the group UUID, otherwise the device UDN.
     * The fields are written again on the instance SinkManager.addOrUpdateSink returns, so that instance
     * carries the current values.
     */
    public static void registerSink(Device device, String name, String zoneId, String groupId) {
        String id = zoneId != null ? zoneId : groupId != null ? groupId : device.getIdentity().getUdn().getIdentifierString();
        HeosStreamItem streamItem = new HeosStreamItem(id);
        streamItem.device = device;
        streamItem.defaultAlias = name;
        HeosStreamItem heosStreamItem = (HeosStreamItem) SinkManager.addOrUpdateSink(streamItem);
        heosStreamItem.device = device;
        heosStreamItem.defaultAlias = name;
        heosStreamItem.zoneId = zoneId;
        heosStreamItem.groupId = groupId;
    }

    /**
     * Returns null for empty input or any parse failure, and callers treat null as no state.
     * Coalescing merges CDATA into text. If the parser rejects the entity features, parsing
     * proceeds without them.
     */
    public static Document parseXml(String xmlMessage) {
        if (!TextUtils.isEmpty(xmlMessage)) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setCoalescing(true);
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // the parser implementation does not support these features
            }
            try {
                DocumentBuilder builder = factory.newDocumentBuilder();
                StringReader sr = new StringReader(xmlMessage);
                InputSource is = new InputSource();
                is.setCharacterStream(sr);
                return builder.parse(is);
            } catch (ParserConfigurationException | SAXException | IOException ignored) {
            }
        }
        return null;
    }

    /**
     * Reads the "val" attribute of the first element with this tag only. Logs a warning and
     * returns null when the element or attribute is missing.
     */
    public static String getAttributeValue(Document document, String name) {
        final NodeList elementsByTagName = document.getElementsByTagName(name);
        if (elementsByTagName.getLength() > 0) {
            final NamedNodeMap attributes = elementsByTagName.item(0).getAttributes();
            if (attributes != null) {
                final Node namedItem = attributes.getNamedItem("val");
                if (namedItem != null) {
                    return namedItem.getNodeValue();
                }
            }
        }
        CommonUtils.log(Log.WARN, "Didn't find node '" + name + "' in DOM!", null);
        return null;
    }

    @Override
    public final void clearCaches() {
        // Caches are cleared before the rescan, so each device's zone and group state is queried
        // again.
        zoneCache.clear();
        groupCache.clear();
        super.clearCaches();
    }

    @Override
    public final String getName() {
        return "Heos";
    }

    @Override
    public final Class getSinkClass() {
        return HeosStreamItem.class;
    }

    @Override
    public final void deviceAdded(RemoteDevice remoteDevice) {
        String name;
        Map<String, String> map;
        // A device already known by its UDN is only re-added, and no zone or group query is made.
        HeosStreamItem item = (HeosStreamItem) SinkManager.findManagedSink(new HeosStreamItem(remoteDevice.getIdentity().getUdn().getIdentifierString()));
        if (item != null) {
            SinkManager.addOrUpdateSink(item);
            return;
        }
        Map<String, String> hashMap;
        String friendlyName = remoteDevice.getDetails().getFriendlyName();
        String udn = remoteDevice.getIdentity().getUdn().getIdentifierString();
        // Calls GetCurrentState on ZoneControl synchronously on this thread. map stays null if the
        // service, action, output or XML is missing.
        if (zoneCache.get(udn) == null) {
            hashMap = null;
            Service service = remoteDevice.findService(ZONE_CONTROL_SERVICE);
            if (service == null) {
                map = null;
            } else {
                final Action action = service.getAction("GetCurrentState");
                if (action == null) {
                    map = null;
                } else {
                    final ActionInvocation actionInvocation = new ActionInvocation(action);
                    new ActionCallback.Default(actionInvocation, RegistryDiscovery.registryHolder.getControlPoint()).run();
                    VariableValue vv = actionInvocation.getOutput("CurrentState");
                    if (vv == null) {
                        map = null;
                    } else {
                        final Document inputAsDOM = parseXml((String) vv.getValue());
                        if (inputAsDOM == null) {
                            map = null;
                        } else {
                            String zoneStatus = getAttributeValue(inputAsDOM, "ZoneStatus");
                            hashMap = new HashMap();
                            hashMap.put("ZoneFriendlyName", getAttributeValue(inputAsDOM, "ZoneFriendlyName"));
                            hashMap.put("ZoneStatus", zoneStatus);
                            hashMap.put("ZoneUUID", getAttributeValue(inputAsDOM, "ZoneUUID"));
                            zoneCache.put(udn, hashMap);
                            map = hashMap;
                        }
                    }
                }
            }
        } else {
            map = zoneCache.get(udn);
            CommonUtils.log(Log.DEBUG, "Used zone-cache for " + remoteDevice, null);
        }
        String uuid;
        // check if the device is zoned
        if (map == null || TextUtils.isEmpty(map.get("ZoneStatus")) || "NO_ZONE".equals(map.get("ZoneStatus"))) {
            if (groupCache.get(udn) == null) {
                map = null;
                hashMap = null;
                // Same query against GroupControl. hashMap ends up null whenever any step is
                // missing.
                final Service service = remoteDevice.findService(GROUP_CONTROL_SERVICE);
                if (service == null) {
                    hashMap = map;
                } else {
                    final Action action = service.getAction("GetCurrentState");
                    if (action == null) {
                        hashMap = map;
                    } else {
                        final ActionInvocation actionInvocation = new ActionInvocation(action);
                        new ActionCallback.Default(actionInvocation, RegistryDiscovery.registryHolder.getControlPoint()).run();
                        VariableValue vv = actionInvocation.getOutput("CurrentState");
                        if (vv == null) {
                            hashMap = null;
                        } else {
                            final Document inputAsDOM = parseXml((String) vv.getValue());
                            if (inputAsDOM == null) {
                                hashMap = null;
                            } else {
                                String groupStatus = getAttributeValue(inputAsDOM, "GroupStatus");
                                map = new HashMap();
                                map.put("GroupFriendlyName", getAttributeValue(inputAsDOM, "GroupFriendlyName"));
                                map.put("GroupStatus", groupStatus);
                                map.put("GroupUUID", getAttributeValue(inputAsDOM, "GroupUUID"));
                                groupCache.put(udn, map);
                                hashMap = map;
                            }
                        }
                    }
                }
            } else {
                hashMap = groupCache.get(udn);
                CommonUtils.log(Log.DEBUG, "Used group-cache for " + remoteDevice, null);
            }
            // Without group state the device is registered on its own, under its friendly name and
            // its UDN.
            if (hashMap == null || TextUtils.isEmpty((hashMap.get("GroupStatus"))) || "NO_GROUP".equals(hashMap.get("GroupStatus"))) {
                name = remoteDevice.getDetails().getFriendlyName();
                registerSink(remoteDevice, name, null, null);
                return;
            } else if (!"GROUP_LEAD".equals(hashMap.get("GroupStatus"))) {
                return;
            } else {
                uuid = hashMap.get("GroupUUID");
                name = hashMap.get("GroupFriendlyName");
                // A lead missing its UUID or name is logged and skipped rather than registered
                // under a blank identity.
                if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(name)) {
                    CommonUtils.log(Log.ERROR, "GroupUUID '" + uuid + "' or GroupFriendlyName '" + name + "' of '" + friendlyName + "' is not valid, skipping!", null);
                    return;
                }
                registerSink(remoteDevice, name, null, uuid);
                return;
            }
        } else if (!"ZONE_LEAD".equals(map.get("ZoneStatus"))) {
            return;
        } else {
            uuid = map.get("ZoneUUID");
            name = map.get("ZoneFriendlyName");
            // A zone lead is registered with the zone UUID as its identity and the zone name.
            if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(name)) {
                registerSink(remoteDevice, name, uuid, null);
                return;
            }
            CommonUtils.log(Log.ERROR, "ZoneUUID '" + uuid + "' or ZoneFriendlyName '" + name + "' of '" + friendlyName + "' is not valid, skipping!", null);
            return;
        }

    }

    @Override
    public final void deviceRemoved(RemoteDevice remoteDevice) {
        // Removal matches through a probe item built from the device UDN.
        SinkManager.removeSink(new HeosStreamItem(remoteDevice.getIdentity().getUdn().getIdentifierString()));
    }

    @Override
    public final UpnpHeader createHeader() {
        // Limits the UPnP search to the AiosDevice type.
        return new DeviceTypeHeader(AIOS_DEVICE_TYPE);
    }

    @Override
    public final boolean isManaged(Device device) {
        // Managed only if the device has the AiosDevice type and also offers RenderingControl
        // version 1.
        if (AIOS_DEVICE_TYPE.equals(device.getType()) && Arrays.asList(device.findServiceTypes()).contains(RENDERING_CONTROL_TYPE)) {
            return true;
        }
        return false;
    }
}
