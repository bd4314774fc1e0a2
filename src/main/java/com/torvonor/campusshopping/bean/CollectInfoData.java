/*
 * Read-only entry filled by Gson. One class serves both saved goods and followed shops, so fields
 * of the other kind stay null.
 */
package com.torvonor.campusshopping.bean;

/**
 * 收藏的商品或关注的店铺一行; goodsImg与UserIco为完整URL。
 */
public class CollectInfoData {
	/**
	 * Ids and price are Strings; Gson reads a JSON number given for them as its text.
	 */
	private String GoodsId;
	private String goodsImg;
	private String GoodsName;
	private String GoodsPrice;
	private String ShopName;
	private String IsUnion;
	private String ShopId;
	private String UserIco;
	private String Shopaddress;
	private int OpenStatus;

	public String getGoodsId() {
		return GoodsId;
	}
	public String getGoodsImg() {
		return goodsImg;
	}
	public String getGoodsName() {
		return GoodsName;
	}
	public String getGoodsPrice() {
		return GoodsPrice;
	}
	public String getShopName() {
		return ShopName;
	}
	public String getIsUnion() {
		return IsUnion;
	}
	public String getShopId() {
		return ShopId;
	}
	public String getUserIco() {
		return UserIco;
	}
	public String getShopaddress() {
		return Shopaddress;
	}
	public int getOpenStatus() {
		return OpenStatus;
	}
}
