/*
 * Collects the values of a category list query, eight ints and one String, each kept exactly as
 * set with no range checks.
 */
package com.torvonor.campusshopping.bean;

public class CategoryParams {

	private int t;		// 列表参数
	/**
	 * Page and pageSize are not validated, so zero or negative values are stored as given; unset
	 * ints read back as 0 and n reads back as null.
	 */
	private int page;
	private int pageSize;
	private int downnum;
	private int downprice;
	private int cate;
	private int shopid;
	private String n;
	private int only;
	
	public int getT() {
		return t;
	}
	public void setT(int t) {
		this.t = t;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public int getDownnum() {
		return downnum;
	}
	public void setDownnum(int downnum) {
		this.downnum = downnum;
	}
	public int getDownprice() {
		return downprice;
	}
	public void setDownprice(int downprice) {
		this.downprice = downprice;
	}
	public int getCate() {
		return cate;
	}
	public void setCate(int cate) {
		this.cate = cate;
	}
	public int getShopid() {
		return shopid;
	}
	public void setShopid(int shopid) {
		this.shopid = shopid;
	}
	public String getN() {
		return n;
	}
	public void setN(String n) {
		this.n = n;
	}
	public int getOnly() {
		return only;
	}
	public void setOnly(int only) {
		this.only = only;
	}

	
}
