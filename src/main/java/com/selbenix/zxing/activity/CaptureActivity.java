/*
 * Scans a code either from live camera frames or from a picked picture, and both paths decode on
 * one single-thread executor. The camera opens from surfaceCreated or onResume once a surface
 * exists, after the permission check, and onPause closes it again. Each preview frame is handed to
 * the executor only while no other decode is running. A successful decode is posted to the main
 * thread, where handleDecode lets only the first result through and deliver sets the result and
 * finishes. onDestroy shuts the executor down.
 */
package com.selbenix.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.velrevia.R;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scans a QR or bar code with the camera, or reads it from a picture the user picks, and returns
 * RESULT_OK with its text in the extra "result".
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Request codes tell the permission answer apart from the picked picture in the result
     * callbacks.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PICTURE = 2;
    /** Longest side a picked picture is scaled down to before decoding. */
    private static final int PICTURE_SIZE = 1024;

    /**
     * One thread means mReader is never used by two decodes at once, and frame and picture decodes
     * run one after another.
     */
    private final ExecutorService mDecoder = Executors.newSingleThreadExecutor();
    private final MultiFormatReader mReader = new MultiFormatReader();
    private SurfaceHolder mHolder;
    /**
     * The preview can only start once the surface exists, so every openCamera call site checks
     * this flag.
     */
    private boolean mHasSurface;
    private Camera mCamera;
    private Button mBtnLight;
    private boolean mLightOn;
    /** A frame is being decoded; later frames are skipped meanwhile. */
    private volatile boolean mDecoding;
    /**
     * Set by the first delivered result; it stops reopening the camera and decoding further
     * frames.
     */
    private boolean mDone;
    /** The user refused the camera permission; it is not asked for again on this screen. */
    private boolean mCameraDenied;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selui_activity_capture);
        mHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        mHolder.addCallback(this);
        mBtnLight = (Button) findViewById(R.id.btn_light);
        mBtnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLight(!mLightOn);
            }
        });
        findViewById(R.id.btn_openimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICTURE);
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // TRY_HARDER makes the reader spend more time per image to find harder codes.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        mReader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the surface outlived the pause, no surfaceCreated follows, so the camera is reopened
        // here; otherwise surfaceCreated does it.
        if (mHasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // Closed before super so the camera is released whenever the screen leaves the foreground.
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mDecoder.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!mHasSurface) {
            mHasSurface = true;
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag changes; the camera itself is closed in onPause.
        mHasSurface = false;
    }

    private void openCamera() {
        if (mCamera != null || mDone) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // After a refusal no new request is made, since every onResume would otherwise prompt
            // again.
            if (!mCameraDenied) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            }
            return;
        }
        try {
            // Camera.open() with no id opens the first back-facing camera and returns null if
            // there is none; the throw sends that case to the catch path.
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new RuntimeException("no back camera");
            }
            // Rotates only the on-screen preview to portrait; the frames passed to onPreviewFrame
            // keep the sensor's orientation.
            mCamera.setDisplayOrientation(90);
            Camera.Parameters params = mCamera.getParameters();
            // The focus mode is set only when the list of supported modes contains it.
            if (params.getSupportedFocusModes() != null
                    && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(params);
            }
            mCamera.setPreviewDisplay(mHolder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            // Any failure releases whatever was opened and tells the user.
            e.printStackTrace();
            closeCamera();
            Toast.makeText(this, R.string.selui_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // The torch goes off with the released camera, so the state and button label are reset
        // even when no camera was open.
        mLightOn = false;
        mBtnLight.setText(R.string.selui_open_light);
    }

    private void setLight(boolean on) {
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters params = mCamera.getParameters();
            params.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
            // State and label change only after setParameters succeeds, so on an exception the
            // button keeps its old label.
            mLightOn = on;
            mBtnLight.setText(on ? R.string.selui_close_light : R.string.selui_open_light);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // An empty result array comes from an interrupted request and counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Without a surface yet, surfaceCreated opens the camera later.
            if (mHasSurface) {
                openCamera();
            }
        } else {
            mCameraDenied = true;
            Toast.makeText(this, R.string.selui_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frames arriving during a decode are dropped, so at most one frame is in the executor;
        // the flag is set here on the main thread and cleared on the decoder thread.
        if (mDecoding || mDone || data == null) {
            return;
        }
        mDecoding = true;
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int w = size.width, h = size.height;
        mDecoder.execute(new Runnable() {
            @Override
            public void run() {
                // The preview is NV21: its first w*h bytes are the brightness plane.
                String text = decode(new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false));
                // On success mDecoding stays true, so no further frames are decoded; on failure it
                // is cleared and the next frame is taken.
                if (text != null) {
                    postResult(text);
                } else {
                    mDecoding = false;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a reply without a content Uri does nothing.
        if (requestCode != REQUEST_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        final Uri uri = data.getData();
        // Runs on the same executor as the frame decodes, so it never shares mReader with them
        // concurrently.
        mDecoder.execute(new Runnable() {
            @Override
            public void run() {
                String text = null;
                Bitmap bitmap = loadPicture(uri);
                if (bitmap != null) {
                    int w = bitmap.getWidth(), h = bitmap.getHeight();
                    // One int per pixel, e.g. a 1024x768 bitmap needs 786432 entries.
                    int[] pixels = new int[w * h];
                    bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                    text = decode(new RGBLuminanceSource(w, h, pixels));
                }
                if (text != null) {
                    postResult(text);
                } else {
                    // The toast is posted to the main thread because this code runs on the decoder
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CaptureActivity.this, R.string.selui_no_code, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private Bitmap loadPicture(Uri uri) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the size; the stream is then closed and opened again
            // because decoding consumed it.
            opts.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opts);
            in.close();
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = 1;
            // Doubles the sample size until the longest side fits 1024, e.g. 4000x3000: 4000,
            // 2000, 1000, so inSampleSize ends at 4.
            while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > PICTURE_SIZE) {
                opts.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            in.close();
            return bitmap;
        } catch (Exception e) {
            // Any failure returns null, which the caller reports as no code found.
            e.printStackTrace();
            return null;
        }
    }

    /** Runs on the decoder thread only. */
    private String decode(LuminanceSource source) {
        try {
            // Uses the hints set in onCreate; a ReaderException means no readable code, reported
            // as null.
            return mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Reset runs after success and failure alike, before the reader takes the next image.
            mReader.reset();
        }
    }

    private void postResult(final String text) {
        // Moves to the main thread, since handleDecode changes mDone and finishes the activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleDecode(text);
            }
        });
    }

    /** What a scanned code does, once per screen; on the main thread. */
    public void handleDecode(String text) {
        // A frame and a picture can both post results; only the first is delivered.
        if (mDone) {
            return;
        }
        mDone = true;
        deliver(text);
    }

    /** Returns the code to the caller in "result". */
    protected void deliver(String text) {
        // Callers read the code from the "result" extra.
        setResult(RESULT_OK, new Intent().putExtra("result", text));
        finish();
    }
}
