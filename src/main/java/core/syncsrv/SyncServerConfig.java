package core.syncsrv;

import com.google.gson.annotations.SerializedName;

/**
 * Server configuration class. Contains connection details of the remote sync server.
 */
public class SyncServerConfig {
  @SerializedName("host")
  public String host;
  @SerializedName("port")
  public int port;
  @SerializedName("anchors")
  public String [] anchors;
  @SerializedName("guid")
  public String guid;
}
