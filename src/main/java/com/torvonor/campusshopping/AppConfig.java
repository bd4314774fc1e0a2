/*
 * Keeps app settings in two stores: a Java properties file named config inside the app's private
 * config directory, and the default SharedPreferences. It also holds shared constants for request
 * codes, intent keys, storage paths and property keys. getAppConfig hands out one shared instance,
 * and every file access goes through the Context that instance holds. Each setter reads the whole
 * file with get(), changes the loaded Properties, then rewrites the whole file with setProps.
 */
package com.torvonor.campusshopping;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 应用程序配置类：用于保存用户相关信息及设置
 */
public class AppConfig {

	
	public static final String FLAG_VIEW_IMG="viewImage";
	public static final String FLAG_VIEW_IMG_HIDDEN="hiddenDelete";
	public static final String FLAG_VIEW_IMG_POSITION="viewImagePosition";
	public static final String FLAG_VIEW_IMG_DEL="viewImageDel";
	public static final String FLAG_RESULT_RELATIVEID="RelativeIdResult";
	public static final String FLAG_RESULT_IMAGES="ImageResult";
	public static final String GOODS_ID="goodsId";
	public static final String IMAGE_ID="-1";
	
	public static final int REQUEST_IMAGE_UPLOAD=801;
	/**
	 * Built once, when the class loads, from the external storage root and ending with a
	 * separator, so the portrait and update paths below append to it directly.
	 */
	@SuppressLint("NewApi")
	public static final String DEFAULT_SAVE_IMAGE_PATH = Environment.getExternalStorageDirectory()
			+ File.separator + "PrincipalHuang" + File.separator;
	/** 头像文件名 */
	public static final String SAVE_PORTRAIT_NAME = "portrait.jpg";
	/** 头像保存路径 */
	public static final  String SAVE_PORTRAIT_PATH =  DEFAULT_SAVE_IMAGE_PATH+ "Portrait" +
			File.separator+SAVE_PORTRAIT_NAME;
	public static final String SAVE_APP_UPDATE_PATH=DEFAULT_SAVE_IMAGE_PATH+"Update"+File.separator;
	

	private Context mContext;
	private static AppConfig appConfig;
	/**
	 * These codes are public static ints; REQUEST_VIEW_IMG and RESULT_VIEW_IMG share the value
	 * 101.
	 */
	public static int ACTIVITY_ADDRLIST_CODE=1010101;
	public static int ACTIVITY_NEW_ADDR_CODE=202020;
	public static int ACTIVITY_CLEAR_CODE=1111;
	public static int ACTIVITY_CAR_CODE=1001;
	public static int RESULT_VIEW_IMG=101;
	public static int REQUEST_VIEW_IMG=101;
	
	
	public static int REQUEST_CAMERA=201;
	public static int REQUEST_ALBUM=202;
	
	/** 当前的学校ID */
	public static final int SCHOOLID=1;
	private static final String APP_CONFIG = "config";//文件名称

	public static final String CONF_COOKIE = "cookie";
	public static final String CONF_APP_UNIQUEID = "APP_UNIQUEID";
	public static final String CONF_SCROLL = "perf_scroll";
	public static final String CONF_CHECKUP = "perf_checkup";
	/*
	 * 当前选中的学校
	 * */
    public static final String SCHOOL_ID= "school.id";
    public static final String SCHOOL_NAME= "school.name";
    /*
	 * 用户授权信息
	 * */
	public static final String USER_USERID= "user.userid";
	public static final String USER_USERNAME= "user.username";
	public static final String USER_PASSWORD= "user.password";
	public static final String USER_MOBILE= "user.mobile";
	public static final String USER_SHOPID= "user.shopid";
	public static final String USER_OPENSHOPED= "user.openshoped";
	public static final String USER_TRUENAME= "user.truename";
	public static final String USER_USERICO= "user.userico";
	public static final String USER_USERICO_PATH= "user.usericopath";
	
	/**
	 * Creates the single instance lazily; only the Context passed on the very first call is kept,
	 * and the contexts of later callers are ignored.
	 */
	public static AppConfig getAppConfig(Context context) {
		if (appConfig == null) {
			appConfig = new AppConfig();
			appConfig.mContext = context;
		}
		return appConfig;
	}

	/**
	 * Returns the default SharedPreferences, a store separate from the properties file that get
	 * and set work on.
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Returns null when the key is absent or the file couldn't be read, since get() then yields an
	 * empty Properties.
	 */
	public String get(String key){
		Properties props = get();
		return (props!=null)?props.getProperty(key):null;
	}
	public Properties get(){
		FileInputStream fis = null;
		Properties props = new Properties();
		// Any read failure, such as the file not existing yet, is printed and leaves props empty,
		// so callers always receive a non-null object.
		try{
			//读取file目录下的config文件
			File dirConf = mContext.getDir("config", Context.MODE_PRIVATE);
			fis = new FileInputStream(dirConf.getPath() + File.separator + APP_CONFIG);
			props.load(fis);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return props;
	}
	
	/**
	 * Overwrites the whole config file with p, because FileOutputStream truncates it first, so p
	 * must already hold every entry to keep.
	 */
	private void setProps(Properties p) {
		FileOutputStream fos = null;
		try{
			//把config建在(自定义)file目录下
			File dirConf = mContext.getDir("config", Context.MODE_PRIVATE);
			File conf = new File(dirConf, APP_CONFIG);
			fos = new FileOutputStream(conf);

			p.store(fos, null);
			fos.flush();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Merges ps over the current entries, so keys in ps replace existing ones and the rest
	 * survive; e.g. a file holding {a=1,b=2} plus {b=3} becomes {a=1,b=3}.
	 */
	public void set(Properties ps){
		Properties props = get();
		props.putAll(ps);
		setProps(props);
	}

	public void set(String key, String value){
		Properties props = get();
		props.setProperty(key, value);
		setProps(props);
	}
	
	/**
	 * Rewrites the file even when no keys are given or none of them are present.
	 */
	public void remove(String... key){
		Properties props = get();
		for(String k : key)
			props.remove(k);
	    setProps(props);
	}

}
