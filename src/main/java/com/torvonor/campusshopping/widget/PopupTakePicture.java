/*
 * Wraps a PopupWindow holding camera, album and cancel buttons for choosing an image source. The
 * view is inflated before the window is created around it, and cancel dismisses the window
 * internally. The caller attaches one listener to the camera and album buttons through
 * setOnClickListener and tells them apart by view id.
 */
package com.torvonor.campusshopping.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;

import com.torvonor.campusshopping.R;

public class PopupTakePicture implements View.OnTouchListener, View.OnClickListener {
	private PopupWindow popupWindow;
	private View mView;
	private Button mTakePicture;
	private Button mAlbum;
	private Button mCancel;
	private Context mContext;
	private AdapterView.OnItemSelectedListener _listener;

	public PopupTakePicture(Context context) {
		mContext = context;
		init();
		initPopupWindow();
	}

	private void initPopupWindow() {

		popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background drawable is set so the window draws nothing behind the layout
		// and can react to touches outside it.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);

		popupWindow.setBackgroundDrawable(dw);
	}

	private void init() {
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.popup_select_image, null);
		mTakePicture = (Button) mView.findViewById(R.id.popup_camera);
		mAlbum = (Button) mView.findViewById(R.id.popup_photo);
		mCancel = (Button) mView.findViewById(R.id.popup_cancel);
		mCancel.setOnClickListener(this);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mTakePicture.setOnClickListener(listener);
		mAlbum.setOnClickListener(listener);
	}

	/***
	 * 显示popupwindow及添加监听器
	 */
	public void showAsDropDown(View parent) {
		popupWindow.showAsDropDown(parent);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.PopupShareAnimation);
		// The focus, outside-touch and animation settings are applied after showing, so update()
		// is needed to push them to the open window.
		popupWindow.update();
		popupWindow.getContentView().setOnTouchListener(this);

	}
	
	public void showAtLocation(View parent) {
		// Anchors the sheet to the bottom centre of the parent's window with no offset.
		popupWindow.showAtLocation(parent, Gravity.BOTTOM|Gravity.CENTER, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.PopupShareAnimation);
		popupWindow.update();
		popupWindow.getContentView().setOnTouchListener(this);

	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch that reaches the content view itself, outside the buttons, closes the window
		// and consumes the event.
		popupWindow.setFocusable(false);
		popupWindow.dismiss();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popup_cancel:
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}

}
