/*
 * Hosts a two-page pager whose two header tabs stay in step with it: initViews builds the fragment
 * list, the adapter and the page listener, and the click handler drives the pager from the tabs.
 * Page index 0 pairs with the card_new tab and line1, and index 1 with card_add and line2, so the
 * fragment order and these pairings must change together. Selection state is set from both
 * directions: by tab clicks, and by the page-change callback after swipes.
 */
package com.talnono.vvmanager.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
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

@ContentView(R.layout.activity_card)
public class ActivityCard extends FragmentActivityBase {
    List<Fragment> fragmentList;
    private PagerAdapterMenu mAdapter;

    @ViewInject(R.id.card_new)
    private TextView mHandle;
    @ViewInject(R.id.card_add)
    private TextView mReNew;
    @ViewInject(R.id.line1)
    private View mLine1;
    @ViewInject(R.id.line2)
    private View mLine2;

    @ViewInject(R.id.mPager)
    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs the xUtils injection that fills the @ViewInject fields; it must come before
        // initViews, which dereferences mTitle, the tabs and the pager.
        x.view().inject(this);
        initViews();
    }

    @ViewInject(R.id.headView_title)
    private TextView mTitle;

    private void initViews() {
        context = this;
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText(getResources().getString(R.string.home_top_2));
        // List order fixes the page indices: position 0 is FragmentHandleCard and position 1 is
        // FragmentVipRenew, matching the tab ids handled in onClickMehod.
        fragmentList = new ArrayList<>();
        fragmentList.add(new FragmentHandleCard());
        fragmentList.add(new FragmentVipRenew());


        // Sets the starting tab state to match page 0 by hand, because the listener is added after
        // setAdapter and so is not called for the initial page.
        mHandle.setSelected(true);
        mReNew.setSelected(false);
        mAdapter = new PagerAdapterMenu(getSupportFragmentManager(), fragmentList);
        mPager.setAdapter(mAdapter);
        // With only two pages, a limit of 2 keeps both fragments alive whichever page is shown, so
        // switching tabs does not recreate them.
        mPager.setOffscreenPageLimit(2);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 is treated as the second tab, which holds only while
                // the adapter has exactly two fragments.
                if (position == 0) {
                    mHandle.setSelected(true);
                    mReNew.setSelected(false);
                    mLine1.setVisibility(View.VISIBLE);
                    mLine2.setVisibility(View.INVISIBLE);
                } else {
                    mLine2.setVisibility(View.VISIBLE);
                    mLine1.setVisibility(View.INVISIBLE);
                    mHandle.setSelected(false);
                    mReNew.setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Event(value = {R.id.headView_back, R.id.card_new, R.id.card_add})
    private void onClickMehod(View v) {
        switch (v.getId()) {
            case R.id.headView_back:
                this.onBackPressed();
                break;
            case R.id.card_new:
                mHandle.setSelected(true);
                mReNew.setSelected(false);
                // The tab state is also set directly here, because onPageSelected fires only when
                // the page actually changes, not when the current tab is tapped again.
                mPager.setCurrentItem(0);
                break;
            case R.id.card_add:
                mHandle.setSelected(false);
                mReNew.setSelected(true);
                mPager.setCurrentItem(1);
                break;
        }
    }
}
