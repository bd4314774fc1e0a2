/*
 * Carries one goods listing together with details of the shop that sells it, such as shop name,
 * phone, address, open status and delivery settings. GoodsShopData and HomeGoodsIndexData hold
 * arrays and lists of it. Every accessor stores or returns its field unchanged, with no parsing,
 * defaults or checks, so null comes back for any String never set.
 */
package com.torvonor.campusshopping.bean;

public class GoodsInfoData {
	/**
	 * Field names keep their capitalised spelling, such as GoodsId, while the accessors use bean
	 * names such as getGoodsId, so anything that maps by field name must use the capitalised form.
	 */
	private String GoodsId;
	private String ShopId;
	private String GoodsName;
	private String SortOrder;
	private String GoodsNum;
	private String BCategoryId;
	private String SCategoryId;
	private String GoodsInfo;
	/**
	 * Prices and counts are Strings here, GoodsPrice, TransportPrice, GoodsNum, likeNum and
	 * saleNum among them, so a caller must parse them before arithmetic, for example new
	 * BigDecimal(getGoodsPrice()), and handle null or non-numeric text.
	 */
	private String GoodsPrice;
	private String TransportPrice;
	private String Keyword;
	/**
	 * Flags such as IsDel, IsBest, IsDown, FreePostage, CashOnDelivery and IsUnion are Strings,
	 * not booleans, so tests must compare text with equals, and an unset flag is null rather than
	 * false.
	 */
	private String IsDel;
	private String IsBest;
	private String IsDown;
	private String CreateTime;
	private String likeNum;
	private String saleNum;
	/**
	 * DTimeName and DTimeId, like SchoolName and SchoolId, are set independently, so nothing here
	 * keeps a name consistent with its id.
	 */
	private String DTimeName;
	private String SchoolName;
	private String Unit;
	private String Delivery;
	private String DTimeId;
	private String SchoolId;
	private String Dormitory;
	private String RoomNum;
	private String LastUpdateTime;
	private String FreePostage;
	private String CashOnDelivery;
	private String QA;
	private String QQ;
	private String goodsImg;
	private String ShopName;
	private String Telphone;
	private String shopAddress;
	/**
	 * OpenStatus is an int, so an instance that never had it set reports 0, which cannot be told
	 * apart from a real 0.
	 */
	private int OpenStatus;
	private String IsUnion;
	/**
	 * getBlongData returns this same array, not a copy, so changing its elements through the
	 * returned reference changes this object.
	 */
	private BlongDataInfo[] BlongData;
	/**
	 * These four fields are public as well as having accessors, so code may bypass the setters;
	 * both ways reach the same storage, and the ints default to 0 and DeliveryTime to null.
	 */
	public int DeliveryAM;
	public int DeliveryPM;
	public String DeliveryTime;
	public int SuserId;
	
