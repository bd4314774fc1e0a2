/*
 * Mutable holder for one password change, filled through setters before it is submitted.
 */
package com.torvonor.campusshopping.bean;

/**
 * 修改密码请求(HttpUtils.post按字段名提交), 两个密码均为32位MD5。
 */
public class ChangePasswordRequest {
	/**
	 * An int, so it reads 0 until setUserId is called.
	 */
	private int userId;
	private String oldPassword;
	private String password;

	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getOldPassword() {
		return oldPassword;
	}
	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
}
