/*
 * Binds one bean property to a reflected Field. Each deserialize path reads a value from the
 * parser, through the type deserializer when one is set. A null either becomes the null provider's
 * value or, when skipNullValues holds, the write is skipped; otherwise the result is stored with
 * Field.set. Failures from the write go to rethrowSetError together with the value. The with
 * methods return new instances sharing the same field, and fixAccess adjusts that field's
 * accessibility from the configuration.
 */
package unnamed;

import java.lang.reflect.Field;

/**
 * 通过直接设置字段(field)来反序列化的bean属性。
 */
public final class FieldPropertyWriter extends BeanPropertySetter {
    public final AnnotatedFieldInfo annotatedField;
    public final transient Field field;
    /**
     * True when the null provider is a skipper; then a null never overwrites the field.
     */
    public final boolean skipNullValues;

    public FieldPropertyWriter(PropertyNameInfo name, TypeDescriptor type, PropertyMetadata md, AnnotationSet contextAnnotations, AnnotatedFieldInfo field) {
        super(name, type, md, contextAnnotations);
        annotatedField = field;
        this.field = field.field;
        skipNullValues = NullValues.isSkipper(nullValueProvider);
    }

    public FieldPropertyWriter(FieldPropertyWriter src, NullProvider nullProvider) {
        super(src, nullProvider);
        annotatedField = src.annotatedField;
        field = src.field;
        skipNullValues = src.skipNullValues;
    }

    public FieldPropertyWriter(FieldPropertyWriter src, ValueDeserializer ser, Mapper typeSer) {
        super(src, ser, typeSer);
        annotatedField = src.annotatedField;
        field = src.field;
        // Recomputed from the third argument rather than copied from src.
        skipNullValues = NullValues.isSkipper(typeSer);
    }

    @Override
    public final BeanPropertySetter withTypeDeserializer(Mapper typeSer) {
        return new FieldPropertyWriter(this, valueDeserializer, typeSer);
    }

    @Override
    public final BeanPropertySetter withValueDeserializer(ValueDeserializer ser) {
        // Same object: no copy is made.
        if (valueDeserializer == ser) {
            return this;
        }
        // The null provider follows the deserializer when both were the same object
        Mapper ts = valueDeserializer == nullValueProvider ? ser : nullValueProvider;
        return new FieldPropertyWriter(this, ser, ts);
    }

    @Override
    public final BeanPropertySetter withNullProvider(NullProvider nullProvider) {
        return new FieldPropertyWriter(this, nullProvider);
    }

    @Override
    public final AnnotationIntrospector getMember() {
        return annotatedField;
    }

    @Override
    public final void deserializeAndSet(JsonReader p, DeserializationContext ctxt, Object bean) {
        Object value;

        // A JSON null token is handled here, so the value deserializer is never called for it.
        if (p.hasToken(JsonToken.VALUE_NULL)) {
            if (skipNullValues) {
                return;
            }
            value = nullValueProvider.getNullValue(ctxt);
        } else {
            if (valueTypeDeserializer != null) {
                // On the typed path a null result is written as is, without the null provider or
                // the skip rule.
                value = valueDeserializer.deserializeWithType(p, ctxt, valueTypeDeserializer);
            } else {
                value = valueDeserializer.deserialize(p, ctxt);
                if (value == null) {
                    if (skipNullValues) {
                        return;
                    }
                    value = nullValueProvider.getNullValue(ctxt);
                }
            }
        }

        try {
            // Reflection failures, such as a value of the wrong type or an inaccessible field, are
            // caught here.
            field.set(bean, value);
        } catch (Exception e) {
            rethrowSetError(p, e, value);
            throw null;
        }

    }

    @Override
    public final Object deserializeSetAndReturn(JsonReader p, DeserializationContext ctxt, Object instance) {
        Object value;

        // Same steps as deserializeAndSet, but returns instance, also when the write is skipped.
        if (p.hasToken(JsonToken.VALUE_NULL)) {
            if (skipNullValues) {
                return instance;
            }
            value = nullValueProvider.getNullValue(ctxt);
        } else {
            if (valueTypeDeserializer != null) {
                value = valueDeserializer.deserializeWithType(p, ctxt, valueTypeDeserializer);
            } else {
                value = valueDeserializer.deserialize(p, ctxt);
                if (value == null) {
                    if (skipNullValues) {
                        return instance;
                    }
                    value = nullValueProvider.getNullValue(ctxt);
                }
            }
        }
        try {
            field.set(instance, value);
        } catch (Exception e) {
            rethrowSetError(p, e, value);
            throw null;
        }

        return instance;
    }

    @Override
    public final void set(Object bean, Object value) {
        // Shares the skip rule with the deserialize paths; rethrowSetError gets no parser here.
        if ((value != null) || !skipNullValues) {
            try {
                field.set(bean, value);
            } catch (Exception e) {
                rethrowSetError(null, e, value);
                throw null;
            }
        } // nothing if skipping nulls
    }

    @Override
    public final Object setWithReturn(Object bean, Object value) {
        // Skipping still returns bean unchanged.
        if (value == null) {
            if (skipNullValues) {
                return bean;
            }
        }

        try {
            field.set(bean, value);
        } catch (Exception e) {
            rethrowSetError(null, e, value);
            throw null;
        }
        return bean;
    }

    @Override
    public final void fixAccess(FeatureConfig config) {
        // The flag is read from config on each call, so a later configuration change takes effect
        // when fixAccess runs again.
        AccessUtil.checkAndFixAccess(field, config.isEnabled(ConfigFeature.OVERRIDE_PUBLIC_ACCESS_MODIFIERS));
    }
}
