/*
 * Builds a full-screen popup that lists share targets in a grid. The comma-separated "share"
 * config is read into a set of enabled codes. A grid item is added for each code whose platform
 * key is configured, in the fixed order QQ, WeChat timeline, WeChat favorite, WeChat friend,
 * Weibo, copy link. Tapping an item hands the item's type constant to a new ShareExecutor, and
 * tapping the rl_share view calls listener.otherAction(0).
 */
package com.ev123.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.welnetec.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import xt.crm.mobi.c.base.AppConfig;

public class SharePopupBuilder {

    /**
     * The type constants line up with the codes "1" to "6" in the share config and are the values
     * passed to ShareExecutor.share.
     */
    public final static int SHARE_QQ = 1;
    public final static int SHARE_WX_TIMELINE = 2;
    public final static int SHARE_WX_FAVORITE = 3;
    public final static int SHARE_WX_FRIEND = 4;
    public final static int SHARE_WEIBO = 5;
    public final static int SHARE_COPY_LINK = 6;

    /**
     * 获取分享方法
     * @param context
     */
    private static Set<String> getEnabledShareTypes(Context context){
        // Any failure while reading the config leaves this set empty, so the popup then shows only
        // entries that need no code, which here means none.
        Set<String> result = new HashSet<String>();
        try {
        	// 分享配置为share=1,2,3
        	String shareTypes = AppConfig.getInstance(context).getValue("share");
        	if (!TextUtils.isEmpty(shareTypes)) {
        		String[] shareTypeArray = shareTypes.split(",");
        		for (String type : shareTypeArray) {
        			// Trimming and skipping blanks makes " 1, 3,,5 " give {"1", "3", "5"}.
        			String t = type == null ? null : type.trim();
        			if (!TextUtils.isEmpty(t)) {
            			result.add(t);
        			}
        		}
        	}
        } catch (Throwable e) {
        	e.printStackTrace();
        }
        return result;
    }

    /**
     * The caller owns the returned window and must show and dismiss it; nothing here displays it.
     */
    public static PopupWindow createSharePopup(final Activity activity, final ShareContent content, final ShareDialogClickListener listener) {
        // 分享面板
        View contentView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.common_share_dialog, null);
        // 分享栏目
        GridView gridView = contentView.findViewById(R.id.gridview);
        String wxAppId = AppConfig.from(activity).getValue("APPID");
        String qqAppId = AppConfig.from(activity).getValue("QQAPPID");
        String wbAppKey = AppConfig.from(activity).getValue("WBAPPKEY");
        final ArrayList<ShareItem> items = new ArrayList<ShareItem>();
        
        Set<String> enabledSet = getEnabledShareTypes(activity);
        // A QQ id that is only whitespace counts as missing, so the entry is hidden even when code
        // "1" is enabled.
        if (enabledSet.contains("1") && qqAppId != null && !TextUtils.isEmpty(qqAppId.trim())) {
        	items.add(new ShareItem(R.drawable.share_qq_icon, "QQ", SHARE_QQ));
        }
        // One WeChat id check gates all three WeChat entries, each still needing its own code.
        if (wxAppId != null && !TextUtils.isEmpty(wxAppId.trim())) {
        	if (enabledSet.contains("2")) {
        		items.add(new ShareItem(R.drawable.share_wechat_icon, "微信朋友圈", SHARE_WX_TIMELINE));
        	}
        	if (enabledSet.contains("3")) {
        		items.add(new ShareItem(R.drawable.share_wechat_collect_icon, "微信收藏", SHARE_WX_FAVORITE));
        	}
        	if (enabledSet.contains("4")) {
        		items.add(new ShareItem(R.drawable.share_wechat_friend_icon, "微信好友", SHARE_WX_FRIEND));
        	}
        }
        if (enabledSet.contains("5") && wbAppKey != null && !TextUtils.isEmpty(wbAppKey.trim())) {
        	items.add(new ShareItem(R.drawable.share_sina_icon, "新浪微博", SHARE_WEIBO));
        }
        // Copy link depends only on its code, since it needs no platform key.
        if (enabledSet.contains("6")) {
        	items.add(new ShareItem(R.drawable.share_copy_icon, "复制链接", SHARE_COPY_LINK));
        }
        ShareItemAdapter adapter = new ShareItemAdapter(activity, items);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ShareExecutor executor = new ShareExecutor(activity, content, listener);
                // The position indexes the same list given to the adapter, so the tapped cell and
                // its type always match.
                ShareItem item = items.get(position);
                executor.share(item.type);
            }

        });
        RelativeLayout rl_share = contentView.findViewById(R.id.rl_share);
        rl_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.otherAction(0);
            }
        });

        PopupWindow pw = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pw.setFocusable(true);
        pw.update();
        // A background is set, even an empty one, because PopupWindow on older Android versions
        // dismisses on outside touch or Back only when it has a background.
        pw.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
        pw.setOutsideTouchable(true);
        return pw;
    }


}
