/*
 * ArrayList of incoming messages with a cursor, lastId, that cycles through the entries. isAscSort
 * picks the direction of getIncomeMessage: forward through getNextIncomeMessage, or backward
 * through getPrevIncomeMessage. In backward mode, add resets the cursor so that the next call
 * returns the newly added element. contains and getMessages take predicates to search by field
 * values.
 */
package core.api.messages;

import core.utils.StringUtils;

import java.util.ArrayList;
import java.util.function.Predicate;

public class IncomeMessageList extends ArrayList<IncomeMessage> {

    public IncomeMessageList(boolean isAscSort) {
        this.isAscSort = isAscSort;
    }

    public IncomeMessageList() {
        this(true);
    }

    /**
     * Для быстрой проверки наличия сообщения
     */
    public boolean hasMessage() {
        return size() > 0;
    }

    private static boolean isStaleOrEmpty(IncomeMessage message) {
        return message != null && (StringUtils.isNullOrEmpty(message.text) || message.timeIsOut());
    }


    /**
     * -1 means no element has been returned yet. Otherwise it is the index of the last returned
     * element.
     */
    private int lastId = -1;

    private boolean isAscSort = true;

    /**
     * Возвращает след. сообщение (с конца списка)
     */
    public IncomeMessage getPrevIncomeMessage() {
        var result = (IncomeMessage) null;

        if (hasMessage()) {
            while (true) {
                // The first call returns index 0. After that the cursor wraps from 0, or from an
                // index past the end, to the last element. Example with size 3: 0 gives 2, then 1.
                if (lastId == -1) lastId = 0;
                else {
                    lastId--;

                    if (lastId < 0 || lastId >= size()) lastId = size() - 1;

                }

                result = get(lastId);
                break;
            }
        }

        return result;
    }

    /**
     * Возвращает след. сообщение (с начала списка)
     */
    public IncomeMessage getNextIncomeMessage() {
        var result = (IncomeMessage) null;

        if (hasMessage()) {
            while (true) {
                // The first call starts at the last element, then wraps to the front. Example with
                // size 3: 2, 0, 1.
                if (lastId == -1) lastId = size() - 1;
                else {
                    lastId++;

                    if (lastId >= size()) lastId = 0;
                }

                result = get(lastId);
                break;
            }
        }

        return result;
    }

    /**
     * A lambda argument selects this overload over ArrayList.contains(Object). It returns false
     * for an empty list.
     */
    public boolean contains(Predicate<? super IncomeMessage> filter) {
        var result = false;
        for (var i = 0; i < size(); i++) {
            var struct = get(i);
            if (filter.test(struct)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * The loop stops at the first match, so the result holds zero or one element. The result is in
     * ascending mode.
     */
    public IncomeMessageList getMessages(Predicate<IncomeMessage> filter) {
        var result = new IncomeMessageList();

        for (var i = 0; i < size(); i++) {
            var struct = get(i);
            if (filter.test(struct)) {
                result.add(struct);
                break;
            }
        }

        return result;
    }

    private static int compareByWarningType(IncomeMessage message1, IncomeMessage message2) {
        var result = 0;

        if (message1.warningType != message2.warningType) {
            result = message1.warningType.ordinal() < message2.warningType.ordinal() ? 1 : -1;
        }

        return result;
    }

    @Override
    public boolean add(IncomeMessage incomeMessage) {
        var isUpdated = super.add(incomeMessage);

        // With lastId 0, the next getPrevIncomeMessage moves to -1 and wraps to size-1, which
        // returns the element just added.
        if (isUpdated && !isAscSort) lastId = 0;

        return isUpdated;
    }

    public IncomeMessage getIncomeMessage() {
        return this.isAscSort ? getNextIncomeMessage() : getPrevIncomeMessage();
    }
}
