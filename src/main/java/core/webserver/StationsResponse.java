/*
 * Gson shape for a station snapshot; the list starts empty, so callers append to it directly.
 */
package core.webserver;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StationsResponse 
{
	@SerializedName("time")
	public long time;
	
	@SerializedName("stations")
	public ArrayList<String> stations = new ArrayList<>();
}
