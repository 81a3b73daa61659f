// Replaces RangeBar (com.appyvet.rangebar), which the registry does not serve: a bar with a tick range and two
// pins; touching moves the nearest pin by whole ticks. XML attributes tickStart, tickEnd and tickInterval
// (app namespace) set the range; without them it is 0..5 in steps of 1.
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pins are stored as tick indices, and a value is tickStart plus index times tickInterval: with
 * start 18 and interval 1, index 3 reads "21". Setting pins by value rounds each value to the
 * nearest index and always tells the one listener. A touch tells the listener only when a pin
 * moves. On touch down the nearer pin is chosen, or the left pin when both share a tick and the
 * touch is below it. Later moves keep that pin on the nearest tick without crossing the other pin.
 */
public class RangeBar extends View {

    private float mTickStart = 0;
    private float mTickEnd = 5;
    private float mTickInterval = 1;
    private int mLeftIndex;
    private int mRightIndex;
    private boolean mDraggingLeft;
    private OnRangeBarChangeListener mListener;
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("tickStart".equals(name)) {
                mTickStart = parse(attrs.getAttributeValue(i), mTickStart);
            } else if ("tickEnd".equals(name)) {
                mTickEnd = parse(attrs.getAttributeValue(i), mTickEnd);
            } else if ("tickInterval".equals(name)) {
                mTickInterval = parse(attrs.getAttributeValue(i), mTickInterval);
            }
        }
        mRightIndex = getTickCount() - 1;
        mBarPaint.setColor(Color.LTGRAY);
        mBarPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        mPinPaint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
    }

    private static float parse(String value, float fallback) {
        try {
            return Float.parseFloat(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private int getTickCount() {
        return (int) ((mTickEnd - mTickStart) / mTickInterval) + 1;
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mListener = listener;
    }

    /** Moves both pins to the ticks with these values; throws IllegalArgumentException outside the range. */
    public void setRangePinsByValue(float leftValue, float rightValue) {
        if (leftValue < mTickStart || rightValue > mTickEnd || leftValue > rightValue) {
            throw new IllegalArgumentException("Pin values " + leftValue + ", " + rightValue
                    + " are outside the range " + mTickStart + ".." + mTickEnd);
        }
        setPins(Math.round((leftValue - mTickStart) / mTickInterval),
                Math.round((rightValue - mTickStart) / mTickInterval));
    }

    public String getLeftPinValue() {
        return valueAt(mLeftIndex);
    }

    public String getRightPinValue() {
        return valueAt(mRightIndex);
    }

    /** Whole-number values read as "18"; others keep their fraction. */
    private String valueAt(int index) {
        float value = mTickStart + index * mTickInterval;
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }

    private void setPins(int left, int right) {
        mLeftIndex = left;
        mRightIndex = right;
        invalidate();
        if (mListener != null) {
            mListener.onRangeChangeListener(this, left, right, getLeftPinValue(), getRightPinValue());
        }
    }

    private float pad() {
        return 16 * getResources().getDisplayMetrics().density;
    }

    private float xAt(int index) {
        int last = Math.max(getTickCount() - 1, 1);
        return pad() + (getWidth() - 2 * pad()) * index / last;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (3 * pad());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(pad(), y, getWidth() - pad(), y, mBarPaint);
        mBarPaint.setColor(mPinPaint.getColor());
        canvas.drawLine(xAt(mLeftIndex), y, xAt(mRightIndex), y, mBarPaint);
        mBarPaint.setColor(Color.LTGRAY);
        canvas.drawCircle(xAt(mLeftIndex), y, pad() / 2, mPinPaint);
        canvas.drawCircle(xAt(mRightIndex), y, pad() / 2, mPinPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float width = getWidth() - 2 * pad();
        int last = getTickCount() - 1;
        int index = width <= 0 ? 0 : Math.round((event.getX() - pad()) / width * last);
        index = Math.max(0, Math.min(last, index));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDraggingLeft = Math.abs(event.getX() - xAt(mLeftIndex)) < Math.abs(event.getX() - xAt(mRightIndex))
                    || (mLeftIndex == mRightIndex && index < mLeftIndex);
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        int left = mDraggingLeft ? Math.min(index, mRightIndex) : mLeftIndex;
        int right = mDraggingLeft ? mRightIndex : Math.max(index, mLeftIndex);
        if (left != mLeftIndex || right != mRightIndex) {
            setPins(left, right);
        }
        return true;
    }
}
