package unnamed;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import kotlin.Function;

/**
 * Base class whose lookups return null, a default or their input.
 */
public abstract class AnnotationIntrospector implements Serializable, Function {
    /**
     * Base lookups return null for "no information", a DEFAULT constant, or their own input
     * unchanged. variant matters only to toString, where 5 selects the function-type name.
     */
    public final int variant;

    public AnnotationIntrospector(int variant) {
        this.variant = variant;
    }

    public ObjectIdInfo findObjectIdInfo(Annotated ann) {
        return null;
    }

    /**
     * Passes the given info through unchanged.
     */
    public ObjectIdInfo findObjectReferenceInfo(Annotated ann, ObjectIdInfo objectIdInfo) {
        return objectIdInfo;
    }

    public Class findBuilderClass(AnnotatedClass ac) {
        return null;
    }

    public InclusionInfo findInclusion(AnnotatedClass ac) {
        return null;
    }

    public ReferenceInfo findReferenceInfo(Annotated ann) {
        return null;
    }

    public SetterInfo findSetterInfo(Annotated ann) {
        return null;
    }

    public List findReferencedNames(Annotated ann) {
        return null;
    }

    public TypeBinding findCreatorBinding(MapperConfig ctxt, AnnotatedMember member, TypeDescriptor type) {
        return null;
    }

    public String findImplicitPropertyName(AnnotatedMember member) {
        return null;
    }

    public String findExplicitEnumName(AnnotatedMember member) {
        return null;
    }

    /**
     * Delegates to findBaseIgnoralSettings, so overriding that method changes both results.
     */
    public IgnoralSettings findIgnoralSettings(Annotated ann) {
        return findBaseIgnoralSettings(ann);
    }

    public IgnoralSettings findBaseIgnoralSettings(Annotated ann) {
        // Unlike most lookups here, these return a non-null default.
        return IgnoralSettings.DEFAULT;
    }

    public SortOrderSettings findSerializationSortOrder(Annotated ann) {
        return SortOrderSettings.DEFAULT;
    }

    public IncludeSettings findIncludeSettings(Annotated ann) {
        return IncludeSettings.DEFAULT;
    }

    public Integer findSerializationPriority(AnnotatedMember member) {
        return null;
    }

    public TypeBinding findCreatorParameterBinding(MapperConfig ctxt, AnnotatedMember member, TypeDescriptor type) {
        return null;
    }

    public AccessorInfo findAccessorInfo(AnnotatedMember member) {
        return null;
    }

    public DefaultSetting findClassDefault(AnnotatedClass ac) {
        return null;
    }

    public Object findContentConverter(AnnotatedMember member) {
        return null;
    }

    public Object findDeserializer(Annotated ann) {
        return null;
    }

    public String[] findPropertyNamesToIgnore(AnnotatedClass ac) {
        return null;
    }

    public Boolean hasIgnoreMarker(Annotated ann) {
        return null;
    }

    public FormatSettings findFormatting(Annotated ann) {
        return null;
    }

    public Object findKeyDeserializer(Annotated ann) {
        return null;
    }

    public TypeResolverSettings findTypeResolver(AnnotatedMember member) {
        return TypeResolverSettings.DEFAULT;
    }

    public List findSubtypes(Annotated ann) {
        return null;
    }

    public String findTypeName(AnnotatedClass ac) {
        return null;
    }

    public TypeBinding findValueInstantiator(AnnotatedClass ac, MapperConfig ctxt, TypeDescriptor type) {
        return null;
    }

    /**
     * Leaves the list untouched.
     */
    public void collectInjectableProperties(MapperConfig ctxt, AnnotatedClass ac, ArrayList injectables) {}

    public PropertyOptions findPropertyOptions(AnnotatedMember member) {
        return null;
    }

    public Filters findPropertyInclusionByName(AnnotatedClass ac, Filters defaultInclusion) {
        return defaultInclusion;
    }

    public Object findClassHandler(AnnotatedClass ac) {
        return null;
    }

    public Object findFilterId(Annotated ann) {
        return null;
    }

    public Class[] findRelatedClasses(Annotated ann) {
        return null;
    }

    public Object findDefaultSettings(Annotated ann) {
        return null;
    }

    /**
     * Returns TRUE or null, never FALSE; null means no opinion. With the base isMarkedMethod this
     * is always null.
     */
    public Boolean hasMethodMarker(AnnotatedMember member) {
        if (member instanceof AnnotatedMethod && isMarkedMethod((AnnotatedMethod) member)) {
            return Boolean.TRUE;
        }
        return null;
    }

    public PropertyTypeInfo findPropertyType(MapperConfig ctxt, Annotated ann) {
        return null;
    }

    public boolean isMarkedMethod(AnnotatedMethod method) {
        return false;
    }

