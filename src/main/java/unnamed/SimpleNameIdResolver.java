/*
 * Maps classes to short string type ids and ids back to type descriptors. Outgoing ids come from
 * idFromClass, which caches one id per normalized class name. An annotation-declared type name is
 * used when USE_ANNOTATIONS is enabled, otherwise the simple class name. Incoming ids are looked
 * up in idToType, lower-cased first when case-insensitive values are accepted.
 */
package unnamed;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public final class SimpleNameIdResolver extends IdResolverBase implements Serializable{
    
    /**
     * Cache from normalized class name to computed id, shared with whoever supplied it.
     */
    public final ConcurrentHashMap idCache;
    public final HashMap idToType;
    
    public final MappingConfig config;
    public final boolean ignoreCase;

    public SimpleNameIdResolver(final MappingConfig config, final TypeDescriptor desc, final ConcurrentHashMap idCache, final HashMap idToType) {
        super(desc, config.base.types);
        this.config = config;
        this.idCache = idCache;
        this.idToType = idToType;
        this.ignoreCase = config.isEnabled(MappingFeature.ACCEPT_CASE_INSENSITIVE_VALUES);
    }

    @Override
    public final String getDescForKnownTypeIds() {
        final TreeSet treeSet = new TreeSet();
        // A TreeSet keeps the ids sorted and unique, so the result reads like "[A, B]" with
        // non-concrete types left out.
        for (final Object next : ((HashMap<Object, TypeDescriptor>)this.idToType).entrySet()) {
            final TypeDescriptor desc = (TypeDescriptor)((Map.Entry)next).getValue();
            if(desc.isConcrete()){
                treeSet.add(((Map.Entry)next).getKey());
            }
        }
        return treeSet.toString();
    }

    @Override
    public final String idFromValue(Object o) {
        return this.idFromClass(o.getClass());
    }

    @Override
    public final String idFromValueAndType(final Object o, final Class clazz) {
        // With no value, the declared class decides the id.
        if (o == null) {
            return this.idFromClass(clazz);
        }
        return this.idFromClass(o.getClass());
    }

    @Override
    public final TypeDescriptor typeFromId(final ReadContext context, String lowerCase) {
        // Only the incoming id is lower-cased, so it matches only keys stored in lower case;
        // unknown ids return null.
        if (this.ignoreCase) {
            lowerCase = lowerCase.toLowerCase();
        }
        return (TypeDescriptor)this.idToType.get(lowerCase);
    }

    public final String idFromClass(final Class clazz) {
        if (clazz == null) {
            return null;
        }
        final Class normalized = IdResolverBase.normalizeClass(clazz);
        final String name = normalized.getName();
        String value = (String)this.idCache.get(name);
        if (value == null) {
            final Class clazz2 = types.resolve(normalized).rawClass;
            if (this.config.isEnabled(MappingFeature.USE_ANNOTATIONS)) {
                final ClassInfo info = this.config.introspectClass(clazz2);
                value = this.config.annotationReader().findTypeName(info.annotated);
            }
            if (value == null) {
                // fall back to the simple class name, without package or outer class
                final String name2 = clazz2.getName();
                // 46 and 36 are the character codes of '.' and '$'. For "a.b.Outer$Inner" the
                // later one, '$' at index 9, wins, giving "Inner". A name with neither character
                // is used whole.
                final int lastIndex = Math.max(name2.lastIndexOf(46), name2.lastIndexOf(36));
                value = name2;
                if (lastIndex >= 0) {
                    value = name2.substring(lastIndex + 1);
                }
            }
            // The fallback name is cached as well, so the annotation lookup runs at most once per
            // class name.
            this.idCache.put(name, value);
        }
        return value;
    }

    @Override
    public final String toString() {
        return String.format("[%s; id-to-type=%s]", new Object[] { SimpleNameIdResolver.class.getName(), this.idToType });
    }
}
