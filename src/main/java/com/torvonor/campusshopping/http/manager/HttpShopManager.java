package com.torvonor.campusshopping.http.manager;

import com.torvonor.campusshopping.AppException;
import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.bean.FavLike;
import com.torvonor.campusshopping.bean.ShopCategoryInfo;
import com.torvonor.campusshopping.bean.ShopInfo;
import com.torvonor.campusshopping.http.HttpUtils;
import com.torvonor.campusshopping.util.URLs;

import java.io.File;

/**
 * @项目名称: CampusShopping
 * @类名称: HttpShopManager
 * @类描述: 商家管理http请求
 */
public class HttpShopManager {
	/**
	 * 获取店铺信息
	 * @param appContext
	 * @param userId
	 * @return
	 * @throws AppException
	 */
	public static ShopInfo baseShopInfo(MyApplication appContext, String userId)
			throws AppException {
		// The user id is appended as a path segment, and nothing is posted in the body.
		String shopInfoURL = URLs.getWebHostUrl(appContext, "app/shop/shopUnion")
				+ File.separator + userId;
		return ShopInfo.parse(HttpUtils.postByHttpClient(appContext, shopInfoURL));
	}
	/**
	 * 修改店铺状态
	 * @param appContext
	 * @param userId
	 * @param isEdit
	 * @return
	 * @throws AppException
	 */
	public static ShopInfo shopStatus(MyApplication appContext, String userId, int isEdit)
			throws AppException {
		// Produces .../shopStatus/<userId>/<isEdit>.
		String URL = URLs.getWebHostUrl(appContext, "app/shop/shopStatus")
				+ File.separator + userId + File.separator + isEdit;
		return ShopInfo.parse(HttpUtils.postByHttpClient(appContext, URL));
	}

	/**
	 * 获取店铺分类
	 * @param appContext
	 * @param userId
	 * @return
	 * @throws AppException
	 */
	public static ShopCategoryInfo shopCategory(MyApplication appContext, String userId)
			throws AppException {
		String shopCategoryURL = URLs.getWebHostUrl(appContext, "app/shop/shopCategory")
				+ File.separator + userId;
		return ShopCategoryInfo.parse(HttpUtils.postByHttpClient(appContext, shopCategoryURL));
	}
	/**
	 * 关注店铺相关处理
	 * @param appContext
	 * @param userId
	 * @param shopOwnerId
	 * @param type
	 * @return
	 * @throws AppException
	 */
	public static FavLike favLike(MyApplication appContext, String userId,
			String shopOwnerId, int type) throws AppException {
		String favLikeURL = null;
		// Type 1 adds, 2 removes and 3 checks the attention record via /userId/shopOwnerId. Any
		// other type leaves the URL null.
		switch (type) {
		case 1:
			favLikeURL = URLs.getWebHostUrl(appContext,
					"app/att/addAtt") + File.separator + userId + File.separator + shopOwnerId;
			break;
		case 2:
			favLikeURL = URLs.getWebHostUrl(appContext,
					"app/att/delAtt") + File.separator + userId + File.separator + shopOwnerId;
			break;
		case 3:
			favLikeURL = URLs.getWebHostUrl(appContext,
					"app/att/isAtt") + File.separator + userId + File.separator + shopOwnerId;
			break;
		} 
		try {
			return FavLike
					.parse(HttpUtils.postByHttpClient(appContext, favLikeURL));
		} catch (Exception e) {
			// AppException is rethrown unchanged. Any other failure becomes a network
			// AppException.
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
	}

}
