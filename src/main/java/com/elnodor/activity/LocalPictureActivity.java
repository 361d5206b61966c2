/*
 * Lists the image files in one camera's snapshot folder as a grid of captioned thumbnails, and
 * lets the user view or delete each one. onCreate reads the uid, attaches the tap and long-tap
 * handlers, and then calls load. load refills mFiles, the shared list that PictureAdapter reads
 * for every cell and that the handlers index by grid position. delete calls load again after
 * removing a file, so positions keep matching the refreshed list.
 */
package com.elnodor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevia.R;
import com.calviza.util.FileUtil;
import com.elnodor.base.HiTools;
import com.elnodor.base.TitleView;
import com.elnodor.main.HiActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The snapshots of the camera of the "uid" extra, newest first: a tap shows one, a long tap
 * deletes it after asking.
 */
public class LocalPictureActivity extends HiActivity {
	/**
	 * Backing list for the adapter and for both click handlers, since a grid position is an index
	 * into it. Change it only through load, which notifies the adapter afterwards.
	 */
	private final List<File> mFiles = new ArrayList<File>();
	private PictureAdapter adapter;
	private String mUid;

	/** Where the live view keeps the camera's snapshots. */
	public static File pictureDir(Context context, String uid) {
		// Joins the external directory, a fixed folder, the package name and the uid by string
		// concatenation. For example, package p and uid U give <external>/Selbenix/p/U.
		return new File(FileUtil.getExternalDiretory() + "/Selbenix/" + context.getPackageName() + "/" + uid);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n66_local_picture);
		mUid = getIntent().getStringExtra("uid");
		TitleView title = (TitleView) findViewById(R.id.title_top);
		title.setTitle(getString(R.string.n66_pictures_title));
		title.setButton(0);
		title.setNavigationBarButtonListener(new TitleView.NavigationBarButtonListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				finish();
			}
		});
		GridView gv_picture = (GridView) findViewById(R.id.gv_picture);
		// The empty view shows while mFiles has no entries, for example when no uid was passed or
		// the folder does not exist.
		gv_picture.setEmptyView(findViewById(R.id.tv_empty));
		adapter = new PictureAdapter();
		gv_picture.setAdapter(adapter);
		gv_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				show(mFiles.get(position));
			}
		});
		gv_picture.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				delete(mFiles.get(position));
				// Returning true consumes the long tap, so the short-tap handler does not also
				// open the picture.
				return true;
			}
		});
		// Must come after setAdapter, because load calls notifyDataSetChanged on the adapter
		// field.
		load();
	}

	private void load() {
		mFiles.clear();
		// listFiles returns null when the path is not a readable directory, and a missing uid
		// skips the lookup; both cases leave the list empty.
		File[] files = mUid == null ? null : pictureDir(this, mUid).listFiles();
		if (files != null)
			mFiles.addAll(Arrays.asList(files));
		// reverseOrder uses File's path comparison, so within the folder the lexicographically
		// largest name comes first, for example b.jpg before a.jpg.
		Collections.sort(mFiles, Collections.reverseOrder());
		adapter.notifyDataSetChanged();
	}

	private void show(File file) {
		ImageView image = new ImageView(this);
		image.setAdjustViewBounds(true);
		// Decodes the full-size image on the main thread. decodeFile returns null for a file it
		// cannot decode, which leaves the dialog's image empty.
		image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
		Dialog dialog = new AlertDialog.Builder(this).setTitle(file.getName()).setView(image)
				.setPositiveButton(R.string.n66_ok, null).create();
		dialog.show();
	}

	private void delete(final File file) {
		new AlertDialog.Builder(this).setMessage(getString(R.string.n66_delete_ask, file.getName()))
				.setPositiveButton(R.string.n66_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// load re-reads the folder afterwards, so the grid shows what is really on
						// disk whether or not the delete took effect.
						file.delete();
						load();
					}
				}).setNegativeButton(R.string.n66_cancel, null).show();
	}

	private class PictureAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mFiles.size();
		}

		@Override
		public Object getItem(int position) {
			return mFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled cell when the grid passes one; only newly made cells get the
			// text size and padding.
			TextView cell = (TextView) convertView;
			if (cell == null) {
				cell = new TextView(LocalPictureActivity.this);
				cell.setTextSize(11);
				cell.setPadding(4, 4, 4, 4);
			}
			File file = mFiles.get(position);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 4 decodes a quarter of the width and height, so a 1280x720 snapshot
			// becomes 320x180.
			options.inSampleSize = 4;
			int size = HiTools.dip2px(LocalPictureActivity.this, 96);
			Bitmap thumb = BitmapFactory.decodeFile(file.getPath(), options);
			BitmapDrawable top = thumb == null ? null : new BitmapDrawable(getResources(), thumb);
			if (top != null)
				top.setBounds(0, 0, size, size * thumb.getHeight() / Math.max(1, thumb.getWidth()));
			// A null top drawable clears the picture that a recycled cell still showed from its
			// previous file.
			cell.setCompoundDrawables(null, top, null, null);
			cell.setText(file.getName());
			return cell;
		}
	}
}
