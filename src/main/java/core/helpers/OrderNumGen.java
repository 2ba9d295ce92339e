package core.helpers;

import core.DbManager;
import core.enums.AppSettingsEnums;
import core.models.Order;
import core.models.references.OrderSequence;
import core.models.references.OrderSequenceList;

/**
 * Gives orders their running back numbers. Each order keeps the number it got first; the numbers
 * are stored in the order sequence table and loaded again at start.
 */
public class OrderNumGen {

    /** The sequence tables: by order, by order and stream, by stream and session. */
    public enum SeqOrderTables {
        seq_Packages, seq_Streams, seq_SessionStreams
    }

    private static OrderNumGen instance = new OrderNumGen();

    private final OrderSequenceList sequences = new OrderSequenceList(SeqOrderTables.seq_Packages);

    public static OrderNumGen getInstance() {
        return instance;
    }

    /** Loads the numbers already given. */
    public static void init() {
        OrderNumGen generator = new OrderNumGen();
        DbManager.dbManager.loadSequenceList(generator.sequences);
        instance = generator;
    }

    /** The order's number: the one it already has, else the next after the highest one given. */
    public synchronized int next(Order order) {
        int number = sequences.find(order.id, 0, order.key.guid);
        if (number != 0) {
            return number;
        }
        for (OrderSequence sequence : sequences.values()) {
            number = Math.max(number, sequence.id);
        }
        OrderSequence sequence = new OrderSequence();
        sequence.id = number + 1;
        sequence.orderId = order.id;
        sequence.guid = order.key.guid;
        sequences.put(sequence.id, sequence);
        DbManager.dbManager.saveOrderSequence(AppSettingsEnums.SequenceScope.byPackage, sequence);
        return sequence.id;
    }
}
