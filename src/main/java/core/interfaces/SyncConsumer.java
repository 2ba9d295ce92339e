/*
 * Fixes the Consumer element type to a raw SyncResponse.
 */
package core.interfaces;

import core.syncsrv.sync2.SyncResponse;

public interface SyncConsumer extends Consumer<SyncResponse> {}
