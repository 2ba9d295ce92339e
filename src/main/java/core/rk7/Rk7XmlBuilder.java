package core.rk7;

import core.enums.AppErrorCodes;
import core.helpers.EAppException;
import core.rk7.models.enums.CommandType;

import java.io.StringWriter;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

/**
 * Builds the query documents of the cash server XML interface: one command element in the query
 * root, written with Simple-XML. Attributes left null are not written.
 */
public final class Rk7XmlBuilder {

    private static final String lostText = "";

    @Root(name = "RK7Query")
    static class Query {
        @Element(name = "RK7CMD")
        Command command;

        Query(Command command) {
            this.command = command;
        }
    }

    @Root(name = "RK7CMD")
    static class Command {
        @Attribute(name = "CMD")
        String name;
        @Attribute(name = "RefName", required = false)
        String refName;
        @Attribute(name = "OnlyActive", required = false)
        Integer onlyActive;
        @Attribute(name = "PropMask", required = false)
        String propMask;
        @Attribute(name = "RefItemIdent", required = false)
        Long refItemIdent;
        @Attribute(name = "DataVersion", required = false)
        Integer dataVersion;
        @Attribute(name = "WithMacroProp", required = false)
        Integer withMacroProp;
        @Attribute(name = "WithChildItems", required = false)
        Integer withChildItems;
        @Attribute(name = "guid", required = false)
        String guid;
        @Attribute(name = "id", required = false)
        Integer ident;
        @Attribute(name = "Version", required = false)
        Long version;
        @Attribute(name = "OnlyOpened", required = false)
        Integer onlyOpened;
        @Attribute(name = "KDSState", required = false)
        String state;
        @Attribute(name = "EmployeeIdent", required = false)
        Integer employeeIdent;

        Command(String name) {
            this.name = name;
        }
    }

    private static String write(Command command) throws EAppException {
        StringWriter writer = new StringWriter();
        try {
            new Persister().write(new Query(command), writer);
        } catch (Exception e) {
            throw new EAppException(AppErrorCodes.ERR_RK7_BADXML, e.getMessage());
        }
        return writer.toString();
    }

    private static Command reference(CommandType type, boolean onlyActive, String propMask) {
        Command command = new Command("GetRefData");
        command.refName = type.name();
        command.onlyActive = onlyActive ? 1 : 0;
        command.propMask = isEmpty(propMask) ? null : propMask;
        return command;
    }

    /** Reference query with an item, a data version, macro properties and child item depth. */
    public static String buildCommand(CommandType type, boolean onlyActive, String propMask, long refItemIdent,
                                      int dataVersion, int withMacroProp, int withChildItems) throws EAppException {
        Command command = reference(type, onlyActive, propMask);
        command.refItemIdent = refItemIdent > 0 ? refItemIdent : null;
        command.dataVersion = dataVersion > 0 ? dataVersion : null;
        command.withMacroProp = withMacroProp;
        command.withChildItems = withChildItems;
        return write(command);
    }

    /** Reference query for one item. */
    public static String buildCommandWithAmount(CommandType type, boolean onlyActive, String propMask, int refItemIdent) throws EAppException {
        Command command = reference(type, onlyActive, propMask);
        command.refItemIdent = refItemIdent > 0 ? (long) refItemIdent : null;
        return write(command);
    }

    /** Reference query for the whole reference. */
    public static String buildBasicCommand(CommandType type, boolean onlyActive, String propMask) throws EAppException {
        return write(reference(type, onlyActive, propMask));
    }

    /** A command without parameters. */
    public static String buildSimpleCommand(String name) throws EAppException {
        return write(new Command(name));
    }

    /** The order with this guid. */
    public static String buildValueRequest(String guid) throws EAppException {
        Command command = new Command("GetOrder");
        command.guid = guid;
        return write(command);
    }

    /** The order menu, only active items or all, for a data version. */
    public static String buildFlagRequest(boolean onlyActive, long version) throws EAppException {
        Command command = new Command("GetOrderMenu");
        command.onlyActive = onlyActive ? 1 : 0;
        command.version = version;
        return write(command);
    }

    /** The dish rests (stop list). */
    public static String buildStatusRequest() throws EAppException {
        return write(new Command("GetDishRests"));
    }

    /** The list of orders; 0 asks for the opened ones. */
    public static String buildOptionsRequest(int onlyOpened) throws EAppException {
        Command command = new Command("GetOrderList");
        command.onlyOpened = onlyOpened == 0 ? 1 : 0;
        return write(command);
    }

    /** The usage value of a parameter. */
    public static String buildIdRequest(int ident) throws EAppException {
        Command command = new Command("GetUsageValue");
        command.ident = ident;
        return write(command);
    }

    /** The value of the parameter with this guid. */
    public static String buildQuery(String guid) throws EAppException {
        Command command = new Command("GetParamValue");
        command.guid = guid;
        return write(command);
    }

    /** Sets the kitchen state of an order line and names the employee who changed it. */
    public static String buildTargetRequest(String state, String lineGuid, int employeeIdent) throws EAppException {
        Command command = new Command("SetKDSState");
        command.state = state;
        command.guid = lineGuid;
        command.employeeIdent = employeeIdent;
        return write(command);
    }

    // Property masks of the reference queries. Their text is not in the tree.
    public static String getEmptyMessage() { return lostText; }
    public static String getRootTag() { return lostText; }
    public static String getConfigPath() { return lostText; }
    public static String getBasePath() { return lostText; }
    public static String getTempPath() { return lostText; }
    public static String getXmlHeader() { return lostText; }
    public static String getBackupPath() { return lostText; }
    public static String getClassificationPath() { return lostText; }
    public static String getEnvelopeName() { return lostText; }
    public static String getDataPath() { return lostText; }
    public static String getLogPath() { return lostText; }
    public static String getRootName() { return lostText; }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
