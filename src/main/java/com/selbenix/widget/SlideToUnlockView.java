/*
 * Draws a rounded track with a round knob and a hint, and moves the knob with the finger. A drag
 * starts only on the knob; each move is clamped to the track and reported as progress through
 * onSlide. On release past 90 percent of the travel, the knob snaps to the right end, the view
 * locks and onUnlocked is called. Otherwise a 200 ms animation slides the knob back through the
 * same moveTo path. resetView cancels any animation and clears the lock.
 */
package com.selbenix.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velrevia.R;

/**
 * A track with a knob the user drags from left to right. Letting go near the right end unlocks:
 * the knob stays there and onUnlocked is called once, until resetView. Letting go earlier sends
 * the knob back. The hint is the layout's android:text, else a default.
 */
public class SlideToUnlockView extends View {

    public interface CallBack {
        /** Knob position, 0 at the left to 100 at the right. */
        void onSlide(int progress);

        void onUnlocked();
    }

    /** Part of the way past which letting go unlocks. */
    private static final float UNLOCK_AT = 0.9f;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mKnobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final Path mArrow = new Path();
    private String mHint;
    private CallBack mCallBack;
    private ValueAnimator mAnimator;
    /** Knob offset from the left end, in pixels. */
    private float mOffset;
    /**
     * Distance from the knob's left edge to the finger at ACTION_DOWN, so the knob does not jump
     * under the finger when a drag starts.
     */
    private float mTouchDelta;
    private boolean mDragging;
    /**
     * Once set, onTouchEvent refuses every touch until resetView, so onUnlocked fires once per
     * reset.
     */
    private boolean mUnlocked;

    public SlideToUnlockView(Context context) {
        this(context, null);
    }

    public SlideToUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads android:text from the layout; when the attribute is missing this is null and the
        // default string takes over.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        mHint = a.getString(0);
        a.recycle();
        if (mHint == null) {
            mHint = context.getString(R.string.selui_slide_to_clear);
        }
        float density = context.getResources().getDisplayMetrics().density;
        mTrackPaint.setColor(0x66000000);
        mKnobPaint.setColor(Color.WHITE);
        mArrowPaint.setColor(Color.RED);
        mArrowPaint.setStyle(Paint.Style.STROKE);
        mArrowPaint.setStrokeWidth(3 * density);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        // At least 48 dp tall; onMeasure uses this as the wanted height, cut down to what the
        // parent allows.
        setMinimumHeight((int) (48 * density));
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    /** Puts the knob back at the left end and allows another unlock. */
    public void resetView() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mDragging = false;
        mUnlocked = false;
        mOffset = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /**
     * The knob is as wide as the view is tall, so its travel is the width minus the height.
     */
    private float knobSize() {
        return getHeight();
    }

    private float maxOffset() {
        // Clamped at 0, so a view narrower than it is tall has no travel.
        return Math.max(0, getWidth() - knobSize());
    }

    private int progress() {
        float max = maxOffset();
        // Scales the offset to 0..100. Width 300 and height 60 give a max of 240, so offset 120
        // gives 50. A zero max returns 0 instead of dividing by zero.
        return max == 0 ? 0 : Math.round(mOffset * 100 / max);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mUnlocked) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch that starts outside the knob is refused, so tapping the track does
                // nothing.
                if (x < mOffset || x > mOffset + knobSize()) {
                    return false;
                }
                if (mAnimator != null) {
                    // Grabbing the knob during the slide-back stops the animation, and the finger
                    // takes over from the current position.
                    mAnimator.cancel();
                }
                mDragging = true;
                mTouchDelta = x - mOffset;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    moveTo(x - mTouchDelta);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    return true;
                }
                mDragging = false;
                moveTo(x - mTouchDelta);
                // Only a real lift can unlock; a cancelled gesture always slides back. With a max
                // of 240, unlocking needs an offset of at least 216.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && mOffset >= maxOffset() * UNLOCK_AT) {
                    // Snaps the rest of the way, so when the knob moves the last onSlide comes
                    // before onUnlocked.
                    moveTo(maxOffset());
                    mUnlocked = true;
                    if (mCallBack != null) {
                        mCallBack.onUnlocked();
                    }
                } else {
                    slideBack();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveTo(float offset) {
        float clamped = Math.max(0, Math.min(maxOffset(), offset));
        // Skipping an unchanged position avoids extra redraws and repeated onSlide calls with the
        // same value.
        if (clamped == mOffset) {
            return;
        }
        mOffset = clamped;
        invalidate();
        if (mCallBack != null) {
            mCallBack.onSlide(progress());
        }
    }

    private void slideBack() {
        // Kept in mAnimator so a new touch or resetView can cancel it.
        mAnimator = ValueAnimator.ofFloat(mOffset, 0);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth();
        float r = h / 2;
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, r, r, mTrackPaint);
        // The hint fades as the knob moves: alpha drops by 4 per percent and reaches 0 at 64
        // percent.
        mTextPaint.setAlpha(Math.max(0, 255 - progress() * 4));
        // Centred in the part of the track to the right of the resting knob. Shifting the baseline
        // by half of ascent plus descent centres it vertically.
        canvas.drawText(mHint, (w + h) / 2, r - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
        float cx = mOffset + r;
        // The knob radius is 90 percent of half the height, leaving a margin inside the track.
        canvas.drawCircle(cx, r, r * 0.9f, mKnobPaint);
        float s = r * 0.3f;
        mArrow.reset();
        // A right-pointing chevron centred on the knob, sized by the radius.
        mArrow.moveTo(cx - s / 2, r - s);
        mArrow.lineTo(cx + s / 2, r);
        mArrow.lineTo(cx - s / 2, r + s);
        canvas.drawPath(mArrow, mArrowPaint);
    }
}
