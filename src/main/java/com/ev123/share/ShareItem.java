/*
 * Immutable description of one share target; ShareItemAdapter reads icon as an image resource id
 * and name as the row label.
 */
package com.ev123.share;

/**
 * One target of the share panel: its icon, name and SHARE_* type.
 */
public class ShareItem {
    public final int icon;
    public final String name;
    public final int type;

    public ShareItem(int icon, String name, int type) {
        this.icon = icon;
        this.name = name;
        this.type = type;
    }
}
