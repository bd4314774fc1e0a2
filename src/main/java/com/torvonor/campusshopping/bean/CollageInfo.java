/*
 * Parses a reply whose data is a List of DormitoryInfo; data is null when the key is absent.
 */
package com.torvonor.campusshopping.bean;

import java.util.List;

import com.google.gson.Gson;

public class CollageInfo extends BaseHttpInfo {
	private List<DormitoryInfo> data;

	public List<DormitoryInfo> getData() {
		return data;
	}

	public static CollageInfo parse(String jstring){
		Gson gson=new Gson();
		CollageInfo info=gson.fromJson(jstring, CollageInfo.class);
		return info;
	}
}
