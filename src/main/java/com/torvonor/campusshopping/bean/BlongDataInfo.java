/*
 * Read-only entry filled by Gson. Its price is kept as text, not as a number.
 */
package com.torvonor.campusshopping.bean;

/**
 * 商品的搭配商品: bGoodsId为其自身的商品id。
 */
public class BlongDataInfo {
	private int bGoodsId;
	private String GoodsName;
	private String bGoodsPrice;

	public int getbGoodsId() {
		return bGoodsId;
	}
	public String getGoodsName() {
		return GoodsName;
	}
	public String getbGoodsPrice() {
		return bGoodsPrice;
	}
}
