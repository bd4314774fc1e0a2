/*
 * Builds the add-to-cart popup for one goods item: the constructor inflates the layout, looks up
 * its views, then fills them from the goods data and optional picture before making the window
 * focusable. Each bundled option becomes a radio button that carries its data object as its tag,
 * so getSelectedBlongData can read back the checked one. The quantity stepper reports each change
 * to onNumChange, which redraws the price as unit price times count. The caller's click listener
 * is attached only to the confirm button and reads the choice through getSelectedBlongData and
 * selectGoodsNum.
 */
package com.torvonor.campusshopping.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.bean.BlongDataInfo;
import com.torvonor.campusshopping.bean.GoodsInfoData;

@SuppressLint("ViewConstructor")
public class AddCartPopupWindow extends PopupWindow implements AddAndSubView.OnNumChangeListener{

    private Context context;
    private Button btn_confim;
    private Button btn_cancel;

    private AddAndSubView addAndSubView;
    private TextView pro_goodsnum;
    private ImageView pro_img;
    private TextView pro_name;
    private TextView pro_price;
    private FlowRadioGroup radiogroup;
    private View mMenuView;
    
    private Bitmap bitmap;
    
    private GoodsInfoData data;

    /**
     * context is used for resources and option buttons; activity is handed to PopupWindow and
     * supplies the inflater for the window layout.
     */
    public AddCartPopupWindow(Context context, Activity activity, View.OnClickListener itemsOnClick, GoodsInfoData goodsInfoData,
    		Bitmap bitmap) {
        super(activity);
        this.context = context;
        this.data = goodsInfoData;
        this.bitmap = bitmap;
        
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.window_cart,null);

        // setView must run first because setData writes into the views it looks up.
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

    /**
     * When nothing is checked the lookup finds no button, reading its tag throws, and the catch
     * turns that into a null result.
     */
    public BlongDataInfo getSelectedBlongData(){
    	int buttonId = radiogroup.getCheckedRadioButtonId();
		RadioButton rb = (RadioButton) radiogroup.findViewById(buttonId);
		BlongDataInfo info = null;
		try {
			info = (BlongDataInfo) rb.getTag();
		} catch (Exception ex){
			
		}
		return info;
    }
    
    public int selectGoodsNum(){
    	// Returns the stepper's current count, the same value onNumChange receives.
    	return addAndSubView.getNum();
    }
    
    private void setView(){
    	addAndSubView = (AddAndSubView)mMenuView.findViewById(R.id.add_num_layout);
        addAndSubView.setOnNumChangeListener(this);
        pro_goodsnum = (TextView) mMenuView.findViewById(R.id.pro_goodsnum);
        pro_img = (ImageView) mMenuView.findViewById(R.id.pro_img);
        pro_name = (TextView) mMenuView.findViewById(R.id.pro_name);
        pro_price =(TextView) mMenuView.findViewById(R.id.pro_price);
        radiogroup = (FlowRadioGroup) mMenuView.findViewById(R.id.pro_category_radiogroup);
        btn_cancel = (Button) mMenuView.findViewById(R.id.cart_x);
        btn_confim = (Button)mMenuView.findViewById(R.id.addcart_btn);
    }
    
    private void setData(){
    	pro_goodsnum.setText(context.getResources().getString(R.string.pro_goodsnum, data.getGoodsNum()+data.getUnit()));
    	pro_name.setText(data.getGoodsName());
    	pro_price.setText(context.getResources().getString(R.string.pd_rmb_symbol, data.getGoodsPrice()));
    	// Without a picture the empty placeholder is shown as the background instead.
    	if (bitmap != null)
    		pro_img.setImageBitmap(bitmap);
    	else
    		pro_img.setBackgroundResource(R.drawable.ic_empty);
    	if (data.getBlongData() != null){
    		for(BlongDataInfo bd : data.getBlongData()){
    			RadioButton rb = (RadioButton) LayoutInflater.from(context).inflate(R.layout.radio_blong_item, null);
    			rb.setText(context.getString(R.string.blong_name_price, bd.getGoodsName(), bd.getbGoodsPrice()));
    			radiogroup.addView(rb);
    			// getSelectedBlongData casts this tag back, so it has to stay a BlongDataInfo.
    			rb.setTag(bd);
    		}
    	}
    	// Checking the first option gives a default selection; with no options getChildAt returns
    	// null and nothing is checked.
    	RadioButton b = (RadioButton)radiogroup.getChildAt(0);
		if (b != null)
			b.setChecked(true);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
    }

	@Override
	public void onNumChange(View view, int num) {
		try {
			// The price is parsed on every change: a price of "2.5" with num 3 shows 7.5, and if
			// the price does not parse, the catch leaves the previous text.
			float d = Float.parseFloat(data.getGoodsPrice());
			pro_price.setText(context.getResources().getString(R.string.pd_rmb_symbol, d*num));
		} catch (Exception ex){
			
		}
	}

}
