/*
 * Keeps a two-row message summary current by polling a notice endpoint. A worker thread, started
 * once per fragment instance, posts an empty message every 10 seconds to a Handler, and the
 * Handler calls getData while the fragment is added. The reply holds a system entry and a notice
 * entry, told apart by "type". Each entry's text, unread count and time fill one row. The two
 * counts are summed onto the host Activity_Menu's mNews badge and the launcher icon badge. A
 * session failure, and onDestroy, interrupt the worker thread to stop polling. Tapping a row opens
 * its message screen with a shared-element transition and refreshes the summary at once.
 */
package com.talnono.vvmanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnono.vvmanager.message.Activity_MeaageCard;
import com.talnono.vvmanager.message.Activity_MessageSystem;
import com.talnono.vvmanager.tools.MyDialogTools;
import com.talnono.vvmanager.tools.MyTost;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_message)
public class FragmentMessage extends Fragment {

    @ViewInject(R.id.notice_content)
    private TextView mNoticeContent;
    @ViewInject(R.id.notice_new)
    private TextView mNoticeNew;
    @ViewInject(R.id.notice_time)
    private TextView mNoticeTime;
    @ViewInject(R.id.sys_content)
    private TextView mSysContent;
    @ViewInject(R.id.sys_new)
    private TextView mSysNew;
    @ViewInject(R.id.sys_time)
    private TextView mSysTime;
    /**
     * This view and t2 serve as the shared elements, under the name "shareTitle", for the
     * transitions started in onClickMethod.
     */
    @ViewInject(R.id.t1)
    private TextView t1;
    @ViewInject(R.id.t2)
    private TextView t2;
    /**
     * The field stays null until the first onActivityCreated. The null check there keeps one
     * polling thread per fragment instance, even when the view is created again.
     */
    private Thread mThread;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mThread == null) {
            // polls the message summary every 10 seconds until interrupted
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        // The first message is sent at once and each later one after a 10-second
                        // sleep. The Handler runs getData on its own Looper, not on this worker
                        // thread.
                        mHandler.sendEmptyMessage(1);
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interrupt that lands outside the sleep leaves the interrupt flag
                            // set, so the next sleep throws at once and the loop still ends.
                            break;
                        }
                    }
                }
            });
            mThread.start();
        }
    }

    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages that arrive while the fragment is detached are dropped, because getData's
            // callbacks need getActivity and getResources.
            if (!isAdded()) return false;
            getData();
            return false;
        }
    });

    private void getData() {
        RequestParams params = new RequestParams("https://api.shop.example/api.php?op=shop_notice&a=FirstPage");
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // Without this check, a slow reply arriving after the fragment detached would
                // touch a missing activity and resources.
                if (!isAdded()) return;
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        JSONArray array = new JSONArray(object.getString("content"));
                        // The array must hold at least two elements, or get throws a JSONException
                        // that the catch below only prints.
                        JSONObject first = (JSONObject) array.get(0);
                        JSONObject second = (JSONObject) array.get(1);
                        JSONObject sys, notice;
                        // Only an entry with type "1" in first place counts as system. For
                        // [{"type":"2"},{"type":"1"}], sys is the second entry and notice is the
                        // first.
                        if (TextUtils.equals(first.getString("type"), "1")) {
                            sys = first;
                            notice = second;
                        } else {
                            sys = second;
                            notice = first;
                        }
                        // An empty count counts as 0. For example, "3" and "" give a sum of 3.
                        int sum = (TextUtils.isEmpty(sys.getString("num")) ? 0 : Integer.parseInt(sys.getString("num")))
                                + (TextUtils.isEmpty(notice.getString("num")) ? 0 : Integer.parseInt(notice.getString("num")));
                        // The host activity must be Activity_Menu, because the total goes onto its
                        // mNews view.
                        Activity_Menu activity = (Activity_Menu) getActivity();
                        if (sum > 0) {
                            activity.mNews.setText(sum + "");
                            activity.mNews.setVisibility(View.VISIBLE);
                        } else {
                            // Resetting to "0" as well as hiding the badge means no stale number
                            // shows when it becomes visible again.
                            activity.mNews.setText("0");
                            activity.mNews.setVisibility(View.INVISIBLE);
                        }
                        mSysContent.setText(sys.getString("content"));
                        // A row's small count label is hidden when its num is empty or "0".
                        if (TextUtils.isEmpty(sys.getString("num")) || sys.getString("num") == null || TextUtils.equals("0", sys.getString("num"))) {
                            mSysNew.setVisibility(View.GONE);
                        } else {
                            mSysNew.setVisibility(View.VISIBLE);
                            mSysNew.setText(sys.getString("num"));
                        }
                        if (!TextUtils.isEmpty(sys.getString("time"))) {
                            mSysTime.setText(sys.getString("time"));
                            mSysTime.setVisibility(View.VISIBLE);
                        } else {
                            // The system time uses INVISIBLE and keeps its space, while the notice
                            // time below uses GONE and collapses.
                            mSysTime.setVisibility(View.INVISIBLE);
                        }

                        mNoticeContent.setText(notice.getString("content"));
                        if (TextUtils.isEmpty(notice.getString("num")) || notice.getString("num") == null || TextUtils.equals("0", notice.getString("num"))) {
                            mNoticeNew.setVisibility(View.GONE);
                        } else {
                            mNoticeNew.setVisibility(View.VISIBLE);
                            mNoticeNew.setText(notice.getString("num"));
                        }
                        if (!TextUtils.isEmpty(notice.getString("time"))) {
                            mNoticeTime.setText(notice.getString("time"));
                            mNoticeTime.setVisibility(View.VISIBLE);
                        } else {
                            mNoticeTime.setVisibility(View.GONE);
                        }
                        // The launcher badge gets the same total, so a sum of 0 sets it to 0.
                        ShortcutBadger.applyCount(getActivity(), sum);
                    } else {
                        String content = object.getString("content");
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) || TextUtils.equals(getResources().getString(R.string.lock), content) || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            // Stopping the poll keeps the next ticks from getting the same reply
                            // and showing another dialog every 10 seconds.
                            if (mThread != null) {
                                mThread.interrupt();
                            }
                            MyDialogTools.showDialogSingleReturn(getActivity(), "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(getActivity());
                                }
                            });
                        } else {
                            MyTost.showCenterToast(getActivity(), object.getString("content"), 50);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors show nothing; the next 10-second tick tries again while the thread
            // runs.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Event({R.id.message_1, R.id.message_2})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.message_1://点击系统消息
                Intent iSMessage = new Intent(getActivity(), Activity_MessageSystem.class);
                // The animation pairs t1 with a view in the opened screen under the transition
                // name "shareTitle".
                ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), t1, "shareTitle");
                startActivity(iSMessage, compat.toBundle());
                // The summary is fetched again right away instead of waiting for the next tick.
                getData();
                break;
            case R.id.message_2://点击卡相关的消息
                Intent iCard = new Intent(getActivity(), Activity_MeaageCard.class);
                ActivityOptionsCompat compat2 = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), t2, "shareTitle");
                startActivity(iCard, compat2.toBundle());
                getData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Without this interrupt the thread would keep sending messages after destruction. The
        // Handler's isAdded check would drop them, but the thread would never end.
        if (mThread != null) {
            mThread.interrupt();
        }
        super.onDestroy();
    }
}
