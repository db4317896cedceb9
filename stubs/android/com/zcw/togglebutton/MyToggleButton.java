// Stand-in for the toggle-button library's MyToggleButton: a plain switch view drawn as a rounded
// track with a round knob. A click flips it and tells the listener; setToggleOn/setToggleOff set
// the state quietly, toggleOn/toggleOff set it and tell the listener. Off until set.
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MyToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private static final int OFF_COLOR = Color.parseColor("#DADBDA");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private int onColor = Color.parseColor("#4EBB7F");
    private boolean on;
    private OnToggleChanged listener;

    public MyToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    public void setOnColor(String color) {
        onColor = Color.parseColor(color);
        invalidate();
    }

    /** Sets the state without telling the listener. */
    public void setToggleOn() {
        setState(true);
    }

    /** Sets the state without telling the listener. */
    public void setToggleOff() {
        setState(false);
    }

    public void toggleOn() {
        setState(true);
        notifyListener();
    }

    public void toggleOff() {
        setState(false);
        notifyListener();
    }

    @Override
    public boolean performClick() {
        setState(!on);
        notifyListener();
        return super.performClick();
    }

    private void setState(boolean on) {
        this.on = on;
        invalidate();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onToggle(on);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2;
        track.set(left, top, left + w, top + h);
        paint.setColor(on ? onColor : OFF_COLOR);
        canvas.drawRoundRect(track, radius, radius, paint);
        float border = Math.max(1, h / 15);
        float cx = on ? left + w - radius : left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, radius - border, paint);
    }
}
