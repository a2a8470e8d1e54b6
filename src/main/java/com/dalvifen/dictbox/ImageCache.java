package com.dalvifen.dictbox;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The "Image Search" dictionary: a picture for a word, found online and kept in the images
 * folder. The meaning page shows it in the block with the id "wikipic".
 */
public class ImageCache extends NullDictionary {

    /** A lookup's result: the word and its picture file, null when none was found. */
    public static class Entry {
        public String word;
        public String filePath;
    }

    @Override
    public String getTitle() {
        if (title != null) return title;
        return "Image Search";
    }

    @Override
    public String getDictId() {
        return "wikipic";
    }

    public static String getCacheFolder() {
        return DictBoxApp.getInternalFilesDir() + "/images";
    }

    /** Where the word's picture is kept, whether or not it is there yet. */
    public static String getImagePath(String word) {
        String name = word;
        for (char c : Config.invalidFileNameChars) {
            name = name.replace(c, '_');
        }
        return getCacheFolder() + "/" + name + ".jpg";
    }

    public static String getCacheSize(Context context) {
        File folder = new File(getCacheFolder());
        long size = folder.exists() ? FileUtils.sizeOfDirectory(folder) : 0;
        return FileUtils.byteCountToDisplaySize(size);
    }

    public static void clearCache(Context context) {
        FileUtils.deleteQuietly(new File(getCacheFolder()));
    }

    public boolean hasImage(String word) {
        return new File(getImagePath(word)).exists();
    }

    public void downloadImage(String word, LookupCallback listener) {
        lookupAsync(word, listener);
    }

    /**
     * Addresses of pictures for the word: thumbnails of the Wikimedia Commons files a search
     * for it finds.
     */
    public static List<String> searchImageUrls(String word) throws Exception {
        String url = String.format("https://commons.wikimedia.org/w/api.php?format=json&action=query&generator=search&gsrnamespace=6&gsrlimit=20&prop=imageinfo&iiprop=url&iiurlwidth=300&gsrsearch=%s",
                Uri.encode(word));
        return parseImageUrls(DictBoxUtils.fetchUrlLegacy(url));
    }

    public static List<String> parseImageUrls(String jsonString) throws Exception {
        List<String> urls = new ArrayList<String>();
        JSONObject query = new JSONObject(jsonString).optJSONObject("query");
        if (query == null)
            return urls;
        JSONObject pages = query.getJSONObject("pages");
        Iterator<String> itr = pages.keys();
        while (itr.hasNext()) {
            JSONArray infos = pages.getJSONObject(itr.next()).optJSONArray("imageinfo");
            if (infos != null && infos.length() > 0) {
                JSONObject info = infos.getJSONObject(0);
                urls.add(info.optString("thumburl", info.optString("url")));
            }
        }
        return urls;
    }

    @Override
    public void lookupAsync(String word, LookupCallback listener) {
        AsyncTask task = new ImageLookupTask(listener, word);
        DictBoxUtils.executeParallel(task, word);
    }

    public class ImageLookupTask extends AsyncTask<String, Object, Entry> {

        LookupCallback listener;
        public String word;

        public ImageLookupTask(LookupCallback listener, String word) {
            this.listener = listener;
            this.word = word;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null)
                listener.onLookupResult(ImageCache.this, word);
        }

        /** The cached picture, or the first found online that downloads. */
        @Override
        protected Entry doInBackground(String... params) {
            Entry entry = new Entry();
            entry.word = params[0];
            File file = new File(getImagePath(entry.word));
            // the settings may turn the online search off on mobile data
            NetworkInfo network = ((ConnectivityManager) DictBoxApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            boolean offOnMobile = DictBoxApp.getPreferences().optBoolean(Config.disabledThreeGImageSearchKey, true)
                    && network != null && network.getType() == ConnectivityManager.TYPE_MOBILE;
            if (!file.exists() && !offOnMobile) {
                try {
                    for (String url : searchImageUrls(entry.word)) {
                        try {
                            FileUtils.copyURLToFile(new URL(url), file, 10000, 10000);
                            break;
                        } catch (Exception e) {
                            FileUtils.deleteQuietly(file);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (file.exists())
                entry.filePath = file.getAbsolutePath();
            return entry;
        }

        protected void onPostExecute(Entry entry) {
            super.onPostExecute(entry);
            if (listener != null)
                listener.onLookupResultDetailed(ImageCache.this, word, entry, entry.filePath != null);
        }
    }
}
