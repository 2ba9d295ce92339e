/*
 * Orders Order objects for display according to the view settings. compare picks a first criterion
 * from viewSettings.sortType. Ties fall back through parking (applyParkOrder), order state, visit
 * count, or the sort mode from the main settings. Results stay CompareResult values until compare
 * turns them into 1, 0 or -1, after applyDirection has inverted them for ascending views. A static
 * state value, shared by every instance, decides whether switch cases and early returns stop at
 * the first decision. The static initializer sets it to 122, which makes the marker 0. Without
 * view settings, every pair compares equal.
 */
package core.helpers;

import core.enums.AppSettingsEnums;
import core.enums.CollectingState;
import core.enums.SortEnums.CompareResult;
import core.enums.SortEnums.SortKey;
import core.models.Order;
import core.models.settings.MainSettings;
import core.models.settings.ViewOrderSettings;
import core.utils.StringUtils;

import java.util.Comparator;
import org.apache.commons.lang3.ArrayUtils;

import org.joda.time.LocalDateTime;

public class OrderComparator implements Comparator<Order> {
    /**
     * Only read through getMaxLineSeconds and getMaxCookSeconds, in the metric comparisons.
     */
    private MainSettings mainSettings;
    /**
     * May be null. hasSettings guards each read of it.
     */
    private ViewOrderSettings viewSettings;
    /**
     * Copied in the constructor, so reassigning showOrderSettings.sortMode later does not change a
     * comparator that already exists.
     */
    private AppSettingsEnums.SortMode sortMode;

