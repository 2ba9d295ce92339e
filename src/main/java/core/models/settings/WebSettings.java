/*
 * Holds a server address and a web port for Gson, and sameAs compares both values.
 */
package core.models.settings;

import com.google.gson.annotations.SerializedName;

public  class WebSettings {
    @SerializedName(value = "kuPNM4h1g7XLra/IdCByROSXFOxxOVxt4bfJNSpje6f8hxAaxBhlobJ0UWWkTXV3")
    public String serverAddress;;

    @SerializedName(value = "tVBPgBID+0WdOMgyCe/W6Vuk8+6yO8SpyCnYUunomzA=")
    public int webServerPort;

    /**
     * sameAs does not override equals, so collections and Object.equals still use identity. A null
     * address matches only another null, and the ports must be equal.
     */
    public boolean sameAs(WebSettings other) {
        if (other == null) {
            return false;
        }
        if (other.getClass() != this.getClass()) {
            return false;
        }
        return (this.serverAddress == null ?
                other.serverAddress == null :
                this.serverAddress.equals(other.serverAddress)) &&
                this.webServerPort == other.webServerPort;
    }


}
