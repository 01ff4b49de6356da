package com.ev123.customview;

import android.app.Dialog;

public final class DialogUtils {
    private DialogUtils() {
    }

    public static void dismiss(Object[] objects) {
        for (Object object : objects) {
            if (object instanceof Dialog) {
                ((Dialog) object).dismiss();
            }
        }
    }
}
