/*
 * Shows a list of pictures, one per ViewPager page, with an "n/total" counter in the title bar.
 * The list arrives as a parcelable list in the launching intent. onCreate fills mItems before
 * attaching PicAdapter, which reads it for the page count and the file paths. Each page's bitmap
 * is decoded through load(), which subsamples to about the screen size. The delete button asks for
 * confirmation, then delete() removes the current page's file, returns that page's index as the
 * result and closes the screen, so the pager itself is never updated.
 */
package com.velrevia.pictureviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnodor.base.TitleView;
import com.elnodor.widget.stickygridview.GridItem;
import com.velrevia.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen pager over the local pictures ("girdlst", opened at "position"; "type" 1 = files).
 * Deleting the shown picture removes its file and returns RESULT_OK with its "index".
 */
public class ImagePagerActivity extends Activity {
	/**
	 * The pictures in pager order. onCreate makes this non-null, so a missing extra gives an empty
	 * pager rather than a crash.
	 */
	private ArrayList<GridItem> mItems;
	private ViewPager mPager;
	private TitleView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screens_image_pager);
		mItems = getIntent().getParcelableArrayListExtra("girdlst");
		// An empty list lets getCount, showIndex and the delete click test for emptiness without
		// null checks.
		if (mItems == null)
			mItems = new ArrayList<GridItem>();

		mTitle = (TitleView) findViewById(R.id.title_top);
		mTitle.setButton(0);
		mTitle.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				// Only navigation button 0 closes the screen; any other value is ignored.
				if (which == 0)
					finish();
			}
		});

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new PicAdapter());
		// Keeps the counter in step with swipes. showIndex is also called directly below, so the
		// starting page is labelled whether or not this listener fires for it.
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		int position = getIntent().getIntExtra("position", 0);
		// ViewPager clamps the request into 0..count-1, and showIndex reads the clamped page.
		// Example: "position" 7 with 3 items shows "3/3". Passing false skips the scroll
		// animation.
		mPager.setCurrentItem(position, false);
		showIndex(mPager.getCurrentItem());

		findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no pictures there is nothing to delete, and the current page could not
				// index mItems.
				if (mItems.isEmpty())
					return;
				new AlertDialog.Builder(ImagePagerActivity.this)
						.setMessage(R.string.screens_delete_picture)
						.setNegativeButton(R.string.btn_no, null)
						.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The page is read when the user confirms, not when the button was
								// tapped.
								delete(mPager.getCurrentItem());
							}
						}).show();
			}
		});
	}

	private void showIndex(int position) {
		// Example: page 0 of 5 items shows "1/5"; an empty list shows a blank title.
		mTitle.setTitle(mItems.isEmpty() ? "" : (position + 1) + "/" + mItems.size());
	}

	/**
	 * index is the pager position, which is also the item's place in the list passed as "girdlst",
	 * since mItems is that list.
	 */
	private void delete(int index) {
		new File(mItems.get(index).getPath()).delete();
		setResult(RESULT_OK, new Intent().putExtra("index", index));
		finish();
	}

	/** Loads a picture scaled down to about the screen's size. */
	private Bitmap load(String path) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int max = Math.max(dm.widthPixels, dm.heightPixels);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass decodes only the header, filling outWidth and outHeight without
		// allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		// Doubles the sample size while one more halving would still keep the longer side at least
		// max. Example: 4000x3000 on a 1920 screen gives 2, because 4000/2 = 2000 ≥ 1920 but
		// 4000/4 = 1000 < 1920, so the picture decodes at 2000x1500.
		while (Math.max(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= max)
			opts.inSampleSize *= 2;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Each page is a plain ImageView that also serves as the page key, which is why
	 * isViewFromObject compares by identity.
	 */
	private class PicAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(ImagePagerActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The bitmap is decoded on the calling thread each time ViewPager creates the page.
			image.setImageBitmap(load(mItems.get(position).getPath()));
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
