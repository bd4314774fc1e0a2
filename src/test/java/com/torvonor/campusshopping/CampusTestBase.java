/*
 * Base of the app's Robolectric tests: before each test it starts CampusServer on port 18080,
 * clears AppConfig's static instance and turns a platform feature flag off; after each test it
 * stops the server. The helpers drive the app as a device would: waitFor pumps the main looper
 * while background threads finish their requests, and open and startApp build activities from the
 * intents the app records. pull, tab and deliverBroadcasts stand in for a finger or the system.
 * Tests that need a user call saveLogin before startApp, because saveLogin logs in against the
 * running server.
 */
package com.torvonor.campusshopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.torvonor.campusshopping.activity.MainActivity;
import com.torvonor.campusshopping.bean.LoginData;
import com.torvonor.campusshopping.http.manager.HttpUserManager;
import com.torvonor.campusshopping.util.MD5Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import stubs.CampusServer;

/** Starts the stand-in server for each test and drives the app the way its host would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.RealTabHost.class, HostShadows.RealTabSpec.class, HostShadows.RealActivity.class,
		HostShadows.RealTabActivity.class, HostShadows.RealActivityGroup.class, HostShadows.OuterContextImpl.class })
public abstract class CampusTestBase {

	// Created anew in each @Before; subclasses read and edit its data() directly.
	protected CampusServer server;

	@Before
	public void startServer() throws Exception {
		server = CampusServer.start(18080);
		// A new application per test: AppConfig's static instance still holds the previous test's context.
		Field config = AppConfig.class.getDeclaredField("appConfig");
		config.setAccessible(true);
		config.set(null, null);
		// The host's part for TabActivity/ActivityGroup children: Robolectric's package manager can't answer the
		// SDK-sandbox check that ActivityThread.startActivityNow makes when this platform flag is on.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// Replacing the static FEATURE_FLAGS through reflection makes every flag check read the
		// fake, in which only the sandbox flag is set to false.
		Field f = Flags.class.getDeclaredField("FEATURE_FLAGS");
		f.setAccessible(true);
		f.set(null, flags);
	}

	@After
	public void stopServer() {
		// Stopping after each test frees port 18080 for the next test's start.
		server.stop();
	}

	protected MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, while the app's background threads work. */
	protected void waitFor(Callable<Boolean> cond) {
		// Each wait gives up after 15 seconds with an AssertionError.
		long end = System.currentTimeMillis() + 15000;
		try {
			// Boolean.TRUE.equals treats a null result as false instead of throwing on unboxing.
			while (!Boolean.TRUE.equals(cond.call())) {
				if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
				// idle runs every message already queued on the main looper, such as results
				// posted by background threads; the sleep gives those threads time to post more.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			// Failures raised by the condition pass through unchanged; any other exception it
			// throws becomes an AssertionError with that exception as its cause.
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// A last idle handles anything posted while the condition turned true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger drag on a pull-to-refresh view: down when pulling from the top, up when from the bottom. */
	protected void pull(View v, boolean down) {
		long t = SystemClock.uptimeMillis();
		// The drag covers 400 pixels in eight moves of 50 pixels, 10 ms apart; pulling down, move
		// 4 is at y 300 and the up arrives at y 500 after 100 ms.
		float y0 = down ? 100 : 500, y1 = down ? 500 : 100;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
		for (int i = 1; i <= 8; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y0 + (y1 - y0) * i / 8, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y1, 0));
	}

	/** After a pull-up once every row is loaded: the end-of-list message shows and the rows stay as they were. */
	protected void assertNoMorePages(ListView lv, Runnable pullUp) {
		// rows is the adapter count including headers and footers, so setSelection targets the
		// very last row.
		int rows = lv.getAdapter().getCount();
		lv.setSelection(rows - 1);
		waitFor(() -> lv.getLastVisiblePosition() == rows - 1);
		// Clearing earlier toasts keeps an old end-of-list message from ending the wait.
		ShadowToast.reset();
		pullUp.run();
		waitFor(() -> app().getString(R.string.msg_msg_end).equals(ShadowToast.getTextOfLatestToast()));
		long end = System.currentTimeMillis() + 500; // a page asked for again would arrive meanwhile
		waitFor(() -> System.currentTimeMillis() > end);
		// Even after the extra half second the adapter still holds the same number of rows.
		assertEquals(rows, lv.getAdapter().getCount());
	}

	/** The threads outside the given ones that run code of the given class's inner classes, or a Timer. */
	protected Set<Thread> threadsOf(Class<?> cls, Set<Thread> old) {
		Set<Thread> found = new HashSet<Thread>();
		// A thread counts when it is not in old and any frame of its stack is in an inner class of
		// cls (names starting with cls's name and "$") or in java.util.TimerThread.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement f : t.getValue())
				if (!old.contains(t.getKey()) && (f.getClassName().startsWith(cls.getName() + "$")
						|| f.getClassName().equals("java.util.TimerThread")))
					found.add(t.getKey());
		return found;
	}

	/** Waits for the next activity the app starts and returns its intent. */
	protected Intent nextStarted() {
		final Intent[] found = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the one-element array keeps it
		// for the return.
		waitFor(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return found[0];
	}

	/** Creates, starts and resumes the activity an intent names, as the host does. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start, post-create, resume and visible,
			// so the loading each activity does in onCreate and onResume begins here.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the app from the manifest's launcher activity and follows it into MainActivity. */
	protected MainActivity startApp() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull(launch);
		// The launcher activity's start of the next screen is only recorded; nextStarted takes it
		// and open builds it, and the cast to MainActivity holds only if that is the first start.
		open(launch);
		return open(nextStarted());
	}

	/** Saves the login info of a seed account as LoginActivity does after a successful login (password 123456). */
	protected void saveLogin(String mobile) throws Exception {
		LoginData data = new LoginData();
		data.setMobile(mobile);
		// The password goes out as its 32-character MD5, the same form that login sends.
		data.setPassword(MD5Utils.get32MD5("123456"));
		// Logs in through the app's own HTTP code against the running server and saves the first
		// user returned, so the server must already be up.
		app().saveLoginInfo(HttpUserManager.login(app(), data).getData().get(0));
	}

	/** Checks a footer tab of MainActivity and returns the tab's activity. */
	protected Activity tab(MainActivity main, int id) {
		((RadioButton) main.findViewById(id)).performClick();
		// The tab's child activity appears after the click is handled, hence the wait before
		// reading it.
		waitFor(() -> main.getLocalActivityManager().getCurrentActivity() != null);
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * The host's part: Robolectric's activities share the application's base context, so a receiver that such an
	 * activity registers gets the application; a device hands it the activity. Hands the broadcasts sent so far on.
	 */
	protected void deliverBroadcasts(Activity to) {
		// Every broadcast sent so far goes to each receiver that was registered on the application
		// itself and whose filter matches its action, with the given activity as the receiver's
		// context.
		for (Intent sent : shadowOf(app()).getBroadcastIntents())
			for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers())
				if (w.getContext() == app() && w.getIntentFilter().matchAction(sent.getAction()))
					w.getBroadcastReceiver().onReceive(to, sent);
		// A single idle lets any work posted by those receivers run.
		waitFor(() -> true);
	}
}
