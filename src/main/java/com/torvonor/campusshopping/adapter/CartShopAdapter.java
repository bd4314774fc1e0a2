/*
 * Builds the shopping-cart screen as one row per shop, each row holding an inner list of that
 * shop's products. The inner list is shown by a CartProAdapter, or by a CartProEditAdapter in edit
 * mode. The lists shop, shopcar, ischecks, checks and edits are indexed alike per shop, and the
 * delete handler drops a shop's index from all five. The total in the price label is kept
 * incrementally: click handlers parse the current label, add or subtract price times quantity of
 * the affected products, and write it back with two decimals. Both inner adapters are handed the
 * same product and flag list objects, this adapter and the label.
 */
package com.torvonor.campusshopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.bean.ShopCarInfo;
import com.torvonor.campusshopping.util.DatabaseUtil;
import com.torvonor.campusshopping.util.StringUtils;
import com.torvonor.campusshopping.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 商品列表
 */
public class CartShopAdapter extends BaseAdapter {

	private Context mContext;
	private List<Boolean> checks = new ArrayList<Boolean>();
	private List<Boolean> edits = new ArrayList<Boolean>();
	private List<ShopCarInfo> shop;
	/**
	 * The initialiser is replaced by the constructor's argument, so the caller's list is the one
	 * mutated here.
	 */
	private List<List<ShopCarInfo>> shopcar = new ArrayList<List<ShopCarInfo>>();
	/**
	 * ischecks.get(i).get(k) is the tick of product k of shop i, in the same shape as shopcar.
	 */
	private List<List<Boolean>> ischecks= new ArrayList<List<Boolean>>();
	/**
	 * Holds one leading character followed by the total; handlers read the number back with
	 * substring(1), so the text must keep the form written here.
	 */
	private TextView price;

	public CartShopAdapter(Context context, List<ShopCarInfo> shop,
			List<List<ShopCarInfo>> shopcar, TextView price) {
		mContext = context;
		this.shop = shop;
		this.shopcar = shopcar;
		this.price = price;
		// Each shop starts unticked and out of edit mode, with one false flag per product; the
		// sizes come from shopcar, not shop.
		for (int i = 0; i < shopcar.size(); i++) {
			List<Boolean> b = new ArrayList<Boolean>();
			boolean bb = false;
			for (int j = 0; j < shopcar.get(i).size(); j++) {
				b.add(false);
			}
			ischecks.add(b);
			checks.add(bb);
			edits.add(bb);
		}
	}

	/**
	 * Returns the live list rather than a copy, as getIschecks does, so a caller's changes act on
	 * this adapter's data.
	 */
	public List<List<ShopCarInfo>> getShopcar() {
		return shopcar;
	}

	public List<List<Boolean>> getIschecks() {
		return ischecks;
	}

	@Override
	public int getCount() {
		return shop.size();
	}

