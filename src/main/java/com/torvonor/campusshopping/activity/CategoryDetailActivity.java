/*
 * Shows a paged list of goods for one shop category, loaded from the server through
 * HttpCategoryManager.categoryGoodsList with one shared CategoryParams object, cp. onCreate reads
 * intent extras into fields, builds cp from them and wires the header and sort bar. loadingData
 * then runs the first request on a plain thread and hands the result to a main-thread Handler,
 * which installs the adapter and the pull-to-refresh listeners. Later loads use two AsyncTasks:
 * GetDataTask replaces the list on a sort change, pull-down or menu close, and GetDataTaskBot
 * appends the next page. All loaders share mListItems, page, isNextPage and categoryData, and the
 * adapter renders mListItems by reference.
 */
package com.torvonor.campusshopping.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.pulltorefresh.ui.PullToRefreshBase;
import com.pulltorefresh.ui.PullToRefreshBase.OnLastItemVisibleListener;
import com.pulltorefresh.ui.PullToRefreshBase.OnRefreshListener2;
import com.pulltorefresh.ui.PullToRefreshListView;
import com.torvonor.campusshopping.AppException;
import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.adapter.CategoryDetailAdapter;
import com.torvonor.campusshopping.bean.CategoryGoodsHttpInfo;
import com.torvonor.campusshopping.bean.CategoryParams;
import com.torvonor.campusshopping.bean.GoodsInfoData;
import com.torvonor.campusshopping.bean.GoodsShopData;
import com.torvonor.campusshopping.bean.ShopStatus;
import com.torvonor.campusshopping.http.manager.HttpCategoryManager;
import com.torvonor.campusshopping.util.Tools;
import com.torvonor.campusshopping.util.UIHelper;

import java.util.LinkedList;

/**
 * 分类商品列表
 */
