/*
 * Takes a 3x3 pattern lock input: it records a first pattern and then checks a second drawing
 * against it. Touch moves add the cells under the finger to Mlist in order. On release, checkedPwd
 * turns them into a digit string and reports it, and 300 ms later the handler clears or keeps the
 * pattern. The flags second and juge drive both this logic and which of four looks onDraw uses.
 */
package com.talnono.vvmanager.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talnono.vvmanager.entity.Item;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DrawAllocation")
public class MyView extends View {

	public static final String BULE="#ffcc00";
	Paint MyPaint;
	boolean[][] isChecked = new boolean[3][3];
	int viewWidth;
	int rs;
	Item[][] item = new Item[3][3];
	List<Item> Mlist = new ArrayList<Item>();
	/**
	 * False while the first pattern is being recorded; true once one is stored, either by a valid
	 * first entry or by settingPwd.
	 */
	private boolean second = false;
	/**
	 * Set once an attempt has been judged. It blocks a repeat confirmation check and selects the
	 * finished look in onDraw.
	 */
	private boolean juge = false;
	float currentX, currentY;
	private String pwd;
	Item curentItem;
	public static final int ERROR_LENGHT=1;
	public static final int RIGHT_LENGHT=2;
	public static final int ERROR_SECOND=3;
	public static final int RIGHT_SECOND=4;
	private float simpleSize=1;

	public MyView(Context context) {
		super(context);
		init();
	}
	public MyView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	public MyView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	Intents intents;

	/**
	 * Uses the constructing thread's Looper. ERROR_LENGHT discards the attempt, and RIGHT_LENGHT
	 * also switches to confirmation mode. Any other value, such as the 0 sent after a matching
	 * confirmation, leaves the pattern on screen.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == ERROR_LENGHT) {
				Mlist.clear();
				juge = false;
				isChecked = new boolean[3][3];
				invalidate();
			} else if (msg.what == RIGHT_LENGHT) {
				second = true;
				Mlist.clear();
				juge = false;
				isChecked = new boolean[3][3];
				invalidate();
			}
			return false;
		}
	});

	private void init() {
		MyPaint = new Paint();
		MyPaint.setAntiAlias(true);
		DisplayMetrics dm = new DisplayMetrics();
		// The context must be an Activity, or this cast throws ClassCastException.
		Activity aty = (Activity) getContext();
		aty.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		viewWidth = screenWidth;
		simpleSize=viewWidth/480;
		// For a 480 px wide screen, AVG = 60, R = 40 and r = 13, so cell centres fall at x 120,
		// 240, 360 and y 60, 180, 300.
		int AVG = viewWidth / 8;
		int R = AVG * 2 / 3;
		int r = R / 3;
		rs=r;
		for (int i = 0; i < item.length; i++) {
			int rowY = AVG + i * 2 * AVG;
			for (int j = 0; j < item[i].length; j++) {
				item[i][j] = new Item(R, j * 2 * AVG + AVG + AVG, rowY, r,
						false, i * 3 + j + 1);
				isChecked[i][j] = false;
			}
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = viewWidth;
		params.height = viewWidth;
		setLayoutParams(params);
	}

	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Down selects nothing; a cell joins the pattern only when a MOVE event lands inside it.
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < item.length; i++) {
				for (int j = 0; j < item[i].length; j++) {

					if (IsInner(event, item[i][j].getOutX(),
							item[i][j].getOutY(), item[i][j].getOutR())) {
						// Each cell is added at most once, so crossing it again doesn't change the
						// pattern.
						if (!Mlist.contains(item[i][j])) {
							Mlist.add(item[i][j]);
							isChecked[i][j] = true;
							curentItem = item[i][j];
							item[i][j].setChecked(true);
						} else {
							isChecked[i][j] = false;
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Mlist isn't cleared here; the pattern stays until the delayed handler message
			// arrives.
			checkedPwd();
			curentItem = null;
			break;
		}
		// Recorded for every action so the trailing line follows the finger; returning true keeps
		// the rest of the gesture coming to this view.
		currentX = event.getX();
		currentY = event.getY();
		invalidate();
		return true;
	}


	/**
	 * Stores a known pattern and goes straight to confirmation, so the next drawing is compared
	 * with pwd instead of being recorded.
	 */
	public void settingPwd(String pwd) {
		this.pwd = pwd;
		second = true;
	}

	public void reset() {
		pwd = "";
		second = false;
		juge = false;
		Mlist.clear();
		invalidate();
	}

