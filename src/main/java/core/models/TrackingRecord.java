/*
 * Holds timestamps, reference text and a code for a tracked item; each new instance takes its
 * serial as the next number from the shared counter in References.
 */
package core.models;

import core.References;

import org.joda.time.LocalDateTime;

public class TrackingRecord
{
    // порядковый номер, выдается при создании
    public int serial = References.nextNumber.incrementAndGet();
    public LocalDateTime createdAt;
    public LocalDateTime updatedAt;
    public LocalDateTime closedAt;
    public LocalDateTime shippedAt;
    public String reference;
    public String description;
    public String code;
}
