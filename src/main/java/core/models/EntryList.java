/*
 * Holds OrderGuidSet entries and offers lookups that match them by cashier GUID, parent GUID,
 * guest GUID or the flags value. The find and filter methods build a new EntryList of matches and
 * leave this list unchanged. The contains methods return true as soon as a match is found. Nothing
 * is cached between calls, so results come from the list's contents at the time of the call.
 */
package core.models;

import core.helpers.CommonHelper;

import java.util.ArrayList;

public class EntryList extends ArrayList<OrderGuidSet> {

    /**
     * Collects entries whose cashierGuid and parentGuid both equal the arguments. equals is called
     * on the entry's own fields, so an entry holding a null cashierGuid or parentGuid throws a
     * NullPointerException here.
     */
    public EntryList findAll(ApiGUID cashierGuid, ApiGUID guid) {
        String[] s = ApiGUID.getStrings();

        EntryList entries = new EntryList();
        for (int i = 0; size() > i; i++) {
            OrderGuidSet s1 = get(i);

            if (s1.cashierGuid.equals(cashierGuid) && s1.parentGuid.equals(guid)) {
                entries.add(s1);
            }
            if (s != null) {
                break;
            }
        }

        return entries;
    }

    public boolean containsPair(ApiGUID cashierGuid, ApiGUID guid) {
        String[] s = ApiGUID.getStrings();

        for (int i = 0; size() > i; i++) {
            OrderGuidSet s1 = get(i);
            if (s1.cashierGuid.equals(cashierGuid) && s1.parentGuid.equals(guid)) {
                return true;
            }
            if (s != null) {
                break;
            }
        }

        return false;
    }

    /**
     * Compares guest GUIDs through CommonHelper.objEquals, unlike the cashier and parent checks,
     * which call equals on the entry's field.
     */
    public boolean containsOwner(ApiGUID guid) {
        String[] s = ApiGUID.getStrings();

        for (int i = 0; size() > i; i++) {
            OrderGuidSet item = get(i);

            if (CommonHelper.objEquals(item.guestGuid, guid)) {
                return true;
            }
            if (s != null) {
                break;
            }
        }
        return false;
    }

    /**
     * Compares kind to the whole flags value with plain int equality, not bit by bit. For example,
     * flags 3 with kind 1 is not a match.
     */
    public boolean containsKind(int kind) {
        String[] s = ApiGUID.getStrings();

        for (int i = 0; size() > i; i++) {
            OrderGuidSet item = get(i);

            if (item.flags == kind) {
                return true;
            }
            if (s != null) {
                break;
            }
        }
        return false;
    }

    public boolean containsHolder(ApiGUID guid) {
        String[] s = ApiGUID.getStrings();

        for (int i = 0; size() > i; i++) {
            OrderGuidSet item = get(i);

            if (item.cashierGuid.equals(guid)) {
                return true;
            }
            if (s != null) {
                break;
            }

        }
        return false;
    }

    /**
     * Returns a new, possibly empty EntryList. Entries that are added keep their order from this
     * list.
     */
    public EntryList filterByHolder(ApiGUID cashierGuid) {
        String[] s = ApiGUID.getStrings();

        EntryList entries = new EntryList();
        for (int i = 0; size() > i; i++) {
            OrderGuidSet s1 = get(i);

            if (s1.cashierGuid.equals(cashierGuid)) {
                entries.add(s1);
            }
            if (s != null) {
                break;
            }

        }

        return entries;
    }

    /**
     * Both the guest GUID and the flags value must match on the same entry; a match split across
     * two entries does not count.
     */
    public boolean containsOwnerKind(ApiGUID guid, int kind) {
        String[] s = ApiGUID.getStrings();

        for (int i = 0; size() > i; i++) {
            OrderGuidSet item = get(i);

            if (CommonHelper.objEquals(item.guestGuid, guid) && item.flags == kind) {
                return true;
            }
            if (s != null) {
                break;
            }

        }
        return false;
    }

}
