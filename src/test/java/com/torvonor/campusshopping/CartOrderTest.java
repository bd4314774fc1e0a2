/*
 * Covers the cart screen, checkout and the address book against the server's seed data. put writes
 * lines straight into the local cart database, copying name, price, unit and shop from the
 * server's goods, so the cart holds what the list's button would store. The tests open
 * ShopCartActivity from MainActivity, tick shops or lines, and follow the order button to
 * OrderActivity. After each click settle lets the adapters re-render, because rows are read from
 * laid-out list children; server effects are checked on server.data().
 */
package com.torvonor.campusshopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvonor.campusshopping.activity.AddressActivity;
import com.torvonor.campusshopping.activity.AddressAddActivity;
import com.torvonor.campusshopping.activity.MainActivity;
import com.torvonor.campusshopping.activity.OrderActivity;
import com.torvonor.campusshopping.activity.ShopCartActivity;
import com.torvonor.campusshopping.bean.ShopCarInfo;
import com.torvonor.campusshopping.util.DatabaseUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.CampusData;

/** Cart, checkout and addresses. */
public class CartOrderTest extends CampusTestBase {

	/**
	 * Seed account used as the buyer; its saved login is the cart owner in put.
	 */
	private static final String BUYER = "13800000001";

	/** Puts a goods line in the local cart as the goods list's cart button does (DatabaseUtil.setShopCar). */
	private void put(int goodsId, int num) {
		CampusData.Goods g = null;
		// The goods is looked up by id among the server's goods; if ids repeat, the last match
		// wins.
		for (CampusData.Goods x : server.data().goods)
			if (x.GoodsId == goodsId) g = x;
		ShopCarInfo info = new ShopCarInfo();
		info.setGoodsId(goodsId);
		info.setGoodsName(g.GoodsName);
		info.setGoodsNum(num);
		info.setGoodsPrice(g.GoodsPrice);
		info.setGoodsUnit(g.Unit);
		info.setShopId("" + g.ShopId);
		info.setShopName(shopName(g.ShopId));
		// The line is stored under the logged-in uid, so saveLogin must come before put.
		info.setUserId(app().getLoginUid());
		DatabaseUtil.setShopCar(app(), info);
	}

	private String shopName(int shopId) {
		for (CampusData.Shop s : server.data().shops)
			if (s.shopId == shopId) return s.ShopName;
		return null;
	}

	private void settle() {
		// idleFor moves the looper clock forward 100 ms and runs what falls due, including delayed
		// posts that idle() alone would not run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static View row(View list, int i) {
		// Only laid-out children are returned, so i must be a row that is on screen.
		return ((ListView) list).getChildAt(i);
	}

	/** Cart product row j of shop row i. */
	private static View line(ShopCartActivity cart, int i, int j) {
		// Each row of order_list is one shop holding its own shopcart_list, whose row j is a
		// product line.
		return row(row(cart.findViewById(R.id.order_list), i).findViewById(R.id.shopcart_list), j);
	}

	private ShopCartActivity openCart(MainActivity main) {
		main.findViewById(R.id.cart_button).performClick();
		return open(nextStarted());
	}

	private void tickShop(ShopCartActivity cart, int i) {
		// A shop row's all_check ticks every line of that shop.
		row(cart.findViewById(R.id.order_list), i).findViewById(R.id.all_check).performClick();
		settle();
	}

	/** Ticks the given shops in the cart and goes on to the checkout screen. */
	private OrderActivity checkout(MainActivity main, int... shops) {
		ShopCartActivity cart = openCart(main);
		for (int i : shops) tickShop(cart, i);
		cart.findViewById(R.id.order_btn).performClick();
		// The order button finishes the cart screen as it starts OrderActivity.
		assertTrue(cart.isFinishing());
		return open(nextStarted());
	}

