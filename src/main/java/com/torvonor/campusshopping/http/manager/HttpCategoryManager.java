/*
 * Requests category data from the server. categoryList sends a POST with no parameters to the
 * sort-navigation path and parses the reply as CategoryHttpInfo. categoryGoodsList posts the
 * getter-backed fields of a CategoryParams, plus the logged-in user id, through HttpUtils.post and
 * parses the reply as CategoryGoodsHttpInfo.
 */
package com.torvonor.campusshopping.http.manager;

import com.torvonor.campusshopping.AppException;
import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.bean.CategoryGoodsHttpInfo;
import com.torvonor.campusshopping.bean.CategoryHttpInfo;
import com.torvonor.campusshopping.bean.CategoryParams;
import com.torvonor.campusshopping.http.HttpUtils;
import com.torvonor.campusshopping.util.URLs;

/**
 * 
 * @project CampusShopping
 * @class HttpCategoryManager
 * @description 分类http请求管理器
 */
public class HttpCategoryManager {
	/**
	 * @param appContext
	 * @return
	 * @throws AppException
	 */
	public static CategoryHttpInfo categoryList(MyApplication appContext)
			throws AppException {
		String URL = URLs.getWebHostUrl(appContext, "app/nav/sortNav");
		return CategoryHttpInfo
				.parse(HttpUtils.postByHttpClient(appContext, URL));
	}

	/**
	 * @param appContext
	 * @param cp
	 * @return
	 * @throws AppException
	 */
	public static CategoryGoodsHttpInfo categoryGoodsList(
			MyApplication appContext, CategoryParams cp) throws AppException {
		String URL = URLs.getWebHostUrl(appContext, "app/goods/sortList");
		// Before parsing, HttpUtils.post removes any leading text up to the first '>'.
		return CategoryGoodsHttpInfo.parse(HttpUtils.post(appContext, cp, URL));
	}

}
