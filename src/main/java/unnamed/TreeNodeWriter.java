package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TreeNodeWriter extends SerializableBase {
    public final BaseNode node;
    public WriteContext provider;

    public TreeNodeWriter(BaseNode node) {
        this.node = node;
    }

    @Override
    public final void serialize(OutputGenerator generator, WriteContext context) {
        this.provider = context;
        SerializableValue root = this.node;
        Iterator iterator;
        if (root instanceof MapNode) {
            LinkedHashMap linkedHashMap = ((MapNode) root).children;
            linkedHashMap.size();
            generator.writeStartObject(this);
            iterator = linkedHashMap.entrySet().iterator();
            NodeIteratorStack stack = new NodeIteratorStack();
            this.writeEntries(generator, stack, iterator);
        } else if (root instanceof ListNode) {
            ArrayList arrayList = ((ListNode) root).elements;
            arrayList.size();
            generator.writeStartArray(this);
            iterator = arrayList.listIterator();
            NodeIteratorStack stack = new NodeIteratorStack();
            this.writeEntries(generator, stack, iterator);
        } else {
            root.serialize(generator, context);
        }
    }

    // Walks nested containers with an explicit stack instead of recursion.
    public final void writeEntries(OutputGenerator generator, NodeIteratorStack stack, Iterator iterator) {
        while (true) {
            boolean hasNext = iterator.hasNext();
            DataNode value;
            while (hasNext) {
                Object obj = iterator.next();
                if (obj instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) obj;
                    generator.writeFieldName((String) entry.getKey());
                    value = (DataNode) entry.getValue();
                } else {
                    value = (DataNode) obj;
                }
                if (value instanceof MapNode) {
                    stack.push(iterator);
                    LinkedHashMap linkedHashMap = ((MapNode) value).children;
                    iterator = linkedHashMap.entrySet().iterator();
                    linkedHashMap.size();
                    generator.writeStartObject(value);
                } else if (value instanceof ListNode) {
                    stack.push(iterator);
                    ArrayList arrayList = ((ListNode) value).elements;
                    iterator = arrayList.listIterator();
                    arrayList.size();
                    generator.writeStartArray(value);
                } else {
                    boolean z = value instanceof WrappedObjectNode;
                    WriteContext context = this.provider;
                    if (z) {
                        try {
                            // keeps the IOException handler valid for undeclared throws
                            if (false) {
                                throw (IOException) null;
                            }
                            ((WrappedObjectNode) value).serialize(generator, context);
                        } catch (IOException | RuntimeException e) {
                            generator.writeString(Strings.concat("[ERROR: (", e.getClass().getName(), ") ", e.getMessage(), "]"));
                        }
                    } else {
                        value.serialize(generator, context);
                    }
                }
                hasNext = iterator.hasNext();
            }
            if (generator.getOutputContext().inArray()) {
                generator.writeEndArray();
            } else {
                generator.writeEndObject();
            }
            if (stack.size == 0) {
                iterator = null;
            } else {
                Object obj2 = ((Iterator[]) stack.items)[stack.size - 1];
                stack.size--;
                iterator = (Iterator) obj2;
            }
            if (iterator == null) {
                return;
            }
        }
    }
}