	@Test
	@Config(qualifiers = "de") // a comma decimal separator: the totals still add up
	public void cartGroupsByShopTicksTotalsEditsAndDeletes() throws Exception {
		saveLogin(BUYER);
		// Goods 1 and 3 belong to the first shop and goods 8 to the second, so the cart shows two
		// shop rows and three lines.
		put(1, 2);
		put(3, 1);
		put(8, 1);
		MainActivity main = startApp();
		assertEquals("3", text(main, R.id.shopcar_count));
		ShopCartActivity cart = openCart(main);
		View shops = cart.findViewById(R.id.order_list);
		assertEquals(2, ((ListView) shops).getChildCount());
		assertEquals(shopName(1), text(row(shops, 0), R.id.shop_name));
		assertEquals(shopName(2), text(row(shops, 1), R.id.shop_name));
		assertEquals("¥6.50", text(line(cart, 0, 0), R.id.pro_price));
		assertEquals("×2", text(line(cart, 0, 0), R.id.pro_num));

		// With nothing ticked the order button only shows a toast and the cart stays open.
		cart.findViewById(R.id.order_btn).performClick();
		assertEquals("请先选择要结算的商品", ShadowToast.getTextOfLatestToast());
		assertFalse(cart.isFinishing());

		TextView price = (TextView) cart.findViewById(R.id.price);
		line(cart, 0, 0).findViewById(R.id.all_check).performClick();
		// Ticking one line: 2 × 6.50 = 13.00.
		assertEquals("¥13.00", price.getText().toString());
		tickShop(cart, 1);
		// Ticking the second shop adds goods 8 at 15.00: 28.00.
		assertEquals("¥28.00", price.getText().toString());
		tickShop(cart, 0);
		// Ticking the first shop adds its other line, goods 3 at 3.00: 31.00.
		assertEquals("¥31.00", price.getText().toString());
		CheckBox all = (CheckBox) ((View) price.getParent()).findViewById(R.id.all_check);
		// Two clicks on the bottom all-check leave every line unticked, giving 0.00.
		all.performClick();
		all.performClick();
		settle();
		assertEquals("¥0.00", price.getText().toString());

		// edit: one more of the first line, then back to the ticking rows
		View edit = row(shops, 0).findViewById(R.id.edit_btn);
		// Edit mode swaps the ticking rows for rows with quantity controls.
		edit.performClick();
		settle();
		// The add button raises the quantity from 2 to 3.
		line(cart, 0, 0).findViewById(R.id.add_btn).performClick();
		assertEquals("3", text(line(cart, 0, 0), R.id.num_text));
		ListView lines = (ListView) row(shops, 0).findViewById(R.id.shopcart_list);
		((BaseAdapter) lines.getAdapter()).notifyDataSetChanged();
		settle();
		assertEquals("3", text(line(cart, 0, 0), R.id.num_text)); // a rebound row keeps the new quantity
		((EditText) line(cart, 0, 1).findViewById(R.id.num_text)).setText(""); // an emptied quantity counts as 1
		// Leaving edit mode shows the quantities again: the first line ×3, the emptied one ×1.
		edit.performClick();
		settle();
		assertEquals("×3", text(line(cart, 0, 0), R.id.pro_num));
		assertEquals("×1", text(line(cart, 0, 1), R.id.pro_num));
		line(cart, 0, 0).findViewById(R.id.all_check).performClick();
		// 3 × 6.50 = 19.50.
		assertEquals("¥19.50", price.getText().toString());
		tickShop(cart, 1);
		// 19.50 + 15.00 from the second shop = 34.50.
		assertEquals("¥34.50", price.getText().toString());

		// delete the ticked line: the other shop's line stays in the total
		row(shops, 0).findViewById(R.id.delete_btn).performClick();
		settle();
		// Removing the ticked 19.50 line leaves the second shop's 15.00.
		assertEquals("¥15.00", price.getText().toString());
		// The first shop keeps only goods 3, whose quantity was emptied and therefore counts as 1.
		assertEquals(1, DatabaseUtil.getShopCar(cart, "1", "1").size());
		assertEquals(3, DatabaseUtil.getShopCar(cart, "1", "1").get(0).getGoodsId());
		assertEquals(1, ((ListView) row(shops, 0).findViewById(R.id.shopcart_list)).getChildCount());
		row(shops, 0).findViewById(R.id.edit_btn).performClick(); // the shop's flags shrank with it
		settle();
		assertEquals("1", text(line(cart, 0, 0), R.id.num_text));
	}

	@Test
	public void deletingAShopsLastLineLeavesTheNextShopTickable() throws Exception {
		saveLogin(BUYER);
		put(1, 1);
		put(8, 1);
		put(9, 2);
		ShopCartActivity cart = openCart(startApp());
		// Ticking the only line of the first shop and deleting it removes that shop's row, so the
		// second shop moves up to row 0.
		line(cart, 0, 0).findViewById(R.id.all_check).performClick();
		row(cart.findViewById(R.id.order_list), 0).findViewById(R.id.delete_btn).performClick();
		settle();
		assertEquals(shopName(2), text(row(cart.findViewById(R.id.order_list), 0), R.id.shop_name));
		tickShop(cart, 0);
		cart.findViewById(R.id.order_btn).performClick();
		// The order takes both of goods 8 and 9 (two lines) from the shop now at row 0.
		assertEquals(2, app().getOrdercart().get(0).size());
	}

