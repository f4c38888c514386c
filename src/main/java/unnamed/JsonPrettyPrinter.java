/*
 * Writes the separators, brackets, braces and indentation for JSON output, with indentation handed
 * to separate array and object indenters. indentLevel is the only state that changes while
 * writing. It goes up in writeStartObject and down in writeEndObject, but only when the object
 * indenter is not inline, so each start call must be matched by its end call. Array calls read the
 * level but never change it.
 */
package unnamed;

import java.io.Serializable;

public final class JsonPrettyPrinter implements PrettyPrintCallbacks, Serializable {
   public ArrayIndenter arrayIndenter;

   public ObjectIndenter objectIndenter;

   /**
    * Separator between root level values; no separator is written when null.
    */
   public SerializedText rootSeparator;

   /**
    * Transient, so a deserialized printer starts at level 0 whatever level it had when saved.
    */
   public transient int indentLevel;

   public String fieldSeparator;

   public String objectEntrySeparator;

   public String objectEndText;

   public String arrayValueSeparator;

   public String arrayEndText;

   static {
       new SerializedText(" ");
   }

   /**
    * Returns a new instance with the configuration and state of this one.
    */
   public JsonPrettyPrinter copy()
   {
       JsonPrettyPrinter pp = new JsonPrettyPrinter();
       pp.arrayIndenter = ArrayIndenter.instance;
       pp.objectIndenter = LinefeedIndenter.instance;
       pp.rootSeparator = rootSeparator;
       pp.arrayIndenter = arrayIndenter;
       pp.objectIndenter = objectIndenter;
       pp.indentLevel = indentLevel;
       pp.fieldSeparator = fieldSeparator;
       pp.objectEntrySeparator = objectEntrySeparator;
       pp.objectEndText = objectEndText;
       pp.arrayValueSeparator = arrayValueSeparator;
       pp.arrayEndText = arrayEndText;
       return pp;
   }

   @Override
   public final void writeArrayValueSeparator(JsonOutput g) {
       // The separator text comes first, then the indent for the next value.
       g.writeRawText(arrayValueSeparator);
       arrayIndenter.writeIndent(g, indentLevel);
   }

   @Override
   public final void beforeObjectEntries(JsonOutput g) {
       objectIndenter.writeIndent(g, indentLevel);
   }

   @Override
   public final void writeStartArray(JsonOutput g) {
       g.writeRawChar('[');
   }

   @Override
   public final void writeObjectEntrySeparator(JsonOutput g) {
       g.writeRawText(objectEntrySeparator);
       objectIndenter.writeIndent(g, indentLevel);
   }

   @Override
   public final void writeObjectFieldValueSeparator(JsonOutput g) {
       g.writeRawText(fieldSeparator);
   }

   @Override
   public final void writeStartObject(JsonOutput g) {
       g.writeRawChar('{');
       // nesting only counts for indenters that break lines
       if (!objectIndenter.isInline()) {
           indentLevel++;
       }
   }

   @Override
   public final void writeEndArray(JsonOutput g, int valueCount) {
       // An empty array gets arrayEndText instead of an indent, so it is written as '[' then
       // arrayEndText then ']'.
       if (valueCount > 0) {
           arrayIndenter.writeIndent(g, indentLevel);
       } else {
           g.writeRawText(arrayEndText);
       }
       g.writeRawChar(']');
   }

   @Override
   public final void beforeArrayValues(JsonOutput g) {
       arrayIndenter.writeIndent(g, indentLevel);
   }

   @Override
   public final void writeEndObject(JsonOutput g, int valueCount) {
       // The level drops before the closing indent. Example: one object deep, the level goes from
       // 1 to 0, so '}' is indented to level 0 like its opening brace.
       if (!objectIndenter.isInline()) {
           indentLevel--;
       }
       // As with arrays, an empty object gets objectEndText instead of an indent.
       if (valueCount > 0) {
           objectIndenter.writeIndent(g, indentLevel);
       } else {
           g.writeRawText(objectEndText);
       }
       g.writeRawChar('}');
   }

   @Override
   public final void writeRootValueSeparator(JsonOutput g) {
       if (rootSeparator != null) {
           g.writeRawValue(rootSeparator);
       }
   }
}
