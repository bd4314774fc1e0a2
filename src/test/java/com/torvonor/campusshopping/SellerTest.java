/*
 * Drives the seller-side screens against the test server. A buyer (user 1) first places orders
 * through the app's own checkout call. The login is then switched to the seller, who owns shop 1,
 * and the test works the Extracurricular tab, the shop status screen, the two shop order lists and
 * the order detail. Clicks are followed by idling the main looper so that posted work runs, and
 * waitFor polls for results that arrive from background requests. Server state is read back
 * through server.data() to confirm what each action saved.
 */
package com.torvonor.campusshopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltorefresh.ui.PullToRefreshListView;
import com.torvonor.campusshopping.activity.MainActivity;
import com.torvonor.campusshopping.activity.MyShopOrderDetailActivity;
import com.torvonor.campusshopping.activity.MyshopOrderActivity;
import com.torvonor.campusshopping.activity.ShopMainActivity;
import com.torvonor.campusshopping.activity.ShopStatusActivity;
import com.torvonor.campusshopping.bean.MyOrderData;
import com.torvonor.campusshopping.bean.OrderInfoData;
import com.torvonor.campusshopping.bean.OrderParams;
import com.torvonor.campusshopping.http.manager.HttpOrderManager;
import com.torvonor.campusshopping.http.manager.HttpUserManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

import stubs.CampusData;

/** The seller's Extracurricular tab, shop status, shop orders and dispatch. */
public class SellerTest extends CampusTestBase {

	/**
	 * Login of the owner of shop 1, the shop that every order in these tests is placed with.
	 */
	private static final String SELLER = "13800000002";

	// ------------------------------------------------------------ helpers

	/** Places n one-line orders for shop 1 as the buyer (user 1) through the app's own checkout call. */
	private void buyerOrders(int n) throws Exception {
		// The buyer is still logged in when this returns, so callers switch to SELLER afterwards,
		// even in mid-test as pullDownReloadsTheFirstPage does.
		saveLogin("13800000001");
		for (int i = 0; i < n; i++) {
			OrderInfoData line = new OrderInfoData();
			line.UserId = 1;
			line.AddressId = 1;
			line.ShopId = 1;
			// Goods ids cycle through 1 to 7, so eight orders use ids 1, 2, ..., 7, then 1 again;
			// every line asks for two of the item.
			line.GoodsId = 1 + i % 7;
			line.Amount = "2";
			line.GoodsPrice = "0";
			line.Message = "";
			// Element 0 of postOrder's result is its status; any other value fails here rather
			// than later in a list count.
			assertEquals("success", HttpOrderManager.postOrder(app(), Collections.singletonList(line))[0]);
		}
	}

