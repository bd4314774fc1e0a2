/*
 * Shows a list of images in a swipeable pager, taking the list and start page from the "viewImage"
 * and "viewImagePosition" extras and dropping any "-1" add-button entries. A non-empty
 * "hiddenDelete" extra hides the delete button. Deleting removes the current page's image and
 * returns the remaining list, plus an ImageInfo carrying only the deleted image's id, under
 * RESULT_VIEW_IMG. The caller then replaces its own list with the one returned.
 */
package com.torvonor.campusshopping;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvonor.campusshopping.activity.BaseActivity;
import com.torvonor.campusshopping.activity.HomeActivity;
import com.torvonor.campusshopping.adapter.ViewImageAdapter;
import com.torvonor.campusshopping.bean.ImageInfo;
import com.torvonor.campusshopping.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ViewImageActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = ViewImageActivity.class.getSimpleName();

    private Context mContext = this;
    private MyApplication app;

    private ViewPager mPager;

    private TextView titleView;

    private ImageButton headerDel;
    private View headerBack;

    private ViewImageAdapter mImgAdapter;

    private List<ImageInfo> displayImgListData = new ArrayList<ImageInfo>();

    private List<ImageInfo> delImage = new ArrayList<ImageInfo>();

    private int pagerPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_view_image);

        this.findViewById();

        // After recreation the saved page wins; init reads the intent's position only when there
        // is no saved state.
        if (savedInstanceState != null) {
        	pagerPosition = savedInstanceState.getInt("viewImagePosition");
        }
        
        this.init(savedInstanceState);
        
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Saving the pager's current page lets a rotated or recreated viewer reopen on the same
    	// image.
    	outState.putInt("viewImagePosition", mPager.getCurrentItem());
    }

    /**
     * 初始化页面
     */
    private void findViewById() {
        headerBack = this.findViewById(R.id.back_layout);

        titleView = (TextView) this.findViewById(R.id.main_head_title);

        // The shared header's top_set button serves here as the delete button.
        headerDel = (ImageButton) this.findViewById(R.id.top_set);
        headerDel.setImageResource(R.drawable.delete_image_btn);

        mPager = (ViewPager) this.findViewById(R.id.view_image);

    }

    private void init(Bundle savedInstanceState) {

        app = (MyApplication) getApplication();

        // get viewImage data
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // The list arrives as a deserialized copy, so removing items here does not touch the
            // caller's list until it is sent back.
            displayImgListData = (List<ImageInfo>) bundle.getSerializable("viewImage");

            if (savedInstanceState == null) {
                pagerPosition = bundle.getInt("viewImagePosition", 0);
            }

            if (displayImgListData != null) {

                for (int i = 0; i < displayImgListData.size(); i++) {

                    if ("-1".equals(displayImgListData.get(i).getImageId())) {
                        displayImgListData.remove(i);
                    }

                }

            }

        }

        // get hiddenDelete
        String hidDel = getIntent().getStringExtra("hiddenDelete");
        if (!StringUtils.isEmpty(hidDel)) {
            headerDel.setVisibility(View.GONE);
        } else {
            headerDel.setVisibility(View.VISIBLE);
        }

        headerBack.setOnClickListener(this);

        headerDel.setOnClickListener(this);

        titleView.setText(R.string.view_image);

        mImgAdapter = new ViewImageAdapter(mContext, displayImgListData);
        mPager.setAdapter(mImgAdapter);
        mPager.setCurrentItem(pagerPosition);
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Tracked so delImg removes the image currently on screen.
                pagerPosition = position;
            }

        });

    }

    @Override
    protected void onDestroy() {

        HomeActivity.AnimateFirstDisplayListener.displayedImages.clear();

        super.onDestroy();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:

                // Closes without calling setResult, so no list is sent back from this path.
                AppManager.getAppManager().finishActivity();

                break;

            case R.id.top_set:

                delImg();

                break;

            default:

                break;

        }
    }

    /**
     * 删除图片
     */
    private void delImg() {

        // Only the id is copied into a fresh ImageInfo sent back as "viewImageDel".
        ImageInfo deletedImage = new ImageInfo();
        // 取到当前选择到图片ID
        deletedImage.setImageId(displayImgListData.get(pagerPosition).getImageId());
        // 取到当前选择到图片信息
        displayImgListData.get(pagerPosition).getImageId();

        displayImgListData.remove(pagerPosition);

        Intent intent = new Intent();
        // The cast selects the Serializable overload of putExtra so the whole list travels in the
        // result.
        intent.putExtra("viewImage", (Serializable) displayImgListData);
        intent.putExtra("viewImageDel", deletedImage);
        setResult(AppConfig.RESULT_VIEW_IMG, intent);

        AppManager.getAppManager().finishActivity(this);

    }

}