	@Override
	public Object getItem(int position) {
		return shop.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * List.set needs an existing index; it replaces one shop's flag list and never grows the outer
	 * list.
	 */
	public void setcheck(int shopIndex, List<Boolean> productChecks) {
		ischecks.set(shopIndex, productChecks);

	}

	public void setdata(int shopIndex, List<ShopCarInfo> products) {
		shopcar.set(shopIndex, products);
	}

	/**
	 * Sets every flag to b and recomputes the label from scratch. With b true, products 3.50 x 2
	 * and 1.00 x 1 give 8.00. With b false the sum stays 0 and the label shows 0.00. A price that
	 * fails to parse is left out of the sum, but its flag is still set.
	 */
	public void setAllcheck(boolean b) {
		double allprice = 0;
		for (int i = 0; i < checks.size(); i++) {
			checks.set(i, b);
			for (int j = 0; j < ischecks.get(i).size(); j++) {
				ischecks.get(i).set(j, b);
				try {
					List<ShopCarInfo> data = shopcar.get(i);
					double proPrice = Double.parseDouble(data.get(j)
							.getGoodsPrice()) * data.get(j).getGoodsNum();
					if (b) {
						allprice += proPrice;
					}
				} catch (Exception e) {

				}
			}
		}
		// Locale.US keeps a dot as decimal mark, which the later Double.parseDouble of the label
		// relies on.
		price.setText(mContext.getResources().getString(R.string.pd_rmb_symbol,
				String.format(Locale.US, "%.2f", allprice)));
	}

	/**
	 * Stored as the row's tag so recycled rows skip findViewById.
	 */
	static final class ViewHolder {
		TextView shopName;
		NoScrollListView shopcartList;
		CheckBox allcheck, edit, delete;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.shopcart_shop_items, null);
			mViewHolder.shopName = (TextView) convertView
					.findViewById(R.id.shop_name);
			mViewHolder.allcheck = (CheckBox) convertView
					.findViewById(R.id.all_check);
			mViewHolder.edit = (CheckBox) convertView
					.findViewById(R.id.edit_btn);
			mViewHolder.shopcartList = (NoScrollListView) convertView
					.findViewById(R.id.shopcart_list);
			mViewHolder.delete = (CheckBox) convertView
					.findViewById(R.id.delete_btn);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		final int j = position;
		// Rows past the end of shopcar are returned without binding.
		if (j<shopcar.size()){ 
			try {
				mViewHolder.shopName.setText(shop.get(position).getShopName());

				// Both inner adapters are rebuilt on every bind over the same lists, so switching
				// between them keeps ticks and quantities; edits decides which one is attached.
				final CartProAdapter cpAdatper = new CartProAdapter(mContext,
						shopcar.get(position), ischecks.get(position), this, j,
						price);
				final CartProEditAdapter cpeAdatper = new CartProEditAdapter(
						mContext, shopcar.get(position),
						ischecks.get(position), this, j, price);
				if (edits.get(position)) {
					mViewHolder.shopcartList.setAdapter(cpeAdatper);
				} else {
					mViewHolder.shopcartList.setAdapter(cpAdatper);
				}

				mViewHolder.allcheck.setChecked(checks.get(position));
				mViewHolder.edit.setChecked(edits.get(position));

				mViewHolder.allcheck
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								CheckBox b = (CheckBox) v;
								// ischose sums the already-ticked products of this shop and
								// allchose sums all of them. Ticking adds the unticked ones (all -
								// ischose + allchose); unticking removes the ticked ones. Example:
								// a total of 5.00, with A 2.00 x 1 ticked and B 3.00 x 2 not,
								// gives 5 - 2 + 8 = 11.00.
								boolean isChecked = b.isChecked();
								double all = Double.parseDouble(price.getText()
										.toString().substring(1));
								double ischose = 0;
								double allchose = 0;
								checks.set(j, isChecked);
								for (int i = 0; i < ischecks.get(j).size(); i++) {
									List<ShopCarInfo> data = shopcar.get(j);
									if (data == null || data.size() <= 0) {
										shopcar.remove(j);
										break;
									}
									try {
										double proPrice = Double
												.parseDouble(data.get(i)
														.getGoodsPrice())
												* data.get(i).getGoodsNum();
										if (ischecks.get(j).get(i)) {
											ischose = ischose + proPrice;

										}

										allchose = allchose + proPrice;
										// The flag is set after the price is read, so a product
										// whose price fails to parse keeps its old flag.
										ischecks.get(j).set(i, isChecked);

									} catch (Exception e) {
									}
								}
								cpAdatper.notifyDataSetChanged();
								if (isChecked) {
									all = all - ischose + allchose;
								} else {
									all = all - ischose;
								}

								price.setText(mContext.getResources()
										.getString(
												R.string.pd_rmb_symbol,
												String.format(Locale.US, "%.2f",
														all)));
							}
						});

				final NoScrollListView l = mViewHolder.shopcartList;
				final CheckBox allCheck = mViewHolder.allcheck;
				final CheckBox delete = mViewHolder.delete;

				mViewHolder.edit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						CheckBox b = (CheckBox) v;
						boolean isChecked = b.isChecked();

