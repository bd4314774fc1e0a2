/*
 * Parses the profile update reply; only the shared status fields are read.
 */
package com.torvonor.campusshopping.bean;

import com.google.gson.Gson;

public class UserUpdateInfo extends BaseHttpInfo {
	public static UserUpdateInfo parse(String jstring){
		Gson gson=new Gson();
		UserUpdateInfo info=gson.fromJson(jstring, UserUpdateInfo.class);
		return info;
	}
}
