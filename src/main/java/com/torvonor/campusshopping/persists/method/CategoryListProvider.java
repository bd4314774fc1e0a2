/*
 * Stores CategoryInfo entities in a CategoryInfo table, using PCategoryId as the only key for
 * lookups, upserts and deletes.
 */
package com.torvonor.campusshopping.persists.method;

import com.torvonor.campusshopping.bean.CategoryInfo;
import com.torvonor.campusshopping.persists.DatabaseHelper;

public class CategoryListProvider extends AbstractProvider<CategoryInfo> {

	public CategoryListProvider(DatabaseHelper helper) {
		super(helper, CategoryInfo.class,
				new String[] { "PCategoryId" });
	}

}
