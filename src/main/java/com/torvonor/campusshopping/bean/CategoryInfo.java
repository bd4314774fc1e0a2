/*
 * Describes one category as public fields that also have getters and setters, so callers may read
 * or write either way and both reach the same field.
 */
package com.torvonor.campusshopping.bean;

public class CategoryInfo {
	public String PCategoryId;
	public String CategoryName;
	/**
	 * ParentId is an int while PCategoryId is a String, so matching a child to its parent needs a
	 * conversion, for example comparing Integer.toString(ParentId) with PCategoryId.
	 */
	public int ParentId;
	public String ImgName;
	public String GoodsNum;
	public String SortOrder;
	public String getPCategoryId() {
		return PCategoryId;
	}
	public void setPCategoryId(String pCategoryId) {
		PCategoryId = pCategoryId;
	}
	public String getCategoryName() {
		return CategoryName;
	}
	public void setCategoryName(String categoryName) {
		CategoryName = categoryName;
	}
	public int getParentId() {
		return ParentId;
	}
	public void setParentId(int parentId) {
		ParentId = parentId;
	}
	public String getImgName() {
		return ImgName;
	}
	public void setImgName(String imgName) {
		ImgName = imgName;
	}
	public String getGoodsNum() {
		return GoodsNum;
	}
	public void setGoodsNum(String goodsNum) {
		GoodsNum = goodsNum;
	}
	public String getSortOrder() {
		return SortOrder;
	}
	public void setSortOrder(String sortOrder) {
		SortOrder = sortOrder;
	}
	
	
}
