/* Stands in for the chanven CommonPullToRefresh library's PtrClassicFrameLayout: PtrFrameLayout with
 * the classic header (made in code), which tells the pull state and the last update time. */
package com.chanven.lib.cptr;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PtrClassicFrameLayout extends PtrFrameLayout {
    private TextView mTitle;
    private TextView mLastUpdate;

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The header here is only two lines of text, unlike the library's classic header, which also
     * has an arrow that turns with the pull and a progress spinner while refreshing, and which
     * tells how long ago the last update was rather than a clock time.
     */
    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        header.setPadding(pad, pad, pad, pad);
        header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mTitle = new TextView(context);
        mLastUpdate = new TextView(context);
        mLastUpdate.setTextColor(Color.GRAY);
        mLastUpdate.setTextSize(12);
        mLastUpdate.setVisibility(GONE);
        header.addView(mTitle);
        header.addView(mLastUpdate);
        setHeaderView(header);
        onUIState(STATE_RESET);
    }

    @Override
    protected void onUIState(int state) {
        switch (state) {
            case STATE_RELEASE:
                mTitle.setText("Release to refresh");
                break;
            case STATE_REFRESHING:
                mTitle.setText("Refreshing...");
                break;
            case STATE_COMPLETE:
                mTitle.setText("Refresh complete");
                mLastUpdate.setText("Updated " + new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date()));
                mLastUpdate.setVisibility(VISIBLE);
                break;
            default:
                mTitle.setText("Pull down to refresh");
                break;
        }
    }
}
