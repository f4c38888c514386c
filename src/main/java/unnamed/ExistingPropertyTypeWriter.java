/*
 * Type writer of kind EXISTING_PROPERTY, bound to one PropertyInfo, with an id resolver and a
 * property name. Each with-method returns this writer when given the identical PropertyInfo
 * (reference comparison). Otherwise it builds a new writer that keeps the resolver and name but
 * swaps in the new property.
 */
package unnamed;

public final class ExistingPropertyTypeWriter extends PropertyTypeWriter{
    
    public ExistingPropertyTypeWriter(IdResolverBase idResolver, PropertyInfo property, String propertyName)
    {
        super(idResolver, property, propertyName);
    }

    @Override
    public final TypeWriter withOwner(final PropertyInfo property) {
        if (this.property == property) {
            return this;
        }
        return new ExistingPropertyTypeWriter(this.idResolver, property, this.propertyName);
    }

    @Override
    public final TypeInclusion getKind()
    {
        return TypeInclusion.EXISTING_PROPERTY;
    }

    @Override
    public final BaseTypeWriter withValueType(final PropertyInfo property)
    {
        if (this.property == property) {
            return this;
        }
        return new ExistingPropertyTypeWriter(this.idResolver, property, this.propertyName);
    }

    @Override
    public final PropertyTypeWriter withParent(final PropertyInfo property)
    {
        if (this.property == property) {
            return this;
        }
        return new ExistingPropertyTypeWriter(this.idResolver, property, this.propertyName);
    }

}
