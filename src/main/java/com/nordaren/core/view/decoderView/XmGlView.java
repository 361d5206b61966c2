/*
 * View that shows frames and picture files. showFrame stores the latest Bitmap and schedules a
 * redraw from any thread, and onDraw scales it about the centre by a fit or fill factor. Touch
 * input is sent out in per-mille of the view size. The GL-model listener learns when a first frame
 * arrives, and the surface-life listener hears of detach and visibility changes.
 */
package com.nordaren.core.view.decoderView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nordaren.core.model.Xm3DPoint;

/**
 * The play view: draws the current frame, fitted (normal mode) or filling the view (switchMode),
 * and turns drags into camera moves and taps into move-to points.
 */
public class XmGlView extends View implements DecoderViewAdapter {

    /**
     * onDraw copies this into a local, so one draw uses one bitmap even if showFrame or destroy
     * replaces it in the meantime.
     */
    private Bitmap frame;
    private boolean fillMode = false;
    /**
     * While true, showFrame drops new frames and the last frame stays on screen.
     */
    private boolean paused = false;
    private OnPtzCtrlListener ptzListener;
    private OnGlModelEnableListener glModelListener;
    private SurfaceLifeListener lifeListener;
    private DecoderConfig.DecoderType decoderType = DecoderConfig.DecoderType.VedioAndAudioDecoder;
    /**
     * Bound to this view: showPicture decodes a file and calls showFrame, so pictures follow the
     * same pause and redraw rules as frames.
     */
    private final PictureRenderer renderer = new PictureRenderer(this);
    /**
     * Reused by every onDraw, so drawing allocates no rectangles.
     */
    private final Rect src = new Rect();
    private final Rect dst = new Rect();
    /**
     * Down position, compared at ACTION_UP to tell a tap from a drag.
     */
    private float downX, downY;

    public XmGlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public void setOnPtzCtrlListener(OnPtzCtrlListener listener) {
        ptzListener = listener;
    }

    public void setOnGLModelEnableListener(OnGlModelEnableListener listener) {
        glModelListener = listener;
        // A listener registered late is told at once whether a frame is present, because showFrame
        // notifies only on the first frame.
        if (listener != null) listener.onGlModelEnable(frame != null);
    }

    /**
     * Toggles between showing the whole picture and filling the view with its centre.
     */
    public void switchMode() {
        fillMode = !fillMode;
        invalidate();
    }

    @Override
    public PictureRenderer getPictureRenderer() {
        return renderer;
    }

    @Override
    public void setSurfaceLifeListener(SurfaceLifeListener listener) {
        lifeListener = listener;
    }

    @Override
    public void setDecoderType(DecoderConfig.DecoderType type) {
        decoderType = type;
    }

    @Override
    public void showFrame(Bitmap bitmap) {
        // Frames sent while paused are dropped, the first one included, so the GL-model listener
        // is not notified then.
        if (paused) return;
        boolean first = frame == null;
        frame = bitmap;
        // Fires only when frame goes from null to a bitmap, so after destroy the next frame fires
        // it again.
        if (first && glModelListener != null) glModelListener.onGlModelEnable(true);
        // invalidate must run on the UI thread; calls from other threads use postInvalidate.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void destroy() {
        frame = null;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap f = frame;
        // Skips drawing before the first frame or while the view has no size.
        if (f == null || getWidth() == 0 || getHeight() == 0) return;
        // Fit keeps the whole frame visible: a 1920x1080 frame in a 1080x1080 view gets
        // min(0.5625, 1.0) = 0.5625, so it is drawn 1080x608.
        float scaleFit = Math.min(getWidth() / (float) f.getWidth(), getHeight() / (float) f.getHeight());
        // Fill covers the view: the same frame gets max(0.5625, 1.0) = 1.0, so it is drawn
        // 1920x1080.
        float scaleFill = Math.max(getWidth() / (float) f.getWidth(), getHeight() / (float) f.getHeight());
        float scale = fillMode ? scaleFill : scaleFit;
        int w = Math.round(f.getWidth() * scale);
        int h = Math.round(f.getHeight() * scale);
        src.set(0, 0, f.getWidth(), f.getHeight());
        // Centres the scaled size: the fit example's top is (1080 - 608) / 2 = 236, and the fill
        // example's left is -420, which the canvas clips.
        dst.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        canvas.drawBitmap(f, src, dst, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down is what brings the matching UP to this view.
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (ptzListener != null && getWidth() > 0 && getHeight() > 0) {
                    Xm3DPoint p = new Xm3DPoint();
                    // Movement under 20 px on both axes counts as a tap.
                    if (Math.abs(dx) < 20 && Math.abs(dy) < 20) {
                        // a tap: the point in per-mille of the view
                        p.setX((int) (event.getX() * 1000 / getWidth()));
                        p.setY((int) (event.getY() * 1000 / getHeight()));
                        // A tap at (540, 270) in a 1080x540 view sends (500, 500), the centre, as
                        // an absolute target.
                        ptzListener.onPTZMoveTo(p);
                    } else {
                        // Signed and truncated: a drag 270 px to the left across a 1080 px view
                        // sends x = -250 as a relative move.
                        p.setX((int) (dx * 1000 / getWidth()));
                        p.setY((int) (dy * 1000 / getHeight()));
                        ptzListener.onPTZMoveBy(p);
                    }
                }
                // Runs on every UP, tap or drag, after any PTZ callback and whether or not a
                // listener is set.
                performClick();
                return true;
            default:
                // MOVE goes to the default handling, so a drag uses only its start and end points.
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (lifeListener != null) lifeListener.onDestroyed(this);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (lifeListener == null) return;
        // INVISIBLE and GONE both count as a pause; the view passed is this view, not changedView,
        // which may be an ancestor.
        if (visibility == VISIBLE) {
            lifeListener.onResume(this);
        } else {
            lifeListener.onPause(this);
        }
    }
}
