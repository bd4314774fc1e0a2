/*
 * Shared UI shortcuts used across screens: short toasts, loading and confirmation dialogs, screen
 * width, moving to the cart and login screens, registering cart and login broadcast receivers, and
 * the cart badge. The badge reads the login state from MyApplication and the count from
 * DatabaseUtil, so it reflects the local cart rows of the logged-in user. The two public string
 * arrays are lookup tables indexed by status codes, and every index used must stay within their
 * six entries.
 */
package com.torvonor.campusshopping.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.activity.LoginActivity;
import com.torvonor.campusshopping.activity.ShopCartActivity;
import com.torvonor.campusshopping.broadcast.CartBroadcast;
import com.torvonor.campusshopping.broadcast.LoginBroadcast;
import com.torvonor.campusshopping.broadcast.OnCartChangeListener;
import com.torvonor.campusshopping.broadcast.OnLoginChangeListener;

/**
 * 应用程序UI工具包：封装UI相关的一些操作
 */
public class UIHelper {

	/**
	 * 店铺营业状态，下标为OpenStatus（1..5与营业状态界面的r_1..r_5一致）
	 */
	public static String[] shopStatus = { "未营业", "营业中", "休息中", "外出中", "上课中",
			"考试中" };

	/**
	 * 订单状态。买家界面下标为OrderStatus+1（1待处理、2配送中、3已完成，取消的订单应大于等于4）；
	 * 卖家界面下标为0未处理、1已发货、2待处理（OrderStatus为3）
	 */
	public static String[] orderStatus = { "未处理", "已发货", "待处理", "配送中", "已完成",
			"已取消" };

	/**
	 * 弹出Toast消息
	 * @param cont
	 * @param msg
	 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Here msg is a string resource id, which Toast resolves itself; both overloads show a short
	 * toast.
	 */
	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 加载数据对话框（未显示，由调用者show/dismiss）
	 * @param context
	 * @return
	 */
	public static Dialog loadingData(Context context) {
		return loadingData(context, null);
	}

	/**
	 * @param context
	 * @param msg 提示文字，为null时使用默认文字
	 * @return
	 */
	public static Dialog loadingData(Context context, String msg) {
		// The dialog uses the transparent-background style with the loading layout; when msg is
		// null, the text already in the layout stays.
		Dialog dialog = new Dialog(context, R.style.DialogTransparentBackground);
		dialog.setContentView(R.layout.loading);
		if (msg != null) {
			((TextView) dialog.findViewById(R.id.msg)).setText(msg);
		}
		return dialog;
	}

	public static Dialog loadingData(Context context, int msg) {
		// The resource id is resolved here, so every overload ends in the String version.
		return loadingData(context, context.getString(msg));
	}

	public static Dialog loadingData(Context context, int msg, boolean cancelable) {
		Dialog dialog = loadingData(context, msg);
		// Only this overload sets cancelable; the others keep Dialog's default.
		dialog.setCancelable(cancelable);
		return dialog;
	}

	/**
	 * 提示框
	 * @param context
	 * @param msg
	 */
	public static void alertDialog(Context context, String msg) {
		// A null button listener means the button only dismisses the dialog.
		new AlertDialog.Builder(context).setTitle(R.string.app_name)
				.setMessage(msg).setPositiveButton(R.string.sure, null).show();
	}

	/**
	 * 确认框：确定/取消都回调listener（which为BUTTON_POSITIVE/BUTTON_NEGATIVE）
	 * @param context
	 * @param msg
	 * @param listener
	 */
	public static void confirmDialog(Context context, String msg,
			DialogInterface.OnClickListener listener) {
		// Because the dialog cannot be cancelled, the user must press one of the buttons and the
		// listener always gets a callback; one listener serves both buttons.
		new AlertDialog.Builder(context).setTitle(R.string.app_name)
				.setMessage(msg).setCancelable(false)
				.setPositiveButton(R.string.sure, listener)
				.setNegativeButton(R.string.cancel, listener).show();
	}

	/**
	 * 带标题的对话框，点确定执行onOk
	 * @param context
	 * @param title
	 * @param msg
	 * @param onOk
	 */
	public static void showDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener onOk) {
		// Unlike confirmDialog, this dialog stays cancelable, and Cancel dismisses it without any
		// callback.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(R.string.sure, onOk)
				.setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * 屏幕宽度（像素）
	 * @param context
	 * @return
	 */
	public static int getScreenWidths(Context context) {
		// Pixel width for the current orientation, read from the resources' display metrics.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 跳转到购物车
	 * @param context
	 */
	public static void redirectToCart(Context context) {
		context.startActivity(new Intent(context, ShopCartActivity.class));
	}

	/**
	 * 跳转到登录界面
	 * @param context
	 */
	public static void redirectToLogin(Context context) {
		context.startActivity(new Intent(context, LoginActivity.class));
	}

	/**
	 * 注册购物车变化广播（注册在传入的界面上，界面需实现OnCartChangeListener）
	 * @param context
	 * @param receiver
	 */
	public static void registerCartBroadcast(Context context, CartBroadcast receiver) {
		// The registration belongs to the context passed in, so unregisterReceiver must later be
		// called with that same context and receiver.
		context.registerReceiver(receiver, new IntentFilter(
				OnCartChangeListener.CART_CHANGE));
	}

	/**
	 * 注册登录状态变化广播（注册在传入的界面上，界面需实现OnLoginChangeListener）
	 * @param context
	 * @param receiver
	 */
	public static void registerLoginBroadcast(Context context, LoginBroadcast receiver) {
		// The filter matches only the LOGIN_CHANGE action, just as the cart filter matches only
		// CART_CHANGE.
		context.registerReceiver(receiver, new IntentFilter(
				OnLoginChangeListener.LOGIN_CHANGE));
	}

	public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
		// Android throws IllegalArgumentException for a receiver that is not registered on this
		// context.
		context.unregisterReceiver(receiver);
	}

	/**
	 * 购物车角标：登录用户购物车中的商品条数，为0或未登录时隐藏
	 * @param context
	 * @param appContext
	 * @param view
	 */
	public static void setShopcarCount(Context context, MyApplication appContext, TextView view) {
		int count = 0;
		// Without a login the count stays 0 and the badge is hidden; the uid is turned into a
		// String to match how DatabaseUtil queries UserId.
		if (appContext.isLogin()) {
			count = DatabaseUtil.getShopCarCount(context,
					String.valueOf(appContext.getLoginUid()));
		}
		// A count of 0 uses GONE rather than INVISIBLE, so the hidden badge takes no space in the
		// layout.
		if (count > 0) {
			view.setText(String.valueOf(count));
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

}
