/* Stands in for the SinVoice sound-wave player (com.libra.sinvoice, a native library): plays tokens as
 * tones through AudioTrack on its own thread. Each token byte is two tones (high and low nibble, one
 * of 16 frequencies), framed by a start and an end tone; muteInterval ms of silence follow, then
 * onSinVoicePlayEnd, from which play may be called again. Where the host has no audio output the
 * tones still take their time. */
package com.libra.sinvoice;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.Arrays;

public class SinVoicePlayer {
    private static final String TAG = "SinVoicePlayer";
    private static final int SAMPLE_RATE = 44100;
    private static final int TONE_MS = 50;
    private static final int BASE_HZ = 1500;
    private static final int STEP_HZ = 200;
    private static final int START_HZ = BASE_HZ + 16 * STEP_HZ;
    private static final int END_HZ = START_HZ + STEP_HZ;

    public interface Listener {
        void onSinVoicePlayStart();

        void onSinVoicePlayEnd();

        void onSinToken(int[] tokens);
    }

    private Listener mListener;
    private Thread mThread;
    private int[] mPending;
    private boolean mRepeat;
    private int mMuteMs;
    private boolean mPlaying;

    public void init(Context context) {
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public synchronized void play(int[] tokens, int len, boolean repeat, int muteInterval) {
        mPending = Arrays.copyOf(tokens, len);
        mRepeat = repeat;
        mMuteMs = muteInterval;
        mPlaying = true;
        if (mThread == null) {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    loop();
                }
            }, TAG);
            mThread.start();
        }
    }

    public synchronized void stop() {
        mPlaying = false;
        mPending = null;
        if (mThread != null) {
            mThread.interrupt();
        }
    }

    private synchronized int[] next() {
        Thread.interrupted();
        int[] job = mPlaying ? mPending : null;
        mPending = null;
        if (job == null) {
            mThread = null;
        }
        return job;
    }

    private synchronized boolean playing() {
        return mPlaying;
    }

    private void loop() {
        AudioTrack track = open();
        try {
            int[] tokens;
            while ((tokens = next()) != null) {
                Listener l = mListener;
                if (l != null) {
                    l.onSinVoicePlayStart();
                    l.onSinToken(tokens);
                }
                boolean repeat;
                do {
                    if (!sound(track, tokens)) {
                        break;
                    }
                    synchronized (this) {
                        repeat = mRepeat && mPending == null;
                    }
                } while (repeat && playing());
                if (playing() && l != null) {
                    l.onSinVoicePlayEnd();
                }
            }
        } finally {
            if (track != null) {
                try {
                    track.stop();
                } catch (IllegalStateException ignored) {
                }
                track.release();
            }
        }
    }

    private static AudioTrack open() {
        try {
            int min = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, SAMPLE_RATE / 5), AudioTrack.MODE_STREAM);
            if (track.getState() != AudioTrack.STATE_INITIALIZED) {
                track.release();
                return null;
            }
            track.play();
            return track;
        } catch (RuntimeException e) {
            Log.w(TAG, "no audio output: " + e);
            return null;
        }
    }

    /** Plays one frame of tokens and the silence after it; false once stopped. */
    private boolean sound(AudioTrack track, int[] tokens) {
        long begin = System.currentTimeMillis();
        long audioMs = 0;
        audioMs += tone(track, START_HZ);
        for (int token : tokens) {
            if (!playing()) {
                return false;
            }
            audioMs += tone(track, BASE_HZ + ((token >> 4) & 0x0f) * STEP_HZ);
            audioMs += tone(track, BASE_HZ + (token & 0x0f) * STEP_HZ);
        }
        audioMs += tone(track, END_HZ);
        try {
            Thread.sleep(Math.max(0, audioMs - (System.currentTimeMillis() - begin)) + mMuteMs);
        } catch (InterruptedException e) {
            return false;
        }
        return playing();
    }

    /** Writes one tone with short fades at both ends; returns its length in ms. */
    private static int tone(AudioTrack track, int hz) {
        if (track != null) {
            int n = SAMPLE_RATE * TONE_MS / 1000;
            int fade = n / 10;
            byte[] pcm = new byte[n * 2];
            for (int i = 0; i < n; i++) {
                double gain = Math.min(1.0, Math.min(i, n - 1 - i) / (double) fade);
                short s = (short) (Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE) * 0.5 * gain * Short.MAX_VALUE);
                pcm[2 * i] = (byte) s;
                pcm[2 * i + 1] = (byte) (s >> 8);
            }
            track.write(pcm, 0, pcm.length);
        }
        return TONE_MS;
    }
}
