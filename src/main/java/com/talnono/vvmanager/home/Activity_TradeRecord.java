/*
 * Shows two trade-record lists in a ViewPager, the cost list at position 0 and the handler list at
 * position 1, with two top buttons acting as tabs. set(tab) redraws the tab highlight and takes a
 * 1-based tab number, while the pager uses 0-based positions. For that reason both swipes and
 * button taps turn position p into set(p + 1).
 */
package com.talnono.vvmanager.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnono.vvmanager.R;
import com.talnono.vvmanager.adapter.PagerAdapterMenu;
import com.talnono.vvmanager.views.FragmentActivityBase;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_traderecord)
public class Activity_TradeRecord extends FragmentActivityBase {
    private
    Context context;
    private PagerAdapterMenu mAdapter;
    List<Fragment> fragmentList;

    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.mPager)
    private ViewPager mPager;
    @ViewInject(R.id.traderecord_top1)
    private Button mTop1;
    @ViewInject(R.id.traderecord_line1)
    private View mLine1;
    @ViewInject(R.id.traderecord_line2)
    private View mLine2;
    @ViewInject(R.id.traderecord_top2)
    private Button mTop2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // context must be set before initViews, because set uses it for ContextCompat.getColor.
        context = this;
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("交易记录");
        // The order of insertion fixes the pager positions that the tab buttons and set rely on.
        fragmentList = new ArrayList<>();
        fragmentList.add(new FragmentTradeRecordCost());
        fragmentList.add(new Fragment_HandlerRecord());
        mAdapter = new PagerAdapterMenu(getSupportFragmentManager(), fragmentList);

        mPager.setAdapter(mAdapter);
        set(1);
        mPager.setCurrentItem(0);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                set(position + 1);// 页面改变 标题、线条改变

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Resets both buttons to colorMenu_select and hides both underlines, then highlights one. Tab
     * 1 picks the first button, and any other value picks the second, so set(2) colours mTop2 with
     * colorTop and shows mLine2.
     */
    private void set(int tab) {
        mTop1.setTextColor(ContextCompat.getColor(context, R.color.colorMenu_select));
        mTop2.setTextColor(ContextCompat.getColor(context, R.color.colorMenu_select));
        mLine1.setVisibility(View.INVISIBLE);
        mLine2.setVisibility(View.INVISIBLE);
        if (tab == 1) {
            mTop1.setTextColor(ContextCompat.getColor(context, R.color.colorTop));
            mLine1.setVisibility(View.VISIBLE);
        } else {
            mTop2.setTextColor(ContextCompat.getColor(context, R.color.colorTop));
            mLine2.setVisibility(View.VISIBLE);
        }
    }

    @Event({R.id.headView_back, R.id.traderecord_top1, R.id.traderecord_top2})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.traderecord_top1:
                // set is also called here directly. If the page changes, onPageSelected calls it
                // again with the same tab, which leaves the same state.
                mPager.setCurrentItem(0);
                set(1);
                break;
            case R.id.traderecord_top2:
                mPager.setCurrentItem(1);
                set(2);
                break;
        }
    }
}
