package com.elnodor.widget.swipe;

/** Fills the menu a row of a SwipeMenuListView shows when swiped left. */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
