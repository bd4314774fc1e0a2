/*
 * Collects order query values, order number and shop id as Strings, time id and status as ints,
 * each kept as set; unset ints read back as 0 and unset Strings as null.
 */
package com.torvonor.campusshopping.bean;

public class OrderParams {
	private String ordersNo;
	private String shopId;
	private int timeId;
	private int status;
	
	public String getOrdersNo() {
		return ordersNo;
	}
	public void setOrdersNo(String ordersNo) {
		this.ordersNo = ordersNo;
	}
	public String getShopId() {
		return shopId;
	}
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
	public int getTimeId() {
		return timeId;
	}
	public void setTimeId(int timeId) {
		this.timeId = timeId;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
}
