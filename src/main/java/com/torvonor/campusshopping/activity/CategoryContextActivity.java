/*
 * Shows one category's subcategories in a grid and serves as the content of each non-first tab in
 * CategoryActivity. It reads the parent id from the "classId" string extra, loads that category's
 * children from the local database, and opens CategoryDetailActivity for a tapped cell with the
 * cell's id and name.
 */
package com.torvonor.campusshopping.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.adapter.CategoryConAdapter;
import com.torvonor.campusshopping.util.DatabaseUtil;

public class CategoryContextActivity extends Activity{
	private Context context = this;
	private GridView brandList;
	private CategoryConAdapter categoryConAdapter;
	private MyApplication appContext = new MyApplication();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_category_context);
		// If the extra is missing, id is null and is passed unchanged to the database query.
		String id = getIntent().getStringExtra("classId");
		initGridviewData(id);
	}

	private void initGridviewData(String id) {
		brandList = (GridView) findViewById(R.id.classConList);
		categoryConAdapter = new CategoryConAdapter(this,
				DatabaseUtil.getCategoryData(context,id));
		brandList.setAdapter(categoryConAdapter);
		brandList.setOnItemClickListener(new ItemClickListener());
	}

	/**
	 * 网格图片点击器
	 */
	class ItemClickListener implements OnItemClickListener {
		public void onItemClick(AdapterView<?> parent,
								View view,
								int position,
								long rowId
		) {
			// Id and name come from the clicked cell's views; the id is forwarded as an int, so
			// its text must be numeric or Integer.parseInt throws.
			TextView reclassifyIdView = (TextView) view
					.findViewById(R.id.id);
			TextView reclassifyNameView = (TextView) view
					.findViewById(R.id.brand_text);
			String id = "" + reclassifyIdView.getText();
			String name = "" + reclassifyNameView.getText();

			Intent intent = new Intent(
					context,
					com.torvonor.campusshopping.activity.CategoryDetailActivity.class);
			intent.putExtra("classId", Integer.parseInt(id));
			intent.putExtra("name", name);
			startActivity(intent);

		}
	}
}
