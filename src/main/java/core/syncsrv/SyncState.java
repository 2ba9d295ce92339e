/*
 * Mutable sync status record; forStatus sets only status, so level stays 2 and the boxed counters
 * and time stay null.
 */
package core.syncsrv;

public class SyncState {
	public static SyncState forStatus(LicenseStatus stat){
		SyncState state = new SyncState();
		state.status = stat;
		return state;
	}
	public LicenseStatus	status;
	public String			lastError;
	public int				level	= 2;
	public String			lastMessage;
	public Integer			retryCount;
	public Integer			maxRetries;
	public Long  lastSyncTime;
}
