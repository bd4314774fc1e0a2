/*
 * Robolectric tests that drive the account screens through their real views against a stub server:
 * logging in, registering with a dorm room, logging out, editing the profile and changing the
 * password. Each step opens the activity the previous one launched, types into fields, clicks, and
 * idles the main looper so queued work runs before the checks. Results are checked on screen
 * through toasts, dialogs and field text, in the stub server's user records, and in the broadcasts
 * the app sent. The helpers at the top wrap Robolectric shadows so the tests read as user steps.
 */
package com.torvonor.campusshopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.torvonor.campusshopping.activity.LoginActivity;
import com.torvonor.campusshopping.activity.MainActivity;
import com.torvonor.campusshopping.activity.MyCenterActivity;
import com.torvonor.campusshopping.activity.Register2Activity;
import com.torvonor.campusshopping.activity.Register3Activity;
import com.torvonor.campusshopping.activity.SetActivity;
import com.torvonor.campusshopping.activity.UserInfoActivity;
import com.torvonor.campusshopping.bean.LoginData;
import com.torvonor.campusshopping.http.manager.HttpUserManager;
import com.torvonor.campusshopping.util.MD5Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubs.CampusData;

/** Log in, register, log out, profile, change password. */
public class AccountTest extends CampusTestBase {

	/** AppConfig keeps its first Context in a static; each test's app must read its own config, logged out. */
	// ---------------------------------------------------------------- helpers

	private LoginActivity loginScreen() {
		// With no saved login, starting the app launches the login screen first, so the next
		// started intent is opened as a LoginActivity.
		startApp();
		return open(nextStarted());
	}

