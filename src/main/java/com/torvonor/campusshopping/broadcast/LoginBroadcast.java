/*
 * Forwards each received intent to the receiving Context's onLoginChange when that Context
 * implements OnLoginChangeListener; otherwise the broadcast is ignored.
 */
package com.torvonor.campusshopping.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LoginBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context instanceof OnLoginChangeListener) {
			((OnLoginChangeListener) context).onLoginChange(intent);
		}
	}

}
