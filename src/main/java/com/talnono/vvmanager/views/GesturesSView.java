/*
 * Draws a read-only 3x3 dot grid and fills in yellow each dot whose digit appears in the string
 * given to setChecked. setChecked stores one integer per character and invalidates. onDraw then
 * lays the grid out from the view's current size, so the same pattern scales to whatever bounds
 * the view gets.
 */
package com.talnono.vvmanager.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GesturesSView extends  View{

	int r = 5;
	int avgwf = 0;
	int avghf = 0;
	int avg = 10;
	private Paint mPain;

	List<Integer> checked = new ArrayList<Integer>();
	int postion;


	public GesturesSView(Context context) {
		super(context);
		initViews();
	}

	public GesturesSView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	public GesturesSView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		mPain = new Paint();
		mPain.setAntiAlias(true);

	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int screenWidth = getWidth();
		int screenHeiht = getHeight()-r/2;
		// Spacing comes from the height. For a 200x100 view, height is 100 - 5/2 = 98 and avg =
		// 24, so centres are 34 apart and land at x 66, 100, 134 and y 20, 54, 88.
		avg = screenHeiht/4;
		int avgwf = screenWidth/2-avg-2*r;
		int avghf = screenHeiht/2-avg-2*r;
		canvas.drawColor(Color.parseColor("#FFFFFF"));
		mPain.setColor(Color.parseColor("#D5DBE8"));
		
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				canvas.drawCircle(i*(r * 2 + avg)+avgwf, j*(r * 2 + avg)+avghf+r,
						r - 1, mPain);
			}

		}
		if (checked!=null && checked.size()>0) {
			mPain.setColor(Color.parseColor("#ffcc00"));
			mPain.setStyle(Paint.Style.FILL_AND_STROKE);
			for (int i = 0; i < checked.size(); i++) {
				// Digits map row by row: 1-3 go in the top row, 4-6 in the middle and 7-9 at the
				// bottom. The column is the digit minus the first number of its row.
				if (checked.get(i)<=3) {
					canvas.drawCircle((checked.get(i)-1)*(r * 2 + avg)+avgwf, r+avghf, r, mPain);
				}else if (checked.get(i)<=6 && checked.get(i)>3) {
					canvas.drawCircle((checked.get(i)-4)*(r * 2 + avg) +avgwf,1*(r * 2 + avg)+r+avghf, r, mPain);
				}else if (checked.get(i)>6) {
					canvas.drawCircle((checked.get(i)-7)*(r * 2 + avg)+avgwf, 2*(r * 2 + avg)+avghf+r, r, mPain);
				}
				
			}
		}


	}


	public void setChecked(String pwd) {
		checked.clear();
		for (int i = 0; i < pwd.length(); i++) {
			// Every character must be a digit; any other character makes parseInt throw before
			// invalidate runs.
			checked.add(Integer.parseInt(""+pwd.charAt(i)));
		}
		invalidate();
	}

}
