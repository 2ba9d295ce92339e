/*
 * Adds extra records to an order's payments list and searches that list. addItem takes the order's
 * write lock when asked, stamps the record with the order id and line, appends it to
 * order.payments and saves it through the order's database manager between a start and a finish
 * update call, both only when needCs is set. addItemWithGuids and addItemDefaultFlags build a
 * record from GUIDs and integers before reaching addItem, while containsItem and hasItemWithGuid
 * both end in hasMatchingItem.
 */
package core.models;

import core.helpers.CommonHelper;
import core.helpers.Log;

import java.util.ArrayList;

public class OrderItems  extends ArrayList<OrderExtra>
{
    /**
     * Strings used by the error logging in hasMatchingItem, built once by the static block when
     * the class loads.
     */
    private static final String[] logMessages;

    static {
        String[] decoded = new String[3];
        char chunkLength = ' ';
        int end = -1;
        int count = 0;
        // Each pass cuts the next chunk from the source string, using the character right after
        // the previous chunk as the new chunk's length, XORs every character with a key that
        // cycles every seven positions, and stores the result; the loop ends once a chunk reaches
        // offset 60.
        while (true) {
            int start = end + 1;
            end = chunkLength + start;
            char[] chars = ""
                    .substring(start, end).toCharArray();
            int length = chars.length;
            for (int k = 0; length > k; k++) {
                char ch = chars[k];
                int mod = k % 7;
                chars[k] = (char) (ch ^ ((mod != 0
                        ? mod != 1 ? mod != 2 ? mod != 3 ? mod != 4 ? mod != 5 ? 70 : 44 : 30 : 57 : 85 : 100 : 22) ^ 0x5d));
            }
            String text = new String(chars).intern();
            int next = count + 1;
            decoded[count] = text;
            if (end >= 60) {
                logMessages = decoded;
                break;
            }
            chunkLength = ""
                    .charAt(end);
            count = next;
        }
    }

    // алгоритмы работы со списком

    public void addItem(Order order, int level, OrderExtra extra, boolean fast, boolean needCs) {
        if (needCs) {
            order.lockWrite();
        }
        try {
            extra.orderId = order.id;
            extra.lineId = level;
            // запись попадает и в список заказа и в базу.
            order.payments.add(extra);
            if (needCs) {
                // The record is already in order.payments before the save; if saveOrderExtra
                // throws, it stays there, the update is still finished, the lock is released, and
                // the exception propagates.
                order.dbManager.startUpdateOrder();
            }
            try {
                order.dbManager.saveOrderExtra(extra, order.id, level, fast);
            } finally {
                if (needCs) {
                    order.dbManager.finishUpdateOrder();
                }
            }
        } finally {
            if (needCs) {
                order.unlockWrite();
            }
        }
    }

    /**
     * j filters by order id and live by line id, where 0 means any and a negative value matches
     * nothing. Each array element given narrows the match further: guids {g} compares only
     * lineGuid and {g, s} also sessionGuid. An empty array matches nothing, and a null data array
     * skips the numeric checks.
     */
    public boolean hasMatchingItem(int j, int live, OrderExtra.Kind kind, ApiGUID[] guids, int[] data) {
        if (guids == null) {
            // гарантируем наличие массива с гуидами
            return false;
        }
        try {
            for (OrderExtra entN : this) {
                if (entN != null && OrderExtra.Kind.fromCode(entN.kind) == kind) {
                    if ((j == 0 || (j > 0 && entN.orderId == j)) &&
                            (live == 0 || (live > 0 && entN.lineId == live))) {
                        boolean checkRes1 = false;
                        boolean checkRes2 = false;

                        // первый гуид обязателен, если массив передан
                        checkRes1 = (guids == null) ||
                                ((guids.length >= 1) && CommonHelper.objEquals(entN.lineGuid, guids[0]) &&
                                        ((guids.length < 2) || CommonHelper.objEquals(entN.sessionGuid, guids[1])) &&
                                        ((guids.length < 3) || CommonHelper.objEquals(entN.itemGuid, guids[2])));

                        checkRes2 = (data == null) ||
                                ((data.length >= 1) && CommonHelper.objEquals(entN.code, data[0]) &&
                                        ((data.length < 2) || CommonHelper.objEquals(entN.flags, data[1])) &&
                                        ((data.length < 3) || CommonHelper.objEquals(entN.amount, data[2])));

                        // кого именно сравнивать зависит от фактически переданных массивов данных
                        if (checkRes1 && checkRes2)
                            return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during the scan is logged together with the list size and reported as
            // no match.
            Log.error(logMessages[0], e);
            Log.debug(logMessages[2] + String.valueOf(this.size()));
        }
        return false;
    }


    public void addItemWithGuids(Order order, int gridLevel, OrderExtra.Kind kind, ApiGUID[] vals, int[] nums, boolean ts, boolean po)
    {
        // создает запись из переданных гуидов и чисел и добавляет ее
        if (((vals != null) && (vals.length != 0)) ||
                ((nums != null) && (nums.length != 0))
        ) {
            // Nothing is created when both arrays are null or empty, and elements past the third
            // are ignored.
            var newItem = new OrderExtra();
            newItem.kind = kind.toCode();
            if (vals != null)
            {
                if (vals.length >= 1)
                    newItem.lineGuid = vals[0];
                if (vals.length >= 2)
                    newItem.sessionGuid = vals[1];
                if (vals.length >= 3)
                    newItem.itemGuid = vals[2];
            }
            if (nums != null)
            {
                if (nums.length >= 1)
                    newItem.code = nums[0];
                if (nums.length >= 2)
                    newItem.flags = nums[1];
                if (nums.length >= 3)
                    newItem.amount = nums[2];
            }
            // ts becomes the fast save flag, and po decides whether addItem locks the order and
            // brackets the save.
            addItem(order, gridLevel, newItem, ts, po);
        }
    }

    public boolean containsItem(Order order, OrderExtra.Kind kind, ApiGUID[] vals, int[] nums) {
        // Searches order.payments rather than this list, under the order's read lock, for the
        // order's own id on any line.
        order.lockRead();
        try {
            return order.payments.hasMatchingItem(order.id, 0, kind, vals, nums);
        } finally {
            order.unlockRead();
        }
    }

    /**
     * Passes needCs as true, so addItem locks the order and wraps the save in a start and finish
     * update.
     */
    public void addItemDefaultFlags(Order order,int gridLevel, OrderExtra.Kind kind, ApiGUID[] vals, int[] nums, boolean ts) {
        // вариант с блокировкой заказа
        addItemWithGuids(order, gridLevel, kind, vals, nums, ts,true);
    }

    public boolean hasItemWithGuid(ApiGUID guid) {
        // Matches a showed_line record in any order and on any line by its lineGuid alone, with no
        // numeric check.
        return hasMatchingItem(0, 0, OrderExtra.Kind.showed_line, new ApiGUID[] {guid}, null);
    }
}
