/*
 * Keeps the in-memory map of orders by OrderKey together with a second index from each line GUID
 * to the key of the order that holds it, plus two background threads that work on the map. put and
 * remove keep that index in step under its own lock, and mergeLines uses it to find lines whose
 * GUID another order already holds and moves their portions and kitchen state over. The cleaner
 * thread evicts expired orders every 30 minutes or on request, and the saver thread refreshes
 * session states about once a second. Both threads idle until activate is called, and the cleaner
 * offers to the dropped queue without a null check, so setDroppedQueue should come first.
 */
package core.models;

import core.DbManager;
import core.References;
import core.helpers.CommonHelper;
import core.helpers.EAppException;
import core.helpers.Log;
import core.models.references.BaseConcHashMap;
import core.rk7.models.xml.Rk7CashFormat;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class Orders extends BaseConcHashMap<OrderKey, Order> {

  /**
   * Static switch set to true by the static initializer and read through isEnabled and isDisabled.
   */
  private static boolean EN;
  /**
   * Names for the two worker threads, filled in by the static initializer: index 0 names the
   * cleaner and index 1 the saver.
   */
  private static final String[] _threadNames;

  /**
   * Receives keys of orders changed by a merge, by a session refresh or by eviction; it stays null
   * until setDroppedQueue is called, and the saver skips offering while it is null.
   */
  private Queue<OrderKey> droppedKeys = null;
  /**
   * Maps each non-cancelled line GUID to the key of the order holding it; put, remove and
   * findConflictingLines work on it under lockMap.
   */
  public GuidLockedMap guidIndex = new GuidLockedMap();
  private AtomicBoolean dirtyFlag = new AtomicBoolean(false);
  /**
   * Raised when a cleanup is due, either by the cleaner's own timing checks or by
   * setCleanupPending, and cleared by the cleaner just before evictDropped runs.
   */
  private AtomicBoolean cleanupPending = new AtomicBoolean(false);
  /**
   * Gates both worker threads: they loop and sleep but do no work until activate sets it.
   */
  private AtomicBoolean running = new AtomicBoolean(false);

  private CacheCleanerThread cleanerThread = new CacheCleanerThread(this);

  /**
   * Resolves each line of currentOrder whose GUID the index assigns to a different order by
   * marking the other order's line removed and copying its portions, kitchen state and station
   * onto the current line, with all writes made inside one database update transaction. Returns
   * the same currentOrder object. The current order is write-locked first, each conflicting order
   * is locked once, and all are released in finally, where a copy of each conflicting order's key
   * is offered to droppedQueue.
   */
  public Order mergeLines(final Order currentOrder, Queue<OrderKey> droppedQueue) {
    boolean singlePass = ApiGUID.getStrings() != null;
    GuidLockedMap conflicted = findConflictingLines(currentOrder);
    // With no conflicts nothing is locked or written and the order is returned untouched.
    if (conflicted.size() != 0) {


      // Holds the conflicting orders already write-locked, so an order reached through several
      // GUIDs is locked once and unlocked once.
      HashSet<Order> oItemsToUnlock = new HashSet<Order>();
      currentOrder.lockWrite();
      boolean startTrans = false;
      try {
        // Records whether this call opened the transaction, so finishUpdateOrder runs only in that
        // case.
        startTrans = DbManager.dbManager.startUpdateOrder();
        OrderLineList currentOrderLines = currentOrder.orderlines.getAllLines();
        Iterator<Map.Entry<ApiGUID, OrderKey>> conflictIter = conflicted.entrySet().iterator();
        while (conflictIter.hasNext()) {
          Map.Entry<ApiGUID, OrderKey> oItem = conflictIter.next();
          OrderLine currentOrderLine = currentOrderLines.getByGUID(oItem.getKey());
          // The order may have been removed since findConflictingLines ran; a null result skips
          // this entry.
          Order conflictedOrder = this.get(oItem.getValue());

          if (conflictedOrder != null) {
            if (!oItemsToUnlock.contains(conflictedOrder)) {
              oItemsToUnlock.add(conflictedOrder);
              conflictedOrder.lockWrite();
            }
            OrderLine conflictedOrderLine = conflictedOrder.orderlines.getAllLines().getByGUID(oItem.getKey());

            if (conflictedOrderLine != null && currentOrderLine != null) {

              conflictedOrderLine.markRemoved(conflictedOrder.id, conflictedOrder.dbManager);

              // The two-argument ConcurrentHashMap remove drops the GUID only while it still maps
              // to the conflicting order's key.
              this.guidIndex.remove(conflictedOrderLine.guid, conflictedOrder.key);
              // The current line's existing portion records are deleted from the database before
              // the copies below are saved.
              if (currentOrderLine.portions.size() > 0) {
                for (TimestampedRef portion : currentOrderLine.portions) {
                  DbManager.dbManager.deleteOrderLineStation(portion.serial);

                  if (singlePass)
                    break;
                }
                conflictIter.remove();
              }


              // Each old portion is copied with a new serial from References.nextId and saved as a
              // station record. addOrderNumberBatch receives the old order id, line id and serial,
              // then the new order id, line id and serial.
              for (int jj = 0; jj < conflictedOrderLine.portions.size(); jj++) {
                TimestampedRef portion = conflictedOrderLine.portions.get(jj);
                TimestampedRef portionCopy = new TimestampedRef(portion);

                portionCopy.serial = References.nextId.incrementAndGet();
                currentOrderLine.portions.add(portionCopy);
                DbManager.dbManager.saveOrderLineStation(portionCopy, currentOrderLine.id, true);
                DbManager.dbManager.addOrderNumberBatch(conflictedOrder.id, conflictedOrderLine.id, portion.serial, currentOrder.id, currentOrderLine.id, portionCopy.serial);


                if (singlePass)
                  break;
              }

              // The line takes over the old line's kitchen state and station and is forced to be
              // not cancelled and sent; the dataVersion bump marks it changed.
              ++currentOrderLine.dataVersion;
              currentOrderLine.kdsState = conflictedOrderLine.kdsState;
              currentOrderLine.stationName = conflictedOrderLine.stationName;
              currentOrderLine.cancelled = false;
              currentOrderLine.sent = true;

              DbManager.dbManager.updateOrderLine(currentOrder.id, currentOrderLine, false);


              // The conflicting order lost a line, so its version is bumped and it is saved.
              ++conflictedOrder.dataVersion;
              DbManager.dbManager.updateOrder(conflictedOrder, false);
            }

            // Status and session states are recomputed for every conflicting order found, even if
            // no line was moved.
            conflictedOrder.updateStatus(null);
            conflictedOrder.updateSessionStates();
          }

          if (singlePass)
            break;
        }


      } finally {

        // Runs even when a database call throws, so the transaction is closed and every lock is
        // released.
        if (startTrans) {
          DbManager.dbManager.finishUpdateOrder();
        }
        currentOrder.updateStatus(null);
        currentOrder.updateSessionStates();

        for (Order order : oItemsToUnlock) {
          order.unlockWrite();
          droppedQueue.offer(order.key.getCopy());


          if (singlePass)
            break;
        }

        // The current order is released last, after all conflicting orders.
        currentOrder.unlockWrite();
      }
    }
    return currentOrder;
  }

  @Override
  public Order remove(Object key) {
    this.guidIndex.lockMap();
    unindexOrder(key);
    this.guidIndex.unlockMap();
    return super.remove(key);
  }

  /**
   * Builds a new map from GUID to the other order's key for lines of currentOrder that are not
   * cancelled and not marked. For example, a line GUID indexed to K2 while the current key is K1
   * gives an entry mapping that GUID to K2; a GUID indexed to K1, or not indexed at all, gives no
   * entry. The index lock is held for the whole scan.
   */
  private GuidLockedMap findConflictingLines(Order currentOrder) {
    this.guidIndex.lockMap();

    GuidLockedMap result = new GuidLockedMap();
    OrderLineList currentOrderLines = currentOrder.orderlines.getAllLines();
    boolean singlePass = ApiGUID.getStrings() != null;
    // ищем строки, чей GUID уже закреплён за другим заказом
    for (OrderLine line : currentOrderLines) {
      if (line.cancelled || (line.marked && !singlePass))
        continue;
      OrderKey cl = this.guidIndex.get(line.guid);
      if (cl != null && !CommonHelper.objEquals(cl, currentOrder.key)) {
        result.put(line.guid, cl);
      }
      if (singlePass)
        break;
    }
    this.guidIndex.unlockMap();
    return result;
  }

  /**
   * Removes every line GUID of the stored order from the index, whatever key it maps to; an
   * unknown key does nothing. The caller holds the index lock.
   */
  private void unindexOrder(Object key) {
    boolean singlePass = ApiGUID.getStrings() != null;
    Order order = this.get(key);
    if (order != null) {
      Iterator<OrderLine> curOrderLineIter = order.orderlines.getAllLines().iterator();
      while (curOrderLineIter.hasNext()) {
        OrderLine line = curOrderLineIter.next();
        this.guidIndex.remove(line.guid);
        if (singlePass)
          break;
      }
    }
  }

  /**
   * First clears cancelled on top lines and their direct sublines that have a positive quantity,
   * then walks the change log: operation code 229 clears cancelled and 255 sets it on the line
   * found by GUID among all lines. A later entry for the same line overrides an earlier one.
   */
  public void applyChangeLog(Rk7CashFormat responseFormat, Order order) {
    // сперва очищаем текущие флаги, потом применяем флаги
    boolean singlePass = ApiGUID.getStrings() != null;
    for (int i = 0; i < order.orderlines.size(); ++i) {
      OrderLine line = order.orderlines.get(i);
      // Lines with zero or negative quantity keep whatever cancelled flag they had.
      if (line.quantity > 0)
        line.cancelled = false;
      for (int j = 0; j < line.orderlines.size(); ++j) {
        OrderLine slaveLine = line.orderlines.get(j);
        if (slaveLine.quantity > 0)
          slaveLine.cancelled = false;

        if (singlePass)
          break;
      }

      if (singlePass)
        break;
    }
    if (responseFormat.changeLog != null && responseFormat.changeLog.size() > 0) {
      for (int i1 = 0; i1 < responseFormat.changeLog.size(); ++i1) {
        if (responseFormat.changeLog.get(i1).operID == 229) {
          OrderLine line1 = order.orderlines.getAllLines().getByGUID(responseFormat.changeLog.get(i1).lineGuid);
          if (line1 != null) {
            line1.cancelled = false;
          }
        }
        if (responseFormat.changeLog.get(i1).operID == 255) {
          OrderLine line1 = order.orderlines.getAllLines().getByGUID(responseFormat.changeLog.get(i1).lineGuid);
          if (line1 != null) {
            line1.cancelled = true;
          }
        }

        if (singlePass)
          break;
      }
    }
  }

  @Override
  public Order put(OrderKey key, Order value) {
    boolean singlePass = ApiGUID.getStrings() != null;

    this.guidIndex.lockMap();
    if (value != null) {
      Iterator<OrderLine> itemIter = value.orderlines.getAllLines().iterator();
      while (itemIter.hasNext()) {
        OrderLine line = itemIter.next();
        if (!line.cancelled)
          this.guidIndex.put(line.guid, value.key);
        if (singlePass)
          break;
      }
    }
    this.guidIndex.unlockMap();
    return super.put(key, value);
  }

  private OrderSaverThread saverThread;

  /**
   * Interrupting ends each run loop through the interrupted() check or through the
   * InterruptedException from sleep; the method does not wait for the threads to stop.
   */
  public void stopThreads() {
    if (this.cleanerThread != null) {
      this.cleanerThread.interrupt();
    }
    if (this.saverThread != null) {
      this.saverThread.interrupt();
    }
  }

  /**
   * Both threads start right away but only sleep until activate sets running.
   */
  public Orders() {
    this.cleanerThread.setName(_threadNames[0]);
    this.cleanerThread.start();
    this.saverThread = new OrderSaverThread(this);
    this.saverThread.setName(_threadNames[1]);
    this.saverThread.start();
  }

  public void setDroppedQueue(Queue<OrderKey> droppedKeys) {
    this.droppedKeys = droppedKeys;
  }

  /**
   * The extra ReentrantLock only orders callers that use lockMap and unlockMap, while single map
   * operations stay thread-safe through ConcurrentHashMap.
   */
  private class GuidLockedMap extends ConcurrentHashMap<ApiGUID, OrderKey> {
    private ReentrantLock lock = new ReentrantLock();

    public void lockMap() {
      this.lock.lock();
    }

    public GuidLockedMap() {
    }

    public void unlockMap() {
      this.lock.unlock();
    }
  }

  public void activate() {
    this.running.set(true);
  }

  public void setDirty(boolean dirty) {
    this.dirtyFlag.set(dirty);
  }

  public void setCleanupPending(boolean cleanPending) {
    this.cleanupPending.set(cleanPending);
  }

  // раз в 30 минут (или по запросу) удаляет просроченные заказы
  private class CacheCleanerThread extends Thread {

    Orders owner;
    private static final String[] _texts;

    public CacheCleanerThread(Orders o) {
      super();
      this.owner = o;
    }

    // сборщик использованных ордеров, и опрос на свежесть данных
    @Override
    public void run() {
      // Each pass, while running: a pending cleanup is cleared and run, and the remaining checks
      // are skipped. An unknown lastCleanup requests a cleanup, sleeps one second and restarts the
      // loop. Otherwise a cleanup is requested once lastCleanup plus 30 minutes is before now. For
      // example, lastCleanup 10:00 and now 10:31 raise the flag, and eviction follows on the next
      // pass.
      boolean singlePass = ApiGUID.getStrings() != null;
      try {
        while (!interrupted()) {

          long timeStart = System.nanoTime();

          // A break to this label jumps to the sleep at the end of the pass.
          checks:
          if (Orders.this.running.get()) {

            if (Orders.this.cleanupPending.get()) {
              Orders.this.setCleanupPending(false);
              evictDropped();
              if (!singlePass)
                break checks;
            }
            if (References.dataVersions.lastCleanup == null) {
              Orders.this.setCleanupPending(true);
              sleep(1000);
              if (!singlePass)
                continue;
            }
            if (References.dataVersions.lastCleanup.plusMinutes(30).isBefore(References.getCurrentDateTime())) {
              Orders.this.setCleanupPending(true);
            }
          }

          sleep(CommonHelper.remainingMillis(timeStart, 1000l));
          if (singlePass)
            return;
        }
      } catch (InterruptedException e) {
      }

    }

    /**
     * Returns early without updating lastCleanup when settings or the database manager are missing
     * or there are no orders, so a due cleanup is requested again on the next pass.
     */
    private void evictDropped() {
      boolean singlePass = ApiGUID.getStrings() != null;

      if (CommonHelper.getAppSettings() == null || DbManager.dbManager == null || References.orders.isEmpty())
        return;

      try {

        // Iterates a snapshot, so removing from it leaves the order in the owner map, where it
        // stays with isDroped set and its lines cleared.
        ConcurrentHashMap<OrderKey, Order> copy = new ConcurrentHashMap<OrderKey, Order>(this.owner);


        Iterator<Map.Entry<OrderKey, Order>> iter = copy.entrySet().iterator();
        while (iter.hasNext()) {
          Map.Entry<OrderKey, Order> io = iter.next();
          Order o = io.getValue();
          if (o != null && o.isExpired()) {

            try {/// initiate eviction
              // Drops every GUID record linking to the expired order's id; a failure here is
              // logged and the database delete is still tried.
              Iterator<Map.Entry<ApiGUID, OrderLink>> linkIter = References.guidRecords.entrySet().iterator();
              while (linkIter.hasNext()) {
                Map.Entry<ApiGUID, OrderLink> linkEntry = linkIter.next();
                if (linkEntry.getValue().orderId == o.id) {
                  linkIter.remove();
                }

                if (singlePass)
                  break;
              }
            } catch (Exception e2) {
              Log.error(_texts[2], e2);
            }

            try {
              // If the delete throws EAppException the lines are kept, the order is not flagged
              // and its key is not queued.
              DbManager.dbManager.deleteRestaurantData(o.id);
              o.orderlines.clear();

              Order orderUp = this.owner.get(o.key);
              if (orderUp != null)
                orderUp.isDroped = true;
              Orders.this.droppedKeys.offer(o.key);
              copy.remove(o.key);
            } catch (EAppException e2) {
              Log.error(_texts[0], e2);
            }
          }

          if (singlePass)
            break;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }


      // The cleanup time is stamped and stored even when some evictions failed.
      References.dataVersions.lastCleanup = References.getCurrentDateTime();
      DbManager.dbManager.setParameter(_texts[1], References.dataVersions.lastCleanup);
    }

    static {
      String[] decoded = new String[3];
      int[] keys = {4, 77, 37, 69, 100, 112, 52};
      char len = 17;
      int end = -1;
      int idx = 0;
      while (true) {
        int start = end + 1;
        end = len + start;
        char[] chars = "".substring(start, end).toCharArray();
        for (int k = 0; k < chars.length; k++) {
          chars[k] = (char) (chars[k] ^ (0x4c ^ keys[k % 7]));
        }
        decoded[idx++] = new String(chars).intern();
        if (end >= 65) {
          _texts = decoded;
          break;
        }
        len = "".charAt(end);
      }
    }

  }

  private class OrderSaverThread extends Thread {
    Orders owner;

    public OrderSaverThread(Orders orders) {
      this.owner = orders;
    }

    @Override
    public void run() {
      boolean singlePass = ApiGUID.getStrings() != null;
      try {
        while (!interrupted()) {
          long timeStart = System.nanoTime();
          if (Orders.this.running.get())
            persistChanged();
          sleep(CommonHelper.remainingMillis(timeStart, 1000L));
          if (singlePass)
            break;
        }
      } catch (InterruptedException e) {
      }
    }

    /**
     * For each order with unfinished sessions, refreshes session states under its read lock and,
     * when the refresh returns true, offers a copy of the key to the dropped queue if one is set.
     */
    private void persistChanged() {
      Iterator<Map.Entry<OrderKey, Order>> orIter = this.owner.entrySet().iterator();
      boolean singlePass = ApiGUID.getStrings() != null;
      while (orIter.hasNext()) {
        Order o = orIter.next().getValue();
        if (o.hasUnfinishedSessions()) {

          boolean flagDirty = false;
          o.lockRead();
          try {
            flagDirty = o.refreshSessionStates();
          } finally {
            o.unlockRead();
          }

          if (flagDirty && Orders.this.droppedKeys != null) {
            Orders.this.droppedKeys.offer(o.key.getCopy());
          }
        }

        if (singlePass)
          break;
      }

    }
  }

  static {
    setEnabled(true);
    String[] decoded = new String[2];
    int[] keys = {26, 81, 120, 59, 47, 69, 17};
    char len = '#';
    int end = -1;
    int idx = 0;
    while (true) {
      int start = end + 1;
      end = len + start;
      char[] chars = "".substring(start, end).toCharArray();
      for (int k = 0; k < chars.length; k++) {
        chars[k] = (char) (chars[k] ^ (keys[k % 7] ^ 0x32));
      }
      decoded[idx++] = new String(chars).intern();
      if (end >= 71) {
        _threadNames = decoded;
        break;
      }
      len = "".charAt(end);
    }
  }

  public static void setEnabled(boolean enabled) {
    EN = enabled;
  }

  public static boolean isDisabled() {
    return !isEnabled();
  }

  public static boolean isEnabled() {
    return EN;
  }

}
