/*
 * Parses the home goods reply into a List of HomeGoodsIndexData; Gson returns null for an empty
 * string.
 */
package com.torvonor.campusshopping.bean;

import java.util.List;

import com.google.gson.Gson;

public class HomeGoodsIndex extends BaseHttpInfo {
	private List<HomeGoodsIndexData> data;

	public List<HomeGoodsIndexData> getData() {
		return data;
	}

	public static HomeGoodsIndex parse(String jstring){
		Gson gson=new Gson();
		HomeGoodsIndex info=gson.fromJson(jstring, HomeGoodsIndex.class);
		return info;
	}
}
