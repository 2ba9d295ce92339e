/*
 * Concurrent map of OrderSequence entries. Its find looks up an entry's id by a key pair chosen
 * from the SeqOrderTables mode given at construction.
 */
package core.models.references;

import core.helpers.OrderNumGen;
import core.models.ApiGUID;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OrderSequenceList extends ConcurrentHashMap<Integer, OrderSequence> {

    private OrderNumGen.SeqOrderTables seqOrderTables;

    public OrderSequenceList(OrderNumGen.SeqOrderTables seqOrderTables) {
        this.seqOrderTables = seqOrderTables;
    }

    /**
     * Scans entries one by one and returns the first match's id. With no match or on any exception
     * it returns 0, so an entry whose id is 0 cannot be told from a miss. Iteration order is
     * unspecified, so when several entries match, which id is returned is not fixed.
     */
    public int find(int orderId, int streamId, ApiGUID guid) {
        try
        {
            Iterator<Map.Entry<Integer, OrderSequence>> it = this.entrySet().iterator();
            if (it == null)
                return 0;

            while(it.hasNext())
            {
                OrderSequence compareItem = it.next().getValue();
                boolean isOk = true;
                switch(this.seqOrderTables)
                {
                    // Example: find(5, 2, g) in this mode matches an entry with orderId 5 and
                    // streamId 2, whatever its guid.
                    case seq_Streams:
                        if (!(compareItem.orderId == orderId &&
                                compareItem.streamId == streamId))
                            isOk = false;
                        break;
                    case seq_SessionStreams:
                        if (!(compareItem.streamId == streamId &&
                                ApiGUID.isEquals(compareItem.guid, guid)))
                            isOk = false;
                        break;
                    // Every mode other than the two above matches on orderId and guid and ignores
                    // streamId.
                    default:
                        if (!(compareItem.orderId == orderId &&
                                ApiGUID.isEquals(compareItem.guid, guid)))
                            isOk = false;
                        break;
                }
                if (isOk) {
                    return compareItem.id;
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public OrderNumGen.SeqOrderTables getSeqOrderTable() {
        return this.seqOrderTables;
    }
}