	public String getDeliveryTime() {
		return DeliveryTime;
	}
	public void setDeliveryTime(String deliveryTime) {
		DeliveryTime = deliveryTime;
	}
	public int getDeliveryAM() {
		return DeliveryAM;
	}
	public void setDeliveryAM(int deliveryAM) {
		DeliveryAM = deliveryAM;
	}
	public int getDeliveryPM() {
		return DeliveryPM;
	}
	public void setDeliveryPM(int deliveryPM) {
		DeliveryPM = deliveryPM;
	}
	public int getSuserId() {
		return SuserId;
	}
	public void setSuserId(int suserId) {
		SuserId = suserId;
	}
	/**
	 * Imagesufix sits here among the methods but is an ordinary private field read through
	 * getImagesufix, kept apart from goodsImg; nothing here joins the two.
	 */
	private String Imagesufix;
	public String getGoodsId() {
		return GoodsId;
	}
	public void setGoodsId(String goodsId) {
		GoodsId = goodsId;
	}
	public String getShopId() {
		return ShopId;
	}
	public void setShopId(String shopId) {
		ShopId = shopId;
	}
	public String getGoodsName() {
		return GoodsName;
	}
	public void setGoodsName(String goodsName) {
		GoodsName = goodsName;
	}
	public String getSortOrder() {
		return SortOrder;
	}
	public void setSortOrder(String sortOrder) {
		SortOrder = sortOrder;
	}
	public String getGoodsNum() {
		return GoodsNum;
	}
	public void setGoodsNum(String goodsNum) {
		GoodsNum = goodsNum;
	}
	public String getBCategoryId() {
		return BCategoryId;
	}
	public void setBCategoryId(String bCategoryId) {
		BCategoryId = bCategoryId;
	}
	public String getSCategoryId() {
		return SCategoryId;
	}
	public void setSCategoryId(String sCategoryId) {
		SCategoryId = sCategoryId;
	}
	public String getGoodsInfo() {
		return GoodsInfo;
	}
	public void setGoodsInfo(String goodsInfo) {
		GoodsInfo = goodsInfo;
	}
	public String getGoodsPrice() {
		return GoodsPrice;
	}
	public void setGoodsPrice(String goodsPrice) {
		GoodsPrice = goodsPrice;
	}
	public String getTransportPrice() {
		return TransportPrice;
	}
	public void setTransportPrice(String transportPrice) {
		TransportPrice = transportPrice;
	}
	public String getKeyword() {
		return Keyword;
	}
	public void setKeyword(String keyword) {
		Keyword = keyword;
	}
	public String getIsDel() {
		return IsDel;
	}
	public void setIsDel(String isDel) {
		IsDel = isDel;
	}
	public String getIsBest() {
		return IsBest;
	}
	public void setIsBest(String isBest) {
		IsBest = isBest;
	}
	public String getIsDown() {
		return IsDown;
	}
	public void setIsDown(String isDown) {
		IsDown = isDown;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getLikeNum() {
		return likeNum;
	}
	public void setLikeNum(String likeNum) {
		this.likeNum = likeNum;
	}
	public String getSaleNum() {
		return saleNum;
	}
	public void setSaleNum(String saleNum) {
		this.saleNum = saleNum;
	}
	public String getDTimeName() {
		return DTimeName;
	}
	public void setDTimeName(String dTimeName) {
		DTimeName = dTimeName;
	}
	public String getSchoolName() {
		return SchoolName;
	}
	public void setSchoolName(String schoolName) {
		SchoolName = schoolName;
	}
	public String getUnit() {
		return Unit;
	}
	public void setUnit(String unit) {
		Unit = unit;
	}
	public String getDelivery() {
		return Delivery;
	}
	public void setDelivery(String delivery) {
		Delivery = delivery;
	}
	public String getDTimeId() {
		return DTimeId;
	}
	public void setDTimeId(String dTimeId) {
		DTimeId = dTimeId;
	}
	public String getSchoolId() {
		return SchoolId;
	}
	public void setSchoolId(String schoolId) {
		SchoolId = schoolId;
	}
	public String getDormitory() {
		return Dormitory;
	}
	public void setDormitory(String dormitory) {
		Dormitory = dormitory;
	}
	public String getRoomNum() {
		return RoomNum;
	}
	public void setRoomNum(String roomNum) {
		RoomNum = roomNum;
	}
	public String getLastUpdateTime() {
		return LastUpdateTime;
	}
	public void setLastUpdateTime(String lastUpdateTime) {
		LastUpdateTime = lastUpdateTime;
	}
	public String getFreePostage() {
		return FreePostage;
	}
	public void setFreePostage(String freePostage) {
		FreePostage = freePostage;
	}
	public String getCashOnDelivery() {
		return CashOnDelivery;
	}
	public void setCashOnDelivery(String cashOnDelivery) {
		CashOnDelivery = cashOnDelivery;
	}
	public String getQA() {
		return QA;
	}
	public void setQA(String qA) {
		QA = qA;
	}
	public String getQQ() {
		return QQ;
	}
	public void setQQ(String qQ) {
		QQ = qQ;
	}
	public String getShopName() {
		return ShopName;
	}
	public void setShopName(String shopName) {
		ShopName = shopName;
	}
	public String getTelphone() {
		return Telphone;
	}
	public void setTelphone(String telphone) {
		Telphone = telphone;
	}
	public String getGoodsImg() {
		return goodsImg;
	}
	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}
	public String getImagesufix() {
		return Imagesufix;
	}
	public void setImagesufix(String imagesufix) {
		Imagesufix = imagesufix;
	}
	public String getShopAddress() {
		return shopAddress;
	}
	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}
	public int getOpenStatus() {
		return OpenStatus;
	}
	public void setOpenStatus(int openStatus) {
		OpenStatus = openStatus;
	}
	public String getIsUnion() {
		return IsUnion;
	}
	public void setIsUnion(String isUnion) {
		IsUnion = isUnion;
	}
	public BlongDataInfo[] getBlongData() {
		return BlongData;
	}
	public void setBlongData(BlongDataInfo[] blongData) {
		BlongData = blongData;
	}
	
	
}
