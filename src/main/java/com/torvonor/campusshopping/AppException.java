package com.torvonor.campusshopping;

import android.content.Context;
import android.widget.Toast;

import org.apache.http.HttpException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 应用程序异常类：用于捕获异常和提示错误信息
 */
@SuppressWarnings("serial")
public class AppException extends Exception {

	/** 定义异常类型 */
	public final static byte TYPE_NETWORK = 0x01;
	public final static byte TYPE_SOCKET = 0x02;
	public final static byte TYPE_HTTP_ERROR = 0x04;
	public final static byte TYPE_IO = 0x06;

	private byte type;

	public AppException(byte type, int code, Exception cause) {
		super(cause);
		this.type = type;
	}

	public int getType() {
		return this.type;
	}

	/**
	 * 提示友好的错误信息
	 * @param ctx
	 */
	public void makeToast(Context ctx) {
		switch (this.getType()) {
		case TYPE_HTTP_ERROR:
			Toast.makeText(ctx, R.string.http_exception_error,
					Toast.LENGTH_SHORT).show();
			break;
		case TYPE_SOCKET:
			Toast.makeText(ctx, R.string.socket_exception_error,
					Toast.LENGTH_SHORT).show();
			break;
		case TYPE_NETWORK:
			Toast.makeText(ctx, R.string.network_not_connected,
					Toast.LENGTH_SHORT).show();
			break;
		case TYPE_IO:
			Toast.makeText(ctx, R.string.io_exception_error,
					Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(ctx, R.string.app_run_code_error,
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * 按原始异常归类为网络相关的异常
	 * @param e
	 * @return
	 */
	public static AppException network(Exception e) {
		if (e instanceof UnknownHostException || e instanceof ConnectException) {
			return new AppException(TYPE_NETWORK, 0, e);
		} else if (e instanceof SocketException
				|| e instanceof SocketTimeoutException) {
			return new AppException(TYPE_SOCKET, 0, e);
		} else if (e instanceof HttpException) {
			return new AppException(TYPE_HTTP_ERROR, 0, e);
		} else if (e instanceof IOException) {
			return new AppException(TYPE_IO, 0, e);
		}
		return new AppException(TYPE_NETWORK, 0, e);
	}

}
