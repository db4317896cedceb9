/*
 * Draws a fixed row of 12 bar slots whose heights follow each VipGraph entry's avgprofit, plus a
 * tooltip box and date labels for one selected slot. setList stores the entries, scales text sizes
 * by des and finds the largest avgprofit, which drawButtom uses to scale bar heights. onDraw
 * recomputes the tooltip box size from the view height before each draw. Touches and
 * setCurrentIndex set a 1-based selected slot and redraw. Both constructors need an Activity
 * context.
 */
package com.talnono.vvmanager.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.VipGraph;

import java.util.List;

public class MyVipInViews extends View {
    /**
     * Entries are drawn in slot order; slots past its size show only a baseline, and entries past
     * the 12th are not drawn.
     */
    private List<VipGraph> list;
    private Context context;
    private Paint mPaint;
    int width;
    int height;
    int rantagleWidth;
    int rantagleHeight;
    DisplayMetrics dm;
    /**
     * Number of slots drawn and the upper bound for the selected slot.
     */
    public final int count = 12;
    /**
     * downX and index hold the touch x and the selected slot at ACTION_DOWN, so a drag moves the
     * selection relative to where it began.
     */
    float downX;
    int index;
    /**
     * Largest avgprofit of the list; bars are scaled so that this value reaches the tallest
     * height.
     */
    public float defaultMoney = 0f;
    /**
     * 1-based selected slot; the default, count, selects the last slot.
     */
    private int currentIndex = count;
    private int textMoneySize = 28;
    private int textMoney2Size = 22;

    private int textSize = 18;
    private int marginTop = 28;
    /**
     * Half of the des given to setList; scales text sizes, the top margin and stroke widths.
     */
    private float simpleSize = 1;

