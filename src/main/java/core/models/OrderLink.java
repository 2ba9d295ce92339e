package core.models;

/**
 * A link between an order line and the cash-server changelog entry that moved it (the order
 * links table, References.guidRecords).
 */
public class OrderLink
{
    public int id;
    public OrderKey key;
    public int orderId;
    public int stationId;
    public ApiGUID guid;
    public ApiGUID parentGuid;
    public int quantity;
    public int operation;
    public boolean deleted = false;
}
