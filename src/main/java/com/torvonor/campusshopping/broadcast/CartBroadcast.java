/*
 * Forwards each received intent to the receiving Context's OnCartChange when that Context
 * implements OnCartChangeListener; otherwise the broadcast is ignored.
 */
package com.torvonor.campusshopping.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CartBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context instanceof OnCartChangeListener) {
			((OnCartChangeListener) context).OnCartChange(intent);
		}
	}

}
