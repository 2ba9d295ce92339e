/*
 * Queries are built by Rk7XmlBuilder and read back with the JDK's DOM parser; answers are parsed
 * by XmlHelper into the query classes, and each case checks the attributes or fields that come
 * out.
 */
package core.rk7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import core.enums.AppErrorCodes;
import core.helpers.EAppException;
import core.rk7.models.enums.CommandType;
import core.rk7.models.enums.Rk7Status;
import core.rk7.models.xml.Rk7CashGroup;
import core.rk7.models.xml.orderlistqry.Rk7OrderList;
import core.rk7.models.xml.queries.Rk7GetCashGroupsAndUnits;
import core.rk7.models.xml.queries.Rk7GetSystemInfo2;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The cash server exchange: the queries Rk7QueryService sends and the answers it reads back
 * through XmlHelper (Simple-XML).
 */
public class Rk7XmlTest {

    /**
     * Parses the built query and returns its first RK7CMD element, the command whose attributes
     * the cases inspect.
     */
    private static Element command(String xml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        return (Element) root.getElementsByTagName("RK7CMD").item(0);
    }

    @Test
    public void referenceQueryCarriesReferenceNameAndDepth() throws Exception {
        // true becomes OnlyActive 1 and the last argument, 3, becomes the WithChildItems depth.
        Element cmd = command(Rk7XmlBuilder.buildCommand(CommandType.ROLES, true, Rk7XmlBuilder.getEnvelopeName(), -1, 7, 2, 3));
        assertEquals("ROLES", cmd.getAttribute("RefName"));
        assertEquals("1", cmd.getAttribute("OnlyActive"));
        assertEquals("3", cmd.getAttribute("WithChildItems"));
        // no item and an empty property mask are left out of the query
        assertFalse(cmd.hasAttribute("RefItemIdent"));
        assertFalse(cmd.hasAttribute("PropMask"));

        // Here false gives OnlyActive 0 and the amount, 42, becomes the item ident.
        cmd = command(Rk7XmlBuilder.buildCommandWithAmount(CommandType.PARAMETEREXCEPTIONS, false, "", 42));
        assertEquals("42", cmd.getAttribute("RefItemIdent"));
        assertEquals("0", cmd.getAttribute("OnlyActive"));
    }

    @Test
    public void systemInfoAnswerIsRead() throws Exception {
        // Values come from both the result's attributes and the nested SystemInfo element and its
        // children.
        Rk7GetSystemInfo2 info = XmlHelper.parseXml(Rk7GetSystemInfo2.class,
                "<RK7QueryResult Status=\"Ok\" NetName=\"MID\"><SystemInfo RestCode=\"1001\">"
                        + "<Restaurant id=\"15\"/><CommonShift ShiftNum=\"4\"/><CashGroup id=\"77\"/></SystemInfo></RK7QueryResult>");
        assertEquals("MID", info.netName);
        assertEquals(1001L, info.systemInfo2.restCode);
        assertEquals(15, info.systemInfo2.restId);
        assertEquals(4, info.systemInfo2.shiftNum);
        assertEquals(77, info.systemInfo2.cashGroupId);
    }

    @Test
    public void answerWithoutSystemInfoIsBadXml() {
        // An error answer has no SystemInfo element, and parsing it raises the bad-XML error code
        // instead of returning an object.
        String answer = "<RK7QueryResult Status=\"Error\" ErrorText=\"denied\"/>";
        try {
            XmlHelper.parseXml(Rk7GetSystemInfo2.class, answer);
            fail();
        } catch (EAppException e) {
            assertEquals(AppErrorCodes.ERR_RK7_BADXML, e.getErrorCode());
        }
    }

    @Test
    public void noAnswerGivesNull() throws Exception {
        // A null answer parses to null rather than raising.
        assertNull(XmlHelper.parseXml(Rk7GetSystemInfo2.class, null));
    }

    @Test
    public void orderListJoinsTheOrdersOfAllVisits() throws Exception {
        // Three visits hold 2, 1 and 0 orders; getOrders joins them in document order into one
        // list of 3.
        Rk7OrderList list = XmlHelper.parseXml(Rk7OrderList.class,
                "<RK7QueryResult Status=\"Ok\">"
                        + "<Visit><Orders><Order guid=\"{A}\" Version=\"3\"/><Order guid=\"{B}\" Version=\"1\"/></Orders></Visit>"
                        + "<Visit><Orders><Order guid=\"{C}\" Version=\"9\"/></Orders></Visit>"
                        + "<Visit/></RK7QueryResult>");
        assertEquals(3, list.getOrders().size());
        assertEquals("{C}", list.getOrders().get(2).guid);
        // The order's Version attribute lands in dataVersion.
        assertEquals(9, list.getOrders().get(2).dataVersion);
    }

    @Test
    public void cashGroupReferenceReadsGroupsStationsAndStatus() throws Exception {
        // The first group has status 3 with one child cash station, the second status 0 and
        // nothing else.
        Rk7GetCashGroupsAndUnits groups = XmlHelper.parseXml(Rk7GetCashGroupsAndUnits.class,
                "<RK7QueryResult Status=\"Ok\"><RK7Reference DataVersion=\"12\"><Items>"
                        + "<Item Ident=\"5\" Code=\"1\" Name=\"Hall\" Status=\"3\" HTTPBindAddr=\"10.0.0.2\" HTTPServPort=\"4545\">"
                        + "<RIChildItems><TCashStation Ident=\"50\" Name=\"Cash 1\" Status=\"3\"/></RIChildItems></Item>"
                        + "<Item Ident=\"6\" Status=\"0\"/>"
                        + "</Items></RK7Reference></RK7QueryResult>");
        assertEquals(12, groups.dataVersion);
        // Both items are kept, the inactive one included.
        assertEquals(2, groups.items.size());
        Rk7CashGroup hall = groups.items.get(0);
        // The bind address and port attributes map to httpAddr and httpPort.
        assertEquals("10.0.0.2", hall.httpAddr);
        assertEquals(4545, hall.httpPort);
        // Status 3 reads as Active; status 0 does not.
        assertEquals(Rk7Status.Active, hall.getStatus());
        assertEquals(50, hall.items.get(0).ident);
        assertTrue(groups.items.get(1).getStatus() != Rk7Status.Active);
    }
}
