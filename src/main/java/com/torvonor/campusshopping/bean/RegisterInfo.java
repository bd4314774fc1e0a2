/*
 * Carries sign-up input through its setters and, through parse, the server's reply to it.
 */
package com.torvonor.campusshopping.bean;

import com.google.gson.Gson;

/**
 * 注册: 既是请求(只提交本类声明的字段)也是应答(status/message在父类)。
 */
public class RegisterInfo extends BaseHttpInfo {
	/**
	 * All input fields are Strings and stay null until set; floorId is text, not a number.
	 */
	private String room;
	private String nickname;
	private String password;
	private String mobile;
	private String floorId;
	private String address;

	public String getRoom() {
		return room;
	}
	public void setRoom(String room) {
		this.room = room;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getFloorId() {
		return floorId;
	}
	public void setFloorId(String floorId) {
		this.floorId = floorId;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Builds a new instance from the reply. Any input field the reply lacks is null there, and
	 * status and message come from BaseHttpInfo.
	 */
	public static RegisterInfo parse(String jstring){
		Gson gson=new Gson();
		RegisterInfo info=gson.fromJson(jstring, RegisterInfo.class);
		return info;
	}
}
