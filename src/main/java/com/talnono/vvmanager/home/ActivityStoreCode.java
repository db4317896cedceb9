/*
 * Shows a store code screen: a ViewPager backed by PagerAdapterMenu with Fragment_Code as its
 * page, and two header buttons acting as tabs above it. onCreate injects the views, assigns the
 * inherited context and calls initViews. initViews reads the "data" extra into store, adjusts the
 * header when the "type" extra is non-zero, and wires the pager. set(tab) keeps the button styling
 * in step with the pager: page selection calls it with position + 1, and the button handler calls
 * it directly after moving the pager.
 */
package com.talnono.vvmanager.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnono.vvmanager.R;
import com.talnono.vvmanager.adapter.PagerAdapterMenu;
import com.talnono.vvmanager.entity.StoreEntity;
import com.talnono.vvmanager.views.FragmentActivityBase;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 门店二维码
 */
@ContentView(R.layout.activity_storecode)
public class ActivityStoreCode extends FragmentActivityBase{

    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.headView_other)
    private View mHeadViewOtherView;
    @ViewInject(R.id.headView_line)
    private View mLine;

    @ViewInject(R.id.storecode_code)
    private Button mCode;
    @ViewInject(R.id.storecode_download)
    private Button mDownload;

    @ViewInject(R.id.storecode_line1)
    private View mLine1;
    @ViewInject(R.id.storecode_line2)
    private View mLine2;

    @ViewInject(R.id.mPager)
    private ViewPager mPager;

    private PagerAdapterMenu mAdapter;
    /**
     * Pages for the pager; initViews adds only Fragment_Code.
     */
    private List<Fragment> fragmentList;

    StoreEntity store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // context is inherited from FragmentActivityBase and is set before initViews runs.
        context = this;
        initViews();
    }

    private void initViews() {
        isDark(true,R.color.colorTrans,R.color.colorTrans);
        // The "data" extra is read into store here for Fragment_Code, which shows it.
        store = (StoreEntity) getIntent().getSerializableExtra("data");
        int type = getIntent().getIntExtra("type",0);
        // Any non-zero type hides the header's extra view, shows the 门店码 title and makes the
        // header line invisible; type 0 or a missing extra keeps the header as laid out.
        if (type != 0){
            mHeadViewOtherView.setVisibility(View.GONE);
            mTitle.setText("门店码");
            mTitle.setVisibility(View.VISIBLE);
            mLine.setVisibility(View.INVISIBLE);
        }
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new Fragment_Code());

        mAdapter = new PagerAdapterMenu(getSupportFragmentManager(), fragmentList);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(0);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Pages count from 0 and tabs from 1, so page 0 selects tab 1.
            public void onPageSelected(int position) {
                set(position + 1);
            }

            public void onPageScrollStateChanged(int state) {

            }
        });
        set(1);
    }

    /**
     * Resets both buttons to normal weight with both underlines hidden, then highlights one. Tab 1
     * bolds mCode and shows mLine1, and any other value bolds mDownload and shows mLine2. Example:
     * set(2) leaves mCode plain and underlines the download button.
     */
    private void set(int tab){
        TextPaint tp = mCode.getPaint();
        TextPaint mDownloadPaint= mDownload.getPaint();

        tp.setFakeBoldText(false);
        mDownloadPaint.setFakeBoldText(false);

        mLine1.setVisibility(View.INVISIBLE);
        mLine2.setVisibility(View.INVISIBLE);
        if (tab == 1){
            tp.setFakeBoldText(true);
            mDownloadPaint.setFakeBoldText(false);
            mLine1.setVisibility(View.VISIBLE);
        }else{
            tp.setFakeBoldText(false);
            mDownloadPaint.setFakeBoldText(true);
            mLine2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back leaves through onBackPressed; the two tab buttons request a page and call set straight
     * away instead of waiting for onPageSelected.
     */
    @Event({R.id.storecode_back,R.id.storecode_code,R.id.storecode_download})
    private void onClickMethod(View view){
        switch (view.getId()){
            case R.id.storecode_back:
                onBackPressed();
                break;
            case R.id.storecode_code:
                mPager.setCurrentItem(0);
                set(1);
                break;
            case R.id.storecode_download:
                mPager.setCurrentItem(1);
                set(2);
                break;
        }
    }

}
