/*
 * Parses the order-count reply. The counts arrive inside an array of OrderNumberInfo, not as a
 * single object.
 */
package com.torvonor.campusshopping.bean;

import com.google.gson.Gson;

public class OrderNumberParser extends BaseHttpInfo {
	private OrderNumberInfo[] data;

	public OrderNumberInfo[] getData() {
		return data;
	}

	public static OrderNumberParser parse(String jstring){
		Gson gson=new Gson();
		OrderNumberParser info=gson.fromJson(jstring, OrderNumberParser.class);
		return info;
	}
}
