/*
 * Each case parses a cash-server order document with XmlHelper into Rk7CashFormat and checks the
 * fields read, the cancellation tests and what applyChangeLog leaves behind.
 */
package core.rk7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import core.rk7.models.xml.Rk7CashFormat;

import org.junit.Test;

/**
 * The order document the cash server pushes (and answers to an order query), and the change-log
 * rules RkOrderHandler.saveOrder applies to it before it becomes an order.
 */
public class Rk7CashFormatTest {

    /**
     * Only the situation and the change-log entries vary; the order built here always has two
     * sessions, the first with dishes L1 and L2 of quantity 1000.
     */
    private static Rk7CashFormat read(String situation, String changeLog) throws Exception {
        return XmlHelper.parseXml(Rk7CashFormat.class,
                "<a Situation=\"" + situation + "\" RestCode=\"1001\" ShiftNum=\"4\">"
                        + "<Server id=\"5\" name=\"MID\" NetName=\"MIDSERVER\"/>"
                        + "<Order guid=\"{G}\" version=\"3\" paid=\"0\" orderName=\"12\">"
                        + "<Table id=\"7\" name=\"T7\"/>"
                        + "<Session uni=\"2\" line_guid=\"S2\"><Dish id=\"10\" name=\"Soup\" quantity=\"1000\" line_guid=\"L1\"/>"
                        + "<Dish id=\"11\" name=\"Tea\" quantity=\"1000\" line_guid=\"L2\"/></Session>"
                        + "<Session uni=\"1\" line_guid=\"S1\"/>"
                        + "<ExternalProps><Prop name=\"{7DC7AF79-1D00-4573-BE8A-A02C6FA3B430}\" value=\"42\"/></ExternalProps>"
                        + "</Order><ChangeLog>" + changeLog + "</ChangeLog></a>");
    }

    @Test
    public void pushedOrderIsRead() throws Exception {
        Rk7CashFormat order = read("1", "");
        assertEquals(1, order.situation);
        assertEquals(1001L, order.restCode);
        assertEquals(4, order.shiftNum);
        assertEquals("MIDSERVER", order.server.netName);
        assertEquals("{G}", order.orderGuid);
        assertEquals(3, order.rkVersion);
        assertEquals(7, order.table.id);
        assertEquals(2, order.sessions.size());
        // Sessions keep document order, so index 0 is the session holding L1 and L2.
        assertEquals("L2", order.sessions.get(0).dishes.get(1).lineGuid);
        assertTrue(order.hasSessionDishes());
        // getEqNum returns the value of the one external property, 42.
        assertEquals("42", order.getEqNum());
        assertFalse(order.isCancelled());
    }

    @Test
    public void cancellationRestoresTheLoggedQuantitiesAndDropsEmptyLines() throws Exception {
        // Situation 9 with operation 417 logged on the dishes counts as cancelled.
        Rk7CashFormat order = read("9",
                "<Dish line_guid=\"L1\" oldvalue=\"2000\"><Oper id=\"417\"/></Dish>"
                        + "<Dish line_guid=\"L2\" oldvalue=\"0\"><Oper id=\"417\"/></Dish>");
        assertTrue(order.isCancelled());
        assertFalse(order.isTransferred());
        // Each logged line gets its old value back: L1 goes to 2000, L2 to 0, and the line left at
        // 0 is removed, leaving one dish.
        order.applyChangeLog();
        assertEquals(1, order.sessions.get(0).dishes.size());
        assertEquals(2000, order.sessions.get(0).dishes.get(0).quantity);
    }

    @Test
    public void changeLogPassesOverADishWithoutLineGuid() throws Exception {
        Rk7CashFormat order = XmlHelper.parseXml(Rk7CashFormat.class, "<a Situation=\"9\"><Order guid=\"{G}\">"
                + "<Session uni=\"1\"><Dish id=\"9\" quantity=\"1000\"/><Dish id=\"10\" quantity=\"1000\" line_guid=\"L1\"/></Session>"
                + "</Order><ChangeLog><Dish line_guid=\"L1\" oldvalue=\"2000\"><Oper id=\"417\"/></Dish></ChangeLog></a>");
        // The dish without a line guid is passed over; the next dish, L1, still gets 2000.
        order.applyChangeLog();
        assertEquals(2000, order.sessions.get(0).dishes.get(1).quantity);
    }

    @Test
    public void paidOrderWithOperation459IsNotCancelled() throws Exception {
        // Operation 459 logged on the same line, together with a paid flag of 1, keeps a situation
        // 9 order from counting as cancelled.
        Rk7CashFormat order = read("9", "<Dish line_guid=\"L1\"><Oper id=\"417\"/></Dish><Dish line_guid=\"L1\"><Oper id=\"459\"/></Dish>");
        order.orderPaid = 1;
        assertFalse(order.isCancelled());
    }
}
