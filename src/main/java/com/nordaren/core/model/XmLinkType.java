package com.nordaren.core.model;

/**
 * How Wi-Fi settings are sent to a camera: by smart link packets, by sound, or both.
 */
public enum XmLinkType {
    MixLink, SmartLink, VoiceLink
}
