/*
 * Fills a grid with images that Universal Image Loader fetches asynchronously, one cell per URL.
 * Each cell holds an image and a progress bar. Both views are kept in a ViewHolder set as the
 * view's tag, so recycled cells skip findViewById. The loader's listeners show the bar at zero
 * when loading starts, update it as data arrives, and hide it on completion or failure.
 */
package com.dalvifen.dictbox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvifen.dictbox.R;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private Context context;
	private List<String> urls;

    /**
     * Static so holders keep no reference to the adapter.
     */
    static class ViewHolder {
        ImageView image;
        ProgressBar progress;
    }

    public ImageGridAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
        inflater = LayoutInflater.from(context);

        // Shows a placeholder while loading and an error icon on failure. Images are cached in
        // memory and on disk and rotated by EXIF data. RGB_565 decoding takes 2 bytes per pixel
        // instead of the 4 used by ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.no_image)
                .showImageOnFail(R.drawable.ic_icon_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        // A null URL list gives an empty grid instead of throwing.
        return urls != null ? urls.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return urls != null ? urls.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_image, parent, false);
            holder = new ViewHolder();
            assert convertView != null;
            
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The anonymous listeners can only capture a final local, so the holder is copied into
        // one.
        final ViewHolder holderFinal = holder;
        ImageLoader.getInstance().displayImage(urls.get(position), holder.image, options, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View v) {
                holderFinal.progress.setProgress(0);
                holderFinal.progress.setVisibility(View.VISIBLE);
				
			}

			@Override
			public void onLoadingFailed(String imageUri, View v, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                holderFinal.progress.setVisibility(View.GONE);				
			}

			@Override
			public void onLoadingComplete( String imageUri, View v, Bitmap bitmap) {
                holderFinal.progress.setVisibility(View.GONE);
			}
        }, new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener(){

			@Override
			public void onProgressUpdate( String imageUri, View v, int current, int total) {
				// current and total are amounts loaded so far and overall, so 30000 of 120000 sets
				// the bar to 25.
				holderFinal.progress.setProgress(Math.round(100.0f * current / total));
			}});

        return convertView;
    }
}
