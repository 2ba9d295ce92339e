package core.models.references;

import core.DbManager;
import core.References;
import core.enums.CashGroupProtocol;
import core.enums.ReturnCodes;
import core.helpers.CommonHelper;
import core.models.RKCachedState;
import core.models.settings.defaults.SimpleAddress;
import core.rk7.RkFeedbackWorkers;
import core.utils.StringUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Registry of cash groups. The static methods work on References.cashGroups and take the shared
 * lock around in-memory changes.
 */
public class CashGroups
extends BaseConcurHashMap<CashGroup> {
    private static final ReentrantLock locker = new ReentrantLock();

    /**
     * The lock is static, created once and shared by all instances and callers.
     */
    public CashGroups() {
    }

    /**
     * Looks the group up by ident. An unknown ident changes nothing; a known one gets its shift
     * number set and stored.
     */
    public static void updateShiftNum(int ccodeIdent, int shNum) {
        if (References.cashGroups == null) {
            return;
        }
        locker.lock();
        try {
            CashGroup curCashGroup = References.cashGroups.get(ccodeIdent);
            if (curCashGroup == null) {
                return;
            }
            curCashGroup.shiftNum.set(shNum);
            DbManager.dbManager.updateCashGroup(curCashGroup, false);
        } finally {
            locker.unlock();
        }
    }

    /**
     * Lowers the stored version of the cash group list, for example 10 to 9, saves it and queues a
     * reference reread. RK7 is notified only when workers are given.
     */
    private static void setUpdateCashGroup(int id, RkFeedbackWorkers rkFeedback) {
        if (rkFeedback != null) {
            rkFeedback.queue.offer(new RKCachedState().setUpdateCashServer(id));
        }
        --References.dataVersions.last_cashgroups;
        DbManager.dbManager.setParameter("last_cashgroups", References.dataVersions.last_cashgroups);
        References.coreQueue.offer(ReturnCodes.NEED_REREAD_REFZ);
    }

    /**
     * внимание тут возможно ОЧЕНЬ много работы по выборке, если ident не найден
     *
     * @param address    ip-адрес ККМ
     * @param port       порт ККМСервера, если нет, то пытаемся подставить из глобальных настроек
     * @param user       Имя пользователя для ККМСервера
     * @param password   пароль для ККМСервера
     * @param ident      идентификтор ККМ
     * @param rkWorkers  воркеры для извещения RK7, о том что нужно синхронизировать инфу, если это необходимо
     *
     * @return группа ККМ
     */
    public static CashGroup findCashGroup(String address, int port, String user, String password, int ident, RkFeedbackWorkers rkWorkers) {
        if (References.cashGroups == null) {
            return null;
        }
        // Ident 0 never matches or creates a group.
        if (ident == 0) {
            return null;
        }
        CashGroup item = References.cashGroups.get(ident);
        //нашли по идентификатору - спрашиваем, может информация не совпадает по адресу, или настройкам
        if (item != null) {
            boolean updateAdress = false;
            // адрес не равен, или переданные порт, пользователь или пароль заданы и отличаются
            if ((!StringUtils.stringEquals(address, item.address))
                    || (item.port != port && port != 0)
                    || (!StringUtils.stringEquals(user, item.user) && user != null)
                    || (!StringUtils.stringEquals(password, item.password) && password != null)) {

                locker.lock();
                try {
                    item.address = address; //тут 175% будет присвоение, так что проверять нет смысла

                    // если порт не нулевой, ставим его
                    if (port > 0) {
                        item.port = port;
                    }

                    if (user != null) {
                        item.user = user;
                    }
                    if (password != null) {
                        item.password = password;
                    }
                } finally {
                    locker.unlock();
                }
                // The database write and notification run outside the lock.
                DbManager.dbManager.updateAddrForCashGroup(item);
                updateAdress = true;
            }
            if (updateAdress) {
                setUpdateCashGroup(item.id, rkWorkers);
            }
            return item;
        } else {
            //попробуем поискать по переданным параметрам
            Iterator<Map.Entry<Integer, CashGroup>> iterator = References.cashGroups.entrySet().iterator();
            while (iterator.hasNext()) {
                item = iterator.next().getValue();
                if (StringUtils.stringEquals(item.address, address) && (item.port == port || port == 0)) {

                    if (item.ident != ident) {
                        locker.lock();
                        try {
                            //надо бы удалить из мапы
                            iterator.remove();
                            item.ident = ident;
                            //а теперь добавить сново с новым идентификатором
                            References.cashGroups.put(ident, item);
                        } finally {
                            locker.unlock();
                        }
                        DbManager.dbManager.updateIdentForCashGroup(item);
                        // An ident change does not notify RK7 (the workers are null); a credential
                        // change below does.
                        setUpdateCashGroup(item.id, null);
                    }
                    // Credentials are replaced only when both user and password are given and at
                    // least one differs.
                    if (user != null && password != null && !(StringUtils.stringEquals(item.user, user) && StringUtils.stringEquals(item.password, password))) {
                        // учетные данные отличаются - записываем новые
                        locker.lock();
                        try {
                            item.user = user;
                            item.password = password;
                        } finally {
                            locker.unlock();
                        }
                        DbManager.dbManager.updateAddrForCashGroup(item);
                        setUpdateCashGroup(item.id, rkWorkers);
                    }
                    return item;
                }
            }
            // ничего не нашли - создаем новую группу

            CashGroup newItem = new CashGroup();
            // References.restaurant must be set before a group is created.
            newItem.restaurant_id = References.restaurant.id;

            newItem.address = address;
            // Port 0 takes port and credentials from the app settings for this address. Without
            // app settings, user, password and port stay null, null and 0.
            if (port == 0) {
                // порт не задан - берем учетные данные из настроек приложения
                if (CommonHelper.getAppSettings() != null) {
                    SimpleAddress defaultUserPass = CommonHelper.getAppSettings().getCGUserPassword(newItem.address, 0);
                    newItem.user = defaultUserPass.user;
                    newItem.password = defaultUserPass.password;
                    newItem.port = defaultUserPass.port;
                }
            } else {
                newItem.port = port;
                newItem.user = user;
                newItem.password = password;
            }
            newItem.ident = ident;
            newItem.protocol = CashGroupProtocol.RK7;
            References.cashGroups.put(newItem.ident, newItem);
            // The flag is true only where the group has just been added to the map; existing
            // groups are written with false.
            DbManager.dbManager.updateCashGroup(newItem, true);
            setUpdateCashGroup(newItem.id, null);
            return newItem;
        }
    }

    /**
     * Merges an incoming group. TRUE is removed from returnCodes first, and NEED_RESEND is added
     * whenever something is written.
     */
    public static void updateCashGroup(CashGroup newItem, RkFeedbackWorkers rkWorkers, Set<ReturnCodes> returnCodes) {
        // нет справочника групп - выходим
        if (References.cashGroups == null) {
            return;
        }

        if (returnCodes != null) {
            returnCodes.remove(ReturnCodes.TRUE);
        }
        CashGroup item = References.cashGroups.get(newItem.ident);
        // Not found by ident: a row with the same guid is re-keyed to the incoming ident and then
        // updated.
        if (item == null && newItem.guid != null) {
            locker.lock();
            try {
                Iterator<Map.Entry<Integer, CashGroup>> iKioskGroup = References.cashGroups.entrySet().iterator();
                while (iKioskGroup.hasNext()) {
                    CashGroup value = iKioskGroup.next().getValue();
                    if (!CommonHelper.objEquals(newItem.guid, value.guid)) {
                        continue;
                    }
                    value.ident = newItem.ident;
                    iKioskGroup.remove();
                    References.cashGroups.put(value.ident, value);
                    item = value;
                    break;
                }
            } finally {
                locker.unlock();
            }
        }

        //проверим, если он у нас уже имеется в справочнике
        if (item != null) {
            boolean needAddressUpdate = false;
            // или адрес не равен
            if (!(StringUtils.stringEquals(item.address, newItem.address)
                    // или порт не равен
                    && item.port == newItem.port
                    // или пользователь не равен
                    && StringUtils.stringEquals(item.user, newItem.user)
                    // или пароль не равен
                    && StringUtils.stringEquals(item.password, newItem.password))) {
                locker.lock();
                try {
                    item.address = newItem.address;
                    item.port = newItem.port;
                    item.user = newItem.user;
                    item.password = newItem.password;
                } finally {
                    locker.unlock();
                }
                needAddressUpdate = true;
            }
            // статус удаления изменился - удаляем группу из БД
            if (item.isDropped ^ newItem.isDropped) {
                DbManager.dbManager.deleteCashGroup(item);
                if (returnCodes != null) {
                    returnCodes.add(ReturnCodes.NEED_RESEND);
                }
            }

            locker.lock();
            try {
                // fillFrom does not copy isChecked, so it is set separately. The shift number is
                // overwritten with the incoming one.
                item.fillFrom(newItem);
                item.isChecked = newItem.isChecked;
            } finally {
                locker.unlock();
            }

            DbManager.dbManager.updateCashGroup(item, false);
            if (returnCodes != null) {
                returnCodes.add(ReturnCodes.NEED_RESEND);
            }
            if (needAddressUpdate && rkWorkers != null) {
                rkWorkers.queue.offer(new RKCachedState().setUpdateCashServer(item.id));
            }
        } else {

            // новая группа, еще не сохраненная в БД
            if (newItem.id == 0) {

                //добавляем его...
                References.cashGroups.put(newItem.ident, newItem);

                DbManager.dbManager.updateCashGroup(newItem, true);
                if (returnCodes != null) {
                    returnCodes.add(ReturnCodes.NEED_RESEND);
                }
            }
        }
    }
}
