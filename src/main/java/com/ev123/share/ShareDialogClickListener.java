package com.ev123.share;

public interface ShareDialogClickListener {
    /**
     * A share target (SHARE_*) was handled, or 0 for a tap outside the panel.
     */
    void otherAction(int type);
}
