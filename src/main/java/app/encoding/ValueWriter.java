/*
 * Declares a writer that takes values keyed by a FieldName, with int, long, boolean and Object
 * overloads that each return a ValueWriter.
 */
package app.encoding;

import java.io.IOException;

public interface ValueWriter {
  ValueWriter add(FieldName field, int value) throws IOException;

  ValueWriter add(FieldName field, long value) throws IOException;

  ValueWriter add(FieldName field, Object value) throws IOException;

  ValueWriter add(FieldName field, boolean value) throws IOException;
}
