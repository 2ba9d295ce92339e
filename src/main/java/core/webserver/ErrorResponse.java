/*
 * Gson shape for an error reply, serialized as an error object holding a code, which starts at 0,
 * and a message.
 */
package core.webserver;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse
{
	@SerializedName("error")
	public ErrorDetails error = new ErrorDetails();
	
	public class ErrorDetails
	{
		@SerializedName("code")
		public int code = 0;
		
		@SerializedName("message")
		public String message;
	}
}
