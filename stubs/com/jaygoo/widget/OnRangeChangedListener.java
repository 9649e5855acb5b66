// Stand-in for the RangeSeekBar widget's OnRangeChangedListener: told when the
// user starts dragging a thumb, as the range changes, and when the drag ends.
package com.jaygoo.widget;

public interface OnRangeChangedListener {

    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isFromUser);

    void onStopTrackingTouch(RangeSeekBar view, boolean isFromUser);
}
