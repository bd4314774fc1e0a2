/*
 * Screen where the user picks one floor entry from the DormitoryInfo passed in the "Dormitory"
 * extra and types a room, then returns both to the caller. Tapping a row only marks it as
 * selected. The top_set button confirms, and it needs both a selected row and a non-empty room. It
 * returns them as the "Return" and "room" extras with RESULT_OK, while back returns
 * RESULT_CANCELED.
 */
package com.torvonor.campusshopping;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvonor.campusshopping.bean.DormitoryInfo;
import com.torvonor.campusshopping.util.UIHelper;

public class StudentRoomActivity  extends Activity implements View.OnClickListener{

	private LinearLayout back_layout;//left_button
	
	private TextView head_title;
	private EditText roomEdit;
	
	private DormitoryInfo dormitory;
	
	private DormitoryInfo selectedDormitory;
	
	private ListView studentHouseList;
	
	private CollageAndHouseAdapter houseAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_room);
		dormitory = (DormitoryInfo) getIntent().getSerializableExtra("Dormitory");
		init();
		head_title.setText(R.string.select_collage);
		
		
		ImageButton top_set = (ImageButton)findViewById(R.id.top_set);
		top_set.setImageResource(R.drawable.icon_address_yes);
		findViewById(R.id.top_set).setOnClickListener(this);
	}
	private void init(){
		back_layout=(LinearLayout) findViewById(R.id.back_layout);
		head_title=(TextView) findViewById(R.id.main_head_title);
		roomEdit=(EditText) findViewById(R.id.room_edit_text);
		findViewById(R.id.top_set).setVisibility(View.VISIBLE);
		findViewById(R.id.top_set).setOnClickListener(this);
		back_layout.setOnClickListener(this);
		studentHouseList = (ListView) findViewById(R.id.student_room_list);
		studentHouseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clears every item's flag so that, after notifyDataSetChanged, only the tapped
				// row shows as selected.
				for (int i = 0; i< houseAdapter.getCount(); i++) {
					((DormitoryInfo) houseAdapter.getItem(i)).setSelected(false);
				}
			
				DormitoryInfo floor=(DormitoryInfo)parent.getItemAtPosition(position);   
			
				Intent it=new Intent();
				it.putExtra("Return", floor);
				it.putExtra("room", roomEdit.getText().toString());
				
				selectedDormitory=floor;
				selectedDormitory.setSelected(true);
				
				if(houseAdapter!=null){
					houseAdapter.notifyDataSetChanged();
				}
			
				
			}
		});
		// Without the extra the list gets no adapter, nothing can be selected, and confirming
		// always shows the toast.
		if (dormitory != null) {
			houseAdapter = new CollageAndHouseAdapter(StudentRoomActivity.this, dormitory.getFloor());
			studentHouseList.setAdapter(houseAdapter);
		}
	
		
	}
	 @Override
	    public void onClick(View v) {
	    	switch (v.getId()) {
			case R.id.back_layout:
				this.setResult(RESULT_CANCELED);
				StudentRoomActivity.this.finish();
				break;
			case R.id.top_set:
				// Confirmation needs a tapped row; the room text is checked after that.
				if (selectedDormitory!=null) {
					
					String room;
					if (roomEdit.getText() != null) {
						room = roomEdit.getText().toString();
					}else {
						room = "";
					}
					
					// Only an empty string is rejected; whitespace-only text passes.
					if (TextUtils.isEmpty(room)) {
						UIHelper.ToastMessage(getApplication(),R.string.msg_input_select_floor);	
						return;
					}
					Intent it=new Intent();
					it.putExtra("Return", selectedDormitory);
					it.putExtra("room", room);
					setResult(RESULT_OK, it);
					StudentRoomActivity.this.finish();
				}else {
					UIHelper.ToastMessage(getApplication(),R.string.msg_input_select_floor);		
				}
				break;
			default:
				break;
			}
	    	
	    }
}
