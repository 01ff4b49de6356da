/*
 * Activity base; mContext is this activity, usable as a context inside inner classes where a plain
 * this would name the inner object.
 */
package xt.crm.mobi.c.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the screens: onCreate hands over to setContent, the hook that subclasses fill.
 */
public abstract class BaseActivity extends Activity {
    protected final Activity mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent();
    }

    protected void setContent() {
    }
}
