/*
 * Extends a radio button so that it can draw a blue ring over its content; a caller sets the ring
 * on or off with notify(boolean), which stores the flag and triggers a redraw.
 */
package com.selbenix.sdk.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

public class MyNotifyRadioButton extends AppCompatRadioButton {

    /**
     * When true, onDraw draws the ring after the normal radio button content.
     */
    private boolean notify;
    private Paint paint;

    public MyNotifyRadioButton(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#5D8AF1"));
    }

    public MyNotifyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#5D8AF1"));
    }

    public MyNotifyRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#5D8AF1"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(notify) {

            getBackground();

            paint.setStyle(Paint.Style.STROKE);
            // A stroke is centered on the circle's path, so half of this 10-pixel width lies
            // outside the radius.
            paint.setStrokeWidth(10);

            // Example: in a 100x80 view the diameter is 80 and the radius is 35, so the ring's
            // outer edge falls at 40 and stays inside the shorter side.
            int diameter = Math.min(getMeasuredHeight(), getMeasuredWidth());
            canvas.drawCircle(getMeasuredWidth() / 2,
                    getMeasuredHeight() / 2, diameter / 2 - 5, paint);
        }

    }

    public void notify(boolean notify) {
        this.notify = notify;
        // Redraws at once so the ring appears or disappears without waiting for another
        // invalidation.
        invalidate();
    }

}
