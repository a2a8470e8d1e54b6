/*
 * Feeds a list of related apps to a ListView. Each row shows the app's title and an icon fetched
 * from its URL by the shared Universal Image Loader instance. Rows reuse views handed back by the
 * list, and a null list shows as empty.
 */
package com.dalvifen.dictbox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.model.AppInfo;

import java.util.List;

public class RelatedAppAdapter extends BaseAdapter {

    List<AppInfo> items;
    Context context;
    LayoutInflater inflater;

    /**
     * The list is kept as passed, so changes the caller makes later appear once the adapter is
     * told its data changed. The inflater comes from the application context, so no activity is
     * needed.
     */
    public RelatedAppAdapter(List<AppInfo> items) {
        super();
        this.items = items;
        this.context = DictBoxApp.getInstance().getApplicationContext();
        inflater = LayoutInflater.from(DictBoxApp.getInstance().getApplicationContext());
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // The position goes straight to the list with no null or bounds check, so it must lie
        // between 0 and getCount() minus 1.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id does not stay with its app when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item_releatedapp, parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.tv_Title);
        textView.setText(items.get(position).title);

         ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
        // Rows with an empty icon URL skip loading and clear the icon a recycled view kept from
        // its earlier row.
        if (!items.get(position).iconUrl.equals("")) {
            ImageLoader.getInstance().displayImage(items.get(position).iconUrl, imageView);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            imageView.setImageDrawable(null);
        }

        return convertView;
    }
}
