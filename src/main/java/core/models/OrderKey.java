/*
 * Key wrapping a single ApiGUID, with equality and hash code taken from that guid. Copying
 * constructors and getCopy build a new ApiGUID from the source, so no ApiGUID instance is shared
 * between keys.
 */
package core.models;

public class OrderKey {
    private static String marker;
    public ApiGUID guid;
    static {
        // marker starts null, and this block only replaces a non-null value, so it stays null
        // until setMarker is called.
        if (getMarker() != null) {
            setMarker("");
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        if ((obj == null) || (obj.getClass() != getClass()))
            return false;
        OrderKey op = (OrderKey)obj;
        // A key built with the no-argument constructor has a null guid, and equals and hashCode on
        // it throw NullPointerException.
        return this.guid.equals(op.guid);
    }

    public OrderKey(OrderKey ok) {
        guid = new ApiGUID(ok.guid);
    }

    public OrderKey(String sstr) {
        guid = new ApiGUID(sstr);
    }

    @Override
    public  int hashCode()
    {
        return guid.hashCode();
    }

    public OrderKey() {}

    public OrderKey getCopy() {
        OrderKey newKey = new OrderKey();
        newKey.guid = new ApiGUID(this.guid);
        return newKey;
    }

    /**
     * A null argument throws NullPointerException because the ApiGUID copy constructor reads its
     * uuid field.
     */
    public OrderKey(ApiGUID aguid) {
        this.guid = new ApiGUID(aguid);
    }

    public static String getMarker() {
        return marker;
    }

    public static void setMarker(String sz) {
        marker = sz;
    }
}
