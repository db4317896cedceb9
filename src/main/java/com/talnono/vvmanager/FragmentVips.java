/*
 * Statistics page with two tabs, counted data and pending data, each a child fragment placed in
 * mContainer. The pending tab is built only for user types "1" and "3", or for other users whose
 * purview string contains the id for "查看待计数据". Otherwise its label and both underline views are
 * hidden. swtchFragme styles the two labels, then in one transaction shows the chosen fragment and
 * hides the previous one, adding it under its class name the first time.
 */
package com.talnono.vvmanager;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnono.vvmanager.vip.FragmentVipHadCount;
import com.talnono.vvmanager.vip.FragmentVipWaitCount;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 统计页面
 */
@ContentView(R.layout.fragment_vips)
public class FragmentVips extends Fragment {
    /**
     * Underline for the counted tab. It is visible while index 0 is selected.
     */
    @ViewInject(R.id.vip_line1)
    private View mLine1;

    @ViewInject(R.id.vip_line2)
    private View mLine2;
    private TextView mVipHad;
    private TextView mVipWait;
    /**
     * Set in initViews from getFragmentManager(), the same manager that holds this fragment, so
     * the tab fragments are added there rather than to a child manager.
     */
    FragmentManager fm;
    /**
     * Index 0 is always the counted fragment. Index 1 exists only when the pending tab is allowed,
     * and otherwise its label is hidden and can't be clicked.
     */
    List<Fragment> fragmentList;
    /**
     * Compared by reference so that selecting the tab already shown commits no transaction.
     */
    private Fragment mCurrentFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        fm = getFragmentManager();
        mLine1.setVisibility(View.VISIBLE);
        mLine2.setVisibility(View.INVISIBLE);
        // getView() is non-null here because onActivityCreated runs after onCreateView has
        // returned the injected view.
        mVipHad = (TextView) getView().findViewById(R.id.vipHad);
        mVipWait = (TextView) getView().findViewById(R.id.vipWait);
        fragmentList = new ArrayList<>();
        fragmentList.add(new FragmentVipHadCount());
        // 若是代理或子加盟主  - 可以看数据 否则 - 是业务员 需要看权限是 查看数据  可以
        if (TextUtils.equals("1", MyApplication.user.getUtype()) || TextUtils.equals("3", MyApplication.user.getUtype())) {
            fragmentList.add(new FragmentVipWaitCount());
        } else {
            // The purview is a plain string checked with contains against the id returned by
            // MyApplication.getPermissionIds.
            if (!TextUtils.isEmpty(MyApplication.user.getPurview()) && MyApplication.user.getPurview().contains(MyApplication.getPermissionIds("查看待计数据"))) {
                fragmentList.add(new FragmentVipWaitCount());
            } else {
                // 没权限
                mVipWait.setVisibility(View.GONE);
                mLine1.setVisibility(View.GONE);
                mLine2.setVisibility(View.GONE);
            }
        }
        // The page opens on the counted tab.
        swtchFragme(0);
    }

    /**
     * 更换Fragment
     */
    private void swtchFragme(int index) {
        if (index == 0) {
            SpannableString msp = new SpannableString("已计数据");
            msp.setSpan(new StyleSpan(Typeface.BOLD), 0, msp.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mVipHad.setText(msp);
            SpannableString msp2 = new SpannableString("待计数据");
            msp2.setSpan(new StyleSpan(Typeface.NORMAL), 0, msp2.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mVipWait.setText(msp2);
        } else {
            SpannableString msp = new SpannableString("待计数据");
            msp.setSpan(new StyleSpan(Typeface.BOLD), 0, msp.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mVipWait.setText(msp);
            SpannableString msp2 = new SpannableString("已计数据");
            msp2.setSpan(new StyleSpan(Typeface.NORMAL), 0, msp2.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mVipHad.setText(msp2);
        }
        Fragment fragment = fragmentList.get(index);
        if (fragment != mCurrentFragment) {
            // 判断是否被添加
            Fragment findFragment = fm.findFragmentByTag(fragment.getClass().getName());
            FragmentTransaction transaction = fm.beginTransaction();
            if (findFragment == null) {
                findFragment = fragment;
                transaction.add(R.id.mContainer, findFragment, findFragment.getClass().getName());
            } else {
                // Showing and hiding, rather than replacing, keeps both fragments and their views
                // alive between switches.
                transaction.show(findFragment);
            }
            if (mCurrentFragment != null) {
                transaction.hide(mCurrentFragment);
            }
            mCurrentFragment = findFragment;
            // commit() runs asynchronously, but mCurrentFragment is updated first, so a quick
            // second click compares against the new selection.
            transaction.commit();
        }
    }

    /**
     * Each click moves the underline to its tab, then switches the fragment.
     */
    @Event({R.id.vipHad, R.id.vipWait})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.vipHad:
                mLine1.setVisibility(View.VISIBLE);
                mLine2.setVisibility(View.INVISIBLE);
                swtchFragme(0);
                break;
            case R.id.vipWait:
                mLine1.setVisibility(View.INVISIBLE);
                mLine2.setVisibility(View.VISIBLE);
                swtchFragme(1);
                break;
        }
    }


}
