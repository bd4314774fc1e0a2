/*
 * Application object that keeps in-memory session state (login flag, user id, current shop, ad
 * list, home index, order cart) and persists the user and settings as key/value properties through
 * AppConfig. Login state lives in two places: saveLoginInfo writes both the fields and the
 * properties, initLoginInfo restores the fields from the properties, and cleanLoginInfo clears
 * both. It also supplies the database helper and registers the category and cart-item providers
 * with the BaseApplication persistence layer. Network calls delegate to HttpHomeManager and
 * HttpUtils.
 */
package com.torvonor.campusshopping;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torvonor.campusshopping.bean.AdsImage;
import com.torvonor.campusshopping.bean.AdsImageData;
import com.torvonor.campusshopping.bean.CategoryInfo;
import com.torvonor.campusshopping.bean.HomeGoodsIndex;
import com.torvonor.campusshopping.bean.ShopCarInfo;
import com.torvonor.campusshopping.bean.ShopInfo;
import com.torvonor.campusshopping.bean.UserBean;
import com.torvonor.campusshopping.http.HttpUtils;
import com.torvonor.campusshopping.http.manager.HttpHomeManager;
import com.torvonor.campusshopping.persists.BaseApplication;
import com.torvonor.campusshopping.persists.CampusDatabaseHelper;
import com.torvonor.campusshopping.persists.DatabaseHelper;
import com.torvonor.campusshopping.persists.method.CategoryListProvider;
import com.torvonor.campusshopping.persists.method.ShopCarProvider;
import com.torvonor.campusshopping.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class MyApplication extends BaseApplication {

	/**
	 * In memory only: false after a restart until initLoginInfo or getLoginInfo finds a stored
	 * user id.
	 */
	private boolean login = false;	// 登录状态
	private int loginUid = 0;	// 登录用户的id
	private ShopInfo shopinfo = new ShopInfo();	// 当前店铺数据
	public List<AdsImageData>  adsImageUrls = new ArrayList<AdsImageData>() ;
	
	private String saveImagePath;//保存路径
	
	private HomeGoodsIndex homeIndex = new HomeGoodsIndex();
	
	private List<List<ShopCarInfo>> ordercart;	// 购物车list

		

	@Override
	public void onCreate() {
		super.onCreate();
		Thread.setDefaultUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
		init();
	}
	
	/**
	 * 应用程序初始化
	 */
	private void init() {
		// When no path is stored, the default is written back so later starts read it from the
		// properties.
		saveImagePath = getProperty("save_image_path");
		if (StringUtils.isEmpty(saveImagePath)) {
			setProperty("save_image_path",AppConfig.DEFAULT_SAVE_IMAGE_PATH);
			saveImagePath = AppConfig.DEFAULT_SAVE_IMAGE_PATH;
		}
	}

	/********************************************************************************
	 ****************************** 网络相关方法 *************************************
	 *******************************************************************************/
	
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, and a connection
		// still being set up counts as connected.
		return ni != null && ni.isConnectedOrConnecting();
	}

	
	/********************************************************************************
	 ****************************** 应用相关信息 *************************************
	 *******************************************************************************/
	
	/**
	 * 是否检查版本更新 
	 * @return
	 */
	public boolean isCheckUp() {
		// A missing or empty value means checking is on.
		String perf_checkup = getProperty("perf_checkup");
		//默认是开启
		if(StringUtils.isEmpty(perf_checkup))
			return true;
		else
			return StringUtils.toBool(perf_checkup); 
	}
	/**
	 * 设置是否检查更新
	 * @param b
	 */
	public void setConfigCheckUp(boolean b){
		setProperty("perf_checkup", String.valueOf(b));
	}
	
	/**
	 * 获取App安装包信息
	 * 
	 * @return
	 */
	public PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// On NameNotFoundException an empty PackageInfo is returned so callers never get null; its
		// versionCode is 0 and versionName is null.
		if(info == null) info = new PackageInfo();
		return info;
	}
	
	/********************************************************************************
	 *****************************  网络相关 *************************************
	 *******************************************************************************/
	/**
	 * 加载首页广告  
	 * @return
	 * @throws AppException
	 */
	public AdsImage homeAds () throws AppException{
		return HttpHomeManager.homeAds(this);
	}
	public HomeGoodsIndex getHomeIndex() {
		return homeIndex;
	}
	public void setHomeIndex( HomeGoodsIndex homeIndex) {
		this.homeIndex = homeIndex;
	}
	
	public String getAppId() {
		// Generated once and persisted, so later calls return the same id until the properties are
		// cleared.
		String uniqueID = getProperty("APP_UNIQUEID");
		if(StringUtils.isEmpty(uniqueID)){
			uniqueID = UUID.randomUUID().toString();			
			setProperty("APP_UNIQUEID", uniqueID);
		}
		return uniqueID;
	}
	
	
	/**
	 * 通过网络加载图片  
	 * @param url :图片路径
	 * @return :图片数据  Bitmap
	 * @throws AppException
	 */
	public Bitmap getNetBitmap(String url) throws AppException {
		return HttpUtils.getNetBitmap(url);
	}
	
	/********************************************************************************
	 *****************************  用户登录相关 *************************************
	 *******************************************************************************/
	
	/**
	 * 保存登录信息
	 * @param user
	 */
	public void saveLoginInfo(final UserBean user) {
		// In-memory state is set first, then the properties. user.password is not written here, so
		// getLoginInfo returns whatever is stored under that key from elsewhere.
		this.loginUid = user.getUserId();
		this.login = true;
		// An anonymous Properties whose initializer fills itself. Properties.setProperty rejects
		// null values with a NullPointerException, so every UserBean getter used here must return
		// non-null.
		setProperties(new Properties(){{
			setProperty("user.userid", String.valueOf(user.getUserId()));
			setProperty("user.truename", user.getTrueName());
			setProperty("user.userico", user.getUserIco());
			setProperty("user.mobile", user.getMobile());
			setProperty("user.username", user.getUserName());
			setProperty("user.openshoped", user.getOpenShoped());
			setProperty("user.shopid", user.getShopId());
		}});
	}
	/**
	 * 获取登录信息
	 * @return
	 */
	public UserBean getLoginInfo() {
		// Built from the properties each call. A missing user id becomes 0. A non-zero id sets
		// login to true but leaves loginUid unchanged.
		UserBean userData = new UserBean();
		userData.setUserId(StringUtils.toInt(getProperty("user.userid"), 0));
		userData.setTrueName(getProperty("user.truename"));
		userData.setUserName(getProperty("user.username"));
		userData.setUserIco(getProperty("user.userico"));
		userData.setMobile(getProperty("user.mobile"));
		userData.setPassword(getProperty("user.password"));
		userData.setOpenShoped(getProperty("user.openshoped"));
		userData.setShopId(getProperty("user.shopid"));
		if(userData.getUserId() != 0) 
			login = true;
		
		return userData;
	}
	
	/**
	 * 初始化用户登录信息
	 */
	public void initLoginInfo() {
		UserBean user = getLoginInfo();
		// getLoginInfo never returns null, so the id check is what decides: only a positive stored
		// id restores the session.
		if(user != null && user.getUserId() > 0){
			this.loginUid = user.getUserId();
			this.login = true;
		}
	}
	
	/**
	 * 清除登录信息
	 */
	public void cleanLoginInfo() {
		this.loginUid = 0;
		this.login = false;
		// Shop data belongs to the logged-in user and is reset with it.
		this.setShopinfo(new ShopInfo());
		// Removes every key saveLoginInfo writes, plus user.password.
		removeProperty("user.mobile","user.userico","user.truename","user.password","user.userid","user.username","user.shopid","user.openshoped");
	}
	
	/**
	 * 获取登录用户id
	 * @return
	 */
	public int getLoginUid() {
		return this.loginUid;
	}
	/**
	 * 获取如果开通了店铺就能获取到店铺id
	 * @return
	 */
	public String getShopId() {
		// Reads the properties on every call. The shop id is returned only when openshoped is
		// exactly "1"; otherwise the result is null, including when logged out.
		UserBean user = getLoginInfo();
		if (user != null && "1".equals(user.getOpenShoped())) {
			return user.getShopId() ;
			
		}
		return null;
	}
	
	/**
	 * 获取当前登录状态
	 * @return
	 */
	public boolean isLogin() {
		return this.login;
	}
	
	/**
	 * 设置当前登录状态
	 */
	public void setLogin(boolean isLogin) {
		this.login = isLogin;
	}
	
	public ShopInfo getShopinfo() {
		return shopinfo;
	}

	public void setShopinfo(ShopInfo shopinfo) {
		this.shopinfo = shopinfo;
	}
	
	/********************************************************************************
	 *****************************  系统配置 *************************************
	 *******************************************************************************/
	
	/**
	 * 从配置文件中查询是否含有配置的文件
	 * 
	 * @param key
	 * @return
	 */
	public boolean containsProperty(String key) {
		// Loads the full property set through AppConfig on every call.
		Properties props = getProperties();
		return props.containsKey(key);
	}

	public Properties getProperties() {
		return AppConfig.getAppConfig(this).get();
	}

	public void setProperties(Properties ps) {
		AppConfig.getAppConfig(this).set(ps);
	}

	public String getProperty(String key) {
		return AppConfig.getAppConfig(this).get(key);
	}

	public void setProperty(String key, String value) {
		AppConfig.getAppConfig(this).set(key, value);
	}

	public void removeProperty(String... key) {
		AppConfig.getAppConfig(this).remove(key);
	}

	

	public List<AdsImageData> getAdsImageUrls() {
		return adsImageUrls;
	}

	public void setAdsImageUrls(List<AdsImageData> adsImageUrls) {
		this.adsImageUrls = adsImageUrls;
	}

	public List<List<ShopCarInfo>> getOrdercart() {
		return ordercart;
	}

	public void setOrdercart(List<List<ShopCarInfo>> ordercart) {
		this.ordercart = ordercart;
	}

	/********************************************************************************
	 *****************************  处理bean持久化 *************************************
	 *******************************************************************************/

	@Override
	public DatabaseHelper getDatabaseHelper() {

		// Returns a new helper instance on each call.
		return new CampusDatabaseHelper(this);
	}

	@Override
	public void onCreateProviders(DatabaseHelper helper) {
		// The base providers are registered first, then the category and cart providers.
		super.onCreateProviders(helper);
		registerProvider(CategoryInfo.class, new CategoryListProvider(helper));
		registerProvider(ShopCarInfo.class, new ShopCarProvider(helper));
	}
	
	
}
