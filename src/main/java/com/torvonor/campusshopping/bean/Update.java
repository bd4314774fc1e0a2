/*
 * Turns an XML update description into an Update holding the app name, APK name, version code and
 * name, download URL, update time and notes. parse walks the document with an Android pull parser.
 * It creates the object at the root element and fills each field from the text of a matching child
 * tag. The getters and setters are plain field access.
 */
package com.torvonor.campusshopping.bean;

import android.util.Xml;

import com.torvonor.campusshopping.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

/**
 * 软件更新实体类
 * 
 */
public class Update {
	/**
	 * Charset given to the pull parser in parse when it reads the byte stream.
	 */
	public final static String UTF8 = "UTF-8";

	private String AppName;
	private String APKName;

	private int VersionCode;
	private String VersionName;
	private String url;
	private String updateTime;
	private String updateContent;

	public String getAppName() {
		return AppName;
	}

	public void setAppName(String AppName) {
		this.AppName = AppName;
	}

	public String getAPKName() {
		return APKName;
	}

	public void setAPKName(String APKName) {
		this.APKName = APKName;
	}

	public int getVersionCode() {
		return VersionCode;
	}

	public void setVersionCode(int VersionCode) {
		this.VersionCode = VersionCode;
	}

	public String getVersionName() {
		return VersionName;
	}

	public void setVersionName(String VersionName) {
		this.VersionName = VersionName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getUpdateContent() {
		return updateContent;
	}

	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}

	/**
	 * Returns null when no element named root (in any case) appears, because fields are set only
	 * once update exists, and tags before root are skipped. A null softinfo throws
	 * NullPointerException at getBytes, before the try block is entered.
	 */
	public static Update parse(String softinfo) throws IOException, Exception {
		Update update = null;
		ByteArrayInputStream stream = new ByteArrayInputStream(
				softinfo.getBytes());
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(stream, UTF8);
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				String tag = parser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					// A second root element replaces the object and drops the values read so far.
					if (tag.equalsIgnoreCase("root")) {
						update = new Update();
					}
					if (update != null) {
						// Tag names match ignoring case, so VERSIONCODE and versionCode both fill
						// VersionCode. nextText consumes the element text and leaves the parser on
						// its end tag, which parser.next then steps past.
						if (tag.equalsIgnoreCase("AppName")) {
							update.setAppName(parser.nextText());
						} else if (tag.equalsIgnoreCase("APKName")) {
							update.setAPKName(parser.nextText());
						} else if (tag.equalsIgnoreCase("VersionCode")) {
							update.setVersionCode(StringUtils.toInt(
									parser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("VersionName")) {
							update.setVersionName(parser.nextText());
						} else if (tag.equalsIgnoreCase("url")) {
							update.setUrl(parser.nextText());
						} else if (tag.equalsIgnoreCase("updateTime")) {
							update.setUpdateTime(parser.nextText());
						} else if (tag.equalsIgnoreCase("updateContent")) {
							update.setUpdateContent(parser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// Runs on success and on failure, so the byte stream is closed before either the
			// result or the exception leaves.
			stream.close();
		}
		return update;
	}
}
