/*
 * Record of a kind, a count, a GUID and status flags, stamped with a process-wide serial from
 * References.nextId and its local creation time.
 */
package core.models;

import core.References;

import org.joda.time.LocalDateTime;

/**
 * Запись с порядковым номером и временем создания
 */
public class TimestampedRef {
    public int count;
    public int kind;
    public LocalDateTime createdAt;
    public ApiGUID guid;
    public int statusFlags;

    public TimestampedRef(int kind, int count, ApiGUID o, int statusFlags){
        // Each new instance takes the next value of the shared counter, so serials rise in
        // creation order.
        this.serial = References.nextId.incrementAndGet();
        this.count = count;
        this.kind = kind;
        this.createdAt = LocalDateTime.now();
        this.guid = o;
        this.statusFlags = statusFlags;
    }

    public int serial;

    /**
     * The copy keeps the source's serial and createdAt instead of drawing new ones, and shares the
     * same guid reference.
     */
    public TimestampedRef(TimestampedRef aRef){
        this.serial = aRef.serial;
        this.kind = aRef.kind;
        this.count = aRef.count;
        this.guid = aRef.guid;
        this.statusFlags = aRef.statusFlags;

        this.createdAt = aRef.createdAt;
    }

    /**
     * Leaves every field at its default, so serial is 0 and createdAt is null.
     */
    public TimestampedRef(){

    }
}
