package core.api.models.references;

import core.DbManager;
import core.References;
import core.api.ClassConverter;
import core.api.basemodels.BaseRefRowList;
import core.enums.ReturnCodes;
import core.models.references.OrderCourse;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Iterator;
import java.util.Map;

@Schema(title = "Список курсов заказов")
public class FoodOrderCourseList extends BaseRefRowList<FoodOrderCourse> {
    public FoodOrderCourseList() {
    }

    /**
     * Returns FALSE if the statement cannot be started or a write fails. Returns NEED_RESEND on any insert, change
     * or delete, otherwise TRUE.
     */
    public ReturnCodes refreshReference() {
        // пока признаем, что ничего не произошло
        ReturnCodes busyCode = ReturnCodes.FALSE;
        // Declared outside try so that it can be read after finally.
        boolean allCatOk = true;
        try {
            // сбрасываем признак проверки у записей справочника
            References.orderCourses.setIsChecked(false);
            // надо подготовить список курсов к добавлению и обновлению данных
            if (!DbManager.dbManager.rsOrderCourse.startRefStatement())
                return ReturnCodes.FALSE;

            References.orderCourses.setIsChecked(false);

            Iterator<FoodOrderCourse> itFood = this.iterator();

            while (itFood.hasNext()) {
                FoodOrderCourse courseFromAPI = itFood.next();
                OrderCourse oldCourse = References.orderCourses.get(courseFromAPI.ident);
                // надо добавить или обновить данные
                if (oldCourse == null) {
                    // что делаем, если в БД нет таких данных
                    OrderCourse newCourse = new ClassConverter().convert(courseFromAPI, OrderCourse.class);
                    newCourse.isChecked = true;
                    References.orderCourses.put(newCourse.ident, newCourse);
                    // Once a write fails, && skips all later writes; finally still finishes the
                    // statement.
                    allCatOk = allCatOk && DbManager.dbManager.updateOrderCourse(newCourse, true);
                    busyCode = ReturnCodes.NEED_RESEND;
                }
                else {
                    // такой вариант есть в справочнике прописан, но могут прийти данные для обновления
                    OrderCourse newCourse = new ClassConverter().convert(courseFromAPI, OrderCourse.class);
                    // сравниваем переданное с базой
                    if (!oldCourse.equalsExt(newCourse)) {
                        // если данные не равны, то еще надо проверить признак удаления
                        newCourse.isChecked = true;
                        // заносим ИД записи
                        newCourse.id = oldCourse.id;
                        if (newCourse.isDropped != oldCourse.isDropped) {
                            // если признаки удаления не равны, записываем изменение признака
                            allCatOk = allCatOk && DbManager.dbManager.rsOrderCourse.setDelDBRow(newCourse);
                        }
                        // обновлем в хеш-массиве
                        References.orderCourses.put(newCourse.ident, newCourse);
                        // а вот теперь можно выполнить обновление
                        allCatOk = allCatOk && DbManager.dbManager.updateOrderCourse(newCourse, false);

                        busyCode = ReturnCodes.NEED_RESEND;
                    }
                    else {
                        // просто пометка, что данные есть еще
                        oldCourse.isChecked = true;
                    }
                }
            }

            // удаление записей с признаком удаления и сброс признака проверки
            Iterator<Map.Entry<Integer, OrderCourse>> itModesRef = References.orderCourses.entrySet().iterator();
            while (itModesRef.hasNext()) {
                OrderCourse oldCourse = itModesRef.next().getValue();
                // Every dropped entry is deleted, whether or not it appeared in the incoming list.
                if (oldCourse.isDropped) {
                    allCatOk = allCatOk && DbManager.dbManager.rsOrderCourse.setDelDBRow(oldCourse);
                    busyCode = ReturnCodes.NEED_RESEND;
                }

                oldCourse.isChecked = false;
            }
        } finally {
            // завершение выполняется всегда, в том числе после ошибок записи в БД
            DbManager.dbManager.rsOrderCourse.finishRefStatement();
        }
        if (!allCatOk) return ReturnCodes.FALSE;

        return (busyCode == ReturnCodes.FALSE) ? ReturnCodes.TRUE: busyCode;
    }

}
