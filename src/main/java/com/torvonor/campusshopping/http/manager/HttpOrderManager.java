/*
 * Sends order-related requests. postOrder serialises each order with Gson into a JSON array, sends
 * it as a single "data" parameter, and returns the reply's status and message. changeOrderStatus
 * and cancelOrder post bean fields by reflection, and HttpUtils.post adds the logged-in user id.
 * getAddr and postOrder rethrow an AppException unchanged and wrap any other failure with
 * AppException.network.
 */
package com.torvonor.campusshopping.http.manager;

import com.google.gson.Gson;
import com.torvonor.campusshopping.AppException;
import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.bean.AddrInfo;
import com.torvonor.campusshopping.bean.LoginHttpInfo;
import com.torvonor.campusshopping.bean.OperateInfo;
import com.torvonor.campusshopping.bean.OrderInfoData;
import com.torvonor.campusshopping.bean.OrderParams;
import com.torvonor.campusshopping.bean.OrderTimeInfo;
import com.torvonor.campusshopping.http.HttpUtils;
import com.torvonor.campusshopping.util.URLs;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
  * @项目名称: CampusShopping
  * @类名称: HttpOrderManager
  * @类描述: 订单http请求管理器
 */
public class HttpOrderManager {
	/**
	 * 根据id获取地址信息
	 * @param appContext
	 * @param userId
	 * @param addrId
	 * @return
	 * @throws AppException
	 */
	public static AddrInfo getAddr(MyApplication appContext, String userId,
			int addrId) throws AppException {
		String addrURL = URLs.getWebHostUrl(appContext,
				"app/addr/singleAddr");
		// On Android, File.separator is "/", so userId "15" and addrId 3 give
		// ".../app/addr/singleAddr/15/3".
		addrURL = addrURL + File.separator + userId + File.separator + addrId;
		try {
			String json = HttpUtils.postByHttpClient(appContext,addrURL);
			return AddrInfo.parse(json);
		} catch (Exception e) {
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
	}

	public static String[] postOrder(MyApplication appContext,
			List<OrderInfoData> orderInfos) throws AppException, JSONException {
		NameValuePair[] nameValue = new NameValuePair[1];
		JSONArray jsonArray=new JSONArray();
		Gson gson = new Gson();
		for(int i=0;i<orderInfos.size();i++){
			String s = gson.toJson(orderInfos.get(i));
			// The Gson output is parsed again so that the array holds JSON objects rather than
			// quoted strings.
			JSONObject o = new JSONObject(s);  
			jsonArray.put(i,o);
		}
		nameValue[0] = new BasicNameValuePair("data",jsonArray.toString());
		String saveOrderURL = URLs.getWebHostUrl(appContext, "app/goods/saveOrder");
		// result[0] is the status and result[1] the message. Both stay null when the reply is
		// null.
		String[] result=new String[2];
		try {
			String reply = HttpUtils.postByHttpClient(appContext,
					saveOrderURL, nameValue);
			if (reply != null) {
				JSONObject jo = new JSONObject(reply);
				if (jo != null) {
					// If a key is missing, getString throws JSONException, which the catch below
					// wraps as a network AppException.
					result[0] = jo.getString("status");
					result[1] = jo.getString("message");
				}
			}
			return result;
		} catch (Exception e) {
			if (e instanceof AppException)
				throw (AppException) e;
			throw AppException.network(e);
		}
	}
	
	
	public static OrderTimeInfo getOrderTimeInfo(
			MyApplication appContext) throws AppException {

			String URL = URLs.getWebHostUrl(appContext, "app/shop/orderTime");
			return OrderTimeInfo.parse(HttpUtils.postByHttpClient(appContext, URL));
		
	}
	
	public static LoginHttpInfo changeOrderStatus(
			MyApplication appContext , OrderParams op) throws AppException {
			String URL = URLs.getWebHostUrl(appContext, "app/shop/orderStatus");
			// The request sends every getter-backed field of op, plus the userId of the logged-in
			// account.
			return LoginHttpInfo.parse(HttpUtils.post(appContext,op,URL));
	}

	public static OperateInfo cancelOrder(
			MyApplication appContext,
			int userId,String orderId)
			throws AppException {
			String URL = URLs.getWebHostUrl(appContext, "app/goods/cancelOrder");
			return OperateInfo.parse(HttpUtils.post(appContext,new CancelOrderInfo(userId, orderId), URL));
	}
	/**
	 * orderNo is its only declared field, so the posted parameters are userId and orderNo.
	 */
	public static class CancelOrderInfo {
		private String orderNo;
		/**
		 * The userId argument is not stored. post() sends the logged-in uid in its place.
		 */
		public CancelOrderInfo(int userId,String orderNo){
			this.orderNo=orderNo;
		} 
		public String getOrderNo() {
			return orderNo;
		}
		public void setOrderNo(String orderNo) {
			this.orderNo = orderNo;
		}
		
	}
	
}
