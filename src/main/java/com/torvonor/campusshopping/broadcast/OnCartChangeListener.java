/*
 * Callback that CartBroadcast invokes, plus a constant equal to CartBroadcast's class name and a
 * CartStatus key.
 */
package com.torvonor.campusshopping.broadcast;

import android.content.Intent;

public interface OnCartChangeListener {

	public static final String CART_CHANGE = "com.torvonor.campusshopping.broadcast.CartBroadcast";
	public static final String CART_C = "CartStatus";

	public void OnCartChange(Intent intent);

}
