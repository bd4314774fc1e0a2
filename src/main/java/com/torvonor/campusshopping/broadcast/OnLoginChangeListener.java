/*
 * Callback that LoginBroadcast invokes with the received intent; LOGIN_CHANGE equals
 * LoginBroadcast's class name, and the LOGIN, LOGOUT and LOGIN_STATUS strings sit alongside it.
 */
package com.torvonor.campusshopping.broadcast;

import android.content.Intent;

public interface OnLoginChangeListener {

	public static final String LOGIN_CHANGE = "com.torvonor.campusshopping.broadcast.LoginBroadcast";
	public static final String LOGIN = "Login";
	public static final String LOGOUT = "Logout";
	public static final String LOGIN_STATUS = "LoginStatus";
	public void onLoginChange(Intent intent);

}
