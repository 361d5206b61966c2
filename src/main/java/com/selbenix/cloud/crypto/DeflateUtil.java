/*
 * Compresses and decompresses whole byte arrays with zlib, using a 1 KB working buffer. Inflating
 * stops on truncated or bad input instead of failing, so the caller gets back whatever was
 * produced before that point.
 */
package com.selbenix.cloud.crypto;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib compression of the JSON carried in a cloud frame. No cipher.
 */
public class DeflateUtil {

    public static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        // The starting capacity is only a size hint, and the output stream grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 16);
        byte[] buf = new byte[1024];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        // Frees the deflater's native memory at once rather than waiting for garbage collection.
        deflater.end();
        return out.toByteArray();
    }

    /**
     * Returns what could be inflated; a broken stream gives the bytes read so far.
     */
    public static byte[] inflate(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        // Expects the output to be about four times the input. An empty input starts from zero
        // capacity.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
        byte[] buf = new byte[1024];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // No output while the inflater wants more input means the data ran out before the
                // stream ended. Stopping here prevents an endless loop.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buf, 0, n);
            }
        } catch (DataFormatException e) {
            // Corrupt data ends the loop, and the bytes inflated before the error are still
            // returned.
            e.printStackTrace();
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }
}
