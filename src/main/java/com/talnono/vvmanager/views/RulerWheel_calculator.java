/*
 * Horizontal ruler that draws ticks and percentage labels around the view's centre and changes an
 * integer value as it is dragged. Touches go to a WheelHorizontalScroller, whose callbacks in
 * scrollingListener drive doScroll. Pixel distances add to scrollingOffset; each whole tick
 * spacing (mLineDivder) moves mCurrValue by one, and the remainder shifts the drawn ticks. When
 * scrolling settles, onJustify snaps to a tick and thatExceed springs back if the value left
 * 1..mMaxValue. setMode sets spacing, range and label multiplier together, then scrolls toward 0.
 */
package com.talnono.vvmanager.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talnono.vvmanager.R;

/**
 * 轮尺,可定制轮尺类型
 */
public class RulerWheel_calculator extends View {

	/**
	 * As mModType, modulus 1 sends every value into the long-tick branch, so only multiples of 5
	 * are drawn.
	 */
	public static final int MOD_TYPE_HALF = 1;

	/**
	 * As mModType, multiples of 5 get a long tick and a label, and other values a short tick.
	 */
	public static final int MOD_TYPE_SCALE = 5;

	private int mTextSize = 24;
	/**
	 * Value drawn at the view's centre. While dragging it can go below 1 or above mMaxValue until
	 * thatExceed springs it back.
	 */
	private int mCurrValue = 1;

	private int mModType = MOD_TYPE_SCALE;

	private int mLineHeighMax;
	private int mLineHeighMid;
	private int mLineHeighMin;

	/**
	 * Pixel spacing between ticks, and the drag distance that changes mCurrValue by one.
	 */
	private int mLineDivder = 30;

	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private WheelHorizontalScroller scroller;

	private boolean isScrollingPerformed;
	/**
	 * Pixel remainder of the drag not yet turned into value steps; it shifts every tick.
	 */
	private int scrollingOffset;

	/**
	 * Largest value drawn, and the upper bound that thatExceed restores.
	 */
	private int mMaxValue;

	/** Scrolling listener */
	private OnWheelScrollListener onWheelListener;

	/**
	 * Touch point at ACTION_DOWN, compared on each move to tell horizontal drags from vertical
	 * ones.
	 */
	private float mDownFocusX, mDownFocusY;

	/**
	 * Set once per gesture after the parent is asked not to intercept; cleared on up or cancel.
	 */
	private boolean isDisallowIntercept;
	/**
	 * When false, no labels are drawn.
	 */
	private boolean isScaleValue;

	private Context context;

	/**
	 * Multiplier for the labels: label text is labelMultiplier * value followed by "%".
	 */
	private int labelMultiplier = 1;

	/**
	 * Half of the des passed to setDes; it scales only mTextSize.
	 */
	private float simpleSize = 1;

	public RulerWheel_calculator(Context context) {
		this(context, null);
	}

	public RulerWheel_calculator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RulerWheel_calculator(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Field initialisers run before this body, so scrollingListener already exists when the
		// scroller receives it.
		scroller = new WheelHorizontalScroller(context, scrollingListener);
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RulerWheel);
		int scaleWidth = mTypedArray.getDimensionPixelSize(
				R.styleable.RulerWheel_rulerScaleWidth, 2);
		linePaint.setStrokeWidth(scaleWidth);
		linePaint.setColor(Color.parseColor("#C2C5CD"));
		mTextSize = mTypedArray.getInteger(R.styleable.RulerWheel_rulerTextSize,
				24);
		// Attribute defaults are value 0, maximum 99, text size 24 and labels on.
		mCurrValue = mTypedArray.getInteger(
				R.styleable.RulerWheel_rulerWheelCurrValue, 0);
		mMaxValue = mTypedArray.getInteger(
				R.styleable.RulerWheel_rulerWheelMaxValue, 99);

		isScaleValue = mTypedArray.getBoolean(
				R.styleable.RulerWheel_rulerWheelValueEnableScale, true);
		textPaint.setTextSize(mTextSize);
		textPaint.setColor(Color.parseColor("#77000000"));
		textPaint.setTextAlign(Paint.Align.CENTER);
		mTypedArray.recycle();

