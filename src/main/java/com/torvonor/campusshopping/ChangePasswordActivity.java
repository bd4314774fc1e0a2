/*
 * Lets a logged-in user change their password. A click on the change button builds a
 * ChangePasswordRequest from the login uid and the password fields, checks the input, and replaces
 * both passwords with their MD5Utils.get32MD5 hashes. It then sends the request from an AsyncTask
 * while a loading dialog shows. The server's message, or a generic network error string, appears
 * as a toast, and the screen stays open in both cases.
 */
package com.torvonor.campusshopping;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvonor.campusshopping.bean.ChangePasswordRequest;
import com.torvonor.campusshopping.bean.UserUpdateInfo;
import com.torvonor.campusshopping.http.manager.HttpUserManager;
import com.torvonor.campusshopping.util.MD5Utils;
import com.torvonor.campusshopping.util.UIHelper;

public class ChangePasswordActivity extends Activity implements
		View.OnClickListener {

	private TextView head_title;
	private LinearLayout back_layout;

	private EditText oldPasswordText;
	private EditText passwordText;
	private EditText retypePasswordText;
	
	private MyApplication appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		
		appContext=(MyApplication) getApplication();

		headset();
		init();
	}

	public void headset() {
		head_title = (TextView) findViewById(R.id.main_head_title);
		head_title.setText(R.string.title_change_password);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		back_layout.setOnClickListener(this);
	}

	private void init() {
		oldPasswordText = (EditText) findViewById(R.id.old_password);
		passwordText = (EditText) findViewById(R.id.password);
		retypePasswordText = (EditText) findViewById(R.id.password_retype);
		findViewById(R.id.changepwd_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			this.finish();
			break;
		case R.id.changepwd_btn:
			changePassword();
			break;
		}

	}
	
	public void changePassword(){
		final ChangePasswordRequest req=new ChangePasswordRequest();
		req.setUserId(appContext.getLoginUid());
		req.setOldPassword(oldPasswordText.getText().toString());
		req.setPassword(passwordText.getText().toString());
		String retype=retypePasswordText.getText().toString();
		// Checks run in order and stop at the first failure: empty old password, empty new
		// password, then a mismatch with the retyped field, compared as plain text before any
		// hashing.
		if(req.getOldPassword()==null||req.getOldPassword().length()==0){
			UIHelper.ToastMessage(appContext, R.string.msg_old_password_null);
		}else if(req.getPassword()==null||req.getPassword().length()==0){
			UIHelper.ToastMessage(appContext, R.string.msg_password_null);
		}else if (!retype.equals(req.getPassword())) {
			UIHelper.ToastMessage(appContext, R.string.msg_retype_notequals);
		}else{
			// Hashing happens only after validation, so the checks above see the raw input, while
			// the request carries the hashes.
			req.setOldPassword(MD5Utils.get32MD5(req.getOldPassword()));
			req.setPassword(MD5Utils.get32MD5(req.getPassword()));
			
			final Dialog dialog=UIHelper.loadingData(this,null);
			new AsyncTask<String, String, String>() {
				@Override
				protected void onPreExecute() {
					dialog.show();
				}
				@Override
				protected String doInBackground(String... params) {
					try {
						UserUpdateInfo result=HttpUserManager.changePassword(appContext, req);
						if(result!=null)
						return result.getMessage();
					} catch (AppException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return getString(R.string.http_exception_error);
				}
				
				@Override
				protected void onPostExecute(String result) {
					// Dismissed on the UI thread before any toast is shown.
					dialog.dismiss();
					if(result!=null){
						UIHelper.ToastMessage(appContext, result);
					}
					
				}
				
			}.execute();
		}
	}
}
