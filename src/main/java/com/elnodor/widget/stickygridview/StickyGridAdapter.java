package com.elnodor.widget.stickygridview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevia.R;

import java.util.List;

/**
 * The local pictures, one cell each, in list order; the first picture of each day shows the day.
 * In delete mode (1) each cell shows its check box, ticked as checks says.
 */
public class StickyGridAdapter extends BaseAdapter {
	/** Ticks of the cells by position, kept by the screen. */
	public boolean[] checks;
	private final List<GridItem> list;
	private final LayoutInflater inflater;
	private final int thumbSize;
	private int delMode;

	public StickyGridAdapter(Context context, List<GridItem> list, GridView gridView) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		checks = new boolean[list.size()];
		thumbSize = context.getResources().getDisplayMetrics().widthPixels / 3;
	}

	/** 1 shows the check boxes, 0 hides them and clears the ticks. */
	public void setDelMode(int mode) {
		delMode = mode;
		if (mode == 0)
			checks = new boolean[list.size()];
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.elnodor_grid_item, parent, false);
		GridItem item = list.get(position);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(item.getPath(), opts);
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= thumbSize)
			sample *= 2;
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		((ImageView) convertView.findViewById(R.id.elnodor_grid_image))
				.setImageBitmap(BitmapFactory.decodeFile(item.getPath(), opts));
		TextView day = (TextView) convertView.findViewById(R.id.elnodor_grid_day);
		boolean first = position == 0 || !list.get(position - 1).getTime().equals(item.getTime());
		day.setText(item.getTime());
		day.setVisibility(first ? View.VISIBLE : View.GONE);
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.grid_cb);
		cb.setVisibility(delMode == 1 ? View.VISIBLE : View.GONE);
		cb.setChecked(position < checks.length && checks[position]);
		return convertView;
	}
}
