/*
 * Gson payload that pairs an order list with extra display fields under the key additionals.
 */
package core.webserver;

import com.google.gson.annotations.SerializedName;

import core.models.OrderList;

public class OrdersPayload
{
	@SerializedName("orders")
	public OrderList orders;

	@SerializedName("additionals")
	public OrdersAdditionals additionals;
	
	/**
	 * Always creates additionals, so it serializes as an object instead of being omitted; orders
	 * stays null until set. When SQLQuery.isReady() is true, the shared SessionState session is
	 * reset to an empty string.
	 */
	public OrdersPayload()
	{
		String session = SessionState.getSession();
		
		this.additionals = new OrdersAdditionals();
		
		if(core.models.dbsql.base.SQLQuery.isReady())
			SessionState.setSession("");
	}
	
	public class OrdersAdditionals
	{
		/**
		 * The JSON keys use the overload names, not these Java field names.
		 */
		@SerializedName("overloadMode")
		public boolean hasMessage;
		
		@SerializedName("overloadStyles")
		public int[] styles;
		
		@SerializedName("overloadText")
		public String message;
	}
}
