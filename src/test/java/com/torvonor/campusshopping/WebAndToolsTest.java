/*
 * Exercises the web pages the app opens in TodayWebViewActivity, the photo uploader and viewer
 * those pages reach through a JavaScript bridge, the version check in the My Center tab, the
 * under-building page and the exit key. Pages are both loaded in the WebView shadow and fetched
 * directly with the cookies CookieManager holds, so the server's replies show which user the app
 * identified. Bridge calls run on their own thread as on a device, activity results are fed back
 * by hand through receiveResult, and intents are parcel-copied where their Serializable extras
 * matter. Many checks use waitFor for background requests.
 */
package com.torvonor.campusshopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvonor.campusshopping.activity.HomeActivity;
import com.torvonor.campusshopping.activity.MainActivity;
import com.torvonor.campusshopping.activity.TodayWebViewActivity;
import com.torvonor.campusshopping.bean.ImageInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Set;

/** Web pages, photo upload and view, version check, under-building page, exit. */
public class WebAndToolsTest extends CampusTestBase {

	/**
	 * Base URL of the test server; every page path and uploaded picture URL below is built on it.
	 */
	private static final String BASE = "http://127.0.0.1:18080/";

	// ------------------------------------------------------------------ helpers

	private WebView webView(Activity a) {
		return (WebView) a.findViewById(R.id.webView1);
	}

	/**
	 * Set by openUsedPage so that later steps can open Home's other rows without starting the app
	 * again.
	 */
	private HomeActivity home;

	/** Opens Home's second-hand page for the logged-in buyer. */
	private TodayWebViewActivity openUsedPage() throws Exception {
		saveLogin("13800000001");
		MainActivity main = startApp();
		home = (HomeActivity) main.getLocalActivityManager().getCurrentActivity();
		// secondrt is the Home row whose page is webapp/used/index.
		home.findViewById(R.id.secondrt).performClick();
		return open(nextStarted());
	}

	/** Fetches a page as the WebView would, sending the cookies CookieManager holds for it. */
	private String fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Sends the same cookies the WebView would, so a page that greets the user by nickname
		// proves that the app's cookie reached the server.
		String cookie = CookieManager.getInstance().getCookie(url);
		if (cookie != null) c.setRequestProperty("Cookie", cookie);
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/**
	 * Calls a bridge method the page sees, on a bridge thread as the WebView does: below target SDK 17 every public
	 * method, from 17 on only @JavascriptInterface ones.
	 */
	private void callJs(WebView wv, String name, Object... args) throws Exception {
		// The page reaches the bridge under the name "android".
		Object bridge = shadowOf(wv).getJavascriptInterface("android");
		assertNotNull(bridge);
		for (final Method m : bridge.getClass().getMethods()) {
			// Below target SDK 17 any public method with the name qualifies; the first qualifying
			// match is invoked, so overloads are not told apart.
			if (m.getName().equals(name) && (app().getApplicationInfo().targetSdkVersion < 17
					|| m.isAnnotationPresent(JavascriptInterface.class))) {
				final Exception[] err = new Exception[1];
				// The call runs on a separate thread that is then joined, as on a device where
				// bridge calls are off the main thread; an exception from the call comes back
				// wrapped by reflection and is rethrown below.
				Thread t = new Thread(() -> {
					try {
						m.invoke(bridge, args);
					} catch (Exception e) {
						err[0] = e;
					}
				});
				t.start();
				t.join();
				if (err[0] != null) throw err[0];
				return;
			}
		}
		// Reached when no exposed method has the name, as with a method lacking
		// @JavascriptInterface from SDK 17 on.
		throw new AssertionError("page cannot call android." + name);
	}

	/** The page's side of a JS dialog: what the WebView learns when the app confirms or cancels it. */
	private static class Page implements JsResult.ResultReceiver {
		/**
		 * Stays null until the app confirms or cancels the dialog, which lets tests see that a
		 * confirm is still pending.
		 */
		Boolean ok;
		final JsResult result = new JsResult(this);

