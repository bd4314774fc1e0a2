/*
 * Generic one-field editor driven by intent extras: _title sets the header, _value prefills the
 * text and _tips sets the label. The header back button is the only exit handled here. It always
 * returns RESULT_OK with the current text as _value and echoes the caller's _field, so one caller
 * can reuse this screen for several fields and tell the results apart.
 */
package com.torvonor.campusshopping;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EditTextValueActivity extends Activity implements View.OnClickListener{
	
	private LinearLayout back_layout;
	private TextView head_title;
	private EditText editText;
	private TextView textLabel;
	private String title;
	private String tips;
	private String oldvalue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_text_value);
		headset();
		init();
	}
	
	public void headset() {
		head_title = (TextView) findViewById(R.id.main_head_title);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		back_layout.setOnClickListener(this);
	}
	
	private void init(){
		editText=(EditText) findViewById(R.id.editTextValue);
		textLabel=(TextView)findViewById(R.id.editTextLabel);
		
		title=this.getIntent().getStringExtra("_title");
		oldvalue=this.getIntent().getStringExtra("_value");
		tips=this.getIntent().getStringExtra("_tips");
		
		// A missing _value or _tips leaves the layout's defaults, while the title is set even when
		// null.
		if(oldvalue!=null){
			editText.setText(oldvalue);
		}
		if(tips!=null){
			textLabel.setText(tips);
		}
		head_title.setText(title);
	}
	
	/**
	 * Returns the text even when unchanged; a system Back press skips this method, so the caller
	 * gets RESULT_CANCELED.
	 */
	private void setupBackValue(){
		Intent data=new Intent();
		data.putExtra("_value", this.editText.getText().toString());
		data.putExtra("_field", this.getIntent().getStringExtra("_field"));
		this.setResult(Activity.RESULT_OK,data);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			setupBackValue();
			break;
		}
	}

}