    /**
     * Сравнение по станции из настроек
     * <p>
     * Заказы, у которых минимальный номер совпадает со станцией, идут раньше остальных.
     * Далее сравнение по собранному времени на станции, для станции 0 - по времени отправки.
     * <p>
     * Если все совпадает, то сравнение по парковке и по состоянию
     */
    private CompareResult compareByGroup(Order a, Order b) {
        int state = getState();
        CompareResult result = CompareResult.EQUAL;
        if (hasSettings()) {
            // The chosen CollectingState supplies the station id through getValue.
            CollectingState group = viewSettings.order;
            // With state 0, the grouping is skipped and EQUAL is returned.
            if (state != 0) {
                try {
                    int stationId = group.getValue();
                    long complTimeA = a.getStateTime(stationId);
                    long complTimeB = b.getStateTime(stationId);
                    result = CompareResult.EQUAL;
                    // An order whose minDisplayNum equals the station ranks first. With station 2,
                    // a.minDisplayNum 2 and b.minDisplayNum 3, the result is SMALLER, so a comes
                    // first.
                    if (a.minDisplayNum != b.minDisplayNum) {
                        if (a.minDisplayNum == stationId)
                            result = CompareResult.SMALLER;
                        else if (b.minDisplayNum == stationId) result = CompareResult.LARGER;
                    } else if (a.minDisplayNum == stationId) {
                        // A later completion time at the station ranks earlier. With complTimeA
                        // 100 and complTimeB 50, the difference is 50 > 0, which gives SMALLER.
                        if (complTimeA - complTimeB > 0) result = CompareResult.SMALLER;
                        else if (complTimeA - complTimeB < 0) result = CompareResult.LARGER;
                        else if (stationId == 0) {
                            if (a.sentTime.isAfter(b.sentTime)) result = CompareResult.SMALLER;
                            else if (a.sentTime.isBefore(b.sentTime)) result = CompareResult.LARGER;
                        }
                    }
                    // Also reached when the display numbers differ but neither equals the station,
                    // so those pairs are still ordered by completion time.
                    if (result.equals(CompareResult.EQUAL)) {
                        if (complTimeA - complTimeB > 0) result = CompareResult.SMALLER;
                        else if (complTimeA - complTimeB < 0) result = CompareResult.LARGER;
                        else if (stationId == 0) {
                            if (a.sentTime.isAfter(b.sentTime)) result = CompareResult.SMALLER;
                            else if (a.sentTime.isBefore(b.sentTime)) result = CompareResult.LARGER;
                        }
                    }

                    // basicA is false here, so a tie after parking continues to compareByState.
                    result = applyParkOrder(a, b, result, false);
                } catch (Exception e) {
                    // Only the message is logged. The result set before the exception is kept.
                    Log.error(e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Сравнение по времени метрики из настроек. Заказ без значения (отрицательное) считается большим.
     * Если у обоих значение -1, то сравнение по режиму сортировки.
     * При равенстве - по парковке, затем по весу
     */
    private CompareResult compareByMetric(Order orderA, Order orderB, MainSettings mainSettings) {
        int marker = getMarker();
        CompareResult result = CompareResult.EQUAL;
        // A negative value means the order has no metric.
        long valueA = orderA.getMaxLineSeconds(mainSettings);
        long valueB = orderB.getMaxLineSeconds(mainSettings);

        if (valueA == -1 && valueB == -1) {
            result = compareByMode(orderA, orderB);
        }
        // An order with no metric sorts after one that has it. With valueA -1 and valueB 30, the
        // result is LARGER.
        if (valueA < 0 && valueB >= 0) {
            result = CompareResult.LARGER;
            if (marker == 0) {
                CompareResult parked = applyParkOrder(orderA, orderB, result, true);
                return parked == CompareResult.EQUAL ? compareByWeight(orderA, orderB) : parked;
            }
        }
        if (valueA >= 0 && valueB < 0) {
            result = CompareResult.SMALLER;
            if (marker == 0) {
                CompareResult parked = applyParkOrder(orderA, orderB, result, true);
                return parked == CompareResult.EQUAL ? compareByWeight(orderA, orderB) : parked;
            }
        }
        // A larger metric value sorts later. Parking can still override this, and ties go to visit
        // count.
        if (valueA > valueB) {
            result = CompareResult.LARGER;
            if (marker == 0) {
                CompareResult parked = applyParkOrder(orderA, orderB, result, true);
                return parked == CompareResult.EQUAL ? compareByWeight(orderA, orderB) : parked;
            }
        }
        if (valueA < valueB)
            result = CompareResult.SMALLER;
        // Reached when both values are equal or both are -1. The compareByMode result from above
        // then goes through parking and weight.
        CompareResult parked = applyParkOrder(orderA, orderB, result, true);
        return parked == CompareResult.EQUAL ? compareByWeight(orderA, orderB) : parked;
    }

    /**
     * Сравнение по положению подразделения заказа в списке из настроек,
     * при равенстве - по режиму сортировки
     */
    private CompareResult compareByUnit(Order a, Order b) {
        CompareResult result = CompareResult.EQUAL;
        int[] indexes = new int[0];
        if (hasSettings())
            indexes = viewSettings.indexes;
        try {
            // Units missing from the settings array get index -1. Without settings, the array has
            // no entries, so every pair falls to compareByMode.
            int indexOfUnitA = ArrayUtils.indexOf(indexes, b.unit);
            int indexOfUnitB = ArrayUtils.indexOf(indexes, a.unit);
            boolean testA = indexOfUnitA >= 0;
            boolean testB = indexOfUnitB >= 0;
            // A unit found in the settings list outranks one that is not in it.
            if (testA && !testB) {
                result = CompareResult.LARGER;
            }
            if (!testA && testB) {
                result = CompareResult.SMALLER;
            }
            if (testA && testB) {
                // Оба brigades имеют число в позиции. Сравним по позициям
                if (indexOfUnitA < indexOfUnitB)
                    result = CompareResult.LARGER;
                if (indexOfUnitA > indexOfUnitB)
                    result = CompareResult.SMALLER;
            }

        } catch (Exception e) {
        }
        // Errors during the lookup are ignored, and a tie is settled by the main-settings sort
        // mode.
        return result == CompareResult.EQUAL ? compareByMode(a, b) : result;
    }

    private CompareResult compareByState(Order a, Order b) {
        int state = getState();
        CompareResult compareResult = CompareResult.EQUAL;
        // A newer order sorts after an older one, subject to parking and then visit count.
        if (a.isNewerThan(b)) {
            compareResult = CompareResult.LARGER;
            if (state != 0) {
                CompareResult parked = applyParkOrder(a, b, compareResult, true);
                return parked == CompareResult.EQUAL ? compareByWeight(a, b) : parked;
            }
        }
        if (a.isOlderThan(b))
            compareResult = CompareResult.SMALLER;
        CompareResult parked = applyParkOrder(a, b, compareResult, true);
        return parked == CompareResult.EQUAL ? compareByWeight(a, b) : parked;
    }

    @Override
    public int compare(Order a, Order b) {
        int marker = getMarker();
        int compAs = 0;
        CompareResult compResult = CompareResult.EQUAL;

        // Returning 0 for every pair makes a stable sort leave the list in its current order.
        if (!hasSettings())
            return compAs;

        SortKey sortKey = viewSettings.sortType;
        // While marker is 0, each case breaks after its own comparison. When marker is nonzero
        // (state 0), control falls through every later case, so the last assignment, from
        // compareByMode, decides.
        switch (sortKey) {
            case NONE:
                compResult = applyParkOrder(a, b, compResult, true);
                if (marker == 0) break;
            case BY_STATE:
                compResult = compareByGroup(a, b);
                if (marker == 0) break;
            case BY_PAID:
                compResult = comparePaid(a, b);
                if (marker == 0) break;
            case BY_UNIT:
                compResult = compareByUnit(a, b);
                if (marker == 0) break;
            case BY_START_READY_TIME:
                compResult = compareByMetricAdjusted(a, b, mainSettings);
                if (marker == 0) break;
            case BY_NORM_TAKE_TIME:
                compResult = compareByMetric(a, b, mainSettings);
                if (marker == 0) break;
            case BY_SAVE_TIME:
                compResult = compareByTime(a, b);
                if (marker == 0) break;
            case BY_TIME:
                compResult = compareByMode(a, b);
                if (marker == 0) break;
            default:
                compResult = compareByMode(a, b);
                break;
        }

        // The direction is applied once, to the final result only, not inside the helper
        // comparisons.
        compResult = applyDirection(a, b, compResult);

        // LARGER maps to 1 and SMALLER to -1, the signs Comparator expects.
        if (compResult == CompareResult.EQUAL) compAs = 0;
        else compAs = compResult == CompareResult.LARGER ? 1 : -1;

        return compAs;
    }

    public OrderComparator(MainSettings mainSettings, ViewOrderSettings viewSettings) {
        // mainSettings must not be null, because its showOrderSettings is read immediately.
        // viewSettings may be null.
        this.mainSettings = mainSettings;
        this.viewSettings = viewSettings;
        sortMode = mainSettings.showOrderSettings.sortMode;
    }

    static {
        // Runs once per class load. It only replaces a zero state, so a nonzero value set by
        // setState before loading would be kept.
        if (getState() == 0)
            setState(122);
    }

    private boolean hasSettings() {
        return viewSettings != null;
    }

    private CompareResult compareByWeight(Order a, Order b) {
        int state = getState();
        CompareResult compareResult = CompareResult.EQUAL;
        // A higher visitNum sorts later. This is the last tiebreak used by most criteria.
        if (a.visitNum > b.visitNum) {
            compareResult = CompareResult.LARGER;
            if (state != 0)
                return compareResult;
        }
        if (a.visitNum < b.visitNum)
            compareResult = CompareResult.SMALLER;
        return compareResult;
    }

    private CompareResult comparePaid(Order a, Order b) {
        int state = getState();
        CompareResult compareResult = CompareResult.EQUAL;
        // Paid orders rank before unpaid ones. When a is unpaid and b is paid, the result is
        // LARGER.
        if ((b.isPaid && !a.isPaid)) {
            compareResult = CompareResult.LARGER;
            if (state != 0)
                return compareResult == CompareResult.EQUAL ?
                        compareByState(a, b) : compareResult;
        }
        if (!b.isPaid && a.isPaid)
            compareResult = CompareResult.SMALLER;
        // Equal payment status falls back to compareByState.
        return compareResult == CompareResult.EQUAL ? compareByState(a, b) : compareResult;
    }

    /**
     * Изменить направление сортировки
     */
    private CompareResult applyDirection(Order orderA, Order orderB, CompareResult result) {
        int marker = getMarker();
        // Only LARGER and SMALLER are swapped. EQUAL passes through unchanged.
        if (hasSettings() && viewSettings.ascending) {
            if (result.equals(CompareResult.LARGER)) {
                result = CompareResult.SMALLER;
                if (marker == 0)
                    return result;
            }
            if (result.equals(CompareResult.SMALLER))
                result = CompareResult.LARGER;
        }
        return result;
    }

    /**
     * Заказы с парковкой идут раньше заказов без парковки, между собой - по дате парковки.
     * Если результат равен и basicA == false, то сравнение по состоянию.
     */
    private CompareResult applyParkOrder
    (Order orderA, Order orderB, CompareResult compareResult, boolean basicA) {
        int state = getState();
        // Parking is considered only when viewSettings.hidden is true. Otherwise the incoming
        // result passes through.
        if (hasSettings() && viewSettings.hidden) {
            // Parking overrides the incoming result: a parked order always ranks before an
            // unparked one.
            if (!StringUtils.isNullOrEmpty(orderA.park_num) && StringUtils.isNullOrEmpty(orderB.park_num)) {
                compareResult = CompareResult.SMALLER;
                if (state != 0)
                    return compareResult == CompareResult.EQUAL && !basicA ?
                            compareByState(orderA, orderB) : compareResult;
            }
            if (StringUtils.isNullOrEmpty(orderA.park_num) && !StringUtils.isNullOrEmpty(orderB.park_num)) {
                compareResult = CompareResult.LARGER;
                if (state != 0)
                    return compareResult == CompareResult.EQUAL && !basicA ?
                            compareByState(orderA, orderB) : compareResult;
            }
            // Between two parked orders, a later park_date ranks first. Both park_date values must
            // be set when park_num is set, or isAfter is called on null.
            if (!StringUtils.isNullOrEmpty(orderA.park_num) && !StringUtils.isNullOrEmpty(orderB.park_num)) {
                if (orderA.park_date.isAfter(orderB.park_date)) {
                    compareResult = CompareResult.SMALLER;
                    if (state != 0)
                        return compareResult == CompareResult.EQUAL && !basicA ?
                                compareByState(orderA, orderB) : compareResult;
                }
                if (orderA.park_date.isBefore(orderB.park_date)) {
                    compareResult = CompareResult.LARGER;
                }
            }
        }
        // compareByState calls back here with basicA true, so this fallback cannot loop.
        return compareResult == CompareResult.EQUAL && !basicA ? compareByState(orderA, orderB) : compareResult;
    }

    private CompareResult compareByMode(Order a, Order b) {
        CompareResult result;

        // The mode comes from the main settings: payedOnly orders by paid time, savedOnly by the
        // latest saved time, and any other mode by state.
        switch (sortMode) {
            case payedOnly:
                result = comparePaidTime(a, b);
                break;
            case savedOnly:
                result = compareByTime(a, b);
                break;
            default:
                result = compareByState(a, b);
                break;
        }

        return result;
    }

    /**
     * То же, что compareByMetric, но из времени метрики вычитается норматив
     */
    private CompareResult compareByMetricAdjusted(Order orderA, Order orderB, MainSettings mainSettings) {
        int marker = getMarker();
        CompareResult result = CompareResult.EQUAL;
        // Missing (-1) is read from the line time; a value below the cook norm stays a value.
        long valueA = orderA.getMaxLineSeconds(mainSettings);
        // With a line time of 300 and a cook norm of 120, the compared value is 180. A negative
        // line time is used unchanged.
        long maxLineSecondsA = valueA >= 0 ? valueA - orderA.getMaxCookSeconds(mainSettings) : valueA;
        long valueB = orderB.getMaxLineSeconds(mainSettings);
        long maxLineSecondsB = valueB >= 0 ? valueB - orderB.getMaxCookSeconds(mainSettings) : valueB;

        if (valueA == -1 && valueB == -1) {
            result = compareByMode(orderA, orderB);
        }
        // The presence checks use the raw line times, so a value that becomes negative after
        // subtracting the norm still counts as present.
        if (valueA < 0 && valueB >= 0) {
            result = CompareResult.LARGER;
            if (marker == 0) {
                CompareResult parked = applyParkOrder(orderA, orderB, result, true);
                return parked == CompareResult.EQUAL ? compareByWeight(orderA, orderB) : parked;
            }
        }
        if (valueA >= 0 && valueB < 0) {
            result = CompareResult.SMALLER;
            if (marker == 0) {
                CompareResult parked = applyParkOrder(orderA, orderB, result, true);
                return parked == CompareResult.EQUAL ? compareByWeight(orderA, orderB) : parked;
            }
        }
        if (maxLineSecondsA > maxLineSecondsB) {
            result = CompareResult.LARGER;
            if (marker == 0) {
                CompareResult parked = applyParkOrder(orderA, orderB, result, true);
                return parked == CompareResult.EQUAL ? compareByWeight(orderA, orderB) : parked;
            }
        }
        if (maxLineSecondsA < maxLineSecondsB)
            result = CompareResult.SMALLER;
        CompareResult parked = applyParkOrder(orderA, orderB, result, true);
        return parked == CompareResult.EQUAL ? compareByWeight(orderA, orderB) : parked;
    }

    private CompareResult comparePaidTime(Order a, Order b) {
        int marker = getMarker();
        CompareResult compareResult = CompareResult.EQUAL;
        // A later payment sorts later. paidTime must be set on both orders.
        if (a.paidTime.isAfter(b.paidTime)) {
            compareResult = CompareResult.LARGER;
            if (marker == 0) {
                CompareResult parked = applyParkOrder(a, b, compareResult, true);
                return parked == CompareResult.EQUAL ? compareByWeight(a, b) : parked;
            }
        }
        if (a.paidTime.isBefore(b.paidTime))
            compareResult = CompareResult.SMALLER;
        CompareResult parked = applyParkOrder(a, b, compareResult, true);
        return parked == CompareResult.EQUAL ? compareByWeight(a, b) : parked;
    }

    private CompareResult compareByTime(Order orderA, Order orderB) {
        int marker = getMarker();
        CompareResult result = CompareResult.EQUAL;
        LocalDateTime minTime = new LocalDateTime(0L).minusYears(100); // Значение, если у заказа нет времени
        LocalDateTime fullTimeA = orderA.getLatestSavedTime();
        LocalDateTime fullTimeB = orderB.getLatestSavedTime();
        fullTimeA = fullTimeA != null ? fullTimeA : minTime;
        fullTimeB = fullTimeB != null ? fullTimeB : minTime;
        // A later latest saved time sorts later. Equal times go to parking and then visit count.
        if (fullTimeA.isAfter(fullTimeB)) {
            result = CompareResult.LARGER;
            if (marker == 0) {
                CompareResult parked = applyParkOrder(orderA, orderB, result, true);
                return parked == CompareResult.EQUAL ? compareByWeight(orderA, orderB) : parked;
            }
        }
        if (fullTimeA.isBefore(fullTimeB))
            result = CompareResult.SMALLER;
        CompareResult parked = applyParkOrder(orderA, orderB, result, true);
        return parked == CompareResult.EQUAL ? compareByWeight(orderA, orderB) : parked;
    }

    /**
     * Static, so the change applies to every comparator at once, including ones already in use.
     */
    public static void setState(int state) {
        OrderComparator.state = state;
    }

    public static int getState() {
        return state;
    }

    /**
     * Returns 0 whenever state is nonzero. Only a state of 0 yields the nonzero marker that
     * disables the early exits.
     */
    public static int getMarker() {
        int state = getState();
        return (state == 0) ? 46 : 0;
    }

    private static int state;
}
