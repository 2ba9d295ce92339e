/*
 * Maps a SystemInfo element: some attributes sit on the root and others on child elements selected
 * by @Path, and uptime is kept as text and converted on request.
 */
package core.rk7.models.xml;

import core.helpers.CommonHelper;

import org.joda.time.LocalDateTime;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "SystemInfo", strict = false)
public class SystemInfo2 {
    @Attribute(name = "RestCode", required = false)
    public long restCode;

    /**
     * Reads the id attribute of the Restaurant child element; cashGroupId below reads a different
     * id, the one on CashGroup.
     */
    @Path(value = "Restaurant")
    @Attribute(name = "id", required = false)
    public int restId;

    @Attribute(name = "ShiftNum", required = false)
    @Path(value = "CommonShift")
    public int shiftNum;

    @Attribute(name = "id", required = false)
    @Path(value = "CashGroup")
    public int cashGroupId;

    @Attribute(name = "uptime", required = false)
    public String upTime;

    /**
     * Parses uptime as an ISO local date-time and passes it to CommonHelper to get seconds.
     */
    public long getUptime() {
        return CommonHelper.LocalDateTimeToSeconds(LocalDateTime.parse(this.upTime));
    }
}
