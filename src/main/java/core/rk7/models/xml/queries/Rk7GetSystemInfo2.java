/*
 * Maps a query result by parsing its SystemInfo child into a SystemInfo2 object; other content is
 * ignored.
 */
package core.rk7.models.xml.queries;

import core.rk7.models.xml.Rk7QueryResult;
import core.rk7.models.xml.SystemInfo2;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "RK7QueryResult", strict = false)
public class Rk7GetSystemInfo2 
    extends Rk7QueryResult{

    /**
     * Required by default, so parsing fails when the SystemInfo element is missing.
     */
    @Element(name = "SystemInfo")
    public SystemInfo2 systemInfo2;
}
