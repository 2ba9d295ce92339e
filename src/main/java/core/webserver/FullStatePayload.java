/*
 * Gson-mapped full state of a station: its orders, two guid lists (sortList, removedList) and the
 * overload notice. The constructor fills both lists with empty arrays and creates the additionals,
 * so these serialize as empty values rather than being left out.
 */
package core.webserver;

import com.google.gson.annotations.SerializedName;

import core.models.ApiGUID;
import core.models.OrderList;

public class FullStatePayload
{
	@SerializedName("orders")
	public OrderList orders;

	@SerializedName("sortList")
	public ApiGUID[] sortList;
	
	@SerializedName("removedList")
	public ApiGUID[] removedList;
	
	@SerializedName("additionals")
	public ListAdditionals additionals;
	
	public FullStatePayload()
	{
		String session = SessionState.getSession();
		
		this.additionals = new ListAdditionals();
		this.sortList = new ApiGUID[0];
		this.removedList = new ApiGUID[0];
		
		if(session == null)
			core.models.dbsql.base.SQLQuery.setReady(!core.models.dbsql.base.SQLQuery.isClosed());
	}
	
	/**
	 * Inner class; gson writes its fields under the overload keys, not under their Java names.
	 */
	public class ListAdditionals
	{
		@SerializedName("overloadMode")
		public boolean hasMessage;
		
		@SerializedName("overloadText")
		public String message;
		
		@SerializedName("overloadStyles")
		public int[] styles;
	}
}
