/*
 * Gson holder that maps the JSON keys time, command and params, keeping params as an unparsed
 * JsonElement tree.
 */
package core.webserver;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class CommandEnvelope 
{
	@SerializedName("time")
	public long time;
	
	@SerializedName("command")
	public String command;
	
	@SerializedName("params")
	public JsonElement params;
}
