/*
 * Writes an Object array as a JSON array, one element at a time. Each element goes to a fixed
 * element serializer when one is known; otherwise a serializer is picked for the element's runtime
 * class and kept in dynamicSerializers for later elements. createContextual adjusts an instance to
 * a property's annotations and format settings, returning this when nothing changes and a new copy
 * otherwise. A single-element array may be written without brackets, depending on unwrapSingle or
 * the configuration.
 */
package unnamed;

import java.util.Objects;

/**
 * Default serializer for Object[] (and sub-classes)
 */
public final class ObjectArraySerializer
        extends ArraySerializerBase
{
    /**
     * Declared element type for content values.
     */
    public final TypeDescriptor elementType;

    /**
     * Type serializer used for element values, if any.
     */
    public final TypeSerializer valueTypeSerializer;

    /**
     * When true and the element type is not Object, createContextual looks up a content serializer
     * from the declared element type.
     */
    public final boolean staticTyping;

    /**
     * Serializers found so far for the runtime classes of elements.
     */
    public DynamicSerializerMap dynamicSerializers;

    /**
     * Element serializer, if it could be determined statically.
     */
    public final JsonSerializer elementSerializer;

    /*
    /**********************************************************************
    /* Life-cycle
    /**********************************************************************
     */

    /**
     * @param elemType Type of contained elements
     * @param staticTyping Whether static type information is used for type serializers
     * @param vts Type serializer used for value instances when creating type info
     * @param elementSerializer Explicitly defined element serializer, if any
     */
    public ObjectArraySerializer(TypeDescriptor elemType, boolean staticTyping,
            TypeSerializer vts, JsonSerializer elementSerializer)
    {
        // Object[] becomes the handled type that createContextual passes to findFormatOverrides.
        super(Object[].class);
        elementType = elemType;
        this.staticTyping = staticTyping;
        valueTypeSerializer = vts;
        // The runtime-class cache starts empty and is filled during serializeElements.
        dynamicSerializers = SerializerCaches.EMPTY;
        this.elementSerializer = elementSerializer;
    }

    /**
     * Copy-constructor that applies new per-property settings to the
     * settings of an existing instance.
     */
    public ObjectArraySerializer(ObjectArraySerializer src, BeanProperty property,
            TypeSerializer vts,
            JsonSerializer elementSerializer, Boolean unwrapSingle)
    {
        super(src, property, unwrapSingle);
        elementType = src.elementType;
        valueTypeSerializer = vts;
        staticTyping = src.staticTyping;
        // A copy does not inherit the source's cache; it starts empty again.
        dynamicSerializers = SerializerCaches.EMPTY;
        this.elementSerializer = elementSerializer;
    }

    @Override
    public final ServiceBinding2 withValueTypeSerializer(TypeSerializer vts) {
        // Built with the base constructor, so the result has no property and no unwrapSingle
        // setting.
        return new ObjectArraySerializer(elementType, staticTyping, vts, elementSerializer);
    }

    /*
    /**********************************************************************
    /* Initialization
    /**********************************************************************
     */

    @Override
    public final JsonSerializer createContextual(SerializerProvider provider, BeanProperty property)
    {
        // Rebinds any value type serializer to this property; a null one stays null.
        TypeSerializer vts = (valueTypeSerializer == null) ? null
                : valueTypeSerializer.forProperty(property)
        ;
        JsonSerializer ser = null;
        Boolean unwrapSingle = null;

        // An element serializer may be defined by annotation on the property
        if (property != null) {
            AnnotationIntrospector intr = provider.config.getAnnotationIntrospector();
            AnnotatedMember m = property.getMember();
            if (m != null) {
                Object serDef = intr.findSerializer(m);
                if (serDef != null) {
                    ser = provider.serializerInstance(m, serDef);
                }
            }
        }

        // A format override may set unwrapSingle to TRUE or FALSE; with no override it stays null
        // and the configuration decides.
        FormatValue format = SerializerUtils.findFormatOverrides(provider, property, handledType);
        if (format != null) {
            unwrapSingle = format.getFeature(FormatFeature.WRITE_SINGLE_ELEM_ARRAYS_UNWRAPPED);
        }

        // One more thing: resolve content serializer, if necessary
        ser = SerializerUtils.findContextualValueSerializer(provider, property,
                (ser == null) ? elementSerializer : ser);
        // Falls back to a lookup by declared type only when neither the annotation, the existing
        // element serializer nor the contextual lookup gave one.
        if (ser == null) { // if not defined, find one
            TypeDescriptor et = elementType;

            if (et != null && staticTyping
                    && !et.isJavaLangObject()) { // no need to link to Object (too re-entrant)
                ser = provider.findContentValueSerializer(et, property);
            }
        }

        // Compares by identity, so an unchanged property, serializer and type serializer keep the
        // same instance instead of allocating a new one.
        if (this.property == property && ser == elementSerializer
                && valueTypeSerializer == vts && Objects.equals(this.unwrapSingle, unwrapSingle)) {
            return this;
        }
        return new ObjectArraySerializer(this,
                property, vts, ser, unwrapSingle);
    }

    @Override
    public final JsonSerializer withResolved(BeanProperty property, Boolean unwrapSingle)
    {
        // Keeps the current element and type serializers and changes only the property and
        // unwrapSingle.
        return new ObjectArraySerializer(this, property, valueTypeSerializer,
                elementSerializer, unwrapSingle);
    }

    /*
    /**********************************************************************
    /* Accessors
    /**********************************************************************
     */

    @Override
    public final boolean isEmpty(SerializerProvider prov, Object value) {
        // An array counts as empty only when its length is 0.
        Object[] ob = (Object[]) value;
        return ob.length == 0;
    }

    /*
    /**********************************************************************
    /* Actual serialization
    /**********************************************************************
     */

    @Override
    public final void serialize(Object value, JsonGenerator g, SerializerProvider provider)
    {
        final Object[] value2 = (Object[]) value;

        final int len = value2.length;
        final Boolean unwrapSingle = this.unwrapSingle;
        // Writes without brackets only for length 1, when unwrapSingle is TRUE, or when it is null
        // and the feature is enabled. FALSE always keeps the brackets; for example [x] with null
        // and the feature on is written as just x.
        if ((len == 1) && (((unwrapSingle == null) &&
                provider.config.isEnabled(SerializationFeature.WRITE_SINGLE_ELEM_ARRAYS_UNWRAPPED))
            ||
            (unwrapSingle == Boolean.TRUE))) {
            serializeElements(value2, g, provider);
            return;
        }
        g.writeStartArray(value2);
        serializeElements(value2, g, provider);
        g.writeEndArray();
    }

    @Override
    public final void serializeContents(Object value, JsonGenerator jgen, SerializerProvider provider) {
        serializeElements((Object[]) value, jgen, provider);
    }

    public final void serializeElements(Object[] value, JsonGenerator g, SerializerProvider provider)
    {
        final TypeDescriptor elementType = this.elementType;
        final int len = value.length;
        // With no elements nothing is written, so serialize still produces an empty array.
        if (len == 0) {
            return;
        }
        int i = 0;
        final JsonSerializer elementSerializer = this.elementSerializer;
        final TypeSerializer valueTypeSerializer = this.valueTypeSerializer;
        // Fixed-serializer path: nulls go to the default null writer, and each element is wrapped
        // with its index if it throws.
        if (elementSerializer != null) {
            Object elem = null;
            for (; i < len; ++i) {
                try {
                    elem = value[i];
                    if (elem == null) {
                        provider.defaultSerializeNull(g);
                    } else if (valueTypeSerializer == null) {
                        elementSerializer.serialize(elem, g, provider);
                    } else {
                        elementSerializer.serializeWithType(elem, g, provider, valueTypeSerializer);
                    }
                } catch (Exception e) {
                    // The catch sits inside the loop, so the failing element and its index are
                    // reported.
                    SerializerUtils.wrapAndThrow(provider, e, elem, i);
                }
            }
            return;
        }
        final BeanProperty property = this.property;
        // Type-info path: the serializer is looked up by runtime class, and each element is
        // written with its type information.
        if (valueTypeSerializer != null) {
            Object elem = null;
            try {
                final DynamicSerializerMap serializers = dynamicSerializers;
                for (; i < len; ++i) {
                    elem = value[i];
                    if (elem == null) {
                        provider.defaultSerializeNull(g);
                        continue;
                    }
                    Class<?> cc = elem.getClass();
                    JsonSerializer serializer = serializers.serializerFor(cc);
                    if (serializer == null) {
                        serializer = provider.findValueSerializer(cc, property);
                        DynamicSerializerMap map = serializers.newWith(cc, serializer);
                        // The field is replaced only when newWith returns a different map, so
                        // later calls see the added class.
                        if (serializers != map) {
                            dynamicSerializers = map;
                        }
                    }
                    serializer.serializeWithType(elem, g, provider, valueTypeSerializer);
                }
            } catch (Exception e) {
                SerializerUtils.wrapAndThrow(provider, e, elem, i);
            }
            return;
        }
        Object elem = null;
        try {
            final DynamicSerializerMap serializers = dynamicSerializers;
            for (; i < len; ++i) {
                elem = value[i];
                if (elem == null) {
                    provider.defaultSerializeNull(g);
                    continue;
                }
                Class<?> cc = elem.getClass();
                JsonSerializer serializer = serializers.serializerFor(cc);
                if (serializer == null) {
                    // With generic element types, the runtime class is specialized against the
                    // declared type so its type parameters are kept. findAndAddSerializer then
                    // returns the serializer and the updated map as a pair.
                    if (elementType.hasGenericTypes()) {
                        // Keep the declared type parameters when looking up the runtime class
                        Pair result = serializers.findAndAddSerializer(
                                provider.constructSpecializedType(elementType, cc), provider, property);
                        DynamicSerializerMap map = (DynamicSerializerMap) result.second;
                        if (serializers != map) {
                            dynamicSerializers = map;
                        }
                        serializer = (JsonSerializer) result.first;
                    } else {
                        serializer = provider.findValueSerializer(cc, property);
                        DynamicSerializerMap map = serializers.newWith(cc, serializer);
                        if (serializers != map) {
                            dynamicSerializers = map;
                        }
                    }
                }
                // Plain path: no type information is written for the element.
                serializer.serialize(elem, g, provider);
            }
        } catch (Exception e) {
            SerializerUtils.wrapAndThrow(provider, e, elem, i);
        }
    }
}
