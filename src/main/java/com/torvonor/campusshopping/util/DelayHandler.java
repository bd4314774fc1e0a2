/*
 * Contract for an object that keeps a Runnable to be run later: addDelayRunnable stores it and
 * getDelayRunnable returns it.
 */
package com.torvonor.campusshopping.util;

/**
 * 延迟执行任务的持有者（如网页界面在合适时机执行保存的任务）
 */
public interface DelayHandler {

	public Runnable getDelayRunnable();

	public void addDelayRunnable(Runnable runnable);

}
