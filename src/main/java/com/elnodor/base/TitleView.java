/*
 * Builds a title bar in code: a single-line white title centred in a RelativeLayout, a back-arrow
 * image at the left edge, and an image button and a text button at the right edge. The three
 * buttons start GONE, and each reports its clicks through this view, which maps the clicked view
 * to its BUTTON_ constant for the one registered listener. Sizes given in dp are turned into
 * pixels with HiTools.dip2px.
 */
package com.elnodor.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrevia.R;

/**
 * The title bar of the screens: a centred title, a left button (0, back by default), a right
 * image button (1) and a right "done" button (4). Buttons stay hidden until setButton shows them.
 */
public class TitleView extends RelativeLayout implements View.OnClickListener {
	public static final int BUTTON_LEFT = 0;
	public static final int BUTTON_RIGHT = 1;
	public static final int BUTTON_FINISH = 4;

	public interface NavigationBarButtonListener {
		void OnNavigationButtonClick(int which);
	}

	private final TextView title;
	private final ImageView left;
	private final ImageView right;
	private final TextView finish;
	private NavigationBarButtonListener listener;

	public TitleView(Context context) {
		this(context, null);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Keeps a background set from XML attributes; only a bar without one gets the resource
		// colour.
		if (getBackground() == null)
			setBackgroundColor(getResources().getColor(R.color.elnodor_title_bg));
		setMinimumHeight(HiTools.dip2px(context, 48));
		// 48 dp for the square buttons: at density 2.0 this is 48 × 2 + 0.5 = 96.5, truncated to
		// 96 px.
		int button = HiTools.dip2px(context, 48);

		title = new TextView(context);
		title.setId(R.id.title_text);
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setSingleLine(true);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(title, lp);

		left = new ImageView(context);
		left.setId(R.id.title_left);
		left.setImageResource(R.drawable.ic_back);
		left.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// 14 dp of padding on every side leaves a 20 dp square for the back icon inside its 48 dp
		// button.
		int pad = HiTools.dip2px(context, 14);
		left.setPadding(pad, pad, pad, pad);
		lp = new LayoutParams(button, button);
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.addRule(CENTER_VERTICAL);
		addView(left, lp);

		right = new ImageView(context);
		right.setId(R.id.title_right);
		right.setScaleType(ImageView.ScaleType.FIT_CENTER);
		lp = new LayoutParams(button, button);
		// right and finish both align to the parent's right edge, so they share that spot.
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.addRule(CENTER_VERTICAL);
		addView(right, lp);

		finish = new TextView(context);
		finish.setId(R.id.title_finish);
		finish.setText(R.string.elnodor_title_finish);
		finish.setTextColor(Color.WHITE);
		finish.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		finish.setGravity(Gravity.CENTER);
		finish.setPadding(pad, 0, pad, 0);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, button);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.addRule(CENTER_VERTICAL);
		addView(finish, lp);

		// All three share this view as click listener, so onClick tells them apart by identity.
		for (View v : new View[] { left, right, finish }) {
			v.setVisibility(GONE);
			v.setOnClickListener(this);
		}
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setButton(int which) {
		View v = button(which);
		// Values other than 0, 1 and 4 give no view and are ignored.
		if (v != null)
			v.setVisibility(VISIBLE);
	}

	public void setNavigationBarButtonListener(NavigationBarButtonListener listener) {
		this.listener = listener;
	}

	public void setRightBtnTextBackround(int resId) {
		right.setImageResource(resId);
	}

	public void setLeftBtnTextBackround(int resId) {
		left.setImageResource(resId);
	}

	public void setRightBackroundPadding(int l, int t, int r, int b) {
		// Padding is given in dp and converted per side, unlike setPadding, which takes pixels.
		padDp(right, l, t, r, b);
	}

	public void setLeftBackroundPadding(int l, int t, int r, int b) {
		padDp(left, l, t, r, b);
	}

	public View getRightBtnView() {
		return right;
	}

	@Override
	public void onClick(View v) {
		// Clicks before a listener is set are dropped.
		if (listener == null)
			return;
		if (v == left)
			listener.OnNavigationButtonClick(BUTTON_LEFT);
		else if (v == right)
			listener.OnNavigationButtonClick(BUTTON_RIGHT);
		else if (v == finish)
			listener.OnNavigationButtonClick(BUTTON_FINISH);
	}

	private View button(int which) {
		switch (which) {
		case BUTTON_LEFT:
			return left;
		case BUTTON_RIGHT:
			return right;
		case BUTTON_FINISH:
			return finish;
		default:
			return null;
		}
	}

	private void padDp(View v, int l, int t, int r, int b) {
		Context c = getContext();
		v.setPadding(HiTools.dip2px(c, l), HiTools.dip2px(c, t), HiTools.dip2px(c, r), HiTools.dip2px(c, b));
	}
}
