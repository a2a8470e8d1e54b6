// Stand-in for GoogleNavigationDrawerMenu's GoogleNavigationDrawerAdapter, as a fork of it takes drawer items: shows
// them as rows (icon and title; a header space; a separator line). Only entries and promoted apps can be chosen.
package org.arasthel.googlenavdrawermenu.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies the given list once, so later changes to the caller's list never reach the menu; rows are
 * built in code and reused through convertView, and the view type is chosen by selectability
 * first, then by type, so any non-selectable item that is not a header, such as type 4, draws as a
 * grey 1 dp line.
 */
public class GoogleNavigationDrawerAdapter extends BaseAdapter {
    private static final int ROW_ENTRY = 0;
    private static final int ROW_HEADER = 1;
    private static final int ROW_SEPARATOR = 2;

    private final Context context;
    private final List<NavigationDrawerItem> items;

    public GoogleNavigationDrawerAdapter(Context context, List<NavigationDrawerItem> items) {
        this.context = context;
        this.items = new ArrayList<>(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NavigationDrawerItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).id;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).isSelectable();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        NavigationDrawerItem item = items.get(position);
        if (item.isSelectable()) {
            return ROW_ENTRY;
        }
        return item.type == NavigationDrawerItem.TYPE_HEADER ? ROW_HEADER : ROW_SEPARATOR;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavigationDrawerItem item = items.get(position);
        switch (getItemViewType(position)) {
            case ROW_HEADER: {
                View space = convertView != null ? convertView : new View(context);
                space.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dp(24)));
                return space;
            }
            case ROW_SEPARATOR: {
                View line = convertView != null ? convertView : new View(context);
                line.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dp(1)));
                line.setBackgroundColor(Color.LTGRAY);
                return line;
            }
            default: {
                LinearLayout row = (LinearLayout) convertView;
                if (row == null) {
                    row = new LinearLayout(context);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    row.setPadding(dp(16), 0, dp(16), 0);
                    row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dp(48)));
                    ImageView icon = new ImageView(context);
                    row.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));
                    TextView title = new TextView(context);
                    title.setTextColor(Color.rgb(0x21, 0x21, 0x21));
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    title.setPadding(dp(24), 0, 0, 0);
                    title.setSingleLine(true);
                    row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                }
                ((ImageView) row.getChildAt(0)).setImageResource(item.iconRes);
                ((TextView) row.getChildAt(1)).setText(item.title);
                return row;
            }
        }
    }

    /**
     * Converts dp to pixels by rounding, so 24 at density 1.5 gives 36.
     */
    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
