/*
 * Parses a category goods reply; data is a GoodsShopData array, null when the reply has no data
 * key.
 */
package com.torvonor.campusshopping.bean;

import com.google.gson.Gson;

public class CategoryGoodsHttpInfo extends BaseHttpInfo {
	private GoodsShopData[] data;

	public GoodsShopData[] getData() {
		return data;
	}

	public static CategoryGoodsHttpInfo parse(String jstring){
		Gson gson=new Gson();
		CategoryGoodsHttpInfo info=gson.fromJson(jstring, CategoryGoodsHttpInfo.class);
		return info;
	}
}
