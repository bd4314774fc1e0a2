/*
 * Drives the my-center tab and its order, order-detail and favourites screens against the stub
 * campus server. Each test logs in a buyer and seeds orders or favourites through the app's own
 * HTTP managers or straight into the server data. It then starts the app, clicks rows and checks
 * both what the screens show and what the server state becomes. center() opens the tab, while
 * orderList() and openDetail() follow a click to the started activity and wait for its
 * asynchronous load. The server's data is the shared state, and it is locked whenever the test
 * thread writes to it.
 */
package com.torvonor.campusshopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.ui.PullToRefreshListView;
import com.torvonor.campusshopping.activity.AddressActivity;
import com.torvonor.campusshopping.activity.CollectActivity;
import com.torvonor.campusshopping.activity.MainActivity;
import com.torvonor.campusshopping.activity.MyCenterActivity;
import com.torvonor.campusshopping.activity.MyOrderActivity;
import com.torvonor.campusshopping.activity.MyOrderDetailActivity;
import com.torvonor.campusshopping.activity.ProductDetailActivity;
import com.torvonor.campusshopping.activity.SetActivity;
import com.torvonor.campusshopping.activity.ShopMainActivity;
import com.torvonor.campusshopping.activity.UserInfoActivity;
import com.torvonor.campusshopping.bean.OrderInfoData;
import com.torvonor.campusshopping.http.manager.HttpOrderManager;
import com.torvonor.campusshopping.http.manager.HttpProductManager;
import com.torvonor.campusshopping.http.manager.HttpShopManager;
import com.torvonor.campusshopping.util.ImageUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import stubs.CampusData;
import stubs.CampusServer;

/** My-center tab, my orders, order detail and cancel, favourites. */
public class MyCenterTest extends CampusTestBase {

	/**
	 * This is the order number of a finished order the server data already holds. The tests never
	 * place it, yet it shows up in the full list and in the finished list.
	 */
	private static final String FINISHED = "20150101120000001";

	/** Places an order for the logged-in buyer (default address 1) through the app's order manager. */
	private String order(int goodsId, int shopId, int amount) throws Exception {
		// Builds a one-line order whose price is read from the server's goods record rather than
		// written as a literal.
		OrderInfoData info = new OrderInfoData();
		info.setAddressId(1);
		info.setAmount(amount + "");
		info.setbGoodsId("");
		info.setGoodsId(goodsId);
		info.setGoodsPrice(server.data().goods(goodsId).GoodsPrice);
		info.setMessage("");
		info.setShopId(shopId);
		info.setUserId(app().getLoginUid());
		// postOrder returns a pair: index 1 must be "success", and index 0 serves as the assertion
		// message on failure.
		String[] st = HttpOrderManager.postOrder(app(), Collections.singletonList(info));
		assertEquals(st[1], "success", st[0]);
		List<CampusData.Order> orders = server.data().orders;
		// The new order number is taken from the last entry, so this relies on the server
		// appending each placed order.
		return orders.get(orders.size() - 1).OrderNO;
	}

