/*
 * Turns a JSON body into a token and command pair with Gson.
 */
package core.webserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class CommandRequest 
{
	@SerializedName("token")
	public String token;
	
	@SerializedName("command")
	public String command;
	
	public static CommandRequest parse(String json)
	{
		CommandRequest command;

		try 
		{
			// Pretty printing only affects output, so it has no effect on this parse.
			Gson serializer = new GsonBuilder().setPrettyPrinting().create();
			command = serializer.fromJson(json, CommandRequest.class);
		} 
		catch (Exception e) 
		{
			// Malformed JSON or any other parse error gives null instead of an exception, so
			// callers must check for null.
			command = null;
		}
		
		return command;
	}
}
