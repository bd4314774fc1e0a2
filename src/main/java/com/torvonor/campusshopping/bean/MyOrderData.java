/*
 * Read-only order record filled by Gson. It has no setters, and keys absent from the reply leave
 * fields null or 0.
 */
package com.torvonor.campusshopping.bean;

/**
 * 订单一条(买家或卖家视角), goods为订单中的商品。
 */
public class MyOrderData {
	private String OrderNO;
	/**
	 * Status codes are ints, so a missing key reads as 0.
	 */
	private int OrderStatus;
	private int TransportStatus;
	private String ShopId;
	private String ShopName;
	private String shoplogo;
	private String Remark;
	/**
	 * Times are kept as the server's text and are not parsed.
	 */
	private String CreateTime;
	private String ShippingTime;
	private String ReceiveTime;
	private String UserName;
	private String Mobile;
	private String FullAddress;
	private String UserIco;
	/**
	 * Null when the reply omits the goods key.
	 */
	private MyOrderGoodsData[] goods;

	public String getOrderNO() {
		return OrderNO;
	}
	public int getOrderStatus() {
		return OrderStatus;
	}
	public int getTransportStatus() {
		return TransportStatus;
	}
	public String getShopId() {
		return ShopId;
	}
	public String getShopName() {
		return ShopName;
	}
	public String getShoplogo() {
		return shoplogo;
	}
	public String getRemark() {
		return Remark;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public String getShippingTime() {
		return ShippingTime;
	}
	public String getReceiveTime() {
		return ReceiveTime;
	}
	public String getUserName() {
		return UserName;
	}
	public String getMobile() {
		return Mobile;
	}
	public String getFullAddress() {
		return FullAddress;
	}
	public String getUserIco() {
		return UserIco;
	}
	public MyOrderGoodsData[] getGoods() {
		return goods;
	}
}
