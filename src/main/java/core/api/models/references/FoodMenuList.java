package core.api.models.references;

import core.DbManager;
import core.References;
import core.api.ClassConverter;
import core.api.basemodels.BaseGroupList;
import core.enums.ReturnCodes;
import core.models.references.MenuItem;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

@Schema(title = "Список блюд")
public class FoodMenuList extends BaseGroupList<FoodMenu> {
    public FoodMenuList() {
    }

    /**
     * Returns FALSE if the statement cannot be started or a write fails. Returns NEED_RESEND on any insert, change
     * or delete, otherwise TRUE. finishRefStatement always runs.
     */
    public ReturnCodes refreshReference() {
        // пока признаем, что ничего не произошло
        ReturnCodes busyCode = ReturnCodes.FALSE;
        try {
            // сбрасываем признак проверки у записей справочника
            References.menu.setIsChecked(false);
            // надо подготовить список блюд к добавлению и обновлению данных
            if (!DbManager.dbManager.rsMenu.startRefStatement())
                return ReturnCodes.FALSE;

            markDropped();

            Iterator<FoodMenu> itFood = this.iterator();
            boolean allMenuOk = true;
            while (itFood.hasNext()) {
                // основной спрвочник блюд
                FoodMenu foodItem = itFood.next();
                // A fresh set for each item, so one item's codes do not carry into the next.
                Set<ReturnCodes> busyCodes = new HashSet<>();

                MenuItem currentItem = References.menu.get(foodItem.ident);
                if (currentItem == null) {
                    // такого блюда в справочнике нет, надо добавить
                    allMenuOk = _fillInsertMenuItemFromApi(busyCodes, allMenuOk, new ClassConverter().convert(foodItem, MenuItem.class));
                } else {
                    // такое блюдо уже есть в справочнике, необходимо сравнить
                    allMenuOk = _updateMenuItemFromApi(busyCodes, allMenuOk, currentItem, new ClassConverter().convert(foodItem, MenuItem.class));
                }

                if (busyCodes.contains(ReturnCodes.NEED_RESEND)) {
                    busyCode = ReturnCodes.NEED_RESEND;
                }
            }

            Iterator<Map.Entry<Integer, MenuItem>> itMenu = References.menu.entrySet().iterator();
            while (itMenu.hasNext()) {
                MenuItem currentFromRef = itMenu.next().getValue();
                // Only unchecked dropped items are deleted here. Changed items already had their
                // delete flag written in _updateMenuItemFromApi.
                if (!currentFromRef.isChecked && currentFromRef.isDropped) {
                    allMenuOk = allMenuOk && DbManager.dbManager.rsMenu.setDelDBRow(currentFromRef);
                    busyCode = ReturnCodes.NEED_RESEND;
                }

                // The flag is reset so the next run starts clean.
                currentFromRef.isChecked = false;
            }
            if (!allMenuOk)
                return ReturnCodes.FALSE;
        } finally {
            // пробуем обработать рез-т в любом случае, даже если какая-нить ошибка была
            DbManager.dbManager.rsMenu.finishRefStatement();
        }

        return (busyCode == ReturnCodes.FALSE) ? ReturnCodes.TRUE : busyCode;
    }


    /***
     * Процедура глобального обновления данных блюда
     * @param busyCodes - изменяемый контейнер с описанием работы
     * @param allMenuOk - результат работы с БД
     * @param newItem - новый параметр блюда
     * @param oldItem - старый параметр блюда
     * @return - результат работы с БД
     */
    private boolean _updateMenuItemFromApi(Set<ReturnCodes> busyCodes, boolean allMenuOk,
                                           MenuItem oldItem, MenuItem newItem) {
        // A changed item is replaced by the new object, which keeps the stored id. The old object
        // is no longer in the map.
        if (!oldItem.equalsExt(newItem)) {
            newItem.isChecked = true;
            newItem.id = oldItem.id;

            if (newItem.isDropped != oldItem.isDropped) {
                allMenuOk = allMenuOk && DbManager.dbManager.rsMenu.setDelDBRow(newItem);
            }
            // The stop flag is not taken from the API; it is taken from the stop list at the
            // moment of loading.
            newItem.isStopped = References.stopList.containsKey(newItem.ident);
            References.menu.put(newItem.ident, newItem);
            allMenuOk = allMenuOk && DbManager.dbManager.updateMenuItem(newItem, false);
            busyCodes.add(ReturnCodes.NEED_RESEND);
        } else {
            // данные блюда оказались одинаковыми
            oldItem.isChecked = true;
        }
        return allMenuOk;
    }


    /***
     * Процедура глобального внесения данных блюда
     * @param busyCodes - изменяемый контейнер с описанием работы
     * @param allMenuOk - результат работы с БД
     * @param item - параметр блюда
     * @return - результат работы с БД
     */
    private boolean _fillInsertMenuItemFromApi(Set<ReturnCodes> busyCodes, boolean allMenuOk,
                                               MenuItem item) {
        // Checked, so the final pass does not delete it. Every insert asks for a resend.
        item.isChecked = true;
        item.isStopped = References.stopList.containsKey(item.ident);
        References.menu.put(item.ident, item);
        allMenuOk = allMenuOk && DbManager.dbManager.updateMenuItem(item, true);
        busyCodes.add(ReturnCodes.NEED_RESEND);
        return allMenuOk;
    }
}
