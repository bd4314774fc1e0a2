/*
 * Parses the login reply. The user record arrives inside a JSON array and is read here as a List
 * of UserBean.
 */
package com.torvonor.campusshopping.bean;

import java.util.List;

import com.google.gson.Gson;

public class LoginHttpInfo extends BaseHttpInfo {
	private List<UserBean> data;

	public List<UserBean> getData() {
		return data;
	}

	public static LoginHttpInfo parse(String jstring){
		Gson gson=new Gson();
		LoginHttpInfo info=gson.fromJson(jstring, LoginHttpInfo.class);
		return info;
	}
}
