/*
 * Backs a list view with Dropbox metadata entries. Each row shows the entry's file name, and
 * folders get a folder label on the second line. Only file entries can be selected: isEnabled
 * returns true just for FileMetadata, and getView greys out folder rows to match. Positions double
 * as item ids.
 */
package com.dalvifen.dictbox.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.dalvifen.dictbox.R;

import java.util.List;

public class DropboxFileAdapter extends BaseAdapter {

    List<Metadata> entries;
    private final Context context;
    private final LayoutInflater inflater;

    public DropboxFileAdapter(Context context, List<Metadata> entries) {
        this.entries = entries;
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InlinedApi")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The activated layout highlights the chosen row on Honeycomb and newer. Older
            // versions fall back to the plain two-line layout.
            int resource = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? android.R.layout.simple_list_item_activated_2 : android.R.layout.simple_list_item_2;
            convertView = this.inflater.inflate(resource, parent, false);
        }

        Metadata entry = this.entries.get(position);

        TextView title = (TextView) convertView.findViewById(android.R.id.text1);
        title.setText(getName(entry));

        TextView description = (TextView) convertView.findViewById(android.R.id.text2);
        if (entry instanceof FolderMetadata) {
            description.setText(R.string.status_folder);
            title.setEnabled(false);
            description.setEnabled(false);
        } else {
            // A recycled row may have shown a folder, so file rows reset the label and enabled
            // state.
            description.setText("");
            title.setEnabled(true);
            description.setEnabled(true);
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position)  {
        // Any metadata type other than a file, such as a folder, cannot be selected.
        return this.entries.get(position) instanceof FileMetadata;
    }

    private String getName(Metadata entry) {
        // Keeps only the last path segment, so "/Apps/dict/en.zip" gives "en.zip".
        return org.apache.commons.io.FilenameUtils.getName(entry.getPathDisplay());
    }
}
