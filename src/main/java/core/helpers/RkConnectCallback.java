/*
 * Callback that receives the connection helper once a connection is established.
 */
package core.helpers;

import core.rk7.helpers.RkConnectHelper;

public interface RkConnectCallback {
    void onConnect(RkConnectHelper helper);
}
