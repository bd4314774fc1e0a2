/*
 * Drives the Home tab, the Category tab and the goods list of CategoryDetailActivity against the
 * server's seed data, checking what each screen shows and which activity a click starts. Private
 * helpers reach the ListView inside its pull-to-refresh wrapper and skip header and footer rows
 * when counting or reading goods. They also click rows through the adapter even when a row is off
 * screen. Started activities are built with open so that their own loading runs, and every
 * asynchronous result is awaited with waitFor.
 */
package com.torvonor.campusshopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pulltorefresh.ui.PullToRefreshListView;
import com.pulltorefresh.ui.PullToRefreshScrollView;
import com.torvonor.campusshopping.activity.CategoryActivity;
import com.torvonor.campusshopping.activity.CategoryDetailActivity;
import com.torvonor.campusshopping.activity.HomeActivity;
import com.torvonor.campusshopping.activity.LoginActivity;
import com.torvonor.campusshopping.activity.MainActivity;
import com.torvonor.campusshopping.activity.ProductDetailActivity;
import com.torvonor.campusshopping.bean.GoodsInfoData;
import com.torvonor.campusshopping.bean.ShopCarInfo;
import com.torvonor.campusshopping.util.DatabaseUtil;
import com.torvonor.campusshopping.widget.HomeGuideGallery;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;

import stubs.CampusData;

/** The Home tab, the Category tab and the goods list. */
public class BrowseTest extends CampusTestBase {

	/** Scrolls a list as a finger would, to its last row or back to its first. */
	private void scroll(ListView lv, boolean toEnd) {
		// setSelection only requests the position and the list lays itself out on the main looper,
		// so the wait runs until the visible range matches; for 12 adapter rows, toEnd waits until
		// getLastVisiblePosition reports 11.
		lv.setSelection(toEnd ? lv.getCount() - 1 : 0);
		waitFor(() -> toEnd ? lv.getLastVisiblePosition() == lv.getCount() - 1 : lv.getFirstVisiblePosition() == 0);
	}

