package com.torvonor.campusshopping.bean;

import com.google.gson.Gson;

public class AddrInfo2 extends BaseHttpInfo {
	private AddrInfoData[] data;

	public AddrInfoData[] getData() {
		return data;
	}

	public static AddrInfo2 parse(String jstring){
		Gson gson=new Gson();
		AddrInfo2 info=gson.fromJson(jstring, AddrInfo2.class);
		return info;
	}
}
