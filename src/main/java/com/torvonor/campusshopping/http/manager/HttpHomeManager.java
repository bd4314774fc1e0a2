/*
 * Loads the home screen with two POSTs that carry no parameters. The first fetches banner images
 * from app/pub/imgList and parses them as AdsImage. The second fetches the home goods from
 * app/goods/goodsindex and parses them as HomeGoodsIndex. Each path is resolved against the host
 * with URLs.getWebHostUrl.
 */
package com.torvonor.campusshopping.http.manager;

import com.torvonor.campusshopping.AppException;
import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.bean.AdsImage;
import com.torvonor.campusshopping.bean.HomeGoodsIndex;
import com.torvonor.campusshopping.http.HttpUtils;
import com.torvonor.campusshopping.util.URLs;

/**
 * 
 * @project CampusShopping 
 * @class HttpHomeManager
 * @description 首页http请求管理器
 */
public class HttpHomeManager {
	public static AdsImage homeAds(MyApplication appContext) throws AppException {
		String homeAdsURL = URLs.getWebHostUrl(appContext, "app/pub/imgList");
		return AdsImage.parse(HttpUtils.postByHttpClient(appContext,homeAdsURL));
	}
	
	/**
	 * 商品首页信息获取
	 * @param appContext
	 * @return
	 * @throws AppException
	 */
	public static HomeGoodsIndex homeGetGoods(MyApplication appContext) throws AppException {
		String goodsIndexURL = URLs.getWebHostUrl(appContext, "app/goods/goodsindex");
		return HomeGoodsIndex.parse(HttpUtils.postByHttpClient(appContext,goodsIndexURL));
	}
}
