/*
 * Shows a given content view in a full-screen, focusable popup with a transparent background and
 * the PopupAnimation style. The popup closes when a finger is lifted above the view whose id is
 * poplayout, unless setCancleable(false) has turned that off.
 */
package com.talnono.vvmanager.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.talnono.vvmanager.R;

@SuppressLint("ViewConstructor")
public class MyPopupwindow extends PopupWindow{

	private View mMenuViews;
	private boolean isDis = true;
	public MyPopupwindow(Context context, View mMenuView) {
		super(context);
		mMenuViews = mMenuView;
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		//设置弹出窗体的宽
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		//设置弹出窗体的高
		this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		//设置弹出窗体可点击
		this.setFocusable(true);
		//设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimation);
		//设置弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);
		//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The top edge of poplayout, measured against the content view, is the boundary; a
				// touch with a smaller y counts as outside.
				int height = mMenuViews.findViewById(R.id.poplayout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height && isDis){
						dismiss();
					}
				}
				// Returning true consumes every touch on the content view, even those that don't
				// dismiss.
				return true;
			}
		});
	}
	/*设置点击外部是否有效*/
	public void setCancleable(boolean isCancle){
		// Read on each ACTION_UP, so a change applies from the next release.
		this.isDis = isCancle;
	}
}
