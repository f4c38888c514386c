package unnamed;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves enum values from their external names and aliases.
 */
public final class EnumResolver
    implements java.io.Serializable
{
    public final Class<Enum<?>> enumType;

    /**
     * Actual enumeration values.
     */
    public final Enum<?>[] enumConstants;

    /**
     * Mapping from external names and aliases to enum values.
     */
    public final HashMap<String, Enum<?>> nameLookup;

    public final Enum<?> defaultValue;

    public final boolean ignoreCase;

    public final boolean useIndexes;

    public final boolean allowFallback;

    public EnumResolver(Class<Enum<?>> enumClass, Enum<?>[] enumConsts,
            HashMap<String, Enum<?>> nameToEnum,
            Enum<?> defaultValue,
            boolean ignoreCase,
            boolean useIndexes,
            boolean fallback)
    {
        enumType = enumClass;
        enumConstants = enumConsts;
        nameLookup = nameToEnum;
        this.defaultValue = defaultValue;
        this.ignoreCase = ignoreCase;
        this.useIndexes = useIndexes;
        allowFallback = fallback;
    }

    /**
     * getEnumConstants returns null for classes that are not enums. That case goes to
     * ValidationUtils.fail.
     */
    public static Enum<?>[] getEnumConstants(Class<?> enumCls) {
        Enum<?>[] inputEnums = (Enum<?>[]) enumCls.getEnumConstants();
        if (inputEnums == null) {
            ValidationUtils.fail("No enum constants for class "+enumCls.getName());
        }
        return inputEnums;
    }

    @SuppressWarnings("unchecked")
    public static EnumResolver construct(ConfigContext ctxt, AnnotatedClass config)
    {
        final AnnotationIntrospector intr = ctxt.getAnnotationIntrospector();
        // This flag ends up in the resolver's ignoreCase slot, not in useIndexes.
        final boolean useIndex = ctxt.isEnabled(ConfigFeature.ACCEPT_CASE_INSENSITIVE_ENUMS);
        final Class<Enum<?>> enumCls = (Class<Enum<?>>) config.rawClass;
        final Enum<?>[] enumConsts = getEnumConstants(enumCls);

        String[] externalNames = new String[enumConsts.length];
        String[][] aliases = new String[enumConsts.length][];
        // Both calls fill the arrays in place. Null entries mean no explicit name and no aliases.
        intr.findEnumNames(config, enumConsts, externalNames);
        intr.collectEnumAliases(config, enumConsts, aliases);

        HashMap<String, Enum<?>> nameToEnum = new HashMap<>();
        // Walks in reverse so that put lets the lowest-index constant win a duplicate name.
        // Aliases use putIfAbsent, so they never displace an entry already present. A primary name
        // of a lower-index constant still overrides an alias of a higher one.
        for (int i = enumConsts.length-1; i >= 0; --i) {
            Enum<?> en = enumConsts[i];
            String n = externalNames[i];
            if (n == null) {
            	// Uses toString, not name, when no explicit name is given.
            	n = en.toString();
            }
            nameToEnum.put(n, en);

            String[] aliasList = aliases[i];
            if (aliasList != null) {
                for (String alias : aliasList) {
                    nameToEnum.putIfAbsent(alias, en);
                }
            }
        }
        Enum<?> defaultEnum = intr.findDefaultEnum(config, enumConsts);
        // Index lookup and fallback are always off for resolvers built here.
        return new EnumResolver(enumCls, enumConsts, nameToEnum,
            defaultEnum, useIndex, false, false);
    }

    public final CompactNameLookup constructLookup() {
        // First: do we have any?
        final HashMap<String, Enum<?>> nameLookup = this.nameLookup;
        // An empty map shares the single EMPTY lookup.
        if (nameLookup.isEmpty()) {
            return CompactNameLookup.EMPTY;
        }

        // Find sensible size: must be 2^N, and expected to be at under 80% full, so:
        int size = nameLookup.size();
        int hashAreaSize;
        // Keeps the table at most about 80% full. Up to 5 names use 8 slots, up to 12 use 16.
        // Larger counts use size * 1.25 rounded up to a power of two of at least 32: 20 names give
        // 25, which rounds to 32, and 30 give 37, which rounds to 64.
        if (size <= 5) {
            hashAreaSize = 8;
        } else if (size <= 12) {
            hashAreaSize = 16;
        } else {
            hashAreaSize = size + (size>>2);
            // and then round up to nearest 2^N
            for (int i = 32; ; i += i) {
                if (i >= hashAreaSize) {
                    hashAreaSize = i;
                    break;
                }
            }
        }

        int mask = hashAreaSize-1;

        // Main slots plus a primary spill area half their size. Each slot takes two cells, key
        // then value: 8 slots give hashSize 12 and 24 cells.
        int hashSize = hashAreaSize + (hashAreaSize>>1);
        Object[] hashed = new Object[hashSize*2];
        int spill = 0;

        for (Map.Entry<String, Enum<?>> en : nameLookup.entrySet()) {
            String k = en.getKey();
            // Null keys are skipped.
            if (k == null)  continue;

            int hash = k.hashCode() & mask;
            int offset = hash<<1;

            // collision?
            if (hashed[offset] != null) {
                // First, primary spill area (first half after main entries)
                offset = (hashAreaSize + (hash>>1)) << 1;

                // Second: secondary spill area after the primary one, grown as needed
                if (hashed[offset] != null) {
                    // The secondary spill is appended after all hashSize slots. spill counts the
                    // cells used and is passed to the lookup. The array grows by one key/value
                    // pair's worth (4 cells) when full.
                    offset = (hashSize << 1) + spill;
                    spill += 2;
                    if (offset >= hashed.length) {
                        hashed = Arrays.copyOf(hashed, hashed.length+4);
                    }
                }
            }
            hashed[offset] = k;
            hashed[offset+1] = en.getValue();
        }
        return new CompactNameLookup(mask, spill, hashed);
    }

    /**
     * An exact match is tried first. The case-insensitive scan runs only on a miss with ignoreCase
     * set, and it is linear in the number of names. When names differ only in case, the map's
     * iteration order decides which one matches. No match returns null.
     */
    public final Enum<?> findEnum(final String key) {
    	final Map<String, Enum<?>> nameLookup = this.nameLookup;
        Enum<?> value = nameLookup.get(key);
        if (value != null || !ignoreCase) {
            return value;
        }

        // In case-insensitive case, let's avoid constructing lower-case
        // variant, and just compare against all names
        for (var entry: nameLookup.entrySet()) {
            if (key.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }
}
