package com.ev123.customview;

public interface DialogCallback {
    /**
     * which: 0 the left button, 1 the right one; objects holds the dialog.
     */
    void onClick(int which, Object[] objects);
}
