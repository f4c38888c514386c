/*
 * Type reader that reports EXTERNAL_PROPERTY as its type inclusion and passes both constructor
 * forms straight to TypeReaderBase. withProperty returns this instance when the property is
 * unchanged, and otherwise builds a copy bound to the new property with mode 0.
 */
package unnamed;

/**
 * Type reader whose type inclusion is an external property.
 */
public final class ExternalTypeHandler extends TypeReaderBase
{
    public ExternalTypeHandler(TypeDescriptor base, TypeIdMapper poin,
            String typePropertyName, boolean usesExtId,
            TypeDescriptor usesPropertyName, int idType)
    {
        super(base, poin, typePropertyName, usesExtId, usesPropertyName, idType);
    }

    public ExternalTypeHandler(TypeReaderBase src, PropertyInfo site, int mode)
    {
        super(src, site, mode);
    }

    @Override
    public final TypeReader withProperty(PropertyInfo site) {
        return (site == property) ? this : new ExternalTypeHandler(this, site, 0);
    }

    @Override
    public final TypeInclusion getTypeInclusion() {
        return TypeInclusion.EXTERNAL_PROPERTY;
    }
}
