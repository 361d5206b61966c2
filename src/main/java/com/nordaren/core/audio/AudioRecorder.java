/*
 * Opens the microphone as 8 kHz mono 16-bit PCM, returns one 20 ms block per readData call and
 * derives a 0-100 loudness from each block. Call startRecord first; stopCapture only stops
 * capture, while stopRecord releases the recorder and resets state and volume.
 */
package com.nordaren.core.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records the microphone for push-to-talk: 8 kHz mono 16-bit PCM, read in 20 ms blocks.
 */
public class AudioRecorder {

    public static final int SAMPLE_RATE = 8000;
    /**
     * 8000 samples/s × 2 bytes / 50 = 320 bytes, which is 160 samples or 20 ms.
     */
    public static final int BLOCK_BYTES = SAMPLE_RATE * 2 / 50;
    /**
     * getRecordState when the microphone could not be opened (no permission).
     */
    public static final int STATE_NO_PERMISSION = -2;

    private AudioRecord record;
    private int state = 0;
    private volatile int volume = 0;

    public synchronized void startRecord() {
        // A second call while a recorder exists does nothing.
        if (record != null) return;
        try {
            int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // The buffer holds at least four blocks (1280 bytes), or more if the platform minimum
            // is larger.
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, BLOCK_BYTES * 4));
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("not initialized");
            }
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                throw new IllegalStateException("not recording");
            }
            state = 1;
        } catch (Exception e) {
            // Any failure to initialise or start becomes STATE_NO_PERMISSION, and the recorder is
            // released so that a later startRecord can try again.
            state = STATE_NO_PERMISSION;
            if (record != null) record.release();
            record = null;
        }
    }

    /**
     * 1 while recording, 0 stopped, -2 when the microphone could not be opened.
     */
    public int getRecordState() {
        return state;
    }

    /**
     * One block of PCM, or null when nothing could be read.
     */
    public byte[] readData() {
        // Not synchronized; the field is read once so the null check and the read use the same
        // recorder.
        AudioRecord r = record;
        if (r == null) return null;
        byte[] buf = new byte[BLOCK_BYTES];
        int n = r.read(buf, 0, buf.length);
        if (n <= 0) return null;
        long sum = 0;
        for (int i = 0; i + 1 < n; i += 2) {
            // Rebuilds each little-endian sample; the short cast restores its sign.
            int s = (short) ((buf[i] & 0xff) | (buf[i + 1] << 8));
            sum += (long) s * s;
        }
        double rms = Math.sqrt(sum / (double) Math.max(1, n / 2));
        // The RMS as a percent of full scale, times four and capped at 100: an RMS of 2048 gives
        // 2048*100/32768*4 = 25, and 8192 or more gives 100.
        volume = (int) Math.min(100, rms * 100 / 32768 * 4);
        // A short read returns a trimmed copy, so callers can rely on the array length.
        if (n < buf.length) {
            byte[] part = new byte[n];
            System.arraycopy(buf, 0, part, 0, n);
            return part;
        }
        return buf;
    }

    /**
     * Loudness of the last block, 0-100.
     */
    public int getVolume() {
        return volume;
    }

    public synchronized void stopCapture() {
        if (record != null) {
            try {
                record.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        state = 0;
    }

    public synchronized void stopRecord() {
        if (record != null) {
            record.release();
            record = null;
        }
        state = 0;
        volume = 0;
    }
}
