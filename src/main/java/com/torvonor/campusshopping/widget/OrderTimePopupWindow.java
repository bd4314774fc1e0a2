/*
 * Delivery-time picker popup: one radio button is built in code for each OrderTimeData entry and
 * tagged with that entry's arrive-time id. A check listener on each button copies the checked id
 * into check, and selectOrderTimeNum returns it to the caller's confirm listener. The cancel
 * button only dismisses the window.
 */
package com.torvonor.campusshopping.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.bean.OrderTimeData;

@SuppressLint("ViewConstructor")
public class OrderTimePopupWindow extends PopupWindow{

    private Context context;
    private Button btn_confim;
    private Button btn_cancel;

    private RadioGroup radiogroup;
    /**
     * Stays 0 until the user checks a button, because none is checked when the window opens.
     */
    private int check;
    private View mMenuView;
    
    private OrderTimeData[] orderTime;
    private View.OnClickListener itemsOnClick;

    public OrderTimePopupWindow(Context context, Activity activity, View.OnClickListener itemsOnClick, OrderTimeData[] orderTime) {
        super(activity);
        this.context = context;
        this.orderTime = orderTime;
        this.itemsOnClick = itemsOnClick;
        
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.window_order_time,null);

        setView();
        setData();
        
        //设置按钮监听
        btn_confim.setOnClickListener(itemsOnClick);
        //设置弹出窗体的View
        setContentView(mMenuView);
        //设置弹出窗体的宽
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        //设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        setFocusable(true);
    }

    public int selectOrderTimeNum(){
    	return check;
    }
    
    private void setView(){
    	radiogroup = (RadioGroup) mMenuView.findViewById(R.id.pro_category_radiogroup);
        btn_cancel = (Button) mMenuView.findViewById(R.id.cancel_btn);
        btn_confim = (Button)mMenuView.findViewById(R.id.confir_btn);
    }
    
    private void setData(){
    	for (int i=0; i<orderTime.length; i++){
    		RadioButton rb = new RadioButton(context);
    		// The 1 by 1 size passed to the constructor is overwritten right away, so each button
    		// fills the group's width and height.
    		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(1,1);
    		params.width = ViewGroup.LayoutParams.FILL_PARENT;
    		params.height = ViewGroup.LayoutParams.FILL_PARENT;
    		rb.setLayoutParams(params);
    		rb.setText(orderTime[i].getRemark());
    		rb.setBackgroundResource(R.drawable.shop_status_bg);
    		// The text colours come from a colour-state XML so they follow the checked state; the
    		// parser is closed in finally whether parsing succeeds or not, and on failure the
    		// default colour stays.
    		XmlResourceParser xrp = context.getResources().getXml(R.drawable.shop_status_text_bg);
            try {
                ColorStateList csl =
                ColorStateList.createFromXml(context.getResources(), xrp);
                rb.setTextColor(csl);
            } catch (Exception e) {
            } finally {
                xrp.close();
            }
    		rb.setPadding(20, 20, 20, 20);
    		rb.setGravity(Gravity.CENTER);
    		// A transparent button drawable hides the radio circle, leaving only the background
    		// and the centred text.
    		rb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
    		radiogroup.addView(rb);
    		// The id is stored as the tag and later cast to Integer in the listener, so it has to
    		// box to Integer.
    		rb.setTag(orderTime[i].getArriveTimeId());
    		rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Only the newly checked button writes check; the button being unchecked in
					// the same group is ignored.
					if(isChecked){
						check = (Integer) buttonView.getTag();
					}
				}
    			
    		});
    	}
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btn_confim.setOnClickListener(itemsOnClick);
    }

}
