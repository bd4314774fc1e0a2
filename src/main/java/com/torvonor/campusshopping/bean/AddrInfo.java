/*
 * Parses a single-address reply with Gson. fromJson returns null for null or empty input and
 * throws on malformed JSON.
 */
package com.torvonor.campusshopping.bean;

import com.google.gson.Gson;

public class AddrInfo extends BaseHttpInfo {
	private AddrInfoData data;

	public AddrInfoData getData() {
		return data;
	}

	public static AddrInfo parse(String jstring){
		Gson gson=new Gson();
		AddrInfo info=gson.fromJson(jstring, AddrInfo.class);
		return info;
	}
}
