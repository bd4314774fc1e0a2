/*
 * Read-only pair of order counts; the ints default to 0 when the reply omits them.
 */
package com.torvonor.campusshopping.bean;

/**
 * 当前用户各状态订单数: OrderStatus1待处理, OrderStatus2配送中。
 * 也作为请求对象经HttpUtils.post提交, 此时两个int字段以"0"发出。
 */
public class OrderNumberInfo {
	private int OrderStatus1;
	private int OrderStatus2;

	public int getOrderStatus1() {
		return OrderStatus1;
	}
	public int getOrderStatus2() {
		return OrderStatus2;
	}
}
