/*
 * Feeds a list of ShareItem values to an AdapterView: each cell is inflated from item_share and
 * shows the item's icon and name. The list is stored as given and not copied, so changes to it
 * appear once the view refreshes.
 */
package com.ev123.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetec.R;

import java.util.List;

public class ShareItemAdapter extends BaseAdapter {
    private final Context context;
    private final List<ShareItem> items;

    public ShareItemAdapter(Context context, List<ShareItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ShareItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is refilled instead of inflated again; attachToRoot false leaves
        // attaching the cell to the AdapterView.
        final View view = null == convertView
                ? LayoutInflater.from(context).inflate(R.layout.item_share, parent, false) : convertView;
        final ShareItem item = items.get(position);
        ((ImageView) view.findViewById(R.id.iv_icon)).setImageResource(item.icon);
        ((TextView) view.findViewById(R.id.tv_name)).setText(item.name);
        return view;
    }
}