						edits.set(j, isChecked);
						// Entering edit mode clears the shop tick and every product tick and
						// subtracts what was ticked, so the edit list starts with nothing counted
						// in the total.
						if (isChecked) {
							b.setText(mContext.getResources().getString(
									R.string.cart_com));
							l.setAdapter(cpeAdatper);
							checks.set(j, false);
							allCheck.setChecked(false);
							allCheck.setFocusable(true);
							allCheck.setClickable(true);
							delete.setClickable(true);
							delete.setChecked(false);

							double all = Double.parseDouble(price.getText()
									.toString().substring(1));
							double ischose = 0;
							for (int i = 0; i < ischecks.get(j).size(); i++) {
								List<ShopCarInfo> data = shopcar.get(j);
								if (data != null && data.size() > 0) {
									double proPrice = Double
											.parseDouble(data.get(i)
													.getGoodsPrice())
											* data.get(i).getGoodsNum();
									if (ischecks.get(j).get(i)) {
										ischose = ischose + proPrice;

									}
									ischecks.get(j).set(i, false);
								}
							}

							all = all - ischose;
							price.setText(mContext.getResources().getString(
									R.string.pd_rmb_symbol,
									String.format(Locale.US, "%.2f", all)));
						} else {
							b.setText(mContext.getResources().getString(
									R.string.cart_edit));
							// Leaving edit mode copies the typed quantities back into shopcar; an
							// empty one counts as 1. Child k of the inner list is taken as product k.
							for (int k = 0; k < l.getChildCount(); k++) {
								EditText et = (EditText) l.getChildAt(k)
										.findViewById(R.id.num_text);
								shopcar.get(j)
										.get(k)
										.setGoodsNum(
												StringUtils.toInt(et.getText()
														.toString(), 1));
							}
							allCheck.setFocusable(true);
							allCheck.setClickable(true);

							l.setAdapter(cpAdatper);
						}
						// Both are refreshed because either one may be attached to the inner list.
						cpAdatper.notifyDataSetChanged();
						cpeAdatper.notifyDataSetChanged();
					}
				});

				mViewHolder.delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						CheckBox b = (CheckBox) view;
						
						List<ShopCarInfo> data = null;
						List<ShopCarInfo> deletedData = new ArrayList<ShopCarInfo>();
						// j is checked again because an earlier delete can have shortened shopcar
						// since this row was bound.
						if (j < shopcar.size())
							data = shopcar.get(j);
						if (data != null && data.size() > 0) {
							// Ticked products leave the total as they are deleted.
							double all = Double.parseDouble(price.getText()
									.toString().substring(1));
							for (int i = 0; i < ischecks.get(j).size(); i++) {
								if (ischecks.get(j).get(i)) {
									deletedData.add(data.get(i));
									ischecks.get(j).set(i, false);
									all = all - Double.parseDouble(data.get(i)
											.getGoodsPrice()) * data.get(i).getGoodsNum();
								}

							}
							price.setText(mContext.getResources().getString(
									R.string.pd_rmb_symbol,
									String.format(Locale.US, "%.2f", all)));
							// Only the ticked products collected above are removed from storage,
							// before they leave the in-memory list.
							DatabaseUtil.deleteShopCar(mContext, deletedData);
							b.setChecked(false);

							data.removeAll(deletedData);
							// Every flag is false now, so the list is cut to the products left.
							ischecks.get(j).subList(data.size(), ischecks.get(j).size()).clear();

							// A shop left with no products is dropped from shop, shopcar and the
							// flag lists, so their indices stay aligned.
							if (data.size() == 0) {
								shopcar.remove(j);
								shop.remove(j);
								ischecks.remove(j);
								checks.remove(j);
								edits.remove(j);
							}
						}
						
						// The refresh goes through the view's message queue, so it runs after this
						// handler returns, when the shop may already have been removed.
						view.postDelayed(new Runnable() {
							@Override
							public void run() {
								cpAdatper.notifyDataSetChanged();
								cpeAdatper.notifyDataSetChanged();
								notifyDataSetChanged();
							}
						}, 1);
					}
				});
			} catch (Exception e) {
				// A failure while binding is only logged and leaves the row partly set.
				e.printStackTrace();
			}
		}
		return convertView;
	}

}
