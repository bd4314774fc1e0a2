/*
 * Shows a shop owner's orders in two pull-to-refresh lists: a first list and an "all orders" list,
 * with tabs that swap which one is visible. onCreate starts one background thread per list; each
 * posts its result to a Handler, which builds the list's adapter and paging listeners only after a
 * successful first load. Pull-down reloads page one, and pull-up or reaching the last row appends
 * the next page, with page counters and next-page flags kept per list. Tapping an order opens
 * OrderTimePopupWindow, and confirming it sends a status change and then reloads both lists.
 */
package com.torvonor.campusshopping.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.ui.PullToRefreshBase;
import com.pulltorefresh.ui.PullToRefreshListView;
import com.torvonor.campusshopping.AppException;
import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.adapter.MyShopOrderTitleAdapter;
import com.torvonor.campusshopping.bean.CategoryParams;
import com.torvonor.campusshopping.bean.LoginHttpInfo;
import com.torvonor.campusshopping.bean.MyOrderData;
import com.torvonor.campusshopping.bean.MyOrderHttpInfo;
import com.torvonor.campusshopping.bean.OrderParams;
import com.torvonor.campusshopping.bean.OrderTimeData;
import com.torvonor.campusshopping.bean.OrderTimeInfo;
import com.torvonor.campusshopping.http.manager.HttpOrderManager;
import com.torvonor.campusshopping.http.manager.HttpUserManager;
import com.torvonor.campusshopping.util.Tools;
import com.torvonor.campusshopping.util.UIHelper;
import com.torvonor.campusshopping.widget.OrderTimePopupWindow;

import java.util.LinkedList;

/**
 * 卖家订单
 * 
 */

public class MyshopOrderActivity extends BaseActivity implements View.OnClickListener {

	private Context context = this;
	private MyApplication appContext;

	private PullToRefreshListView collect_list;
	private PullToRefreshListView collect_list_s;

	private LinearLayout detail_layout;
	private TextView title;
	private LinearLayout back_layout;
	/**
	 * Latest response for the first list. Each fetch writes it in the background and onPostExecute
	 * reads it back, instead of using the task's return value.
	 */
	private MyOrderHttpInfo collectData;
	private MyOrderHttpInfo collectData_s;

	/**
	 * Paging query for the first list; cp_s is the same for the all-orders list. Both are built in
	 * setcp and given a new page number before each request.
	 */
	private CategoryParams cp;
	private CategoryParams cp_s;
	/**
	 * Intent extra "type": 1 opens on the all-orders tab, and any other value, including the
	 * missing default 0, opens on the first tab.
	 */
	private int type;

	private MyShopOrderTitleAdapter cpsAdapter;
	private MyShopOrderTitleAdapter cpsAdapter_s;
	private TextView c_goods, c_shop;

	private TextView sales_text, price_text;
	private boolean showingUnprocessed = true;// 当前是否显示未处理列表
	private LinearLayout order_layout;
	/**
	 * Time options from the server, given to both adapters and the popup. They are set only when
	 * the first list's thread gets a "success" status, and stay null otherwise.
	 */
	private OrderTimeData[] orderTime;

	/**
	 * Order chosen in the popup, stored by showOrderTimePopup and read later by postOrder's
	 * background task.
	 */
	private String orderid;
	private OrderTimePopupWindow menuWindow;

	/**
	 * Order matters: type must be read before init picks the visible tab, and cp/cp_s must exist
	 * before the loading threads use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		appContext = (MyApplication) getApplication();
		intentData();
		setcp();
		headset();
		init();
		loadingData();
		loadingData_s();
	}

	// 获取数据
	public void intentData() {
		type = getIntent().getIntExtra("type", 0);
	}

	// 设置查询条件
	public void setcp() {
		// page, page_s and pageSize are declared further down, but as instance fields they are set
		// at construction, so here they are 1, 1 and 5.
		cp = new CategoryParams();
		cp.setPage(page);
		cp.setPageSize(pageSize);
		cp_s = new CategoryParams();
		cp_s.setPage(page_s);
		cp_s.setPageSize(pageSize);
	}

	/**
	 * 头部信息设定
	 */
	public void headset() {
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		title = (TextView) findViewById(R.id.main_head_title);
		title.setText(R.string.order_myshop_title);
		back_layout.setOnClickListener(this);

	}

