package core.api.models.references;

import core.DbManager;
import core.References;
import core.api.ClassConverter;
import core.api.basemodels.BaseGroupList;
import core.enums.ReturnCodes;
import core.models.references.Classification;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

@Schema(title = "Список классификаций")
public class FoodClassificationList extends BaseGroupList<FoodClassification> {
    public FoodClassificationList() {
    }

    /**
     * Returns FALSE if the statement cannot be started or a write fails. Returns NEED_RESEND if anything was added,
     * replaced or deleted, otherwise TRUE. The early return also passes through finally.
     */
    public ReturnCodes refreshReference() {
        // пока признаем, что ничего не произошло
        ReturnCodes busyCode = ReturnCodes.FALSE;
        try {
            // сбрасываем признак проверки у записей справочника
            References.classifications.setIsChecked(false);
            // надо подготовить список классификаций к добавлению и обновлению данных
            if (!DbManager.dbManager.rsClassification.startRefStatement()) {
                return ReturnCodes.FALSE;
            }

            // Runs after the statement is opened and before the incoming rows are compared.
            markDropped();

            Iterator<FoodClassification> itClass = this.iterator();
            boolean allClassOk = true;
            while (itClass.hasNext()) {
                FoodClassification clFromApi = itClass.next();
                Classification currentCl = References.classifications.get(clFromApi.ident);
                // An incoming row that is marked dropped and is absent from the reference is
                // skipped, not inserted.
                if (!clFromApi.isDropped) {
                    if (currentCl == null) {
                        // такой классификации в справочнике нет, надо добавить
                        Classification newCl = new ClassConverter().convert(clFromApi, Classification.class);
                        newCl.isChecked = true;
                        References.classifications.put(newCl.ident, newCl);
                        // Once a write fails, && skips every later database write, but the
                        // in-memory reference is still updated.
                        allClassOk = allClassOk && DbManager.dbManager.updateClassification(newCl, true);
                        busyCode = ReturnCodes.NEED_RESEND;
                    }
                    else {
                        // такая классификация уже есть в справочнике, необходимо сравнить
                        Set<ReturnCodes> busyCodes = new HashSet<>();
                        allClassOk = _updateClassificationFromApi(busyCodes, allClassOk, clFromApi, currentCl);
                        if (busyCodes.contains(ReturnCodes.NEED_RESEND)) {
                            busyCode = ReturnCodes.NEED_RESEND;
                        }
                    }
                }
                else {
                    if (currentCl != null) {
                        // такая классификация есть в справочнике, необходимо обновить
                        Set<ReturnCodes> busyCodes = new HashSet<>();
                        allClassOk = _updateClassificationFromApi(busyCodes, allClassOk, clFromApi, currentCl);
                        if (busyCodes.contains(ReturnCodes.NEED_RESEND)) {
                            busyCode = ReturnCodes.NEED_RESEND;
                        }
                    }
                }
            }

            // Every unchecked entry not yet flagged isDropped is flagged and deleted. The flag reset
            // prepares the next run.
            Iterator<Map.Entry<Integer, Classification>> itClassRef = References.classifications.entrySet().iterator();
            while (itClassRef.hasNext()) {
                Classification currentFromRef = itClassRef.next().getValue();
                if (!currentFromRef.isChecked && !currentFromRef.isDropped) {
                    currentFromRef.isDropped = true;
                    allClassOk = allClassOk && DbManager.dbManager.rsClassification.setDelDBRow(currentFromRef);
                    busyCode = ReturnCodes.NEED_RESEND;
                }

                currentFromRef.isChecked = false;
            }
            if (!allClassOk)
                return ReturnCodes.FALSE;
        } finally {
            // пробуем обработать рез-т в любом случае, даже если какая-нить ошибка была
            DbManager.dbManager.rsClassification.finishRefStatement();
        }

        // FALSE here means nothing changed, which is reported as TRUE: processed, no resend
        // needed.
        return (busyCode == ReturnCodes.FALSE) ? ReturnCodes.TRUE: busyCode;
    }


    /***
     * Процедура глобального обновления данных классификации
     * @param busyCodes - изменяемый контейнер с описанием работы
     * @param allClassOk - результат работы с БД
     * @param newCl - новый параметр классификации
     * @param oldCl - старый параметр классификации
     * @return - результат работы с БД
     */
    private boolean _updateClassificationFromApi(Set<ReturnCodes> busyCodes, boolean allClassOk,
                                         FoodClassification newCl, Classification oldCl) {
        // The incoming row is converted to a new object; on replacement it takes the stored id and
        // becomes the map entry.
        Classification updClfy = new ClassConverter().convert(newCl, Classification.class);
        if (!oldCl.equalsExt(updClfy, "isDropped")) {
            // по результату сравнения обновляем запись, проверяя признак удаления
            updClfy.isChecked = true;
            // заносим ИД записи
            updClfy.id = oldCl.id;
            // The delete flag is written separately, before the full row update.
            if (updClfy.isDropped != oldCl.isDropped) {
                // если признаки удаления не равны, записываем изменение признака
                allClassOk = allClassOk && DbManager.dbManager.rsClassification.setDelDBRow(updClfy);
            }
            // обновлем в хеш-массиве
            References.classifications.put(updClfy.ident, updClfy);
            // а вот теперь можно выполнить обновление
            allClassOk = allClassOk && DbManager.dbManager.updateClassification(updClfy, false);
            busyCodes.add(ReturnCodes.NEED_RESEND);
        } else {
            // только помечаем запись как проверенную
            oldCl.isChecked = true;
        }
        return allClassOk;
    }

}