    public MyVipInViews(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MyVipInViews(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Display metrics come from the Activity's window; the cast throws ClassCastException if
        // the context is not an Activity.
        dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
    }


    /**
     * Expects a 1-based slot number; 0, or a value above the list size, draws no tooltip.
     */
    public void setCurrentIndex(int index) {
        this.currentIndex = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = getWidth();
        height = getHeight();
        // Example: height 350 gives a tooltip box 150 px wide and 67 px tall (150*9/20 rounded
        // down by integer division).
        rantagleWidth = height * 3 / 7;
        rantagleHeight = rantagleWidth * 9 / 20;

        drawButtom(canvas);

    }

    public void setList(List<VipGraph> list, float des) {
        this.list = list;
        // Each new list selects the last slot again.
        this.currentIndex = count;
        this.defaultMoney = 0f;
        // Example: des 3 gives simpleSize 1.5, so textSize 27, textMoneySize 42, textMoney2Size 33
        // and marginTop 42.
        this.simpleSize = des / 2;
        this.textSize = (int) (18 * simpleSize);
        this.textMoneySize = (int) (28 * simpleSize);
        this.textMoney2Size = (int) (22 * simpleSize);
        this.marginTop = (int) (28 * simpleSize);

        // defaultMoney is reset above, so it ends as the largest avgprofit of this list. A
        // non-numeric avgprofit throws NumberFormatException.
        for (VipGraph v :
                list) {
            float money = 0;
            if (v.getAvgprofit() != null) {
                money = Float.parseFloat(v.getAvgprofit());
            }
            if (money > defaultMoney) {
                defaultMoney = Float.parseFloat(v.getAvgprofit());
            }
        }
        invalidate();
    }

    private void drawButtom(Canvas canvas) {
        // width / 37 is integer division before it becomes a float. Each of the 12 slots takes 3
        // units (bar, then two gaps), starting one unit in, so the bars span units 1 to 35.
        float avg = width / 37;
        // Baseline of the bars; the strip below it holds the date labels.
        float startHeight = height * 5f / 6f;

        // pixels per money unit for the bar heights
        float avgColumn = (startHeight - rantagleHeight - marginTop) / defaultMoney;

        // With avgColumn, the bar of the largest entry tops out marginTop below the tooltip box's
        // bottom edge.
        if (list != null) {
            for (int i = 0; i < count; i++) {
                mPaint.setStrokeWidth(2 * simpleSize);
                mPaint.setColor(ContextCompat.getColor(context, R.color.colorBf));
                // Example with avg 20: slot 0 spans x 20 to 40, and slot 11 spans 680 to 700.
                float startX = avg * (i * 3 + 1);
                float endX = avg * (i * 3 + 2);

                // A grey baseline is drawn for every slot, even one without an entry.
                canvas.drawLine(startX, startHeight - 1 * simpleSize, endX, startHeight - 1 * simpleSize, mPaint);

                if (list.size() > i) {
                    mPaint.setColor(ContextCompat.getColor(context, R.color.colorFd));
                    VipGraph graph = list.get(i);
                    String money = graph.getAvgprofit();
                    float moneyFloat = 0;
                    if (money != null) {
                        moneyFloat = Float.parseFloat(money);
                    }
                    float column = moneyFloat * avgColumn;
                    mPaint.setStrokeWidth(avg);
                    // The stroke is avg wide and centred at startX + avg/2, so the bar fills
                    // startX to endX and rises column px from the baseline.
                    canvas.drawLine(startX + avg / 2, startHeight, startX + avg / 2, startHeight - column, mPaint);
                }

                // A selected slot past the end of the list, as the default count is for a shorter
                // list, draws no tooltip.
                if (i == currentIndex - 1 && list.size() > i) {
                    mPaint.setStrokeWidth(1);
                    mPaint.setColor(ContextCompat.getColor(context, R.color.colorE5));
                    // Vertical guide through the selected bar, from the top down to the baseline.
                    canvas.drawLine(startX + avg / 2, 0f, startX + avg / 2, startHeight, mPaint);

                    VipGraph vipGraph = list.get(i);

                    float textLength;
                    mPaint.setColor(ContextCompat.getColor(context, R.color.colorFB));

                    // If the box would not fit left of the bar centre, it is pinned 10*simpleSize
                    // from the left edge. Otherwise its right edge sits 10*simpleSize left of the
                    // bar centre. Example with simpleSize 1, avg 20 and box width 150: slot 0
                    // (centre 30) is pinned, and slot 3 (centre 210) gets a box from 50 to 200.
                    if (rantagleWidth > avg / 2 + startX) {
                        canvas.drawRect(10 * simpleSize, 0, rantagleWidth + 10 * simpleSize, rantagleHeight, mPaint);

                        mPaint.setFakeBoldText(true);
                        mPaint.setColor(ContextCompat.getColor(context, R.color.colorDark));
                        mPaint.setTextSize(textMoneySize);
                        // A missing avgprofit prints as "0.00"; the unit is placed after the
                        // measured width of the amount so that it follows the number.
                        canvas.drawText(vipGraph.getAvgprofit() == null ? "0.00" : vipGraph.getAvgprofit(), rantagleWidth / 15 + 20 * simpleSize, rantagleHeight * 2 / 5, mPaint);

                        textLength = mPaint.measureText(vipGraph.getAvgprofit() == null ? "0.00" : vipGraph.getAvgprofit());

                        mPaint.setTextSize(textSize);
                        mPaint.setFakeBoldText(false);
                        canvas.drawText("元", rantagleWidth / 16 + 23 * simpleSize + textLength, rantagleHeight * 2 / 5, mPaint);

                        mPaint.setFakeBoldText(true);
                        mPaint.setTextSize(textMoney2Size);
                        // The second row shows avglent with its unit after it, at 4/5 of the box
                        // height.
                        canvas.drawText(vipGraph.getAvglent() + "", rantagleWidth / 15 + 20 * simpleSize, rantagleHeight * 4 / 5, mPaint);
                        textLength = mPaint.measureText(vipGraph.getAvglent() + "");

                        mPaint.setTextSize(textSize);
                        mPaint.setFakeBoldText(false);
                        canvas.drawText("次", rantagleWidth / 16 + 23 * simpleSize + textLength, rantagleHeight * 4 / 5, mPaint);
                    } else {
                        canvas.drawRect(avg / 2 + startX - rantagleWidth - 10 * simpleSize, 0, avg / 2 + startX - 10 * simpleSize, rantagleHeight, mPaint);

                        mPaint.setFakeBoldText(true);
                        mPaint.setColor(ContextCompat.getColor(context, R.color.colorDark));
                        mPaint.setTextSize(textMoneySize);
                        canvas.drawText(vipGraph.getAvgprofit() == null ? "0.00" : vipGraph.getAvgprofit(), rantagleWidth / 15 + startX + avg / 2 - rantagleWidth - 10 * simpleSize, rantagleHeight * 2 / 5, mPaint);
                        textLength = mPaint.measureText(vipGraph.getAvgprofit() == null ? "0.00" : vipGraph.getAvgprofit());

                        mPaint.setTextSize(textSize);
                        mPaint.setFakeBoldText(false);
                        canvas.drawText("元", rantagleWidth / 16 + startX + avg / 2 - rantagleWidth - 5 * simpleSize + textLength, rantagleHeight * 2 / 5, mPaint);


                        mPaint.setFakeBoldText(true);
                        mPaint.setTextSize(textMoney2Size);
                        canvas.drawText(vipGraph.getAvglent() + "", rantagleWidth / 15 + startX + avg / 2 - rantagleWidth - 10 * simpleSize, rantagleHeight * 4 / 5, mPaint);
                        textLength = mPaint.measureText(vipGraph.getAvglent() + "");

                        mPaint.setTextSize(textSize);
                        mPaint.setFakeBoldText(false);
                        canvas.drawText("次", rantagleWidth / 16 + startX + avg / 2 - rantagleWidth - 5 * simpleSize + textLength, rantagleHeight * 4 / 5, mPaint);
                    }
                    String times = vipGraph.getDate();
                    float mDeltaX = mPaint.measureText(times);

                    // Date labels use 22*simpleSize and sit halfway between the bar baseline and
                    // the view bottom.
                    mPaint.setTextSize(22 * simpleSize);
                    mPaint.setColor(ContextCompat.getColor(context, R.color.colorBf));
                    // first entry selected: also show the last date at the right end
                    if (i == 0) {
                        // The right end label is the date of the list's last entry.
                        VipGraph vipGraph2 = list.get(list.size() - 1);
                        String times2 = vipGraph2.getDate();
                        float mDeltaX2 = mPaint.measureText(times2);
                        // Right-aligned at 36 units, the point where a 13th slot would start.
                        canvas.drawText(times2, avg * (count * 3) - mDeltaX2, (height - startHeight) / 2 + startHeight, mPaint);
                        canvas.drawText(times, avg, (height - startHeight) / 2 + startHeight, mPaint);
                    }
                    // last entry selected: also show the first date at the left end
                    else if (i == (count - 1)) {
                        VipGraph vipGraph2 = list.get(0);
                        String times2 = vipGraph2.getDate();
                        canvas.drawText(times2, avg, (height - startHeight) / 2 + startHeight, mPaint);
                        // The selected date is right-aligned on the last bar's centre so that it
                        // stays inside the view.
                        canvas.drawText(times, avg / 2 + startX - mDeltaX, (height - startHeight) / 2 + startHeight, mPaint);
                    } else {
                        // Other slots centre their date under the bar.
                        canvas.drawText(times, avg / 2 + startX - mDeltaX / 2, (height - startHeight) / 2 + startHeight, mPaint);
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN splits the width into count equal columns and selects the touched one,
        // 1-based. Example: width 720 gives 60 px columns, so x 130 selects slot 3.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            float avg = width / (float) count;
            currentIndex = (int) (event.getX() / avg) + 1;
            index = currentIndex;
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int avg = width / count;
            int dX = 0;
            float moveX = event.getX() - downX;
            if (moveX > 0) {
                dX = (int) (moveX / avg) + 1;
            }
            currentIndex = index + dX <= count ? index + dX : count;
            invalidate();
        }
        // Consuming every event keeps the MOVE events coming to this view.
        return true;
    }
}