		// The final stroke width is 4, replacing the rulerScaleWidth read above.
		linePaint.setStrokeWidth(4);
	}

	public void setMode(int type) {
		// Types below 3 give 80 px ticks over 0..12 with labels 1x; others give 20 px ticks over
		// 0..5000 with labels 100x. obtainLineDivder must run before setValue, which scrolls from
		// the current value to currValue by mLineDivder a step.
		if (type < 3) {
			mModType = MOD_TYPE_HALF;
			obtainLineDivder(0);
			labelMultiplier = 1;
			setValue(0, 12);
		} else {
			mModType = MOD_TYPE_SCALE;
			labelMultiplier = 100;
			obtainLineDivder(0);
			setValue(0, 5000);
		}
	}

	/**
	 * Example: des 3 gives simpleSize 1.5 and a 36 px label size, which reaches textPaint in the
	 * next onDraw.
	 */
	public void setDes(float des) {
		this.simpleSize = des / 2;
		mTextSize = (int) (24 * simpleSize);
		invalidate();
	}

	public void setValue(int currValue, int maxValue) {

		// A negative maximum becomes 14 and a negative value becomes 0. The scroller is then asked
		// to move by the value difference times mLineDivder, so the value changes through
		// scrolling rather than directly.
		if (maxValue < 0) {
			maxValue = 14;
		}

		if (currValue < 0) {
			currValue = 0;
		}

		mMaxValue = maxValue;
		invalidate();
		scroller.scroll((currValue - mCurrValue) * mLineDivder, 0);
	}

	private void obtainLineDivder(int type) {
		// The spacing follows the mModType set before the call: 80 px for MOD_TYPE_HALF, 20 px
		// otherwise.
		if (mModType == MOD_TYPE_HALF) {
			mLineDivder = 80;
		} else {
			mLineDivder = 20;
		}
	}

	/**
	 * Stores one less than the argument, without scrolling; the next draw centres on the new
	 * value.
	 */
	public void setCurrentValue(int currValue) {
		mCurrValue = currValue - 1;
		invalidate();
	}

	public interface OnChoseItem {
		void onChoseItem();
	}

	/**
	 * Listener kept by setOnChoseListener.
	 */
	OnChoseItem itemChose;

	/**
	 * Starts a spring-back scroll when the value is below 1 or above mMaxValue, and reports
	 * whether it did. Example with spacing 20: value -2 gives offSet -60 and a scroll of 60; value
	 * 105 with maximum 99 gives offSet 120 and a scroll of -120. scrollingOffset is zeroed first
	 * so that the spring-back starts from an exact tick.
	 */
	private boolean thatExceed() {
		int offSet = 0;
		if (mCurrValue < 1) {
			offSet = (mCurrValue - 1) * mLineDivder;
		} else if (mCurrValue > mMaxValue) {
			offSet = (mCurrValue - mMaxValue) * mLineDivder;
		}
		if (offSet != 0) {
			scrollingOffset = 0;
			scroller.scroll(-offSet, 100);
			return true;
		}
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(width, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zero size leaves the line heights unchanged, so onDraw keeps skipping until a real
		// size arrives.
		if (w == 0 || h == 0) {
			return;
		}
		int rHeight = h - getPaddingTop() - getPaddingBottom();
		// Example: 180 px of inner height gives 20 and 9.
		mLineHeighMax = rHeight / 9;
		mLineHeighMin = rHeight / 20;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until onSizeChanged has set a non-zero minimum line height, which needs
		// at least 20 px of inner height.
		if (mLineHeighMin == 0)
			return;
		int rWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float unitWidth = rWidth / 480;
		textPaint.setTextSize(mTextSize);
		int rHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Top of a mLineHeighMax-tall line centred in the padded area.
		int ry = getPaddingTop() + (rHeight - mLineHeighMax) / 2;

		drawScaleLine(canvas, rWidth, rHeight, ry);
	}

	/** 底线 */
	private void drawButtomLine(Canvas canvas, int rWidth, int rHeight) {
		linePaint.setColor(Color.parseColor("#DDDDDD"));
		canvas.drawLine(0, getHeight() - getPaddingBottom(), rWidth,
				getHeight() - getPaddingBottom(), linePaint);
	}

	/** 滚动 */
	private void doScroll(int delta) {
		// Example with spacing 20: offset 0 plus delta 45 gives count 2, so the value drops by 2
		// and 5 px remain. A delta of -25 gives count -1 (integer division truncates toward zero),
		// so the value rises by 1 and -5 px remain. A positive scroll distance therefore lowers
		// the value.
		scrollingOffset += delta;

		int count = scrollingOffset / mLineDivder;

		if (count != 0) {
			// Listeners get both values clamped to 0..mMaxValue, even while the raw value is out
			// of range.
			int oldValue = Math.min(Math.max(0, mCurrValue), mMaxValue);
			mCurrValue -= count;
			scrollingOffset -= mLineDivder * count;

			if (onWheelListener != null) {
				onWheelListener.onChanged(this, oldValue,
						Math.min(Math.max(0, mCurrValue), mMaxValue));
			}
		}
		invalidate();
	}

	/** 刻尺 */
	private void drawScaleLine(Canvas canvas, int rWidth, int rHeight, int ry) {
		// 判断能够画出线的个数
		int halfCount = (int) Math.ceil(rWidth / mLineDivder) + 1;

		// halfCount covers the inner width on each side: 400 px at 20 px spacing gives 21 ticks
		// per side.
		int distanceX = scrollingOffset;

		// 从屏幕中间往右边画
		int currValue = mCurrValue;
		linePaint.setColor(Color.parseColor("#DDDDDD"));
		for (int i = 0; i < halfCount; i++) {
			// Each pass draws value currValue + i to the right and currValue - i to the left.
			// Example with width 480, spacing 20 and offset 7, at i = 2: the value plus 2 lands at
			// x 287 and the value minus 2 at x 207.
			float xPosition = mLineDivder * i + distanceX + getWidth() / 2;
			int calculateFenduan = currValue + i;
			// Values outside 0..mMaxValue leave a gap at the ends of the ruler.
			if (xPosition <= rWidth && calculateFenduan >= 0
					&& calculateFenduan <= mMaxValue) {
				int calculateFenduanBefore = calculateFenduan;
				// 这边判断需要绘制的是大线还是小线
				if (calculateFenduanBefore % mModType == 0) {
					if (calculateFenduanBefore % 5 == 0) {
						// Value 0 gets neither a label nor a long tick. The label is
						// labelMultiplier times the value plus "%", so 25 in scale mode reads
						// "2500%".
						if (isScaleValue && calculateFenduan != 0) {
							textPaint.setColor(ContextCompat.getColor(context,
									R.color.colorTop));
							canvas.drawText(String.valueOf(labelMultiplier
									* calculateFenduan) + "%", xPosition,
									getHeight() * 5 / 6, textPaint);
						}
						if (calculateFenduan != 0) {
							linePaint.setColor(ContextCompat.getColor(context,
									R.color.colorTop));
							canvas.drawLine(xPosition, 0, xPosition,
									getHeight() * 2 / 3, linePaint);
						}
					}
				} else {
					// Short tick from half height down to two thirds of the height, less the
					// bottom padding.
					linePaint.setColor(Color.parseColor("#C2C5CD"));
					canvas.drawLine(xPosition, getHeight() / 2, xPosition,
							getHeight() * 2 / 3 - getPaddingBottom(), linePaint);
				}
			}
			xPosition = distanceX - mLineDivder * i + getWidth() / 2;
			calculateFenduan = currValue - i;
			if (xPosition > getPaddingLeft() && calculateFenduan >= 0
					&& calculateFenduan <= mMaxValue) {
				int calculateFenduanBefore = calculateFenduan;
				// 这边判断需要绘制的是大线还是小线
				if (calculateFenduanBefore % mModType == 0) {
					// Under MOD_TYPE_HALF every left-side value lands in this branch and draws
					// nothing.
					if (mModType == MOD_TYPE_HALF) {

					} else if (mModType == MOD_TYPE_SCALE) {
						if (calculateFenduan % 5 == 0) {
							if (isScaleValue && calculateFenduan!=0) {
								// Left-side labels keep whatever colour textPaint was given last.
								canvas.drawText(
										String.valueOf(labelMultiplier * calculateFenduan)
												+ "%", xPosition,
										getHeight() * 5 / 6, textPaint);
							}
							if (calculateFenduan != 0) {
								linePaint.setColor(ContextCompat.getColor(
										context, R.color.colorTop));
								canvas.drawLine(xPosition, 0, xPosition,
										getHeight() * 2 / 3, linePaint);
							}
						}
					}
				} else {
					linePaint.setColor(Color.parseColor("#C2C5CD"));
					canvas.drawLine(xPosition, getHeight() / 2, xPosition,
							getHeight() * 2 / 3 - getPaddingBottom(), linePaint);
				}
			}
		}
	}

	/** 中间线 */
	private void drawMiddleLine(Canvas canvas, int rWidth, int rHeight) {
		// MOD_TYPE_SCALE (5) takes the first colour, and MOD_TYPE_HALF takes black.
		if (mModType > 3) {
			linePaint.setColor(Color.parseColor("#FFA972"));
			canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight()
					- getPaddingBottom(), linePaint);
		} else {
			linePaint.setColor(Color.BLACK);
			canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight()
					- getPaddingBottom(), linePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled ruler still consumes touches but ignores them.
		if (isEnabled()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownFocusX = event.getX();
				mDownFocusY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Once the drag is more horizontal than vertical, the parent is asked not to
				// intercept, so an enclosing scroll container does not take the gesture.
				if (!isDisallowIntercept
						&& Math.abs(event.getY() - mDownFocusY) < Math
								.abs(event.getX() - mDownFocusX)) {
					// 记录 已请求 不拦截事件
					isDisallowIntercept = true;
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Interception is released at the end of the gesture so that the next gesture
				// starts fresh.
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				isDisallowIntercept = false;
				break;
			}
			// Every event goes to the scroller, which turns it into the callbacks in
			// scrollingListener.
			return scroller.onTouchEvent(event);
		}
		return true;
	}

	/** Scrolling listener interface */
	public interface OnWheelScrollListener {

		void onScrollingStarted(RulerWheel_calculator wheel);

		void onScrollingFinished(RulerWheel_calculator wheel);

		/**
		 * @param oldValue
		 *            旧值
		 * @param newValue
		 *            新值
		 */
		void onChanged(RulerWheel_calculator wheel, int oldValue, int newValue);

	}

	public void setScrollingListener(OnWheelScrollListener onWheelListener) {
		this.onWheelListener = onWheelListener;
	}

	public void removeScrollingListener() {
		this.onWheelListener = null;
	}

	/** Notifies listeners about changing item while scrolling */
	protected void notifyScrollingListeners(int oleValue, int newValue) {
		onWheelListener.onChanged(this, oleValue, newValue);
	}

	/** Notifies listeners about starting scrolling */
	private void notifyScrollingListenersAboutStart() {
		if (onWheelListener != null) {
			onWheelListener.onScrollingStarted(this);
		}
	}

	/** Notifies listeners about ending scrolling */
	private void notifyScrollingListenersAboutEnd() {
		if (onWheelListener != null) {
			onWheelListener.onScrollingFinished(this);
		}
	}

	/** 滚动回调事件 */
	WheelHorizontalScroller.ScrollingListener scrollingListener = new WheelHorizontalScroller.ScrollingListener() {
		@Override
		public void onStarted() {
			// Marks a scroll so that onFinished reports its end once.
			isScrollingPerformed = true;
			notifyScrollingListenersAboutStart();
		}

		@Override
		public void onScroll(int distance) {
			doScroll(distance);
		}

		@Override
		public void onFinished() {
			// If a spring-back started, the end handling waits for that scroll's own finish.
			if (thatExceed()) {
				return;
			}
			if (isScrollingPerformed) {
				notifyScrollingListenersAboutEnd();
				isScrollingPerformed = false;
			}

			// Drops any sub-tick remainder so that the ticks line up with the value.
			scrollingOffset = 0;
			invalidate();
		}

		@Override
		public void onJustify() {
			if (thatExceed()) {
				return;
			}
			// Offsets of 1 px or less are left alone. Otherwise the scroller is asked to move by
			// the shorter distance to a tick: with spacing 20, an offset of 13 requests -7, 6
			// requests 6, and -13 requests 7.
			if (Math.abs(scrollingOffset) > 1) {
				if (scrollingOffset < -mLineDivder / 2) {
					scroller.scroll(mLineDivder + scrollingOffset, 0);
				} else if (scrollingOffset > mLineDivder / 2) {
					scroller.scroll(scrollingOffset - mLineDivder, 0);
				} else {
					scroller.scroll(scrollingOffset, 0);
				}
			}
		}
	};

	public void setOnChoseListener(OnChoseItem itemChose) {
		this.itemChose = itemChose;
	}

}
