package com.torvonor.campusshopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvonor.campusshopping.R;

/**
 * 注册第二步：填写信息
 */
public class Register2Activity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back_layout;
	private TextView head_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_2);
		head_title = (TextView) findViewById(R.id.main_head_title);
		head_title.setText(R.string.register_2);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		back_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		}
	}
}
