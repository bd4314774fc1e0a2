/*
 * Parses a reply whose data is an array of addresses; data is null when the key is absent.
 */
package com.torvonor.campusshopping.bean;

import com.google.gson.Gson;

public class AddrListInfo extends BaseHttpInfo {
	private AddrInfoData[] data;

	public AddrInfoData[] getData() {
		return data;
	}

	public static AddrListInfo parse(String jstring){
		Gson gson=new Gson();
		AddrListInfo info=gson.fromJson(jstring, AddrListInfo.class);
		return info;
	}
}
