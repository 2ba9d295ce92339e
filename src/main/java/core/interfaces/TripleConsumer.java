/*
 * Callback receiving three SyncResponse values together, passed as of, to and until.
 */
package core.interfaces;

import core.syncsrv.sync2.SyncResponse;

public interface TripleConsumer {
    void accept(SyncResponse of, SyncResponse to, SyncResponse until);
}
