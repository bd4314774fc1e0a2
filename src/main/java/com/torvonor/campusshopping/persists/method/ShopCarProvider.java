/*
 * Stores shopping-cart entries in the ShopCarInfo table, keyed by goods and user, so each row
 * holds one user's quantity of one goods item. addPro merges a new entry into an existing one
 * before storing it. The two query methods count a user's rows and list the user's distinct shops,
 * each on its own database that it closes afterwards.
 */
package com.torvonor.campusshopping.persists.method;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvonor.campusshopping.bean.ShopCarInfo;
import com.torvonor.campusshopping.persists.CampusDatabaseHelper;
import com.torvonor.campusshopping.persists.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class ShopCarProvider extends AbstractProvider<ShopCarInfo> {

	public ShopCarProvider(DatabaseHelper helper) {
		super(helper, ShopCarInfo.class, new String[] { "GoodsId", "UserId" });

	}
	public void addPro(ShopCarInfo t){
		// Looks up an existing row with the same GoodsId and UserId before storing.
		ShopCarInfo shop=findById(t);
		if(shop!=null){
			// Adds the stored quantity to the incoming one and changes t itself; for example, a
			// stored 2 plus an added 3 writes 5.
			t.setGoodsNum(t.getGoodsNum()+shop.getGoodsNum());
		}
		store(t);
	}
	public int getCount(String userId) {
		int ret = 0;

		SQLiteDatabase db = null;
		Cursor cur = null;

		StringBuilder sql = new StringBuilder();
		// Counts the user's cart rows under the alias a, which is read back below; returns 0 on
		// any error.
		sql.append("select  count(*) a ");
		sql.append("from ShopCarInfo where userId = ? ");

		try {
			db = getDatabaseHelper().getWritableDatabase();
			cur = db.rawQuery(sql.toString(),
					new String[] { userId });
			if (cur.moveToNext()) {
				ret = cur.getInt(cur.getColumnIndex("a"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				cur.close();
			} catch (Exception e) {
			}

			CampusDatabaseHelper.closeDatabase(db);
		}

		return ret;
	}

	public List<ShopCarInfo> getShop(String userId) {
		List<ShopCarInfo> ts = new ArrayList<ShopCarInfo>();

		SQLiteDatabase db = null;
		Cursor cur = null;

		StringBuilder sql = new StringBuilder();
		sql.append("select  shopId,shopName  ");
		// Groups by shopId so each shop appears once; only shopId and shopName are selected, so
		// those are the only columns populate can fill.
		sql.append("from ShopCarInfo where userId = ? group by shopId");

		try {
			db = getDatabaseHelper().getWritableDatabase();
			cur = db.rawQuery(sql.toString(),
					new String[] { userId });

			while (cur.moveToNext()) {
				ShopCarInfo t = createObject();
				getDatabaseHelper().populate(cur, t);

				ts.add(t);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				cur.close();
			} catch (Exception e) {
			}

			CampusDatabaseHelper.closeDatabase(db);
		}

		return ts;
	}
}
