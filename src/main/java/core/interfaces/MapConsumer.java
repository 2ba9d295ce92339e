/*
 * Names a SyncDocConsumer whose responses carry String-to-String HashMap documents.
 */
package core.interfaces;

import java.util.HashMap;

public interface MapConsumer extends SyncDocConsumer<HashMap<String, String>> {

}
