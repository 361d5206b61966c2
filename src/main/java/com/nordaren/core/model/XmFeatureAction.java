package com.nordaren.core.model;

/**
 * Features a camera model may have.
 */
public enum XmFeatureAction {
    Feature_PTZGuard, Feature_360union, Feature_PTZTrack_new
}
