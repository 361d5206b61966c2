/*
 * Settings screen for this device type; it reuses WSD05_SettingsActivity unchanged, layout
 * included.
 */
package com.selbenix.cloud.module.ngd33;

import com.selbenix.cloud.module.wsd05.WSD05_SettingsActivity;

public class NGD33_SettingsActivity extends WSD05_SettingsActivity {
    @Override
    protected int getLayouId() {
        return super.getLayouId();
    }
}