		@Override
		public void onJsResultComplete(JsResult r) {
			ok = r.getResult();
		}
	}

	/** Intents cross processes as parcels on a device, so their Serializable extras arrive as copies. */
	private static Intent copy(Intent i) {
		// Writing and re-reading a parcel gives an Intent whose extras are new objects, so the
		// receiver cannot change the sender's list in place.
		Parcel p = Parcel.obtain();
		try {
			i.writeToParcel(p, 0);
			p.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(p);
		} finally {
			// The parcel is recycled even if unparcelling throws.
			p.recycle();
		}
	}

	private void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Idles so that the button's handler, and anything it posts, has run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private UploadImageActivity openUploader(String images, int limit) throws Exception {
		TodayWebViewActivity web = openUsedPage();
		// The arguments are the relative id "1", the existing image list and the upload limit; the
		// bridge starts the uploader.
		callJs(webView(web), "openImageUploadManager", "1", images, limit);
		return open(nextStarted());
	}

	/** Picks a picture from the album as the user does: add tile, album button, gallery answers with a file. */
	private ImageInfo pickFromAlbum(UploadImageActivity up) throws Exception {
		GridView grid = (GridView) up.findViewById(R.id.grid_view_images);
		// The last grid tile is the add tile; clicking it opens a popup whose album button asks
		// the gallery with ACTION_GET_CONTENT.
		int last = grid.getAdapter().getCount() - 1;
		grid.performItemClick(null, last, last);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_photo).performClick();
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Writes an 8 by 8 red PNG into the files dir; its file URI is the answer delivered below.
		File f = new File(up.getFilesDir(), "album.png");
		Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(up).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		shadowOf(Looper.getMainLooper()).idle();
		// The new picture lands just before the add tile, so it is the second-to-last item: from
		// an empty start with limit 3, the grid holds the picture and the add tile, and item 0 is
		// returned.
		return (ImageInfo) grid.getAdapter().getItem(grid.getAdapter().getCount() - 2);
	}

	// ------------------------------------------------------------------ 1 web pages

	@Test
	public void homeAndMyCenterRowsOpenTheirPagesAsTheUser() throws Exception {
		saveLogin("13800000001");
		MainActivity main = startApp();
		// Each page must greet the user with the nickname taken from the server data.
		String nick = server.data().user(1).Nickname;
		Activity home = main.getLocalActivityManager().getCurrentActivity();
		int[] homeRows = { R.id.secondrt, R.id.servicert };
		String[] homePaths = { "webapp/used/index", "webapp/service/index" };
		for (int i = 0; i < homeRows.length; i++) {
			home.findViewById(homeRows[i]).performClick();
			TodayWebViewActivity web = open(nextStarted());
			// The WebView loads the path on the base URL, and the page fetched with the app's
			// cookies greets the logged-in user.
			assertEquals(BASE + homePaths[i], shadowOf(webView(web)).getLastLoadedUrl());
			assertTrue(fetch(BASE + homePaths[i]).contains("你好，" + nick));
		}
		Activity center = tab(main, R.id.main_footbar_infomation);
		int[] rows = { R.id.point_query, R.id.point_zp, R.id.point_ggl };
		String[] paths = { "webapp/lottery/indexpoint", "webapp/lottery/indexzhuan", "webapp/lottery/indexggl" };
		for (int i = 0; i < rows.length; i++) {
			center.findViewById(rows[i]).performClick();
			TodayWebViewActivity web = open(nextStarted());
			assertEquals(BASE + paths[i], shadowOf(webView(web)).getLastLoadedUrl());
			// The lottery pages carry the user id 1 as a cookie for their URL.
			assertTrue(CookieManager.getInstance().getCookie(BASE + paths[i]).contains("UserId=1"));
			assertTrue(fetch(BASE + paths[i]).contains("你好，" + nick));
		}
		// A link to another site gets no user id.
		home.findViewById(R.id.secondrt).performClick();
		WebView wv = webView(open(nextStarted()));
		// Following a link to a foreign host leaves no cookie for that host, so the user id is not
		// sent there.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://other.example/page");
		assertNull(CookieManager.getInstance().getCookie("http://other.example/page"));
	}

	@Test
	public void searchHeaderReloadsThePageWithTheQuery() throws Exception {
		TodayWebViewActivity web = openUsedPage();
		// The page is opened with HiddenTitle set, yet the search box and its button are both
		// shown.
		assertTrue(web.getIntent().getBooleanExtra("HiddenTitle", false));
		assertTrue(web.findViewById(R.id.edSearch).isShown() && web.findViewById(R.id.top_set).isShown());
		((EditText) web.findViewById(R.id.edSearch)).setText("旧书 a&b");
		web.findViewById(R.id.top_set).performClick();
		String url = shadowOf(webView(web)).getLastLoadedUrl();
		// The query is URI-encoded, so the space and the & stay inside the q parameter.
		assertEquals(BASE + "webapp/used/index?q=" + Uri.encode("旧书 a&b"), url);
		// The server echoes the query HTML-escaped, which shows it arrived whole.
		assertTrue(fetch(url).contains("搜索：旧书 a&amp;b"));
	}

	@Test
	public void pageAlertConfirmAndTelUseTheAppsDialogs() throws Exception {
		TodayWebViewActivity web = openUsedPage();
		WebView wv = webView(web);
		String url = BASE + "webapp/used/index";
		Page alert = new Page();
		// onJsAlert returns true, meaning the app handles the alert; it confirms the page's result
		// at once and shows the message in its own dialog.
		assertTrue(shadowOf(wv).getWebChromeClient().onJsAlert(wv, url, "欢迎来到二手市场", alert.result));
		assertTrue(alert.ok);
		assertEquals("欢迎来到二手市场", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		Page yes = new Page(), no = new Page();
		shadowOf(wv).getWebChromeClient().onJsConfirm(wv, url, "确定参加吗？", yes.result);
		// A confirm stays pending until a dialog button is pressed.
		assertNull(yes.ok);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		shadowOf(wv).getWebChromeClient().onJsConfirm(wv, url, "确定参加吗？", no.result);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(yes.ok);
		// The negative button cancels the JsResult, which the shadow records.
		assertTrue(shadowOf(no.result).wasCancelled());

		String tel = server.data().user(2).Mobile;
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "tel://" + tel));
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(call).getMessage().toString().contains(tel));
		click(call, DialogInterface.BUTTON_POSITIVE);
		Intent dial = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:" + tel, dial.getDataString());
	}

	@Test
	public void headerBackAndPageCloseFinishThePage() throws Exception {
		TodayWebViewActivity web = openUsedPage();
		// The header back button finishes the page at once; close called from the page runs on a
		// bridge thread, hence the waitFor.
		web.findViewById(R.id.back_layout).performClick();
		assertTrue(web.isFinishing());
		home.findViewById(R.id.servicert).performClick();
		TodayWebViewActivity other = open(nextStarted());
		callJs(webView(other), "close");
		waitFor(() -> other.isFinishing());
		home.findViewById(R.id.servicert).performClick();
		TodayWebViewActivity third = open(nextStarted());
		Page back = new Page();
		// An alert whose message is "Back:" is confirmed and closes the page.
		assertTrue(shadowOf(webView(third)).getWebChromeClient().onJsAlert(webView(third), BASE, "Back:", back.result));
		assertTrue(back.ok);
		waitFor(() -> third.isFinishing());
	}

	// ------------------------------------------------------------------ 2 photo upload

	@Test
	public void albumPictureIsUploadedAndItsUrlGoesBackToThePage() throws Exception {
		TodayWebViewActivity web = openUsedPage();
		callJs(webView(web), "openImageUploadManager", "1", "", 3);
		Intent intent = nextStarted();
		// The limit passed from the page arrives as the UploadItemLimit extra.
		assertEquals(3, intent.getIntExtra("UploadItemLimit", 0));
		// Threads alive before the uploader opens, so that the ones it starts can be told apart
		// later.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		UploadImageActivity up = open(intent);
		ImageInfo img = pickFromAlbum(up);
		// The picture uploads in the background; its remote URL is set once the server answers,
		// under upload/ on the base URL.
		waitFor(() -> img.getRemoteUrl() != null);
		assertTrue(img.getRemoteUrl().startsWith(BASE + "upload/"));
		assertTrue(fetch(img.getRemoteUrl()).length() > 0);
		up.findViewById(R.id.top_set).performClick();
		assertTrue(up.isFinishing());
		Intent result = shadowOf(up).getResultIntent();
		// The result lists each picture as an id, a colon, the URL and a semicolon; the new
		// picture is written with id 0.
		assertEquals("0:" + img.getRemoteUrl() + ";", result.getStringExtra("ImageResult"));
		// Destroying the uploader must stop the threads it started, which threadsOf checks against
		// the set taken before it opened.
		new Instrumentation().callActivityOnDestroy(up);
		waitFor(() -> threadsOf(UploadImageActivity.class, before).isEmpty());
		shadowOf(web).receiveResult(intent, Activity.RESULT_OK, result);
		// Returning the result to the page calls updateImageWithRelativeId with the list and the
		// relative id "1" given at opening.
		assertEquals("javascript:updateImageWithRelativeId('0:" + img.getRemoteUrl() + ";','1');",
				shadowOf(webView(web)).getLastLoadedUrl());
	}

	@Test
	public void failedUploadLeavesThePictureUnuploaded() throws Exception {
		UploadImageActivity up = openUploader("", 3);
		// With the server stopped, the upload fails with the HTTP error toast.
		server.stop();
		ImageInfo img = pickFromAlbum(up);
		waitFor(() -> up.getString(R.string.http_exception_error).equals(ShadowToast.getTextOfLatestToast()));
		// Confirming while a picture has no remote URL shows a waiting dialog that then closes,
		// and the uploader stays open.
		up.findViewById(R.id.top_set).performClick();
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		waitFor(() -> !waiting.isShowing());
		assertNull(img.getRemoteUrl());
		assertFalse(up.isFinishing());
	}

	@Test
	public void addTileOnlyWhileUnderTheLimit() throws Exception {
		// Of the five entries, "x" and ":y" are skipped, leaving ids 5, 6 and 7; three pictures
		// reach the limit of 3, so no add tile is shown.
		UploadImageActivity up = openUploader("5:" + BASE + "images/orange.png;x;:y;6:a.png;7:b.png", 3);
		GridView grid = (GridView) up.findViewById(R.id.grid_view_images);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("6", ((ImageInfo) grid.getAdapter().getItem(1)).getImageId());
		// An add tile would carry id "-1"; item 2 is a picture instead.
		assertFalse("-1".equals(((ImageInfo) grid.getAdapter().getItem(2)).getImageId()));
	}

	// ------------------------------------------------------------------ 3 photo view

	@Test
	public void viewerPagesAndDeletesAPicture() throws Exception {
		// Two pictures plus the add tile make three tiles; the viewer pages through only the two
		// pictures.
		UploadImageActivity up = openUploader("5:" + BASE + "images/orange.png;6:" + BASE + "images/orange.png", 3);
		GridView grid = (GridView) up.findViewById(R.id.grid_view_images);
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		// Copying the intent through a parcel mirrors a device, so the viewer works on its own
		// list.
		Intent view = copy(nextStarted());
		ViewImageActivity viewer = open(view);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_image);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		pager.setCurrentItem(1);
		// top_set deletes the current picture, page 1 with id 6, and returns the rest with
		// RESULT_VIEW_IMG.
		viewer.findViewById(R.id.top_set).performClick();
		assertTrue(viewer.isFinishing());
		assertEquals(AppConfig.RESULT_VIEW_IMG, shadowOf(viewer).getResultCode());
		Intent result = shadowOf(viewer).getResultIntent();
		@SuppressWarnings("unchecked")
		ArrayList<ImageInfo> left = (ArrayList<ImageInfo>) result.getSerializableExtra("viewImage");
		assertEquals(1, left.size());
		assertEquals("5", left.get(0).getImageId());
		// Feeding the copied result back replaces the grid's pictures: one picture left plus the
		// add tile gives 2.
		shadowOf(up).receiveResult(view, AppConfig.RESULT_VIEW_IMG, copy(result));
		assertEquals(2, grid.getAdapter().getCount());
	}

	// ------------------------------------------------------------------ 4 version check

	private Activity myCenter() throws Exception {
		saveLogin("13800000001");
		// Turns off the check at start-up so that only the manual check below reaches the server.
		app().setConfigCheckUp(false);
		return tab(startApp(), R.id.main_footbar_infomation);
	}

	@Test
	public void manualCheckSaysLatestWhenNotNewer() throws Exception {
		Activity center = myCenter();
		// The server's settings hold no newer version code, so the check only toasts and shows no
		// dialog.
		center.findViewById(R.id.collect_check_new_version).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您当前已经是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void manualCheckOffersNewerVersionAndDownloadsIt() throws Exception {
		Activity center = myCenter();
		// VersionCode 2 counts as newer, so the notice dialog shows the version name in its title
		// and the update text as its message.
		server.data().settings.VersionCode = 2;
		server.data().settings.VersionName = "2.0";
		server.data().settings.updateContent = "新增拼单功能";
		center.findViewById(R.id.collect_check_new_version).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 2.0", shadowOf(notice).getTitle().toString());
		assertEquals("新增拼单功能", shadowOf(notice).getMessage().toString());
		// Confirming opens a separate progress dialog; by the time the install intent is started,
		// the download has reached 100% and the dialog is closed.
		click(notice, DialogInterface.BUTTON_POSITIVE);
		Dialog download = ShadowDialog.getLatestDialog();
		assertTrue(download != notice);
		Intent install = nextStarted();
		assertEquals("100%", ((TextView) download.findViewById(R.id.update_progress_text)).getText().toString());
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.update_progress)).getProgress());
		assertFalse(download.isShowing());
		// The install intent points at the saved CampusShopping.apk with the APK MIME type, and
		// the file holds the bytes the server sent.
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("CampusShopping.apk", apk.getName());
		assertEquals("stub apk", new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void manualCheckReportsUnreachableServer() throws Exception {
		Activity center = myCenter();
		// Stopping the server makes the manual check report the failure with a toast.
		server.stop();
		center.findViewById(R.id.collect_check_new_version).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("无法获取版本更新信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void automaticCheckAtStartIsSilentUnlessNewer() throws Exception {
		saveLogin("13800000001");
		// With the start-up check on and no newer version, 1.5 s pass with neither a toast nor a
		// dialog; once VersionCode is raised, a new start shows the notice.
		app().setConfigCheckUp(true);
		startApp();
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		server.data().settings.VersionCode = 2;
		startApp();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	// ------------------------------------------------------------------ 5 under-building, exit

	@Test
	public void underBuildingPageOpensAndCloses() throws Exception {
		saveLogin("13800000001");
		MainActivity main = startApp();
		// readerrt on Home opens the under-building page, whose title comes from
		// R.string.underbuilding.
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.readerrt).performClick();
		UnderBuildingActivity ub = open(nextStarted());
		assertEquals(ub.getString(R.string.underbuilding),
				((TextView) ub.findViewById(R.id.main_head_title)).getText().toString());
		ub.findViewById(R.id.back_layout).performClick();
		assertTrue(ub.isFinishing());
	}

	@Test
	public void backTwiceOnMainScreenExits() throws Exception {
		saveLogin("13800000001");
		app().setConfigCheckUp(false);
		MainActivity main = startApp();
		// The first back press only shows the press-again toast; the second one finishes the main
		// activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.press_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
