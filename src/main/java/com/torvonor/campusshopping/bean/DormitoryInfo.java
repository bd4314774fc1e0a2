/*
 * Models a dormitory node as id, name and parent id strings, with a list of child DormitoryInfo in
 * floor and a selected flag. It implements Serializable, so an instance can be passed whole, but
 * serializing it also needs the List placed in floor to be serializable.
 */
package com.torvonor.campusshopping.bean;

import java.io.Serializable;
import java.util.List;

public class DormitoryInfo implements Serializable{
	private String DormitoryId;
	private String DormitoryName;
	private String ParentId;
	private List<DormitoryInfo> floor;
	/**
	 * Stays false until setSelected is called.
	 */
	private boolean selected;
	
	public String getDormitoryId() {
		return DormitoryId;
	}
	public void setDormitoryId(String dormitoryId) {
		DormitoryId = dormitoryId;
	}
	public String getDormitoryName() {
		return DormitoryName;
	}
	public void setDormitoryName(String dormitoryName) {
		DormitoryName = dormitoryName;
	}
	public String getParentId() {
		return ParentId;
	}
	public void setParentId(String parentId) {
		ParentId = parentId;
	}
	public List<DormitoryInfo> getFloor() {
		return floor;
	}
	public void setFloor(List<DormitoryInfo> floor) {
		this.floor = floor;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	
}
