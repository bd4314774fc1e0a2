/*
 * Shows the logged-in user's profile and lets single fields be changed. loadUserInfo fetches the
 * profile in the background into userinfo, and setData then copies it into the views, with the
 * avatar loaded by a separate task. Tapping a row opens an editor activity for a result: code 1
 * for the dormitory, 101 for the text fields and 110 for the password. onActivityResult updates
 * userinfo locally and builds a UserUpdateRequest that holds only the changed values, and
 * saveUserInfo sends it; on failure the profile is reloaded from the server, and on success it is
 * redisplayed.
 */
package com.torvonor.campusshopping.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvonor.campusshopping.AppException;
import com.torvonor.campusshopping.ChangePasswordActivity;
import com.torvonor.campusshopping.CollegeActivity;
import com.torvonor.campusshopping.EditTextValueActivity;
import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.bean.UserBean;
import com.torvonor.campusshopping.bean.UserHttpInfo;
import com.torvonor.campusshopping.bean.UserUpdateInfo;
import com.torvonor.campusshopping.bean.UserUpdateRequest;
import com.torvonor.campusshopping.http.manager.HttpUserManager;
import com.torvonor.campusshopping.util.UIHelper;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener{
	private ImageView m_img;
	private TextView m_name,m_nicheng,m_student,m_phone,m_pas,head_title,my_room;
	private LinearLayout back_layout;
	/**
	 * The activity itself serves as the context for dialogs and toasts raised from the async
	 * callbacks.
	 */
	private Context mContext=this;
	/**
	 * Assigned on the worker thread of loadUserInfo, replaced or edited on the main thread in
	 * onActivityResult, and read by setData.
	 */
	private UserBean userinfo;
	private MyApplication appContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_user_info);
		appContext = (MyApplication)getApplication();
		init();
		// head_title is assigned in init, so this must come after it.
		head_title.setText(R.string.my_info);
		loadUserInfo();
	}
	
	public void init(){
		back_layout=(LinearLayout)this.findViewById(R.id.back_layout);
		head_title=(TextView)this.findViewById(R.id.main_head_title);
		back_layout.setOnClickListener(this);
		m_name=(TextView)this.findViewById(R.id.m_name);
		m_nicheng=(TextView)this.findViewById(R.id.m_nicheng);
		m_student=(TextView)this.findViewById(R.id.m_student_no);
		m_phone=(TextView)this.findViewById(R.id.m_phone);
		m_pas=(TextView)this.findViewById(R.id.m_pas);
		m_img=(ImageView)this.findViewById(R.id.m_img);
		my_room=(TextView)this.findViewById(R.id.my_room);
		
		this.findViewById(R.id.my_room_layout).setOnClickListener(this);
		this.findViewById(R.id.user_avator_layout).setOnClickListener(this);
		this.findViewById(R.id.nickname_layout).setOnClickListener(this);
		this.findViewById(R.id.fullname_layout).setOnClickListener(this);
		this.findViewById(R.id.studentcard_layout).setOnClickListener(this);
		this.findViewById(R.id.password_layout).setOnClickListener(this);
		
	}
	

	private void setData(){
		// With no profile the views keep their layout text, and the address is replaced only when
		// non-null, so earlier room text stays.
		if(userinfo!=null){
			m_name.setText(userinfo.getTrueName());
			m_nicheng.setText(userinfo.getNickname());
			m_student.setText(userinfo.getCardId());
			m_phone.setText(userinfo.getMobile());
			if (userinfo.getfullAddress() != null) {
				my_room.setText(userinfo.getfullAddress());
			}
			String filePath = userinfo.getUserlogo();
			if(filePath!=null){
				// The avatar is fetched by its own task, so the text fields appear without waiting
				// for the image.
				AsyncLoaderImage(filePath, m_img);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v){
		switch (v.getId()) {
			case R.id.back_layout:
				this.finish();
				break;
			// All three text rows share request code 101 and tell the editor which field to edit
			// through "_field", which comes back in the result; nothing opens until the profile
			// has loaded.
			case R.id.nickname_layout: {
				Intent nickIntent = new Intent(this, EditTextValueActivity.class);
				if (userinfo != null) {
					nickIntent.putExtra("_value", userinfo.getNickname());
					nickIntent.putExtra("_field", "nickname");
					nickIntent.putExtra("_title", getString(R.string.title_nickname));
					startActivityForResult(nickIntent, 101);
				}
				break;
			}
			case R.id.fullname_layout: {
				Intent editIntent = new Intent(this, EditTextValueActivity.class);
				if (userinfo != null) {
					editIntent.putExtra("_value", userinfo.getTrueName());
					editIntent.putExtra("_field", "fullname");
					editIntent.putExtra("_title", getString(R.string.title_fullname));
					startActivityForResult(editIntent, 101);
				}
				break;
			}
			case R.id.studentcard_layout: {
				Intent editIntent = new Intent(this, EditTextValueActivity.class);
				if (userinfo != null) {
					editIntent.putExtra("_value", userinfo.getCardId());
					editIntent.putExtra("_field", "studentcard");
					editIntent.putExtra("_title", getString(R.string.title_studentcard));
					startActivityForResult(editIntent, 101);
				}
				break;
			}
			case R.id.my_room_layout: {
				Intent intent = new Intent(this, CollegeActivity.class);
				startActivityForResult(intent, 1);
				break;
			}
			case R.id.password_layout: {
				Intent passwordIntent = new Intent(this, ChangePasswordActivity.class);
				// A uid of 0 counts as not logged in, and the row then does nothing; no branch
				// below handles code 110.
				if (appContext.getLoginUid() != 0) { 
					passwordIntent.putExtra("userId", appContext.getLoginUid());
					startActivityForResult(passwordIntent, 110);
				}
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int req, int resultCode, Intent data) {
        super.onActivityResult(req, resultCode, data);
        // The full address is the floor name and room joined with no separator, so floor B3 and
        // room 205 show as B3205; the request carries only the floor id and room.
        if (req == 1 && resultCode == RESULT_OK) {
            String floorId = data.getStringExtra("floorId");
            // An empty bean is created when the profile never loaded, so the change can still be
            // shown and sent.
            if (userinfo == null) userinfo = new UserBean();
            userinfo.setDormitoryId(floorId);
            String floorName = data.getStringExtra("floorName");
            String room = data.getStringExtra("room");
            userinfo.setAddress(room);
            userinfo.setfullAddress(floorName + room);
            my_room.setText(floorName + room);
            UserUpdateRequest ub = new UserUpdateRequest();
            ub.setFloorId(floorId);
            ub.setAddress(room);
            saveUserInfo(ub,true);
        } else if (req == 101 && resultCode == RESULT_OK) {
        	if (userinfo == null) userinfo = new UserBean();
        	String field = data.getStringExtra("_field");
        	String value = data.getStringExtra("_value");
            // Only the field named by "_field" is set, and the others stay unset in the request;
            // an unknown field still sends a request with nothing set.
            UserUpdateRequest ub = new UserUpdateRequest();
            if ("nickname".equals(field)) {
            	userinfo.setNickname(value);
            	ub.setNickname(value);
            }
            if ("fullname".equals(field)) {
            	userinfo.setTrueName(value);
            	ub.setTrueName(value);
            }
            if ("studentcard".equals(field)) {
            	userinfo.setCardId(value);
            	ub.setCardId(value);
            }
            saveUserInfo(ub,false);
        }
    }
	
	private void loadUserInfo(){
		// The dialog is shown in onPreExecute and dismissed in onPostExecute on success and on
		// failure alike.
		final Dialog dialog= UIHelper.loadingData(mContext, null);
		new AsyncTask<String, String, String>() {
			@Override
			protected void onPreExecute() {
				dialog.show();
			}
			@Override
			protected String doInBackground(String... params) {
				try{
					UserHttpInfo userHttpInfo = HttpUserManager.getUserInfo(appContext,appContext.getLoginUid());
					// "ok" marks success; on null a toast appears, but setData still runs with
					// whatever userinfo holds, including local edits.
					if(userHttpInfo!=null&&userHttpInfo.getData()!=null){
						userinfo=userHttpInfo.getData();
						return "ok";
					}
				}catch(AppException e){
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				dialog.dismiss();
				if (result == null) UIHelper.ToastMessage(mContext, R.string.http_exception_error);
				setData();
			}
		}.execute();
	}
	
	private void AsyncLoaderImage(final String url, final ImageView image){
		new AsyncTask<String, Object, Object>() {
			@Override
			protected Object doInBackground(String... params) {
				Bitmap netBitmap = null;
				try {
					// Any failure leaves the bitmap null, and onPostExecute then shows the
					// ic_empty background instead.
					netBitmap = appContext.getNetBitmap(url);
				}catch(Exception e){
					e.printStackTrace();
				}
				return netBitmap;
			}

			@Override
			protected void onPostExecute(Object result) {
				Bitmap mBitmap = (Bitmap)result;
				if(mBitmap!=null){
					image.setImageBitmap(mBitmap);
				}else{
					image.setBackgroundResource(R.drawable.ic_empty);
				}
			}
		}.execute();
	}
	
	public void saveUserInfo(final UserUpdateRequest ub, final boolean saveForAddress){
		final Dialog dialog= UIHelper.loadingData(mContext, null);
		new AsyncTask<String, String, String>() {
			@Override
			protected void onPreExecute() {
				dialog.show();
			}
			@Override
			protected String doInBackground(String... params) {
				try{
					UserUpdateInfo result = HttpUserManager.changeUser(appContext,ub);
					if (result != null) {
						// Three outcomes reach onPostExecute: "ok" when the status is "success",
						// the server's message otherwise, and the generic error string when there
						// is no response or an exception.
						return "success".equals(result.getStatus()) ? "ok" : result.getMessage();
					}
				}catch(AppException e){
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
				return getString(R.string.http_exception_error);
			}
			
			@Override
			protected void onPostExecute(String result) {
				dialog.dismiss();
				if (!"ok".equals(result)) {
					// not saved: tell why and show again what the server holds
					UIHelper.ToastMessage(mContext, result);
					loadUserInfo();
					return;
				}
				// userinfo was already updated in onActivityResult, so this only redisplays it.
				setData();
				// Only address saves broadcast the home refresh action.
				if (saveForAddress) UserInfoActivity.this.sendBroadcast(new Intent("com.torvonor.campusshopping.HomeRefresh"));
			}
		}.execute();
	}

}