	/**
	 * Sets text directly on the view, without a keyboard; the id must name a TextView or an
	 * EditText on that activity.
	 */
	private void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling the main looper runs everything the click posted, so its effects are in place for
		// the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String toast() {
		// Only the latest toast is returned, so each check must follow the action that produced
		// it.
		return ShadowToast.getTextOfLatestToast();
	}

	private String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert dialog has been shown yet.
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	/** Hands the result the finished activity set back to the one that started it for result. */
	private void deliver(Activity from, Intent started, Activity to) {
		// A result is only handed back once the sending screen has called finish, so that is
		// asserted first.
		assertTrue(from.isFinishing());
		// Feeds the sender's result code and data to the receiver as the answer to the request
		// that started the sender.
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Chooses building 1 floor 2 ("东区1号楼2层", floor id 12) and room 208 from the given screen's room row. */
	private void pickRoom(Activity screen, int rowId) {
		click(screen, rowId);
		Intent collegeIntent = nextStarted();
		CollegeActivity college = open(collegeIntent);
		ListView buildings = (ListView) college.findViewById(R.id.college_list);
		// waitFor polls until the building list has its adapter, since the list is filled later.
		waitFor(() -> buildings.getAdapter() != null);
		// Row 0 of the building list opens the room screen for that building.
		buildings.performItemClick(null, 0, 0);
		Intent roomIntent = nextStarted();
		StudentRoomActivity room = open(roomIntent);
		// The room number is typed first, then row 1 of the floor list is chosen, which per the
		// helper's doc is floor id 12.
		type(room, R.id.room_edit_text, "208");
		((ListView) room.findViewById(R.id.student_room_list)).performItemClick(null, 1, 1);
		// top_set confirms the room; results are then handed back in reverse order, from the room
		// screen to the building screen and from there to the calling screen.
		click(room, R.id.top_set);
		deliver(room, roomIntent, college);
		deliver(college, collegeIntent, screen);
	}

	private boolean canLogin(String mobile, String password) throws Exception {
		LoginData d = new LoginData();
		d.setMobile(mobile);
		// Hashes with MD5Utils and calls the login request directly, so the server's stored
		// password is checked without going through any screen.
		d.setPassword(MD5Utils.get32MD5(password));
		// Only a status of "success" counts; any other status means the credentials were refused.
		return "success".equals(HttpUserManager.login(app(), d).getStatus());
	}

	private boolean sent(String action, String loginStatus) {
		// Every broadcast sent through the application during the test is recorded, so earlier
		// ones still count.
		List<Intent> all = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// A null loginStatus matches any intent with the action; otherwise the LoginStatus extra
		// must match too.
		for (Intent i : all)
			if (action.equals(i.getAction())
					&& (loginStatus == null || loginStatus.equals(i.getStringExtra("LoginStatus"))))
				return true;
		return false;
	}

	// ---------------------------------------------------------------- 1 log in

	@Test
	public void loginSavesInfoLoadsShopBroadcastsAndReturnsToMain() {
		LoginActivity login = loginScreen();
		type(login, R.id.phone_text, "13800000002");
		type(login, R.id.pas_text, "123456");
		// Per the checks below, this stub account has uid 2, and the first shop entry it loads has
		// shop id 1.
		click(login, R.id.login_btn);
		Intent main = nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Runs 300ms of looper time so delayed work after login finishes before the checks on
		// finishing, saved state and broadcasts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(login.isFinishing());
		assertTrue(app().isLogin());
		assertEquals(2, app().getLoginUid());
		assertEquals("13800000002", app().getLoginInfo().getMobile());
		// The password must not be kept in the saved properties after login.
		assertFalse(app().containsProperty("user.password"));
		assertEquals("1", app().getShopinfo().getData().get(0).getShopId());
		// The login broadcast must carry LoginStatus "Login", while HomeRefresh is matched by
		// action only.
		assertTrue(sent("com.torvonor.campusshopping.broadcast.LoginBroadcast", "Login"));
		assertTrue(sent("com.torvonor.campusshopping.HomeRefresh", null));
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() {
		LoginActivity login = loginScreen();
		// An empty phone is refused first and then an empty password, each with a toast and
		// without leaving the screen.
		click(login, R.id.login_btn);
		assertEquals(app().getString(R.string.msg_mobile_null), toast());
		type(login, R.id.phone_text, "13800000001");
		click(login, R.id.login_btn);
		assertEquals(app().getString(R.string.msg_password_null), toast());
		type(login, R.id.pas_text, "654321");
		click(login, R.id.login_btn);
		// The wrong-password reply comes from the server, so the test waits for its toast instead
		// of asserting right after the click.
		waitFor(() -> "手机号或密码错误".equals(toast()));
		assertFalse(app().isLogin());
		assertFalse(login.isFinishing());
	}

	// ---------------------------------------------------------------- 2 register

	private Register3Activity registerScreen(String nick, String phone, String pass, String retype) {
		// Reaches registration through the login screen's register link, fills all four fields and
		// picks the room; the form has not been submitted when it is returned.
		LoginActivity login = loginScreen();
		click(login, R.id.login_register);
		Register3Activity reg = open(nextStarted());
		type(reg, R.id.nickname_text, nick);
		type(reg, R.id.phone_text, phone);
		type(reg, R.id.password_text, pass);
		type(reg, R.id.retype_pas_text, retype);
		pickRoom(reg, R.id.navigate_room);
		return reg;
	}

	@Test
	public void registerWithDormRoomThenLogIn() throws Exception {
		Register3Activity reg = registerScreen("小新", "19900000009", "abc123", "abc123");
		// The room row shows the floor name followed by the typed room number.
		assertEquals("东区1号楼2层208", text(reg, R.id.room_text));
		click(reg, R.id.register_btn);
		// A successful registration finishes the screen, which the test waits for.
		waitFor(reg::isFinishing);
		// The new user is the last one in the stub data; its DormitoryId is floor id 12 from
		// pickRoom.
		CampusData.User u = server.data().users.get(server.data().users.size() - 1);
		assertEquals("19900000009", u.Mobile);
		assertEquals("小新", u.Nickname);
		assertEquals("12", u.DormitoryId);
		assertEquals("东区1号楼2层208", u.fullAddress);
		// Logging in with the new phone and password shows the password was stored in a form the
		// login check accepts.
		assertTrue(canLogin("19900000009", "abc123"));
	}

	@Test
	public void registerRefusesMismatchedPasswordsAndTakenPhone() {
		// 13800000001 is already registered in the stub data, and the retyped password differs by
		// one character.
		Register3Activity reg = registerScreen("小新", "13800000001", "abc123", "abc124");
		int users = server.data().users.size();
		click(reg, R.id.register_btn);
		// Mismatched passwords are reported in an alert dialog, not a toast.
		assertEquals(app().getString(R.string.msg_retype_notequals), dialogMessage());
		type(reg, R.id.retype_pas_text, "abc123");
		click(reg, R.id.register_btn);
		// Once the retype matches, the taken phone is refused by the server in a dialog; the
		// unchanged user count shows that no account was added.
		waitFor(() -> "该手机号已注册".equals(dialogMessage()));
		assertFalse(reg.isFinishing());
		assertEquals(users, server.data().users.size());
	}

	// ---------------------------------------------------------------- 3 log out

	@Test
	public void logoutFromSettingsClearsInfoAndNextStartAsksForLogin() throws Exception {
		// saveLogin stores a logged-in account, so the app opens on the main screen instead of the
		// login screen.
		saveLogin("13800000001");
		MyCenterActivity center = (MyCenterActivity) tab(startApp(), R.id.main_footbar_infomation);
		click(center, R.id.top_set);
		SetActivity set = open(nextStarted());
		click(set, R.id.logout_btn);
		assertFalse(app().isLogin());
		// Logging out removes the saved user id property, not only the in-memory login state.
		assertFalse(app().containsProperty("user.userid"));
		assertTrue(sent("com.torvonor.campusshopping.broadcast.LoginBroadcast", "Logout"));
		// Logging out opens the login screen straight away.
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Drains any other queued start intents, so the check after the restart sees only what the
		// new start launched.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		// With the login cleared, a fresh start goes to the login screen again.
		startApp();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	// ---------------------------------------------------------------- 4 profile

	private UserInfoActivity profile() throws Exception {
		saveLogin("13800000001");
		MyCenterActivity center = (MyCenterActivity) tab(startApp(), R.id.main_footbar_infomation);
		click(center, R.id.my_information_layout);
		UserInfoActivity info = open(nextStarted());
		// The profile fields fill once the user data loads; a non-empty phone shows that loading
		// has finished.
		waitFor(() -> text(info, R.id.m_phone).length() > 0);
		return info;
	}

	/**
	 * Each profile row opens an editor; the typed value comes back to the profile screen, which
	 * then saves it.
	 */
	private void edit(UserInfoActivity info, int row, String value) {
		click(info, row);
		Intent started = nextStarted();
		Activity edit = open(started);
		type(edit, R.id.editTextValue, value);
		// back_layout both leaves the editor and returns the typed value.
		click(edit, R.id.back_layout);
		deliver(edit, started, info);
	}

	@Test
	public void profileShowsUserAndSavesNicknameFullNameAndRoom() throws Exception {
		UserInfoActivity info = profile();
		assertEquals("小明", text(info, R.id.m_nicheng));
		assertEquals("王小明", text(info, R.id.m_name));
		assertEquals("13800000001", text(info, R.id.m_phone));
		CampusData.User u = server.data().user(1);
		// Listing a path in server.dropped makes the stub server fail requests to it, so this
		// nickname save fails.
		server.dropped.add("/app/user/updateUser"); // a save that fails is told and the saved value shown again
		edit(info, R.id.nickname_layout, "明明");
		// A failed save shows the network error toast and reloads the user, so the old nickname is
		// back once the reload dialog closes.
		waitFor(() -> app().getString(R.string.http_exception_error).equals(toast()));
		Dialog reload = ShadowDialog.getLatestDialog();
		waitFor(() -> !reload.isShowing());
		assertEquals("小明", text(info, R.id.m_nicheng));
		server.dropped.clear();
		edit(info, R.id.nickname_layout, "明明");
		// With the path restored, the same edit reaches both the server record and the screen.
		waitFor(() -> "明明".equals(u.Nickname) && "明明".equals(text(info, R.id.m_nicheng)));
		edit(info, R.id.fullname_layout, "王明");
		waitFor(() -> "王明".equals(u.TrueName) && "王明".equals(text(info, R.id.m_name)));
		edit(info, R.id.studentcard_layout, "20149999");
		waitFor(() -> "20149999".equals(u.CardId));
		pickRoom(info, R.id.my_room_layout);
		// Picking a room saves the floor id and the full address to the server user.
		waitFor(() -> "12".equals(u.DormitoryId));
		assertEquals("东区1号楼2层208", u.fullAddress);
		assertEquals("东区1号楼2层208", text(info, R.id.my_room));
		// A new profile screen loads from the server, so the edits must have been stored there and
		// not only on the first screen.
		UserInfoActivity again = open(new Intent(app(), UserInfoActivity.class));
		waitFor(() -> "明明".equals(text(again, R.id.m_nicheng)));
		assertEquals("东区1号楼2层208", text(again, R.id.my_room));
		assertEquals("20149999", text(again, R.id.m_student_no));
	}

	// ---------------------------------------------------------------- 5 change password

	@Test
	public void changePasswordChecksFieldsAndOldPassword() throws Exception {
		UserInfoActivity info = profile();
		click(info, R.id.password_layout);
		ChangePasswordActivity cp = open(nextStarted());
		// Fields are checked in order: old password, new password, then the retype match, each
		// with its own toast; the old password still works after these refusals.
		click(cp, R.id.changepwd_btn);
		assertEquals(app().getString(R.string.msg_old_password_null), toast());
		type(cp, R.id.old_password, "123456");
		click(cp, R.id.changepwd_btn);
		assertEquals(app().getString(R.string.msg_password_null), toast());
		type(cp, R.id.password, "654321");
		type(cp, R.id.password_retype, "654322");
		click(cp, R.id.changepwd_btn);
		assertEquals(app().getString(R.string.msg_retype_notequals), toast());
		assertTrue(canLogin("13800000001", "123456"));
		// A wrong old password is refused by the server and leaves the password unchanged.
		type(cp, R.id.old_password, "111111");
		type(cp, R.id.password_retype, "654321");
		click(cp, R.id.changepwd_btn);
		waitFor(() -> "原密码错误".equals(toast()));
		assertTrue(canLogin("13800000001", "123456"));
		type(cp, R.id.old_password, "123456");
		// Only with the right old password does the change apply: the new password then logs in
		// and the old one no longer does.
		click(cp, R.id.changepwd_btn);
		waitFor(() -> "密码修改成功".equals(toast()));
		assertTrue(canLogin("13800000001", "654321"));
		assertFalse(canLogin("13800000001", "123456"));
	}

	// ---------------------------------------------------------------- Register2Activity

	@Test
	public void register2Opens() {
		// Opened directly, the screen shows its title resource, and the back row finishes it.
		Register2Activity r = open(new Intent(app(), Register2Activity.class));
		assertEquals(app().getString(R.string.register_2), text(r, R.id.main_head_title));
		click(r, R.id.back_layout);
		assertTrue(r.isFinishing());
	}
}
