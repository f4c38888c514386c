/*
 * Deserializes a map-shaped value in one of two ways, fixed by which constructor set variant.
 * Variant 0 fills a MapBuilder made from a NodeFactory with String names and MapValue values and
 * reads input through ObjectDeserializers.deserializeObject; variant 1 fills a plain HashMap and
 * defers reading to the base class. The instantiator field holds the NodeFactory or the
 * ValueInstantiator accordingly, and createContainer and set cast it and the target to match.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class MapParameterDeserializer extends BaseDeserializer {

    public final Object instantiator;

    public final int size;

    public final int variant;

    public MapParameterDeserializer(h8 config, v7 introspector,
                                    TypeDescriptor containerType,
                                    rf0 valueDeser,
                                    NodeFactory instantiator,
                                    int size) {
        // Variant 0 gives the base class no null provider and no value details.
        super(config, introspector, containerType, null, valueDeser, null);
        variant = 0;
        this.instantiator = instantiator;
        this.size = size;
    }


    public MapParameterDeserializer(h8 config, v7 ai,
                                    TypeDescriptor containerType, NullProvider valueNullProvider,
                                    rf0 valueDeser, vm1 vd,
                                    ValueInstantiator inst,
                                    int size) {
        super(config, ai, containerType, valueNullProvider, valueDeser, vd);
        variant = 1;
        // A null instantiator fails here at construction rather than later.
        instantiator = Objects.requireNonNull(inst, "ValueInstantiator for MapParameterAnyProperty cannot be `null`");
        this.size = size;
    }

    @Override
    public final Object createContainer() {
        Object container;
        switch (variant) {
            case 0:
                NodeFactory nodeFactory = (NodeFactory) instantiator;
                // getClass acts as a null check: a null factory throws NullPointerException before
                // the builder is made.
                nodeFactory.getClass();
                container = new MapBuilder(nodeFactory);
                break;

            default:
                container = new HashMap<>();
        }
        return container;
    }

    @Override
    public final void set(Object target, Object name, Object value) {
        switch (variant) {
            case 0:
                ((MapBuilder) target).put((String) name, (MapValue) value);
                break;

            default:
                Map map = (Map) target;
                map.put(name, value);
                break;
        }
    }


    @Override
    public final int getSize() {
        switch (variant) {
            case 0:
            default:
                return this.size;
        }

    }


    @Override
    public final BaseDeserializer withValueDeserializer(rf0 valueDeserializer) {
        // Only variant 1 can be rebuilt with another value deserializer; the copy keeps every
        // other setting and the same size.
        switch (variant) {
            case 0:
                throw new UnsupportedOperationException("Cannot call withValueDeserializer() on "
                        + MapParameterDeserializer.class.getName());


            default:
                return new MapParameterDeserializer(config,
                        introspector,
                        containerType,
                        valueNullProvider,
                        valueDeserializer,
                        valueDetails,
                        (ValueInstantiator) instantiator,
                        size);
        }
    }

    @Override
    public Object deserialize(hh0 parser, zt ctxt) {
        switch (variant) {
            case 0:
                return ObjectDeserializers.deserializeObject(parser, ctxt);

            default:
                return super.deserialize(parser, ctxt);
        }
    }


}
