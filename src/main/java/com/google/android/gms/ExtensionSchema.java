/*
 * Abstract base that declares, without implementing, the extension operations for messages of type
 * T extends M<T>. Subclasses supply parsing from reader and tokenizer inputs, writing and sizing
 * of single Map.Entry extension entries, clearing, and access to a message's cr<T> extension set
 * in plain and mutable form. The parse and write methods may throw IOException.
 */
package com.google.android.gms;

import java.io.IOException;
import java.util.Map;

abstract class ExtensionSchema<T extends M<T>> {

    abstract Object parseExtensionField(f reader, a7 containingMessage, int number);

    abstract <UT, UB> UB parseUnknownField(eh readerSource, Object container, f registry, cr<T> extensionRegistry, UB unknownFields, o<UT, UB> unknownFieldsSchema) throws IOException;

    abstract boolean hasExtensions(a7 prototype);

    abstract void parseLazyExtension(eh tokenizer, Object extensionObject, f extensionRegistryLite, cr<T> extension) throws IOException;

    abstract void clearExtensions(Object message);

    abstract void writeExtensionEntry(aA writer, Map.Entry<?, ?> extension) throws IOException;

    abstract void parseMessageExtension(A input, Object containingMessage, f extensionRegistry, cr<T> extensions) throws IOException;

    abstract cr<T> getExtensions(Object message);

    abstract int computeEntrySize(Map.Entry<?, ?> extension);

    abstract cr<T> getMutableExtensions(Object message);
}
