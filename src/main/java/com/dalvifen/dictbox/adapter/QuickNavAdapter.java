/*
 * Feeds a quick-navigation list of Category items and draws each one as either a header row or a
 * normal row. getItemViewType returns the category id, and getView switches on it. A recycled row
 * is reused only when its tag holds the holder type for that kind; otherwise the matching layout
 * is inflated and tagged.
 */
package com.dalvifen.dictbox.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.model.Category;

import java.util.List;

public class QuickNavAdapter extends BaseAdapter {
	
	List<Category> items;
	LayoutInflater inflater;
	
	
	public QuickNavAdapter(List<Category> items)
	{
		this.items=items;
		// Inflates with the application context taken from DictBoxApp, so the constructor needs no
		// Activity passed in.
		inflater=LayoutInflater.from(DictBoxApp.getInstance().getApplicationContext());
	}

	@Override
	public int getCount() {
		// A null list counts as empty here, while getItem, getItemViewType and getView index the
		// list directly.
		return items==null?0:items.size();
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The category id doubles as the view type: 1 selects the header layout and 2 to 5 the
		// normal layout.
		return items.get(position).id;
	}
	
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		int type = getItemViewType(index);
		
		NormalHolder nHold = null;
		HeaderHolder hHold = null;
		
		switch (type) {
		case 1:
			if (convertView == null)
			{
				hHold = new HeaderHolder();
				convertView = inflater.inflate(R.layout.listview_item_quicknav_header, parent, false);
				hHold.title = (TextView) convertView.findViewById(R.id.tvTitle);
				convertView.setTag(hHold);				
			}
			else if (convertView.getTag()instanceof HeaderHolder)
			{
				hHold = (HeaderHolder) convertView.getTag();
			}else
			{
				hHold = new HeaderHolder();
				convertView = inflater.inflate(R.layout.listview_item_quicknav_header, parent, false);
				hHold.title = (TextView) convertView.findViewById(R.id.tvTitle);
				convertView.setTag(hHold);					
			}
			hHold.title.setText(items.get(index).name);
			
			break;
			
			
		case 2:
		case 3:
		case 4:
		case 5:
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.listview_item_quicknav_normal, parent, false);
				nHold = new NormalHolder();
				nHold.title = (TextView) convertView.findViewById(R.id.tvTitle);
				convertView.setTag(nHold);
			}
			else if (convertView.getTag()instanceof NormalHolder)
			{
				nHold = (NormalHolder) convertView.getTag();
			}else
			{
				convertView = inflater.inflate(R.layout.listview_item_quicknav_normal, parent, false);
				nHold = new NormalHolder();
				nHold.title = (TextView) convertView.findViewById(R.id.tvTitle);
				convertView.setTag(nHold);				
			}
			nHold.title.setText(items.get(index).name);
			break;
		}
		// For an id outside 1 to 5 neither case runs, and convertView is returned as given, which
		// is null when nothing was recycled.
		return convertView;
	}
	
	private class  HeaderHolder{
		TextView title;
	}
	
	private class NormalHolder{		
		TextView title;
	}
}
