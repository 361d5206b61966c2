/*
 * Shows text through HiToast.showToast with the given context, adding nothing else.
 */
package com.calviza.util;

import android.content.Context;

import com.elnodor.base.HiToast;

public class ToastUtil {

    public static void toastShort(Context context, String text) {
        HiToast.showToast(context, text);
    }
}