	/**
	 * 控件初始化
	 */
	public void init() {
		c_goods = (TextView) findViewById(R.id.check_goods);
		c_shop = (TextView) findViewById(R.id.check_shop);
		order_layout = (LinearLayout) findViewById(R.id.order_layout);
		c_goods.setOnClickListener(this);
		c_shop.setOnClickListener(this);

		collect_list = (PullToRefreshListView) findViewById(R.id.collect_list);// 未处理订单列表
		collect_list_s = (PullToRefreshListView) findViewById(R.id.collect_list_s);// 全部订单列表
		detail_layout = (LinearLayout) findViewById(R.id.detail_layout);
		// 初始
		c_goods.setText(R.string.order_untreadted);
		c_shop.setText(R.string.order_all);
		if (type == 1) {
			// 全部订单
			c_goods.setTextColor(getResources().getColor(R.color.checkbox_text));
			c_shop.setTextColor(getResources().getColor(R.color.white));
			order_layout.setBackgroundResource(R.drawable.btn_shop_category_title_price);
			collect_list.setVisibility(View.GONE);
			collect_list_s.setVisibility(View.VISIBLE);
			showingUnprocessed = false;
		} else {
			// 未处理事项
			c_goods.setTextColor(getResources().getColor(R.color.white));
			c_shop.setTextColor(getResources().getColor(R.color.checkbox_text));
			order_layout.setBackgroundResource(R.drawable.btn_shop_category_title_hot);
			showingUnprocessed = true;
			collect_list_s.setVisibility(View.GONE);
			collect_list.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapters stay null until a first load has succeeded and initPullRef ran, so these
		// refreshes only run on resumes after that.
		if (cpsAdapter != null) {
			new GetDataTask().execute();
		}
		if (cpsAdapter_s != null) {
			new GetDataTask_s().execute();
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.check_goods:// 未处理
			// The flag makes a tap on the tab already shown do nothing.
			if ((!showingUnprocessed)) {
				c_goods.setTextColor(getResources().getColor(R.color.white));
				c_shop.setTextColor(getResources().getColor(R.color.checkbox_text));
				order_layout.setBackgroundResource(R.drawable.btn_shop_category_title_hot);
				showingUnprocessed = true;
				collect_list_s.setVisibility(View.GONE);
				collect_list.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.check_shop:// 全部
			if (showingUnprocessed) {
				c_goods.setTextColor(getResources().getColor(R.color.checkbox_text));
				c_shop.setTextColor(getResources().getColor(R.color.white));
				order_layout.setBackgroundResource(R.drawable.btn_shop_category_title_price);
				showingUnprocessed = false;
				collect_list.setVisibility(View.GONE);
				collect_list_s.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	private void postOrder() {
		// Sends the status change for orderid and shows a toast with the server message on any
		// response. Only a "success" status reloads the lists. A null result, from an exception in
		// the background, shows the generic order error instead.
		AsyncTask<Void, Void, Object> changeStatusTask = new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPostExecute(Object result) {
				if (result != null) {
					LoginHttpInfo info = (LoginHttpInfo) result;
					if ((info.getStatus().equals("success"))) {
						// 刷新界面
						if (cpsAdapter != null) {
							new GetDataTask().execute();
						}
						if (cpsAdapter_s != null) {
							new GetDataTask_s().execute();
						}
					}
					UIHelper.ToastMessage(context, info.getMessage());
				} else {
					UIHelper.ToastMessage(context, R.string.msg_order_err);
				}

			}

			@Override
			protected Object doInBackground(Void... params) {
				try {
					OrderParams op = new OrderParams();
					op.setOrdersNo(orderid);
					op.setShopId(appContext.getShopId());
					// The time id is read from menuWindow when the task runs, so menuWindow must
					// still be the popup opened by showOrderTimePopup for this orderid.
					op.setTimeId(menuWindow.selectOrderTimeNum());
					op.setStatus(2);
					return HttpOrderManager.changeOrderStatus(appContext, op);
				} catch (AppException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		};

		changeStatusTask.execute();
	}

	/**
	 * postOrder starts before dismiss, so menuWindow is still the popup that was just confirmed
	 * when the request reads its time selection.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			postOrder();
			menuWindow.dismiss();
		}

	};

	
	/**
	 * Each call builds a new popup and replaces menuWindow and orderid. The adapters get this
	 * activity so their rows can call it.
	 */
	public void showOrderTimePopup(String orderid) {
		this.orderid = orderid;
		// 实例化OrderTimePopupWindow
		menuWindow = new OrderTimePopupWindow(context, this, itemsOnClick, orderTime);
		// 显示窗口
		menuWindow.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置Popupwindow显示位置（从底部弹出）

	}

	// ------------------未处理---------------------------------------

	// 分页
	private int page = 1;// 当前页
	/**
	 * Shared page size for both lists.
	 */
	private int pageSize = 5;// 每页条数
	// 是否有下一页
	private boolean isNextPage = true;

	/**
	 * Rows of the first list. They are appended per page and cleared only by a pull-down reload.
	 */
	private LinkedList<MyOrderData> mListItems = new LinkedList<MyOrderData>();

	/**
	 * The Handler is created here on the UI thread, so handleMessage runs there and can touch
	 * views. The worker thread only fetches data.
	 */
	private void loadingData() {
		final Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {// 成功
					initPullRef();
					// With total 12 and pageSize 5, the first load gives 5 < 12, so page becomes
					// 2. The next two appends reach 10 and then 12, and at 12 isNextPage turns
					// false while page stays 3.
					if (mListItems.size() < ((MyOrderHttpInfo) msg.obj).getPage().getTotal()) {
						// 有下一页
						page++;
						isNextPage = true;
					} else {
						isNextPage = false;
					}

				} else if (msg.what == 0) {

				} else if (msg.what == -1) {// 有异常
					((AppException) msg.obj).makeToast(context);
				} else if (msg.what == 2) {// 异常
					isNextPage = false;
				}
			}
		};

		Thread thread = new Thread() {
			public void run() {
				// Message.what defaults to 0, so a non-success status ends in the empty 0 branch.
				// initPullRef then never runs and the adapter stays null.
				Message msg = new Message();
				try {
					// Order times are fetched before the first list, so orderTime is set when this
					// list's handler builds its adapter.
					OrderTimeInfo tinfo = HttpOrderManager.getOrderTimeInfo(appContext);
					if (tinfo != null) {
						if (tinfo.getStatus().equals("success")) {
							orderTime = tinfo.getData();
						}
					}
					collectData = HttpUserManager.getMyShopOrder(appContext, cp, appContext.getShopId(), 1);
					if (collectData != null) {
						if (collectData.getStatus().equals("success")) {
							for (int i = 0; i < collectData.getData().length; i++) {
								mListItems.add(collectData.getData()[i]);
							}
							msg.obj = collectData;
						}
					}
					if (collectData != null) {
						if (collectData.getStatus().equals("success")) {
							msg.what = 1;
						}
					} else {
						msg.what = 0;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = AppException.network(e);
				}
				mHandler.sendMessage(msg);
			}
		};

		thread.start();

	}

	/**
	 * Wires pull-down to a full reload of page one, and pull-up and last-item-visible to loading
	 * the next page. It also creates the adapter, and it runs only from the success branch of
	 * loadingData's handler.
	 */
	private void initPullRef() {
		// Set a listener to be invoked when the list should be refreshed.
		collect_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(Tools.getCurrentTime(context));

				new GetDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// This toast shows on every pull-up, before the next-page check.
				UIHelper.ToastMessage(context, "End of List refresh!");

				if (!isNextPage) {
					UIHelper.ToastMessage(context, R.string.msg_msg_end);
					// The pull-up animation has to be ended by hand here, because no task will
					// call onRefreshComplete.
					refreshView.onRefreshComplete();
					return;
				}
				new GetDataTaskBot().execute();
			}
		});
		collect_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if (isNextPage) {
					new GetDataTaskBot().execute();
				} else {
					UIHelper.ToastMessage(context, R.string.msg_msg_end);
				}
			}
		});
		ListView actualListView = collect_list.getRefreshableView();
		// 下次拖动界面时显示的提示
		collect_list.getLoadingLayoutProxy().setLastUpdatedLabel(Tools.getCurrentTime(context));

