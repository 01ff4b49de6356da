package com.ev123.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.controller.Log;
import com.controller.TaskManager;
import com.controller.ToastUtils;

/**
 * Hands a share panel tap to its target, then tells the listener.
 */
public class ShareExecutor {
    private final Activity activity;
    private final ShareContent content;
    private final ShareDialogClickListener listener;

    public ShareExecutor(Activity activity, ShareContent content, ShareDialogClickListener listener) {
        this.activity = activity;
        this.content = content;
        this.listener = listener;
    }

    /**
     * The app targets run off the UI thread (they may load the thumbnail); the link is copied here.
     */
    public void share(int type) {
        try {
            if (SharePopupBuilder.SHARE_COPY_LINK == type) {
                final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("link", content.getTargetUrl()));
                ToastUtils.show("链接已复制");
            } else {
                TaskManager.enqueue(new TaskManager.TaskItem((tag, delayMillis) -> shareTo(type), "share", 0));
            }
        } catch (Throwable e) {
            Log.error(e);
        }
        listener.otherAction(type);
    }

    private void shareTo(int type) {
        final SocialShareHelper helper = SocialShareHelper.getInstance(activity);
        switch (type) {
            case SharePopupBuilder.SHARE_QQ:
                helper.shareWebToQQ(activity, content);
                break;
            case SharePopupBuilder.SHARE_WX_TIMELINE:
                helper.shareWebToWxTimeline(activity, content);
                break;
            case SharePopupBuilder.SHARE_WX_FAVORITE:
                helper.shareWebToWxFavorite(activity, content);
                break;
            case SharePopupBuilder.SHARE_WX_FRIEND:
                helper.shareWebToWxSession(activity, content);
                break;
            case SharePopupBuilder.SHARE_WEIBO:
                helper.shareToWeibo(activity, content);
                break;
            default:
                break;
        }
    }
}
