/*
 * Shows a one-button tip dialog that can only be closed by its confirm button, and then runs the
 * caller's action.
 */
package com.talnono.vvmanager.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talnono.vvmanager.R;

public class MyDialogTools {
    /**
     * Replaced on each call; the click and key listeners read this field when an event arrives, so
     * they act on the dialog from the latest call.
     */
    private static Dialog mDialog = null;

    public interface CilickSure {
        void sure();
    }

    private static TextView tv;
    private static View mBtn;

    public static void showDialogSingleReturn(Context context, String text, final CilickSure mSure) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_single_tips, null);
        mDialog = new Dialog(context, R.style.dialog);
        mDialog.setCanceledOnTouchOutside(false);

        tv = (TextView) view.findViewById(R.id.dialog_tv);

        mBtn = view.findViewById(R.id.dialog_sure);
        //点击确定的时候
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed first, so the action, which may exit the app, runs with the dialog
                // already closed.
                mDialog.dismiss();
                mSure.sure();
            }
        });

        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Back is swallowed while the dialog is showing and outside touches are off, so
                // the button is the only way out.
                if (i == KeyEvent.KEYCODE_BACK && mDialog.isShowing()) {
                    return true;
                }
                return false;
            }
        });
        tv.setText(text);
        mDialog.setContentView(view);
        mDialog.show();
    }
}
