/*
 * Toast helpers in four styles. showTypeToast and showCenterToast each build one static Toast and
 * view on their first call, using that call's context, and afterwards only change its text or
 * background. showBigToast builds a fresh toast every time, and the short and long helpers use
 * Toast.makeText.
 */
package com.talnono.vvmanager.tools;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnono.vvmanager.R;

public class MyTost {
    private static Toast mToast;
    private static View toastRoot;
    private static TextView tv;
    private static View backView;

    /**
     * Type codes for showTypeToast; any value other than Error gets the normal background.
     */
    public final static int Normal = 1;
    public final static int Error = 2;

    /**
     * Created when the class loads, so it binds to that thread's Looper, and cancelToast runs on
     * that thread.
     */
    public static Handler mHandler = new Handler();

    /**
     * Cancels the shared type toast; it relies on mToast existing, which showTypeToast ensures
     * before posting it.
     */
    public static Runnable cancelToast = new Runnable() {
        @Override
        public void run() {
            mToast.cancel();
        }
    };

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showTypeToast(Context context, String message, int type) {
        if (mToast == null) {
            mToast = new Toast(context);
            toastRoot = LayoutInflater.from(context).inflate(R.layout.item_toast, null);
            tv = (TextView) toastRoot.findViewById(R.id.toast_tv);
            backView = toastRoot.findViewById(R.id.toast_backView);
            tv.setText(message);
            tv.setTextColor(ContextCompat.getColor(context, R.color.colorDark));
            if (type == Error) {
                backView.setBackgroundResource(R.drawable.shape_toast_error);
            } else {
                backView.setBackgroundResource(R.drawable.shape_toast_normal);
            }
            mToast.setView(toastRoot);
            mToast.setDuration(Toast.LENGTH_SHORT);
        } else {
            if (type == Error) {
                backView.setBackgroundResource(R.drawable.shape_toast_error);
            } else {
                backView.setBackgroundResource(R.drawable.shape_toast_normal);
            }
            setText(message);
        }
        mToast.show();
        // Each call schedules a cancel 800 ms later, so the toast disappears well before the usual
        // short duration ends.
        mHandler.postDelayed(cancelToast, 800);
    }

    private static TextView mCenterTv;
    private static Toast mCenterToast;

    /**
     * The duration is applied only when the toast is first created; later calls reuse it, so a 500
     * passed after an earlier 50 has no effect.
     */
    public static void showCenterToast(Context context, String message, int duration) {
        if (mCenterToast == null) {
            mCenterToast = new Toast(context);
            View view = LayoutInflater.from(context).inflate(R.layout.toast_center, null);
            mCenterTv = (TextView) view.findViewById(R.id.toast_center_tv);
            mCenterToast.setView(view);
            mCenterToast.setDuration(duration);
            mCenterToast.setGravity(Gravity.CENTER, 0, 0);
        }
        mCenterTv.setText(message);
        mCenterToast.show();
    }

    public static void showBigToast(Context context, String message, int duration, int type) {

        Toast toast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.toast_result, null);
        toast.setView(view);
        toast.setDuration(duration);
        TextView tv = (TextView) view.findViewById(R.id.toast_tv);
        tv.setText(message);
        ImageView img = (ImageView) view.findViewById(R.id.toast_img);
        // Type 0 selects image level 0 and every other type selects level 1; the toast is placed
        // 40 px below center.
        if (type == 0) {
            img.setImageLevel(0);
        } else {
            img.setImageLevel(1);
        }
        toast.setGravity(Gravity.CENTER, 0, 40);
        toast.show();
    }

    /**
     * Uses the tv set by showTypeToast's first call; before that call it is null.
     */
    public static void setText(String message) {
        tv.setText(message);
    }
}
