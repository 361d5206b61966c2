package com.elnodor.widget.stickygridview;

import java.util.Comparator;

/** Newest day first; pictures of one day keep their order. */
public class YMComparator implements Comparator<GridItem> {
	@Override
	public int compare(GridItem a, GridItem b) {
		return b.getTime().compareTo(a.getTime());
	}
}
