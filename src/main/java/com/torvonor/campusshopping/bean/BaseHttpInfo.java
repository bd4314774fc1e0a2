/*
 * Shared reply fields without setters. Only Gson fills them, and any key missing from the reply
 * leaves its field null.
 */
package com.torvonor.campusshopping.bean;

/**
 * 服务端应答的公共外壳: {"status":"success"|"error","message":..,"errorCode":..,"page":{..}}。
 * 各应答bean继承它并加上自己的data字段; Gson也会填充父类的字段。
 */
public class BaseHttpInfo {
	private String status;
	private String message;
	private String errorCode;
	private Page page;

	public String getStatus() {
		return status;
	}
	public String getMessage() {
		return message;
	}
	public String getErrorCode() {
		return errorCode;
	}
	public Page getPage() {
		return page;
	}
}
