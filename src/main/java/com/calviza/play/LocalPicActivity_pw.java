/*
 * Shows the snapshot images saved for one device in a date-sectioned grid and lets the user view
 * or delete them. onCreate builds the list from that device's capture folder, gives each item a
 * date label and section number, and hands the list to a StickyGridAdapter. Removals come from
 * three places, the pager's result, an action_delete broadcast and the confirm dialog, and each
 * one removes items from mGirdList and then refreshes the adapter.
 */
package com.calviza.play;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.customview.dialog.NiftyDialogBuilder;
import com.velrevia.R;
import com.velrevia.pictureviewer.ImagePagerActivity;
import com.calviza.util.FileUtil;
import com.elnodor.base.HiToast;
import com.elnodor.base.HiTools;
import com.elnodor.base.TitleView;
import com.elnodor.main.HiActivity;
import com.elnodor.widget.stickygridview.GridItem;
import com.elnodor.widget.stickygridview.StickyGridAdapter;
import com.elnodor.widget.stickygridview.YMComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalPicActivity_pw extends HiActivity implements View.OnClickListener {
	/**
	 * Static so other classes can reach the live instance; onDestroy clears it only while it still
	 * points here, so a newer instance is not unset.
	 */
	public static Activity mActivity;
	private StickyGridAdapter adapter;
	private ArrayList<GridItem> mGirdList = new ArrayList<GridItem>();
	/**
	 * Static, so numbering carries on from any earlier instance instead of restarting at 1.
	 */
	private static int section = 1;
	private Map<String, Integer> sectionMap = new HashMap<String, Integer>();

	public static final String EXTRA_GIRDLST = "girdlst";
	public static final String EXTRA_POSITION = "position";
	private static final int ACTIVITY_RESULT_PHOTO_VIEW = 10;

	private boolean isDeleteModel = false;
	/**
	 * Items checked for deletion; being static and shared, it is cleared on every mode toggle and
	 * after each confirmed delete.
	 */
	public static List<GridItem> mDeleteList = new ArrayList<GridItem>();
	private String mac;
	private LinearLayout mll_anim;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast gives the list position to drop; a missing extra falls back to 0.
			if (intent.getAction().equals("action_delete")) {
				int index = intent.getIntExtra("index", 0);

				mGirdList.remove(index);

				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_picture);
		// getExtras() must be non-null here; the uid extra picks the capture folder that
		// initGirdList reads.
		mac = getIntent().getExtras().getString("uid");
		initView();
		registerBrodCast();
		mActivity = this;
	}

	private void initView() {

		initTopView();

		initGirdList();
		GridView gridView = (GridView) findViewById(R.id.asset_grid);

		// Group the pictures into sections by date
		Collections.sort(mGirdList, new YMComparator());
		for (GridItem item : mGirdList) {
			String sectionString = item.getTime();
			// The first item with a new date label takes the next section number, and later items
			// with that label reuse it. Example with section at 1: labels A, A, B get sections 1,
			// 1, 2, and section ends at 3.
			if (!sectionMap.containsKey(sectionString)) {
				item.setSection(section);
				sectionMap.put(sectionString, section);
				section++;
			} else {
				item.setSection(sectionMap.get(sectionString));
			}
		}

		adapter = new StickyGridAdapter(
				this, mGirdList, gridView);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position < 0) {
					return;
				}
				if (isDeleteModel) {
					CheckBox checkBox = (CheckBox) view
							.findViewById(R.id.grid_cb);
					checkBox.setChecked(!checkBox.isChecked());
					if (checkBox.isChecked()) {
						mDeleteList.add(mGirdList.get(position));
					} else {
						mDeleteList.remove(mGirdList.get(position));
					}
					
					adapter.checks[position] = checkBox.isChecked();
				} else {
					Intent i = new Intent();
					i.setClass(LocalPicActivity_pw.this, ImagePagerActivity.class);
					i.putExtra("type", 1);
					i.putExtra(EXTRA_POSITION, position);
					// The viewer gets the full list and the tapped position; onActivityResult
					// removes the item at the index it returns.
					i.putParcelableArrayListExtra(EXTRA_GIRDLST, mGirdList);
					startActivityForResult(i, ACTIVITY_RESULT_PHOTO_VIEW);
				}
			}

		});

	}
	
	private void initTopView()
	{
		mll_anim = (LinearLayout)findViewById(R.id.ll_anim);
		mll_anim.setOnClickListener(this);
		
		TitleView titleView = (TitleView) this.findViewById(R.id.title_top_lp);
		titleView.setTitle(getString(R.string.title_local_picture));
		titleView.setButton(0);
		titleView.setButton(1);
		titleView.setRightBtnTextBackround(R.drawable.edit);
		titleView.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {

			@Override
			public void OnNavigationButtonClick(int which) {
				switch (which) {
				case 0:
					finish();
					break;
				case 1:
					// The selection is emptied in both branches, so entering or leaving delete
					// mode starts with nothing checked.
					mDeleteList.clear();
					if (isDeleteModel) {
						titleView.setRightBtnTextBackround(R.drawable.edit);
					
						adapter.setDelMode(0);
						// Leaving delete mode slides the bar to a translation of dip2px(50);
						// entering it slides the bar to dip2px(-50).
						loadAnimation(HiTools.dip2px(LocalPicActivity_pw.this, 50));

						isDeleteModel = false;
					} else {
						titleView.setRightBtnTextBackround(R.drawable.finish);
						loadAnimation(HiTools.dip2px(LocalPicActivity_pw.this, -50));
						adapter.setDelMode(1);

						isDeleteModel = true;
					}
					break;

				default:
					break;
				}
				
			}
		});
		
	}

	/**
	 * Rebuilds mGirdList from scratch. Arrays.sort orders the files by path name, and each file
	 * then becomes a GridItem holding its absolute path and its date label.
	 */
	public final synchronized void initGirdList() {
		mGirdList.clear();
		File[] mFiles = FileUtil.getLocalCaptureFiles(mac);
		if (mFiles != null && mFiles.length > 0) {
			Arrays.sort(mFiles);
			for (File file : mFiles) {
				mGirdList.add(new GridItem(file.getAbsolutePath(),
						paserTimeToYM(file.getName())));
			}
		}
	}

	// Capture_20160114_141549.jpg
	private String paserTimeToYM(String fileName) {
		// Only names of the form Capture_, eight digits, underscore, six digits, jpg are
		// reformatted, and any other name is returned unchanged as the label. Example:
		// Capture_12345678_000000.jpg splits to 12345678 and yields 1234-56-78.
		if (fileName.matches("Capture_\\d{8}_\\d{6}.jpg")) {
			String y = fileName.split("_")[1];
			return y.substring(0, 4) + "-" + y.substring(4, 6) + "-"
					+ y.substring(6);
		}
		return fileName;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTIVITY_RESULT_PHOTO_VIEW
				&& resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			// The index the viewer returns is removed from mGirdList, the same list that was sent
			// to it.
			int index = extras.getInt("index");
			mGirdList.remove(index);
			adapter.notifyDataSetChanged();
		}
	}

	private NiftyDialogBuilder dialog;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_return) {
			finish();	//返回按钮
		} else if (id == R.id.ll_anim) {
			if (mDeleteList.size() <= 0) {
				HiToast.showToast(this,getString(R.string.tip_delete_snap));
			} else {
				dialog = NiftyDialogBuilder
						.getInstance(LocalPicActivity_pw.this);
				dialog.withMessage(getString(R.string.tips_msg_delete_snapshot))
						.withButton1Text(getString(R.string.btn_no))
						.withButton2Text(getString(R.string.btn_ok))
						.setButton1Click(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						})
						.setButton2Click(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// Files are deleted from disk first and the same items are then
								// dropped from the list; mDeleteList is cleared last because both
								// steps read it.
								for (GridItem gridItem : mDeleteList) {
									File file = new File(gridItem.getPath());
									file.delete();
								}
								mGirdList.removeAll(mDeleteList);
								// Resets the first length-minus-deleted-count flags; with 10 flags
								// and 3 deleted, indices 0 to 6 are cleared.
								for (int i = 0; i < adapter.checks.length
										- mDeleteList.size(); i++) {
									adapter.checks[i] = false;
								}
								adapter.notifyDataSetChanged();
								mDeleteList.clear();
							}
						}).show();
			}
		}
	}

	private void loadAnimation(float position) {
		// Starts from the current offset, so toggling mid-animation continues from where the bar
		// is.
		float anim = mll_anim.getTranslationY();
		ObjectAnimator animRotation = ObjectAnimator.ofFloat(
				mll_anim, "translationY", anim, position);
		animRotation.setDuration(250);
		animRotation.start();
	}

	private void registerBrodCast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_delete");
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBrodCast in onCreate so the receiver does not stay registered after
		// the activity ends.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		if (mActivity == this) {
			mActivity = null;
		}
	}
}
