/*
 * Draws a round water gauge whose fill level, wave height, colour and texts are set by the public
 * setters, each of which stores its value and calls invalidate. onDraw rebuilds the whole picture
 * from those fields on every frame, and it reuses two Path objects by resetting them. While
 * startWave has set the waving flag, each draw takes the wave phase from uptime and asks for the
 * next animation frame, so the wave keeps moving. After stopWave clears the flag, the next draw
 * uses phase 0 and schedules no further frame.
 */
package com.selbenix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round gauge filled with water to a level of 0..1, its surface a moving wave, with a title and
 * a value written in the middle.
 */
public class WaterWaveView extends View {

    /** Time of one wave length passing by. */
    private static final long PERIOD_MS = 2000;

    private final Paint mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mWavePath = new Path();
    private final Path mClipPath = new Path();
    private final float mDensity;

    private float mWaterLevel;
    private int mAmplitude = 6;
    private boolean mWaving;
    private String mTitle = "";
    private String mValue = "";

    public WaterWaveView(Context context) {
        this(context, null);
    }

    public WaterWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * mDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.DKGRAY);
        setWaveColor(Color.GREEN);
    }

    /** Water height as a part of the gauge, 0 empty to 1 full. */
    public void setmWaterLevel(float level) {
        // Clamps the level, so 1.3 becomes 1 and -0.2 becomes 0; onDraw relies on this to keep the
        // surface within the circle's height.
        mWaterLevel = Math.max(0f, Math.min(1f, level));
        invalidate();
    }

    /** Wave height in dp. */
    public void setAmplitude(int amplitude) {
        // Not clamped; onDraw multiplies it by density, so 6 on a density-2 screen swings the
        // surface 12 px up and down.
        mAmplitude = amplitude;
        invalidate();
    }

    public void setWaveColor(int color) {
        mWavePaint.setColor(color);
        // Alpha is set after setColor because setColor also replaces the alpha; 160 of 255 makes
        // the water partly see-through while the border stays opaque.
        mWavePaint.setAlpha(160);
        mBorderPaint.setColor(color);
        invalidate();
    }

    public void setWaveViewText(String title, String value) {
        mTitle = title == null ? "" : title;
        mValue = value == null ? "" : value;
        invalidate();
    }

    public void startWave() {
        mWaving = true;
        invalidate();
    }

    public void stopWave() {
        // Does not invalidate; the cleared flag is read at the next draw, which then ends the
        // frame loop.
        mWaving = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // The radius leaves room for the border stroke, e.g. a 200x300 view at density 2 (4 px
        // stroke) gives r = 100 - 4 = 96.
        float r = Math.min(w, h) / 2f - mBorderPaint.getStrokeWidth();
        // A view too small for the border draws nothing and schedules no next frame, even while
        // waving.
        if (r <= 0) {
            return;
        }
        float cx = w / 2f, cy = h / 2f;
        float amplitude = mAmplitude * mDensity;
        // Maps the time within one 2000 ms period to 0..2π, e.g. 500 ms into the period gives π/2.
        float phase = mWaving ? (SystemClock.uptimeMillis() % PERIOD_MS) * 2f * (float) Math.PI / PERIOD_MS : 0f;
        // Level 0 puts the surface at the circle's bottom (cy + r), 0.5 at the centre and 1 at the
        // top (cy - r).
        float surface = cy + r - 2 * r * mWaterLevel;

        canvas.save();
        mClipPath.reset();
        mClipPath.addCircle(cx, cy, r, Path.Direction.CW);
        // The clip hides the polygon's square corners and any crest that rises past the circle.
        canvas.clipPath(mClipPath);
        mWavePath.reset();
        // The polygon starts at the bottom-left corner of the circle's bounding square, follows
        // the wave, then drops down the right side and closes back.
        mWavePath.moveTo(cx - r, cy + r);
        // Samples every 2 dp; the angle covers exactly one full sine from the left edge to the
        // right edge, so one wave length spans the diameter.
        for (float x = cx - r; x <= cx + r; x += 2 * mDensity) {
            double angle = 2 * Math.PI * (x - cx + r) / (2 * r) + phase;
            mWavePath.lineTo(x, surface + amplitude * (float) Math.sin(angle));
        }
        // The last sample can stop short of the right edge when the diameter is not a multiple of
        // the step, so the edge point is added at surface height.
        mWavePath.lineTo(cx + r, surface);
        mWavePath.lineTo(cx + r, cy + r);
        mWavePath.close();
        canvas.drawPath(mWavePath, mWavePaint);
        // Restoring before the border keeps the stroke unclipped; otherwise the half of it outside
        // the circle would be cut off.
        canvas.restore();
        canvas.drawCircle(cx, cy, r, mBorderPaint);

        // Text sizes scale with the radius: the value at r/2.5, lowered by a third of its size so
        // it sits near the centre, and the title at r/6, a third of the radius above the centre.
        mTextPaint.setTextSize(r / 2.5f);
        canvas.drawText(mValue, cx, cy + mTextPaint.getTextSize() / 3, mTextPaint);
        mTextPaint.setTextSize(r / 6f);
        canvas.drawText(mTitle, cx, cy - r / 3, mTextPaint);

        if (mWaving) {
            // Self-scheduled loop: each waving draw requests the next one.
            postInvalidateOnAnimation();
        }
    }
}
