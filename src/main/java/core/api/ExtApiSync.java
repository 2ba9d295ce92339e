/*
 * Sends a dish's stop-list state to an external cash-group endpoint as a POST request, and only
 * while the API feature code is present in the app settings. initConnection picks the connection
 * and must run before sendDishState can send anything. sendDishState serializes a FoodSetState to
 * pretty-printed JSON, points the request at the helper's URL and hands it to the sender. An empty
 * sender result counts as success.
 */
package core.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import core.References;
import core.api.models.FoodSetState;
import core.enums.AppSettingsEnums;
import core.enums.CashGroupProtocol;
import core.helpers.CommonHelper;
import core.helpers.Log;
import core.models.references.CashGroup;
import core.rk7.helpers.RkConnectHelper;
import core.syncsrv.sync2.HttpSyncData;
import core.utils.StringUtils;

import java.util.Map;

public class ExtApiSync {

    private static ExtApiSync instance;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    private ExtApiSyncSender sender;
    private RkConnectHelper connectHelper;

    public ExtApiSync() {
        if (instance != null) {
            // A second construction throws once the static instance field is set.
            throw new ExceptionInInitializerError("ExtApiSync already exists.");
        } else {
            sender = new ExtApiSyncSender();
        }
    }

    public boolean sendDishState(String ident, String stopListName, int stopListState) {
        // When the feature is off or no connection is set, the method reports success, so callers
        // do not treat a skipped sync as a failure.
        if (!isActive()) return true;

        if (connectHelper == null) {
            return true;
        }

        String errorMessage;
        boolean result = false;
        try {
            FoodSetState foodSetState = new FoodSetState(ident, stopListName, stopListState);
            HttpSyncData dataRequest = new HttpSyncData(false);
            dataRequest.requestData = gson.toJson(foodSetState);
            dataRequest.url = connectHelper.getUrl();
            sender.setDataRequest(dataRequest);
            sender.sendCMD();
            errorMessage = sender.getResult();
            Log.debug(errorMessage);
            // Success means the sender returned a null or empty message. An exception leaves
            // result false.
            result = StringUtils.isNullOrEmpty(errorMessage);
        } catch (Exception e) {
            Log.error("External Sync API Error: " + e.getMessage());
        }

        return result;
    }

    public void setConnection(CashGroup cashGroup) {
        if (cashGroup == null) {
            connectHelper = null;
            return;
        }
        // The helper is built from the group's credentials, address, port and URL.
        connectHelper = new RkConnectHelper(cashGroup.user, cashGroup.password, cashGroup.address, cashGroup.port, cashGroup.url);
    }

    /**
     * Искать подходящую группу касс для работы
     */
    public void initConnection() {
        if (!isActive()) return;

        CashGroup g = null;
        // The first EXTERNAL group in the map's iteration order wins. If there is none,
        // setConnection(null) clears any earlier connection.
        for (Map.Entry<Integer, CashGroup> f : References.cashGroups.entrySet()) {
            CashGroup group = f.getValue();
            if (group.protocol.equals(CashGroupProtocol.EXTERNAL)) {
                g = group;
                break;
            }
        }
        setConnection(g);
    }

    public boolean isActive() {
        return CommonHelper.getAppSettings().secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_api_methods);
    }

    public String getAddr() {
        return connectHelper != null ? connectHelper.getAddr() : null;
    }
}
