package com.selbenix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Moving sine lines whose height follows the talk volume, shown while the user speaks to a
 * camera. The volume may be set from any thread.
 */
public class WaveformView extends View {

    private static final int LINES = 3;
    private static final long PERIOD_MS = 1000;
    /** Least height, so a silent line still moves. */
    private static final float IDLE = 0.05f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private volatile float mAmplitude = IDLE;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        mPaint.setColor(0xFF3399FF);
    }

    /** Volume of the last sound heard, 0 silent to 1 loudest. */
    public void updateAmplitude(float amplitude) {
        mAmplitude = Math.max(IDLE, Math.min(1f, amplitude));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        float mid = h / 2f;
        float phase = (SystemClock.uptimeMillis() % PERIOD_MS) * 2f * (float) Math.PI / PERIOD_MS;
        float step = Math.max(1f, w / 100f);
        for (int i = 0; i < LINES; i++) {
            // Each further line is lower and fainter, and lags behind.
            float height = mid * mAmplitude * (1f - i / (float) LINES);
            mPaint.setAlpha(255 - i * 70);
            mPath.reset();
            for (float x = 0; x <= w; x += step) {
                // Zero at both ends, highest in the middle.
                float envelope = (float) Math.sin(Math.PI * x / w);
                float y = mid + height * envelope * (float) Math.sin(4 * Math.PI * x / w - phase - i * 0.6f);
                if (x == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            canvas.drawPath(mPath, mPaint);
        }
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
