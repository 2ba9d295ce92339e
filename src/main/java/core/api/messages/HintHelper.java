/*
 * Lazily created shared instance that passes each incoming message to one IncomeMessageHelper,
 * which drops duplicates and replaces older entries. It also asks that helper for the combined
 * worst message of a given type.
 */
package core.api.messages;

public final class HintHelper {

    private static HintHelper instance;

    private IncomeMessageHelper incomeMessages = new IncomeMessageHelper();

    private IncomeMessageList list = new IncomeMessageList();

    private HintHelper() {

    }

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static HintHelper getInstance() {
        if (instance == null) {
            instance = new HintHelper();
        }

        return instance;
    }

    public void addIncomeMsg(IncomeMessage incomeMsg) {
        incomeMessages.addOrSkip(incomeMsg);
    }

    public WorstMessage getWorstMessage(IncomeMessage.MessageType messageType){
        return incomeMessages.getWorstMessage(messageType);
    }
}
