package core.api.messages;

/**
 * Keeps the income messages shown to the stations (HintHelper keeps the hints).
 */
public final class MessageHelper {

    private static MessageHelper instance;

    private IncomeMessageHelper incomeMessages = new IncomeMessageHelper();

    private MessageHelper() {

    }

    /**
     * Creates the single shared instance on the first call.
     */
    public static MessageHelper getInstance() {
        if (instance == null) {
            instance = new MessageHelper();
        }

        return instance;
    }

    /**
     * Duplicates are dropped by IncomeMessageHelper.addOrSkip; its change flag is not returned.
     */
    public void addIncomeMsg(IncomeMessage incomeMsg) {
        incomeMessages.addOrSkip(incomeMsg);
    }

    /**
     * Messages with empty text or past their life time are dropped before the check.
     */
    public boolean hasMessage() {
        incomeMessages.refresh();
        return incomeMessages.hasMessage();
    }

    public IncomeMessage getMessage() {
        return incomeMessages.getMessage();
    }
}
