/*
 * Exercises the product page, favourites, add-to-cart, the shop page and shop categories against
 * the stub campus server. Each test logs in, starts the app and reaches a product from the home
 * tab through openProduct. It then clicks through the screens and reads results from the views,
 * the server's data or the local cart via DatabaseUtil. Each click's intent is taken with
 * nextStarted and built with open, and waitFor polls until an asynchronous reply reaches the
 * views. settle() gives replies a fixed delay when no view change marks their arrival.
 */
package com.torvonor.campusshopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.ui.PullToRefreshListView;
import com.torvonor.campusshopping.activity.CategoryDetailActivity;
import com.torvonor.campusshopping.activity.HomeActivity;
import com.torvonor.campusshopping.activity.LoginActivity;
import com.torvonor.campusshopping.activity.MainActivity;
import com.torvonor.campusshopping.activity.ProductDetailActivity;
import com.torvonor.campusshopping.activity.ShopCategoryActivity;
import com.torvonor.campusshopping.activity.ShopMainActivity;
import com.torvonor.campusshopping.bean.ShopCarInfo;
import com.torvonor.campusshopping.bean.CollectInfoData;
import com.torvonor.campusshopping.bean.GoodsInfoData;
import com.torvonor.campusshopping.util.DatabaseUtil;
import com.torvonor.campusshopping.widget.AddCartPopupWindow;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Product page, favourites, add to cart, shop page, following a shop, shop categories. */
public class ProductShopTest extends CampusTestBase {

	/** Opens the first featured goods of the home page (goods 1 of shop 1) and waits for its shop figures. */
	private ProductDetailActivity openProduct(MainActivity main) {
		return openProduct(homeOf(main));
	}

	private ProductDetailActivity openProduct(HomeActivity home) {
		// On the home page, goods1 is the first featured goods.
		home.findViewById(R.id.goods1).performClick();
		final ProductDetailActivity p = open(nextStarted());
		// The shop status text fills only after the shop request answers, so it marks the page as
		// loaded.
		waitFor(() -> text(p, R.id.status_text).length() > 0);
		return p;
	}

