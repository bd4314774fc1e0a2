/*
 * Launches the app with startApp and prints what its first screens hold: the footer tab labels,
 * the activity in the current tab, the banner count, the featured goods from the application
 * object, the Home list's rows, and the next activity the app asked to start. It asserts nothing,
 * so it passes whatever the screens contain.
 */
package com.torvonor.campusshopping;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvonor.campusshopping.activity.HomeActivity;
import com.torvonor.campusshopping.activity.MainActivity;
import com.torvonor.campusshopping.bean.GoodsInfoData;
import com.torvonor.campusshopping.bean.HomeGoodsIndexData;

import org.junit.Test;

/**
 * The host's part of a run: starts the server in stubs/, launches the app from its launcher activity under
 * Robolectric into MainActivity and prints the screen reached. Run: mvn -B -q test -Dtest=AppRunner
 */
public class AppRunner extends CampusTestBase {

	@Test
	public void run() {
		MainActivity main = startApp();
		System.out.println("Screen: " + main.getClass().getSimpleName());
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			System.out.println("Tab: " + ((RadioButton) tabs.getChildAt(i)).getText());
		}
		// Footer tabs run as child activities of MainActivity's LocalActivityManager, so the
		// screen inside the current tab is read from there; it may be null, which prints "-".
		Activity home = main.getLocalActivityManager().getCurrentActivity();
		System.out.println("Current tab: " + (home == null ? "-" : home.getClass().getSimpleName()));
		System.out.println("Banners: " + app().getAdsImageUrls().size());
		// The featured goods sit in the first data entry of the home index that the application
		// object holds.
		HomeGoodsIndexData index = (HomeGoodsIndexData) app().getHomeIndex().getData().get(0);
		for (GoodsInfoData g : index.getGoods()) {
			System.out.println("Featured goods: " + g.getGoodsName() + " ¥" + g.getGoodsPrice());
		}
		// The list rows are read only when Home is the current tab, because R.id.listView is
		// looked up in that activity.
		if (home instanceof HomeActivity) {
			ListView list = (ListView) home.findViewById(R.id.listView);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				GoodsInfoData g = (GoodsInfoData) list.getAdapter().getItem(i);
				System.out.println("Home goods: " + g.getGoodsName() + " ¥" + g.getGoodsPrice());
			}
		}
		System.out.println("Next screen started: " + shadowNext());
	}

	private String shadowNext() {
		// getNextStartedActivity removes the intent it returns, so a later call yields the
		// following start or null.
		android.content.Intent next = org.robolectric.Shadows.shadowOf(main()).getNextStartedActivity();
		return next == null ? "-" : next.getComponent().getShortClassName();
	}

	private android.app.Application main() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}
}
