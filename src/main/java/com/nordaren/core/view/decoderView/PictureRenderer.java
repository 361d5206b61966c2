package com.nordaren.core.view.decoderView;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Shows a picture file, such as a 360 degree panorama, in a play view.
 */
public class PictureRenderer {

    private final DecoderViewAdapter view;

    public PictureRenderer(DecoderViewAdapter view) {
        this.view = view;
    }

    public boolean showPicture(String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return false;
        }
        view.showFrame(bitmap);
        return true;
    }
}
