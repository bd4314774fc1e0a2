/*
 * Parses an order list reply; each array entry is one MyOrderData with its nested goods.
 */
package com.torvonor.campusshopping.bean;

import com.google.gson.Gson;

public class MyOrderHttpInfo extends BaseHttpInfo {
	private MyOrderData[] data;

	public MyOrderData[] getData() {
		return data;
	}

	public static MyOrderHttpInfo parse(String jstring){
		Gson gson=new Gson();
		MyOrderHttpInfo info=gson.fromJson(jstring, MyOrderHttpInfo.class);
		return info;
	}
}
