/*
 * Title-less dialog showing one message from dialog_loading; instances come only from Builder,
 * which sets the text and cancel flag, and setInfo can change the text later.
 */
package com.wrapper;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.welnetec.R;

/**
 * A spinner with a message.
 */
public class LoadingDialog extends Dialog {
    private final TextView messageView;

    /**
     * Private so create() is the only way in; messageView can be found only after the content view
     * is set.
     */
    private LoadingDialog(Context context) {
        super(context);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        messageView = findViewById(R.id.tv_message);
    }

    /**
     * The first item, if any, becomes the message.
     */
    public LoadingDialog setInfo(Object... info) {
        if (null != info && info.length > 0) {
            messageView.setText(String.valueOf(info[0]));
        }
        return this;
    }

    public static class Builder {
        private final Context context;
        private CharSequence message;
        /**
         * Stays false unless setCancelable is called, so by default the back key does not close
         * the dialog.
         */
        private boolean cancelable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public LoadingDialog create() {
            final LoadingDialog dialog = new LoadingDialog(context);
            dialog.messageView.setText(message);
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