	/*
	 * 检验密码是否正确，同时返回结果。
	 */
	private void checkedPwd() {
		Message msg = new Message();
		if (Mlist.size() > 0) {
			// Cells 1, 5, 9 touched in that order give "159".
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < Mlist.size(); i++) {
				sb.append(Mlist.get(i).getNumber() + "");
			}
			// The callback gets the raw string on every release with at least one cell, before any
			// length or match check.
			if (intents!=null) {
				intents.turnIntent(sb.toString());
			}
			if (!second) {
				// 第一次输入;
				if (Mlist.size() >= 4) {
					second = false;
					juge = true;
					pwd = sb.toString();
					msg.what = RIGHT_LENGHT;
				} else {
					second = false;
					juge = true;
					msg.what = ERROR_LENGHT;
				}
			} else {
				// 第二次输入
				if (!juge) {
					if (!pwd.equals(sb.toString())) {
						juge = true;
						invalidate();
						msg.what = ERROR_LENGHT;
					}
				}
			}
		}
		// Sent even when nothing was checked; the 300 ms delay keeps the finished pattern visible
		// before the handler acts.
		handler.sendMessageDelayed(msg, 300);
	}
	private void MyToase(String text){
		Toast myToast = null;
		if(myToast==null){
			myToast = Toast.makeText(getContext(), text, Toast.LENGTH_LONG);
		}else{
			myToast.setText(text);
		}
		myToast.show();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.parseColor("#FFFFFF"));
		MyPaint.setColor(Color.parseColor("#D5DBE8"));
		for (int i = 0; i < item.length; i++) {
			for (int j = 0; j < item[i].length; j++) {
				canvas.drawCircle(item[i][j].getOutX(), item[i][j].getOutY(),
						item[i][j].getInR(), MyPaint);
			}

		}
		// A first entry in progress is drawn as a yellow path with a line to the finger.
		if (!second && !juge) {
			Path path = new Path();
			MyPaint.setColor(Color.parseColor("#ffcc00"));
			MyPaint.setStrokeWidth(3);
			MyPaint.setStyle(Paint.Style.STROKE);
			if (Mlist.size() >= 2) {
				path.moveTo(Mlist.get(0).getOutX(), Mlist.get(0).getOutY());
				for (int i = 1; i < Mlist.size(); i++) {
					path.lineTo(Mlist.get(i).getOutX(), Mlist.get(i).getOutY());
				}
			}
			canvas.drawPath(path, MyPaint);
			if (Mlist.size() > 0) {
				MyPaint.setColor(Color.parseColor("#ffcc00"));
				canvas.drawLine(Mlist.get(Mlist.size() - 1).getOutX(),
						Mlist.get(Mlist.size() - 1).getOutY(), currentX,
						currentY, MyPaint);
			}
			MyPaint.setStyle(Paint.Style.FILL);
			// Each selected cell is three discs: a coloured outer one, a white one 3 px smaller
			// and a coloured inner one, which leaves a ring around a dot.
			for (int i = 0; i < Mlist.size(); i++) {
				MyPaint.setColor(Color.parseColor("#ffcc00"));
				canvas.drawCircle(Mlist.get(i).getOutX(), Mlist.get(i).getOutY(),
						Mlist.get(i).getOutR(), MyPaint);
				MyPaint.setColor(Color.parseColor("#FFFFFF"));
				canvas.drawCircle(Mlist.get(i).getOutX(), Mlist.get(i).getOutY(),
						Mlist.get(i).getOutR()-3, MyPaint);
				MyPaint.setColor(Color.parseColor("#ffcc00"));
				canvas.drawCircle(Mlist.get(i).getOutX(), Mlist.get(i).getOutY(),
						Mlist.get(i).getInR(), MyPaint);
			}
		} else if (second && juge) {
			// A failed confirmation is drawn in red, without the line to the finger.
			Path path = new Path();
			MyPaint.setStrokeWidth(3);
			MyPaint.setColor(Color.parseColor("#D93639"));
			MyPaint.setStyle(Paint.Style.STROKE);
			if (Mlist.size() >= 2) {
				path.moveTo(Mlist.get(0).getOutX(), Mlist.get(0).getOutY());
				for (int i = 1; i < Mlist.size(); i++) {
					path.lineTo(Mlist.get(i).getOutX(), Mlist.get(i).getOutY());
				}
			}
			canvas.drawPath(path, MyPaint);
			MyPaint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < Mlist.size(); i++) {
				canvas.drawCircle(Mlist.get(i).getOutX(),
						Mlist.get(i).getOutY(), Mlist.get(i).getOutR(), MyPaint);
				MyPaint.setColor(Color.parseColor("#FFFFFF"));
				canvas.drawCircle(Mlist.get(i).getOutX(), Mlist.get(i).getOutY(),
						Mlist.get(i).getOutR()-3, MyPaint);
				MyPaint.setColor(Color.parseColor("#FF3959"));
				canvas.drawCircle(Mlist.get(i).getOutX(), Mlist.get(i).getOutY(),
						Mlist.get(i).getInR(), MyPaint);
			}
			// Cleared after one draw, so a redraw before the handler clears the list shows the
			// normal confirmation look.
			juge = false;
		} else if (!second && juge) {
			// A judged first entry waiting for the handler is drawn yellow, without the line to
			// the finger.
			Path path = new Path();
			MyPaint.setColor(Color.parseColor("#ffcc00"));
			MyPaint.setStrokeWidth(3);
			MyPaint.setStrokeWidth(3);
			MyPaint.setStyle(Paint.Style.STROKE);

			if (Mlist.size() >= 2) {
				path.moveTo(Mlist.get(0).getOutX(), Mlist.get(0).getOutY());
				for (int i = 1; i < Mlist.size(); i++) {
					path.lineTo(Mlist.get(i).getOutX(), Mlist.get(i).getOutY());
				}
			}
			canvas.drawPath(path, MyPaint);
			MyPaint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < Mlist.size(); i++) {
				MyPaint.setColor(Color.parseColor("#ffcc00"));
				canvas.drawCircle(Mlist.get(i).getOutX(),
						Mlist.get(i).getOutY(), Mlist.get(i).getOutR(), MyPaint);
				MyPaint.setColor(Color.parseColor("#FFFFFF"));
				canvas.drawCircle(Mlist.get(i).getOutX(), Mlist.get(i).getOutY(),
						Mlist.get(i).getOutR()-3, MyPaint);
				MyPaint.setColor(Color.parseColor("#ffcc00"));
				canvas.drawCircle(Mlist.get(i).getOutX(),
						Mlist.get(i).getOutY(), Mlist.get(i).getInR(), MyPaint);
			}

		} else if (second && !juge) {
			// A confirmation in progress, or a matched one left on screen, is drawn yellow with
			// the trailing line.
			Path path = new Path();
			MyPaint.setColor(Color.parseColor("#ffcc00"));
			MyPaint.setStrokeWidth(3);
			MyPaint.setStyle(Paint.Style.STROKE);

			if (Mlist.size() >= 2) {
				path.moveTo(Mlist.get(0).getOutX(), Mlist.get(0).getOutY());
				for (int i = 1; i < Mlist.size(); i++) {
					path.lineTo(Mlist.get(i).getOutX(), Mlist.get(i).getOutY());
				}
			}
			canvas.drawPath(path, MyPaint);
			if (Mlist.size() > 0) {
				MyPaint.setStrokeWidth(3);
				canvas.drawLine(Mlist.get(Mlist.size() - 1).getOutX(),
						Mlist.get(Mlist.size() - 1).getOutY(), currentX,
						currentY, MyPaint);
			}
			MyPaint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < Mlist.size(); i++) {
				MyPaint.setColor(Color.parseColor("#ffcc00"));
				canvas.drawCircle(Mlist.get(i).getOutX(), Mlist.get(i).getOutY(),
						Mlist.get(i).getOutR(), MyPaint);
				MyPaint.setColor(Color.parseColor("#FFFFFF"));
				canvas.drawCircle(Mlist.get(i).getOutX(), Mlist.get(i).getOutY(),
						Mlist.get(i).getOutR()-3, MyPaint);
				MyPaint.setColor(Color.parseColor("#ffcc00"));
				canvas.drawCircle(Mlist.get(i).getOutX(), Mlist.get(i).getOutY(),
						Mlist.get(i).getInR(), MyPaint);
			}

		}
		}

	public boolean IsInner(MotionEvent event, float centerX, float centerY, float radius) {
		int nowX = (int) event.getX();
		int nowY = (int) event.getY();
		// The touch point is truncated to whole pixels and the distance must be strictly less than
		// the radius. With centre (120, 60) and radius 40, a touch at (150, 90) is about 42.4 away
		// and misses.
		if (radius > Math.hypot(nowX - centerX, nowY - centerY)) {
			return true;
		}

		return false;
	}


	/**
	 * With no callback set, patterns are only checked inside the view.
	 */
	public void turnActivity(Intents intents) {
		this.intents = intents;
	}

	public interface Intents {
		public void turnIntent(String str);
	}
}
