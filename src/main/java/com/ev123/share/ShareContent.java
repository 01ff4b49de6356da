package com.ev123.share;

import android.graphics.Bitmap;

import com.controller.Log;
import com.controller.StringUtils;
import com.google.gson.annotations.SerializedName;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;

/**
 * What a page shares: {"title","summary","targetUrl","imageUrl"}.
 */
public class ShareContent implements Serializable {
    @SerializedName("title")
    private String title;
    @SerializedName("summary")
    private String summary;
    @SerializedName("targetUrl")
    private String targetUrl;
    @SerializedName("imageUrl")
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The image at imageUrl through the app's ImageLoader; null when there is none or it cannot
     * be loaded. It blocks, so call it off the UI thread.
     */
    public Bitmap getThumbBitmap() {
        try {
            if (!StringUtils.isEmpty(imageUrl)) {
                return ImageLoader.getInstance().loadImageSync(imageUrl);
            }
        } catch (Throwable e) {
            Log.error(e);
        }
        return null;
    }
}
