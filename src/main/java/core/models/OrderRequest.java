/*
 * Carries an order request with its product lines and the cash group, order GUID, state and user,
 * serialized under the names shown. toString renders a header and then one entry per product using
 * the format strings prepared in the static block. copy clones the header fields into a request
 * with an empty product list.
 */
package core.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderRequest {

    private static final String[] formats;

    @SerializedName("products")
    public ArrayList<OrderProduct> products;


    @SerializedName("cashGroupIdent")
    public int cashGroup;

    @SerializedName("orderGuid")
    public ApiGUID orderGuid;

    @SerializedName("state")
    public int state;

    @SerializedName("userID")
    public int userId;

    static {
        // Builds the two format strings once at class load, chunk by chunk, starting with a chunk
        // length of 23 and stopping when a chunk reaches offset 85.
        String[] decoded = new String[2];
        char chunkLength = '\u0017';
        int end = -1;
        int count = 0;
        while (true) {
            int start = end + 1;
            end = chunkLength + start;
            char[] chars = ""
                    .substring(start, end).toCharArray();
            int length = chars.length;
            for (int k = 0; length > k; k++) {
                char ch = chars[k];
                int mod = k % 7;
                chars[k] = (char) (ch ^ ((mod != 0
                        ? mod != 1 ? mod != 2 ? mod != 3 ? mod != 4 ? mod != 5 ? 13 : 100 : 57 : 39 : 21 : 107 : 51) ^ 0x2a));
            }
            String text = new String(chars).intern();
            int next = count + 1;
            decoded[count] = text;
            if (end >= 85) {
                formats = decoded;
                break;
            }
            chunkLength = ""
                    .charAt(end);
            count = next;
        }
    }

    @Override
    public String toString() {
        String res = String.format(formats[1], cashGroup, orderGuid, state, userId);
        // A null products list makes this loop throw a NullPointerException.
        for (OrderProduct product : products) {
            res += String.format(formats[0], product.guid, product.quantity);
        }
        return res;
    }

    public OrderRequest copy() {
        // копия без списка продуктов
        OrderRequest res = new OrderRequest();
        // orderGuid is shared by reference with the original, while products starts as a new empty
        // list, so adding to the copy's products leaves this request untouched.
        res.orderGuid = this.orderGuid;
        res.cashGroup = this.cashGroup;
        res.products = new ArrayList<>();
        res.state = this.state;
        res.userId = this.userId;
        return res;
    }
}
