/*
 * Keeps a list of state entries, each with a kind, a count, a GUID and a creation time, and
 * answers questions about it: lookups by state and GUID, sums and maxima over kinds, and the
 * latest entry of a kind. get returns null for an out-of-range index, and removing null reports
 * success without touching the list. mergeFrom folds another timeline in by adding counts, and
 * splitAmount walks the entries in order to hand out a total amount across them, producing a new
 * timeline.
 */
package core.models;

import core.api.basemodels.BaseList;
import core.helpers.CommonHelper;
import core.models.settings.MainSettings;

import org.joda.time.LocalDateTime;

public class StateTimeline extends BaseList<TimestampedRef>
{
    /**
     * Entries with a non-negative kind are capped at defaultCount and negative kinds at holdCount;
     * counts already below a cap are left alone.
     */
    public void clampCounts(MainSettings settings, int defaultCount, int holdCount)
    {
        // ограничивает количества в истории состояний
        for(int i = 0; i < size(); i++)
        {
            TimestampedRef stateEntry = get(i);
            if (stateEntry.kind >= 0)
            {
                if (stateEntry.count > defaultCount)
                    stateEntry.count = defaultCount;
            }
            else
            {
                if (stateEntry.count > holdCount)
                    stateEntry.count = holdCount;
            }
        }
    }

    public TimestampedRef findMatching(int state, ApiGUID guid) {
        for (TimestampedRef item2 : this) {
            // A null guid matches the first entry of that state whatever its GUID.
            if (item2.kind == state && (CommonHelper.objEquals(guid, item2.guid) || guid == null)) {
                return item2;
            }
        }
        return null;
    }

    public TimestampedRef findByStateAndGuid(int state, ApiGUID guid) {
        for (TimestampedRef item2 : this) {
            if (item2.kind == state && CommonHelper.objEquals(guid, item2.guid)) {
                return item2;
            }
        }
        return null;
    }

    @Override
    public boolean remove(Object o) {
        return o != null ? super.remove(o) : true;
    }

    public int lastState()
    {
        return (this.size() > 0) ? this.get(this.size() - 1).kind : 0;
    }

    public boolean removeLast()
    {
        return (this.size() > 0) ? remove(get(this.size() - 1)) : true;
    }

    public int sumCountByState(int state) {
        int _local_sum = 0;
        for (TimestampedRef stItem : this) {
            if (stItem.kind == state) _local_sum += stItem.count;
        }
        return _local_sum;
    }

    /**
     * Among entries whose count equals count, tracks the largest kind and the one below it: with
     * kinds 2, 5, 4 the largest becomes 5 and the result is 4. Only positive kinds qualify, so 0
     * means fewer than two distinct positive kinds matched.
     */
    public int previousStateWithCount(int count) {
        // находит предыдущее из наибольших состояний с указанным количеством
        int prevDmi = 0;
        int maxSdmi = 0;
        for (TimestampedRef stItem : this) {
            if (stItem.count == count) {
                if (stItem.kind > prevDmi) {
                    maxSdmi = prevDmi;
                    prevDmi = stItem.kind;
                } else if (stItem.kind < prevDmi && stItem.kind > maxSdmi) {
                    maxSdmi = stItem.kind;
                }
            }
        }
        return maxSdmi;
    }

    public int stateWhoseSumMatches(int totalCount) {
        // находит наибольшее состояние, сумма количеств которого равна указанной
        int prevDmi = 0;
        for (TimestampedRef stItem : this) {
            // Kinds of 0 and below never qualify, since the result starts at 0 and must be
            // exceeded.
            if (sumCountByState(stItem.kind) == totalCount) {
                if (stItem.kind > prevDmi) {
                    prevDmi = stItem.kind;
                }
            }
        }
        return prevDmi;
    }

    public ApiGUID guidOfLatestState(int kind)
    {
        // находит гуид самого позднего состояния указанного типа
        LocalDateTime dateTime = null;
        ApiGUID guid = null;
        for (TimestampedRef stItem : this)
        {
            if (stItem.kind == kind)
                if (dateTime == null || dateTime.isBefore(stItem.createdAt)) {
                    dateTime = stItem.createdAt;
                    guid = stItem.guid;
                }
        }
        return guid;
    }

    public LocalDateTime latestTimeOfState(int kind)
    {
        // находит время самого позднего состояния указанного типа
        LocalDateTime dateTime = null;
        for (TimestampedRef stItem : this)
        {
            if (stItem.kind == kind)
                if (dateTime == null || dateTime.isBefore(stItem.createdAt)) {
                    dateTime = stItem.createdAt;
                }
        }
        return dateTime;
    }

    public boolean hasPositiveState()
    {
        // есть ли состояние больше 0
        for (TimestampedRef stItem : this) {
            if (stItem.kind > 0) {
                return true;
            }
        }
        return false;
    }

