/*
 * Shows the signed-in user's favourites in two pull-to-refresh lists, goods and shops, with two
 * tabs that show one list and hide the other. Each list keeps its own state: a CategoryParams
 * request, a page counter, a has-next flag, and a LinkedList that its adapter reads. onCreate
 * starts one background load per list, and that load's Handler attaches the list's listeners and
 * adapter and advances the page counter. After that, pulling down reloads page 1 and replaces the
 * rows. Pulling up, or reaching the last row, fetches the current page and appends it.
 */
package com.torvonor.campusshopping.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.ui.PullToRefreshBase;
import com.pulltorefresh.ui.PullToRefreshListView;
import com.torvonor.campusshopping.AppException;
import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.adapter.CollectGoodsAdapter;
import com.torvonor.campusshopping.adapter.CollectShopAdapter;
import com.torvonor.campusshopping.bean.CategoryParams;
import com.torvonor.campusshopping.bean.CollectInfo;
import com.torvonor.campusshopping.bean.CollectInfoData;
import com.torvonor.campusshopping.http.manager.HttpUserManager;
import com.torvonor.campusshopping.util.Tools;
import com.torvonor.campusshopping.util.UIHelper;

import java.util.LinkedList;

public class CollectActivity extends BaseActivity implements View.OnClickListener {

	private Context context = this;
	private LinearLayout back_layout;
	private TextView title;//标题
	private TextView c_goods;
	private TextView c_shop;
	
	private LinearLayout order_layout;
	private PullToRefreshListView collect_list;//商品
	private PullToRefreshListView collect_list_s;//店铺
	
	private CollectGoodsAdapter cpsAdapter;
	private CollectShopAdapter cpsAdapter_s;
	private LinearLayout detail_layout;
	
	/**
	 * Tracks which tab is showing, so a click on the tab that is already active changes nothing.
	 */
	private boolean showingGoods = true;
	/**
	 * Taken from the "type" extra. A value of 1 opens on the shop tab; any other value, including
	 * a missing extra (0), opens on the goods tab.
	 */
	private int type;
	private MyApplication appContext;
	/**
	 * Stays 0 until onCreate reads the logged-in uid, and it is sent with every list request.
	 */
	private int userId = 0;
	private CollectInfo collectData;
	
	private CollectInfo collectData_s;
	private String name;
	private CategoryParams cp;
	private CategoryParams cp_s;
	/**
	 * 当前页
	 */
	private int page = 1;
	/**
	 * 分页数量
	 */
	private int pageSize = 5;
	/**
	 * 下一页标志
	 */
	private boolean isNextPage = true;
	/**
	 * Backing list for the goods adapter. It is appended to by the first load and by next-page
	 * tasks, and cleared only by a successful pull-down refresh.
	 */
	private LinkedList<CollectInfoData> mListItems = new LinkedList<CollectInfoData>();
	
	/**
	 * 当前页
	 */
	private int page_s = 1;
	/**
	 * 下一页标志
	 */
	private boolean isNextPage_s = true;
	/**
	 * Shop-list counterpart of mListItems, paged by page_s and isNextPage_s.
	 */
	private LinkedList<CollectInfoData> mListItems_s = new LinkedList<CollectInfoData>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		appContext = (MyApplication)this.getApplication();
		userId = appContext.getLoginUid();
		