	/** The shop owner's dispatch, set in the server state. */
	private void dispatch(String no) {
		// The three fields change under the data's lock, so code synchronising on the same object
		// never sees them half-updated.
		synchronized (server.data()) {
			CampusData.Order o = server.data().order(no);
			// Status 2 with transport status 1 is what the lists show as delivering, with the
			// remark displayed beneath it.
			o.OrderStatus = 2;
			o.TransportStatus = 1;
			o.Remark = "30分钟内送达";
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private MyCenterActivity center() {
		MainActivity main = startApp();
		return (MyCenterActivity) tab(main, R.id.main_footbar_infomation);
	}

	/** Clicks a my-center order row and waits for the list to load. */
	private ListView orderList(MyCenterActivity c, int row, int count) {
		// The click only records an intent. The list activity exists once that intent is taken
		// with nextStarted and built with open.
		c.findViewById(row).performClick();
		MyOrderActivity l = open(nextStarted());
		// The order screen reuses the address_list id for its list.
		ListView list = (ListView) l.findViewById(R.id.address_list);
		// The adapter is set only when loading finishes, so its presence is treated as the end of
		// loading.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(count, list.getAdapter().getCount());
		return list;
	}

	private MyOrderDetailActivity openDetail(ListView list, int position) {
		// A fresh row is built from the adapter, which works whether or not the list has been laid
		// out.
		View row = list.getAdapter().getView(position, null, list);
		row.findViewById(R.id.shop_layout).performClick();
		MyOrderDetailActivity d = open(nextStarted());
		// The order-number text stays empty until the detail request answers.
		waitFor(() -> text(d, R.id.order_d_1).length() > 0);
		return d;
	}

	@Test
	public void myCenterShowsUserAndBadgesAndRowsOpenScreens() throws Exception {
		saveLogin("13800000001");
		// LoginActivity keeps the avatar as the portrait file
		ImageUtils.saveImageToSD(app(), AppConfig.SAVE_PORTRAIT_PATH,
				app().getNetBitmap(app().getLoginInfo().getUserIco()), 100);
		// Two orders stay waiting and the third, for shop 2, is dispatched, which gives the badge
		// counts 2 and 1 checked below.
		order(1, 1, 1);
		order(2, 1, 1);
		dispatch(order(8, 2, 1));
		MyCenterActivity c = center();
		waitFor(() -> c.findViewById(R.id.numberOfWait).getVisibility() == View.VISIBLE);
		assertEquals("小明", text(c, R.id.my_name));
		assertNotNull(((BitmapDrawable) ((ImageView) c.findViewById(R.id.my_photo_image)).getDrawable()).getBitmap());
		assertEquals("2", text(c, R.id.numberOfWait));
		// one delivering order shows its badge too
		assertEquals(View.VISIBLE, c.findViewById(R.id.numberOfSend).getVisibility());
		assertEquals("1", text(c, R.id.numberOfSend));

		// rows and screens are parallel arrays: clicking rows[i] must start screens[i].
		int[] rows = { R.id.top_set, R.id.my_information_layout, R.id.address_layout, R.id.collect_g_layout,
				R.id.collect_s_layout, R.id.order_layout_1, R.id.order_layout_2, R.id.order_layout_3,
				R.id.order_layout_4 };
		Class<?>[] screens = { SetActivity.class, UserInfoActivity.class, AddressActivity.class, CollectActivity.class,
				CollectActivity.class, MyOrderActivity.class, MyOrderActivity.class, MyOrderActivity.class,
				MyOrderActivity.class };
		for (int i = 0; i < rows.length; i++) {
			c.findViewById(rows[i]).performClick();
			Intent in = nextStarted();
			assertEquals(screens[i].getName(), in.getComponent().getClassName());
			// Indexes 3 and 4 are the goods and shop favourites rows, and i − 3 gives their type
			// extras 0 and 1.
			if (i == 3 || i == 4)
				assertEquals(i - 3, in.getIntExtra("type", -1));
			// The four order rows pass SearchKey 0 to 3. The next test shows these open all,
			// waiting, delivering and finished orders.
			if (i >= 5)
				assertEquals(i - 5, in.getIntExtra("SearchKey", -1));
		}
	}

	@Test
	public void orderListsShowEachStateAndOpenDetail() throws Exception {
		saveLogin("13800000001");
		String waiting = order(1, 1, 2);
		String sending = order(8, 2, 1);
		dispatch(sending);
		MyCenterActivity c = center();

		ListView all = orderList(c, R.id.order_layout_1, 3);
		// The expected order is the reverse of placement, with the server's preexisting finished
		// order last.
		String[] nos = { sending, waiting, FINISHED };
		for (int i = 0; i < 3; i++)
			assertEquals(nos[i], ((com.torvonor.campusshopping.bean.MyOrderData) all.getAdapter().getItem(i)).getOrderNO());

		View row = orderList(c, R.id.order_layout_2, 1).getAdapter().getView(0, null, null);
		assertEquals("阿强零食铺", text(row, R.id.shop_name));
		// Two pieces of goods 1 at 6.50 each give 2 × 6.50 = 13.00.
		assertEquals("¥13.00", text(row, R.id.price));
		assertEquals("共2件商品", text(row, R.id.shop_num));
		assertEquals("待处理", text(row, R.id.status));
		// A waiting order has no remark, so the remark view is hidden; the delivering row below
		// shows it.
		assertEquals(View.GONE, row.findViewById(R.id.remark).getVisibility());
		ListView goods = (ListView) row.findViewById(R.id.shopcart_list);
		View line = goods.getAdapter().getView(0, null, goods);
		assertEquals("乐事薯片 原味 70g", text(line, R.id.pro_name));
		assertEquals("×2", text(line, R.id.pro_num));

		row = orderList(c, R.id.order_layout_3, 1).getAdapter().getView(0, null, null);
		assertEquals("配送中", text(row, R.id.status));
		assertEquals("30分钟内送达", text(row, R.id.remark));
		assertEquals(View.VISIBLE, row.findViewById(R.id.remark).getVisibility());

		ListView done = orderList(c, R.id.order_layout_4, 1);
		assertEquals("已完成", text(done.getAdapter().getView(0, null, null), R.id.status));
		MyOrderDetailActivity d = openDetail(done, 0);
		assertEquals("订单号：" + FINISHED, text(d, R.id.order_d_1));
	}

	@Test
	public void waitingOrderDetailShowsOrderAndCancels() throws Exception {
		saveLogin("13800000001");
		String no = order(1, 1, 2);
		// Placing two pieces lowers the stock of goods 1 from 50 to 48, and cancelling later
		// restores it to 50.
		assertEquals(48, server.data().goods(1).GoodsNum);
		MyCenterActivity c = center();
		ListView waiting = orderList(c, R.id.order_layout_2, 1);
		MyOrderDetailActivity d = openDetail(waiting, 0);
		CampusData.Order o = server.data().order(no);
		assertEquals("订单号：" + no, text(d, R.id.order_d_1));
		assertEquals("下单时间：" + o.CreateTime, text(d, R.id.order_d_2));
		assertEquals("待处理", text(d, R.id.order_status));
		assertEquals("东区1号楼3层305", text(d, R.id.a_address));
		assertEquals("王小明", text(d, R.id.a_name));
		assertEquals("13800000001", text(d, R.id.a_phone));
		assertEquals("阿强零食铺", text(d, R.id.shop_name));
		assertEquals("¥13.00", text(d, R.id.price));
		assertEquals(1, ((ListView) d.findViewById(R.id.goods_list)).getAdapter().getCount());

		d.findViewById(R.id.shop_layout).performClick();
		Intent shop = nextStarted();
		assertEquals(ShopMainActivity.class.getName(), shop.getComponent().getClassName());
		// The shop id travels as a string extra, not an int.
		assertEquals("1", shop.getStringExtra("shopid"));

		assertEquals(View.VISIBLE, d.findViewById(R.id.cancel_order).getVisibility());
		d.findViewById(R.id.cancel_order).performClick();
		waitFor(() -> "已取消".equals(text(d, R.id.order_status)));
		assertEquals(CampusServer.ORDER_CANCELLED, o.OrderStatus);
		assertEquals(50, server.data().goods(1).GoodsNum);
		// After cancelling, the button must no longer be visible, so an order cannot be cancelled
		// twice from this screen.
		assertNotEquals(View.VISIBLE, d.findViewById(R.id.cancel_order).getVisibility());
		// back on the waiting list, which reloads on resume
		new Instrumentation().callActivityOnResume((Activity) waiting.getContext());
		waitFor(() -> waiting.getAdapter().getCount() == 0);
	}

	@Test
	public void dispatchedOrderOffersNoCancelAndServerRefusesLateCancel() throws Exception {
		saveLogin("13800000001");
		String sent = order(1, 1, 1);
		dispatch(sent);
		String late = order(2, 1, 1);
		MyCenterActivity c = center();
		MyOrderDetailActivity d = openDetail(orderList(c, R.id.order_layout_3, 1), 0);
		assertEquals("配送中", text(d, R.id.order_status));
		// The detail shows the dispatch remark in text_spend_time.
		assertEquals("30分钟内送达", text(d, R.id.text_spend_time));
		assertNotEquals(View.VISIBLE, d.findViewById(R.id.cancel_order).getVisibility());

		// the shop dispatches while the buyer looks at the still-waiting order
		MyOrderDetailActivity w = openDetail(orderList(c, R.id.order_layout_2, 1), 0);
		dispatch(late);
		w.findViewById(R.id.cancel_order).performClick();
		waitFor(() -> "取消订单失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// The refused cancel leaves status 2, and the stock of goods 2 stays at 39, its value
		// after the order, because nothing is returned.
		assertEquals(2, server.data().order(late).OrderStatus);
		assertEquals(39, server.data().goods(2).GoodsNum);
	}

	@Test
	public void favouritesPageByFiveAndRowsOpenPages() throws Exception {
		saveLogin("13800000001");
		// Seven goods favourites fill more than one page of five.
		for (int g = 1; g <= 7; g++)
			assertEquals("success", HttpProductManager.favLike(app(), "1", "" + g, 1).getStatus());
		// Shops 2 and 3 are followed, giving the shop list its two rows.
		HttpShopManager.favLike(app(), "1", "2", 1);
		HttpShopManager.favLike(app(), "1", "3", 1);
		MyCenterActivity c = center();
		c.findViewById(R.id.collect_g_layout).performClick();
		CollectActivity a = open(nextStarted());
		PullToRefreshListView goods = (PullToRefreshListView) a.findViewById(R.id.collect_list);
		ListView lv = goods.getRefreshableView();
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5);

		// Scrolling to the last row lets the pull-up load the next page, and 5 + 2 gives the 7
		// awaited below.
		lv.setSelection(4);
		waitFor(() -> lv.getLastVisiblePosition() == 4);
		pull(goods, false);
		waitFor(() -> lv.getAdapter().getCount() == 7);
		// A further pull-up must add nothing, because all seven are already loaded.
		assertNoMorePages(lv, () -> pull(goods, false));

		// With 2 as the last argument goods 1 is dropped, so after the pull-down the first page
		// again holds five and starts with goods 2.
		HttpProductManager.favLike(app(), "1", "1", 2);
		lv.setSelection(0);
		waitFor(() -> lv.getFirstVisiblePosition() == 0);
		pull(goods, true);
		waitFor(() -> lv.getAdapter().getCount() == 5);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("旺旺雪饼 84g", text(row, R.id.pro_name));
		assertEquals("¥5.00", text(row, R.id.pro_price));
		row.findViewById(R.id.r_layout).performClick();
		Intent product = nextStarted();
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("2", product.getStringExtra("id"));

		// Switching to shops shows the shop list and hides the goods list, which the last
		// assertion checks.
		a.findViewById(R.id.check_shop).performClick();
		PullToRefreshListView shops = (PullToRefreshListView) a.findViewById(R.id.collect_list_s);
		assertEquals(View.VISIBLE, shops.getVisibility());
		ListView ls = shops.getRefreshableView();
		assertEquals(2, ls.getAdapter().getCount());
		assertNoMorePages(ls, () -> pull(shops, false));
		// Row 1 is shop 2, as the shopid extra below confirms.
		row = ls.getAdapter().getView(1, null, ls);
		assertEquals("小芳数码店", text(row, R.id.shop_name));
		assertEquals("营业中", text(row, R.id.status_text));
		row.findViewById(R.id.shop_layout).performClick();
		Intent shop = nextStarted();
		assertEquals(ShopMainActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("2", shop.getStringExtra("shopid"));
		assertTrue(a.findViewById(R.id.collect_list).getVisibility() == View.GONE);
	}
}
