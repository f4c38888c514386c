/*
 * Turns a string map key into an enum constant. A factory method, when present, takes over
 * entirely, and its exceptions are unwrapped and rethrown. Otherwise context features choose a
 * name resolver, an index resolver is tried when that one misses, and an unresolved key yields the
 * default constant, null, or an invalid-value report, depending on which features are enabled.
 */
package unnamed;

public final class EnumKeyDeserializer extends KeyDeserializerBase {
   public final FactoryMethod factory;
   public final EnumResolver enumResolver;
   public volatile EnumResolver toStringResolver;
   public volatile EnumResolver indexResolver;
   public final Enum defaultValue;

   public EnumKeyDeserializer(EnumResolver enumResolver, FactoryMethod factory, EnumResolver toStringResolver, EnumResolver indexResolver) {
      super(-1, enumResolver.enumType, null);
      this.enumResolver = enumResolver;
      this.factory = factory;
      this.defaultValue = enumResolver.defaultValue;
      this.toStringResolver = toStringResolver;
      this.indexResolver = indexResolver;
   }

   @Override
   public final Object deserialize(DeserializationContext ctx, String value) {
      if (this.factory != null) {
         try {
            return this.factory.fromString(value);
         } catch (Exception e) {
            // Unwrapping first means the message, the fatal check and the rethrow all apply to the
            // inner throwable rather than to its wrapper.
            Throwable unwrapped = ErrorUtils.unwrap(e);
            String message = unwrapped.getMessage();
            ErrorUtils.throwIfFatal(unwrapped);
            ErrorUtils.rethrow(unwrapped);
            throw new IllegalArgumentException(message, unwrapped);
         }
      } else {
         EnumResolver resolver;
         // The to-string resolver is used only when the main resolver disallows fallback and the
         // context enables reading enums through toString.
         if (!this.enumResolver.allowFallback && ctx.isEnabled(DeserializationFeature.READ_ENUMS_USING_TO_STRING)) {
            resolver = this.toStringResolver;
         } else {
            resolver = this.enumResolver;
         }

         Enum result = resolver.findEnum(value);
         // Index lookup is a second chance, used only after the first resolver misses and the
         // datatype feature is on; an error then lists the index resolver's keys.
         if (result == null && ctx.config.datatypeFeatures.isEnabled(EnumFeature.READ_ENUM_KEYS_USING_INDEX)) {
            resolver = this.indexResolver;
            result = resolver.findEnum(value);
         }

         if (result == null) {
            // The default constant wins over null when both features are on, because this check
            // runs first.
            if (this.defaultValue != null && ctx.isEnabled(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)) {
               return this.defaultValue;
            }

            if (!ctx.isEnabled(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL)) {
               ctx.reportInvalidValue(this.targetType, value, "not one of the values accepted for Enum class: %s", resolver.nameLookup.keySet());
               throw null;
            }
         }

         return result;
      }
   }
}
