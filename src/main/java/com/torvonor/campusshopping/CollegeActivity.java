/*
 * Picks a dormitory building and then a room, and returns the choice to the caller. DomitoryTask
 * fetches the list into callageInfo off the main thread and fills the ListView when done. Tapping
 * a row opens StudentRoomActivity with request code 2. Its result is combined with the remembered
 * building name and passed back as floorId, floorName and room with RESULT_OK. The header back
 * button ends with RESULT_CANCELED.
 */
package com.torvonor.campusshopping;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvonor.campusshopping.bean.CollageInfo;
import com.torvonor.campusshopping.bean.DormitoryInfo;
import com.torvonor.campusshopping.http.manager.HttpUserManager;
import com.torvonor.campusshopping.util.UIHelper;

public class CollegeActivity extends Activity implements View.OnClickListener {

	private LinearLayout back_layout;
	private TextView head_title;
	private String selectedDormitoryName;
	private ListView collegeListView;
	private CollageInfo callageInfo;

	private MyApplication appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_college);
		appContext=(MyApplication) getApplication();
		init();
		head_title.setText(R.string.select_collage);
		
		//获取所有宿舍信息
		new DomitoryTask().execute();

	}

	private void init() {
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		head_title = (TextView) findViewById(R.id.main_head_title);
		back_layout.setOnClickListener(this);

		collegeListView = (ListView) findViewById(R.id.college_list);
		collegeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DormitoryInfo cl = (DormitoryInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(CollegeActivity.this, StudentRoomActivity.class);
				intent.putExtra("Dormitory", cl);
				// Kept because the returned result carries only the second-level name, which
				// onActivityResult prefixes with this one.
				selectedDormitoryName = cl.getDormitoryName();
				startActivityForResult(intent, 2);

			}
		});
		
		// On a fresh create the task hasn't started yet, so callageInfo is null here and the
		// adapter is set in onPostExecute instead.
		if (callageInfo != null){
			collegeListView.setAdapter(new CollageAndHouseAdapter(CollegeActivity.this,callageInfo.getData()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 matches the item click; the names are joined with no separator, e.g.
		// building "A" with returned name "101" gives floorName "A101".
		if (requestCode == 2 && resultCode == RESULT_OK) {
			DormitoryInfo cl = (DormitoryInfo) data.getSerializableExtra("Return");
			String floorName = selectedDormitoryName + cl.getDormitoryName();
			Intent retData = new Intent();
			retData.putExtra("floorId", cl.getDormitoryId());
			retData.putExtra("floorName", floorName);
			retData.putExtra("room", data.getStringExtra("room"));
			setResult(Activity.RESULT_OK, retData);
			finish();
		}

	}
	
	
	private class DomitoryTask extends AsyncTask<Void,Void,Void>{

		private Dialog loadingDialog;
		@Override
		protected void onPreExecute() {
			loadingDialog = UIHelper.loadingData(CollegeActivity.this);
			loadingDialog.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Any failure leaves callageInfo null, which onPostExecute reports with a network
				// error toast instead of filling the list.
				callageInfo=HttpUserManager.getDormitoryList(appContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if(loadingDialog!=null){
				loadingDialog.dismiss();
			}
			if(callageInfo!=null){
				collegeListView.setAdapter(new CollageAndHouseAdapter(CollegeActivity.this,callageInfo.getData()));
			}else{
				UIHelper.ToastMessage(CollegeActivity.this, R.string.http_exception_error);
			}
		}
		
		
	}

}
