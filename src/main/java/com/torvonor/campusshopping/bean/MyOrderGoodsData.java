/*
 * Describes one goods line of an order: name, int id, price text, int amount, order amount text
 * and image string.
 */
package com.torvonor.campusshopping.bean;

public class MyOrderGoodsData {
		private String GoodsName;
		private int GoodsId;
		private String GoodsPrice;
		/**
		 * Amount is an int but GoodsPrice and OrderAmount are Strings, and nothing here computes
		 * or checks OrderAmount against Amount times price; it is kept exactly as set.
		 */
		private int Amount;
		private String OrderAmount;
		private String goodsImg;
		public String getGoodsName() {
			return GoodsName;
		}
		public void setGoodsName(String goodsName) {
			GoodsName = goodsName;
		}
		public int getGoodsId() {
			return GoodsId;
		}
		public void setGoodsId(int goodsId) {
			GoodsId = goodsId;
		}
		public String getGoodsPrice() {
			return GoodsPrice;
		}
		public void setGoodsPrice(String goodsPrice) {
			GoodsPrice = goodsPrice;
		}
		public int getAmount() {
			return Amount;
		}
		public void setAmount(int amount) {
			Amount = amount;
		}
		public String getOrderAmount() {
			return OrderAmount;
		}
		public void setOrderAmount(String orderAmount) {
			OrderAmount = orderAmount;
		}
		public String getGoodsImg() {
			return goodsImg;
		}
		public void setGoodsImg(String goodsImg) {
			this.goodsImg = goodsImg;
		}
		
		
}
