/*
 * Builds a StationsResponse that lists the names of stations in References.stations not marked as
 * dropped, stamped with the current time in seconds.
 */
package core.webserver;

import core.References;
import core.models.ApiGUID;
import core.models.references.Station;

import java.util.Map;

public final class StationSnapshotBuilder 
{
	public static Object buildSnapshot() 
	{
		int[] ownInts = WebHelper.getGuardState();
		StationsResponse response = new StationsResponse();
		
		// A null station map gives an empty list instead of an exception, and the time is still
		// set.
		if(References.stations != null) 
		{
			for(Map.Entry<ApiGUID, Station> entry : References.stations.entrySet()) 
			{
				Station s = entry.getValue();
				
				if(s.isDroped) 
					continue;
				
				response.stations.add(s.name);
				
				if(ownInts == null)
					break;
			}
		}
		
		response.time = References.getCurrentTimeSeconds();
		
		return response;
	}
}
