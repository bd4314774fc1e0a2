/*
 * Parses a shop's category reply; data is an array of CategoryData, null when the key is absent.
 */
package com.torvonor.campusshopping.bean;

import com.google.gson.Gson;

public class ShopCategoryInfo extends BaseHttpInfo {
	private CategoryData[] data;

	public CategoryData[] getData() {
		return data;
	}

	public static ShopCategoryInfo parse(String jstring){
		Gson gson=new Gson();
		ShopCategoryInfo info=gson.fromJson(jstring, ShopCategoryInfo.class);
		return info;
	}
}
