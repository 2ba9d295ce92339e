package core.api.models.references;

import core.DbManager;
import core.References;
import core.api.ClassConverter;
import core.api.basemodels.BaseGroupList;
import core.enums.ReturnCodes;
import core.models.references.Modifier;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

@Schema(title = "Список модификаторов")
public class FoodModifierList extends BaseGroupList<FoodModifier> {
    public FoodModifierList() {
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
            References.modifiers.setIsChecked(false);
            // надо подготовить список модификаторов к добавлению и обновлению данных
            if (!DbManager.dbManager.rsMody.startRefStatement())
                return ReturnCodes.FALSE;

            markDropped();

            Iterator<FoodModifier> itFood = this.iterator();
            boolean allMenuOk = true;
            while (itFood.hasNext()) {
                FoodModifier modFromApi = itFood.next();
                // Set before conversion, so both the comparison and the stored row carry the
                // current restaurant id.
                modFromApi.restaurant_id = References.restaurant.id;
                Modifier currentMody = References.modifiers.get(modFromApi.ident);
                if (currentMody == null) {
                    // такого модификатора в справочнике нет, надо добавить
                    Modifier newMod = new ClassConverter().convert(modFromApi, Modifier.class);
                    newMod.isChecked = true;
                    References.modifiers.put(newMod.ident, newMod);
                    // Once a write has failed, && skips the rest of the database writes for this
                    // run.
                    allMenuOk = allMenuOk && DbManager.dbManager.updateModifier(newMod, true);
                    // A modifier that arrives already dropped gets its delete mark here, as the
                    // sweep below passes over checked entries.
                    if (newMod.isDropped)
                        allMenuOk = allMenuOk && DbManager.dbManager.rsMody.setDelDBRow(newMod);
                    busyCode = ReturnCodes.NEED_RESEND;
                }
                else {
                    // такой модификатор уже есть в справочнике, необходимо сравнить
                    Set<ReturnCodes> busyCodes = new HashSet<>();
                    allMenuOk = _updateModifierFromApi(busyCodes, allMenuOk, currentMody, new ClassConverter().convert(modFromApi, Modifier.class));
                    if (busyCodes.contains(ReturnCodes.NEED_RESEND)) {
                        busyCode = ReturnCodes.NEED_RESEND;
                    }
                }
            }

            Iterator<Map.Entry<Integer, Modifier>> itMenu = References.modifiers.entrySet().iterator();
            while (itMenu.hasNext()) {
                Modifier currentFromRef = itMenu.next().getValue();
                // Only entries not matched in this run and not yet dropped are marked deleted.
                if (!currentFromRef.isChecked && !currentFromRef.isDropped) {
                    currentFromRef.isDropped = true;
                    allMenuOk = allMenuOk && DbManager.dbManager.rsMody.setDelDBRow(currentFromRef);
                    busyCode = ReturnCodes.NEED_RESEND;
                }

                currentFromRef.isChecked = false;
            }
            if (!allMenuOk)
                return ReturnCodes.FALSE;
        } finally {
            // пробуем обработать рез-т в любом случае, даже если какая-нить ошибка была
            DbManager.dbManager.rsMody.finishRefStatement();
        }

        return (busyCode == ReturnCodes.FALSE) ? ReturnCodes.TRUE: busyCode;
    }


    /***
     * Процедура глобального обновления данных модификатора
     * @param busyCodes - изменяемый контейнер с описанием работы
     * @param allMenuOk - результат работы с БД
     * @param newMod - новый параметр модификатора
     * @param oldMod - старый параметр модификатора
     * @return - результат работы с БД
     */
    private boolean _updateModifierFromApi(Set<ReturnCodes> busyCodes, boolean allMenuOk,
                                           Modifier oldMod, Modifier newMod) {
        // Compared with fullEquals. On a difference the new object replaces the stored one and
        // keeps its id.
        if (!oldMod.fullEquals(newMod)) {
            // если данные не равны, то еще надо проверить признак удаления
            newMod.isChecked = true;
            // заносим ИД записи
            newMod.id = oldMod.id;
            if (newMod.isDropped != oldMod.isDropped) {
                // если признаки удаления не равны, записываем изменение признака
                allMenuOk = allMenuOk && DbManager.dbManager.rsMody.setDelDBRow(newMod);
            }
            // обновлем в хеш-массиве
            References.modifiers.put(newMod.ident, newMod);
            // а вот теперь можно выполнить обновление
            allMenuOk = allMenuOk && DbManager.dbManager.updateModifier(newMod, false);
            busyCodes.add(ReturnCodes.NEED_RESEND);
        } else {
            // данные модификатора оказались одинаковыми
            oldMod.isChecked = true;
        }
        return allMenuOk;
    }

}
