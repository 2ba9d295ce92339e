/*
 * Consumer of SyncResponse values whose payload type is X.
 */
package core.interfaces;

import core.syncsrv.sync2.SyncResponse;

public interface SyncDocConsumer<X> extends Consumer<SyncResponse<X>> {
}
