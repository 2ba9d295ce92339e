/*
 * Attributes of the RK7QueryResult root element, including status, server version and error text;
 * the timestamp is kept as text and parsed on request.
 */
package core.rk7.models.xml;

import org.joda.time.LocalDateTime;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "RK7QueryResult", strict = false)
public class Rk7QueryResult {
    @Attribute(name = "DateTime", required = false)              private String dateTime;
    @Attribute(name = "NetName", required = false)               public String netName;
    @Attribute(name = "Status", required = false)                public String status;
    @Attribute(name = "ServerVersion", required = false)         public String serverVersion;
    @Attribute(name = "ErrorText", required = false)             public String errorText;

    /**
     * Parses the stored text with Joda's LocalDateTime.parse on every call, so it must be in ISO
     * local date-time form.
     */
    public LocalDateTime getDateTime() {
        return LocalDateTime.parse(dateTime);
    }
}
