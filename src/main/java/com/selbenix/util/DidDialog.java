package com.selbenix.util;

import android.content.DialogInterface;

/**
 * Answer of a {@link DialogManager} input dialog: the typed text and the dialog it came from.
 */
public interface DidDialog {

    void didConfirm(String text, DialogInterface dialog);
}
