/*
 * Pairs a ShopStatus with an array of GoodsInfoData, both stored and returned as given.
 */
package com.torvonor.campusshopping.bean;

public class GoodsShopData {
		/**
		 * The field shares its type's name; inside this class a bare ShopStatus used as a value,
		 * as in the setter, means the field.
		 */
		private ShopStatus ShopStatus;
		private GoodsInfoData[] data;
		public ShopStatus getShopStatus() {
			return ShopStatus;
		}
		public void setShopStatus(ShopStatus shopStatus) {
			ShopStatus = shopStatus;
		}
		public GoodsInfoData[] getData() {
			return data;
		}
		public void setData(GoodsInfoData[] data) {
			this.data = data;
		}
		
}