	private HomeActivity home(MainActivity main) {
		// The cast holds only while Home is the tab shown, which is how every caller uses it.
		return (HomeActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** Types a word in the home search box and opens the goods list the app starts. */
	private CategoryDetailActivity search(MainActivity main, String word) {
		EditText box = (EditText) home(main).findViewById(R.id.main_head_set);
		box.setText(word);
		// Firing IME_ACTION_SEARCH calls the box's editor-action listener as the keyboard's search
		// key would; the activity it starts is then taken by nextStarted.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final CategoryDetailActivity list = open(nextStarted());
		// Either outcome ends the wait, so the helper serves a search with matches and one
		// without.
		waitFor(() -> list.findViewById(R.id.category_frame_nodata).getVisibility() == View.VISIBLE
				|| goods(list).getAdapter() != null && !goods(list).getAdapter().isEmpty());
		return list;
	}

	private ListView goods(CategoryDetailActivity list) {
		// The goods adapter belongs to the wrapper's refreshable view, not to the
		// PullToRefreshListView itself.
		return ((PullToRefreshListView) list.findViewById(R.id.category_list)).getRefreshableView();
	}

	private GoodsInfoData row(ListView lv, int i) {
		// Header rows come first in the adapter, so goods index i is shifted by their count; with
		// one header, row(lv, 0) reads adapter position 1.
		return (GoodsInfoData) lv.getAdapter().getItem(i + lv.getHeaderViewsCount());
	}

	private int count(ListView lv) {
		// The adapter counts headers and footers too: 10 goods with one header and one footer give
		// getCount 12 and count 10.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Clicks an item of an adapter view on the view the adapter makes for it. */
	private void clickItem(AdapterView<?> av, int pos) {
		// getChildAt indexes only the laid-out children, so the adapter position is shifted by the
		// first visible one; a position out of view gives null and a fresh view is made for it.
		View child = av.getChildAt(pos - av.getFirstVisiblePosition());
		if (child == null)
			child = av.getAdapter().getView(pos, null, av);
		// performItemClick runs the view's OnItemClickListener with the same view, position and id
		// that a touch would pass.
		av.performItemClick(child, pos, av.getAdapter().getItemId(pos));
	}

	private String started() {
		// Unlike nextStarted this does not wait: null means no start was recorded since the last
		// read, and a non-null result consumes it.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void homeBannersRotateAndOpenTheirCategory() throws Exception {
		saveLogin("13800000001");
		// Threads alive before launch are recorded so that the final check sees only the threads
		// the home page started.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		MainActivity main = startApp();
		HomeActivity home = home(main);
		HomeGuideGallery banners = (HomeGuideGallery) home.findViewById(R.id.image_wall_gallery);
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.gallery_point_linear);
		// One dot per banner: the seed has three.
		assertEquals(3, dots.getChildCount());
		int first = banners.getSelectedItemPosition();
		// The gallery advances without input, so reaching the next position shows that the
		// rotation runs.
		waitFor(() -> banners.getSelectedItemPosition() == first + 1);
		// The gallery position keeps growing past the banner count and the dot is the position
		// modulo 3; if first is 0, the gallery moves to 1 and dot 1 is lit while dot 0 returns to
		// normal.
		int cur = (first + 1) % 3;
		assertEquals(R.drawable.icon_home_dot_press, shadowOf(dots.getChildAt(cur).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.icon_home_dot_normal, shadowOf(dots.getChildAt(first % 3).getBackground()).getCreatedFromResId());
		// The seed's banners link categories "1", "3" and "" in turn.
		int linked = banners.getSelectedItemPosition() + (3 - cur);
		// Adding 3 - cur moves to the next position whose dot is 0, the first banner: from
		// position 1 (dot 1), linked is 1 + 2 = 3, and 3 % 3 = 0.
		banners.setSelection(linked);
		clickItem(banners, linked);
		Intent it = nextStarted();
		assertEquals(CategoryDetailActivity.class.getName(), it.getComponent().getClassName());
		CategoryDetailActivity list = open(it);
		waitFor(() -> goods(list).getAdapter() != null);
		// The first banner's category list holds five goods, all with big category id "1".
		assertEquals(5, count(goods(list)));
		for (int i = 0; i < 5; i++)
			assertEquals("1", row(goods(list), i).getBCategoryId());
		// linked + 2 has dot index 2, the third banner, and clicking it starts nothing.
		clickItem(banners, linked + 2);
		// A condition that is true at once still idles the main looper once, so a start queued by
		// the click would be recorded before the null check.
		waitFor(() -> true);
		assertNull(started());
		// Leaving the home page stops the rotation's timer and its control thread.
		new Instrumentation().callActivityOnDestroy(home);
		// threadsOf matches new threads running HomeActivity's inner classes or a
		// java.util.TimerThread; waiting for an empty set gives them time to end after onDestroy.
		waitFor(() -> threadsOf(HomeActivity.class, before).isEmpty());
	}

	@Test
	public void homeFeaturedGoodsOpenTheirProductPage() throws Exception {
		saveLogin("13800000001");
		HomeActivity home = home(startApp());
		assertEquals("乐事薯片 原味 70g", ((TextView) home.findViewById(R.id.goods1_name)).getText().toString());
		// Each featured tile starts ProductDetailActivity and passes the goods id as the string
		// extra "id": goods 1 for the first tile and goods 8 for the second.
		home.findViewById(R.id.goods1).performClick();
		Intent it = nextStarted();
		assertEquals(ProductDetailActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("1", it.getStringExtra("id"));
		assertEquals("USB数据线 1米", ((TextView) home.findViewById(R.id.goods2_name)).getText().toString());
		home.findViewById(R.id.goods2).performClick();
		assertEquals("8", nextStarted().getStringExtra("id"));
	}

	@Test
	public void homePullDownAndRefreshBroadcastReloadFromServer() throws Exception {
		saveLogin("13800000001");
		HomeActivity home = home(startApp());
		ListView list = (ListView) home.findViewById(R.id.listView);
		CampusData db = server.data();
		// The running server reads the same CampusData object, so the edits are made while holding
		// its monitor.
		synchronized (db) {
			db.goods.get(0).GoodsName = "新薯片";
			db.ads.get(2).LinkUrl = "4";
			db.categories.remove(db.categories.size() - 1); // sub-category 41
		}
		// Home pulls only from the top: a pull-up at the bottom leaves it ready for the pull-down
		ScrollView sv = ((PullToRefreshScrollView) home.findViewById(R.id.myscrollview)).getRefreshableView();
		sv.scrollTo(0, sv.getChildAt(0).getHeight());
		pull(home.findViewById(R.id.myscrollview), false);
		// Back at the top, the pull-down is the gesture that makes the home page reload.
		sv.scrollTo(0, 0);
		pull(home.findViewById(R.id.myscrollview), true);
		// The renamed goods shows in the first row only after the reload finished on a background
		// thread and posted to the main looper.
		waitFor(() -> "新薯片".equals(((GoodsInfoData) list.getAdapter().getItem(0)).getGoodsName()));
		// The same reload also refreshes the banners, with the third now linking "4", and the
		// locally stored sub-categories, so none remain under category "4" once 41 is removed.
		assertEquals(3, app().getAdsImageUrls().size());
		assertEquals("4", app().getAdsImageUrls().get(2).getLinkUrl());
		assertEquals(0, DatabaseUtil.getCategoryData(home, "4").size());
		assertEquals("新薯片", ((TextView) home.findViewById(R.id.goods1_name)).getText().toString());
		synchronized (db) {
			db.goods.get(1).GoodsName = "新雪饼";
		}
		// The HomeRefresh broadcast reloads the page without a gesture; the second goods' new name
		// must then appear.
		home.sendBroadcast(new Intent("com.torvonor.campusshopping.HomeRefresh"));
		waitFor(() -> "新雪饼".equals(((GoodsInfoData) list.getAdapter().getItem(1)).getGoodsName()));
	}

	@Test
	public void homeSearchListsMatchingNamesOrNoData() throws Exception {
		saveLogin("13800000001");
		MainActivity main = startApp();
		CategoryDetailActivity found = search(main, "耳机");
		// Only one seed goods name contains the word searched for.
		assertEquals(1, count(goods(found)));
		assertEquals("入耳式耳机", row(goods(found), 0).getGoodsName());
		assertEquals(View.GONE, found.findViewById(R.id.category_frame_nodata).getVisibility());
		CategoryDetailActivity none = search(main, "冰箱");
		// A word with no match shows the no-data frame and hides the list.
		assertEquals(View.VISIBLE, none.findViewById(R.id.category_frame_nodata).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.category_list).getVisibility());
	}

	@Test
	public void homeEntryButtonsSwitchToCategoryOrOpenReader() throws Exception {
		saveLogin("13800000001");
		MainActivity main = startApp();
		home(main).findViewById(R.id.readerrt).performClick();
		// The reader entry opens UnderBuildingActivity, while the supermarket entry switches the
		// footer tab inside MainActivity instead of starting an activity.
		assertEquals(UnderBuildingActivity.class.getName(), nextStarted().getComponent().getClassName());
		home(main).findViewById(R.id.supermarketrt).performClick();
		waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof CategoryActivity);
		assertTrue(((RadioButton) main.findViewById(R.id.main_footbar_category)).isChecked());
		// Clicking the Home footer afterwards brings HomeActivity back as the current tab.
		assertTrue(tab(main, R.id.main_footbar_home) instanceof HomeActivity);
	}

	@Test
	public void categoryTabShowsSubCategoriesThatOpenTheirGoods() throws Exception {
		saveLogin("13800000001");
		MainActivity main = startApp();
		CategoryActivity cat = (CategoryActivity) tab(main, R.id.main_footbar_category);
		TabHost tabs = (TabHost) cat.findViewById(android.R.id.tabhost);
		// Four top-level categories become four tabs; the first tab's grid, shown without a click,
		// has three sub-categories.
		assertEquals(4, tabs.getTabWidget().getTabCount());
		GridView first = (GridView) cat.findViewById(R.id.classConList1);
		assertEquals(3, first.getAdapter().getCount());
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		// The other tabs' content is a child activity of CategoryActivity that appears only after
		// the click, hence the wait.
		waitFor(() -> cat.getLocalActivityManager().getCurrentActivity() != null);
		Activity sub = cat.getLocalActivityManager().getCurrentActivity();
		GridView grid = (GridView) sub.findViewById(R.id.classConList);
		assertEquals(2, grid.getAdapter().getCount());
		clickItem(grid, 1);
		Intent it = nextStarted();
		// The second sub-category of tab 1 is passed as int extra "classId" 22 with its name, and
		// its goods list holds one row.
		assertEquals(22, it.getIntExtra("classId", 0));
		assertEquals("文具", it.getStringExtra("name"));
		CategoryDetailActivity list = open(it);
		waitFor(() -> goods(list).getAdapter() != null);
		assertEquals(1, count(goods(list)));
		assertEquals("晨光中性笔 12支装", row(goods(list), 0).getGoodsName());
	}

	@Test
	public void goodsListSortsByPriceAndSalesBothWays() throws Exception {
		saveLogin("13800000001");
		// The empty search word gives the first page of ten goods, as the last check confirms.
		CategoryDetailActivity list = search(startApp(), "");
		String[] expect = { "39.00", "2.00" };
		// Each click on the price button flips the order: the first puts 39.00 on top (highest
		// first), the second puts 2.00 on top.
		for (String top : expect) {
			list.findViewById(R.id.check_price).performClick();
			waitFor(() -> top.equals(row(goods(list), 0).getGoodsPrice()));
		}
		int[] sales = { 200, 12 };
		// The sales button works the same way: 200 sales on top, then 12.
		for (int top : sales) {
			list.findViewById(R.id.check_sales).performClick();
			waitFor(() -> top == Integer.parseInt(row(goods(list), 0).getSaleNum()));
		}
		assertEquals(10, count(goods(list)));
	}

	@Test
	public void goodsListPullsNextPagesUntilTotalAndReloadsPageOne() throws Exception {
		saveLogin("13800000001");
		CategoryDetailActivity list = search(startApp(), "");
		View ptr = list.findViewById(R.id.category_list);
		// Pages hold ten rows; the seed has 12 matching goods, so the second page adds two.
		assertEquals(10, count(goods(list)));
		scroll(goods(list), true);
		pull(ptr, false);
		waitFor(() -> count(goods(list)) == 12);
		// After two clicks on top_set the list holds ten rows again; the next pull-up then loads
		// the same two rows, so paging also starts over.
		list.findViewById(R.id.top_set).performClick();
		list.findViewById(R.id.top_set).performClick();
		waitFor(() -> count(goods(list)) == 10);
		scroll(goods(list), true);
		pull(ptr, false);
		waitFor(() -> count(goods(list)) == 12);
		// With all 12 loaded, another pull-up only shows the end-of-list toast and adds nothing.
		scroll(goods(list), true);
		pull(ptr, false);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().equals(list.getString(R.string.msg_msg_end)));
		assertEquals(12, count(goods(list)));
		scroll(goods(list), false);
		// A pull-down from the top reloads page one, going back to ten rows.
		pull(ptr, true);
		waitFor(() -> count(goods(list)) == 10);
	}

	@Test
	public void addToCartNeedsLoginThenAddsUpAndCounts() throws Exception {
		MainActivity main = startApp();
		// Without a saved login the launch also starts LoginActivity; started() consumes that
		// intent so that later nextStarted calls see only the starts that follow.
		assertEquals(LoginActivity.class.getName(), started());
		CategoryDetailActivity list = search(main, "耳机");
		rowView(goods(list), 0).findViewById(R.id.cart_btn).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Before login the cart button only opens the login screen and stores nothing for id "1".
		assertEquals(0, DatabaseUtil.getShopCarCount(list, "1"));

		saveLogin("13800000001");
		rowView(goods(list), 0).findViewById(R.id.cart_btn).performClick();
		// A second click on the same goods raises the quantity of the existing line to 2 rather
		// than adding a second line.
		rowView(goods(list), 0).findViewById(R.id.cart_btn).performClick();
		List<ShopCarInfo> cart = DatabaseUtil.getShopCar(list, "1", "2");
		assertEquals(1, cart.size());
		assertEquals(2, cart.get(0).getGoodsNum());
		// Under Robolectric the badge's receiver is registered on the application, so the cart
		// broadcast is handed to MainActivity by hand.
		deliverBroadcasts(main);
		TextView badge = (TextView) main.findViewById(R.id.shopcar_count);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The badge counts cart lines, not units: one line holding 2 shows "1".
		assertEquals("1", badge.getText().toString());
	}

	@Test
	public void addToCartRefusesTheSellersOwnGoods() throws Exception {
		saveLogin("13800000002");
		CategoryDetailActivity list = search(startApp(), "雪饼");
		// The second seed account is the seller of the goods found, so the click shows a toast and
		// stores no cart line.
		rowView(goods(list), 0).findViewById(R.id.cart_btn).performClick();
		assertTrue(ShadowToast.showedToast("不可购买自家商品哦,亲!"));
		assertEquals(0, DatabaseUtil.getShopCarCount(list, "2"));
	}

	private View rowView(ListView lv, int i) {
		// Uses the same lookup as clickItem, shifted past header rows, so that a row's own cart
		// button can be clicked.
		int pos = i + lv.getHeaderViewsCount();
		View child = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		return child != null ? child : lv.getAdapter().getView(pos, null, lv);
	}
}
