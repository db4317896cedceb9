package com.talnono.vvmanager.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A header laid over a RecyclerView in the same parent. Once attached it scrolls away with the
 * list: the list reserves the header's height above its first item, and the header follows that
 * space.
 */
public class RecyclerViewHeader extends RelativeLayout {
    private RecyclerView recycler;

    /**
     * Reserves the header's height above the first item.
     */
    private final RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // getHeight() is 0 before the header's first layout, so no space is reserved until the
            // layout listener invalidates the decorations.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = getHeight();
            }
        }
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            follow();
        }
    };

    private final OnLayoutChangeListener layoutListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (recycler == null) {
                return;
            }
            // Only a change of height needs new offsets. A plain move is handled by follow()
            // below.
            if (v == RecyclerViewHeader.this && bottom - top != oldBottom - oldTop) {
                // The header changed height: the reserved space must follow on the next pass.
                recycler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (recycler != null && !recycler.isComputingLayout()) {
                            recycler.invalidateItemDecorations();
                        }
                    }
                });
            }
            follow();
        }
    };

    public RecyclerViewHeader(Context context) {
        super(context);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Makes the header scroll with the given list; attaching again first detaches.
     */
    public void attachTo(RecyclerView recycler) {
        // Detaching first keeps the decoration and listeners from being added twice.
        detach();
        this.recycler = recycler;
        recycler.addItemDecoration(decoration);
        recycler.addOnScrollListener(scrollListener);
        recycler.addOnLayoutChangeListener(layoutListener);
        // The header listens to its own layout, so its height changes reach the list.
        addOnLayoutChangeListener(layoutListener);
        follow();
    }

    /**
     * Undoes attachTo: the list no longer reserves space and the header stays in place. Does
     * nothing when not attached.
     */
    public void detach() {
        if (recycler == null) {
            return;
        }
        recycler.removeItemDecoration(decoration);
        recycler.removeOnScrollListener(scrollListener);
        recycler.removeOnLayoutChangeListener(layoutListener);
        removeOnLayoutChangeListener(layoutListener);
        recycler = null;
        setTranslationY(0);
        setVisibility(VISIBLE);
    }

    /**
     * Moves the header onto the space reserved above the first item, or hides it once that item
     * has scrolled out of the list.
     */
    private void follow() {
        // Runs only while attached: the scroll and layout listeners are removed in detach().
        View first = recycler.getChildCount() > 0 ? recycler.getChildAt(0) : null;
        if (first != null && recycler.getChildAdapterPosition(first) == 0) {
            // A child exists only after a layout manager has laid it out, so getLayoutManager() is
            // set here.
            int reservedTop = recycler.getLayoutManager().getDecoratedTop(first);
            // Example: list top 100, first item's decorated top -30 after a 30 px scroll, header
            // top 100, so the translation is 100 - 30 - 100 = -30.
            setTranslationY(recycler.getTop() + reservedTop - getTop());
            setVisibility(VISIBLE);
        } else if (first != null) {
            setVisibility(INVISIBLE);
        } else {
            // With an empty list the header returns to its own position.
            setTranslationY(0);
            setVisibility(VISIBLE);
        }
    }
}
