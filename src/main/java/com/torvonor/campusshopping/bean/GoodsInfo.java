/*
 * Parses a goods reply whose data is a List of GoodsInfoData; data is null when the key is absent.
 */
package com.torvonor.campusshopping.bean;

import java.util.List;

import com.google.gson.Gson;

public class GoodsInfo extends BaseHttpInfo {
	private List<GoodsInfoData> data;

	public List<GoodsInfoData> getData() {
		return data;
	}

	public static GoodsInfo parse(String jstring){
		Gson gson=new Gson();
		GoodsInfo info=gson.fromJson(jstring, GoodsInfo.class);
		return info;
	}
}
