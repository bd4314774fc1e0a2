/*
 * Holds one order as read from JSON by parse, mixing buyer contact and address, ids, amounts,
 * goods details and status codes. Most fields are public and also have accessors; Gson fills the
 * fields directly, so the accessors that transform values, getOrderStatus, getUnit and
 * getbGoodsId, change only what callers see, never what is stored.
 */
package com.torvonor.campusshopping.bean;

import com.google.gson.Gson;

public class OrderInfoData {
	public String Amount;
	
	public String getAmount() {
		return Amount;
	}
	public void setAmount(String amount) {
		Amount = amount;
	}
	public String userName;
	public String mobile;
	public String fullAddress;
	public String bGoodsId;
	public String Unit;
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getFullAddress() {
		return fullAddress;
	}
	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}
	/**
	 * When Gson reads JSON that lacks a key, an int field stays 0 and a String field stays null,
	 * so an OrderId of 0 may mean the id was absent.
	 */
	public int OrderId;
	public String CreateTime;
	public String OrderNO;
	public String OrderAmount;
	public String OrderStatus;
	public int TransportStatus;
	public int IsDel;
	public int UserId;
	public int AddressId;
	public int ShopId;
	public String GoodsName;
	public int GoodsId;
	public String GoodsPrice;
	public String Message;
	public String goodsImg;
	public String Imagesufix;
	
	public String getImagesufix() {
		return Imagesufix;
	}
	public void setImagesufix(String imagesufix) {
		Imagesufix = imagesufix;
	}
	public String getGoodsName() {
		return GoodsName;
	}
	public void setGoodsName(String goodsName) {
		GoodsName = goodsName;
	}
	public int getOrderId() {
		return OrderId;
	}
	public String getGoodsImg() {
		return goodsImg;
	}
	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}
	public void setOrderId(int orderId) {
		OrderId = orderId;
	}
	public String getOrderNO() {
		return OrderNO;
	}
	public void setOrderNO(String orderNO) {
		OrderNO = orderNO;
	}
	public String getOrderAmount() {
		return OrderAmount;
	}
	public void setOrderAmount(String orderAmount) {
		OrderAmount = orderAmount;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	/**
	 * Returns a text label for the stored status. Transport 0 gives not shipped; 1 gives
	 * received when the stored value is "3" and shipped otherwise. Other transport values give the
	 * stored value.
	 */
	public String getOrderStatus() {
		switch (getTransportStatus()) {
		case 0:
			return "未发货";
		case 1:
			// Reads the OrderStatus field directly, so when TransportStatus is 1 it must be
			// non-null for equals to run.
			if (OrderStatus.equals("3")) {
				return "已收货";
			} else {
				return "已发货";
			}

		default:
			break;
		} 
		return OrderStatus;
	}
	public void setOrderStatus(String orderStatus) {
		OrderStatus = orderStatus;
	}
	public int getTransportStatus() {
		return TransportStatus;
	}
	public void setTransportStatus(int transportStatus) {
		TransportStatus = transportStatus;
	}
	public int getIsDel() {
		return IsDel;
	}
	public void setIsDel(int isDel) {
		IsDel = isDel;
	}
	public int getUserId() {
		return UserId;
	}
	public void setUserId(int userId) {
		UserId = userId;
	}
	public int getAddressId() {
		return AddressId;
	}
	public void setAddressId(int addressId) {
		AddressId = addressId;
	}
	public int getShopId() {
		return ShopId;
	}
	public void setShopId(int shopId) {
		ShopId = shopId;
	}
	public String getUnit() {
		// Returns an empty string in place of null so the unit can be joined to other text without
		// a null check; getbGoodsId follows the same rule.
		return Unit==null?"":Unit;
	}
	public void setUnit(String unit) {
		Unit = unit;
	}
	public String getGoodsPrice() {
		return GoodsPrice;
	}
	public void setGoodsPrice(String goodsPrice) {
		GoodsPrice = goodsPrice;
	}
	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		Message = message;
	}
	public int getGoodsId() {
		return GoodsId;
	}
	public void setGoodsId(int goodsId) {
		GoodsId = goodsId;
	}
	public String getbGoodsId() {
		return bGoodsId==null?"":bGoodsId;
	}
	public void setbGoodsId(String bGoodsId) {
		this.bGoodsId = bGoodsId;
	}
	/**
	 * Builds a new Gson on each call and maps JSON keys to fields by exact name, so keys must
	 * match spellings such as OrderNO or goodsImg, case included; keys with no matching field are
	 * ignored and malformed JSON makes Gson throw a JsonSyntaxException.
	 */
	public static OrderInfoData parse(String jstring){
        Gson gson=new Gson();
        OrderInfoData info=gson.fromJson(jstring, OrderInfoData.class);
        return info;
	} 
	
}
