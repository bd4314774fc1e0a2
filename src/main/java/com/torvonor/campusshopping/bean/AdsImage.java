/*
 * Parses the carousel ad reply; data keeps the ads in the order the JSON array lists them.
 */
package com.torvonor.campusshopping.bean;

import com.google.gson.Gson;

public class AdsImage extends BaseHttpInfo {
	private AdsImageData[] data;

	public AdsImageData[] getData() {
		return data;
	}

	public static AdsImage parse(String jstring){
		Gson gson=new Gson();
		AdsImage info=gson.fromJson(jstring, AdsImage.class);
		return info;
	}
}
