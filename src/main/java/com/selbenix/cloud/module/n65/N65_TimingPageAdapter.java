/*
 * Supplies the two tabs of N65_TimingActivity: the arming timer fragment at position 0 and the
 * socket timer fragment at position 1. Each one receives the device through its arguments bundle.
 * Each fragment is created on its first request and cached, so later getItem calls return the same
 * instance, which lets the activity cast it and call updateList. Titles come from the list passed
 * in, and its size sets the page count.
 */
package com.selbenix.cloud.module.n65;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selbenix.sdk.entity.APPDeviceInfoEntity;

import java.util.List;

public class N65_TimingPageAdapter extends FragmentPagerAdapter {
    private List<String> mPageTitleList;
    private N65_TimingBCFFragment n65_timingBCFFragment;
    private N65_TimingSocketFragment n65_timingSocketFragment;
    private APPDeviceInfoEntity appDevice;

    public N65_TimingPageAdapter(FragmentManager fm, List<String> mPageTitleList, APPDeviceInfoEntity appDevice) {
        super(fm);
        this.mPageTitleList = mPageTitleList;
        this.appDevice = appDevice;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mPageTitleList.get(position);
    }

    /**
     * Positions other than 0 and 1 return null, so the title list must hold no more than two
     * entries; N65_TimingActivity passes exactly two.
     */
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            if (n65_timingBCFFragment != null) {
                return n65_timingBCFFragment;
            }
            n65_timingBCFFragment = new N65_TimingBCFFragment();
            Bundle bundle = new Bundle();
            // N65_TimingBCFFragment reads the device from its arguments under this key.
            bundle.putParcelable("APPDeviceInfoEntity", appDevice);
            n65_timingBCFFragment.setArguments(bundle);
            return n65_timingBCFFragment;
        } else if (position == 1) {
            if (n65_timingSocketFragment != null) {
                return n65_timingSocketFragment;
            }
            n65_timingSocketFragment = new N65_TimingSocketFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("APPDeviceInfoEntity", appDevice);
            n65_timingSocketFragment.setArguments(bundle);
            return n65_timingSocketFragment;
        }
        return null;
    }

    @Override
    public int getCount() {
        return mPageTitleList.size();
    }
}
