/*
 * Pairs an int arrival time id with a Remark text, both stored and returned unchanged.
 */
package com.torvonor.campusshopping.bean;

public class OrderTimeData {
	private int ArriveTimeId;
	private String Remark;
	
	public int getArriveTimeId() {
		return ArriveTimeId;
	}
	public void setArriveTimeId(int arriveTimeId) {
		ArriveTimeId = arriveTimeId;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	
}
