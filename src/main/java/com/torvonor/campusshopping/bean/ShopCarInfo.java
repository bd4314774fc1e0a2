/*
 * Plain mutable cart row with a getter and setter for every column, so each field can be stored
 * and restored one to one.
 */
package com.torvonor.campusshopping.bean;

/**
 * 购物车一行, 由ShopCarProvider按getX/setX存入同名表ShopCarInfo(每个用户每件商品一行)。
 */
public class ShopCarInfo {
	/**
	 * UserId and GoodsId together pick the row. Both are ints and read 0 until set.
	 */
	private int UserId;
	private int GoodsId;
	private String GoodsName;
	/**
	 * The price is text, unlike GoodsNum, so any total must parse it first.
	 */
	private String GoodsPrice;
	private int GoodsNum;
	private String GoodsUnit;
	/**
	 * The image address and shop fields are copies kept with the row.
	 */
	private String GoodsImgUrl;
	private String ShopId;
	private String ShopName;

	public int getUserId() {
		return UserId;
	}
	public void setUserId(int userId) {
		UserId = userId;
	}
	public int getGoodsId() {
		return GoodsId;
	}
	public void setGoodsId(int goodsId) {
		GoodsId = goodsId;
	}
	public String getGoodsName() {
		return GoodsName;
	}
	public void setGoodsName(String goodsName) {
		GoodsName = goodsName;
	}
	public String getGoodsPrice() {
		return GoodsPrice;
	}
	public void setGoodsPrice(String goodsPrice) {
		GoodsPrice = goodsPrice;
	}
	public int getGoodsNum() {
		return GoodsNum;
	}
	public void setGoodsNum(int goodsNum) {
		GoodsNum = goodsNum;
	}
	public String getGoodsUnit() {
		return GoodsUnit;
	}
	public void setGoodsUnit(String goodsUnit) {
		GoodsUnit = goodsUnit;
	}
	public String getGoodsImgUrl() {
		return GoodsImgUrl;
	}
	public void setGoodsImgUrl(String goodsImgUrl) {
		GoodsImgUrl = goodsImgUrl;
	}
	public String getShopId() {
		return ShopId;
	}
	public void setShopId(String shopId) {
		ShopId = shopId;
	}
	public String getShopName() {
		return ShopName;
	}
	public void setShopName(String shopName) {
		ShopName = shopName;
	}
}
