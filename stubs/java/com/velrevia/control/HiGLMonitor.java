/*
 * Stands in for the N66 camera SDK's video view com.velrevia.control.HiGLMonitor: it shows the latest YUV 4:2:0
 * (I420) picture handed to it, converted to RGB and scaled to the view.
 */
package com.velrevia.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Converts each I420 frame to ARGB in a bitmap that is kept while the frame size stays the same,
 * then redraws it stretched to the whole view; both steps hold the monitor's lock.
 */
public class HiGLMonitor extends View {

	private Bitmap frame;
	private int[] argb;
	private final Rect dst = new Rect();

	public HiGLMonitor(Context context) {
		super(context);
	}

	public HiGLMonitor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/* May be called from any thread. */
	public void setYuvFrameData(byte[] yuv, int width, int height) {
		if (width <= 0 || height <= 0 || yuv == null || yuv.length < width * height * 3 / 2)
			return;
		synchronized (this) {
			if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
				frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				argb = new int[width * height];
			}
			int u0 = width * height, v0 = u0 + u0 / 4;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int c = (y / 2) * (width / 2) + x / 2;
					int l = (yuv[y * width + x] & 0xff) - 16;
					int u = (yuv[u0 + c] & 0xff) - 128, v = (yuv[v0 + c] & 0xff) - 128;
					int r = clip((298 * l + 409 * v + 128) >> 8);
					int g = clip((298 * l - 100 * u - 208 * v + 128) >> 8);
					int b = clip((298 * l + 516 * u + 128) >> 8);
					argb[y * width + x] = 0xff000000 | r << 16 | g << 8 | b;
				}
			}
			frame.setPixels(argb, 0, width, 0, 0, width, height);
		}
		postInvalidate();
	}

	private static int clip(int c) {
		return c < 0 ? 0 : c > 255 ? 255 : c;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		synchronized (this) {
			if (frame != null) {
				dst.set(0, 0, getWidth(), getHeight());
				canvas.drawBitmap(frame, null, dst, null);
			}
		}
	}
}