		// The tasks below change mListItems and then call notifyDataSetChanged on this adapter.
		cpsAdapter = new MyShopOrderTitleAdapter(context, mListItems, orderTime, this);
		actualListView.setAdapter(cpsAdapter);
		// A fully transparent selector, so list rows show no highlight.
		actualListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Appends the page held in page. Its doInBackground does not check the status string: result
	 * is 1 whenever data is non-null. An exception leaves result at 0.
	 */
	private class GetDataTaskBot extends AsyncTask<String, String, Integer> {

		// 网络请求
		@Override
		protected Integer doInBackground(String... params) {
			int result = 0;
			try {
				cp.setPage(page);
				collectData = HttpUserManager.getMyShopOrder(appContext, cp, appContext.getShopId(), 1);
				if (collectData != null) {
					if (collectData.getData() == null) {
						result = 0;
					} else {
						result = 1;
					}
				} else {
					result = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// With result 0 the list and isNextPage stay as they were, but the refresh indicator
			// is still stopped.
			if (result == 1) {
				for (int i = 0; i < collectData.getData().length; i++) {
					mListItems.add(collectData.getData()[i]);
				}
				cpsAdapter.notifyDataSetChanged();
			}
			if (result == 1) {
				if (mListItems.size() < collectData.getPage().getTotal()) {
					// 有下一页
					page++;
					isNextPage = true;
				} else {
					isNextPage = false;
				}
			} else if (result == 2) {
				isNextPage = false;
			}
			collect_list.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Reloads from page one, replacing all rows, so pages loaded earlier are dropped until the
	 * user pages again.
	 */
	private class GetDataTask extends AsyncTask<String, String, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			int result = 0;
			// After a successful reload that does not cover the total, the paging block below
			// moves page on to 2.
			page = 1;
			try {
				cp.setPage(page);
				collectData = HttpUserManager.getMyShopOrder(appContext, cp, appContext.getShopId(), 1);
				if (collectData != null) {
					if (collectData.getData() == null) {
						result = 0;
					} else {
						result = 1;
					}
				} else {
					result = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				// Clearing happens only after a response with data, so a failed reload keeps the
				// old rows on screen.
				mListItems.clear();
				for (int i = 0; i < collectData.getData().length; i++) {
					mListItems.add(collectData.getData()[i]);
				}
				cpsAdapter.notifyDataSetChanged();
			}
			if (result == 1) {
				if (mListItems.size() < collectData.getPage().getTotal()) {
					// 有下一页
					page++;
					isNextPage = true;
				} else {
					isNextPage = false;
				}
			} else if (result == 2) {
				isNextPage = false;
			}
			collect_list.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	/**
	 * ----------------------全部订单--------------------------------------------------
	 */

	// 是否有下一页
	private boolean isNextPage_s = true;// 分页
	/**
	 * Next page to request for the all-orders list, moved on the same way as page.
	 */
	private int page_s = 1;// 当前页

	/**
	 * Rows of the all-orders list.
	 */
	private LinkedList<MyOrderData> mListItems_s = new LinkedList<MyOrderData>();

	/**
	 * Same flow as loadingData but with cp_s and last argument 0, and without fetching order
	 * times. This thread can finish before orderTime is set.
	 */
	private void loadingData_s() {
		final Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					initPullRef_s();
					MyOrderHttpInfo order = (MyOrderHttpInfo) msg.obj;
					// msg.obj is set only on a "success" status. A response with any other status
					// still reaches this branch with a null obj, so the adapter is built over an
					// empty list and paging is turned off.
					if (order != null) {
						if (mListItems_s.size() < ((MyOrderHttpInfo) msg.obj).getPage().getTotal()) {
							// 有下一页
							page_s++;
							isNextPage_s = true;
						} else {
							isNextPage_s = false;
						}
					} else {
						isNextPage_s = false;
					}
				} else if (msg.what == 0) {

				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(context);
				} else if (msg.what == 2) {
					isNextPage_s = false;

				}
			}

		};

		Thread thread = new Thread() {
			public void run() {
				Message msg = new Message();

				try {
					collectData_s = HttpUserManager.getMyShopOrder(appContext, cp_s, appContext.getShopId(), 0);
					if (collectData_s != null) {
						if (collectData_s.getStatus().equals("success")) {
							for (int i = 0; i < collectData_s.getData().length; i++) {
								mListItems_s.add(collectData_s.getData()[i]);
							}
							msg.obj = collectData_s;
						}
					}
					// Unlike the first list, what is 1 for any non-null response, whatever its
					// status.
					if (collectData_s != null) {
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
					msg.what = -1;
					msg.obj = AppException.network(e);
				}
				mHandler.sendMessage(msg);
			}
		};

		thread.start();

	}

	/**
	 * Mirror of initPullRef for the all-orders list, using the _s fields and tasks.
	 */
	private void initPullRef_s() {
		// Set a listener to be invoked when the list should be refreshed.
		collect_list_s.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(Tools.getCurrentTime(context));

				new GetDataTask_s().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				UIHelper.ToastMessage(context, "End of List refresh!");
				if (!isNextPage_s) {
					UIHelper.ToastMessage(context, R.string.msg_msg_end);
					refreshView.onRefreshComplete();
					return;
				}
				new GetDataTaskBot_s().execute();
			}
		});
		collect_list_s.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if (isNextPage_s) {
					new GetDataTaskBot_s().execute();
				} else {
					UIHelper.ToastMessage(context, R.string.msg_msg_end);
				}
			}
		});
		ListView actualListView = collect_list_s.getRefreshableView();
		// 下次拖动界面时显示的提示
		collect_list_s.getLoadingLayoutProxy().setLastUpdatedLabel(Tools.getCurrentTime(context));

		// Takes orderTime as it stands when this first load returns, possibly still null.
		cpsAdapter_s = new MyShopOrderTitleAdapter(context, mListItems_s, orderTime, this);
		actualListView.setAdapter(cpsAdapter_s);
		actualListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Next-page append for the all-orders list: result is 1 whenever data is non-null.
	 */
	private class GetDataTaskBot_s extends AsyncTask<String, String, Integer> {

		// 网络请求
		@Override
		protected Integer doInBackground(String... params) {

			int result = 0;
			try {
				cp_s.setPage(page_s);
				collectData_s = HttpUserManager.getMyShopOrder(appContext, cp_s, appContext.getShopId(), 0);
				if (collectData_s != null) {
					if (collectData_s.getData() == null) {
						result = 0;
					} else {
						result = 1;
					}
				} else {
					result = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				for (int i = 0; i < collectData_s.getData().length; i++) {
					mListItems_s.add(collectData_s.getData()[i]);
				}
				cpsAdapter_s.notifyDataSetChanged();
			}
			if (result == 1) {
				if (mListItems_s.size() < collectData_s.getPage().getTotal()) {
					// 有下一页
					page_s++;
					isNextPage_s = true;
				} else {
					isNextPage_s = false;
				}
			} else if (result == 2) {
				isNextPage_s = false;
			}
			collect_list_s.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Page-one reload for the all-orders list: page_s is reset before the request and moved on
	 * again by the paging block.
	 */
	private class GetDataTask_s extends AsyncTask<String, String, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			int result = 0;
			page_s = 1;
			try {
				cp_s.setPage(page_s);
				collectData_s = HttpUserManager.getMyShopOrder(appContext, cp_s, appContext.getShopId(), 0);
				if (collectData_s != null) {
					if (collectData_s.getData() == null) {
						result = 0;
					} else {
						result = 1;
					}
				} else {
					result = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				mListItems_s.clear();
				for (int i = 0; i < collectData_s.getData().length; i++) {
					mListItems_s.add(collectData_s.getData()[i]);
				}
				cpsAdapter_s.notifyDataSetChanged();
			}
			if (result == 1) {
				if (mListItems_s.size() < collectData_s.getPage().getTotal()) {
					// 有下一页
					page_s++;
					isNextPage_s = true;
				} else {
					isNextPage_s = false;
				}
			} else if (result == 2) {
				isNextPage_s = false;
			}
			collect_list_s.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
