package com.velrevia.activity.WallMounted;

import android.os.Bundle;

import com.velrevia.R;
import com.elnodor.activity.LiveViewActivity;

/** Live view of a fish-eye camera mounted on a wall: its picture as the lens gives it. */
public class WallMountedActivity extends LiveViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mCamera != null)
			initTitle(getString(R.string.n66_wall_title, mCamera.getNikeName()));
	}
}
