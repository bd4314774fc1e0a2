/*
 * Groups one AdImage with goods held both as an array, goods, and as a List, data; the two are set
 * separately and nothing here keeps them in step, so either may be null while the other holds
 * items.
 */
package com.torvonor.campusshopping.bean;

import java.util.List;

public class HomeGoodsIndexData {
	private AdImage adimage;
	private GoodsInfoData[] goods;
	private List<GoodsInfoData> data;
	public AdImage getAdimage() {
		return adimage;
	}
	public void setAdimage(AdImage adimage) {
		this.adimage = adimage;
	}
	public GoodsInfoData[] getGoods() {
		return goods;
	}
	public void setGoods(GoodsInfoData[] goods) {
		this.goods = goods;
	}
	public List<GoodsInfoData> getData() {
		return data;
	}
	public void setData(List<GoodsInfoData> data) {
		this.data = data;
	}
	
}
