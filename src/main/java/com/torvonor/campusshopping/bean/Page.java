/*
 * Paging info nested in replies; total reads 0 when absent.
 */
package com.torvonor.campusshopping.bean;

/**
 * 分页信息: total为满足条件的总条数。
 */
public class Page {
	private int total;

	public int getTotal() {
		return total;
	}
}
