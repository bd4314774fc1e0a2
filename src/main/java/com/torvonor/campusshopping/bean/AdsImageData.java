/*
 * Read-only ad entry with no setters, so only Gson parsing fills its fields.
 */
package com.torvonor.campusshopping.bean;

/**
 * 首页轮播广告: LinkUrl为点击后打开的分类id(文本, 可为空), adimage为图片完整URL。
 */
public class AdsImageData {
	private String LinkUrl;
	private String adimage;

	public String getLinkUrl() {
		return LinkUrl;
	}
	public String getAdimage() {
		return adimage;
	}
}
