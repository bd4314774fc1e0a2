/*
 * Models a category as an int id and a name, plus an array of the same type beneath it, so
 * categories nest to any depth; the array stays null until setP is called.
 */
package com.torvonor.campusshopping.bean;

public class CategoryData {
	private int PCategoryId;
	private String CategoryName;
	// child categories
	private CategoryData[] p;
	public int getPCategoryId() {
		return PCategoryId;
	}
	public void setPCategoryId(int pCategoryId) {
		PCategoryId = pCategoryId;
	}
	public String getCategoryName() {
		return CategoryName;
	}
	public void setCategoryName(String categoryName) {
		CategoryName = categoryName;
	}
	public CategoryData[] getP() {
		return p;
	}
	public void setP(CategoryData[] p) {
		this.p = p;
	}
	
	
}
