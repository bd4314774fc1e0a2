/*
 * Parses a reply whose data is an array of OrderTimeData; data is null when the key is absent.
 */
package com.torvonor.campusshopping.bean;

import com.google.gson.Gson;

public class OrderTimeInfo extends BaseHttpInfo {
	private OrderTimeData[] data;

	public OrderTimeData[] getData() {
		return data;
	}

	public static OrderTimeInfo parse(String jstring){
		Gson gson=new Gson();
		OrderTimeInfo info=gson.fromJson(jstring, OrderTimeInfo.class);
		return info;
	}
}
