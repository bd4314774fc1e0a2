/*
 * Parses a favorite/like reply that carries only the shared status fields.
 */
package com.torvonor.campusshopping.bean;

import com.google.gson.Gson;

public class FavLike extends BaseHttpInfo {
	public static FavLike parse(String jstring){
		Gson gson=new Gson();
		FavLike info=gson.fromJson(jstring, FavLike.class);
		return info;
	}
}
