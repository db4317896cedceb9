package com.talnono.vvmanager.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker over a WheelAdapter, built on the platform NumberPicker. Reports the
 * user's changes to its OnWheelChangedListeners.
 */
public class WheelView extends NumberPicker {
    /**
     * Called only from the picker's value-change callback, so only for the user's scrolling.
     * setCurrentItem and setAdapter do not notify them.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Items are picked by scrolling only, never typed in.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                for (OnWheelChangedListener listener : changingListeners) {
                    listener.onChanged(WheelView.this, oldVal, newVal);
                }
            }
        });
    }

    /**
     * Shows the adapter's items and selects the first one. An empty adapter shows one blank item.
     */
    public void setAdapter(WheelAdapter adapter) {
        int count = adapter.getItemsCount();
        // The picker needs at least one value. The blank at index 0 is overwritten whenever the
        // adapter has items.
        String[] items = new String[Math.max(count, 1)];
        items[0] = "";
        for (int i = 0; i < count; i++) {
            items[i] = adapter.getItem(i);
        }
        // The old labels must go before the range shrinks, or the picker rejects the new range.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(items.length - 1);
        setDisplayedValues(items);
        // Selecting the first item here does not notify listeners. Callers refresh any dependent
        // wheel themselves.
        setValue(0);
        setWrapSelectorWheel(false);
    }

    public int getCurrentItem() {
        return getValue();
    }

    /**
     * Selects an item without notifying the listeners.
     */
    public void setCurrentItem(int index) {
        // With wrapping off, NumberPicker clamps an index outside 0..max into that range.
        setValue(index);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }
}
