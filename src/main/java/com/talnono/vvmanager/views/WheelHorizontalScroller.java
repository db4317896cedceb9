package com.talnono.vvmanager.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

/**
 * Horizontal scroller behind RulerWheel_calculator. Drags and flings are reported as pixel steps
 * through ScrollingListener.onScroll (positive = towards the right); when the motion stops the
 * listener is asked to justify (snap), and then told that scrolling has finished.
 */
public class WheelHorizontalScroller {

    public interface ScrollingListener {
        /**
         * A drag, fling or programmatic scroll has started.
         */
        void onStarted();

        /**
         * The content moved by distance pixels since the last call.
         */
        void onScroll(int distance);

        /**
         * All motion, including the snap, has ended.
         */
        void onFinished();

        /**
         * The motion has stopped between two positions; the listener may snap with scroll().
         */
        void onJustify();
    }

    /** Duration of a scroll() given a time of 0, in ms. */
    private static final int SCROLLING_DURATION = 400;
    /** Time between two animation steps, in ms. */
    private static final int FRAME_DELAY = 10;

    private static final int MESSAGE_SCROLL = 0;
    private static final int MESSAGE_JUSTIFY = 1;

    private final ScrollingListener listener;
    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    private int lastScrollX;
    private float lastTouchedX;
    private boolean isScrollingPerformed;

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Drags are reported from onTouchEvent itself.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastScrollX = 0;
            // The velocity is negated because deltas are taken as last minus current. Bounds of
            // half of MAX_VALUE leave the fling practically unbounded without overflowing.
            scroller.fling(0, 0, (int) -velocityX, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
            setNextMessage(MESSAGE_SCROLL);
            return true;
        }
    };

    /**
     * Steps the running animation. A finished scroll is followed by a justify pass, and a
     * finished justify pass ends the scrolling.
     */
    private final Handler animationHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            scroller.computeScrollOffset();
            int currX = scroller.getCurrX();
            // Example: scroll(100, 0) moves currX from 0 to 100, and the deltas add up to -100.
            int delta = lastScrollX - currX;
            lastScrollX = currX;
            if (delta != 0) {
                listener.onScroll(delta);
            }
            // Forced to finish on reaching the final X, so the next branch acts on this frame and
            // not at the end of the duration.
            if (currX == scroller.getFinalX()) {
                scroller.forceFinished(true);
            }
            if (!scroller.isFinished()) {
                // The same message type is resent, so a justify pass stays a justify pass.
                animationHandler.sendEmptyMessageDelayed(msg.what, FRAME_DELAY);
            } else if (msg.what == MESSAGE_SCROLL) {
                justify();
            } else {
                finishScrolling();
            }
            return true;
        }
    });

    public WheelHorizontalScroller(Context context, ScrollingListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);
    }

    /**
     * Animates a scroll; the listener gets a total of -distance pixels over time ms (0 = the
     * default duration).
     */
    public void scroll(int distance, int time) {
        // Any running animation is stopped. lastScrollX is reset so the first delta is measured
        // from 0.
        scroller.forceFinished(true);
        lastScrollX = 0;
        scroller.startScroll(0, 0, distance, 0, time != 0 ? time : SCROLLING_DURATION);
        setNextMessage(MESSAGE_SCROLL);
        startScrolling();
    }

    /**
     * Feeds a touch event of the wheel view; always consumes it.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchedX = event.getX();
                scroller.forceFinished(true);
                // A finger down also drops pending frames, a pending justify included.
                clearMessages();
                break;
            case MotionEvent.ACTION_MOVE:
                // lastTouchedX moves only after a whole pixel, so sub-pixel moves add up and are
                // not lost to truncation.
                int distance = (int) (event.getX() - lastTouchedX);
                if (distance != 0) {
                    startScrolling();
                    listener.onScroll(distance);
                    lastTouchedX = event.getX();
                }
                break;
        }
        // Every event still reaches the detector. An UP that it reports handled (a fling) animates
        // instead of justifying here.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        return true;
    }

    private void setNextMessage(int message) {
        // Clearing first keeps at most one animation chain running.
        clearMessages();
        animationHandler.sendEmptyMessage(message);
    }

    private void clearMessages() {
        animationHandler.removeMessages(MESSAGE_SCROLL);
        animationHandler.removeMessages(MESSAGE_JUSTIFY);
    }

    /**
     * onJustify comes first: a scroll() it starts is then replaced by a JUSTIFY message that steps
     * the same Scroller, so the snap ends in finishScrolling. If it starts nothing, the finished
     * Scroller ends at once.
     */
    private void justify() {
        listener.onJustify();
        setNextMessage(MESSAGE_JUSTIFY);
    }

    /**
     * Together with finishScrolling, onStarted and onFinished come exactly once per motion.
     */
    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            listener.onStarted();
        }
    }

    private void finishScrolling() {
        if (isScrollingPerformed) {
            listener.onFinished();
            isScrollingPerformed = false;
        }
    }
}
