/*
 * Holds the DecoderType enum that DecoderViewAdapter.setDecoderType takes.
 */
package com.nordaren.core.view.decoderView;

public class DecoderConfig {
    public enum DecoderType {
        VedioDecoder, VedioAndAudioDecoder
    }
}
