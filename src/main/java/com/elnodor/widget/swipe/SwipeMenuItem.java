package com.elnodor.widget.swipe;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One button of a swipe menu: its background and size in pixels. */
public class SwipeMenuItem {
	private Drawable background;
	private int width;
	private int height;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	/** The most height the button takes; it never grows the row. */
	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}
}
