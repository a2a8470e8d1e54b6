/*
 * Binds Drive file metadata to two-line list rows: the file title goes on the first line and its
 * last-modified time on the second, formatted by one shared SimpleDateFormat. Rows are inflated
 * from the platform's two-line layout, using the activated variant on API 11 and later. Views
 * handed back by the list are reused instead of being inflated again.
 */
package com.dalvifen.dictbox.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;

public class DriveFileListAdapter extends
        com.google.android.gms.drive.widget.DataBufferAdapter<com.google.android.gms.drive.Metadata> {

    LayoutInflater inflater;
    int layoutResId = Build.VERSION.SDK_INT >= 11 ? android.R.layout.simple_list_item_activated_2
            : android.R.layout.simple_list_item_2;
    SimpleDateFormat dateFormat;

    public DriveFileListAdapter(Context ctx) {
        super(ctx, android.R.layout.simple_list_item_1);
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The pattern gives the abbreviated weekday, day, month, four-digit year, 24-hour time and
        // numeric zone offset, in the device's default locale.
        dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            int layoutResId = Build.VERSION.SDK_INT >= 11 ? android.R.layout.simple_list_item_activated_2
                    : android.R.layout.simple_list_item_2;
            view = inflater.inflate(layoutResId, parent, false);

        }

        com.google.android.gms.drive.Metadata meta = getItem(position);
        TextView firstTitle = (TextView) view.findViewById(android.R.id.text1);
        firstTitle.setText(meta.getTitle());
        TextView secondTitle = (TextView) view.findViewById(android.R.id.text2);
        // The second line shows the modified date, in the pattern set in the constructor.
        secondTitle.setText(dateFormat.format(meta.getModifiedDate()));

        // Both lines are enabled on every bind, so a reused view always shows enabled text,
        // whatever state it had before.
        firstTitle.setEnabled(true);
        secondTitle.setEnabled(true);


        return view;
    }

}
