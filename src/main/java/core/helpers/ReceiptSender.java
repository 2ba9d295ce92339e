package core.helpers;

/**
 * Sends a receipt of a cash group and waiter made from the template. This checkout holds no receipt
 * transport (the cash server's print command is not in it), so the constructor writes the request
 * to the log.
 */
public class ReceiptSender {

    public ReceiptSender(int cashgroupIdent, int waiterIdent, String template) {
        Log.info(ReceiptSender.class.getSimpleName() + ' ' + cashgroupIdent + ' ' + waiterIdent + '\n' + template);
    }
}
