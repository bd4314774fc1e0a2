/*
 * Shows the current user's cart grouped by shop and turns the checked items into an order. getData
 * reads the shops, then each shop's items, from the local database into two parallel lists.
 * CartShopAdapter displays these lists, tracks which items are checked and updates the price
 * label. On the order button, getOrderCart keeps only the checked items, stores them in the
 * application object and starts OrderActivity.
 */
package com.torvonor.campusshopping.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.adapter.CartShopAdapter;
import com.torvonor.campusshopping.bean.ShopCarInfo;
import com.torvonor.campusshopping.util.DatabaseUtil;
import com.torvonor.campusshopping.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class ShopCartActivity extends BaseActivity implements View.OnClickListener {

	private MyApplication appContext;// 全局Context
	private Context mContext = this;
	private TextView head_title;// 标题
	private Button order_btn;
	private LinearLayout back_layout;//返回
	private CheckBox all_check;
	private TextView price;//总价
	private CartShopAdapter csAdapter;
	private String userId;
	private ListView order_list;
	private List<ShopCarInfo> shop;
    /**
     * Index i holds the items of shop i in shop, so the two lists must keep the same length and
     * order.
     */
    private List<List<ShopCarInfo>> shopcar = new ArrayList<List<ShopCarInfo>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_shop_cartl);
		appContext = (MyApplication) getApplication();
		// The uid is turned into a String for the database queries.
		userId  = appContext.getLoginUid() + "";
		init();
		getData();
	}

	public void init(){
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
        head_title = (TextView) findViewById(R.id.main_head_title);
        head_title.setText(R.string.cart_title);
        all_check =(CheckBox) findViewById(R.id.all_check);
        price = (TextView) findViewById(R.id.price);
        back_layout.setOnClickListener(this);
        order_btn = (Button)findViewById(R.id.order_btn);
        order_btn.setOnClickListener(this);
        order_list = (ListView)findViewById(R.id.order_list);
        // The listener reads csAdapter only when the box is toggled, which happens after getData
        // has created it in onCreate.
        all_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				csAdapter.setAllcheck(isChecked);
				csAdapter.notifyDataSetChanged();
			}
		});
        // Shows zero until the adapter updates the label from the checked items.
        price.setText(getResources().getString(R.string.pd_rmb_symbol, "0.00"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void getData(){
		shop = DatabaseUtil.getShopFromCar(mContext, userId);
		// Appends one inner list per shop to shopcar, which starts empty, keeping the index
		// pairing with shop.
		for(int i=0;i<shop.size();i++){
			ShopCarInfo s = shop.get(i);
			List<ShopCarInfo> pro = DatabaseUtil.getShopCar(mContext, userId, s.getShopId());
			shopcar.add(pro);
		}
		csAdapter = new CartShopAdapter(mContext, shop, shopcar, price);
		order_list.setAdapter(csAdapter);
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.order_btn:
                {
                    Intent intent = new Intent(mContext, OrderActivity.class);
                    List<List<ShopCarInfo>> car = getOrderCart();
                    // An order starts only when at least one item is checked. This screen then
                    // closes, so going back from the order screen skips the cart.
                    if(car.size() > 0){
                        appContext.setOrdercart(car);
                        startActivity(intent);
                        finish();
                    }else{
                        UIHelper.ToastMessage(mContext, R.string.msg_car_null);
                    }
                    break;
                }
            default:
                break;
        }

	}
	private List<List<ShopCarInfo>> getOrderCart(){
		List<List<ShopCarInfo>> ordershopcar = new ArrayList<List<ShopCarInfo>>();
		// Read from the adapter rather than the field, so the lists match the adapter's check
		// flags index for index.
		List<List<ShopCarInfo>> shopcar = csAdapter.getShopcar();
		List<List<Boolean>> ischecks = csAdapter.getIschecks();
		for(int i=0;i<shopcar.size();i++){
			List<ShopCarInfo> item = new ArrayList<ShopCarInfo>();
			for(int j=0;j<shopcar.get(i).size();j++){
				if(ischecks.get(i).get(j)){
					item.add(shopcar.get(i).get(j));
				}
			}
			// Shops with no checked items are dropped. For example, items [[x, y], [z]] with flags
			// [[true, false], [false]] give [[x]].
			if(item.size() > 0){
				ordershopcar.add(item);
			}
		}
		return ordershopcar;
	}

}
