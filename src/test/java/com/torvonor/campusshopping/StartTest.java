/*
 * Starts the app through startApp and checks what start-up loads and where it lands. A logged-out
 * start fetches the ad images, the categories and the home index, then opens the login screen, and
 * it still reaches the main screen without a network. A logged-in seller stays on Home with goods
 * and the shop info loaded. The last test switches the footer tabs and checks which activity each
 * one hosts.
 */
package com.torvonor.campusshopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.torvonor.campusshopping.activity.CategoryActivity;
import com.torvonor.campusshopping.activity.ExtracurricularActivity;
import com.torvonor.campusshopping.activity.HomeActivity;
import com.torvonor.campusshopping.activity.LoginActivity;
import com.torvonor.campusshopping.activity.MainActivity;
import com.torvonor.campusshopping.activity.MyCenterActivity;
import com.torvonor.campusshopping.util.DatabaseUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app starts from its launcher into MainActivity and its four tabs. */
public class StartTest extends CampusTestBase {

	@Test
	public void startLoggedOutLoadsDataAndAsksForLogin() {
		MainActivity main = startApp();
		// Four footer tabs sit in the main RadioGroup.
		assertEquals(4, ((RadioGroup) main.findViewById(R.id.main_tab)).getChildCount());
		assertEquals(3, app().getAdsImageUrls().size());
		// getCategoryData with "0" returns four rows from the local database, which the start
		// saved there.
		assertEquals(4, DatabaseUtil.getCategoryData(main, "0").size());
		assertNotNull(app().getHomeIndex().getData());
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Without a network the start says so and still goes on to the main screen.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		startApp();
		assertEquals(main.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startLoggedInShowsHomeAndLoadsSellersShop() throws Exception {
		saveLogin("13800000002");
		MainActivity main = startApp();
		// A saved login means no login screen is started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("1", app().getShopinfo().getData().get(0).getShopId());
		HomeActivity home = (HomeActivity) main.getLocalActivityManager().getCurrentActivity();
		ListView goods = (ListView) home.findViewById(R.id.listView);
		assertTrue(goods.getAdapter().getCount() > 0);
		// Starting again must not duplicate the ad dots: three ads still give three gallery
		// points.
		HomeActivity again = (HomeActivity) startApp().getLocalActivityManager().getCurrentActivity();
		assertEquals(3, app().getAdsImageUrls().size());
		assertEquals(3, ((LinearLayout) again.findViewById(R.id.gallery_point_linear)).getChildCount());
	}

	@Test
	public void switchingTabsOpensEachTabActivity() throws Exception {
		saveLogin("13800000001");
		MainActivity main = startApp();
		assertTrue(tab(main, R.id.main_footbar_category) instanceof CategoryActivity);
		assertTrue(tab(main, R.id.main_footbar_used) instanceof ExtracurricularActivity);
		assertTrue(tab(main, R.id.main_footbar_infomation) instanceof MyCenterActivity);
		assertTrue(tab(main, R.id.main_footbar_home) instanceof HomeActivity);
	}
}
