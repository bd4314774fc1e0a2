/*
 * Describes one shop: ids, user name, shop name, logo, timing and rate values, dormitory, room and
 * address, a union flag and an open status. Each accessor stores or returns its field unchanged,
 * with no checks or defaults.
 */
package com.torvonor.campusshopping.bean;

public class ShopInfoData {
	private String shopId;
	private String UserId;
	private String UserName;
	private String ShopName;
	
	private String shoplogo;
	/**
	 * DeTime is an int while AverageTime and GoodsRate are Strings, so only DeTime can take part
	 * in arithmetic without parsing; if never set it reads 0.
	 */
	private int DeTime;
	private String AverageTime;
	private String GoodsRate;
	private String Dormitory;
	private String RoomNum;
	private String address;
	/**
	 * IsUnion and OpenStatus use the same types as in GoodsInfoData, a String flag and an int, so
	 * values copied between the two need no conversion.
	 */
	private String IsUnion;
	private int OpenStatus;
	
	public String getShopId() {
		return shopId;
	}
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
	public String getIsUnion() {
		return IsUnion;
	}
	public void setIsUnion(String isUnion) {
		IsUnion = isUnion;
	}
	public int getOpenStatus() {
		return OpenStatus;
	}
	public void setOpenStatus(int openStatus) {
		OpenStatus = openStatus;
	}
	public String getDormitory() {
		return Dormitory;
	}
	public void setDormitory(String dormitory) {
		Dormitory = dormitory;
	}
	public String getRoomNum() {
		return RoomNum;
	}
	public void setRoomNum(String roomNum) {
		RoomNum = roomNum;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getShoplogo() {
		return shoplogo;
	}
	public void setShoplogo(String shoplogo) {
		this.shoplogo = shoplogo;
	}
	public String getAverageTime() {
		return AverageTime;
	}
	public void setAverageTime(String averageTime) {
		AverageTime = averageTime;
	}
	public int getDeTime() {
		return DeTime;
	}
	public void setDeTime(int deTime) {
		DeTime = deTime;
	}
	public String getGoodsRate() {
		return GoodsRate;
	}
	public void setGoodsRate(String goodsRate) {
		GoodsRate = goodsRate;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getShopName() {
		return ShopName;
	}
	public void setShopName(String shopName) {
		ShopName = shopName;
	}
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	
	
}
