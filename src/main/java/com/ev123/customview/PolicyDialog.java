package com.ev123.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.welnetec.R;

/**
 * The agreement dialog: title, tips, a hidden container for extra lines, and two buttons.
 */
public class PolicyDialog extends Dialog {
    public PolicyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_policy);
        setCancelable(false);
    }

    public PolicyDialog show(String title, CharSequence tips, String left, String right, DialogCallback callback) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_tips)).setText(tips);
        final TextView leftView = findViewById(R.id.btn_left);
        final TextView rightView = findViewById(R.id.btn_right);
        leftView.setText(left);
        rightView.setText(right);
        leftView.setOnClickListener(v -> callback.onClick(0, new Object[]{this}));
        rightView.setOnClickListener(v -> callback.onClick(1, new Object[]{this}));
        show();
        return this;
    }
}
