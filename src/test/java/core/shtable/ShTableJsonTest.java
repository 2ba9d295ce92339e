/*
 * One case serialises a procedure request with Gson and walks the JSON; the other deserialises an
 * answer and queries its tables.
 */
package core.shtable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

/**
 * The back-office exchange: the procedure request as it goes out in JSON, and the answer tables
 * (column-major values) as they come back.
 */
public class ShTableJsonTest {

    @Test
    public void procedureRequestCarriesProcedureAndInputTable() {
        ProcRequest request = new ProcRequest();
        request.procName = SHEnums.SHQuery.GoodsItemComp.getProcName();
        request.userName = "admin";
        // A QueryParams built for GoodsItemComp takes its table head, 210, from that query.
        QueryParams params = new QueryParams(SHEnums.SHQuery.GoodsItemComp);
        params.parameters = new String[]{"1"};
        params.rows.add(new String[]{"12"});
        request.input.add(params);

        // The JSON keys are the serialised names, so the input list appears as Input.
        JsonObject json = new Gson().toJsonTree(request).getAsJsonObject();
        assertEquals("GoodsItemComp", json.get("procName").getAsString());
        JsonObject input = json.getAsJsonArray("Input").get(0).getAsJsonObject();
        assertEquals("210", input.get("head").getAsString());
        assertEquals("1", input.getAsJsonArray("original").get(0).getAsString());
        assertEquals("12", input.getAsJsonArray("values").get(0).getAsJsonArray().get(0).getAsString());
        // a procedure without input sends no table head
        assertNull(new QueryParams(SHEnums.SHQuery.Departs).header);
    }

    @Test
    public void answerTablesAreFoundByHeadAndColumnsByIdOrName() {
        // Values are column-major: the first inner array is column Rid, 5 and 6, the second column
        // Count, 2 and 0.
        Response response = new Gson().fromJson("{\"shTable\":["
                + "{\"head\":\"210\",\"original\":[\"1\",\"242\"],\"fields\":[\"Rid\",\"Count\"],\"values\":[[5.0,6.0],[2.0,0.0]]},"
                + "{\"head\":\"217\",\"original\":[],\"fields\":[],\"values\":[[],[]]}],"
                + "\"errorCode\":0,\"errorInfo\":{\"errorId\":0},\"errMessage\":null}", Response.class);
        assertEquals(0, response.errorCode);
        QueryTable goods = response.table.findByName("210");
        // A column is found by its original id, 242, or by field name, Count, both at index 1; an
        // unknown id gives -1.
        assertEquals(1, goods.indexOfColumn("242"));
        assertEquals(1, goods.indexOfColumn("Count"));
        assertEquals(-1, goods.indexOfColumn("53"));
        assertFalse(goods.allRowsEmpty());
        // Table 217 has two columns with no values, so all its rows count as empty.
        assertTrue(response.table.findByName("217").allRowsEmpty());
        // A head not in the answer gives null.
        assertNull(response.table.findByName("218"));
        assertFalse(response.table.isEmpty());
    }
}
