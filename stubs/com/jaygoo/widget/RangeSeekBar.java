// Stand-in for the RangeSeekBar widget: a horizontal track with two draggable
// thumbs selecting a sub-range [left, right] of [min, max].
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {

    private float mMin = 0f;
    private float mMax = 100f;
    private float mLeft = 0f;
    private float mRight = 100f;
    private boolean mDraggingLeft;
    private OnRangeChangedListener mListener;

    private final float mThumbRadius;
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    /**
     * Custom XML attributes are not read here, so size and colours are fixed, while the library
     * styles the bar from its own attributes.
     */
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mThumbRadius = 10 * density;
        mTrackPaint.setColor(Color.LTGRAY);
        mTrackPaint.setStrokeWidth(2 * density);
        mRangePaint.setColor(0xFF4A90E2);
        mRangePaint.setStrokeWidth(2 * density);
    }

    public void setRange(float min, float max) {
        mMin = min;
        mMax = max;
        mLeft = min;
        mRight = max;
        invalidate();
    }

    public void setProgress(float leftValue, float rightValue) {
        mRight = clamp(rightValue, mMin, mMax);
        mLeft = clamp(leftValue, mMin, mRight);
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(2 * mThumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float start = trackStart();
        float end = start + trackWidth();
        float leftX = valueToX(mLeft);
        float rightX = valueToX(mRight);
        canvas.drawLine(start, cy, end, cy, mTrackPaint);
        canvas.drawLine(leftX, cy, rightX, cy, mRangePaint);
        canvas.drawCircle(leftX, cy, mThumbRadius, mRangePaint);
        canvas.drawCircle(rightX, cy, mThumbRadius, mRangePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float toLeft = Math.abs(x - valueToX(mLeft));
                float toRight = Math.abs(x - valueToX(mRight));
                // When the thumbs overlap, drag the one that can move towards the touch.
                mDraggingLeft = toLeft < toRight || (toLeft == toRight && x < valueToX(mLeft));
                if (mListener != null) {
                    // Passes true for isLeft whichever thumb is dragged, while the library passes
                    // whether the left thumb was touched.
                    mListener.onStartTrackingTouch(this, true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float value = xToValue(event.getX());
                if (mDraggingLeft) {
                    mLeft = clamp(value, mMin, mRight);
                } else {
                    mRight = clamp(value, mLeft, mMax);
                }
                invalidate();
                if (mListener != null) {
                    mListener.onRangeChanged(this, mLeft, mRight, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    // Again true for isLeft regardless of the dragged thumb.
                    mListener.onStopTrackingTouch(this, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private float trackStart() {
        return getPaddingLeft() + mThumbRadius;
    }

    private float trackWidth() {
        return Math.max(0f, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mThumbRadius);
    }

    private float valueToX(float value) {
        float span = mMax - mMin;
        return trackStart() + (span > 0 ? (value - mMin) / span * trackWidth() : 0f);
    }

    private float xToValue(float x) {
        float width = trackWidth();
        float fraction = width > 0 ? clamp((x - trackStart()) / width, 0f, 1f) : 0f;
        return mMin + fraction * (mMax - mMin);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
