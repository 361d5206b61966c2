/*
 * Draws a three-ball loading indicator whose outer balls slide out from the center and back while
 * the ball colors rotate positions. An ObjectAnimator drives the float property "distance" from 0
 * to 600, and each change calls invalidate so onDraw repaints. onDraw splits distance into twelve
 * 50-unit phases and picks the ball positions and colors for the current phase. The animation
 * starts when the view is attached to a window and ends when it is detached; startLoading and
 * stopLoading give manual control over the same animator.
 */
package com.selbenix.sdk.customView;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class BaiduLoadingView extends View {

    /**
     * Radius in pixels, because Canvas.drawCircle takes pixel values.
     */
    private static final int BALL_RADIUS = 15;
    /**
     * Length of one animation phase in distance units; it is also the largest horizontal offset,
     * in pixels, an outer ball reaches from the center.
     */
    private static final int REPEAT_DISTANCE = 50;

    private Paint redPaint;
    private Paint bluePaint;
    private Paint grayPaint;

    /**
     * Animated progress, from 0 up to 12 * REPEAT_DISTANCE = 600.
     */
    private float distance = 0;
    /**
     * Set in onSizeChanged, so balls are drawn around 0,0 until the view has been sized.
     */
    private int centerX;
    private int centerY;

    private ObjectAnimator animator;

    public BaiduLoadingView(Context context) {
        super(context);
        init();
    }

    public BaiduLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * ObjectAnimator finds this getter and setDistance through the property name "distance", so
     * renaming either breaks the animation.
     */
    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
        // Requests a redraw so that every animated value shows up through onDraw.
        invalidate();
    }

    public void startLoading() {
        animator.start();
    }

    public void stopLoading() {
        animator.end();
    }

    private void init() {
        redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        grayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redPaint.setColor(Color.parseColor("#EA4346"));
        bluePaint.setColor(Color.parseColor("#3789F9"));
        grayPaint.setColor(Color.parseColor("#646363"));

        // 12 phases of 50 units give 600; over 3600 ms each phase lasts 300 ms.
        animator = ObjectAnimator.ofFloat(this, "distance", 0, 12 * REPEAT_DISTANCE);
        animator.setDuration(3600);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        // RESTART jumps straight back to 0 after each cycle, where every ball sits at the center
        // again.
        animator.setRepeatMode(ObjectAnimator.RESTART);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starting on attach and ending on detach keeps the animator from running for a view that
        // is off screen.
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animator.end();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each phase spans REPEAT_DISTANCE: the outer balls move out or back in, and colors rotate every two phases
        int index = (int) (distance / REPEAT_DISTANCE);

        // Even cases move the outer balls outward by distance minus the phase start; odd cases
        // bring them back by the next even multiple minus distance, so the offset returns to 0 at
        // every even boundary. A distance of exactly 600 gives index 12, which matches no case and
        // draws nothing for that frame.
        switch (index) {
            case 0:
                canvas.drawCircle(centerX - distance, centerY, BALL_RADIUS, redPaint);
                canvas.drawCircle(centerX, centerY, BALL_RADIUS, bluePaint);
                canvas.drawCircle(centerX + distance, centerY, BALL_RADIUS, grayPaint);
                break;
            case 1:
                // Example: distance 75 gives an offset of 100 - 75 = 25 pixels, shrinking to 0 as
                // distance reaches 100.
                canvas.drawCircle(centerX - (2 * REPEAT_DISTANCE - distance), centerY, BALL_RADIUS, redPaint);
                canvas.drawCircle(centerX, centerY, BALL_RADIUS, bluePaint);
                canvas.drawCircle(centerX + (2 * REPEAT_DISTANCE - distance), centerY, BALL_RADIUS, grayPaint);
                break;
            case 2:
                canvas.drawCircle(centerX - (distance - 2 * REPEAT_DISTANCE), centerY, BALL_RADIUS, redPaint);
                // Colors change only at this even boundary, where all three balls overlap at the
                // center, so the swap of center and right colors is not visible.
                canvas.drawCircle(centerX, centerY, BALL_RADIUS, grayPaint);
                canvas.drawCircle(centerX + (distance - 2 * REPEAT_DISTANCE), centerY, BALL_RADIUS, bluePaint);
                break;
            case 3:
                canvas.drawCircle(centerX - (4 * REPEAT_DISTANCE - distance), centerY, BALL_RADIUS, redPaint);
                canvas.drawCircle(centerX, centerY, BALL_RADIUS, grayPaint);
                canvas.drawCircle(centerX + (4 * REPEAT_DISTANCE - distance), centerY, BALL_RADIUS, bluePaint);
                break;
            case 4:
                // From left to right, the color order repeats every six phases: red-blue-gray,
                // red-gray-blue, gray-red-blue, gray-blue-red, blue-gray-red, blue-red-gray.
                canvas.drawCircle(centerX - (distance - 4 * REPEAT_DISTANCE), centerY, BALL_RADIUS, grayPaint);
                canvas.drawCircle(centerX, centerY, BALL_RADIUS, redPaint);
                canvas.drawCircle(centerX + (distance - 4 * REPEAT_DISTANCE), centerY, BALL_RADIUS, bluePaint);
                break;
            case 5:
                canvas.drawCircle(centerX - (6 * REPEAT_DISTANCE - distance), centerY, BALL_RADIUS, grayPaint);
                canvas.drawCircle(centerX, centerY, BALL_RADIUS, redPaint);
                canvas.drawCircle(centerX + (6 * REPEAT_DISTANCE - distance), centerY, BALL_RADIUS, bluePaint);
                break;
            case 6:
                canvas.drawCircle(centerX - (distance - 6 * REPEAT_DISTANCE), centerY, BALL_RADIUS, grayPaint);
                canvas.drawCircle(centerX, centerY, BALL_RADIUS, bluePaint);
                canvas.drawCircle(centerX + (distance - 6 * REPEAT_DISTANCE), centerY, BALL_RADIUS, redPaint);
                break;
            case 7:
                canvas.drawCircle(centerX - (8 * REPEAT_DISTANCE - distance), centerY, BALL_RADIUS, grayPaint);
                canvas.drawCircle(centerX, centerY, BALL_RADIUS, bluePaint);
                canvas.drawCircle(centerX + (8 * REPEAT_DISTANCE - distance), centerY, BALL_RADIUS, redPaint);
                break;
            case 8:
                canvas.drawCircle(centerX - (distance - 8 * REPEAT_DISTANCE), centerY, BALL_RADIUS, bluePaint);
                canvas.drawCircle(centerX, centerY, BALL_RADIUS, grayPaint);
                canvas.drawCircle(centerX + (distance - 8 * REPEAT_DISTANCE), centerY, BALL_RADIUS, redPaint);
                break;
            case 9:
                canvas.drawCircle(centerX - (10 * REPEAT_DISTANCE - distance), centerY, BALL_RADIUS, bluePaint);
                canvas.drawCircle(centerX, centerY, BALL_RADIUS, grayPaint);
                canvas.drawCircle(centerX + (10 * REPEAT_DISTANCE - distance), centerY, BALL_RADIUS, redPaint);
                break;
            case 10:
                canvas.drawCircle(centerX - (distance - 10 * REPEAT_DISTANCE), centerY, BALL_RADIUS, bluePaint);
                canvas.drawCircle(centerX, centerY, BALL_RADIUS, redPaint);
                canvas.drawCircle(centerX + (distance - 10 * REPEAT_DISTANCE), centerY, BALL_RADIUS, grayPaint);
                break;
            case 11:
                canvas.drawCircle(centerX - (12 * REPEAT_DISTANCE - distance), centerY, BALL_RADIUS, bluePaint);
                canvas.drawCircle(centerX, centerY, BALL_RADIUS, redPaint);
                canvas.drawCircle(centerX + (12 * REPEAT_DISTANCE - distance), centerY, BALL_RADIUS, grayPaint);
                break;
        }

    }

}