	@Test
	public void checkoutShowsAddressAndShopsThenSavesOrdersAndClearsTickedLines() throws Exception {
		saveLogin(BUYER);
		// Goods 1 (×2) and 8 lie in the two shops ticked; goods 11 sits in a third shop row that
		// is left unticked.
		put(1, 2);
		put(8, 1);
		put(11, 1);
		MainActivity main = startApp();
		OrderActivity order = checkout(main, 0, 1);
		// The address is fetched in the background, so the name field stays empty until it
		// arrives.
		waitFor(() -> text(order, R.id.a_name).length() > 0);
		assertEquals("王小明", text(order, R.id.a_name));
		assertEquals("13800000001", text(order, R.id.a_phone));
		assertEquals("东区1号楼3层305", text(order, R.id.a_address));
		// 13.00 + 15.00 = 28.00; the unticked third line is not counted.
		assertEquals("¥28.00", text(order.findViewById(R.id.all_p), R.id.price));
		View shops = order.findViewById(R.id.order_goods_list);
		assertEquals(2, ((ListView) shops).getAdapter().getCount());
		View first = ((ListView) shops).getAdapter().getView(0, null, (ListView) shops);
		assertEquals(shopName(1), text(first, R.id.shop_name));
		// The shop count is in units: one line of 2 shows 2.
		assertEquals("共2件商品", text(first, R.id.shop_num));

		int before = server.data().orders.size();
		order.findViewById(R.id.order_btn).performClick();
		waitFor(order::isFinishing);
		assertEquals("下单成功，共2个订单", ShadowToast.getTextOfLatestToast());
		// One order is saved per shop, and the first new order belongs to shop 1, with the default
		// address and amount 2.
		assertEquals(before + 2, server.data().orders.size());
		CampusData.Order o = server.data().orders.get(before);
		assertEquals(1, o.ShopId);
		assertEquals("东区1号楼3层305", o.FullAddress);
		assertEquals(2, o.goods.get(0).Amount);
		// Stock of the first goods reads 48 after the two ordered.
		assertEquals(48, server.data().goods.get(0).GoodsNum);
		// Only the unticked line stays in the cart, so the badge shows 1.
		assertEquals(1, DatabaseUtil.getShopCarCount(main, "1"));
		deliverBroadcasts(main);
		assertEquals("1", text(main, R.id.shopcar_count));
	}

	@Test
	public void checkoutRefusedByServerShowsItsMessageAndKeepsCart() throws Exception {
		saveLogin(BUYER);
		put(12, 4);
		// The addresses are copied before being cleared so they can be restored halfway through
		// the test.
		List<CampusData.Addr> saved = new ArrayList<CampusData.Addr>(server.data().addresses);
		server.data().addresses.clear();
		MainActivity main = startApp();
		OrderActivity noAddr = checkout(main, 0);
		// Waits until the loading dialog closes, so the empty name field means no address was
		// returned.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", text(noAddr, R.id.a_name));
		int before = server.data().orders.size();
		noAddr.findViewById(R.id.order_btn).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// Without an address the order is refused on the device side and the screen stays open.
		assertEquals("请先添加收货地址", ShadowToast.getTextOfLatestToast());
		assertFalse(noAddr.isFinishing());

		// with the address back but too little stock
		server.data().addresses.addAll(saved);
		// Clearing the toast makes the next wait need a new message.
		ShadowToast.reset();
		OrderActivity order = checkout(main, 0);
		waitFor(() -> text(order, R.id.a_name).length() > 0);
		order.findViewById(R.id.order_btn).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// Four ordered against a stock of 3: the server refuses, no order is saved and the cart
		// line stays.
		assertEquals("“香蕉 500g”库存不足，仅剩3份", ShadowToast.getTextOfLatestToast());
		assertFalse(order.isFinishing());
		assertEquals(before, server.data().orders.size());
		assertEquals(1, DatabaseUtil.getShopCarCount(main, "1"));
	}

	/** Opens the address list from My-center's address row and waits for its rows. */
	private AddressActivity openAddresses(MainActivity main, int rows) {
		// The address row lives in the My-center footer tab.
		tab(main, R.id.main_footbar_infomation).findViewById(R.id.address_layout).performClick();
		AddressActivity list = open(nextStarted());
		ListView lv = (ListView) list.findViewById(R.id.address_list);
		// Rows come from the server in the background, so the wait is for the expected count.
		waitFor(() -> lv.getChildCount() == rows);
		return list;
	}

