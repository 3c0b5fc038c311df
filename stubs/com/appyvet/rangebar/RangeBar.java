// Stand-in for the appyvet RangeBar view: a line with ticks from tickStart to tickEnd and two pins
// moved by touch; each move reports the pins' indices and values to the listener.
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float tickStart = 0;
    private float tickEnd = 5;
    private int left = 0;
    private int right = 5;
    private boolean movingLeft;
    private OnRangeBarChangeListener listener;

    /**
     * The appyvet RangeBar reads its tick and pin settings from XML attributes, but this stub
     * ignores them, so it starts at ticks 0 to 5.
     */
    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTickStart(float tickStart) {
        this.tickStart = tickStart;
        left = 0;
        invalidate();
    }

    public void setTickEnd(float tickEnd) {
        this.tickEnd = tickEnd;
        right = Math.max(0, Math.round(tickEnd - tickStart));
        invalidate();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    private float margin() {
        return getHeight() / 4f;
    }

    private float xOf(int index) {
        int count = Math.max(1, Math.round(tickEnd - tickStart));
        return margin() + (getWidth() - 2 * margin()) * index / count;
    }

    private int indexAt(float x) {
        int count = Math.max(1, Math.round(tickEnd - tickStart));
        float width = Math.max(1, getWidth() - 2 * margin());
        return Math.max(0, Math.min(count, Math.round((x - margin()) * count / width)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = indexAt(event.getX());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            movingLeft = Math.abs(index - left) <= Math.abs(index - right);
        }
        if (movingLeft) left = Math.min(index, right); else right = Math.max(index, left);
        // The listener hears only when the finger lifts, while the appyvet RangeBar also reports
        // pin moves during the drag.
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onRangeChangeListener(this, left, right, String.valueOf((int) tickStart + left), String.valueOf((int) tickStart + right));
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(4);
        canvas.drawLine(xOf(0), y, xOf(Math.round(tickEnd - tickStart)), y, paint);
        paint.setColor(Color.parseColor("#069bad"));
        canvas.drawLine(xOf(left), y, xOf(right), y, paint);
        canvas.drawCircle(xOf(left), y, margin() / 2, paint);
        canvas.drawCircle(xOf(right), y, margin() / 2, paint);
    }
}
