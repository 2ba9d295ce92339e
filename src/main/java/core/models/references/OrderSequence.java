/*
 * Plain record linking a sequence id to an order id, a stream id and a guid.
 */
package core.models.references;

import core.models.ApiGUID;

public class OrderSequence
{
    public int id;
    public int orderId;
    public int streamId;
    public ApiGUID guid;
}
