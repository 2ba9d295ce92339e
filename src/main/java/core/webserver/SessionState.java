/*
 * Holds one process-wide session string, set to empty on class load if it is null, plus a
 * Gson-mapped data field on each instance.
 */
package core.webserver;

import com.google.gson.annotations.SerializedName;

public class SessionState 
{		
	private static String session;
	
	static
	{
		if(getSession() == null)
			setSession("");
	}
	
	@SerializedName("data")
	public Object data;

	public static String getSession() {
		return session;
	}

	public static void setSession(String session) {
		SessionState.session = session;
	}
}