    /**
     * The constants are ignored, and lookup goes by raw class only.
     */
    public Enum findDefaultEnum(AnnotatedClass ac, Enum[] constants) {
        return findDefaultEnumFor(ac.rawClass);
    }

    public Boolean findRequiredFlag(AnnotatedMember member) {
        return null;
    }

    public Enum findDefaultEnumFor(Class enumCls) {
        return null;
    }

    public Boolean findReadOnlyFlag(AnnotatedMember member) {
        return null;
    }

    public Object findNullSerializer(AnnotatedMember member) {
        return null;
    }

    /**
     * Same TRUE-or-null rule as hasMethodMarker, driven by isSecondaryMarkedMethod.
     */
    public Boolean hasSecondaryMethodMarker(AnnotatedMember member) {
        if (member instanceof AnnotatedMethod && isSecondaryMarkedMethod((AnnotatedMethod) member)) {
            return Boolean.TRUE;
        }
        return null;
    }

    public Object findNameForSerialization(Annotated ann) {
        return null;
    }

    public boolean isSecondaryMarkedMethod(AnnotatedMethod method) {
        return false;
    }

    public Object findTypeConverter(Annotated ann) {
        return null;
    }

    public boolean isIgnorable(AnnotatedMember member) {
        return false;
    }

    /**
     * Fills aliasList in place. The base leaves every entry null, so EnumResolver registers no
     * aliases.
     */
    public void collectEnumAliases(AnnotatedClass enumType, Enum[] enumValues, String[][] aliasList) {}

    public Boolean findMergeFlag(AnnotatedMember member) {
        return null;
    }

    public Object findSerializationContent(AnnotatedClass ac) {
        return null;
    }

    public boolean isAnnotationBundle(Annotation ann) {
        return false;
    }

    /**
     * Returns the same array unchanged, leaving nulls that EnumResolver replaces with toString.
     */
    public String[] findEnumNames(AnnotatedClass enumType, Enum[] enumValues, String[] names) {
        return names;
    }

    public Boolean findIgnoreUnknownProperties(AnnotatedClass ac) {
        return null;
    }

    public Object findKeyConverter(Annotated ann) {
        return null;
    }

    /**
     * Returns false for {@link NopIntrospector} instances, true otherwise.
     */
    public boolean isBaseIntrospector() {
        // An instanceof check, so subclasses of NopIntrospector also return false.
        return !(this instanceof NopIntrospector);
    }

    public PropertyAccess findPropertyAccess(Annotated ann) {
        return PropertyAccess.DEFAULT;
    }

    public Boolean findUnwrapFlag(AnnotatedMember member) {
        return null;
    }

    /**
     * A null id yields null. Any other id gives a reference carrying only the id.
     */
    public ValueReference findValueReference(AnnotatedMember member) {
        Object id = findValueReferenceId(member);
        if (id != null) {
            // An empty id maps to the empty reference
            if ("".equals(id)) {
                id = null;
            }
            // Reached as null only through the empty-string mapping above.
            if (id == null) {
                return ValueReference.EMPTY;
            }
            return new ValueReference(id, null, null);
        }
        return null;
    }

    public TypeDescriptor refineSerializer(MapperConfig ctxt, Annotated ann, TypeDescriptor baseType) {
        return baseType;
    }

    public Object findValueReferenceId(AnnotatedMember member) {
        return null;
    }

    public TypeDescriptor refineDeserializer(MapperConfig ctxt, Annotated ann, TypeDescriptor baseType) {
        return baseType;
    }

    public Object findSerializer(Annotated ann) {
        return null;
    }

    /**
     * Null means neither method is preferred.
     */
    public AnnotatedMethod resolveMethodConflict(AnnotatedMethod first, AnnotatedMethod second) {
        return null;
    }

    @Override
    public String toString() {
        switch (variant) {
            case 5:
                {
                    // Lambda variant: drop the function interface package from the name
                    String name = getClass().getGenericInterfaces()[0].toString();
                    // The prefix "kotlin.jvm.functions." is 21 characters, so
                    // "kotlin.jvm.functions.Function1<...>" becomes "Function1<...>".
                    return name.startsWith("kotlin.jvm.functions.") ? name.substring(21) : name;
                }
            default:
                return super.toString();
        }
    }

    public Object findInjectable(Annotated ann) {
        return null;
    }

    public Boolean findUseDefaults(AnnotatedMember member) {
        return null;
    }

    public DefaultSetting findPropertyDefault(AnnotatedMember member) {
        return null;
    }

    public DefaultSetting findDefaultMerge(AnnotatedMember member) {
        return null;
    }

    public Object findDeserializationContentConverter(AnnotatedClass ac) {
        return null;
    }

    public Object findNullValue(AnnotatedMember member) {
        return null;
    }

    public abstract int resolveDeclaredIndex(TypeDescriptor paramType);

    public abstract int countFeatures();

    public abstract void writeFeatures(FeatureOutput out, int features);
}
