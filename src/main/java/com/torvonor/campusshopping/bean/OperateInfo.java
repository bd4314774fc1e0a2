/*
 * Parses a generic operation reply that carries only status, message, error code and page.
 */
package com.torvonor.campusshopping.bean;

import com.google.gson.Gson;

public class OperateInfo extends BaseHttpInfo {
	public static OperateInfo parse(String jstring){
		Gson gson=new Gson();
		OperateInfo info=gson.fromJson(jstring, OperateInfo.class);
		return info;
	}
}
