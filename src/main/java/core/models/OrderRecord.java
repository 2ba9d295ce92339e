/*
 * Mutable record of an order entry's group, kind, code, limits, flags, label and timestamps, with
 * two comparisons. matchesCore checks timestamp, label, maximum, flags and depth. isIdentical adds
 * kind, code, limit, minimum, active and owner, then delegates to matchesCore.
 */
package core.models;

import core.helpers.CommonHelper;
import core.utils.StringUtils;

import org.joda.time.LocalDateTime;

public class OrderRecord {
    public int groupId = 0;
    public int kind = 0;
    public int code = 0;
    public int limit = 0;
    public int minimum = 0;
    public int owner = 0;
    public int maximum = 0;
    public int flags = 0;
    public LocalDateTime lastModified = null;
    public int level = 0;
    public int sequence = 0;
    public int depth = 0;
    public int length = 0;
    public String label;
    public int attempts = 0;
    public LocalDateTime timestamp = null;
    public boolean active = false;

    public OrderRecord() {
    }

    /**
     * Leaves level, sequence, attempts and lastModified at their defaults. The message argument
     * becomes label and time becomes timestamp.
     */
    public OrderRecord(int owner, int groupId, int kind, int code, int minimum, int length, String message, LocalDateTime time, int limit, int maximum, int flags, int depth, boolean active) {
        this.groupId = groupId;
        this.kind = kind;
        this.code = code;
        this.limit = limit;
        this.minimum = minimum;
        this.maximum = maximum;
        this.flags = flags;
        this.depth = depth;
        this.length = length;
        this.label = message;
        this.timestamp = time;
        this.active = active;
        this.owner = owner;
    }

    /**
     * A null record counts as a match here, while isIdentical returns false for null. Timestamps
     * are compared through CommonHelper.timesEqual and labels through StringUtils.stringEquals.
     */
    public boolean matchesCore(OrderRecord record) {
        if (record == null) {
            return true;
        }
        if (!(CommonHelper.timesEqual(this.timestamp, record.timestamp))) {
            return false;
        }
        if (!(StringUtils.stringEquals(this.label, record.label))) {
            return false;
        }
        if (this.maximum != record.maximum) {
            return false;
        }
        if (this.flags != record.flags) {
            return false;
        }
        if (this.depth != record.depth) {
            return false;
        }
        return true;
    }

    /**
     * groupId, level, sequence, length, attempts and lastModified are not compared, so records
     * from different groups can still be identical.
     */
    public boolean isIdentical(OrderRecord record) {
        if (record == null) {
            return false;
        }
        if (this.kind != record.kind) {
            return false;
        }
        if (this.code != record.code) {
            return false;
        }
        if (this.limit != record.limit) {
            return false;
        }
        if (this.minimum != record.minimum) {
            return false;
        }
        if (this.active != record.active) {
            return false;
        }
        if (this.maximum != record.maximum) {
            return false;
        }
        if (this.flags != record.flags) {
            return false;
        }
        if (this.depth != record.depth) {
            return false;
        }
        if (this.owner != record.owner) {
            return false;
        }
        return matchesCore(record);
    }
}
