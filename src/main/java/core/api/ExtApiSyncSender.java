/*
 * Gives its SyncSender2 parent fresh request objects set to HTTP POST, used for the external API
 * sends.
 */
package core.api;

import core.syncsrv.sync2.HttpSyncData;
import core.syncsrv.sync2.SyncSender2;

public class ExtApiSyncSender extends SyncSender2 {

    @Override
    public HttpSyncData genDataRequest() {
        HttpSyncData dataRequest = new HttpSyncData(false);
        dataRequest.queryMethod = HttpSyncData.HttpMethod.POST;
        return dataRequest;
    }

}
