/*
 * Gallery for the home-page banner that turns each fling into a single one-item step and reports
 * touch activity to the hosting activity through the interface passed to setImageActivity.
 * Scrolling calls settimeCondition at once, and each fling schedules settimeFlag three seconds
 * later on a timer thread. That interface must be set before the user touches the gallery.
 */
package com.torvonor.campusshopping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.torvonor.campusshopping.adapter.HomeImageAdapter;
import com.torvonor.campusshopping.util.GuideGalleryInterfaceForActivity;

import java.util.Timer;
import java.util.TimerTask;

//首页轮播的广告栏
public class HomeGuideGallery extends Gallery {

	private String TAG=HomeGuideGallery.class.getSimpleName();
	private GuideGalleryInterfaceForActivity m_iact;

	public HomeGuideGallery(Context context) {
		super(context);
	}

	public HomeGuideGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HomeGuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 和主activity进行交互 实现出现手触摸则计时器清零方法
	public void setImageActivity(GuideGalleryInterfaceForActivity iact) {
		this.m_iact = iact;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1 == null || e2 == null) {
			return true;
		} else {
			int kEvent;
			if (isScrollingLeft(e1, e2)) { // Check if scrolling left
				kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
				Log.i(TAG,"Check if scrolling left====>"+this.getSelectedItemPosition());
			} else { // Otherwise scrolling right
				kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
				Log.i(TAG,"Otherwise scrolling right====>"+this.getSelectedItemPosition());
			}
			// Sending a D-pad key moves the selection by exactly one item instead of letting the
			// fling scroll freely.
			onKeyDown(kEvent, null);
			// When the selection reaches position 0 it jumps to the adapter's data size, which
			// keeps it away from the start.
			if(this.getSelectedItemPosition()==0)
			{
				this.setSelection(HomeImageAdapter.data.size());
			}
			Log.i(TAG, "DDD" + this.getSelectedItemPosition());
			// Three seconds after each fling the activity is notified; the timer cancels itself
			// after one run.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					m_iact.settimeFlag();
					timer.cancel();
				}
			}, 3000); // 启动一个Timer,3000毫秒后启动定时任务
			return true;
		}
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		Log.i(TAG, "isScrollingLeft====>"+this.getSelectedItemPosition());
		// True when the finger moved right, which is handled as a left key press.
		return e2.getX() > e1.getX();
	}

	// 监听屏幕事件
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		m_iact.settimeCondition();
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

}
