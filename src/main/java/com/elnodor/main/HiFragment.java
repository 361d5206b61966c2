package com.elnodor.main;

import android.support.v4.app.Fragment;

/** Base of the main screen's tab fragments. */
public class HiFragment extends Fragment {
}
