/*
 * Stand-in for the WheelPicker library (not served by the registry): a wheel of text items, one of
 * them selected. Built on Android's NumberPicker, which already is a scrolling wheel (fling, D-pad
 * up/down, typing an item's text into it); the items are its displayed values and the selected
 * position is its value.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

public class WheelPicker extends NumberPicker {

    public WheelPicker(Context context) {
        super(context);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Replaces the items; the selection stays where it was when still in range, else goes to 0. */
    public void setData(List<?> data) {
        int keep = getValue();
        String[] shown = new String[data == null || data.isEmpty() ? 1 : data.size()];
        shown[0] = "";
        for (int i = 0; data != null && i < data.size(); i++) shown[i] = String.valueOf(data.get(i));
        // The displayed values must never be shorter than the range: drop them before resizing.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(shown.length - 1);
        setDisplayedValues(shown);
        setWrapSelectorWheel(false);
        setValue(keep < shown.length ? keep : 0);
    }

    public int getCurrentItemPosition() {
        return getValue();
    }

    /** Selects the item at position (kept within the items); animated or not, the result is the same. */
    public void setSelectedItemPosition(int position, boolean animated) {
        setValue(Math.max(0, Math.min(position, getMaxValue())));
    }
}
