/*
 * Static entry points for local category and cart storage. Each call asks the application object,
 * cast to BaseApplication, for the provider registered under a bean class, then casts it to the
 * concrete provider type. The Context must therefore belong to an application whose providers
 * include CategoryInfo and ShopCarInfo. Categories are replaced wholesale, while cart rows are
 * added, queried per user and shop, counted and deleted one by one.
 */
package com.torvonor.campusshopping.util;

import android.content.Context;

import com.torvonor.campusshopping.bean.CategoryInfo;
import com.torvonor.campusshopping.bean.ShopCarInfo;
import com.torvonor.campusshopping.persists.BaseApplication;
import com.torvonor.campusshopping.persists.method.CategoryListProvider;
import com.torvonor.campusshopping.persists.method.ShopCarProvider;

import java.util.List;

/**
 * 本地数据库操作：商品分类、购物车（经由MyApplication注册的Provider）
 */
public class DatabaseUtil {

	/**
	 * getApplicationContext lets any Activity or Service context reach the same application-wide
	 * provider.
	 */
	private static CategoryListProvider getCategoryProvider(Context ctx) {
		return (CategoryListProvider) ((BaseApplication) ctx
				.getApplicationContext()).lookupProvider(CategoryInfo.class);
	}

	private static ShopCarProvider getShopCarProvider(Context ctx) {
		return (ShopCarProvider) ((BaseApplication) ctx
				.getApplicationContext()).lookupProvider(ShopCarInfo.class);
	}

	/**
	 * 保存商品分类（替换原有的全部分类）
	 * @param ctx
	 * @param list
	 */
	public static void setCategoryData(Context ctx, List<CategoryInfo> list) {
		CategoryListProvider provider = getCategoryProvider(ctx);
		// The table is cleared before the null check, so passing null empties the stored
		// categories and adds none.
		provider.deleteTable();
		if (list == null) {
			return;
		}
		// Rows are stored one at a time in list order.
		for (CategoryInfo info : list) {
			provider.store(info);
		}
	}

	/**
	 * 按父分类id查询分类（"0"为一级分类）
	 * @param ctx
	 * @param parentId
	 * @return
	 */
	public static List<CategoryInfo> getCategoryData(Context ctx, String parentId) {
		// Matches rows whose ParentId column equals parentId; for example, "0" returns the
		// top-level categories.
		return getCategoryProvider(ctx).findListById("ParentId", parentId);
	}

	/**
	 * 加入购物车（同一用户的同一商品数量累加）
	 * @param ctx
	 * @param info
	 */
	public static void setShopCar(Context ctx, ShopCarInfo info) {
		getShopCarProvider(ctx).addPro(info);
	}

	/**
	 * 购物车中的店铺（每个店铺一条，只有shopId、shopName）
	 * @param ctx
	 * @param userId
	 * @return
	 */
	public static List<ShopCarInfo> getShopFromCar(Context ctx, String userId) {
		return getShopCarProvider(ctx).getShop(userId);
	}

	/**
	 * 购物车中某个店铺的商品
	 * @param ctx
	 * @param userId
	 * @param shopId
	 * @return
	 */
	public static List<ShopCarInfo> getShopCar(Context ctx, String userId, String shopId) {
		// Both values are bound as selection arguments rather than spliced into the SQL, and the
		// last argument is left null.
		return getShopCarProvider(ctx).findListByCondition(
				"UserId = ? AND ShopId = ?", new String[] { userId, shopId },
				null);
	}

	/**
	 * 从购物车删除商品
	 * @param ctx
	 * @param list
	 */
	public static void deleteShopCar(Context ctx, List<ShopCarInfo> list) {
		ShopCarProvider provider = getShopCarProvider(ctx);
		// Each item is deleted with its own provider call; a null list throws NullPointerException
		// here, while setCategoryData accepts null.
		for (ShopCarInfo info : list) {
			provider.delete(info);
		}
	}

	/**
	 * 购物车商品条数
	 * @param ctx
	 * @param userId
	 * @return
	 */
	public static int getShopCarCount(Context ctx, String userId) {
		return getShopCarProvider(ctx).getCount(userId);
	}

}
