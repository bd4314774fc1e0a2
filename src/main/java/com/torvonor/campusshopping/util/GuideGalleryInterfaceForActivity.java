/*
 * Callbacks a carousel widget invokes on its host screen; neither takes arguments, so the host
 * keeps the timer state they change.
 */
package com.torvonor.campusshopping.util;

/**
 * 广告轮播控件通知所在界面暂停/恢复自动轮播
 */
public interface GuideGalleryInterfaceForActivity {

	public void settimeFlag();

	public void settimeCondition();

}
