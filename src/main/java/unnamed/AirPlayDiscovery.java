/*
 * Discovers AirPlay receivers over DNS-SD by browsing the RAOP and AirPlay service types and
 * turning their TXT records into AirPlaySink entries in SinkManager. serviceFound records each
 * service's full name and starts a resolve. serviceResolved builds a ServiceRecord from the
 * result, using a cached address or an address lookup, and hands it to handleRecord. handleRecord
 * merges a device's two records under one normalized id, derives the access mode, AirPlay 2
 * support, pairing and group data, registers or refreshes the sink, and broadcasts updates. Group
 * members are pooled per group id so that sinks of the same group share the elected leader and the
 * pair state.
 */
package unnamed;

import android.content.Intent;

import app.weltalor.discovery.DnssdDiscovery;
import app.weltalor.sinks.SinkManager;

import com.apple.dnssd.DNSSD;
import com.apple.dnssd.DNSSDService;
import com.apple.dnssd.TXTRecord;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public final class AirPlayDiscovery extends DnssdDiscovery {
   /**
    * Maps a DNS-SD full service name to the plain service name recorded in serviceFound, so
    * serviceResolved can recover the name from the full name it receives.
    */
   public final HashMap serviceNames = new HashMap<>();
   /**
    * Address cache read under the interface index followed by the host name; for example, index 3
    * and "speaker.local" give the key "3speaker.local".
    */
   public final HashMap resolvedAddresses = new HashMap<>();
   /**
    * Maps a normalized device id to the DeviceEntry holding that device's latest RAOP and AirPlay
    * records, so a record arriving later is merged with the other one.
    */
   public final HashMap devicesById = new HashMap<>();
   /**
    * Maps a group id to a ValueHolder that collects the group's members by hardware address, the
    * elected leader id and the pair-valid flag.
    */
   public final HashMap groupsById = new HashMap<>();
   /**
    * Hardware addresses whose background port check has been queued; handleRecord reads and adds
    * to it only inside synchronized(this).
    */
   public final HashSet connectingIds = new HashSet<>();
   /**
    * Hardware addresses for which handleRecord starts no background check; clearCaches leaves this
    * set untouched.
    */
   public final HashSet excludedIds = new HashSet<>();

   /**
    * Reads a TXT value as a tri-state flag after trimming: "1" or "true" in any case gives TRUE,
    * "0" or "false" gives FALSE, and anything else, including a missing record or key, gives null.
    * For example, " True " gives TRUE and "yes" gives null.
    */
   public static Boolean parseBoolean(ServiceRecord record, String key) {
      String value = getTxtValue(record, key);
      if (value != null) {
         value = value.trim();
         if ("1".equals(value) || "true".equalsIgnoreCase(value)) {
            return Boolean.TRUE;
         }

         if ("0".equals(value) || "false".equalsIgnoreCase(value)) {
            return Boolean.FALSE;
         }
      }

      return null;
   }

   /**
    * Prefers the "model" TXT key and falls back to "am"; a null record or TXT record gives null.
    */
   public static String getModel(ServiceRecord record) {
      if (record == null) {
         return null;
      } else {
         TXTRecord txt = record.txtRecord;
         if (txt == null) {
            return null;
         } else {
            String model = txt.getValueAsString("model");
            if (model != null) {
               return model;
            }

            return txt.getValueAsString("am");
         }
      }
   }

   public static String getTxtValue(ServiceRecord record, String key) {
      if (record != null) {
         TXTRecord txt = record.txtRecord;
         if (txt != null) {
            return txt.getValueAsString(key);
         }
      }

      return null;
   }

   public static boolean isBlank(String value) {
      return value == null || value.trim().isEmpty();
   }

   /**
    * Treats the "md" TXT value as a comma list of integers and reports whether wanted is among
    * them. Entries that fail to parse are skipped, so "0, x,2" matches 0 and 2 but not 1.
    */
   public static boolean containsMdValue(TXTRecord record, int wanted) {
      if (record != null) {
         String mdValue = record.getValueAsString("md");
         if (mdValue != null && !mdValue.trim().isEmpty()) {
            for (String part : mdValue.split(",")) {
               try {
                  if (Integer.parseInt(part.trim()) == wanted) {
                     return true;
                  }
               } catch (NumberFormatException e) {
               }
            }
         }
      }

      return false;
   }

   @Override
   public final void clearCaches() {
      // Empties the per-discovery maps after the base class clears its own; excludedIds is kept
      // across calls.
      super.clearCaches();
      this.serviceNames.clear();
      this.resolvedAddresses.clear();
      this.devicesById.clear();
      this.groupsById.clear();
      this.connectingIds.clear();
   }

   @Override
   public final String getName() {
      return "AirPlay";
   }

   @Override
   public final Class getSinkClass() {
      return AirPlaySink.class;
   }

   @Override
   public final String[] serviceTypes() {
      // Both service types are browsed, and handleRecord merges a device's two records by device
      // id.
      return new String[]{"_raop._tcp", "_airplay._tcp"};
   }

   /**
    * Merges one resolved record into its device entry and recomputes the sink from both of the
    * device's records, so each call sees the newest RAOP and AirPlay data together. It returns
    * without touching sinks when no device id can be read or no usable source record exists yet.
    */
   public final void handleRecord(ServiceRecord record) {
      String recordName = record.name;
      int recordType = record.type;
      String rawId = null;
      // Type 1 is RAOP and type 2 is AirPlay, as assigned in serviceResolved.
      if (recordType == 1) {
         // The RAOP name carries the device id before the '@'.
         int at = recordName.indexOf('@');
         if (at != -1) {
            rawId = recordName.substring(0, at);
         }
      } else if (recordType == 2) {
         // Any exception here, such as one from a null TXT record, leaves the id absent and ends
         // the call below.
         try {
            rawId = record.txtRecord.getValueAsString("deviceid");
         } catch (Exception e) {
            rawId = null;
         }
      }

      String deviceId;
      if (rawId != null) {
         // Normalizes both sources to one key: "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF", the
         // same as the prefix of an RAOP name "AABBCCDDEEFF@Room".
         deviceId = rawId.replace(":", "").toUpperCase();
      } else {
         deviceId = null;
      }

      if (deviceId == null) {
         return;
      }

      // EntryFactory(0) builds a new DeviceEntry the first time an id is seen; the current record
      // then replaces the stored record of its own type.
      DeviceEntry entry = (DeviceEntry)this.devicesById.computeIfAbsent(deviceId, new EntryFactory(0));
      if (record.type == 1) {
         entry.raopRecord = record;
      } else {
         entry.airplayRecord = record;
      }

      ServiceRecord raop = entry.raopRecord;
      ServiceRecord airplay = entry.airplayRecord;

      // Feature bits come only from the AirPlay record, from "ft", or from "features" when "ft" is
      // absent.
      String features = null;
      if (airplay != null) {
         TXTRecord txt = airplay.txtRecord;
         if (txt != null) {
            features = txt.getValueAsString("ft");
            if (features == null) {
               features = txt.getValueAsString("features");
            }
         }
      }

      String srcVersion = getTxtValue(airplay, "srcvers");

      String airplayFlags = null;
      if (airplay != null) {
         TXTRecord txt = airplay.txtRecord;
         if (txt != null) {
            airplayFlags = txt.getValueAsString("sf");
            if (airplayFlags == null) {
               airplayFlags = txt.getValueAsString("flags");
            }
         }
      }

      String raopFlags = null;
      if (raop != null) {
         TXTRecord txt = raop.txtRecord;
         if (txt != null) {
            raopFlags = txt.getValueAsString("sf");
            if (raopFlags == null) {
               raopFlags = txt.getValueAsString("flags");
            }
         }
      }

      String airplayModel = getModel(airplay);
      String model = getModel(raop);
      if (airplayModel != null) {
         model = airplayModel;
      }

      String aclValue = getTxtValue(airplay, "acl");
      String actValue = getTxtValue(airplay, "act");

      // acl and act are parsed as non-negative integers; blank, negative or non-numeric values
      // stay null.
      Integer accessControl = null;
      if (aclValue != null) {
         String trimmed = aclValue.trim();
         if (!trimmed.isEmpty()) {
            try {
               int parsed = Integer.parseInt(trimmed);
               if (parsed >= 0) {
                  accessControl = parsed;
               }
            } catch (NumberFormatException e) {
               accessControl = null;
            }
         }
      }

      Integer accessType = null;
      if (actValue != null) {
         String trimmed = actValue.trim();
         if (!trimmed.isEmpty()) {
            try {
               int parsed = Integer.parseInt(trimmed);
               if (parsed >= 0) {
                  accessType = parsed;
               }
            } catch (NumberFormatException e) {
               accessType = null;
            }
         }
      }

      // Mode code: acl 1 gives 2; acl above 1 gives 3; otherwise act above 0 gives 3; anything
      // else gives 1. For example, acl=0 with act=2 gives 3, and no acl or act gives 1.
      AirPlayMode mode;
      if (accessControl != null && accessControl.intValue() == 1) {
         mode = new AirPlayMode(2, accessControl, accessType);
      } else if (accessControl != null && accessControl.intValue() > 1) {
         mode = new AirPlayMode(3, accessControl, accessType);
      } else if (accessType != null && accessType.intValue() > 0) {
         mode = new AirPlayMode(3, accessControl, accessType);
      } else {
         mode = new AirPlayMode(1, accessControl, accessType);
      }

      String timingId = getTxtValue(airplay, "tsid");
      String timingMode = getTxtValue(airplay, "tsm");
      GroupMember group;
      // A group member is built only when the AirPlay record has a non-blank "tsid".
      if (isBlank(timingId)) {
         group = null;
      } else {
         String groupFlags = null;
         if (airplay != null) {
            TXTRecord txt = airplay.txtRecord;
            if (txt != null) {
               groupFlags = txt.getValueAsString("sf");
               if (groupFlags == null) {
                  groupFlags = txt.getValueAsString("flags");
               }
            }
         }

         Boolean leader;
         // leader stays null when no flags are advertised. Otherwise it is bit 0x2000 of the hex
         // flags, and unparseable flags read as 0, which gives false.
         if (isBlank(groupFlags)) {
            leader = null;
         } else {
            long flagBits;
            if (groupFlags != null) {
               try {
                  flagBits = CompatUtils.parseHexLong(groupFlags);
               } catch (NumberFormatException e) {
                  flagBits = 0L;
               }
            } else {
               flagBits = 0L;
            }

            leader = (flagBits & 0x2000L) != 0L;
         }

         String groupUuid = getTxtValue(airplay, "gid");
         Boolean groupContactedLeader = parseBoolean(airplay, "gcgl");
         Boolean parentContactedLeader = parseBoolean(airplay, "pgcgl");
         boolean detached;
         // A member is detached when the group uuid does not start with the tsid, as with tsid
         // "AB" and gid "CD-1". When it does start with it, the member is detached only if gcgl
         // and pgcgl are both explicitly false. A blank gid means not detached.
         if (!isBlank(timingId) && !isBlank(groupUuid)) {
            if (!groupUuid.startsWith(timingId)) {
               detached = true;
            } else {
               detached = Boolean.FALSE.equals(groupContactedLeader) && Boolean.FALSE.equals(parentContactedLeader);
            }
         } else {
            detached = false;
         }

         group = new GroupMember(timingId, timingMode, leader, getTxtValue(airplay, "gpn"), getModel(airplay), groupUuid,
               parseBoolean(airplay, "igl"), groupContactedLeader, getTxtValue(airplay, "pgid"), parentContactedLeader, detached);
      }

      boolean hasAirplay = airplay != null;
      // AirPlay 2 is assumed when any bit of 0x1484000000000 is set, or when bits 0x80000 and
      // 0x100000 are both set along with any bit of 0x10030000000000. For example,
      // 0x80000|0x100000 alone gives false, and adding 0x10000000000 gives true.
      long featureBits = CompatUtils.parseLongPair(features);
      boolean supportsAirPlay2;
      if ((featureBits & 0x1484000000000L) == 0L
            && (!((featureBits & 0x80000L) != 0L && (featureBits & 0x100000L) != 0L)
            || (featureBits & 0x10030000000000L) == 0L)) {
         supportsAirPlay2 = false;
      } else {
         supportsAirPlay2 = true;
      }

      // Older Apple TV models that advertise a public key but no PIN encryption type
      boolean pinPairing = false;
      // Also requires an RAOP record and no AirPlay 2. Then an "et" list naming 4, such as "0,4",
      // clears the flag, while "0,3,5" keeps it.
      if (raop != null && model != null && model.toLowerCase(Locale.US).startsWith("appletv3,")
            && (!isBlank(getTxtValue(airplay, "pk")) || !isBlank(getTxtValue(raop, "pk"))) && !supportsAirPlay2) {
         pinPairing = true;
         String encryptionTypes = getTxtValue(raop, "et");
         if (encryptionTypes != null) {
            for (String encryptionType : encryptionTypes.split(",")) {
               if ("4".equals(encryptionType.trim())) {
                  pinPairing = false;
                  break;
               }
            }
         }
      }

      long airplayFlagBits;
      if (airplayFlags != null) {
         try {
            airplayFlagBits = CompatUtils.parseHexLong(airplayFlags);
         } catch (NumberFormatException e) {
            airplayFlagBits = 0L;
         }
      } else {
         airplayFlagBits = 0L;
      }

      // pinFlag is bit 0x200 of the AirPlay flags, or of the RAOP flags when the AirPlay bit is
      // clear; unparseable hex counts as 0.
      boolean pinFlag;
      if ((airplayFlagBits & 0x200L) == 0L) {
         long raopFlagBits;
         if (raopFlags != null) {
            try {
               raopFlagBits = CompatUtils.parseHexLong(raopFlags);
            } catch (NumberFormatException e) {
               raopFlagBits = 0L;
            }
         } else {
            raopFlagBits = 0L;
         }

         pinFlag = (raopFlagBits & 0x200L) != 0L;
      } else {
         pinFlag = true;
      }

      // Each record's "pw" value and flags, as judged by isTrueOrFlagSet, feed muteSupported
      // later.
      boolean raopPassword = raop != null
            && CompatUtils.isTrueOrFlagSet(raop.txtRecord.getValueAsString("pw"), raopFlags);
      boolean airplayPassword = airplay != null
            && CompatUtils.isTrueOrFlagSet(airplay.txtRecord.getValueAsString("pw"), airplayFlags);

      // RAOP is the preferred source. An AirPlay-only device is used only when it supports AirPlay
      // 2 or its mode is restricted; otherwise nothing is registered until a call that sees an
      // RAOP record.
      ServiceRecord source;
      if (raop != null) {
         source = raop;
      } else if (airplay != null && (supportsAirPlay2 || mode.isRestricted())) {
         source = airplay;
      } else {
         source = null;
      }

      if (source == null) {
         return;
      }

      String sinkName;
      if (raop != null) {
         sinkName = raop.name;
      } else {
         // Builds an RAOP-style name so the split on '@' below yields the same id-and-alias shape,
         // for example "AABB@Kitchen".
         sinkName = entry.deviceId + "@" + airplay.name;
      }

      InetAddress address = source.address;
      int port = source.port;
      TXTRecord txt = source.txtRecord;
      boolean fromRaop = source.type == 1;
      String[] parts = sinkName.split("@", 2);
      // A new sink is created only when the name has an alias part, an address is known, and no
      // AirPlay sink already holds the same host and port. break register skips creation, but the
      // update below still runs.
      register: {
         if (parts.length == 2) {
            String alias = parts[1];
            if (address != null) {
               for (SinkDevice existing : SinkManager.getAllSinks()) {
                  if (existing instanceof AirPlaySink && (existing.host.equals(address.getHostAddress()) && existing.getPriority() == port)) {
                     break register;
                  }
               }

               SinkDevice device = new AirPlaySink(sinkName);
               device.defaultAlias = alias;
               AirPlaySink added = (AirPlaySink)SinkManager.addOrUpdateSink(device);
               // Password state comes from the chosen source's "pw" with its "sf" flags, or
               // "flags" when "sf" is absent. It is stored as muteSupported for either source, but
               // as passwordRequired only for RAOP.
               String password = txt.getValueAsString("pw");
               String flags = txt.getValueAsString("sf");
               boolean passwordSet = CompatUtils.isTrueOrFlagSet(password, flags == null ? txt.getValueAsString("flags") : flags);
               added.muteSupported = passwordSet;
               if (fromRaop) {
                  added.passwordRequired = passwordSet;
               }

               // Applies only to "am" models containing "appletv" other than appletv2 and appletv3
               // that advertise both "am" and "pk". Pairing is required when no password is set or
               // when either bit of 0x208 is in the flags.
               if (txt.contains("am") && txt.contains("pk")) {
                  String serverModel = txt.getValueAsString("am").toLowerCase();
                  if (serverModel.contains("appletv") && !serverModel.contains("appletv3") && !serverModel.contains("appletv2")) {
                     String deviceFlags = txt.getValueAsString("sf");
                     if (deviceFlags == null) {
                        deviceFlags = txt.getValueAsString("flags");
                     }

                     long deviceFlagBits;
                     if (deviceFlags != null) {
                        try {
                           deviceFlagBits = CompatUtils.parseHexLong(deviceFlags);
                        } catch (NumberFormatException e) {
                           deviceFlagBits = 0L;
                        }
                     } else {
                        deviceFlagBits = 0L;
                     }

                     added.pairingRequired = !passwordSet || (deviceFlagBits & 0x208L) != 0L;
                  }
               }

               added.serverName = txt.getValueAsString("am");
               // Substring checks on "et": "0,1" sets legacyReady only, and "0,4" sets pinRequired
               // only.
               String encryptionTypes = txt.getValueAsString("et");
               added.legacyReady = encryptionTypes != null && encryptionTypes.contains("1");
               added.pinRequired = encryptionTypes != null && encryptionTypes.contains("4");
               // md entries 0, 1 and 2 feed text, cover and progress support; the RAOP-only fields
               // are set only when the source is RAOP.
               boolean supportsText = containsMdValue(txt, 0);
               boolean supportsCover = containsMdValue(txt, 1);
               boolean supportsProgress = containsMdValue(txt, 2);
               added.iconSet = supportsText;
               added.artworkSupported = supportsCover;
               if (fromRaop) {
                  added.metadataSupported = supportsText;
                  added.coverArtSupported = supportsCover;
                  added.raopSupportsProgress = supportsProgress;
               }

               // priority and host hold the port and host address; the duplicate check above
               // compares exactly these two.
               added.priority = port;
               added.host = address.getHostAddress();
               added.defaultAlias = alias;
            }
         }
      }

      // Looked up by name even when creation was skipped, so an existing sink under this name is
      // still refreshed; if there is no sink, the call ends.
      AirPlaySink sink = (AirPlaySink)SinkManager.findSinkById(sinkName);
      if (sink == null) {
         return;
      }

      sink.raopReady = raop != null;
      sink.matchAirplay = hasAirplay;
      AirPlayMode previousMode = sink.transportMode;
      sink.transportMode = mode;
      sink.airplay2Ready = supportsAirPlay2;
      // The normalized device id serves both as the hardware address and as the member key within
      // groups.
      String mac = sink.hardwareAddress = entry.deviceId;
      sink.airPlayPort = airplay != null ? airplay.port : 0;
      sink.muteSupported = raopPassword || airplayPassword;
      sink.serverName = model;
      sink.supportsPairing = pinPairing;
      if (!pinPairing) {
         sink.pairingForced = false;
      }

      sink.pairingForced = pinPairing && pinFlag;
      if (group != null) {
         // EntryFactory(1) creates the group's holder on first sight. Putting by hardware address
         // replaces this device's earlier member instead of adding a duplicate.
         ValueHolder holder = (ValueHolder)this.groupsById.computeIfAbsent(group.groupId, new EntryFactory(1));
         HashMap members = holder.listeners;
         members.put(mac, group);

         // A single member flagged as leader wins; otherwise a single member that may act as master
         String leaderId = null;
         // Exactly one member with isLeader TRUE wins, and a second one clears the choice. For
         // example, two leaders fall through to the master-capable search, which applies the same
         // one-only rule.
         for (Map.Entry memberEntry : (Set<Map.Entry>)members.entrySet()) {
            if (!Boolean.TRUE.equals(((GroupMember)memberEntry.getValue()).isLeader)) {
               continue;
            }

            if (leaderId != null) {
               leaderId = null;
               break;
            }

            leaderId = (String)memberEntry.getKey();
         }

         if (leaderId == null) {
            for (Map.Entry memberEntry : (Set<Map.Entry>)members.entrySet()) {
               GroupMember member = (GroupMember)memberEntry.getValue();
               if (Boolean.TRUE.equals(member.masterPossible) && Boolean.TRUE.equals(member.controlPossible) && !member.isMaster) {
                  if (leaderId != null) {
                     leaderId = null;
                     break;
                  }

                  leaderId = (String)memberEntry.getKey();
               }
            }
         }

         // When no unique leader is found, the holder keeps its previous leader value.
         if (leaderId != null) {
            holder.value = leaderId;
         }

         // Two members with the same group name and matching (or accessory) models form a pair
         boolean pairedGroup = false;
         compare: {
            // Both members need the same non-blank group name and non-blank models. The models
            // must be equal after trimming and lower-casing, or each must start with
            // "audioaccessory" or start with "b" and end with "ap"; for example,
            // "AudioAccessory5,1" and "audioaccessory1,1" pair.
            if (members.size() != 2) {
               break compare;
            }

            String firstName = null;
            for (GroupMember member : (Collection<GroupMember>)holder.listeners.values()) {
               if (isBlank(member.groupName)) {
                  break compare;
               }

               String name = member.groupName;
               if (firstName == null) {
                  firstName = name;
                  continue;
               }

               if (!firstName.equals(name)) {
                  break compare;
               }
            }

            if (firstName == null) {
               break compare;
            }

            String firstModel = null;
            for (GroupMember member : (Collection<GroupMember>)holder.listeners.values()) {
               if (isBlank(member.modelName)) {
                  break compare;
               }

               String memberModel = member.modelName;
               if (firstModel == null) {
                  firstModel = memberModel;
                  continue;
               }

               if (memberModel == null) {
                  break compare;
               }

               String left = firstModel.trim().toLowerCase();
               String right = memberModel.trim().toLowerCase();
               if (left.equals(right) || (left.startsWith("audioaccessory") || left.startsWith("b") && left.endsWith("ap"))
                     && (right.startsWith("audioaccessory") || right.startsWith("b") && right.endsWith("ap"))) {
                  continue;
               }

               break compare;
            }

            pairedGroup = firstModel != null;
         }

         Iterator memberIterator = holder.listeners.values().iterator();
         boolean hasMaster;
         while (true) {
            if (!memberIterator.hasNext()) {
               hasMaster = false;
               break;
            }

            if (((GroupMember)memberIterator.next()).isMaster) {
               hasMaster = true;
               break;
            }
         }

         // The pair is valid when the two-member check passes, or when it was valid before and
         // some member is master. Once false, only the pair check turns it true again.
         boolean dirty = pairedGroup || (holder.dirty && hasMaster);
         holder.dirty = dirty;
         sink.stereoPairId = group.groupId;
         sink.stereoPairName = group.groupName;
         sink.groupUuid = group.groupUuid;
         sink.groupPossible = group.masterPossible;
         sink.stereoPairPrimary = group.isMaster;
         sink.groupLeaderId = holder.value;
         sink.stereoPairValid = dirty;
         sink.stereoPairSize = holder.listeners.size();
         // Copies the leader, validity and size to every AirPlay sink whose stereoPairId equals
         // the holder's key, so all sinks of the group show the same values.
         for (AirPlaySink other : (ArrayList<AirPlaySink>)(ArrayList)SinkManager.getSinksOfType(AirPlaySink.class)) {
            if (holder.key.equals(other.stereoPairId)) {
               other.groupLeaderId = holder.value;
               other.stereoPairValid = holder.dirty;
               other.stereoPairSize = holder.listeners.size();
            }
         }
      } else {
         // With no tsid, all group fields are reset so data from an earlier record that had a tsid
         // does not linger.
         sink.stereoPairId = null;
         sink.stereoPairName = null;
         sink.groupUuid = null;
         sink.groupPossible = null;
         sink.stereoPairPrimary = false;
         sink.groupLeaderId = null;
         sink.stereoPairValid = false;
         sink.stereoPairSize = 0;
      }

      if (raop != null) {
         sink.raopPriority = raop.port;
      }

      if (airplay != null) {
         // model already prefers the AirPlay record's model and falls back to the RAOP one.
         sink.serverName = model;
         sink.hostName = features;
         sink.deviceModel = srcVersion;
         boolean isAirplay2;
         if (supportsAirPlay2) {
            long flagBits;
            if (airplayFlags != null) {
               try {
                  flagBits = CompatUtils.parseHexLong(airplayFlags);
               } catch (NumberFormatException e) {
                  flagBits = 0L;
               }
            } else {
               flagBits = 0L;
            }

            isAirplay2 = (flagBits & 0x208L) != 0L;
         } else {
            isAirplay2 = false;
         }

         sink.airplay2Enabled = isAirplay2;
         // volumeControl is true only when features exist and bit 0x100000000 is clear. Text,
         // artwork and progress support come from md entries 0, 1 and 2 or from feature bits
         // 0x20000, 0x8000 and 0x10000.
         Boolean volumeControl = features != null && (CompatUtils.parseLongPair(features) & 0x100000000L) == 0L;
         boolean textMeta = containsMdValue(airplay.txtRecord, 0) || (CompatUtils.parseLongPair(features) & 0x20000L) != 0L;
         boolean artworkMeta = containsMdValue(airplay.txtRecord, 1) || (CompatUtils.parseLongPair(features) & 0x8000L) != 0L;
         // The Overridden flags stop a rediscovery from replacing values set elsewhere.
         if (!sink.volumeControlOverridden) {
            sink.volumeControlAllowed = volumeControl;
         }

         if (!sink.textMetaOverridden) {
            sink.metadataAllowed = textMeta;
         }

         if (!sink.artworkMetaOverridden) {
            sink.artworkAllowed = artworkMeta;
         }

         sink.progressAllowed = containsMdValue(airplay.txtRecord, 2) || (CompatUtils.parseLongPair(features) & 0x10000L) != 0L;
         Intent updated = new Intent("app.weltalor.BROADCAST_ACTION_UPDATED_SINKS");
         BroadcastHelper.send(updated, updated);
         // Holds the AirPlay port, or 0 when the device neither supports AirPlay 2 nor is
         // restricted; the background check below runs only when this is above 0.
         sink.airplay2Priority = !supportsAirPlay2 && !mode.isRestricted() ? 0 : airplay.port;
         // These two fields are only ever switched on here, never off.
         sink.iconSet = sink.iconSet || Boolean.TRUE.equals(sink.metadataAllowed);
         sink.artworkSupported = sink.artworkSupported || Boolean.TRUE.equals(sink.artworkAllowed);
      }

      // A change of access mode sends an extra sink-update broadcast.
      if (!previousMode.equals(mode)) {
         Intent changed = new Intent("app.weltalor.BROADCAST_ACTION_UPDATED_SINKS");
         BroadcastHelper.send(changed, changed);
      }

      // The transport is reselected only while the sink is neither connected nor connecting, so a
      // running or starting session keeps its protocol.
      if (sink.state != ConnectionState.CONNECTED && sink.state != ConnectionState.CONNECTING) {
         sink.protocolType = sink.selectTransport();
      }

      // Verify in the background, once per device, that the AirPlay 2 stream port is reachable
      if (supportsAirPlay2 && !mode.isRestricted()) {
         String checkId = sink.hardwareAddress;
         if (checkId != null && sink.airplay2Priority > 0) {
            // Check-and-add is synchronized so concurrent records for one device queue at most one
            // check; an id already queued or excluded ends the call here.
            synchronized (this) {
               if (this.connectingIds.contains(checkId) || this.excludedIds.contains(checkId)) {
                  return;
               }

               this.connectingIds.add(checkId);
            }

            CompletableFuture.runAsync(new TaskRunnable(this, checkId, sink, 0));
         }
      }
   }

   @Override
   public final void serviceFound(DNSSDService browser, int flags, int ifIndex, String serviceName, String regType, String domain) {
      AirPlaySink existing = (AirPlaySink)SinkManager.findManagedSink(new AirPlaySink(serviceName));
      if (existing != null && "_raop._tcp".equals(regType)) {
         SinkManager.addOrUpdateSink(existing);
      } else {
         try {
            String fullName = DNSSD.constructFullName(serviceName, regType, domain);
            this.serviceNames.put(fullName, serviceName);
            DNSSD.resolve(flags, ifIndex, serviceName, regType, domain, this);
         } catch (Exception e) {
         }
      }
   }

   @Override
   public final void serviceResolved(DNSSDService resolver, int flags, int ifIndex, String fullName, String hostName, int port, TXTRecord txtRecord) {
      try {
         String serviceName = (String)this.serviceNames.get(fullName);
         if (serviceName != null) {
            InetAddress address = (InetAddress)this.resolvedAddresses.get(ifIndex + hostName);
            String serviceType;
            // The type comes from the full name: containing "_raop._tcp" gives 1, and anything
            // else gives 2.
            if (fullName.contains("_raop._tcp")) {
               serviceType = "_raop._tcp";
            } else {
               serviceType = "_airplay._tcp";
            }

            int type;
            if (serviceType.startsWith("_raop._tcp")) {
               type = 1;
            } else if (serviceType.startsWith("_airplay._tcp")) {
               type = 2;
            } else {
               type = 0;
            }

            if (address != null) {
               this.handleRecord(new ServiceRecord(serviceName, type, address, port, txtRecord));
            } else {
               ResolveRetry retry = new ResolveRetry(this, hostName, serviceName, type, port, txtRecord, fullName);

               try {
                  this.resolveAddress(ifIndex, hostName, retry);
               } catch (Exception e) {
               }
            }
         }
      } finally {
         if (resolver != null) {
            try {
               resolver.stop();
            } catch (Exception e) {
            }
         }
      }
   }
}
