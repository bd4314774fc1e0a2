/*
 * Sends user account, address, favourites and order requests, building them in three ways. Some
 * POST to a path with ids added to it. Others post a bean's getter-backed fields through
 * HttpUtils.post, which also adds the logged-in userId. postAddr sends a one-element JSON array as
 * a single "data" parameter. Error handling differs by method. login wraps every failure in a new
 * AppException, and postAddr wraps failures that are not AppExceptions as network errors. The
 * other methods let exceptions from parsing reach the caller.
 */
package com.torvonor.campusshopping.http.manager;

import com.google.gson.Gson;
import com.torvonor.campusshopping.AppException;
import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.bean.AddrInfoData;
import com.torvonor.campusshopping.bean.AddrListInfo;
import com.torvonor.campusshopping.bean.CategoryParams;
import com.torvonor.campusshopping.bean.ChangePasswordRequest;
import com.torvonor.campusshopping.bean.CollageInfo;
import com.torvonor.campusshopping.bean.CollectInfo;
import com.torvonor.campusshopping.bean.LoginData;
import com.torvonor.campusshopping.bean.LoginHttpInfo;
import com.torvonor.campusshopping.bean.MyOrderHttpInfo;
import com.torvonor.campusshopping.bean.OrderNumberInfo;
import com.torvonor.campusshopping.bean.OrderNumberParser;
import com.torvonor.campusshopping.bean.RegisterInfo;
import com.torvonor.campusshopping.bean.UserHttpInfo;
import com.torvonor.campusshopping.bean.UserUpdateInfo;
import com.torvonor.campusshopping.bean.UserUpdateRequest;
import com.torvonor.campusshopping.http.HttpUtils;
import com.torvonor.campusshopping.util.URLs;

import java.io.File;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
  * @项目名称: CampusShopping
  * @类名称: HttpUserManager
  * @类描述: 用户http请求管理器
 */
public class HttpUserManager {
	
	/**
	 * @param appContext
	 * @param user
	 * @return
	 * @throws AppException
	 */
	public static LoginHttpInfo login(MyApplication appContext, LoginData user)
			throws AppException {
		String URL = URLs.getWebHostUrl(appContext, "app/user/login");
		try {
			return LoginHttpInfo.parse(HttpUtils.post(appContext, user, URL));
		} catch (Exception ex) {
			// Every exception, including an AppException thrown while parsing, becomes the cause
			// of a new AppException built from (byte) 0 and 0.
			throw new AppException((byte) 0, 0, ex);
		}
	}

	/**
	 * @param appContext
	 * @param user
	 * @return
	 * @throws Exception
	 */
	public static RegisterInfo register(MyApplication appContext,
			RegisterInfo user)throws Exception {

		String URL = URLs.getWebHostUrl(appContext, "app/user/registe");
		// The same RegisterInfo class both supplies the request fields, through its getters, and
		// receives the parsed reply.
		return RegisterInfo.parse(HttpUtils.post(appContext, user, URL));
	}
	
	/**
	 * @param appContext
	 * @param user
	 * @return
	 * @throws Exception
	 */
	public static UserUpdateInfo changeUser(
			MyApplication appContext, UserUpdateRequest user) 
					throws Exception {
		String URL = URLs.getWebHostUrl(appContext, "app/user/updateUser");
		return UserUpdateInfo.parse(HttpUtils.post(appContext, user, URL));
	}
	
	/**
	 * 修改密码
	 * @param appContext
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public static UserUpdateInfo changePassword(
			MyApplication appContext, ChangePasswordRequest request) 
					throws Exception {
		String URL = URLs.getWebHostUrl(appContext, "app/user/updatePassword");
		return  UserUpdateInfo.parse(HttpUtils.post(appContext, request, URL));
	}
	
	/**
	 * @param appContext
	 * @param userId
	 * @return
	 * @throws AppException
	 */
	public static AddrListInfo getAddress(
			MyApplication appContext, int userId) 
					throws AppException {

			// For example, userId 7 gives the path ".../app/addr/addrList/7".
			String URL = URLs.getWebHostUrl(appContext, "app/addr/addrList")+ File.separator +userId;
			return  AddrListInfo.parse(HttpUtils.postByHttpClient(appContext, URL));
	}
	
	/**
	 * 获取用户信息
	 * @param appContext
	 * @param userId
	 * @return
	 * @throws AppException
	 */
	public static UserHttpInfo getUserInfo(
			MyApplication appContext, int userId) 
					throws AppException {

			String URL = URLs.getWebHostUrl(appContext, "app/user/userinfo")+ File.separator +userId;
			return  UserHttpInfo.parse(HttpUtils.postByHttpClient(appContext, URL));
	}
	
