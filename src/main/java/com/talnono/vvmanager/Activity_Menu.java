package com.talnono.vvmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talnono.vvmanager.adapter.PagerAdapterMenu;
import com.talnono.vvmanager.tools.MyTost;
import com.talnono.vvmanager.views.FragmentActivityBase;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Main screen after log-in: the home, statistics, message and account pages in a pager with a
 * bottom tab bar.
 */
@ContentView(R.layout.activity_menu)
public class Activity_Menu extends FragmentActivityBase {
    /**
     * Milliseconds. A second back press within this time of the last toast exits the app.
     */
    public static final int BACK_PRESSED_INTERVAL = 1000;

    @ViewInject(R.id.mPager)
    private ViewPager mPager;
    @ViewInject(R.id.menu_home)
    private TextView mHome;
    @ViewInject(R.id.menu_vips)
    private TextView mVips;
    @ViewInject(R.id.menu_message)
    private TextView mMessage;
    @ViewInject(R.id.menu_mine)
    private TextView mMine;
    /**
     * Unread-message badge on the message tab; FragmentMessage sets its count and visibility.
     */
    @ViewInject(R.id.menu_news)
    public TextView mNews;

    private TextView[] mTabs;
    private long currentBackPressedTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields and binds the @Event handler. It must run before mTabs is
        // built, because the fields are null until then.
        x.view().inject(this);
        isDark(true, R.color.colorTrans, R.color.colorDark);
        // The index in this array is the page index. setTab, onClickMethod and the fragment list
        // below all rely on this order.
        mTabs = new TextView[]{mHome, mVips, mMessage, mMine};
        // The page order matches the order of mTabs.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new FragmentHome());
        fragmentList.add(new FragmentVips());
        fragmentList.add(new FragmentMessage());
        fragmentList.add(new FragmentMine());
        mPager.setAdapter(new PagerAdapterMenu(getSupportFragmentManager(), fragmentList));
        // Keeps all four pages alive: the message page keeps polling for the badge, and the
        // statistics page adds its own fragments to this activity's fragment manager.
        mPager.setOffscreenPageLimit(3);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTab(position);
            }
        });
        // Colours the first tab for the page the pager shows at start.
        setTab(0);
    }

    /**
     * Marks one tab as selected and colours the others as unselected.
     */
    private void setTab(int index) {
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == index);
            mTabs[i].setTextColor(ContextCompat.getColor(this, i == index ? R.color.colorTop : R.color.colorMenu_select));
        }
    }

    @Event({R.id.menu_home, R.id.menu_vips, R.id.menu_message, R.id.menu_mine})
    private void onClickMethod(View view) {
        for (int i = 0; i < mTabs.length; i++) {
            if (mTabs[i] == view) {
                // Jumps to the page without the scroll animation. setTab is also called directly,
                // so the tab is coloured even when the page does not change.
                mPager.setCurrentItem(i, false);
                setTab(i);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first press, or one more than BACK_PRESSED_INTERVAL after the last, only shows the
        // toast and restarts the window.
        if (System.currentTimeMillis() - currentBackPressedTime > BACK_PRESSED_INTERVAL) {
            currentBackPressedTime = System.currentTimeMillis();
            MyTost.showTypeToast(getApplicationContext(), getResources().getString(R.string.exitAgin), MyTost.Normal);
        } else {
            MyApplication.outApp();
        }
    }
}
