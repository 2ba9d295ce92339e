/*
 * Gson model of a stored-procedure call: procedure name, login credentials and the list of input
 * parameter blocks.
 */
package core.shtable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProcRequest {
    @SerializedName("procName")
    public String procName;
    @SerializedName("userName")
    public String userName;
    @SerializedName("password")
    public String password;

    /**
     * Serialized under the capitalized key "Input". The constructor creates the list empty, so
     * callers can add blocks right away.
     */
    @SerializedName("Input")
    public ArrayList<QueryParams> input;

    public ProcRequest() {
        input = new ArrayList<>();
    }

}
