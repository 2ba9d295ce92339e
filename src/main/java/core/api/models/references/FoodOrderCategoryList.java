package core.api.models.references;

import core.DbManager;
import core.References;
import core.api.ClassConverter;
import core.api.basemodels.BaseRefRowList;
import core.enums.ReturnCodes;
import core.models.references.OrderCategory;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Iterator;
import java.util.Map;

@Schema(title = "Список категорий заказов")
public class FoodOrderCategoryList extends BaseRefRowList<FoodOrderCategory> {
    public FoodOrderCategoryList() {
    }

    /**
     * Returns FALSE if the statement cannot be started or a write fails. Returns NEED_RESEND on any insert, change
     * or delete, otherwise TRUE. Entries missing from the list are not marked dropped in this
     * method.
     */
    public ReturnCodes refreshReference() {
        // пока признаем, что ничего не произошло
        ReturnCodes busyCode = ReturnCodes.FALSE;
        try {
            // сбрасываем признак проверки у записей справочника
            References.orderCategories.setIsChecked(false);
            // надо подготовить список категорий к добавлению и обновлению данных
            if (!DbManager.dbManager.rsOrderCategory.startRefStatement())
                return ReturnCodes.FALSE;

            Iterator<FoodOrderCategory> itFood = this.iterator();
            boolean allCatOk = true;

            while (itFood.hasNext()) {
                FoodOrderCategory categoryFromAPI = itFood.next();
                OrderCategory oldCategory = References.orderCategories.get(categoryFromAPI.ident);
                // надо добавить или обновить данные
                if (oldCategory == null) {
                    // что делаем, если в БД нет таких данных
                    OrderCategory newCategory = new ClassConverter().convert(categoryFromAPI, OrderCategory.class);
                    newCategory.isChecked = true;
                    References.orderCategories.put(newCategory.ident, newCategory);
                    // The write runs even after an earlier failure; the map entry is added
                    // anyway.
                    allCatOk = DbManager.dbManager.updateOrderCategory(newCategory, true) && allCatOk;
                    busyCode = ReturnCodes.NEED_RESEND;
                }
                else {
                    // такой вариант есть в справочнике прописан, но могут прийти данные обновить
                    OrderCategory newCategory = new ClassConverter().convert(categoryFromAPI, OrderCategory.class);
                    // сравниваем переданное с базой
                    if (!oldCategory.fullEquals(newCategory)) {
                        // если данные не равны, то еще надо проверить признак удаления
                        newCategory.isChecked = true;
                        // заносим ИД записи
                        newCategory.id = oldCategory.id;
                        if (newCategory.isDropped != oldCategory.isDropped) {
                            // если признаки удаления не равны, записываем изменение признака
                            allCatOk = DbManager.dbManager.rsOrderCategory.setDelDBRow(newCategory) && allCatOk;
                        }
                        // обновлем в хеш-массиве
                        References.orderCategories.put(newCategory.ident, newCategory);
                        // а вот теперь можно выполнить обновление
                        allCatOk = DbManager.dbManager.updateOrderCategory(newCategory, false) && allCatOk;

                        busyCode = ReturnCodes.NEED_RESEND;
                    }
                    else {
                        // просто пометка, что данные есть еще
                        oldCategory.isChecked = true;
                    }
                }
            }

            // удаление записей с признаком удаления и сброс признака проверки
            Iterator<Map.Entry<Integer, OrderCategory>> itModesRef = References.orderCategories.entrySet().iterator();
            while (itModesRef.hasNext()) {
                OrderCategory oldCategory = itModesRef.next().getValue();
                // Every dropped entry is deleted, including those just marked dropped by the
                // incoming data.
                if (oldCategory.isDropped) {
                    allCatOk = DbManager.dbManager.rsOrderCategory.setDelDBRow(oldCategory) && allCatOk;
                    busyCode = ReturnCodes.NEED_RESEND;
                }

                oldCategory.isChecked = false;
            }
            if (!allCatOk)
                return ReturnCodes.FALSE;
        } finally {
            // пробуем обработать рез-т в любом случае, даже если какая-нить ошибка была
            DbManager.dbManager.rsOrderCategory.finishRefStatement();
        }

        return (busyCode == ReturnCodes.FALSE) ? ReturnCodes.TRUE: busyCode;
    }

}
