/*
 * Renders N65_Timing entries as rows showing a time, a list of weekdays, a status text and an
 * enable toggle, and both tabs use it. The isBCF flag chooses the status text: an arm mode name
 * for arming timers, or the outlet number with on or off for socket timers. The toggle is tagged
 * with its row position and wired to a click listener from the fragment, which uses the tag to
 * find the entry.
 */
package com.selbenix.cloud.module.n65;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velrevia.R;

import java.util.List;

@SuppressLint("SetTextI18n")
public class N65_TimingAdapter extends BaseAdapter {

    private Context context;
    /**
     * True for arming timers and false for socket timers; it is fixed at construction.
     */
    private boolean isBCF;
    /**
     * This is the list object the fragment edits, so notifyDataSetChanged alone refreshes the
     * rows.
     */
    private List<N65_Timing> timings;
    private View.OnClickListener onClickListener;

    public N65_TimingAdapter(Context context, boolean isBCF,
                             List<N65_Timing> timings, View.OnClickListener onClickListener) {
        this.context = context;
        this.isBCF = isBCF;
        this.timings = timings;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return timings.size();
    }

    @Override
    public Object getItem(int position) {
        return timings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;

        N65_Timing timing = timings.get(position);

        // Views are looked up once per inflated row and then cached in the view tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.item_timing_w10c, null);
            viewHolder.item_time = (TextView) view
                    .findViewById(R.id.item_time);
            viewHolder.item_status = (TextView) view
                    .findViewById(R.id.item_status);
            viewHolder.item_week = (TextView) view
                    .findViewById(R.id.item_week);
            viewHolder.timing_tbTimingFlag = (ToggleButton) view
                    .findViewById(R.id.timing_tbTimingFlag);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        if (isBCF) {
            // armStatus 0 shows the arm text and 1 the disarm text; any other value, such as 2,
            // shows the stay text.
            if (timing.armStatus == 0) {
                viewHolder.item_status.setText(context
                        .getResources().getString(R.string.kr_arm));
            } else if (timing.armStatus == 1) {
                viewHolder.item_status.setText(context
                        .getResources().getString(R.string.kr_disarm));
            } else {
                viewHolder.item_status.setText(context
                        .getResources().getString(R.string.kr_stay));
            }
        } else {
            // For example, socketNum 3 with onOffStatus 1 shows the outlet label, then "3-", then
            // the on text. Any onOffStatus other than 1 shows the off text.
            viewHolder.item_status.setText(context
                    .getString(R.string.n65_outlet)
                    + timing.socketNum
                    + "-"
                    + (timing.onOffStatus == 1 ? context
                    .getString(R.string.w10c_socket_on)
                    : context.getString(R.string.w10c_socket_off)));
        }
        viewHolder.item_time.setText(timing.time);

        viewHolder.item_week
                .setText(getWeek(timing.week));

        // The toggle is checked only when isEnable equals 1.
        viewHolder.timing_tbTimingFlag
                .setChecked(timing.isEnable == 1);

        // The tag is reset on every bind so a recycled toggle reports its current row.
        viewHolder.timing_tbTimingFlag.setTag(position);

        viewHolder.timing_tbTimingFlag
                .setOnClickListener(onClickListener);
        return view;
    }

    /**
     * Turns the week bitmask into day names, reading bit 0 as Monday up to bit 6 as Sunday. The
     * binary string is left-padded to at least eight characters so the last seven always exist.
     * For example, 5 is "101", padded to "00000101": position 7 gives day 1 and position 5 gives
     * day 3, so the result is the Monday and Wednesday names, each followed by a space. When all
     * seven low bits are set, as for 127, the single all-week string is returned instead, and 0
     * gives an empty string.
     */
    private String getWeek(int valid) {
        StringBuilder week = new StringBuilder(
                Integer.toBinaryString(valid));
        for (int i = week.length(); i < 8; i++)
            week.insert(0, "0");
        if (week.substring(week.length() - 7).equals("1111111")) {
            return context.getString(R.string.w10c_week_all);
        }
        StringBuilder weekAll = new StringBuilder();
        for (int i = week.length() - 1; i >= week.length() - 7; i--) {
            if (week.charAt(i) == '1') {
                // week.length() - i maps the rightmost character to 1 and the seventh from the
                // right to 7.
                weekAll.append(getWeekString(week.length() - i));
                weekAll.append(" ");
            }
        }
        return weekAll.toString();
    }

    private String getWeekString(int num) {
        switch (num) {
            case 1:
                return context.getString(R.string.w10c_mon);
            case 2:
                return context.getString(R.string.w10c_tue);
            case 3:
                return context.getString(R.string.w10c_wed);
            case 4:
                return context.getString(R.string.w10c_thi);
            case 5:
                return context.getString(R.string.w10c_fri);
            case 6:
                return context.getString(R.string.w10c_sat);
            case 7:
                return context.getString(R.string.w10c_sun);
            // getWeek only passes 1 to 7, so this branch is not reached from there.
            default:
                return "";
        }
    }

    private class ViewHolder {
        private TextView item_time, item_status, item_week;
        private ToggleButton timing_tbTimingFlag;
    }
}
