/*
 * Mutable login request holding the mobile number and password, both null until their setters run.
 */
package com.torvonor.campusshopping.bean;

/**
 * 登录请求(HttpUtils.post按字段名提交), password为32位小写MD5。
 */
public class LoginData {
	private String mobile;
	private String password;

	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
}
