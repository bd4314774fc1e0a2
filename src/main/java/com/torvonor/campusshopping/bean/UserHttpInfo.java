/*
 * Parses a reply whose data is one UserBean object, not a list.
 */
package com.torvonor.campusshopping.bean;

import com.google.gson.Gson;

public class UserHttpInfo extends BaseHttpInfo {
	private UserBean data;

	public UserBean getData() {
		return data;
	}

	public static UserHttpInfo parse(String jstring){
		Gson gson=new Gson();
		UserHttpInfo info=gson.fromJson(jstring, UserHttpInfo.class);
		return info;
	}
}