    public int maxStateBelow(int stateSought, boolean ignoreZero)
    {
        // находит наибольшее состояние меньше указанного с ненулевым количеством
        int prevDmi = 0;
        for (TimestampedRef stItem : this) {
            // ignoreZero skips entries of kind 3 entirely; the result is 0 when nothing qualifies,
            // otherwise a kind from 1 up to stateSought minus 1.
            if (ignoreZero && stItem.kind == 3)
                continue;
            if (stItem.kind > prevDmi &&
                    stItem.kind < stateSought &&
                    stItem.count > 0) {
                prevDmi = stItem.kind;
            }
        }
        return prevDmi;
    }

    @Override
    public TimestampedRef get(int index)
    {
        if ((index >= 0) && (index < size()))
            return super.get(index);
        return null;
    }

    public int lastActiveState() {
        // возвращает последнее состояние, отличное от 3, или 0
        for (int i = size() - 1; i >= 0; i--) {
            // Kind 3 entries are passed over, so a timeline holding only kind 3 gives 0.
            if (get(i).kind != 3) {
                return get(i).kind;
            }
        }
        return 0;
    }

    public void mergeFrom(StateTimeline b)
    {
        // объединяет списки, складывая счетчики стейтов
        for (int i = 0; i < b.size(); i++)
        {
            TimestampedRef historyEntry = b.get(i);
            boolean wasMerged = false;
            for (int j = 0; j < size(); j++)
            {
                TimestampedRef m = get(j);
                // Entries with a non-negative kind merge on kind alone, while negative kinds also
                // need equal GUIDs, so different GUIDs stay separate entries. Only the first
                // matching entry here receives the count.
                if ((m.kind == historyEntry.kind) &&
                        ((historyEntry.kind >= 0) || CommonHelper.objEquals(historyEntry.guid, m.guid) )
                )
                {
                    m.count += historyEntry.count;
                    // The later creation time wins, and a missing time here is replaced by the
                    // incoming one even when that one is also null.
                    if ((m.createdAt == null) || (historyEntry.createdAt != null && historyEntry.createdAt.isAfter(m.createdAt) ) )
                    {
                        m.createdAt = historyEntry.createdAt;
                    }
                    wasMerged = true;
                    break;
                }
            }
            // An unmatched entry is added as the same object, so later merges into it also change
            // that entry in b.
            if (!wasMerged)
                add(historyEntry);
        }
    }

    public StateTimeline splitAmount(int totalAmount)
    {
        // Mirrors one entry's kind and count and links to its neighbours; delta is how much the
        // count fell from the previous node, or 0 for the first node.
        class HistoryEntry_ {
            int kind;
            int count;
            HistoryEntry_ previous;
            HistoryEntry_ next;

            public HistoryEntry_(TimestampedRef entry)
            {
                kind = entry.kind;
                count = entry.count;
            }

            int delta() {
                return (this.previous != null) ? (this.previous.count - this.count) : 0;
            }
        }

        // разбиение по totalAmount
        var builder = new StateTimeline();
        var historyNodes = new BaseList<HistoryEntry_>();
        // An empty timeline, or a totalAmount of 0 or less, yields an empty timeline.
        if(size() > 0) {
            // построение узлов и проставление связей
            for(int i = 0 ; i < size(); i++) {
                var newItem = new HistoryEntry_(get(i));
                // каждый раз добавляем новый узел, поэтому он всегда последний
                historyNodes.add(newItem);
                // свяжем ему предыдущий, если он не первый
                if (i > 0)
                {
                    newItem.previous = historyNodes.get(i - 1);
                    newItem.previous.next = newItem;
                }
            }

            // построение последовательности и количеств, возможно с разбиением последнего количества
            for (int i = 0 ; i < size() && totalAmount > 0; i++)
            {
                TimestampedRef hItem = get(i);
                HistoryEntry_ hntry = null;
                // находим узел с таким же state
                for (int j = 0; j < historyNodes.size(); j++)
                {
                    // Takes the first node with the same kind, so repeated kinds reuse the
                    // earliest node's count and delta.
                    HistoryEntry_ item = historyNodes.get(j);
                    if (item.kind == hItem.kind)
                    {
                        hntry = item;
                        break;
                    }
                }
                if (hntry == null)
                    continue;
                ApiGUID okGuid = hItem.guid;
                // Take kinds 1, 2, 3 with counts 10, 6, 2 and totalAmount 5. Kind 1 yields 5 with
                // delta 0. Kind 2 has delta 4, yields 5 - 4 = 1 and leaves 1. Kind 3 has delta 4,
                // gives 1 - 4 = -3 and stops. The result is (1, 5), (2, 1).
                int zz = (hntry.count >= totalAmount) ? (totalAmount - hntry.delta())
                        : (hntry.count != 0) ? hntry.count
                        : totalAmount;

                totalAmount -= hntry.delta();
                if( zz <= 0 )
                    // количество не положительное, дальше не продолжаем
                    break;

                // Each new entry keeps the source entry's GUID and status flags together with the
                // computed count.
                builder.add(new TimestampedRef(hntry.kind, zz, okGuid, hItem.statusFlags));
            }
        }
        return builder;
    }
}
