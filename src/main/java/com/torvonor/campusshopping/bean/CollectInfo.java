/*
 * Parses the collection reply. Each array entry is one CollectInfoData row, and data is null when
 * the key is absent.
 */
package com.torvonor.campusshopping.bean;

import com.google.gson.Gson;

public class CollectInfo extends BaseHttpInfo {
	private CollectInfoData[] data;

	public CollectInfoData[] getData() {
		return data;
	}

	public static CollectInfo parse(String jstring){
		Gson gson=new Gson();
		CollectInfo info=gson.fromJson(jstring, CollectInfo.class);
		return info;
	}
}
