/*
 * Placeholder screen that shows a title, and its back layout closes it.
 */
package com.torvonor.campusshopping;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class UnderBuildingActivity extends Activity implements View.OnClickListener{
@Override
protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_under_building);
		/*************************左右按钮的初始化************************************/
		findViewById(R.id.back_layout).setOnClickListener(
				this);
		TextView head_title = (TextView) findViewById(R.id.main_head_title);
		
		head_title.setText(R.string.underbuilding);
	}
	 @Override
	    public void onClick(View v) {
		 // Only back_layout is registered, so any click finishes the activity.
		 finish();
	 }
}
