/*
 * The pictures of the stand-in N68 cameras (what the native decoder would hand the view): colour bars in the
 * camera's hue with a square that sweeps across once a minute and a bar for the seconds, plus grey noise when
 * the player lacks the camera's key. Pictures are saved as real JPEG files (javax.imageio); a recording is a file
 * of its own: "XMRC", then per frame its time in ms and a JPEG, each with its length.
 */
package com.velrevia.stub.xm;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public final class XmFrames {

	public static final int W = 320, H = 180;
	static final int MAGIC = 0x584d5243; // "XMRC"

	private XmFrames() {
	}

	/* The picture of camera id at time ms; locked: the player lacks the key. */
	public static int[] pixels(int id, long ms, boolean locked) {
		int[] p = new int[W * H];
		float hue = (id * 47 % 360) / 360f;
		long seed = ms;
		int sq = (int) (ms / 1000 % 60 * (W - 30) / 59);
		int bar = (int) (ms % 1000 * W / 1000);
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				int c;
				if (locked) {
					seed = seed * 6364136223846793005L + 1442695040888963407L;
					int g = (int) (seed >>> 56) & 0xff;
					c = 0xff000000 | g << 16 | g << 8 | g;
				} else if (y >= H - 8) {
					c = x < bar ? 0xffffffff : 0xff202020;
				} else if (x >= sq && x < sq + 30 && y >= 70 && y < 100) {
					c = 0xffffffff;
				} else {
					c = java.awt.Color.HSBtoRGB(hue + x * 6 / W / 12f, 0.6f, 0.4f + 0.5f * y / H);
				}
				p[y * W + x] = c;
			}
		}
		return p;
	}

	public static Bitmap bitmap(int[] pixels) {
		return Bitmap.createBitmap(pixels, W, H, Bitmap.Config.ARGB_8888);
	}

	public static byte[] jpeg(int[] pixels) {
		BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, W, H, pixels, 0, W);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/* Writes the picture as a JPEG file; false if the path can't be written. */
	public static boolean save(String path, int[] pixels) {
		File f = new File(path);
		if (f.getParentFile() != null)
			f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(jpeg(pixels));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/* A recording being written. */
	public static final class Recorder {
		private final DataOutputStream out;
		private final long begin = System.currentTimeMillis();
		private long last;

		public Recorder(String path) throws IOException {
			File f = new File(path);
			if (f.getParentFile() != null)
				f.getParentFile().mkdirs();
			out = new DataOutputStream(new FileOutputStream(f));
			out.writeInt(MAGIC);
		}

		public synchronized void frame(int[] pixels) {
			try {
				byte[] j = jpeg(pixels);
				last = System.currentTimeMillis() - begin;
				out.writeInt((int) last);
				out.writeInt(j.length);
				out.write(j);
			} catch (IOException e) {
				// the file is closed: a frame after the stop
			}
		}

		/* Closes the file; the recording's length in ms. */
		public synchronized long close() {
			try {
				out.close();
			} catch (IOException ignored) {
			}
			return last;
		}
	}

	/* A recording's frames: {time ms, index} pairs and their JPEGs; null if not a recording. */
	public static List<byte[]> read(String path, List<Integer> times) {
		try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
			if (in.readInt() != MAGIC)
				return null;
			List<byte[]> frames = new ArrayList<>();
			while (in.available() > 0) {
				times.add(in.readInt());
				byte[] j = new byte[in.readInt()];
				in.readFully(j);
				frames.add(j);
			}
			return frames;
		} catch (IOException e) {
			return null;
		}
	}
}
