/*
 * The phone's own TabHost: Robolectric's ShadowTabHost adds each tab indicator to the TabHost itself (all four
 * drawn on top of each other in the middle, none clickable); with this shadow the framework code runs, which puts
 * them side by side in the TabWidget and switches tabs on a click.
 */
package com.velrevia.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class ShadowRealTabSpec {
    }
}
