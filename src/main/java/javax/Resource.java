package javax;

import java.io.IOException;
import java.io.InputStream;

/**
 * Интерфейс ресурса: имя, поток данных и тип содержимого.
 */
public abstract interface Resource {

	String getName();

	InputStream openStream() throws IOException;

	String getContentType();

}
