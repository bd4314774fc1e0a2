/*
 * Read-only status pair; a missing status reads as 0, not open.
 */
package com.torvonor.campusshopping.bean;

/**
 * 店铺营业状态: status为1表示营业中, msg为休息时显示的提示。
 */
public class ShopStatus {
	private int status;
	private String msg;

	public int getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
}
