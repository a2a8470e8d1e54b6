package com.dalvifen.dictbox;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dalvifen.dictbox.model.SearchQuery;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Pronunciation of single words for the word lists and flash cards. A word's sound is kept in
 * the same cache as the main screen's (<filesDir>/sounds/<lang>/<word>); a missing one is
 * downloaded from the URL templates of the app config (__LANG__, __WORD__), then played. With no
 * sound the word is handed to text to speech through a "TRY_PLAY_OFFLINE" event. Requests run one
 * after another; when one is done a SearchQuery carrying its request id is posted on the EventBus.
 */
public class DownloadManager {
    private static DownloadManager instance;

    private final ExecutorService queue = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    SoundPool soundPool;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public static String soundFolder() {
        return DictBoxApp.getInternalFilesDir() + "/sounds";
    }

    /**
     * Printable size of the sound cache, e.g. "12 KB".
     */
    public String getCacheSize(Context context) {
        File folder = new File(soundFolder());
        long size = folder.exists() ? FileUtils.sizeOfDirectory(folder) : 0;
        return FileUtils.byteCountToDisplaySize(size);
    }

    public void clearCache(Context context) {
        FileUtils.deleteQuietly(new File(soundFolder()));
    }

    public void downloadSound(String word, boolean cacheOnly, long requestId) {
        enqueue(word, cacheOnly, requestId);
    }

    public void playWord(String word, boolean cacheOnly, long requestId) {
        enqueue(word, cacheOnly, requestId);
    }

    /**
     * Plays the word in the given language, e.g. one chosen in the PronunciationDialog.
     */
    public void playWord(String word, String language, long requestId) {
        enqueue(word, language, false, requestId);
    }

    /**
     * Queues the word: its language is the first dictionary that holds it (English in the
     * preferred accent); cacheOnly plays only a sound that is already cached.
     */
    public void enqueue(String word, boolean cacheOnly, long requestId) {
        enqueue(word, null, cacheOnly, requestId);
    }

    void enqueue(final String word, final String language, final boolean cacheOnly, final long requestId) {
        queue.execute(new Runnable() {
            @Override
            public void run() {
                String lang = language != null ? language : DictionaryManager.getInstance().findWordLanguage(word);
                if (lang != null && lang.equals("en")) {
                    lang = DictBoxUtils.getPreferredEnglishVariant();
                }
                final File file = lang == null ? null : fetchSound(word, lang, cacheOnly);
                final String soundLang = lang;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (file != null && file.exists()) {
                            play(file);
                        } else if (soundLang != null) {
                            SearchQuery offline = new SearchQuery("TRY_PLAY_OFFLINE");
                            offline.text = word;
                            offline.language = soundLang;
                            EventBus.getDefault().post(offline);
                        }
                        EventBus.getDefault().post(new SearchQuery(requestId));
                    }
                });
            }
        });
    }

    /**
     * Returns the cache file of the word, downloaded when missing; it exists only when a sound
     * could be had. A word or language that leads outside the cache folder gives null.
     */
    File fetchSound(String word, String lang, boolean cacheOnly) {
        File base = new File(soundFolder());
        File folder = new File(base, lang);
        File file = new File(folder, word);
        try {
            if (!file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)
                    || !file.getParentFile().getCanonicalPath().equals(folder.getCanonicalPath())) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        if (file.exists() || cacheOnly) {
            return file;
        }
        folder.mkdirs();

        List<String> urls = new ArrayList<String>();
        try {
            JSONObject appConfig = DictBoxApp.getPreferences().getJSONObject(Config.appConfigKey);
            JSONObject perLang = appConfig.optJSONObject("sound_urls_and_langs");
            JSONArray langUrls = perLang == null ? null : perLang.optJSONArray(lang);
            if (langUrls != null) {
                for (int i = 0; i < langUrls.length(); i++) {
                    urls.add(langUrls.getString(i));
                }
            }
            JSONObject general = appConfig.optJSONObject("general-sound-url-and-langs");
            if (general != null && general.has("url")) {
                urls.add(general.getString("url").replace("__LANG__", lang));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (String url : urls) {
            try {
                downloadFile(new URL(url.replace("__WORD__", Uri.encode(word))), file);
                break;
            } catch (Exception e) {
                FileUtils.deleteQuietly(file);
            }
        }
        return file;
    }

    static void downloadFile(URL url, File file) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        FileUtils.copyInputStreamToFile(connection.getInputStream(), file);
    }

    /**
     * Loads the file into the sound pool and plays it once loaded; a file the pool cannot load is
     * no sound and is deleted, so it is downloaded again next time.
     */
    void play(final File file) {
        if (soundPool == null) {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                if (status != 0) {
                    file.delete();
                } else {
                    pool.play(sampleId, 1, 1, 1, 0, 1);
                }
            }
        });
        soundPool.load(file.getAbsolutePath(), 1);
    }
}
