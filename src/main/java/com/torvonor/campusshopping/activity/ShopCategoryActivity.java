/*
 * Shows a shop's category list and offers a keyword search within that shop. onCreate reads the
 * shop id from the launching intent and binds the header and search box. loadingData then fills
 * cdata in an AsyncTask and hands it to ShopCategoryTopAdapter when done. Submitting a search
 * starts CategoryDetailActivity with the keyword rather than filtering this list.
 */
package com.torvonor.campusshopping.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.adapter.ShopCategoryTopAdapter;
import com.torvonor.campusshopping.bean.CategoryData;
import com.torvonor.campusshopping.bean.CategoryInfo;
import com.torvonor.campusshopping.bean.ShopCategoryInfo;
import com.torvonor.campusshopping.http.manager.HttpShopManager;
import com.torvonor.campusshopping.util.DatabaseUtil;
import com.torvonor.campusshopping.util.UIHelper;

import java.util.List;

public class ShopCategoryActivity extends BaseActivity implements View.OnClickListener {

    private Context context = this;
    private MyApplication appContext;// 全局Context

    private TextView head_title;// 标题
    private LinearLayout back_layout;// 返回按钮
    private ListView category_list;
    /**
     * Written on the background thread in loadingData and read in onPostExecute, which AsyncTask
     * runs on the main thread after doInBackground returns.
     */
    private CategoryData[] cdata;
    private EditText searchText;// 搜索框

    private String shopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_category);
        appContext = (MyApplication) getApplication();
        intentData();
        headset();
        init();
        loadingData();
    }

    public void intentData() {
        // Read under the key "shopid". When it is absent, loadingData skips all loading and the
        // list stays empty.
        shopId = getIntent().getStringExtra("shopid");
    }

    public void headset() {
        head_title = (TextView) findViewById(R.id.main_head_title);// 获取标题控件
        head_title.setText(R.string.shop_category_title);

        back_layout = (LinearLayout) findViewById(R.id.back_layout);// 获取返回按妞控件
        back_layout.setOnClickListener(this);
    }

    public void init() {
        category_list = (ListView)findViewById(R.id.shop_category_list);
        searchText = (EditText)findViewById(R.id.seach_text);

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView tv, int action, KeyEvent ke) {
                // IME_NULL is the action id for the hardware Enter key, so searches start from the
                // on-screen keyboard's action key. Returning false lets the default handling run
                // as well.
                if (action != EditorInfo.IME_NULL){
                    doSearch(searchText.getText().toString());
                }
                return false;
            }
        });
    }

    private void setShopGoods() {
        // A null or empty cdata leaves the list with no adapter.
        if (cdata != null && cdata.length > 0) {
            ShopCategoryTopAdapter scta = new ShopCategoryTopAdapter(context, cdata, shopId);
            category_list.setAdapter(scta);
        }
    }



    private void doSearch(String keyword){
        Intent intent=new Intent(this, CategoryDetailActivity.class);
        // Integer.parseInt requires shopId to hold a decimal integer here. The other extras are
        // fixed: class 0, empty name, type 1 and only 1, with the keyword as typed.
        intent.putExtra("shopId", Integer.parseInt(shopId));
        intent.putExtra("classId", 0);
        intent.putExtra("name", "");
        intent.putExtra("keyword", keyword);
        intent.putExtra("type", 1);
        intent.putExtra("only", 1);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            default:
                break;
        }
    }

    public void loadingData() {
        final Dialog dialog = UIHelper.loadingData(context, null);
        new AsyncTask<String, String, String>() {

            // Runs on the main thread before doInBackground, so the dialog stays up for the whole
            // load.
            protected void onPreExecute() {
                dialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    if (shopId != null) {
                        ShopCategoryInfo sInfo = HttpShopManager.shopCategory(appContext, shopId);
                        // This server result is replaced by the locally built tree once the loop
                        // below completes. It stays in cdata only if a later step throws.
                        cdata = sInfo.getData();
                        // Categories with parent id "0" form the top level, and each one's
                        // children are then looked up using that category's own id.
                        List<CategoryInfo> parent = DatabaseUtil.getCategoryData(appContext, "0");
                        CategoryData[] cd = new CategoryData[parent.size()];
                        int i = 0;
                        for (CategoryInfo ci : parent) {
                            cd[i] = new CategoryData();
                            try{
                                // A non-numeric id is swallowed and setPCategoryId is skipped for
                                // that entry, so one bad row does not stop the load.
                                cd[i].setPCategoryId(Integer.parseInt(ci.getPCategoryId()));
                            }catch(Exception e){}
                            cd[i].setCategoryName(ci.getCategoryName());
                            List<CategoryInfo> children = DatabaseUtil.getCategoryData(appContext, ci.getPCategoryId());
                            CategoryData[] hz = new CategoryData[children.size()];
                            int j = 0;
                            // setP is never called on children, so the tree built here is two
                            // levels deep.
                            for (CategoryInfo cci : children) {
                                hz[j] = new CategoryData();
                                hz[j].setCategoryName(cci.getCategoryName());
                                try{
                                    hz[j].setPCategoryId(Integer.parseInt(cci.getPCategoryId()));
                                }catch(Exception e){}
                                j++;
                            }
                            cd[i].setP(hz);
                            i++;
                        }
                        cdata = cd;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The result is unused; onPostExecute reads cdata instead.
                return null;
            }

            protected void onPostExecute(String result){
                // Dismissed whether or not loading succeeded, before the list is filled.
                dialog.dismiss();
                setShopGoods();
            }

        }.execute();

    }

}
