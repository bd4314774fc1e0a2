/*
 * Builds the category screen as a TabHost with one tab per top-level category (parent id "0") from
 * the local database, plus a header search field and a double-press-back exit. The first tab shows
 * a GridView from this layout, filled by initGridviewData with that category's children. Each
 * later tab hosts a CategoryContextActivity that receives its category id in the "classId" extra.
 * onCreate must call initTabHost before initGridviewData, because firstId is only set while the
 * tabs are built. Tapping a grid cell opens CategoryDetailActivity, and updateTabStyle restyles
 * the indicators on every tab change.
 */
package com.torvonor.campusshopping.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.torvonor.campusshopping.AppManager;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.adapter.CategoryConAdapter;
import com.torvonor.campusshopping.bean.CategoryInfo;
import com.torvonor.campusshopping.util.DatabaseUtil;
import com.torvonor.campusshopping.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class CategoryActivity extends ActivityGroup implements OnClickListener {
	private TabHost tabHost;
	private Context context = this;
	private GridView brandList;
	private CategoryConAdapter categoryConAdapter;
	/**
	 * Time of the last back press in milliseconds; it starts at 0, so the first press is always
	 * more than 2000 ms later.
	 */
	private long keyTime;
	private EditText seach_text;
	private TextView head_title;
	/**
	 * Parent id of the first top-level category, set in initTabHost and read by initGridviewData;
	 * it stays null if the query returns no categories.
	 */
	private String firstId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_category);
		headset();
		init();
		initTabHost();
		initGridviewData(firstId);
	}

	public void headset() {
		head_title = (TextView) findViewById(R.id.main_head_title);
		head_title.setText(R.string.footer_category);
		seach_text = (EditText) findViewById(R.id.main_head_set);
		seach_text.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		seach_text.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flag = false;
				// Only the search action is consumed; returning false for other actions leaves
				// them to the EditText's default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// Hides the soft keyboard if it is active, then shows a toast; no search is
					// run here.
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
								0);
					}
					UIHelper.ToastMessage(context, "搜索商品");
					flag = true;
				}
				return flag;
			}
		});

	}

	public void init() {

	}

	/**
	 * Restyles every indicator built as a LinearLayout or RelativeLayout: the title is stretched
	 * to fill and centred, the current tab gets the pressed background and tab_on colour, and the
	 * others get the normal background and tab_off. Indicators of any other layout type are left
	 * as they are.
	 */
	@SuppressLint("ResourceAsColor")
	private void updateTabStyle(TabHost mTabHost) {
		TabWidget tabWidget = mTabHost.getTabWidget();
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View view = mTabHost.getTabWidget().getChildAt(i);
			if (view instanceof LinearLayout) {
				LinearLayout tabView = (LinearLayout) mTabHost.getTabWidget()
						.getChildAt(i);
				TextView text = (TextView) tabWidget.getChildAt(i)
						.findViewById(android.R.id.title);
				text.setTextSize(20);
				LayoutParams params = (LinearLayout.LayoutParams) text
						.getLayoutParams();
				params.width = LayoutParams.MATCH_PARENT;
				params.height = LayoutParams.MATCH_PARENT;
				text.setLayoutParams(params);
				text.setGravity(Gravity.CENTER);
				if (mTabHost.getCurrentTab() == i) {// 选中
					tabView.setBackgroundResource(R.drawable.bg_menu_press);
					text.setTextColor(this.getResources().getColor(
							R.color.tab_on));
					text.setTextSize(14);
				} else {// 不选中
					tabView.setBackgroundResource(R.drawable.bg_menu_normal);
					text.setTextColor(this.getResources().getColor(
							R.color.tab_off));
					text.setTextSize(14);
				}
			} else if (view instanceof RelativeLayout) {
				RelativeLayout tabView = (RelativeLayout) mTabHost
						.getTabWidget().getChildAt(i);
				TextView text = (TextView) tabWidget.getChildAt(i)
						.findViewById(android.R.id.title);
				text.setTextSize(20);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text
						.getLayoutParams();
				params.width = LayoutParams.MATCH_PARENT;
				params.height = LayoutParams.MATCH_PARENT;
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				text.setLayoutParams(params);
				text.setGravity(Gravity.CENTER);
				if (mTabHost.getCurrentTab() == i) {// 选中
					tabView.setBackgroundResource(R.drawable.bg_menu_press);
					text.setTextColor(this.getResources().getColor(
							R.color.tab_on));
					text.setTextSize(14);
				} else {// 不选中
					tabView.setBackgroundResource(R.drawable.bg_menu_normal);
					text.setTextColor(this.getResources().getColor(
							R.color.tab_off));
					text.setTextSize(14);
				}
			}

		}
	}

	private void initTabHost() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		Intent intent = new Intent(this, CategoryContextActivity.class);
		@SuppressWarnings("rawtypes")
		ArrayList list = new ArrayList();
		// Each top-level category becomes one tab, tagged tab_0, tab_1 and so on in the order the
		// list returns.
		List<CategoryInfo> lc =DatabaseUtil.getCategoryData(context,"0"); 
		for(int i=0;i<lc.size();i++){
			// The first category uses the grid already in this layout (classConList1), so only its
			// id is kept, for initGridviewData to load its children.
			if(i == 0){
				firstId = lc.get(i).getPCategoryId();
				tabHost.addTab(tabHost
						.newTabSpec("tab_" + (i))
						.setIndicator(lc.get(i).getCategoryName())
						.setContent(R.id.classConList1));	
			}else{
				// One intent is reused on every pass, so each tab gets a new Intent copy that
				// fixes its own classId; FLAG_ACTIVITY_CLEAR_TOP is added only to that copy.
				intent.putExtra("classId", lc.get(i).getPCategoryId());
				tabHost.addTab(tabHost
						.newTabSpec("tab_" + (i))
						.setIndicator(lc.get(i).getCategoryName())
						.setContent(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
				
			}
		}
		tabHost.getTabWidget().setStripEnabled(false);
		// Intent-based tabs run their activities through this ActivityGroup's
		// LocalActivityManager, which is attached here before any of those tabs is shown.
		tabHost.setup(getLocalActivityManager());
		// Selecting tab 0 before the first styling pass makes it render as the selected tab.
		tabHost.setCurrentTab(0);
		updateTabStyle(tabHost);

		tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				updateTabStyle(tabHost);
			}
		});

		// Sets each indicator's width to MATCH_PARENT and its weight to 0; the cast expects
		// TabWidget children to carry LinearLayout params.
		TabWidget tabWidget = tabHost.getTabWidget();
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View child = tabWidget.getChildAt(i);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child
					.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.weight = 0f;
		}
	}

	/**
	 * Fills the first tab's grid with the children of the given id; it is called with firstId, so
	 * it relies on initTabHost having run.
	 */
	private void initGridviewData(String id) {
		brandList = (GridView) findViewById(R.id.classConList1);
		categoryConAdapter = new CategoryConAdapter(this,
				 DatabaseUtil.getCategoryData(context,id));
		brandList.setAdapter(categoryConAdapter);
		brandList.setOnItemClickListener(new ItemClickListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * 网格图片点击器
	 */
	class ItemClickListener implements OnItemClickListener {
		public void onItemClick(AdapterView<?> parent,// The AdapterView
													// where the
				// click happened
					View view,// The view within the AdapterView that was
								// clicked
					int position,// The position of the view in the adapter
					long rowId// The row id of the item that was clicked
			) {
			// Id and name are read back from the clicked cell's own views; the id text must parse
			// as an int, or Integer.parseInt throws.
			TextView reclassifyIdView = (TextView) view.findViewById(R.id.id);
			TextView reclassifyNameView = (TextView) view
					.findViewById(R.id.brand_text);
			// Concatenating with "" turns each CharSequence into a String.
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

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second back press within 2000 ms exits the app; otherwise the time is stored and a
			// hint is shown. For example, presses at 10000 and 11500 exit, while presses at 10000
			// and 12500 only show the hint again.
			if ((System.currentTimeMillis() - keyTime) > 2000) {
				keyTime = System.currentTimeMillis();
				UIHelper.ToastMessage(context, R.string.press_exit);
			} else {
				AppManager.getAppManager().AppExit(context);
			}
		} else {
			// Keys other than back keep their default handling and return value.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
