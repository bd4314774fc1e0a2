/*
 * Parses a shop reply into a List of ShopInfoData. Unlike the sibling replies, setData lets code
 * replace that list.
 */
package com.torvonor.campusshopping.bean;

import java.util.List;

import com.google.gson.Gson;

public class ShopInfo extends BaseHttpInfo {
	private List<ShopInfoData> data;

	public List<ShopInfoData> getData() {
		return data;
	}
	public void setData(List<ShopInfoData> data) {
		this.data = data;
	}

	public static ShopInfo parse(String jstring){
		Gson gson=new Gson();
		ShopInfo info=gson.fromJson(jstring, ShopInfo.class);
		return info;
	}
}
