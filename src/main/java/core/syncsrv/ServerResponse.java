/*
 * Holds a sync server reply, mapping status and raw by their JSON names; isValid checks only the
 * reference for null, not status or error.
 */
package core.syncsrv;

import com.google.gson.annotations.SerializedName;

/**
 * Wrapper for response from Synchronizer.
 */
public class ServerResponse {
  @SerializedName("status")
  public SyncTypes.Status status;
  @SerializedName("raw")
  public Object rawResponse;
  public SyncErrorEvent.ErrorInfo error;
  public TypedEntryList params;

  public static boolean isValid(ServerResponse response) {
    return response != null;
  }
}
