package core.helpers.timers;

import core.api.messages.IncomeMessage;
import core.api.messages.MessageHelper;
import core.helpers.AppRegistry;
import core.helpers.ItemList;
import core.helpers.Log;
import core.helpers.ServerConfig;

/**
 * Takes the cash server ("mid") list the sync server sends into AppRegistry, and shows warnings of
 * the sync jobs to the stations.
 */
public class CashSyncService {

    private static CashSyncService instance;

    public static synchronized CashSyncService getInstance() {
        if (instance == null) {
            instance = new CashSyncService();
        }
        return instance;
    }

    /** Registers each cash server of the list under its host and port. */
    public void enqueueAll(ItemList items) {
        if (items == null) {
            return;
        }
        for (ServerConfig server : items) {
            AppRegistry.getServers().put(server.getHost() + ":" + server.getPort(), server);
        }
        Log.debug(CashSyncService.class.getSimpleName() + ": " + items.size());
    }

    /** Shows the text to the stations as a message of the given kind. */
    public void logWarning(String text, IncomeMessage.WarningType type) {
        IncomeMessage message = new IncomeMessage();
        message.text = text;
        message.warningType = type;
        MessageHelper.getInstance().addIncomeMsg(message);
    }
}
