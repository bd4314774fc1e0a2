/*
 * Fetches product details and manages favourite goods. goodsInfo adds the goods id to the path,
 * and favLike picks its endpoint from the type argument. Both send POSTs with no body parameters.
 * Both rethrow an AppException unchanged and wrap any other failure with AppException.network.
 */
package com.torvonor.campusshopping.http.manager;

import com.torvonor.campusshopping.AppException;
import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.bean.FavLike;
import com.torvonor.campusshopping.bean.GoodsInfo;
import com.torvonor.campusshopping.http.HttpUtils;
import com.torvonor.campusshopping.util.URLs;

import java.io.File;

/**
 * 
 * @project CampusShopping
 * @class HttpProductManager
 * @description 商品相关获取
 */
public class HttpProductManager {
	public static GoodsInfo goodsInfo(MyApplication appContext, int id)
			throws AppException {
		// For example, id 42 gives the path ".../app/goods/goodsInfo/42".
		String goodsInfoURL = URLs.getWebHostUrl(appContext,
				"app/goods/goodsInfo") + File.separator + id;
		GoodsInfo info = null;
		try {
			info = GoodsInfo.parse(HttpUtils.postByHttpClient(appContext,
					goodsInfoURL));
		} catch (Exception e) {
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
		return info;
	}

	public static FavLike favLike(MyApplication appContext, String userId,
			String goodsId, int type) throws AppException {
		String favLikeURL = null;
		// Type 1 adds, 2 removes and 3 queries the favourite via path /userId/goodsId. Any other
		// type leaves the URL null.
		switch (type) {
		case 1:
			favLikeURL = URLs.getWebHostUrl(appContext,
					"app/goods/addFav") + File.separator + userId + File.separator + goodsId;
			break;
		case 2:
			favLikeURL = URLs.getWebHostUrl(appContext,
					"app/goods/delFav") + File.separator + userId + File.separator + goodsId;
			break;
		case 3:
			favLikeURL = URLs.getWebHostUrl(appContext,
					"app/goods/isFav") + File.separator + userId + File.separator + goodsId;
			break;
		} 
		try {
			return FavLike
					.parse(HttpUtils.postByHttpClient(appContext, favLikeURL));
		} catch (Exception e) {
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
	}
}
