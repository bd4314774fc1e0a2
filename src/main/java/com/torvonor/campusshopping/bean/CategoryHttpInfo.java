/*
 * Parses the category reply. Gson fills data as a List of CategoryInfo, using the field's generic
 * type.
 */
package com.torvonor.campusshopping.bean;

import java.util.List;

import com.google.gson.Gson;

public class CategoryHttpInfo extends BaseHttpInfo {
	private List<CategoryInfo> data;

	public List<CategoryInfo> getData() {
		return data;
	}

	public static CategoryHttpInfo parse(String jstring){
		Gson gson=new Gson();
		CategoryHttpInfo info=gson.fromJson(jstring, CategoryHttpInfo.class);
		return info;
	}
}
