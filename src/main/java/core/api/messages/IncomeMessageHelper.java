/*
 * Keeps the current incoming messages, one entry per source and id, in a list that cycles newest
 * first. addOrSkip drops exact duplicates, replaces or removes older entries from the same type,
 * host and user agent, and sets needNotify. refresh removes empty and expired entries. getMessage
 * steps through the list and caches the formatted text. getWorstMessage summarises one message
 * type by its worst warning level.
 */
package core.api.messages;

import core.utils.StringUtils;

import java.util.Objects;

public class IncomeMessageHelper {

    private String lastMessage;

    private boolean needNotify = false;

    /**
     * The false flag makes getIncomeMessage step backwards, and each add resets the cursor so the
     * newest entry comes next.
     */
    IncomeMessageList list = new IncomeMessageList(false);

    /**
     * Отсекает дубль, возвращает true, если было добавление или удаление
     */
    public boolean addOrSkip(IncomeMessage incomeMessage) {

        // The list's contains uses IncomeMessage.equals, so an identical message changes nothing
        // and clears the notify flag.
        if (list.contains(incomeMessage)) {
            setNeedNotify(false);
            return false;
        }

        // This removes entries from the same source of the same type. With id 0 it removes entries
        // whose text differs from the new text. With any other id it removes entries that have the
        // same id.
        var isUpdated = list.removeIf((it) ->
                it != null
                        && Objects.equals(it.messageType, incomeMessage.messageType)
                        && Objects.equals(it.host, incomeMessage.host)
                        && Objects.equals(it.userAgent, incomeMessage.userAgent)
                        && (incomeMessage.id == 0 ? !Objects.equals(it.text, incomeMessage.text) : incomeMessage.id == it.id));

        // An empty text adds nothing, so such a message only deletes matching entries. Example:
        // sending id 5 with empty text removes the stored id 5 and returns true.
        if (!StringUtils.isNullOrEmpty(incomeMessage.text)) {
            list.add(incomeMessage);
            isUpdated = true;
        }

        setNeedNotify(isUpdated);
        return isUpdated;
    }

    /**
     * Для быстрой проверки наличия сообщения
     */
    public boolean hasMessage() {
        return size() > 0;
    }

    /**
     * Количество сообщений
     */
    public int size() {
        return list.size();
    }

    /**
     * Удаляет из списка уже пустые и с истекшим временем жизни
     */
    public void refresh() {
        list.removeIf((it) -> it != null && (StringUtils.isNullOrEmpty(it.text) || it.timeIsOut()));
    }

    /**
     * Возвращает только последние сообщения
     */
    public IncomeMessage getMessage() {
        StringBuilder sb = new StringBuilder();
        // This moves the list's cursor, so repeated calls rotate through the stored messages.
        IncomeMessage result = list.getIncomeMessage();
        if (result != null) {
            String incMsg = result.getMessage();
            if (!StringUtils.isNullOrEmpty(incMsg)) {
                sb.append(incMsg).append("\n");
            }
        }

        // Holds the formatted text plus a newline, or an empty string when the list is empty.
        lastMessage = sb.toString();
        return result;
    }

    public WorstMessage getWorstMessage(IncomeMessage.MessageType messageType) {
        WorstMessage wrstMsg = new WorstMessage();
        wrstMsg.text = "";

        // getMessages keeps only the first match, so this gives zero or one error message.
        IncomeMessageList worstList = list.getMessages((msg) -> Objects.equals(msg.messageType, messageType) &&
                Objects.equals(msg.warningType, IncomeMessage.WarningType.error));

        // This adds at most one warning message, and only from a host and agent pair that is not
        // already collected.
        worstList.addAll(list.getMessages((msg) -> Objects.equals(msg.messageType, messageType) &&
                Objects.equals(msg.warningType, IncomeMessage.WarningType.warning) &&
                !worstList.contains((msg2) -> Objects.equals(msg.host, msg2.host) && Objects.equals(msg.userAgent, msg2.userAgent))));

        worstList.addAll(list.getMessages((msg) -> Objects.equals(msg.messageType, messageType) &&
                Objects.equals(msg.warningType, IncomeMessage.WarningType.ok) &&
                !worstList.contains((msg2) -> Objects.equals(msg.host, msg2.host) && Objects.equals(msg.userAgent, msg2.userAgent))));

        for (var msg : worstList) {
            worstList.removeIf((msg2) ->
                    Objects.equals(msg2.host, msg.host) && Objects.equals(msg2.userAgent, msg.userAgent) && msg2.warningType.ordinal() > msg.warningType.ordinal());
            // Each collected message becomes one "agent: text" line.
            wrstMsg.text = wrstMsg.text + msg.userAgent + ": " + msg.text + "\n";

            // A lower ordinal is worse (error 0, warning 1, ok 2), so status ends at the minimum.
            // Example: a warning and an ok give status 1. With no messages, status stays -1 and
            // the text stays empty.
            if (wrstMsg.status < 0 || wrstMsg.status > msg.warningType.ordinal())
                wrstMsg.status = msg.warningType.ordinal();
        }

        return wrstMsg;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public boolean isNeedNotify() {
        return needNotify;
    }

    public void setNeedNotify(boolean needNotify) {
        this.needNotify = needNotify;
    }
}