		// Order matters: type must be read before init styles the tabs, and the views must exist
		// before the loads, whose Handlers attach adapters to collect_list and collect_list_s.
		intentData();
		setcp();
		headset();
		init();
		loadingData();
		loadingData_s();
	}
	/**
	 * 接受数据
	 */
	public void intentData(){
		type = getIntent().getIntExtra("type", 0);
	}
	/**
	 * 设置参数
	 */
	public void setcp(){
		// Both requests start at page 1 with pageSize 5, so each call returns at most five
		// favourites.
		cp = new CategoryParams();
		cp.setPage(page);
		cp.setPageSize(pageSize);
		
		cp_s = new CategoryParams();
		cp_s.setPage(page_s);
		cp_s.setPageSize(pageSize);
	}
	/**
	 * 头部设置
	 */
	public void headset(){
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		title = (TextView)findViewById(R.id.main_head_title);
		back_layout.setOnClickListener(this);
	}
	/**
	 * 初始化
	 */
	public void init(){
		c_goods = (TextView)findViewById(R.id.check_goods);
		c_shop = (TextView)findViewById(R.id.check_shop);
		order_layout = (LinearLayout)findViewById(R.id.order_layout);
		
		c_goods.setOnClickListener(this);
		c_shop.setOnClickListener(this);
		
		collect_list = (PullToRefreshListView)findViewById(R.id.collect_list);
		collect_list_s = (PullToRefreshListView)findViewById(R.id.collect_list_s);
		detail_layout = (LinearLayout)findViewById(R.id.detail_layout);
		// Sets the starting tab. Its two branches match the check_shop and check_goods cases in
		// onClick, so changes to tab styling belong in both places.
		if(type==1){
			c_goods.setTextColor(getResources().getColor(R.color.checkbox_text));
			c_shop.setTextColor(getResources().getColor(R.color.white));
			order_layout.setBackgroundResource(R.drawable.btn_shop_category_title_price);
			title.setText(R.string.my_shop_collect);
			collect_list.setVisibility(View.GONE);
			collect_list_s.setVisibility(View.VISIBLE);
			showingGoods = false;
		}else{
			c_goods.setTextColor(getResources().getColor(R.color.white));
			c_shop.setTextColor(getResources().getColor(R.color.checkbox_text));
			order_layout.setBackgroundResource(R.drawable.btn_shop_category_title_hot);
			title.setText(R.string.my_goods_collect);
			showingGoods = true;
			collect_list_s.setVisibility(View.GONE);
			collect_list.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_layout:
			finish();
			break;
		case R.id.check_goods:
			// The views change only when switching away from the other tab, so repeated clicks on
			// the active tab do nothing.
			if(!showingGoods){
				c_goods.setTextColor(getResources().getColor(R.color.white));
				c_shop.setTextColor(getResources().getColor(R.color.checkbox_text));
				order_layout.setBackgroundResource(R.drawable.btn_shop_category_title_hot);
				title.setText(R.string.my_goods_collect);
				showingGoods = true;
				collect_list_s.setVisibility(View.GONE);
				collect_list.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.check_shop:
			if(showingGoods){
				c_goods.setTextColor(getResources().getColor(R.color.checkbox_text));
				c_shop.setTextColor(getResources().getColor(R.color.white));
				order_layout.setBackgroundResource(R.drawable.btn_shop_category_title_price);
				title.setText(R.string.my_shop_collect);
				showingGoods = false;
				collect_list.setVisibility(View.GONE);
				collect_list_s.setVisibility(View.VISIBLE);
		 	}
			break;
		}
	}

	/**
	 * 数据加载
	 */
	private void loadingData(){
		// Created on the main thread in onCreate, so handleMessage runs there and can touch views
		// after the worker thread finishes. msg.what is 1 when a response arrived, -1 on
		// AppException, and 0 when there was no response or another exception (0 is Message's
		// default).
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The adapter and refresh listeners are attached only here, when a response
				// arrived, even if it held no usable data.
				if (msg.what == 1) {
					initPullRef();
					if(mListItems==null||msg.obj==null)
						return;

					// Worked example with total 12: the first load holds 5 rows, 5 < 12 so page
					// becomes 2. The next fetch brings 10 rows and page 3. The third brings 12,
					// which is not below 12, so isNextPage becomes false.
					if (mListItems.size() < ((CollectInfo)msg.obj).getPage().getTotal()) {
						page++;//下一页+1
						isNextPage = true;
					}else{
						isNextPage= false;
					}
				}else if(msg.what == 0){
				}else if(msg.what == -1){
					((AppException)msg.obj).makeToast(context);
				}else if(msg.what == 2){
					isNextPage = false;
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					collectData = HttpUserManager.collectGoodsList(appContext,cp, userId);
					// Rows are copied, and msg.obj is set, only for a "success" status. Any other
					// status still yields what 1 but a null obj, which the Handler treats as
					// nothing to page.
					if(collectData!=null&&collectData.getStatus().equals("success")){
						for (int i = 0; i < collectData.getData().length; i++) {
							mListItems.add(collectData.getData()[i]);
						}
						msg.obj = collectData;
					}
					if (collectData != null) {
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
		}.start();
	}
	/**
	 * 下拉刷新视图加载
	 */
	private void initPullRef() {

		// OnRefreshListener2 gives separate callbacks for pulling down (reload from page 1) and
		// pulling up (next page).
		collect_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(Tools.getCurrentTime(context));
				new GetDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				UIHelper.ToastMessage(context, "End of List refresh!");
				// With no further page, onRefreshComplete must still be called, or the pull-up
				// loading indicator would stay visible.
				if (!isNextPage) {
					UIHelper.ToastMessage(context, R.string.msg_msg_end);
					refreshView.onRefreshComplete();
					return;
				}
				new GetDataTaskBot().execute();//加载下一页
			}
		});
		// 最后一条数据的监听器
		collect_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Reaching the last row pages in the same way as pulling up, guarded by
						// the same flag.
						if (isNextPage)
							new GetDataTaskBot().execute();
						else {
							UIHelper.ToastMessage(context, R.string.msg_msg_end);
						}
					}
				});

		ListView actualListView = collect_list.getRefreshableView();
		// 设置下拉时显示的日期和时间
		collect_list.getLoadingLayoutProxy().setLastUpdatedLabel(Tools.getCurrentTime(context));
	
		// The adapter wraps mListItems itself, so the tasks that change that list must call
		// notifyDataSetChanged afterwards.
		cpsAdapter = new CollectGoodsAdapter(context, mListItems);
		actualListView.setAdapter(cpsAdapter);

		// A fully transparent selector, so pressed rows get no highlight.
		actualListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

	}
	//商品数据刷新
	private class GetDataTask extends AsyncTask<String, String, Integer> {
		protected Integer doInBackground(String... params) {
			// Asks for page 1; the page counter is reset only when the fresh page replaces the list.
			Integer resultcode = 0;
			try {
				// Sets the shared cp to page 1; the next-page task later sets it back to the page
				// counter.
				cp.setPage(1);
				collectData = HttpUserManager.collectGoodsList(appContext,cp, userId);
				if (collectData != null) {
					if(collectData.getData()==null){
						resultcode = 0;
					}else{
						resultcode = 1;
					}
				} else {
					resultcode = 0;
				}
			} catch (Exception e) {
				resultcode = 0;
				e.printStackTrace();
			}
			return resultcode;
		}

		protected void onPostExecute(Integer result) {
			if (result == 1) {
				// Clearing and resetting page here, and not in doInBackground, keeps the shown
				// rows if the reload fails. With a page size of 5 the size check below then leaves
				// page at 2 when the total is above 5.
				mListItems.clear();
				page = 1;
				for (int i = 0; i < collectData.getData().length; i++) {
					mListItems.add(collectData.getData()[i]);
				}
				cpsAdapter.notifyDataSetChanged();
			}
			if (result == 1) {
				// Only a successful fetch changes the paging flag. A failed fetch (result 0) just
				// ends the refresh.
				if (mListItems.size() < collectData.getPage().getTotal()) {
					page++;// 下一页
					isNextPage = true;
				} else {
					isNextPage = false;
				}
			} else if (result ==2) {
				isNextPage = false;
			}
			// Call onRefreshComplete when the list has been refreshed.
			collect_list.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	//商品数据新增
	private class GetDataTaskBot extends AsyncTask<String, String, Integer> {
		protected Integer doInBackground(String... params) {
			Integer resultcode = 0;
			try {
				// Requests whatever page the counter holds; the counter is raised only after a
				// fetch that leaves the list below the server total.
				cp.setPage(page);
				collectData = HttpUserManager.collectGoodsList(appContext,cp, userId);
				if (collectData != null) {
					if(collectData.getData()==null){
						resultcode = 0;
					}else{
						resultcode = 1;
					}
				} else {
					resultcode = 0;
				}

			} catch (Exception e) {
				resultcode = 0;
				e.printStackTrace();
			}
			return resultcode;
		}

		protected void onPostExecute(Integer result) {
			// New rows are appended after the existing ones, so the list grows by at most pageSize
			// per call.
			if (result == 1) {
				for (int i = 0; i < collectData.getData().length; i++) {
					mListItems.add(collectData.getData()[i]);
				}
				cpsAdapter.notifyDataSetChanged();
			}
			if (result ==1) {
				if (mListItems.size() < collectData.getPage().getTotal()) {
					page++;
					isNextPage = true;
				} else {
					isNextPage = false;
				}
			} else if (result ==2) {
				isNextPage = false;
			}
			// Call onRefreshComplete when the list has been refreshed.
			collect_list.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 数据加载_s
	 */
	private void loadingData_s(){
		// Same flow as loadingData, but for the shop list and its _s state.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					initPullRef_s();
					// Unlike the goods Handler, a response without usable data here also turns off
					// further paging for the shop list.
					if(msg.obj==null){
						isNextPage_s = false;
						return;
					}else{
						if (mListItems_s.size()  < ((CollectInfo)msg.obj).getPage().getTotal()) {
							page_s++;//下一页+1
							isNextPage_s = true;
						}else{
							isNextPage_s= false;
						}
					}
				}else if(msg.what == 0){
				}else if(msg.what == -1){
					((AppException)msg.obj).makeToast(context);
				}else if(msg.what == 2){
					isNextPage_s = false;
				}
			}
		};
		// Fills mListItems_s before posting, so the adapter made in initPullRef_s starts with the
		// first page.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					collectData_s = HttpUserManager.collectShopList(appContext,cp_s, userId);
					if(collectData_s!=null&&collectData_s.getStatus().equals("success")){
						for (int i = 0; i < collectData_s.getData().length; i++) {
							mListItems_s.add(collectData_s.getData()[i]);
						}
						msg.obj = collectData_s;
					}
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
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 下拉刷新视图加载_s
	 */
	private void initPullRef_s() {

		// Mirrors initPullRef for the shop list, driving GetDataTask_s and GetDataTaskBot_s with
		// the _s paging fields.
		collect_list_s.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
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
				new GetDataTaskBot_s().execute();//加载下一页
			}
		});
		// 最后一条数据的监听器
		collect_list_s.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						if (isNextPage_s)
							new GetDataTaskBot_s().execute();
						else {
							UIHelper.ToastMessage(context, R.string.msg_msg_end);
						}
					}
				});

		ListView actualListView = collect_list_s.getRefreshableView();
		// 设置下拉时显示的日期和时间
		collect_list_s.getLoadingLayoutProxy().setLastUpdatedLabel(Tools.getCurrentTime(context));


		// Bound to mListItems_s, the same list that the shop tasks clear and append to.
		cpsAdapter_s = new CollectShopAdapter(context, mListItems_s);
		actualListView.setAdapter(cpsAdapter_s);

		actualListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

	}
	//店铺数据刷新_s
	private class GetDataTask_s extends AsyncTask<String, String, Integer> {
		/**
		 * Reloads shop page 1 into the shared collectData_s. The list and page_s are reset only in
		 * onPostExecute, on success.
		 */
		protected Integer doInBackground(String... params) {
			Integer resultcode = 0;
			try {
				cp_s.setPage(1);
				collectData_s = HttpUserManager.collectShopList(appContext,cp_s, userId);
				if (collectData_s != null) {
					if(collectData_s.getData()==null){
						resultcode = 0;
					}else{
						resultcode = 1;
					}
				} else {
					resultcode = 0;
				}
			} catch (Exception e) {
				resultcode = 0;
				e.printStackTrace();
			}
			return resultcode;
		}

		/**
		 * Example with total 7: after the refresh the list holds 5, page_s becomes 2 and
		 * isNextPage_s stays true.
		 */
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				mListItems_s.clear();
				page_s = 1;
				for (int i = 0; i < collectData_s.getData().length; i++) {
					mListItems_s.add(collectData_s.getData()[i]);
				}
				cpsAdapter_s.notifyDataSetChanged();
			}
			if (result == 1) {
				if (mListItems_s.size() < collectData_s.getPage().getTotal()) {
					page_s++;// 下一页
					isNextPage_s = true;
				} else {
					isNextPage_s = false;
				}
			} else if (result ==2) {
				isNextPage_s = false;
			}
			// Call onRefreshComplete when the list has been refreshed.
			collect_list_s.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	//店铺数据新增_s
	private class GetDataTaskBot_s extends AsyncTask<String, String, Integer> {
		/**
		 * Fetches page_s and, on success, adds its rows to the end of the shop list.
		 */
		protected Integer doInBackground(String... params) {
			Integer resultcode = 0;
			try {
				cp_s.setPage(page_s);
				collectData_s = HttpUserManager.collectShopList(appContext,cp_s, userId);

				if (collectData_s != null) {
					if(collectData_s.getData()==null){
						resultcode = 0;
					}else{
						resultcode = 1;
					}
				} else {
					resultcode = 0;
				}

			} catch (Exception e) {
				resultcode = 0;
				e.printStackTrace();
			}
			return resultcode;
		}

		protected void onPostExecute(Integer result) {
			if (result== 1) {
				for (int i = 0; i < collectData_s.getData().length; i++) {
					mListItems_s.add(collectData_s.getData()[i]);
				}
				cpsAdapter_s.notifyDataSetChanged();
			}
			if (result ==1) {
				// Example with total 7 and page_s 2: this fetch adds 2 rows, making 7. That is not
				// below 7, so no further page is requested.
				if (mListItems_s.size() < collectData_s.getPage().getTotal()) {
					page_s++;
					isNextPage_s = true;
				} else {
					isNextPage_s = false;
				}
			} else if (result==2) {
				isNextPage_s = false;
			}
			// Call onRefreshComplete when the list has been refreshed.
			collect_list_s.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
