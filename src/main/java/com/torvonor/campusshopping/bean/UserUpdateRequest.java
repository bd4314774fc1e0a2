/*
 * Mutable profile update request; each field is a String set on its own.
 */
package com.torvonor.campusshopping.bean;

/**
 * 修改用户信息请求(HttpUtils.post按字段名提交), 未设置(null)的字段不发送。
 */
public class UserUpdateRequest {
	/**
	 * All fields start null, so an instance where only setNickname ran carries just the nickname.
	 */
	private String floorId;
	private String address;
	private String nickname;
	private String trueName;
	private String cardId;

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
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getTrueName() {
		return trueName;
	}
	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}
	public String getCardId() {
		return cardId;
	}
	public void setCardId(String cardId) {
		this.cardId = cardId;
	}
}
