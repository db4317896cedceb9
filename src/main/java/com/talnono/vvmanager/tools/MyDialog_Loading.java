/*
 * Loading dialog holding a spinner image. startLoading shows it and starts the rotation animation
 * kept in MyApplication; stopLoading clears the animation and dismisses the dialog.
 */
package com.talnono.vvmanager.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;

public class MyDialog_Loading extends Dialog {

    private ImageView mImg;
        /**
         * When true, the back key is consumed, so only stopLoading can close the dialog; outside
         * touches never cancel it either way.
         */
        private boolean isLook;
        public MyDialog_Loading(Context context, boolean isLook) {
            super(context, R.style.dialog_register_login);
            this.isLook = isLook;
            iniViews(context);
            setCanceledOnTouchOutside(false);
        }

        private void iniViews(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            mImg = (ImageView) view.findViewById(R.id.spinnerImageView);
            setContentView(view);
            setOnKeyListener(new OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && isLook) {
                        return true;
                    }
                    return false;
                }
            });
        }

        /**
         * 显示加载dialog并开始动画
         * @param isHaveText 是否显示加载图标
         */

        public void startLoading(boolean isHaveText) {
            // The flag toggles the spinner image itself: false hides it with GONE, yet the
            // animation is still started and the dialog is still shown.
            if(isHaveText) {
                mImg.setVisibility(View.VISIBLE);
            }else{
                mImg.setVisibility(View.GONE);
            }
            // The animation object is read from a static field of MyApplication, so it must be set
            // before the first startLoading.
            mImg.startAnimation(MyApplication.mRoate);
            show();
        }

        /**
         * 停止动画和dialog
         */

        public void stopLoading() {
            // Reverses startLoading in the opposite order: the animation is cleared from the
            // image, then the dialog is dismissed.
            mImg.clearAnimation();
            dismiss();
        }
}