public class CategoryDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Holds the activity itself so anonymous listeners and inner tasks can reach it for toasts,
	 * system services and the adapter.
	 */
	private Context context = this;

	private LinearLayout back_layout;
	private PullToRefreshListView category_goods_list;
	private CategoryDetailAdapter cpsAdapter;

	private LinearLayout order_layout;
	private RelativeLayout check_price;
	private RelativeLayout check_sales;

	private View showMessageBar;
	private TextView showMessageTextView;

	private TextView price_text;
	private TextView sales_text;
	private CategoryGoodsHttpInfo categoryData;

	private LinearLayout detail_layout;
	private ScrollView menu_layout;

	private Dialog waitingDialog;

	private View category_frame_nodata;

	private TextView title;
	private EditText seach_text;
	private TextView top_set;
	private TextView seach;
	/**
	 * True while sales is the active sort and false while price is. Tapping the active column
	 * flips its direction, while tapping the other column only switches to it and keeps its last
	 * direction.
	 */
	private boolean order = true;

	/**
	 * Current left margin of detail_layout: 0 with the menu closed, -menuWidth with it open.
	 */
	private int leftEdge = 0;
	private int menuWidth = 0;
	private int classId;
	private int shopId;
	private int type;
	private String name;
	private int only = 0;

	private MyApplication appContext;
	private CategoryParams cp;
	/**
	 * Page number for the next append request; together with pageSize it asks for 10 items per
	 * request.
	 */
	private int page = 1;
	private int pageSize = 10;
	/**
	 * Whether the server reported more items than mListItems holds, compared against page.total
	 * after each load.
	 */
	private boolean isNextPage = true;
	private String searchKeyword;

	/**
	 * Backing list handed to CategoryDetailAdapter, so every loader adds to or clears this same
	 * instance.
	 */
	private LinkedList<GoodsInfoData> mListItems = new LinkedList<GoodsInfoData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_detail);
		appContext = (MyApplication) getApplication();
		intentData();
		setcp();
		headset();
		init();
		loadingData();
	}

	/**
	 * Missing int extras fall back to 0, and name or keyword stay null when absent; keyword is
	 * later copied unchanged into cp.
	 */
	public void intentData() {
		Intent intent = getIntent();
		classId = intent.getIntExtra("classId", 0);
		shopId = intent.getIntExtra("shopId", 0);
		type = intent.getIntExtra("type", 0);
		name = intent.getStringExtra("name");
		searchKeyword = intent.getStringExtra("keyword");

		only = intent.getIntExtra("only", 0);
	}

	/**
	 * Must run after intentData, because it copies those fields into the request parameters; the
	 * first request asks for page 1.
	 */
	public void setcp() {
		cp = new CategoryParams();
		cp.setPage(page);
		cp.setPageSize(pageSize);
		cp.setShopid(shopId);
		cp.setCate(classId);
		cp.setN(searchKeyword);
		cp.setOnly(only);
	}

	/**
	 * Dismisses any previous dialog first, because overwriting waitingDialog would otherwise leave
	 * the earlier one on screen with nothing left to dismiss it.
	 */
	private void showWaitingDialog() {
		closeWaitingDialog();
		waitingDialog = UIHelper.loadingData(this);
		waitingDialog.show();
	}

	private void closeWaitingDialog() {
		if (waitingDialog != null) {
			waitingDialog.dismiss();
			waitingDialog = null;
		}
	}

	public void headset() {
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		top_set = (TextView) findViewById(R.id.top_set);
		seach_text = (EditText) findViewById(R.id.main_head_set);
		seach_text.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		title = (TextView) findViewById(R.id.main_head_title);
		title.setText(name);
		back_layout.setOnClickListener(this);
		top_set.setOnClickListener(this);
		// Type 1 turns the header into a plain title bar with no search box and no menu button.
		if (type == 1) {
			title.setVisibility(View.VISIBLE);
			seach_text.setVisibility(View.GONE);
			top_set.setVisibility(View.GONE);
		}
		seach_text.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flag = false;
				// The search action only hides the keyboard and shows a toast; returning true
				// marks the event as handled.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
						// 关闭软键盘
					}
					UIHelper.ToastMessage(context, "搜索商品");
					flag = true;
				}
				return flag;

			}
		});
	}

	/**
	 * Only looks up views and sets click listeners; the list listeners and adapter are attached
	 * later, in initPullRef, after the first load succeeds.
	 */
	public void init() {
		check_price = (RelativeLayout) findViewById(R.id.check_price);
		check_sales = (RelativeLayout) findViewById(R.id.check_sales);

		order_layout = (LinearLayout) findViewById(R.id.order_layout);
		price_text = (TextView) findViewById(R.id.check_order_price);
		sales_text = (TextView) findViewById(R.id.check_order_sales);

		showMessageTextView = (TextView) findViewById(R.id.show_message_text);
		showMessageBar = findViewById(R.id.show_message_bar);

		check_price.setOnClickListener(this);
		check_sales.setOnClickListener(this);
		category_goods_list = (PullToRefreshListView) findViewById(R.id.category_list);

		detail_layout = (LinearLayout) findViewById(R.id.detail_layout);
		menu_layout = (ScrollView) findViewById(R.id.menu_layout);

		category_frame_nodata = (View) findViewById(R.id.category_frame_nodata);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		// Example: initially order is true and orderPrice is false. The first price tap takes the
		// else branch, shows the downward icon and sets order to false, sending downprice 1. A
		// second tap flips orderPrice to true, shows the upward icon and sends downprice 0.
		case R.id.check_price:
			order_layout.setBackgroundResource(R.drawable.btn_shop_category_title_price);
			sales_text.setTextColor(getResources().getColor(R.color.checkbox_text));
			price_text.setTextColor(getResources().getColor(R.color.white));
			Drawable drawable_price = null;
			if(!order)
			{
				drawable_price = getResources().getDrawable(((!orderPrice)?R.drawable.icon_upward:R.drawable.icon_downward));
				orderPrice = !orderPrice;
				
			}
			else
			{
				drawable_price = getResources().getDrawable(((orderPrice)?R.drawable.icon_upward:R.drawable.icon_downward));
				order = false;
				sales_text.setCompoundDrawables(null, null, null, null);
			}
			// The request goes out with page 0 in cp, since GetDataTask resets only the field page
			// to 1 and leaves cp unchanged.
			cp.setPage(0);
			page = 0;
			// Upward sends downprice 0 and downward sends 1; t 1 marks price as the active sort.
			cp.setDownprice(orderPrice?0:1);
			cp.setT(1);
			showWaitingDialog();
			new GetDataTask().execute();
			// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds must
			// be set to its minimum size first.
			drawable_price.setBounds(0, 0, drawable_price.getMinimumWidth(), drawable_price.getMinimumHeight());
			price_text.setCompoundDrawables(drawable_price, null, null, null);
			break;
		// Mirror of the price case, using orderSales, downnum and t 2. Because order starts true,
		// the first sales tap already flips orderSales.
		case R.id.check_sales:
			order_layout.setBackgroundResource(R.drawable.btn_shop_category_title_hot);
			sales_text.setTextColor(getResources().getColor(R.color.white));
			price_text.setTextColor(getResources().getColor(R.color.checkbox_text));
			Drawable drawable_sales = null;
			if(order)
			{
				drawable_sales = getResources().getDrawable((!orderSales?R.drawable.icon_upward:R.drawable.icon_downward));
				orderSales = !orderSales;
				
			}
			else
			{
				order = true;
				drawable_sales = getResources().getDrawable((orderSales?R.drawable.icon_upward:R.drawable.icon_downward));
				price_text.setCompoundDrawables(null, null, null, null);
				
			}
			cp.setDownnum(orderSales?0:1);
			cp.setT(2);
			cp.setPage(0);
			page = 0;
			showWaitingDialog();
			new GetDataTask().execute();
			drawable_sales.setBounds(0, 0, drawable_sales.getMinimumWidth(), drawable_sales.getMinimumHeight());
			sales_text.setCompoundDrawables(drawable_sales, null, null, null);
			break;
		case R.id.top_set:
			setMenu();
			break;

		}

	}

	/**
	 * True means ascending, which shows the upward icon and sends 0. Both start false, meaning
	 * descending.
	 */
	private boolean orderPrice;
	private boolean orderSales;
	/**
	 * Slides detail_layout left to reveal menu_layout. For a screen width of 720, menuWidth is 300
	 * and leftEdge toggles between 0 and -300. The layout is pinned to the full screen width so it
	 * shifts rather than shrinks.
	 */
	private void setMenu() {
		int screenWidth = UIHelper.getScreenWidths(context);
		LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) detail_layout
				.getLayoutParams();
		rlp.width = screenWidth;

		menuWidth = screenWidth * 5 / 12;
		// A non-zero leftEdge means the menu is being closed, so the list is reloaded from page 0
		// with the current cp before the margin returns to 0.
		if (leftEdge != 0) {
			cp.setPage(0);
			new GetDataTask().execute();
			UIHelper.ToastMessage(context, "配置刷新数据");
		}

		leftEdge = (leftEdge == 0) ? -menuWidth : 0;
		rlp.leftMargin = leftEdge;
		detail_layout.setLayoutParams(rlp);
	}

	/**
	 * Posting to the view's queue lets the worker thread in loadingData call this, because
	 * setShopStatusDirect then runs on the UI thread.
	 */
	private void setShopStatus(final ShopStatus ss) {
		showMessageTextView.post(new Runnable() {
			public void run() {
				setShopStatusDirect(ss);
			}
		});
	}

	/**
	 * A null status changes nothing, and a null message keeps the previous text. Status 1 hides
	 * the bar, and any other status shows it.
	 */
	private void setShopStatusDirect(ShopStatus ss) {
		if (null != ss) {
			if (null != ss.getMsg()) {
				String ms = getString(R.string.store_sleeping, ss.getMsg());
				showMessageTextView.setText(ms);
			}

			if (ss.getStatus() == 1) {
				showMessageBar.setVisibility(View.GONE);
			} else {
				showMessageBar.setVisibility(View.VISIBLE);
			}
		}
	}

	private void loadingData() {

		showWaitingDialog();

		// The Handler is created in onCreate on the main thread, so handleMessage runs on the UI
		// thread. Code 1 means a success response arrived, -1 carries an AppException, and 0 (null or
		// refused result, or any other exception) only closes the dialog.
		final Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {

				// 隐藏对话框
				closeWaitingDialog();

				if (msg.what == 1) {
					initPullRef();

					// Example: total 25 and a first page of 10 items gives 10 < 25, so page
					// becomes 2 and more can be loaded.
					if (mListItems.size() < ((CategoryGoodsHttpInfo) msg.obj)
							.getPage().getTotal()) {
						page++;
						isNextPage = true;
					} else {
						isNextPage = false;
					}
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(context);
				} else if (msg.what == 2) {
					isNextPage = false;
				}
			}
		};
		// Only the first GoodsShopData element is read, and items are added to mListItems here
		// before the adapter exists. msg.obj is set only for a "success" status, so any other
		// status ends as code 0.
		Thread thread = new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					categoryData = HttpCategoryManager.categoryGoodsList(
							appContext, cp);

					if (categoryData != null) {
						if (categoryData.getStatus().equals("success")) {

							if (categoryData.getData() != null
									&& categoryData.getData().length > 0) {
								GoodsShopData csd = categoryData.getData()[0];
								if (csd != null) {
									setShopStatus(csd.getShopStatus());

									if (csd.getData() != null) {
										for (int i = 0; i < csd.getData().length; i++) {
											mListItems.add(csd.getData()[i]);
										}
									}
								}
							}
							msg.obj = categoryData;
						}
					}

					if (msg.obj != null) {
						msg.what = 1;
					} else {
						msg.what = 0;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;

				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		};
		thread.start();
	}

	/**
	 * Run once, after the first successful load. It builds the adapter over the already filled
	 * mListItems and shows the no-data view instead of the list when that list is empty.
	 */
	private void initPullRef() {
		category_goods_list
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> listView) {

						showWaitingDialog();
						listView.getLoadingLayoutProxy().setLastUpdatedLabel(
								Tools.getCurrentTime(context));
						if (cp != null) {

							// Both the field and cp are reset to 1 here, unlike the sort taps, so
							// a pull-down refetches the first page.
							page = 1;
							cp.setPage(page);
						}
						new GetDataTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> listView) {

						// This toast appears on every pull-up, even when more pages follow.
						UIHelper.ToastMessage(context, "End of List refresh!");
						// Past page.total a pull-up says there is no more instead of loading the last page again.
						if (!isNextPage) {
							UIHelper.ToastMessage(context, R.string.msg_msg_end);
							category_goods_list.onRefreshComplete();
							return;
						}
						showWaitingDialog();
						new GetDataTaskBot().execute();
					}

				});

		category_goods_list
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Same guard as pull-up, but without onRefreshComplete, because no pull
						// gesture is in progress.
						if (isNextPage) {
							showWaitingDialog();
							new GetDataTaskBot().execute();
						} else {
							UIHelper.ToastMessage(context,
									R.string.msg_msg_end);
						}
					}
				});

		// ListView的数据设置

		ListView actualListView = category_goods_list.getRefreshableView();
		category_goods_list
				.getLoadingLayoutProxy()
				.setLastUpdatedLabel(
						Tools.getCurrentTime(context));
		cpsAdapter = new CategoryDetailAdapter(context, mListItems, appContext);
		actualListView.setAdapter(cpsAdapter);
		actualListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		if (cpsAdapter.getCount() == 0) {
			category_goods_list.setVisibility(View.GONE);
			category_frame_nodata.setVisibility(View.VISIBLE);
		} else {
			category_goods_list.setVisibility(View.VISIBLE);
			category_frame_nodata.setVisibility(View.GONE);
		}
	}

	/**
	 * Appends the next page. It sends cp with the current page, so the field must already point at
	 * the next unread page. Result is 1 for any non-null response with non-null data, whatever its
	 * status, and 0 for an empty response or any exception.
	 */
	private class GetDataTaskBot extends
			AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... params) {

			Integer result = 0;
			try {
				cp.setPage(page);
				categoryData = HttpCategoryManager.categoryGoodsList(appContext,
						cp);
				if (categoryData != null) {
					if (categoryData.getData() == null) {
						result = 0;
					} else {
						result = 1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			closeWaitingDialog();
			if (result == 1) {
				if (categoryData.getData() != null
						&& categoryData.getData().length > 0 && categoryData.getData()[0] != null) {
					GoodsShopData csd = categoryData.getData()[0];
					setShopStatus(csd.getShopStatus());
					for (int i = 0; csd.getData() != null && i < csd.getData().length; i++) {
						mListItems.add(csd.getData()[i]);
					}
				}

				cpsAdapter.notifyDataSetChanged();
			}

			if (result == 1) {
				// Example with total 25: pages of 10, 10 and 5 leave 25 items, 25 < 25 is false,
				// and further pulls only report the end.
				if (mListItems.size() < categoryData.getPage().getTotal()) {
					page++;
					isNextPage = true;
				} else {
					isNextPage = false;
				}
			} else if (result == 2) {
				isNextPage = false;
			}
			category_goods_list.onRefreshComplete();
			// Only the list is hidden here; the no-data view is left as it is.
			if (cpsAdapter.getCount() == 0) {
				category_goods_list.setVisibility(View.GONE);
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Replaces the list contents. The background step sets page to 1 before the request, so on
	 * success the field ends at 2 when more items remain, whatever page cp asked for.
	 */
	private class GetDataTask extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... params) {

			Integer result = 0;
			page = 1;
			try {
				categoryData = HttpCategoryManager.categoryGoodsList(appContext,
						cp);
				if (categoryData != null) {
					if (categoryData.getData() == null) {
						result = 0;
					} else {
						result = 1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {

			closeWaitingDialog();

			if (result == 1) {
				// Cleared only on result 1, so a failed reload keeps the previous items on screen.
				mListItems.clear();
				if (categoryData.getData() != null
						&& categoryData.getData().length > 0 && categoryData.getData()[0] != null) {
					GoodsShopData csd = categoryData.getData()[0];
					setShopStatus(csd.getShopStatus());
					for (int i = 0; csd.getData() != null && i < csd.getData().length; i++) {
						mListItems.add(csd.getData()[i]);
					}
				}
				// The adapter can still be null when a sort tap or menu close runs before the
				// first load has reached initPullRef. In that case the items are kept, and the
				// adapter picks them up when it is created.
				if (cpsAdapter != null) {
					cpsAdapter.notifyDataSetChanged();
				}
			}

			if (result == 1) {
				if (mListItems.size() < categoryData.getPage().getTotal()) {
					page++;
					isNextPage = true;
				} else {
					isNextPage = false;
				}
			} else if (result == 2) {
				isNextPage = false;
			}
			// Ends the pull-to-refresh animation started by a pull-down; it is also called when
			// the reload came from a tap.
			category_goods_list.onRefreshComplete();

			super.onPostExecute(result);
		}
	}
}