	/**
	 * The tab activity hosted behind the Extracurricular footer button.
	 */
	private Activity extra(MainActivity main) {
		return tab(main, R.id.main_footbar_used);
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void click(View v) {
		// Idling the main looper runs whatever the click posted, such as starting an activity,
		// before the caller looks for it.
		v.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** A finger tap (DOWN, UP), which unlike performClick honours the view's clickable flag. */
	private void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Both events land at (5, 5) inside the view and are 50 ms apart, well short of a long
		// press.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private MyshopOrderActivity openShopOrders() {
		// startApp uses whatever login is saved, so callers call saveLogin first.
		MainActivity main = startApp();
		click(extra(main).findViewById(R.id.extra_myorder));
		MyshopOrderActivity orders = open(nextStarted());
		// Both the unprocessed list and the all-orders list must have adapters before the page is
		// returned, because each is filled by its own request.
		waitFor(() -> list(orders, R.id.collect_list).getAdapter() != null
				&& list(orders, R.id.collect_list_s).getAdapter() != null);
		return orders;
	}

	private ListView list(Activity a, int id) {
		// The id names the pull-to-refresh wrapper; the adapter and the rows live on the ListView
		// inside it.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The laid-out row of a list item. */
	private View row(ListView lv, int position) {
		// Selecting the position first scrolls its row into the visible window; the exact 480 by
		// 4000 pixel measure and layout then create the row's child view.
		lv.setSelection(position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		// Children are indexed from the first visible position: with first visible 2, position 4
		// is child 2.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	private String orderNo(ListView lv, int position) {
		// Adapter items are MyOrderData, so the number read here is the one the server stores for
		// that row.
		return ((MyOrderData) lv.getAdapter().getItem(position)).getOrderNO();
	}

	/** Picks the delivery slot with the given text in the activity's open time popup and confirms. */
	private void dispatchWith(Activity a, String slot) throws Exception {
		// getDeclaredField looks only at the activity's own class, so both MyshopOrderActivity and
		// MyShopOrderDetailActivity must declare the menuWindow field holding the popup.
		Field f = a.getClass().getDeclaredField("menuWindow");
		f.setAccessible(true);
		PopupWindow w = (PopupWindow) f.get(a);
		assertTrue(w.isShowing());
		RadioGroup slots = (RadioGroup) w.getContentView().findViewById(R.id.pro_category_radiogroup);
		// Exactly four delivery slots are expected in the popup.
		assertEquals(4, slots.getChildCount());
		// A null slot skips the choice and only confirms, which is how the refusal test sends no
		// time; every radio whose text matches is clicked.
		for (int i = 0; slot != null && i < slots.getChildCount(); i++)
			if (((TextView) slots.getChildAt(i)).getText().toString().equals(slot))
				click(slots.getChildAt(i));
		click(w.getContentView().findViewById(R.id.confir_btn));
	}

	private CampusData.Order order(String no) {
		// Reads the order the server stores under this number, not the app's copy.
		return server.data().order(no);
	}

	// ------------------------------------------------------------ job 1: the Extracurricular tab

	@Test
	public void extracurricularTabShowsShopStatusAndOpensItsScreens() throws Exception {
		saveLogin(SELLER);
		Activity tab = extra(startApp());
		// A seller whose shop has status 1 sees this text on the tab.
		assertEquals("营业中", text(tab, R.id.status_text));
		click(tab.findViewById(R.id.extra_myorder));
		assertEquals(MyshopOrderActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Using tap rather than click proves these two rows are clickable for a seller; the next
		// test taps them for a user without a shop and expects nothing.
		tap(tab.findViewById(R.id.extra_myshop));
		Intent shop = nextStarted();
		assertEquals(ShopMainActivity.class.getName(), shop.getComponent().getClassName());
		// The shop id travels as a String extra, while the status below travels as an int.
		assertEquals("1", shop.getStringExtra("shopid"));
		tap(tab.findViewById(R.id.extra_shopstatus));
		Intent status = nextStarted();
		assertEquals(ShopStatusActivity.class.getName(), status.getComponent().getClassName());
		// The default of 0 would show that the extra was missing.
		assertEquals(1, status.getIntExtra("status", 0));
		// Both the second-hand row and the service row lead to the same under-building page.
		click(tab.findViewById(R.id.extra_secondhand));
		assertEquals(UnderBuildingActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(tab.findViewById(R.id.extra_service));
		assertEquals(UnderBuildingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void userWithoutShopSeesNoStatusAndShopRowsDoNothing() throws Exception {
		saveLogin("13800000001");
		Activity tab = extra(startApp());
		// Drops activities queued during start-up so that the null check below sees only what the
		// three taps started.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// A user who owns no shop gets an empty status text.
		assertEquals("", text(tab, R.id.status_text));
		tap(tab.findViewById(R.id.extra_myorder));
		tap(tab.findViewById(R.id.extra_myshop));
		tap(tab.findViewById(R.id.extra_shopstatus));
		// None of the three shop rows started anything, because tap respects their clickable flag.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		tap(tab.findViewById(R.id.extra_service));
		assertEquals(UnderBuildingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	// ------------------------------------------------------------ job 2: shop status

	@Test
	public void choosingAShopStatusSavesItAndTabAndShopPageShowIt() throws Exception {
		saveLogin(SELLER);
		MainActivity main = startApp();
		Activity tab = extra(main);
		click(tab.findViewById(R.id.extra_shopstatus));
		ShopStatusActivity status = open(nextStarted());
		// The radio for status 3; the server stores it as OpenStatus 3, and the toast names it.
		click(status.findViewById(R.id.r_3_btn));
		// The status screen finishes itself once the change is saved, so waiting on isFinishing
		// waits for the request.
		waitFor(status::isFinishing);
		assertEquals("店铺状态已改为：外出中", ShadowToast.getTextOfLatestToast());
		assertEquals(3, server.data().shop(1).OpenStatus);
		// Visiting Home and then the tab again checks that the tab shows the saved status, not the
		// old one.
		tab(main, R.id.main_footbar_home);
		assertEquals("外出中", text(extra(main), R.id.status_text));
		click(extra(main).findViewById(R.id.extra_myshop));
		ShopMainActivity shop = open(nextStarted());
		// The shop page fills in its status from a request, hence the waitFor.
		waitFor(() -> text(shop, R.id.shop_status).equals("外出中"));
	}

	@Test
	public void refusedShopStatusIsToldAndLogsOut() throws Exception {
		saveLogin(SELLER);
		Activity tab = extra(startApp());
		click(tab.findViewById(R.id.extra_shopstatus));
		ShopStatusActivity status = open(nextStarted());
		server.dropped.add("/app/shop/shopStatus/1/4"); // the server can't be reached
		// Only the request for status 4 is dropped, so the later request for status 2 still
		// reaches the server.
		click(status.findViewById(R.id.r_4_btn));
		waitFor(() -> app().getString(R.string.network_not_connected).equals(ShadowToast.getTextOfLatestToast()));
		// A network failure keeps the user logged in.
		assertTrue(app().isLogin());
		// Clearing the last toast lets the wait below see only the refusal's toast.
		ShadowToast.reset();
		server.data().shop(1).UserId = 3; // the shop changed hands meanwhile
		click(status.findViewById(R.id.r_2_btn));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("只有店主可以修改店铺状态", ShadowToast.getTextOfLatestToast());
		// Neither request changed the shop, which keeps OpenStatus 1.
		assertEquals(1, server.data().shop(1).OpenStatus);
		assertFalse(status.isFinishing());
		// A refusal from the server, unlike a network failure, logs the user out, while the status
		// screen stays open.
		assertFalse(app().isLogin());
	}

	// ------------------------------------------------------------ job 3: shop orders

	@Test
	public void shopOrdersPageFiveAtATimeAndDispatchLeavesUnprocessed() throws Exception {
		// Eight orders with one cancelled below leave seven live orders for shop 1: a page of
		// five, then a page of two.
		buyerOrders(8);
		String cancelled = server.data().orders.get(server.data().orders.size() - 1).OrderNO; // the buyer cancels one: no list shows it
		// Cancels as user 1, who is still logged in from buyerOrders.
		assertEquals("success", HttpOrderManager.cancelOrder(app(), 1, cancelled).getStatus());
		saveLogin(SELLER);
		MyshopOrderActivity orders = openShopOrders();
		ListView todo = list(orders, R.id.collect_list);
		// Each list loads five orders as its first page.
		assertEquals(5, todo.getAdapter().getCount());
		assertEquals(5, list(orders, R.id.collect_list_s).getAdapter().getCount());
		// Laying out at position 4, the last loaded row, puts the list at its end before pulling
		// up for the next page.
		row(todo, 4);
		pull(orders.findViewById(R.id.collect_list), false);
		// Pulling up appends the second page: 5 + 2 = 7.
		waitFor(() -> todo.getAdapter().getCount() == 7);
		// assertNoMorePages checks that a further pull adds nothing beyond the seven rows.
		assertNoMorePages(todo, () -> pull(orders.findViewById(R.id.collect_list), false));

		String first = orderNo(todo, 0);
		// order_btn on a row opens the delivery time popup that dispatchWith reads.
		click(row(todo, 0).findViewById(R.id.order_btn));
		dispatchWith(orders, "1小时内送达");
		waitFor(() -> "发货成功，1小时内送达".equals(ShadowToast.getTextOfLatestToast()));
		// Dispatch sets OrderStatus 2 and TransportStatus 1, and stores the slot text as the
		// order's Remark.
		assertEquals(2, order(first).OrderStatus);
		assertEquals(1, order(first).TransportStatus);
		assertEquals("1小时内送达", order(first).Remark);
		// The unprocessed list reloads its first page: five of the six remaining orders show, and
		// the dispatched one is no longer at the top.
		waitFor(() -> todo.getAdapter().getCount() == 5 && !orderNo(todo, 0).equals(first));

		// check_shop switches the page to the all-orders list.
		click(orders.findViewById(R.id.check_shop));
		ListView all = list(orders, R.id.collect_list_s);
		assertEquals(View.VISIBLE, orders.findViewById(R.id.collect_list_s).getVisibility());
		View sent = row(all, 0);
		// The all-orders list puts the just-dispatched order first, shows it as dispatched and
		// hides the row's action buttons.
		assertEquals(first, orderNo(all, 0));
		assertEquals("已发货", ((TextView) sent.findViewById(R.id.status)).getText().toString());
		assertEquals(View.GONE, sent.findViewById(R.id.bottom_layout).getVisibility());
		// The paging here matches the unprocessed list: five rows, then seven after pulling up,
		// then no more.
		row(all, 4);
		pull(orders.findViewById(R.id.collect_list_s), false);
		waitFor(() -> all.getAdapter().getCount() == 7);
		assertNoMorePages(all, () -> pull(orders.findViewById(R.id.collect_list_s), false));
		// The seven rows are exactly the live orders, and none of them is the cancelled one.
		for (int i = 0; i < 7; i++)
			assertTrue(!cancelled.equals(orderNo(all, i)));
	}

	@Test
	public void pullDownReloadsTheFirstPage() throws Exception {
		// The second order is placed after the list has loaded, so only a pull-down that fetches
		// the first page again can show both.
		buyerOrders(1);
		saveLogin(SELLER);
		MyshopOrderActivity orders = openShopOrders();
		ListView todo = list(orders, R.id.collect_list);
		assertEquals(1, todo.getAdapter().getCount());
		buyerOrders(1);
		// buyerOrders leaves the buyer logged in, so the seller's login is restored before the
		// refresh request.
		saveLogin(SELLER);
		// Laying out row 0 puts the list at its top so that the pull-down can start.
		row(todo, 0);
		pull(orders.findViewById(R.id.collect_list), true);
		waitFor(() -> todo.getAdapter().getCount() == 2);
	}

	@Test
	public void dispatchWhileAllOrdersFailedToLoad() throws Exception {
		buyerOrders(1);
		saveLogin(SELLER);
		server.dropped.add("/app/shop/shopOrder/1/0"); // the all-orders list can't load
		click(extra(startApp()).findViewById(R.id.extra_myorder));
		MyshopOrderActivity orders = open(nextStarted());
		ListView todo = list(orders, R.id.collect_list);
		// Waits for the unprocessed list to fill and for the failed all-orders load to show the
		// network toast.
		waitFor(() -> todo.getAdapter() != null
				&& app().getString(R.string.network_not_connected).equals(ShadowToast.getTextOfLatestToast()));
		// Requests reach the server again from here on, so the dispatch and any reload get
		// through.
		server.dropped.clear();
		click(row(todo, 0).findViewById(R.id.order_btn));
		dispatchWith(orders, "1小时内送达");
		waitFor(() -> "发货成功，1小时内送达".equals(ShadowToast.getTextOfLatestToast()));
		// After the dispatch, the only unprocessed order leaves its list.
		waitFor(() -> todo.getAdapter().getCount() == 0);
		long end = System.currentTimeMillis() + 500; // a refresh of the other list would land meanwhile
		// Idles on the main looper's waits for half a second, so work the dispatch set off for the
		// never-loaded list also runs inside the test.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void dispatchIsRefusedWithoutTimeOrForAnotherShop() throws Exception {
		buyerOrders(1);
		saveLogin(SELLER);
		MyshopOrderActivity orders = openShopOrders();
		ListView todo = list(orders, R.id.collect_list);
		String no = orderNo(todo, 0);
		click(row(todo, 0).findViewById(R.id.order_btn));
		// Confirming with no slot picked is refused with a toast asking for a time; the order
		// stays unprocessed and stays in the list.
		dispatchWith(orders, null);
		waitFor(() -> "请选择送达时间".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, order(no).OrderStatus);
		assertEquals(1, todo.getAdapter().getCount());

		saveLogin("13800000003"); // owner of shop 2
		OrderParams op = new OrderParams();
		op.setOrdersNo(no);
		op.setShopId("1");
		// A valid slot and status 2 match a real dispatch, so the refusal comes only from shop 1
		// not belonging to this user.
		op.setTimeId(1);
		op.setStatus(2);
		assertEquals("error", HttpOrderManager.changeOrderStatus(app(), op).getStatus());
		// The refused request leaves TransportStatus at 0.
		assertEquals(0, order(no).TransportStatus);
	}

	// ------------------------------------------------------------ job 4: shop order detail

	@Test
	public void shopOrderDetailShowsOrderAndDispatches() throws Exception {
		buyerOrders(1);
		saveLogin(SELLER);
		MyshopOrderActivity orders = openShopOrders();
		ListView todo = list(orders, R.id.collect_list);
		String no = orderNo(todo, 0);
		// Tapping the row's shop_layout opens the detail screen, with the order number as the "id"
		// extra.
		click(row(todo, 0).findViewById(R.id.shop_layout));
		Intent i = nextStarted();
		assertEquals(no, i.getStringExtra("id"));
		MyShopOrderDetailActivity detail = open(i);
		// The detail fills in from a request; a non-empty name shows that it arrived.
		waitFor(() -> text(detail, R.id.a_name).length() > 0);
		assertEquals("王小明", text(detail, R.id.a_name));
		assertEquals("13800000001", text(detail, R.id.a_phone));
		assertEquals("东区1号楼3层305", text(detail, R.id.a_address));
		// The total is shown with a currency sign and two decimals; it does not come from the
		// GoodsPrice "0" the order was posted with.
		assertEquals("¥13.00", text(detail, R.id.price));
		assertEquals("未处理", text(detail, R.id.order_status));
		assertEquals(1, ((ListView) detail.findViewById(R.id.goods_list)).getAdapter().getCount());
		View btn = detail.findViewById(R.id.order_btn);
		// The dispatch button shows only while the order is unprocessed; the screen reopened below
		// hides it.
		assertEquals(View.VISIBLE, btn.getVisibility());

		click(btn);
		dispatchWith(detail, "今天晚上送达");
		// Dispatching from the detail screen finishes that screen, whereas the list page reloads
		// instead.
		waitFor(detail::isFinishing);
		assertEquals("发货成功，今天晚上送达", ShadowToast.getTextOfLatestToast());
		assertEquals(2, order(no).OrderStatus);
		assertEquals("今天晚上送达", order(no).Remark);

		// Opening the same intent again loads a fresh copy of the order from the server.
		MyShopOrderDetailActivity again = open(i);
		waitFor(() -> text(again, R.id.order_status).equals("已发货"));
		assertEquals(View.GONE, again.findViewById(R.id.order_btn).getVisibility());

		saveLogin("13800000001"); // the buyer's delivering list and detail now hold it, with its time text
		MyOrderData[] delivering = HttpUserManager.getMyOrder(app(), 1, 2).getData();
		assertEquals(no, delivering[0].getOrderNO());
		// Remark holds the chosen slot text, so the buyer sees the same delivery time the seller
		// picked.
		assertEquals("今天晚上送达", HttpUserManager.getMyOrderDeatail(app(), no).getData()[0].getRemark());
	}
}