	/**
	 * 获取学校及宿舍列表
	 * @return
	 * @throws AppException
	 */
	public static CollageInfo getDormitoryList(
			MyApplication appContext) 
					throws AppException {
			String URL = URLs.getWebHostUrl(appContext, "app/pub/dormitoryList");
			return  CollageInfo.parse(HttpUtils.postByHttpClient(appContext, URL));
	}
	
	/**
	 * @param appContext
	 * @param addrInfo
	 * @return
	 */
	public static String[] postAddr(MyApplication appContext,
			AddrInfoData addrInfo) throws AppException, JSONException{ 
		NameValuePair[] nameValue = new NameValuePair[1];
		String[] result=new String[2];
		JSONArray jsonArray=new JSONArray();
		Gson gson = new Gson();
		String s = gson.toJson(addrInfo);
		JSONObject o = new JSONObject(s);  
		// The posted data is always an array with exactly one element, for example [{...}].
		jsonArray.put(0,o);
		nameValue[0] = new BasicNameValuePair("data",jsonArray.toString());
		String operateAddrURL = URLs.getWebHostUrl(appContext, "app/addr/operateAddr");
		try {
			// http请求
			String reply = HttpUtils.postByHttpClient(appContext, operateAddrURL,
					nameValue);
			// 解释json获取数据
			if (reply != null) {
				JSONObject jo = new JSONObject(reply);
				if (jo != null) {
					// If a key is missing, a JSONException is thrown and then wrapped as a network
					// AppException. A null reply returns {null, null}.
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

	public static CollectInfo collectGoodsList(
			MyApplication appContext,CategoryParams cp, int userId)
			throws AppException {
		// The userId argument goes into the path, while post() also sends the logged-in uid as the
		// userId parameter, so the two values can differ.
		String URL = URLs.getWebHostUrl(appContext, "app/goods/favList")+File.separator
				+userId;
		return CollectInfo.parse(HttpUtils.post(appContext,cp, URL));
	}
	
	public static CollectInfo collectShopList(
			MyApplication appContext,CategoryParams cp, int userId)
			throws AppException {
		// The path and parameters follow collectGoodsList, but the request goes to the attention
		// list.
		String URL = URLs.getWebHostUrl(appContext, "app/att/myattInfo")+File.separator
				+userId;
		return CollectInfo.parse(HttpUtils.post(appContext,cp, URL));
	}
	
	public static MyOrderHttpInfo getMyOrder(
			MyApplication appContext, int userId,int status) 
					throws AppException {
			// Like collectGoodsList, the path takes the userId argument, and the body's userId
			// comes from the login.
			String URL = URLs.getWebHostUrl(appContext, "app/goods/myOrder")+ File.separator +userId;
			// Posts userId and status as text, e.g. status = 2 sends status="2".
			return  MyOrderHttpInfo.parse(HttpUtils.post(appContext, new OrderSearchInfo(status), URL));
	}
	/**
	 * status is the only declared field, so the request posts exactly userId and status.
	 */
	public static class OrderSearchInfo {
		private int status = 0;   
		public OrderSearchInfo(int status){
			this.status=status;
		} 
		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		} 
	}
	
	public static MyOrderHttpInfo getMyOrderDeatail(
			MyApplication appContext, String orderNo) 
					throws AppException {
			// orderNo is added to the path exactly as given.
			String URL = URLs.getWebHostUrl(appContext, "app/goods/orderInfo")+ File.separator +orderNo;
			return  MyOrderHttpInfo.parse(HttpUtils.postByHttpClient(appContext, URL));
	}
	
	public static MyOrderHttpInfo getMyShopOrder(
			MyApplication appContext, CategoryParams cp,
			String userId , int isAll) 
					throws AppException {
			// For example, userId "9" and isAll 1 give ".../shopOrder/9/1", and the body carries
			// the fields of cp plus userId.
			String URL = URLs.getWebHostUrl(appContext, "app/shop/shopOrder")+
					File.separator +userId+File.separator+isAll;
			return  MyOrderHttpInfo.parse(HttpUtils.post(appContext,cp, URL));
	}
	/**
	 * 获取当前用户的订单数量
	 * @param appContext
	 * @return
	 * @throws AppException
	 */
	public static OrderNumberParser getMyOrderNumbers(
			MyApplication appContext) 
					throws AppException {
			// The path uses getLoginUid(), the same value post() sends as userId.
			String URL = URLs.getWebHostUrl(appContext, "app/goods/orderNum")+ File.separator +appContext.getLoginUid();
			// The body carries userId plus whatever getter-backed fields OrderNumberInfo declares.
			return  OrderNumberParser.parse(HttpUtils.post(appContext,new OrderNumberInfo(), URL));
	}
}
