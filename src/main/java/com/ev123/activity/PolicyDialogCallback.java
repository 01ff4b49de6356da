/*
 * Adapts policy dialog button clicks to a WelcomeActivity, passing the button index and dialog
 * objects unchanged to its static dispatchDialogClick bridge.
 */
package com.ev123.activity;

import com.ev123.customview.DialogCallback;

public final class PolicyDialogCallback implements DialogCallback {
    public final WelcomeActivity activity;

    public PolicyDialogCallback(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(int which, Object[] objects) {
        WelcomeActivity.dispatchDialogClick(activity, which, objects);
    }
}
