package core.models;

public class OrderRecord2
{
    public OrderKey key;
    public int productId;
    public int sequence;
    public ApiGUID guid;
    public ApiGUID parentGuid;
    public int quantity;
    public int state;
    public int cashGroup;
    public boolean deleted = false;
}
