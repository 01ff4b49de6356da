/*
 * Adds status-bar tinting and a page-load hook on top of FullScreenActivity's loading dialog.
 * applyStatusBarColor parses a color string. On Lollipop and later it sets the window's status bar
 * color; on older versions it overlays a colored view. A bad color string or a window error is
 * logged, not thrown.
 */
package com.ev123.activity;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.controller.AppUtils;
import com.controller.Log;

public abstract class BlankActivity extends FullScreenActivity {
    //设置状态栏颜色
    public void applyStatusBarColor(String color) {
        try {
            int colorInt = Color.parseColor(color);
            View decorView = getWindow().getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // White, or 0 (fully transparent, e.g. "#00000000"), gets the light-status-bar
                // flag so the icons draw dark. "#FFFFFF" parses to Color.WHITE and takes this
                // branch.
                if (Color.WHITE == colorInt || colorInt == 0) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                } else {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
                getWindow().setStatusBarColor(colorInt);
            } else {
                // Older releases have no status bar color API, so a view the height of the status
                // bar is added to the decor view. Each call adds another view.
                View statusBarView = new View(this);
                statusBarView.setBackgroundColor(colorInt);
                ((ViewGroup) decorView).addView(statusBarView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getStatusBarHeight()));
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * The page began to load: the loading dialog shows.
     */
    public void onPageLoadStarted() {
        // Shows the dialog built by showLoading in onCreate, with no info. Does nothing if that
        // dialog is null.
        showDialog();
    }
}