	private HomeActivity homeOf(MainActivity main) {
		// Right after start, MainActivity's local activity manager holds the home tab as its
		// current activity.
		return (HomeActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Lets pending replies arrive. */
	private void settle() {
		// Waits a fixed 600 ms by polling the clock, because no view change signals these replies.
		final long end = System.currentTimeMillis() + 600;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Taps "add to cart", sets the quantity with the popup's + button and confirms. */
	private void addToCart(ProductDetailActivity p, int num) throws Exception {
		p.findViewById(R.id.addcart_btn).performClick();
		// The popup is held in a private field and reached by reflection. It exists only after the
		// click above creates it.
		Field f = ProductDetailActivity.class.getDeclaredField("menuWindow");
		f.setAccessible(true);
		View popup = ((AddCartPopupWindow) f.get(p)).getContentView();
		ViewGroup addSub = (ViewGroup) popup.findViewById(R.id.add_num_layout);
		// The quantity starts at one, so num − 1 clicks on the third child (the + button) give
		// num; num 3 takes two clicks.
		for (int i = 1; i < num; i++)
			addSub.getChildAt(2).performClick();
		// The popup's confirm button shares the id addcart_btn with the page's button, but it is
		// looked up inside the popup.
		popup.findViewById(R.id.addcart_btn).performClick();
	}

	private List<ShopCarInfo> cart(String uid) {
		// Reads the local cart lines stored for the user under the key "1". The last test reads
		// key "3" for the resting shop's goods.
		return DatabaseUtil.getShopCar(app(), uid, "1");
	}

	/** Items of a pull-to-refresh list (null while no adapter is set). */
	private static List<Object> items(PullToRefreshListView list) {
		// Returning null before the first load lets callers tell "not loaded yet" apart from
		// "loaded but empty".
		ListAdapter a = list.getRefreshableView().getAdapter();
		if (a == null)
			return null;
		// The list's adapter is unwrapped when header or footer views are present, so that only
		// data items are listed.
		Adapter w = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
		List<Object> r = new ArrayList<Object>();
		for (int i = 0; i < w.getCount(); i++)
			r.add(w.getItem(i));
		return r;
	}

	private List<String> favouriteNames(MainActivity main) {
		Activity center = tab(main, R.id.main_footbar_infomation);
		center.findViewById(R.id.collect_g_layout).performClick();
		Activity collect = open(nextStarted());
		final PullToRefreshListView list = (PullToRefreshListView) collect.findViewById(R.id.collect_list);
		// The list may legitimately be empty, so only the presence of an adapter is awaited.
		waitFor(() -> items(list) != null);
		List<String> names = new ArrayList<String>();
		for (Object o : items(list))
			names.add(((CollectInfoData) o).getGoodsName());
		return names;
	}

	private List<String> goodsNames(Intent detail) {
		CategoryDetailActivity d = open(detail);
		final PullToRefreshListView list = (PullToRefreshListView) d.findViewById(R.id.category_list);
		waitFor(() -> items(list) != null && !items(list).isEmpty());
		List<String> names = new ArrayList<String>();
		for (Object o : items(list))
			names.add(((GoodsInfoData) o).getGoodsName());
		return names;
	}

	@Test
	public void productPageShowsGoodsAndShopFromServer() throws Exception {
		saveLogin("13800000001");
		final ProductDetailActivity p = openProduct(startApp());
		assertEquals("乐事薯片 原味 70g", text(p, R.id.pro_name));
		// The expected price is built with the app's own currency format string, so only the 6.50
		// figure is under test.
		assertEquals(p.getString(R.string.pd_rmb_symbol, "6.50"), text(p, R.id.pro_price));
		assertEquals(server.data().goods.get(0).GoodsInfo, text(p, R.id.pro_detail));
		assertEquals("阿强零食铺", text(p, R.id.shop_name));
		assertTrue(text(p, R.id.shop_address).endsWith("203"));
		assertEquals("营业中", text(p, R.id.status_text));
		assertEquals("20'0''", text(p, R.id.shop_d_1));
		assertEquals("15'0''", text(p, R.id.shop_d_2));
		assertEquals("98%", text(p, R.id.shop_d_3));
		// The product image arrives later than the text, so it is awaited separately.
		waitFor(() -> ((ImageView) p.findViewById(R.id.pro_img)).getDrawable() != null);
	}

	@Test
	public void favouriteIsStoredOnServerAndListed() throws Exception {
		saveLogin("13800000001");
		MainActivity main = startApp();
		HomeActivity home = homeOf(main);
		ProductDetailActivity p = openProduct(main);
		// Lets the page's pending replies arrive before the favourite box is read and clicked.
		settle();
		final CheckBox box = (CheckBox) p.findViewById(R.id.check_storeup);
		assertFalse(box.isChecked());
		box.performClick();
		// The server stores a favourite as two ids joined by a colon, both 1 here.
		waitFor(() -> server.data().favourites.contains("1:1"));
		assertEquals("[乐事薯片 原味 70g]", favouriteNames(main).toString());

		p = openProduct(home);
		final CheckBox box2 = (CheckBox) p.findViewById(R.id.check_storeup);
		// The reopened page must take the checked state from the server, so the box is awaited
		// rather than read at once.
		waitFor(() -> box2.isChecked());
		box2.performClick();
		waitFor(() -> !server.data().favourites.contains("1:1"));
		assertTrue(favouriteNames(main).isEmpty());
	}

	@Test
	public void addToCartStoresLineAndAddOnAndUpdatesBadge() throws Exception {
		saveLogin("13800000001");
		ProductDetailActivity p = openProduct(startApp());
		addToCart(p, 3);
		// The TreeMap orders the lines by goods id, keeping the expected string stable.
		Map<Integer, String> lines = new TreeMap<Integer, String>();
		for (ShopCarInfo c : cart("1"))
			lines.put(c.getGoodsId(), c.getGoodsNum() + " x " + c.getGoodsPrice());
		assertEquals("{1=3 x 6.50, 3=1 x 3.00}", lines.toString()); // the add-on is its own line of 1
		TextView badge = (TextView) p.findViewById(R.id.shopcar_count);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The badge counts cart lines, not pieces: two lines give 2, although four pieces were
		// added.
		assertEquals("2", badge.getText().toString());
	}

	@Test
	public void addToCartRefusals() throws Exception {
		// more than the stock (50)
		saveLogin("13800000001");
		ProductDetailActivity p = openProduct(startApp());
		// 51 pieces is one more than the stock of 50.
		addToCart(p, 51);
		assertEquals(" 库存没有亲想要的那么多哦~", ShadowToast.getTextOfLatestToast());
		assertTrue(cart("1").isEmpty());
		// a seller's own goods
		saveLogin("13800000002");
		addToCart(p, 1);
		assertTrue(ShadowToast.showedToast("不可购买自家商品哦,亲!"));
		assertTrue(cart("2").isEmpty());
	}

	@Test
	public void addToCartLoggedOutGoesToLogin() throws Exception {
		MainActivity main = startApp();
		// Consumes the login intent so that the next nextStarted returns the product page.
		nextStarted(); // the login screen the start opens
		ProductDetailActivity p = openProduct(main);
		addToCart(p, 1);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Nothing may be stored in the cart under user "0".
		assertEquals(0, DatabaseUtil.getShopCarCount(app(), "0"));
	}

	@Test
	public void shopPageShowsHeaderGoodsAndFollowing() throws Exception {
		saveLogin("13800000001");
		ProductDetailActivity p = openProduct(startApp());
		p.findViewById(R.id.shop_layout).performClick();
		Intent shopIntent = nextStarted();
		final ShopMainActivity shop = open(shopIntent);
		waitFor(() -> text(shop, R.id.shop_name).length() > 0);
		assertEquals("营业中", text(shop, R.id.shop_status));
		// The shop owner's name is the second user in the server data.
		assertEquals("店主：" + server.data().users.get(1).UserName, text(shop, R.id.shop_user_name));
		assertEquals("20'0''", text(shop, R.id.shop_d_1));
		assertEquals("15'0''", text(shop, R.id.shop_d_2));
		assertEquals("98%", text(shop, R.id.shop_d_3));
		ListAdapter grid = ((GridView) shop.findViewById(R.id.goods_layout)).getAdapter();
		// Shop 1 sells seven goods, all of them in the grid.
		assertEquals(7, grid.getCount());
		View cell = grid.getView(2, null, (ViewGroup) shop.findViewById(R.id.goods_layout));
		cell.findViewById(R.id.r_layout).performClick();
		assertTrue(shop.isFinishing()); // opened from a product page: the shop closes and hands back the id
		Intent picked = shadowOf(shop).getResultIntent();
		assertEquals(((GoodsInfoData) grid.getItem(2)).getGoodsId(), picked.getStringExtra("id"));
		// The result is delivered by hand, and the product page then reloads for the picked goods.
		shadowOf(p).receiveResult(shopIntent, Activity.RESULT_OK, picked);
		waitFor(() -> text(p, R.id.pro_name).equals(((GoodsInfoData) grid.getItem(2)).getGoodsName()));

		// Lets the shop's follow-state reply arrive before the box is read.
		settle();
		CheckBox follow = (CheckBox) shop.findViewById(R.id.check_storeup);
		assertFalse(follow.isChecked());
		follow.performClick();
		waitFor(() -> server.data().attentions.contains("1:1"));
		// A new shop page built from the same intent must read the follow from the server and show
		// it checked.
		final ShopMainActivity again = open(shopIntent);
		waitFor(() -> ((CheckBox) again.findViewById(R.id.check_storeup)).isChecked());
	}

	@Test
	public void shopCategoriesAndSearchListTheShopsGoods() throws Exception {
		saveLogin("13800000001");
		ProductDetailActivity p = openProduct(startApp());
		p.findViewById(R.id.shop_layout).performClick();
		final ShopMainActivity shop = open(nextStarted());
		waitFor(() -> text(shop, R.id.shop_name).length() > 0);
		shop.findViewById(R.id.more_btn).performClick();
		final ShopCategoryActivity cats = open(nextStarted());
		final ListView list = (ListView) cats.findViewById(R.id.shop_category_list);
		waitFor(() -> list.getAdapter() != null);
		View top = list.getAdapter().getView(0, null, list);
		ListView subs = (ListView) top.findViewById(R.id.c_list);
		View sub = subs.getAdapter().getView(1, null, subs); // 饮料 (12)
		sub.findViewById(R.id.c_layout).performClick();
		Intent detail = nextStarted();
		// The sub-category row passes shop 1 and class 12 to the detail list.
		assertEquals(1, detail.getIntExtra("shopId", 0));
		assertEquals(12, detail.getIntExtra("classId", 0));
		List<String> drinks = goodsNames(detail);
		assertEquals(2, drinks.size());
		assertTrue(drinks.contains("可口可乐 330ml") && drinks.contains("农夫山泉 550ml"));

		EditText search = (EditText) cats.findViewById(R.id.seach_text);
		search.setText("笔");
		// Firing the editor action directly triggers the search without a keyboard.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("[晨光中性笔 12支装]", goodsNames(nextStarted()).toString());
		// The shop is gone when its list opens: the server refuses and the list stays empty.
		synchronized (server.data()) {
			// The shop is removed under the data's lock, as in the other server writes.
			server.data().shops.remove(server.data().shop(1));
		}
		final CategoryDetailActivity gone = open(detail);
		// The loading dialog closing marks the refused reply. The adapter is never set, so items
		// returns null.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(items((PullToRefreshListView) gone.findViewById(R.id.category_list)));
	}

	@Test
	public void restingShopsGoodsWithoutAddOnUpToTheStock() throws Exception {
		saveLogin("13800000001");
		MainActivity main = startApp();
		ListView rows = (ListView) homeOf(main).findViewById(R.id.listView);
		Adapter a = rows.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter() : rows.getAdapter();
		int pos = 0;
		// Finds the home-list row of goods 12, which belongs to the resting shop.
		while (!"12".equals(((GoodsInfoData) a.getItem(pos)).getGoodsId()))
			pos++;
		a.getView(pos, null, rows).findViewById(R.id.r_layout).performClick();
		final ProductDetailActivity p = open(nextStarted());
		waitFor(() -> text(p, R.id.status_text).length() > 0);
		assertEquals("休息中", text(p, R.id.status_text));
		assertEquals("", text(p, R.id.shop_d_1)); // no average time yet
		addToCart(p, 3); // exactly the stock
		// Only one line is stored for key "3": no add-on line joins it, unlike the two-line cart
		// of shop 1.
		List<ShopCarInfo> lines = DatabaseUtil.getShopCar(app(), "1", "3");
		assertEquals(1, lines.size());
		assertEquals(3, lines.get(0).getGoodsNum());

		p.findViewById(R.id.shop_layout).performClick();
		final ShopMainActivity shop = open(nextStarted());
		waitFor(() -> text(shop, R.id.shop_name).length() > 0);
		assertEquals("休息中", text(shop, R.id.shop_status));
		// The resting shop's grid holds its two goods.
		assertEquals(2, ((GridView) shop.findViewById(R.id.goods_layout)).getAdapter().getCount());
	}
}
