/*
 * View wrapper around the package's TimeLineView engine. Size changes set the engine bounds,
 * onDraw hands the canvas to the engine, one-finger moves scroll it by pixel deltas and pinches
 * zoom it. The ITimelineView scroll calls convert milliseconds to pixels through msToPixels. The
 * unsearched list starts at the first layout as all time up to that moment, and each search range
 * that addTimeRect reports is cut out of it with subtract.
 */
package com.nordaren.core.view.widget.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The timeline View (layouts name it): it sizes and draws the TimeLineView engine and turns drags
 * into scrolls and pinches into zooms. It keeps the spans not yet searched, which the engine
 * shows as file rects.
 */
public class XmTimelineView extends View implements ITimelineView {

    /**
     * Engine that the view sizes, draws and scrolls; the time scale is reached through msToPixels
     * and getCenterTime.
     */
    final TimeLineView engine;
    private final ScaleGestureDetector scaleDetector;
    private OnCtrlLifeListener ctrlLifeListener;
    /**
     * Stays null until the first onSizeChanged; CenterScrollToCurTime and addTimeRect use that
     * null to tell that no layout has happened yet.
     */
    private List<XmTimeRect> unsearched;
    private float lastX;
    /**
     * Set by onScale and cleared only on DOWN, so a pinch does not turn into a scroll when one
     * finger lifts first.
     */
    private boolean scaling;

    public XmTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        engine = new TimeLineView(context, this);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaling = true;
                // getScaleFactor is relative to the previous scale event because onScale returns
                // true, so zoom gets small steps such as 1.05.
                engine.zoom(detector.getScaleFactor());
                invalidate();
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size change seeds the list; later resizes keep the search history.
        if (unsearched == null) {
            // the engine's first bounds mark everything up to now as not searched
            unsearched = new ArrayList<>();
            engine.setBounds(0, w, 0, h);
            Time end = new Time();
            end.setToNow();
            // Ends at the time of the first layout, so later times never enter the unsearched
            // list.
            unsearched.add(new XmTimeRect(null, end));
        } else {
            engine.setBounds(0, w, 0, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        engine.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs before the switch so that onScale can set scaling before the MOVE branch checks it.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                scaling = false;
                if (ctrlLifeListener != null) ctrlLifeListener.onCtrlBegin();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving from x=300 to x=340 scrolls by -40 px; lastX is updated even while
                // pinching, so a later drag does not jump.
                if (!scaling && event.getPointerCount() == 1) {
                    // dragging to the right shows earlier times
                    engine.scrollBy(lastX - event.getX());
                    invalidate();
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL is treated like UP, so an aborted gesture still ends the engine touch and
                // the control session.
                engine.onTouchUp();
                invalidate();
                if (ctrlLifeListener != null) ctrlLifeListener.onCtrlEnd();
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void CenterScrollToCurTime() {
        // before the first layout the engine centres on now by itself
        if (unsearched == null) return;
        Time now = new Time();
        now.setToNow();
        ScrollToCenterTime(now);
    }

    @Override
    public void ScrollByCenterTime(int ms) {
        // Positive ms moves the centre to a later time, matching the drag direction.
        engine.scrollBy(engine.msToPixels(ms));
        invalidate();
    }

    @Override
    public void ScrollToCenterTime(Time time) {
        // Scrolls by the gap to the current centre: asking for 10:00:30 while centred on 10:00:00
        // scrolls by msToPixels(30000).
        long diff = time.toMillis(false) - engine.getCenterTime().toMillis(false);
        engine.scrollBy(engine.msToPixels(diff));
        invalidate();
    }

    @Override
    public Time getCenterTime() {
        return engine.getCenterTime();
    }

    @Override
    public void addTimeRect(List<XmTimeRect> rects, Time begin, Time end) {
        // Found recordings always go to the engine; a null list becomes an empty one.
        engine.addSignRects(rects == null ? new ArrayList<XmTimeRect>() : rects);
        if (unsearched != null && begin != null && end != null) {
            unsearched = subtract(unsearched, begin.toMillis(false), end.toMillis(false));
            // The engine gets a copy of the list, not the list that this view keeps replacing.
            engine.setFileRects(new ArrayList<>(unsearched));
        }
        invalidate();
    }

    /**
     * The spans of list less begin-end; 0 stands for an open begin.
     */
    static List<XmTimeRect> subtract(List<XmTimeRect> list, long begin, long end) {
        // Each span is kept whole, trimmed on one side, split in two or dropped: 0..100 minus
        // 40..60 gives 0..40 and 60..100, while 0..100 minus 0..100 gives nothing.
        List<XmTimeRect> out = new ArrayList<>();
        for (XmTimeRect r : list) {
            // An open begin counts as 0, the epoch, which lies before any positive search begin.
            long b = r.BeginTime == null ? 0 : r.BeginTime.toMillis(false);
            long e = r.EndTime.toMillis(false);
            // Spans that only touch the search range are kept, so 0..40 minus 40..60 stays 0..40.
            if (end <= b || begin >= e) {
                out.add(r);
                continue;
            }
            // The left remainder keeps the original begin, null included, so an open span stays
            // open.
            if (begin > b) {
                Time t = new Time();
                // Time.set(long) takes milliseconds, the same unit that toMillis gives.
                t.set(begin);
                out.add(new XmTimeRect(r.BeginTime, t));
            }
            if (end < e) {
                Time t = new Time();
                t.set(end);
                out.add(new XmTimeRect(t, r.EndTime));
            }
        }
        return out;
    }

    @Override
    public void setOnEnterNosignZoneListener(OnEnterNoSignZoneListener l) {
        // The four zone listener setters pass straight to the engine; only the control-life
        // listener is kept in this view.
        engine.setNoSignZoneListener(l);
    }

    @Override
    public void setOnEnterRealTimeListener(OnEnterRealTimeListener l) {
        engine.setRealTimeListener(l);
    }

    @Override
    public void setOnEnterPlaybackListener(OnEnterPlaybackListener l) {
        engine.setPlaybackListener(l);
    }

    @Override
    public void setOnEnterNoFilePointListener(OnEnterNoFilePointListener l) {
        engine.setNoFileListener(l);
    }

    @Override
    public void setOnCtrlLifeListener(OnCtrlLifeListener l) {
        ctrlLifeListener = l;
    }
}
