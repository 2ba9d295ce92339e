/*
 * Turns XML text into an instance of a requested class with Simple XML's Persister and keeps a
 * static lastXml string that starts out empty.
 */
package core.rk7;

import core.enums.AppErrorCodes;
import core.helpers.EAppException;

import java.io.Reader;
import java.io.StringReader;

import org.simpleframework.xml.core.Persister;

public final class XmlHelper {
    private static String lastXml;

    /**
     * Returns null for null input. Any parse failure becomes an EAppException with ERR_RK7_BADXML
     * that carries the parser message and the raw XML.
     */
    public static <T> T parseXml(Class<T> cls, String xml) throws EAppException {
        Object obj = null;
        if (xml == null) {
            return null;
        }
        Reader stringReader = new StringReader(xml);
        // A new Persister is created on every call rather than shared.
        Persister persister = new Persister();
        try {
            obj = persister.read(cls, stringReader);
            stringReader.close();
            return (T) obj;
        } catch (Exception e) {
            throw new EAppException(AppErrorCodes.ERR_RK7_BADXML, e.getMessage(),  xml);
        }
    }

    static {
        if (getLastXml() == null) {
            setLastXml("");
        }
    }

    public static String getLastXml() {
        return lastXml;
    }

    public static void setLastXml(String lastXml) {
        XmlHelper.lastXml = lastXml;
    }
}
