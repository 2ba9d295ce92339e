package core.api.models.references;

import core.Core;
import core.References;
import core.api.ClassConverter;
import core.api.basemodels.BaseRefRowList;
import core.enums.CashGroupProtocol;
import core.enums.ReturnCodes;
import core.helpers.CommonHelper;
import core.models.references.CashGroup;
import core.models.references.CashGroups;
import core.models.settings.defaults.SimpleAddress;
import core.utils.StringUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

@Schema(title = "Список кассовых групп")
public class FoodCashGroupList extends BaseRefRowList<FoodCashGroup> {
    public FoodCashGroupList() {
    }

    /**
     * Merges the received groups into References.cashGroups. The returned set always holds FALSE,
     * plus whatever codes updateCashGroup adds.
     */
    public Set<ReturnCodes> refreshReference() {
        // обновляем список кассовых групп из полученного
        Set<ReturnCodes> busyCodes = new HashSet<>();
        // признаем, что ничего не изменилось
        busyCodes.add(ReturnCodes.FALSE);

        // сбрасываем признак проверки у всех кассовых групп справочника
        Iterator<Map.Entry<Integer, CashGroup>> itCG = References.cashGroups.entrySet().iterator();
        while (itCG.hasNext()) itCG.next().getValue().isChecked = false;

        for (int i = 0; i < this.size(); i++) {
            FoodCashGroup cg = this.get(i);
            CashGroup newCashGroup = cg.toCashGroup();
            newCashGroup.protocol = CashGroupProtocol.EXTERNAL;
            // ищем запись в справочнике
            CashGroup oldCashGroup = References.cashGroups.get(newCashGroup.ident);
            // When there is no match by ident, a match by guid is tried, and the found entry is
            // moved under the new ident.
            if (oldCashGroup == null && newCashGroup.guid != null) {
                // еще раз пытаемся поискать, но по GUID
                itCG = References.cashGroups.entrySet().iterator();
                while (itCG.hasNext()) {
                    CashGroup curCG = itCG.next().getValue();
                    if (CommonHelper.objEquals(newCashGroup.guid, curCG.guid)) {
                        curCG.ident = newCashGroup.ident;
                        // The entry is removed through the iterator, and the loop breaks right
                        // after the put, so the iterator is never used after the map changes.
                        itCG.remove();
                        // у найденной записи обновляется только идентификатор
                        References.cashGroups.put(curCG.ident, curCG);
                        oldCashGroup = curCG;
                        break;
                    }
                }
            }

            if (oldCashGroup != null) {
                // поля из КАССы
                if (newCashGroup.address == null || newCashGroup.address.isEmpty()) {
                    newCashGroup.address = oldCashGroup.address;
                }
                if (newCashGroup.port == 0) {
                    newCashGroup.port = oldCashGroup.port;
                }

                // поля, которые берутся из справочника
                newCashGroup.user = oldCashGroup.user;
                newCashGroup.password = oldCashGroup.password;
                newCashGroup.url = oldCashGroup.url;

                // если логин и пароль не заданы, берем их из настроек для кассы с таким адресом и портом
                if (StringUtils.isNullOrEmpty(newCashGroup.user) && StringUtils.isNullOrEmpty(newCashGroup.password)
                        && CommonHelper.getAppSettings() != null) {
                    // Only when both are empty: the settings entry for this address and port
                    // supplies the credentials and also replaces the port.
                    SimpleAddress simpleAddress = CommonHelper.getAppSettings().getCGUserPassword(newCashGroup.address, newCashGroup.port);
                    newCashGroup.user = simpleAddress.user;
                    newCashGroup.password = simpleAddress.password;
                    newCashGroup.port = simpleAddress.port;
                }

                // при отличиях переносим данные в запись справочника
                if (!oldCashGroup.equalsExt(newCashGroup)) {
                    // The stored object is updated in place, so other holders of it see the new
                    // values.
                    oldCashGroup.fillFrom(newCashGroup);
                }

            } else {
                // напрямую добавляемая кассовая группа
                oldCashGroup = newCashGroup;
            }

            // Checked groups are skipped by the drop pass below. A group with no match is added as
            // the new object itself.
            oldCashGroup.isChecked = true;
            CashGroups.updateCashGroup(oldCashGroup, Core.feedbackProc, busyCodes);
            // The stored id is copied back, so the list handed back carries database ids.
            newCashGroup.id = oldCashGroup.id;
            this.set(i, new ClassConverter().convert(newCashGroup, FoodCashGroup.class));
        }

        // пометка для удаления у кассовых групп, которые стали после изменения лишними:
        for (Map.Entry<Integer, CashGroup> stringCashGroupEntry : References.cashGroups.entrySet()) {
            CashGroup currentCashGroup = stringCashGroupEntry.getValue();
            // Groups missing from the received list are marked dropped and written to the
            // database.
            if (!currentCashGroup.isChecked) {
                currentCashGroup.isDropped = true;
                // переносим изменения в БД
                CashGroups.updateCashGroup(currentCashGroup, Core.feedbackProc, busyCodes);
            }
        }

        return busyCodes;
    }
}
