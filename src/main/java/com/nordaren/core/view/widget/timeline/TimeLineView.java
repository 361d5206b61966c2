/*
 * Draws a horizontal, scrollable time ruler onto a View: tick marks with HH:mm labels, shaded
 * ranges for recorded segments (signRects) and no-file segments (fileRects), a highlight for any
 * span past the current time, and a red center line marking the selected time. setBounds fixes the
 * geometry, and scale (hours across the width) yields pixelsPerMs. Every change of center, zoom or
 * bounds rebuilds the tick lists and recomputes each range's beginX/endX relative to centerX. The
 * tick, sign and file lists each have their own static lock, which layout and drawing take with
 * tryLock timeouts and skip if the lock is not acquired. When the finger lifts, onTouchUp reports
 * live view, playback of the range under the center, or a no-file zone to the registered
 * listeners, and starts a task that steps the center back 2 px every 20 ms while it is past now.
 */
package com.nordaren.core.view.widget.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.nordaren.log.LogUtil;
import com.nordaren.common.task.TaskScheduler;
import com.nordaren.log.handler.WeakMainHandler;
import com.nordaren.common.log.LogPrinter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class TimeLineView {

	/**
	 * These locks are static, so each one is shared by every TimeLineView instance: tickLock
	 * guards the three tick lists, signLock guards signRects and fileLock guards fileRects.
	 */
	public static final ReentrantLock tickLock = new ReentrantLock();
    public static final ReentrantLock signLock = new ReentrantLock();
    public static final ReentrantLock fileLock = new ReentrantLock();

    /**
     * Hours of time spanned by the full width. zoom keeps it within 1 to 48, and the same bands
     * choose tick spacing in rebuildTicks and major ticks in addTick.
     */
    public float scale = 4.0f;

    /**
     * Set in updatePixelScale as width / (scale hours in ms). For example, 1200 px at scale 4
     * gives 1200 / 14,400,000 = 1/12000 px per ms.
     */
    private float pixelsPerMs;

	/**
	 * Time shown under centerX; every tick and range x position is laid out relative to it.
	 */
	private long centerTimeMs;

	/**
	 * Current time as last seen. setCenterTime sets it to the new center and moveCenterBy
	 * refreshes it from the clock; it is the boundary between playback and live.
	 */
	private long nowTimeMs;

    private float centerX;

	private int left;

    private int right;

	private int top;

    private int bottom;

	private int width;

	private int height;

	/**
	 * Refilled by rebuildTicks through addTick. onDraw gives major ticks a long line and a label
	 * and minor ticks a short line; dayTicks (midnights) are only handed out by getDayTicks.
	 */
	private List<TimeTick> minorTicks = new ArrayList<>();

	private List<TimeTick> majorTicks = new ArrayList<>();

    private List<TimeTick> dayTicks = new ArrayList<>();

    /**
     * Recorded ranges drawn with signPaint; onTouchUp looks here first for a range under the
     * center line.
     */
    private List<SignRect> signRects = new ArrayList<>();

    /**
     * No-file ranges drawn with filePaint; on first layout setBounds adds one range that is open
     * to the past and ends at now.
     */
    private List<SignRect> fileRects = new ArrayList<>();

    /**
     * Only beginX/endX are used. moveCenterBy sets them to the span past now, mirrored about
     * centerX, and a beginX of 0 hides it.
     */
    private SignRect highlightRect = new SignRect();

	private Paint borderPaint;

    private Paint tickPaint;

    private TextPaint textPaint;

    private Paint signPaint;

    private Paint filePaint;

    private Paint highlightPaint;

    private Paint centerPaint;

	/**
	 * False until the first setCenterTime; setBounds uses it to start at the current time on first
	 * layout.
	 */
	private boolean timeSet = false;

	/**
	 * Posts each ScrollInvalidateTask step from the restore loop to the main thread.
	 */
	private WeakMainHandler<TimeLineView> handler;

	/**
	 * One reusable instance; scrollBy sets its stopped flag and onTouchUp clears it before each
	 * run.
	 */
	private RestoreScrollTask restoreScrollTask = new RestoreScrollTask();

	/**
	 * Handle of the running restore task, or null; the task clears it on exit, and scrollBy calls
	 * get on it.
	 */
	TaskScheduler.AsyncTask restoreTask;

	View view;

	private Context context;

    /**
     * Only sets up paints. centerTimeMs, bounds and pixelsPerMs stay zero until setBounds runs, so
     * positions mean nothing before then.
     */
    public TimeLineView(Context c, View v) {
        view = v;
        context = c;

        handler = new WeakMainHandler<TimeLineView>(this);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        borderPaint.setStrokeWidth(4);

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(Color.argb(255, 188, 188, 188));
        tickPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        tickPaint.setStrokeWidth(2);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // A 16sp label size converted to pixels with the device's display metrics.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                c.getResources().getDisplayMetrics()));

        signPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        signPaint.setColor(Color.argb(153, 99, 184, 255));
        signPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        filePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        filePaint.setColor(Color.argb(125, 125, 125, 125));
        filePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(Color.argb(125, 255, 160, 58));
        highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(Color.argb(255, 188, 0, 0));
        centerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        centerPaint.setStrokeWidth(3);
    }

    /**
     * Merges new recorded ranges into signRects. Overlaps inside the input are resolved first,
     * then each range is trimmed against the stored ones, which can drop the new range or remove
     * stored ranges it covers. The input list and its XmTimeRect objects are changed in place.
     */
    public void addSignRects(List<XmTimeRect> timeSignRects) {
        List<SignRect> newRects = new ArrayList<SignRect>();
        // 去掉相互重叠区域
        List<XmTimeRect> copyRects = removeOverlaps(timeSignRects);
        // trimAgainstSignRects reads and removes from signRects, so the whole merge runs under
        // signLock.
        signLock.lock();
        if (copyRects != null) {
            for (XmTimeRect r : copyRects) {
                SignRect rec = new SignRect(r);
                if (!trimAgainstSignRects(rec)) {
                    newRects.add(rec);
                }
            }
        }
        signRects.addAll(newRects);
        signLock.unlock();

        // Recomputes x positions for the old and new ranges so the next draw places them
        // correctly.
        layoutSignRects();
    }

    /**
     * Adds the ranges as given, with no overlap removal or trimming, so they may overlap stored
     * ranges.
     */
    public void appendSignRects(List<XmTimeRect> timeSignRects) {
        List<SignRect> newRects = new ArrayList<SignRect>();
        signLock.lock();
        if (timeSignRects != null) {
            for (XmTimeRect r : timeSignRects) {
                newRects.add(new SignRect(r));
            }
        }
        signRects.addAll(newRects);
        signLock.unlock();

        layoutSignRects();
    }

    /**
     * If beginTime falls on today's local date (compared as yyyyMMdd strings), ranges starting at
     * or after that day's midnight are dropped first. The new ranges are then appended untrimmed;
     * on any other date they are only appended.
     */
    public void resetSignRects(Time beginTime, List<XmTimeRect> timeSignRects) {
        if (formatDate(beginTime.toMillis(false)).equals(formatDate(System.currentTimeMillis()))) {
            clearSignRectsFrom(beginTime);
        }

        List<SignRect> newRects = new ArrayList<SignRect>();
        signLock.lock();
        if (timeSignRects != null) {
            for (XmTimeRect r : timeSignRects) {
                newRects.add(new SignRect(r));
            }
        }
        signRects.addAll(newRects);
        signLock.unlock();
        LogPrinter.print("AAAAAEEEEE", "mTimeSignRects.size3:" + signRects.size());
        layoutSignRects();
    }

    /**
     * Removes each range whose begin is at or after 00:00:00 on time's calendar day; a null begin
     * counts as 0 and is kept.
     */
    private void clearSignRectsFrom(Time time) {
        LogPrinter.print("AAAAAEEEEE", "mTimeSignRects.size1:" + signRects.size());
        Time time_temp = new Time();
        // Time.set(second, minute, hour, monthDay, month, year) gives midnight of the same day.
        time_temp.set(0, 0, 0, time.monthDay, time.month, time.year);
        signLock.lock();
        for (int i = 0; i < signRects.size(); i++) {
            Time bt = signRects.get(i).timeRect.BeginTime;
            if ((bt == null ? 0 : bt.toMillis(false)) >= time_temp.toMillis(false)) {
                // Stepping i back after removal keeps the element that shifts into slot i from
                // being skipped.
                signRects.remove(i);
                i--;
            }
        }
        signLock.unlock();
        LogPrinter.print("AAAAAEEEEE", "mTimeSignRects.size2:" + signRects.size());
    }

    /**
     * Takes epoch milliseconds, passed straight to Date, and returns the yyyyMMdd string in the
     * default time zone, used for same-day comparison.
     */
    private String formatDate(long timeSec) {
        SimpleDateFormat sdfIn;
        Date curDate;
        sdfIn = new SimpleDateFormat("yyyyMMdd");
        Log.d("XmTimeLineFragment", "IntTransToDatetr: systime " + System.currentTimeMillis());
        Log.d("XmTimeLineFragment", "IntTransToDatetr:time" + timeSec);
        curDate = new Date(timeSec);
        curDate.setTime(timeSec);
        Log.d("XmTimeLineFragment", "IntTransToDatetr: curDate:" + curDate.toString());
        String mydate = sdfIn.format(curDate);
        Log.d("XmTimeLineFragment", "IntTransToDatetr: after format time:" + mydate);
        return mydate;
    }

    /**
     * Returns the list itself rather than a copy, so changes made through it show up in layout and
     * drawing.
     */
    public List<SignRect> getSignRects() {
        return signRects;
    }

    /**
     * Replaces the no-file ranges with the given ones. A null list skips both the clear and the
     * add, so the current ranges stay.
     */
    public void setFileRects(List<XmTimeRect> timeNoFileRects) {
        List<SignRect> newRects = new ArrayList<SignRect>();
        if (timeNoFileRects != null) {
            for (XmTimeRect r : timeNoFileRects) {
                SignRect rec = new SignRect(r);
                newRects.add(rec);
            }
        }
        fileLock.lock();
        if (timeNoFileRects != null) {
            fileRects.clear();
        }
        fileRects.addAll(newRects);
        fileLock.unlock();
        layoutFileRects();
    }

    /**
     * Resolves overlaps inside list in place by comparing the range at index with each later
     * range. A range inside another is removed, equal begins keep the later-ending range, and a
     * partial overlap cuts the range at index back to the other's edge. Only the range at index is
     * ever shortened. Example: [10:00–12:00, 11:00–13:00] becomes [10:00–11:00, 11:00–13:00].
     */
    private List<XmTimeRect> removeOverlaps(List<XmTimeRect> list) {
        for (int index = 0; index < list.size(); index++) {
            XmTimeRect xmTimeRect = list.get(index);

            for (int i = index + 1; i < list.size(); i++) {
                XmTimeRect compareRect = list.get(index);
                XmTimeRect forCompareRect = list.get(i);

                // A null begin counts as epoch 0, an open start in the far past.
                long compareBeginTime = compareRect.BeginTime == null ? 0 : compareRect.BeginTime
                        .toMillis(false);
                long forCompareBeginTime = forCompareRect.BeginTime == null ? 0
                        : forCompareRect.BeginTime.toMillis(false);

                long compareEndTime = compareRect.EndTime.toMillis(false);
                long forCompareEndTime = forCompareRect.EndTime.toMillis(false);

                if (compareBeginTime >= forCompareBeginTime && compareBeginTime < forCompareEndTime) {
                    if (compareEndTime <= forCompareEndTime) {
                        // Removing at index shifts the list, so index-- and break restart the
                        // outer loop at the same slot with the next element.
                        list.remove(index);
                        index--;
                        break;
                    } else if (compareEndTime > forCompareEndTime) {
                        if (compareBeginTime == forCompareBeginTime) {
                            // Stepping i back makes the next later range slide into this slot and
                            // still be compared.
                            list.remove(i);
                            i--;
                            continue;
                        }
                        // The begin moves to the other range's end; continue skips the second
                        // overlap test for this pair.
                        compareRect.BeginTime = new Time();
                        compareRect.BeginTime.set(forCompareRect.EndTime.toMillis(false));
                        continue;
                    }
                }

                if (forCompareBeginTime >= compareBeginTime && forCompareBeginTime < compareEndTime) {
                    if (forCompareEndTime <= compareEndTime) {
                        list.remove(i);
                        i--;
                    } else if (forCompareEndTime > compareEndTime) {
                        if (compareBeginTime == forCompareBeginTime) {
                            list.remove(index);
                            index--;
                            break;
                        }
                        compareRect.EndTime = new Time();
                        compareRect.EndTime.set(forCompareRect.BeginTime.toMillis(false));
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns true when input should be dropped: its span lies within a stored range, or a stored
     * range with the same begin ends later. Otherwise stored ranges inside input are removed, and
     * a partial overlap shortens input, never the stored range. Example: stored 10:00–12:00, new
     * 11:00–14:00 becomes 12:00–14:00. Called with signLock held.
     */
    private boolean trimAgainstSignRects(SignRect input) {
        try {
            for (int i = 0; i < signRects.size(); i++) {
                SignRect existRec = signRects.get(i);

                long existBeginTime = existRec.timeRect.BeginTime == null ? 0
                        : existRec.timeRect.BeginTime.toMillis(false);
                long existEndTime = existRec.timeRect.EndTime.toMillis(false);
                long newBeginTime = input.timeRect.BeginTime == null ? 0
                        : input.timeRect.BeginTime.toMillis(false);
                long newEndTime = input.timeRect.EndTime.toMillis(false);
                if (existBeginTime >= newBeginTime && existBeginTime < newEndTime) {
                    if (existEndTime <= newEndTime) {
                        signRects.remove(i);
                        i--;
                        continue;
                    } else if (existEndTime > newEndTime) {
                        if (existBeginTime == newBeginTime) {
                            return true;
                        }
                        input.timeRect.EndTime = new Time();
                        input.timeRect.EndTime.set(existRec.timeRect.BeginTime.toMillis(false));
                        continue;
                    }
                }
                if (newBeginTime >= existBeginTime && newBeginTime < existEndTime) {
                    if (newEndTime <= existEndTime) {
                        return true;
                    } else if (newEndTime > existEndTime) {
                        if (existBeginTime == newBeginTime) {
                            signRects.remove(i);
                            i--;
                        } else {
                            input.timeRect.BeginTime = new Time();
                            input.timeRect.BeginTime.set(existRec.timeRect.EndTime.toMillis(false));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the scan and false is returned, so the input is added in whatever
            // trimmed state it has reached.
            e.printStackTrace();
        }
        return false;
    }

	/**
	 * Recomputes x positions for both range lists after the center, scale or bounds change.
	 */
	private void refreshAll() {
		layoutSignRects();
		layoutFileRects();
	}

	/**
	 * Maps each range's begin and end to x = centerX + (t - centerTimeMs) * pixelsPerMs. Example:
	 * with centerX 600 and 1/12000 px per ms, a begin 30 min before the center gives 600 - 150 =
	 * 450. If signLock is not acquired within 300 ms, the old positions stay.
	 */
	private void layoutSignRects() {
		long s = System.currentTimeMillis();
        boolean locked;
        try {
            locked = signLock.tryLock(300, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
		long e = System.currentTimeMillis();
        if (locked) {
            for (SignRect signRec : signRects) {
                long bt = signRec.timeRect.BeginTime == null ? 0 : signRec.timeRect.BeginTime
                        .toMillis(false);
                // A null begin uses left plus (0 - centerTimeMs) * pixelsPerMs, which puts the
                // begin far to the left of the edge.
                signRec.beginX = (signRec.timeRect.BeginTime == null ? left : centerX)
                        + (bt - centerTimeMs) * pixelsPerMs;
                signRec.endX = (signRec.timeRect.EndTime == null ? right : centerX)
                        + (signRec.timeRect.EndTime.toMillis(false) - centerTimeMs) * pixelsPerMs;
            }
            signLock.unlock();
        }
	}

    /**
     * Same mapping as layoutSignRects, applied to fileRects under fileLock.
     */
    private void layoutFileRects() {
        long s = System.currentTimeMillis();
        boolean locked;
        try {
            locked = fileLock.tryLock(300, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
        long e = System.currentTimeMillis();
        if (locked) {
            for (SignRect fileRec : fileRects) {
                long bt = fileRec.timeRect.BeginTime == null ? 0 : fileRec.timeRect.BeginTime
                        .toMillis(false);
                fileRec.beginX = (fileRec.timeRect.BeginTime == null ? left : centerX)
                        + (bt - centerTimeMs) * pixelsPerMs;
                fileRec.endX = (fileRec.timeRect.EndTime == null ? right : centerX)
                        + (fileRec.timeRect.EndTime.toMillis(false) - centerTimeMs) * pixelsPerMs;
            }
            fileLock.unlock();
        }
    }

    public void setHighlightColor(int color) {
        highlightPaint.setColor(color);
    }

    public void setSignColor(int color) {
        signPaint.setColor(color);
    }

    /**
     * 设置进入无录像文件区域监听
     */
    void setNoSignZoneListener(OnEnterNoSignZoneListener mEnterNoSignZoneLis) {
        this.noSignZoneListener = mEnterNoSignZoneLis;
    }

	private OnEnterNoSignZoneListener noSignZoneListener;

	/**
	 * Moves the center to ms and also takes ms as the current time until the next moveCenterBy
	 * reads the clock.
	 */
	public void setCenterTime(long ms) {
		timeSet = true;
		centerTimeMs = ms;
		nowTimeMs = ms;
		rebuildTicks();
		refreshAll();
	}

	/**
	 * Call whenever the drawing area changes; it recomputes the scale and the center x. On the
	 * first call with no time set, it centers on now, adds a no-file range from the open past up
	 * to now, and reports the 24 hours before now as a no-sign zone.
	 */
	public void setBounds(int l, int r, int t, int b) {
		left = l;
		top = t;
		right = r;
		bottom = b;
		width = r - l;
		height = b - t;
		updatePixelScale();
		// Dividing by 2.0f keeps the half pixel for odd widths.
		centerX = l + width / 2.0f;
		if (!timeSet) {
			Time time = new Time();
			time.setToNow();
			setCenterTime(time.toMillis(false));

			SignRect signRec = new SignRect();
			// A null begin is laid out far left of the edge and read as time 0 by the other
			// methods.
			signRec.timeRect.BeginTime = null;
			signRec.timeRect.EndTime = new Time();
			signRec.timeRect.EndTime.set(nowTimeMs);
			fileLock.lock();
			fileRects.add(signRec);
			fileLock.unlock();
			refreshAll();

			notifyNoSignZone(0, time.toMillis(false));
		} else {
			rebuildTicks();
			refreshAll();
		}
	}

	/**
	 * Uses right - left, so pixelsPerMs stays 0 until setBounds has run.
	 */
	private void updatePixelScale() {
		pixelsPerMs = (float) (right - left) / (scale * 60 * 60 * 1000);
	}

	private OnEnterRealTimeListener realTimeListener;

	/**
	 * 设置进入实时监听
	 */
	void setRealTimeListener(OnEnterRealTimeListener l) {
		this.realTimeListener = l;
	}

	private OnEnterPlaybackListener playbackListener;

	/**
	 * 设置进入回播监听
	 */
	void setPlaybackListener(OnEnterPlaybackListener l) {
		this.playbackListener = l;
	}

	private OnEnterNoFilePointListener noFileListener;

	/**
	 * 进入没有录像文件监听
	 */
	void setNoFileListener(OnEnterNoFilePointListener l) {
		noFileListener = l;
	}

    /**
     * A ratio above 1 zooms in (fewer hours across the width) and below 1 zooms out, with scale
     * clamped to 1..48. Returns true in every case.
     */
    public boolean zoom(float ratio) {
        scale /= ratio;
        if (scale < 1) {
            scale = 1;
        } else if (scale > 48) {
            scale = 48;
        }

        // Tick stroke shrinks as more time is shown: scale up to 2 gives 2 px, between 2 and 4
        // gives 4/scale px (scale 3 gives 1.33), and 4 or more gives 1 px.
        float tickScale = 2.0f / scale;
        if (tickScale < 1) {
            tickScale *= 2.0f;
            if (tickScale < 1) {
                tickPaint.setStrokeWidth(1);
            } else {
                tickPaint.setStrokeWidth(tickScale);
            }
        } else {
            tickPaint.setStrokeWidth(2);
        }
        updatePixelScale();
        rebuildTicks();
        refreshAll();
        return true;
    }

	/**
	 * Returns an offset from centerX, not an absolute x; add centerX to get a screen position.
	 */
	public float timeToX(long ms) {
		return (ms - centerTimeMs) * pixelsPerMs;
	}

	public float msToPixels(long ms) {
		return ms * pixelsPerMs;
	}

	/**
	 * Sets the restore task's stop flag and calls get on its handle before applying the drag
	 * offset. Returns false when the drag hits the limit past now.
	 */
	public boolean scrollBy(float offset) {
		restoreScrollTask.setStopped(true);
		try {
			if (restoreTask != null) {
				restoreTask.get();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return moveCenterBy(offset);
	}

	/**
	 * Converts a pixel offset to ms, moves the center, and refreshes nowTimeMs from the clock. The
	 * center can go past now by at most 20 px of time: with 1/12000 px per ms that is 240,000 ms,
	 * or 4 min. Beyond that it is clamped and false is returned.
	 */
	private boolean moveCenterBy(float offset) {
		long s = System.currentTimeMillis();

		long diff = (long) (offset / pixelsPerMs);
		long newCenterMs = centerTimeMs + diff;

		long maxOffset = (long) (20 / pixelsPerMs);
        Time curTime = new Time();
        curTime.setToNow();
        nowTimeMs = curTime.toMillis(false);
        if (newCenterMs >= nowTimeMs + maxOffset) {
            centerTimeMs = nowTimeMs + maxOffset;
            rebuildTicks();
            // startX is now's x, left of centerX while the center is past now. endX mirrors it, so
            // at the clamp the band runs from centerX - 20 to centerX + 20.
            float startX = centerX + (nowTimeMs - centerTimeMs) * pixelsPerMs;
            highlightRect.beginX = startX;
            highlightRect.endX = centerX + (centerX - startX);
            refreshAll();
			return false;
		}

        if (newCenterMs < nowTimeMs) {
            centerTimeMs = newCenterMs;
            rebuildTicks();
            // A beginX of 0 tells onDraw to hide the highlight.
            highlightRect.beginX = 0;
            highlightRect.endX = 0;
        } else {
            centerTimeMs = newCenterMs;
            rebuildTicks();
            float startX = centerX + (nowTimeMs - centerTimeMs) * pixelsPerMs;
            highlightRect.beginX = startX;
            highlightRect.endX = centerX + (centerX - startX);
        }
		refreshAll();
		return true;
	}

	/**
	 * Inverse of the layout mapping: the screen x back to epoch ms.
	 */
	private long xToTime(float x) {
		return (long) (centerTimeMs + (x - centerX) / pixelsPerMs);
	}


	/**
	 * Turns a no-file span into the window reported to the listener. A startTime of 0 means an
	 * open start, so the 24 hours before endTime are reported. Spans under one minute are ignored,
	 * and spans over 24 hours are cut to 24 hours from startTime. Example: 10:00 to 10:00:40
	 * reports nothing.
	 */
	private void notifyNoSignZone(long startTime, long endTime) {
		if (noSignZoneListener != null) {
            long startTime_temp;
            long endTime_temp;
            if (startTime == 0) {
                startTime_temp = endTime - 1000 * 60 * 60 * 24;
                endTime_temp = endTime;
            } else {
                startTime_temp = startTime;
                if ((endTime - startTime) < 1000 * 60 * 60 * 24) {
                    if ((endTime - startTime) < 1000 * 60) {
                        return;
                    }
                    endTime_temp = endTime;
                } else {
                    endTime_temp = startTime + 1000 * 60 * 60 * 24;
                }
            }
            Time tempStartTime = new Time();
            Time tempEndTime = new Time();
            tempStartTime.set(startTime_temp);
            tempEndTime.set(endTime_temp);
            noSignZoneListener.onEnterNoSignZone(tempStartTime, tempEndTime);
        }
	}

    /**
     * If the center is past now, it reports live view and starts the restore loop. Otherwise a
     * recorded range under the center line starts playback at centerTimeMs. If there is none, it
     * reports the visible no-file zone, and calls onNoFile when the center is outside every
     * no-file range.
     */
    public void onTouchUp() {
        if (centerTimeMs > nowTimeMs) {
            if (realTimeListener != null) {
                realTimeListener.onEnterRealplay();
            }
            restoreScrollTask.setStopped(false);
            // The handle is kept so scrollBy can stop the loop when a new drag begins.
            restoreTask = TaskScheduler.execute(restoreScrollTask);
            return;
        }

        // 判断有没录像
        XmTimeRect existRec = null;
        signLock.lock();
        for (int i = 0; i < signRects.size(); i++) {
            SignRect signRec = signRects.get(i);
            // The loop does not break, so with overlapping ranges the last match is the one
            // played.
            if (centerX >= signRec.beginX && centerX <= signRec.endX) {
                // found signRec
                float pos = (centerTimeMs - (signRec.timeRect.BeginTime == null ? 0
                        : signRec.timeRect.BeginTime.toMillis(false)))
                        * 1.0f
                        / (signRec.timeRect.EndTime.toMillis(false) - (signRec.timeRect.BeginTime == null ? 0
                                : signRec.timeRect.BeginTime.toMillis(false)));
                existRec = signRects.get(i).timeRect;
                LogPrinter.print("AAAAAQQQQQ",
                        "mCenterX:" + centerX + ",signRec.beginX:" + signRec.beginX + ",signRec.endX:"
                                + signRec.endX + ",mCenterTimeMs:" + centerTimeMs
                                + ",signRec.timeRect.BeginTime:"
                                + (signRec.timeRect.BeginTime == null ? 0 : signRec.timeRect.BeginTime.toMillis(false))
                                + ",signRec.timeRect.EndTime:" + signRec.timeRect.EndTime.toMillis(false)
                                + ",pos:" + pos);
            }
        }
        signLock.unlock();
        LogPrinter.print("AAAAA", "XmScale -> mEnterPlaybackLis.onEnterPlayback ================");

        if (existRec != null) {
            if (playbackListener != null) {
                LogPrinter.print("AAAAA", "XmScale -> mEnterPlaybackLis.onEnterPlayback");
                playbackListener.onEnterPlayback(existRec, centerTimeMs);
            }
        } else {
            LogPrinter.print("AAAAA", "XmScale -> mEnterPlaybackLis.onEnterPlayback ================");
            boolean foundRecord = false;
            // 判断没录像区域
            fileLock.lock();
            for (int i = 0; i < fileRects.size(); i++) {
                SignRect fileRec = fileRects.get(i);
                if (centerX >= fileRec.beginX && centerX <= fileRec.endX) {
                    foundRecord = true;
                    break;
                }
            }
            fileLock.unlock();

            long beginTime = -1;
            long endTime = -1;
            fileLock.lock();
            for (int i = 0; i < fileRects.size(); i++) {
                // Ranges wholly off screen are skipped; if several are visible, the last one's
                // times are reported.
                if (fileRects.get(i).beginX > right || fileRects.get(i).endX < left) {
                    continue;
                }
                SignRect noRecRec = fileRects.get(i);
                beginTime = noRecRec.timeRect.BeginTime == null ? 0 : noRecRec.timeRect.BeginTime.toMillis(false);
                endTime = noRecRec.timeRect.EndTime == null ? 0 : noRecRec.timeRect.EndTime.toMillis(false);
                // An open-start range that runs past the right edge is cut at the time under the
                // right edge.
                if (noRecRec.timeRect.BeginTime == null && noRecRec.endX > right) {
                    endTime = (long) (centerTimeMs + (right - centerX) / pixelsPerMs);
                }
                // A range covering the whole width starts from the time under the left edge. An
                // open-start range that ends on screen keeps begin 0, so the 24 hours before its
                // end are reported.
                if (noRecRec.beginX < left && noRecRec.endX > right) {
                    beginTime = xToTime(left);
                }
            }

            fileLock.unlock();
            // -1 means no visible no-file range was found.
            if (beginTime != -1 && endTime != -1) {
                notifyNoSignZone(beginTime, endTime);
            }
            // foundRecord is true when the center lies inside a no-file range; onNoFile fires only
            // when it does not.
            if (foundRecord == false && noFileListener != null) {
                Time time = new Time();
                time.set(centerTimeMs);
                LogPrinter.print("AAAAAEEEEE", "mEnterNoFilePointLis.onNoFile(time)");
                noFileListener.onNoFile(time);
            }
        }
    }

    /**
     * Clears the tick lists and steps from the first multiple of pscale (in epoch ms) after the
     * left edge's time up to the right edge, adding one tick per step. Spacing is 6 min below
     * scale 6, 12 below 12, 24 below 24, and 48 up to 48. At 1/12000 px per ms, a 6-min step is 30
     * px.
     */
    private boolean rebuildTicks() {
        boolean locked;
        try {
            locked = tickLock.tryLock(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        if (locked) {
            try {
                minorTicks.clear();
                majorTicks.clear();
                dayTicks.clear();
            } finally {
                tickLock.unlock();
            }
        }

        long s = System.currentTimeMillis();
        int pscale = 60 * 60 * 1000;
        if (scale < 6) {
            pscale = 6 * 60 * 1000;
        } else if (scale < 12) {
            pscale = 12 * 60 * 1000;
        } else if (scale < 24) {
            pscale = 24 * 60 * 1000;
        } else if (scale <= 48) {
            pscale = 48 * 60 * 1000;
        }
        // The left edge's time is the center minus half the width converted to ms.
        long leftTime = centerTimeMs - (long) (width / (pixelsPerMs * 2));
        // Rounds up strictly past leftTime; an exact multiple moves a full pscale ahead.
        long st = leftTime + (pscale - (leftTime % pscale));
        float x = left + (st - leftTime) * pixelsPerMs;

        while (x < right) {
            addTick(st, x);
            st += pscale;
            x += pixelsPerMs * pscale;
        }
        return true;
    }

    /**
     * Sorts one tick time into the lists. Whole hours become major ticks when the hour is a
     * multiple of 1, 2, 4 or 8 in the scale bands of rebuildTicks, and minor ticks otherwise;
     * midnight is also added to dayTicks. Example at scale 10: 14:00 is major, 15:00 is minor, and
     * 00:00 is major and a day tick.
     */
    private boolean addTick(long millisUTC, float x) {
        boolean locked;
        try {
            locked = tickLock.tryLock(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        if (!locked) {
            return true;
        }
        try {
            boolean addedMajor = false;
            Time time = new Time();
            try {
                time.set(millisUTC);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only times on a whole minute get a tick.
            if (time.second != 0) {
                return true;
            }
            if (time.minute == 0) {
                if (scale < 6) {
                    majorTicks.add(new TimeTick(x, millisUTC, time));
                    addedMajor = true;
                } else if (scale < 12) {
                    if (time.hour % 2 == 0) {
                        majorTicks.add(new TimeTick(x, millisUTC, time));
                        addedMajor = true;
                    }
                } else if (scale < 24) {
                    if (time.hour % 4 == 0) {
                        majorTicks.add(new TimeTick(x, millisUTC, time));
                        addedMajor = true;
                    }
                } else if (scale <= 48) {
                    if (time.hour % 8 == 0) {
                        majorTicks.add(new TimeTick(x, millisUTC, time));
                        addedMajor = true;
                    }
                }

                if (!addedMajor) {
                    minorTicks.add(new TimeTick(x, millisUTC, time));
                }
                if (time.hour == 0) {
                    dayTicks.add(new TimeTick(x, millisUTC, time));
                    if (!addedMajor) {
                        majorTicks.add(new TimeTick(x, millisUTC, time));
                    }
                }
            } else {
                minorTicks.add(new TimeTick(x, millisUTC, time));
            }
        } finally {
            tickLock.unlock();
        }
        return true;
    }

    /**
     * Returns a new Time on each call, so changing it does not move the center.
     */
    public Time getCenterTime() {
        Time time = new Time();
        time.set(centerTimeMs);
        return time;
    }

    /**
     * Returns a copy of the list; the TimeTick objects inside are shared.
     */
    public List<TimeTick> getDayTicks() {
        List<TimeTick> result = new ArrayList<TimeLineView.TimeTick>();
        result.addAll(dayTicks);
        return result;
    }

    /**
     * Draws HH:mm centered on x and y. The baseline y + fontHeight/2 - bottom places the glyph box
     * from top to bottom evenly around y.
     */
    private void drawTimeLabel(Canvas canvas, Time time, int x, int y) {
        String timeString = twoDigits(time.hour) + ":" + twoDigits(time.minute);
        textPaint.measureText(timeString);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics tmpFontMetrics = textPaint.getFontMetrics();
        float fontHeight = tmpFontMetrics.bottom - tmpFontMetrics.top;
        canvas.drawText(timeString, x, y + (fontHeight / 2) - tmpFontMetrics.bottom,
                textPaint);
    }

    /**
     * Skips ranges entirely outside left..right and draws the others at their full x span, inset 2
     * px from the top and bottom.
     */
    private void drawRects(Canvas canvas, List<SignRect> rects, Paint paint) {
        for (SignRect rec : rects) {
            if (rec.endX <= left || rec.beginX >= right) {
                continue;
            }
            RectF rectf = new RectF(rec.beginX, top + 2, rec.endX, bottom - 2);
            canvas.drawRect(rectf, paint);
        }
    }

    /**
     * Pads 0..9 to two characters, so 7 gives "07".
     */
    private String twoDigits(int val) {
        if (val <= 9) {
            return "0" + val;
        } else {
            return "" + val;
        }
    }

    /**
     * Draws in layer order: ticks and labels, no-file ranges, recorded ranges over them, the
     * highlight, then the center line and borders on top. A locked layer is skipped for the frame
     * if its lock is not acquired (50 ms for ticks, 200 ms for ranges). An interrupt ends the
     * frame early.
     */
    public void onDraw(Canvas canvas) {
        // Half the border stroke, so tick lines start at the inner edge of the top border.
        float shiftY = borderPaint.getStrokeWidth() / 2;

        boolean locked;
        try {
            locked = tickLock.tryLock(50, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
        if (locked) {
            for (int i = 0; i < majorTicks.size(); i++) {
                TimeTick tick = majorTicks.get(i);
                // Major ticks are 27 px long and minor ticks 15 px; labels sit at mid-height.
                canvas.drawLine(tick.x, top + shiftY, tick.x, top + 27, tickPaint);
                drawTimeLabel(canvas, tick.time, (int) tick.x, top + (int) (height / 2.0f));
            }

            for (int i = 0; i < minorTicks.size(); i++) {
                TimeTick tick = minorTicks.get(i);
                canvas.drawLine(tick.x, top + shiftY, tick.x, top + 15, tickPaint);
            }
            tickLock.unlock();
        }

        try {
            locked = fileLock.tryLock(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
        if (locked) {
            drawRects(canvas, fileRects, filePaint);
            fileLock.unlock();
        }

        try {
            locked = signLock.tryLock(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
        if (locked) {
            drawRects(canvas, signRects, signPaint);
            signLock.unlock();
        }

        // A beginX of 0 is the hidden state set by moveCenterBy.
        if (highlightRect.beginX != 0) {
            canvas.drawRect(highlightRect.beginX, top + 2, highlightRect.endX, bottom - 2,
                    highlightPaint);
        }
        canvas.drawLine(centerX, top, centerX, bottom, centerPaint);
        canvas.drawLine(left, top, right, top, borderPaint);
        canvas.drawLine(left, bottom, right, bottom, borderPaint);
    }

    /**
     * x is an absolute screen position fixed when the tick is built; scrolling rebuilds all ticks
     * rather than moving them.
     */
    public static class TimeTick {
        TimeTick(float x, long timeMillis, Time time) {
            this.x = x;
            this.timeMs = timeMillis;
            this.time = time;
        }

		float x;
		long timeMs;
		Time time;
	}

	/**
	 * Pairs a time range with its laid-out x positions; beginX and endX change only when
	 * layoutSignRects or layoutFileRects runs.
	 */
	public static class SignRect {
		/**
		 * Both ends start null; setBounds fills in the end for its initial no-file range.
		 */
		public SignRect() {
			timeRect = new XmTimeRect(null, null);
		}
		
		/**
		 * Keeps r itself, so trimming changes the caller's XmTimeRect.
		 */
		public SignRect(XmTimeRect r) {
			timeRect = r;
		}
		
		XmTimeRect timeRect;
		
		float beginX;
		
		float endX;
	}

	/**
	 * 复位任务
	 * 
	 * 这期间用户的操作使其在实时线之后，起复位的作用
	 */
	class RestoreScrollTask implements Runnable {
		/**
		 * Set by scrollBy to end the loop early and cleared by onTouchUp before each run.
		 */
		private boolean stopped;

		private RestoreScrollTask() {
		}

		/**
		 * While the center is past now and the task is not stopped, it posts a 2 px step back
		 * through handler every 20 ms. Each step rereads the clock, so the loop ends once the
		 * center reaches the moving now; 20 px past now takes about 10 steps.
		 */
		@Override
		public void run() {
			LogUtil.log("timeline mRestoreRunnable thread");
			while (true) {
				if (!(centerTimeMs > nowTimeMs)) {
                    break;
                }
                if (stopped) {
                    break;
                }
                handler.post(new ScrollInvalidateTask());
                try {
                    Thread.sleep(20);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
			// Cleared so scrollBy finds no task once the loop has ended.
			restoreTask = null;
		}

        void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

		/**
		 * Steps the center back towards the live position and redraws the view.
		 */
		class ScrollInvalidateTask implements Runnable {
			@Override
			public void run() {
				// A negative offset moves the center earlier, toward now, and moveCenterBy also
				// updates the highlight.
				moveCenterBy(-2);
				view.postInvalidate();
			}
		}
	}

}
