/*
 * Placeholder type descriptor for a type that refers to itself; the real descriptor is stored in
 * target once it is known. While target is null, bindings and supertype come from the fields
 * inherited from BaseType, the full signature adds nothing and the erased signature writes "?".
 * Once target is set, those calls forward to it. Every with* call and asStaticType return the same
 * object, and refine returns null.
 */
package unnamed;

public final class RecursiveType extends BaseType {
    /**
     * Null until resolved; toString prints UNRESOLVED in that state and the target's raw class
     * name after that.
     */
    public TypeDescriptor target;

    @Override
    public final TypeBindings getBindings() {
        TypeDescriptor superType = this.target;
        return superType != null ? superType.getBindings() : bindings;
    }

    @Override
    public final StringBuilder appendFullSignature(StringBuilder sb) {
        TypeDescriptor superType = this.target;
        return superType != null ? superType.appendFullSignature(sb) : sb;
    }

    /**
     * With a target present, writes the target's full signature, not its erased one.
     */
    @Override
    public final StringBuilder appendErasedSignature(StringBuilder sb) {
        if (this.target != null) {
            return this.target.appendFullSignature(sb);
        }
        sb.append("?");
        return sb;
    }

    @Override
    public final TypeDescriptor getSuperType() {
        return this.target != null ? this.target.getSuperType() : superType;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder(40);
        builder.append("[recursive type; ");
        TypeDescriptor type = this.target;
        if (type == null) {
            builder.append("UNRESOLVED");
        } else {
            builder.append(type.rawClass.getName());
        }
        return builder.toString();
    }

    @Override
    public final boolean isContainerType() {
        return false;
    }

    @Override
    public final TypeDescriptor refine(Class cls, TypeBindings bindings, TypeDescriptor superClass, TypeDescriptor[] interfaces) {
        return null;
    }

    @Override
    public final TypeDescriptor withContentType(TypeDescriptor contentType) {
        return this;
    }

    @Override
    public final TypeDescriptor withHandler(Object handler) {
        return this;
    }

    @Override
    public final TypeDescriptor withDeserializer(ValueDeserializer deserializer) {
        return this;
    }

    @Override
    public final TypeDescriptor asStaticType() {
        return this;
    }

    @Override
    public final TypeDescriptor withValueHandler(Object handler) {
        return this;
    }

    @Override
    public final TypeDescriptor withContentHandler(Object handler) {
        return this;
    }


    /**
     * Passes every argument unchanged to BaseType; target starts as null.
     */
    public RecursiveType(Class cls, TypeBindings bindings, TypeDescriptor superClass, TypeDescriptor[] interfaces, int hash, Object valueHandler, Object typeHandler, boolean staticTyping) {
        super(cls, bindings, superClass, interfaces, hash, valueHandler, typeHandler, staticTyping);
    }
}