	/** Picks building b, floor f and room through CollegeActivity and StudentRoomActivity. */
	private void pickDormitory(AddressAddActivity add, int b, int f, String room) {
		// The dormitory picker is two screens: CollegeActivity lists buildings and
		// StudentRoomActivity lists floors and takes the room.
		add.findViewById(R.id.navigate_room).performClick();
		Intent collegeIntent = nextStarted();
		CollegeActivity college = open(collegeIntent);
		ListView buildings = (ListView) college.findViewById(R.id.college_list);
		waitFor(() -> buildings.getChildCount() > b);
		shadowOf(buildings).performItemClick(b);
		Intent roomIntent = nextStarted();
		StudentRoomActivity rooms = open(roomIntent);
		settle();
		shadowOf((ListView) rooms.findViewById(R.id.student_room_list)).performItemClick(f);
		((EditText) rooms.findViewById(R.id.room_edit_text)).setText(room);
		// top_set on the room screen sets its result and finishes it.
		rooms.findViewById(R.id.top_set).performClick();
		// Robolectric does not return results on its own, so each result is handed back by hand:
		// room screen to college screen, then college screen to the form.
		shadowOf(college).receiveResult(roomIntent, shadowOf(rooms).getResultCode(), shadowOf(rooms).getResultIntent());
		shadowOf(add).receiveResult(collegeIntent, shadowOf(college).getResultCode(), shadowOf(college).getResultIntent());
	}

	@Test
	public void addressListMarksDefaultAndAddedAddressShowsInListAndAtCheckout() throws Exception {
		saveLogin(BUYER);
		MainActivity main = startApp();
		AddressActivity list = openAddresses(main, 1);
		View lv = list.findViewById(R.id.address_list);
		assertEquals("王小明", text(row(lv, 0), R.id.a_name));
		// Only the default address shows the a_go marker.
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.a_go).getVisibility());

		list.findViewById(R.id.top_set).performClick();
		Intent addIntent = nextStarted();
		AddressAddActivity add = open(addIntent);
		((EditText) add.findViewById(R.id.a_name)).setText("张三");
		((EditText) add.findViewById(R.id.a_tel)).setText("13900000009");
		pickDormitory(add, 1, 1, "201");
		// Building 1 and floor 1 give this dormitory text and floor id "22"; the room is kept
		// separately and appended to the full address.
		assertEquals("东区2号楼2层", text(add, R.id.a_dor));
		assertEquals("201", text(add, R.id.a_room));
		((CheckBox) add.findViewById(R.id.a_def)).setChecked(true);
		add.findViewById(R.id.send_btn).performClick();
		waitFor(add::isFinishing);
		assertEquals("地址添加成功", ShadowToast.getTextOfLatestToast());
		CampusData.Addr a = server.data().addresses.get(1);
		assertEquals("东区2号楼2层201", a.FullAddress);
		assertEquals("22", a.FloorId);
		// Saving a new default clears the default mark on the old address.
		assertEquals(1, a.IsDefault);
		assertEquals(0, server.data().addresses.get(0).IsDefault);

		// Even a cancelled result makes the list reload, and the new default then comes first with
		// the marker.
		shadowOf(list).receiveResult(addIntent, Activity.RESULT_CANCELED, null);
		waitFor(() -> ((ListView) lv).getChildCount() == 2);
		assertEquals("张三", text(row(lv, 0), R.id.a_name));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.a_go).getVisibility());
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.a_go).getVisibility());

		put(1, 1);
		OrderActivity order = checkout(main, 0);
		waitFor(() -> text(order, R.id.a_name).length() > 0);
		// Checkout picks the default address.
		assertEquals("张三", text(order, R.id.a_name));
		assertEquals("东区2号楼2层201", text(order, R.id.a_address));
	}

	@Test
	public void addressFormRefusesEmptyFieldsAndKeepsDefaultWhenUnticked() throws Exception {
		saveLogin(BUYER);
		MainActivity main = startApp();
		openAddresses(main, 1).findViewById(R.id.top_set).performClick();
		AddressAddActivity add = open(nextStarted());
		pickDormitory(add, 0, 0, "101");
		int[] fields = { R.id.a_name, R.id.a_tel, R.id.a_room };
		// Each pass fills all three fields and then empties one; each empty field is refused with
		// no toast and no address saved.
		for (int empty : fields) {
			((EditText) add.findViewById(R.id.a_name)).setText("张三");
			((EditText) add.findViewById(R.id.a_tel)).setText("13900000009");
			((EditText) add.findViewById(R.id.a_room)).setText("101");
			((EditText) add.findViewById(empty)).setText("");
			add.findViewById(R.id.send_btn).performClick();
			settle();
			assertFalse(add.isFinishing());
			assertEquals(1, server.data().addresses.size());
		}
		assertNull(ShadowToast.getTextOfLatestToast());

		// all filled, default not ticked: saved, the old default stays
		((EditText) add.findViewById(R.id.a_room)).setText("101");
		add.findViewById(R.id.send_btn).performClick();
		waitFor(add::isFinishing);
		// Left unticked, the new address is not default and the old default keeps its mark.
		assertEquals(0, server.data().addresses.get(1).IsDefault);
		assertEquals(1, server.data().addresses.get(0).IsDefault);
	}
}
