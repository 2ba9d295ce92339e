/*
 * Holds two nullable integers read from the JSON keys "K" and "J".
 */
package core.syncsrv;

import com.google.gson.annotations.SerializedName;

public class SyncResponse
{
    @SerializedName("K")
    public Integer primary;
    @SerializedName("J")
    public Integer secondary;
}
