/*
 * Holds the app's word lists in a lazily built singleton: four fixed lists (history, bookmarks,
 * notes, remembered) plus user lists whose metadata is kept in the "wordlist-info" preference.
 * Construction copies a legacy external folder inward, reads the four fixed files, falls back to
 * empty lists and sets their titles. It then appends the user lists from the metadata and merges
 * legacy lists once. wordLists and wordInfos are shared with the save paths. Those paths copy them
 * under the store's monitor and then save each list under that list's own monitor, either on the
 * caller's thread or on a background AsyncTask.
 */
package com.dalvifen.dictbox;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalvifen.dictbox.model.WordListItem;

public class WordListStore {
    /**
     * Set only by getInstance.
     */
    static WordListStore instance = null;
    /**
     * Metadata for user lists, written to preferences by storeWordInfos; the save methods cast it
     * to ArrayList to clone it, so it must stay an ArrayList.
     */
    public List<WordListItem> wordInfos;
    /**
     * The four fixed lists come first, then user lists in wordInfos order, then lists added later
     * by getOrCreateList.
     */
    public ArrayList<WordList> wordLists;
    public WordList history;
    public WordList bookmarks;
    public WordList notes;
    public WordList remembered;
    List<String> listNames = null;
    List<String> listTitles = null;

    private WordListStore() {
        // Runs before the reads below so that, on the first launch, files copied from the external
        // folder are the ones read.
        migrateLegacyFiles();

        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        try {
            // Each read has its own try, so a missing or corrupt file nulls only that list, which
            // is replaced by an empty one below.
            history = readList(gson, getListPath("History.json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            bookmarks = readList(gson, getListPath("Bookmarks.json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            notes = readList(gson, getListPath("Notes.json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            remembered = readList(gson, getListPath("Remembered.json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (history == null)
            history = new WordList();
        if (bookmarks == null)
            bookmarks = new WordList();
        if (notes == null)
            notes = new WordList();
        if (remembered == null)
            remembered = new WordList();
        // Runs after reading, so these names and file names replace whatever the files held.
        setDefaultTitles();
        wordLists = new ArrayList<WordList>();
        this.wordLists.add(this.history);
        this.wordLists.add(this.bookmarks);
        this.wordLists.add(this.notes);
        this.wordLists.add(this.remembered);
        // User lists are appended after the fixed four, and the legacy merge comes last because it
        // adds words to the fixed lists and writes them.
        loadWordLists();
        convertLegacyLists();
    }

    /**
     * The lock stops two threads building two stores; the first call does all the file reading on
     * the calling thread.
     */
    public static synchronized WordListStore getInstance() {
        if (instance == null) {
            instance = new WordListStore();
        }
        return instance;
    }

    /**
     * Appends to wordLists without clearing it, so each call adds one more list object per
     * metadata entry.
     */
    public void loadWordLists() {
        wordInfos = parseWordInfos();
        for (WordListItem info : wordInfos) {
            WordList wordList = loadList(info.fileNameSave);
            wordLists.add(wordList);
        }
    }

    public void reloadWordInfos() {
        // Only the metadata is replaced; the list objects already in wordLists are left as they
        // are.
        wordInfos = parseWordInfos();
    }

    public List<WordListItem> parseWordInfos() {
        List<WordListItem> result = new ArrayList<WordListItem>();
        JSONArray jArray = getWordInfoJson();
        for (int i = 0; i < jArray.length(); i++) {
            // An element that is not a JSON object makes the cast throw ClassCastException.
            JSONObject json = (JSONObject) jArray.opt(i);
            WordListItem info = new WordListItem(json);
            result.add(info);
        }
        return result;
    }

    /** The list in a file, closing the file after reading it. */
    private static WordList readList(Gson gson, String path) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            // Gson returns null for an empty file, which is why every caller checks for null.
            return gson.fromJson(reader, WordList.class);
        } finally {
            reader.close();
        }
    }

    /**
     * Reads "<fileName>.json" from the internal lists folder; on any failure it returns a new list
     * built with fileName, and the list is not added to wordLists.
     */
    public WordList loadList(String fileName) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        WordList list = null;
        try {
            list = readList(gson, getListPath(fileName + ".json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // if still null, set it
        if (list == null)
            list = new WordList(fileName);
        return list;
    }

    void setDefaultTitles() {
        history.fileName = "History";
        history.name = "History";

        bookmarks.name = "Bookmarks";
        bookmarks.fileName = "Bookmarks";
        notes.name = "Notes";
        notes.fileName = "Notes";
        remembered.name = "Remembered";
        remembered.fileName = "Remembered";
    }

    /**
     * Builds a new list on each call; user entries go through getOrCreateList, so a missing list
     * is created and saved, and "pre_lists/" entries are read from assets again each time.
     */
    public List<WordList> getAllLists() {
        List<WordList> lists = new ArrayList<WordList>();
        lists.add(history);
        lists.add(bookmarks);
        lists.add(notes);
        lists.add(remembered);
        for (WordListItem item : getWordInfos()) {
            lists.add(getOrCreateList(item.fileNameSave));
        }

        return lists;
    }

    public class WordListSaveTask extends AsyncTask<Boolean, Integer, String> {
        /**
         * True from onPreExecute until onPostExecute, both of which run on the UI thread.
         */
        public boolean running = false;

        // -- run in background thread
        protected String doInBackground(Boolean... args) {
            // args[0] must be a non-null Boolean, or unboxing throws.
            boolean overwrite = args[0].booleanValue();
            saveListsNow(overwrite);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            running = true;
        }

        // -- called in ui thread when task is done. result is the value
        // -- returned by doInBackground
        protected void onPostExecute(String result) {
            finishSave(result);
        }

        protected void finishSave(String result) {
            super.onPostExecute(result);
            running = false;
        }

    }

    /**
     * With background set, the save runs through DictBoxUtils.executeParallel, so several saves
     * can run at once; each one still locks one list at a time.
     */
    public void saveAll(boolean overwrite, boolean background) {
        if (background) {
            Boolean[] arg = new Boolean[1];
            arg[0] = Boolean.valueOf(overwrite);
            WordListSaveTask task = new WordListSaveTask();
            DictBoxUtils.executeParallel(task, arg);
        } else {
            saveListsNow(overwrite);
        }

    }

    public void saveAll(boolean overwrite) {
        saveAll(overwrite, true);
    }

    /**
     * Copies are taken under the store's monitor so lists can be added while saving goes on. A
     * single try covers everything, so the first list that throws stops the remaining lists and
     * the metadata write.
     */
    public void saveListsNow(boolean overwrite) {
        try {
            List<WordList> listsCopy = null;
            synchronized (this) {
                listsCopy = (ArrayList<WordList>) wordLists.clone();
            }
            for (WordList wl : listsCopy) {
                if (wl != null) {
                    synchronized (wl) {
                        wl.save(overwrite);
                    }
                }
            }
            List<WordListItem> infosCopy = null;
            synchronized (this) {
                // wordInfos is cast to ArrayList to be cloned; parseWordInfos always builds one.
                infosCopy = (ArrayList<WordListItem>) ((ArrayList<WordListItem>) wordInfos).clone();
            }
            storeWordInfos(infosCopy);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("text", "Save Word List");
    }

    /**
     * "pre_lists/" names are read from assets and never added to wordLists or saved. Any other
     * name returns the first list that matches; if none does, a new list is added with metadata
     * whose title and file name are both the name, and the list and the metadata are written at
     * once.
     */
    public WordList getOrCreateList(String name) {
        WordList list = null;
        if (name.startsWith("pre_lists/")) {
            // bundled lists are read from the assets
            list = loadAssetList(name);
        } else {
            // find
            for (WordList wordList : wordLists) {
                if (wordList.matchesName(name)) {
                    list = wordList;
                    break;
                }
            }
            // if not created, create a new list
            if (list == null) {
                list = new WordList(name);
                wordLists.add(list);
                WordListItem item = new WordListItem(name, name, 2);
                wordInfos.add(item);
                list.save(true);
                saveWordInfos();
            }
        }
        return list;
    }

    private void saveWordInfos() {
        try {
            List<WordListItem> infosCopy = null;
            synchronized (this) {
                infosCopy = (ArrayList<WordListItem>) ((ArrayList<WordListItem>) wordInfos).clone();
            }
            storeWordInfos(infosCopy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "<name>.json" from the app assets as UTF-8; any failure returns an empty list with no
     * name.
     */
    private WordList loadAssetList(String name) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        WordList list = null;
        try {
            InputStream is = DictBoxApp.getInstance().getAssets().open(name + ".json");
            list = gson.fromJson(new BufferedReader(new InputStreamReader(is, "UTF-8")), WordList.class);
            is.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // if still null, set it
        if (list == null)
            list = new WordList();
        return list;
    }

    /**
     * Same as loadList, except that the fallback is an unnamed list.
     */
    public WordList loadListOrEmpty(String fileName) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        WordList list = null;
        try {
            list = readList(gson, getListPath(fileName + ".json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // if still null, set it
        if (list == null)
            list = new WordList();
        return list;
    }

    /**
     * Returns null when no list matches; unlike getOrCreateList, it never creates a list.
     */
    public WordList findList(String name) {
        for (WordList wordList : wordLists) {
            if (wordList.matchesName(name)) {
                return wordList;
            }
        }
        return null;
    }

    /**
     * Returns null when the map has no creation date; otherwise it returns a copy with that key
     * replaced by "timestamp" in seconds. A date of 1500 ms becomes 1500/1000 = 1 by long
     * division, stored as 1.0.
     */
    public static Map convertDateToTimestamp(Map info) {
        Map ret = null;
        if (info.get(Config.creationDateKey) != null) {
            ret = new HashMap();
            ret.putAll(info);
            Date date = SavedWord.parseCreationDate((String) info.get(Config.creationDateKey));
            ret.remove(Config.creationDateKey);
            ret.put("timestamp", Double.valueOf(date.getTime() / 1000));
        }

        return ret;
    }

    /**
     * Creates the lists folder if needed and writes "<fileName>.json" with the platform default
     * encoding; errors are only printed.
     */
    public void writeList(String fileName, WordList wordList) {
        try {
            String path = getListPath("");
            File dir = new File(path);
            dir.mkdirs();
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            path += "/" + fileName + ".json";
            String jsonData = gson.toJson(wordList);
            org.apache.commons.io.FileUtils.writeStringToFile(new File(path), jsonData);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONArray getWordInfoJson() {
        JSONArray infoFilesArray = null;
        try {
            // A missing or non-array "wordlist-info" throws, and an empty array is used in its
            // place.
            infoFilesArray = DictBoxApp.getPreferences().getJSONArray("wordlist-info");
        } catch (Exception e) {
            e.printStackTrace();
            infoFilesArray = new JSONArray();
        }
        return infoFilesArray;
    }

    /**
     * Never returns null, but the empty list it returns is not kept, so additions to it are lost.
     */
    public List<WordListItem> getWordInfos() {
        if (wordInfos != null)
            return wordInfos;
        return new ArrayList<WordListItem>();
    }

    /**
     * The match is case-sensitive on title, and only the first match is removed; the list object
     * and its file are left in place.
     */
    public void removeWordInfo(String name) {
        synchronized (wordInfos) {
            int idx = -1;
            for (int i = 0; i < wordInfos.size(); i++) {
                WordListItem info = wordInfos.get(i);
                if (info.title.equals(name)) {
                    idx = i;
                    break;
                }
            }
            if (idx >= 0) {
                wordInfos.remove(idx);
            }
        }
    }

    /**
     * Moves the entry for name to the end, rebuilt with title and file name both equal to name.
     */
    public void renewWordInfo(String name) {
        removeWordInfo(name);
        WordListItem item = new WordListItem(name, name, 2);
        synchronized (wordInfos) {
            wordInfos.add(item);
        }
    }

    /**
     * Each item's json is put as it is, and preferences are saved on every call.
     */
    public void storeWordInfos(List<WordListItem> wordInfos) {
        JSONArray infoFilesArray = new JSONArray();
        for (int i = 0; i < wordInfos.size(); i++) {
            WordListItem info = wordInfos.get(i);
            infoFilesArray.put(info.json);
        }
        try {
            DictBoxApp.getPreferences().put("wordlist-info", infoFilesArray);
            DictBoxApp.savePreferences();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addToHistory(String word) {
        // The whole history file is written synchronously on the calling thread for each word
        // added.
        history.addWordQuick(word);
        this.history.save(true);
    }

    /**
     * Resolves inside the app data folder; an empty name gives the folder itself with no trailing
     * slash.
     */
    public static String getExternalListPath(String fileName) {
        if (fileName.length() > 0) {
            return DictBoxApp.getDataFolder() + "/lists/" + fileName;
        } else {
            return DictBoxApp.getDataFolder() + "/lists";
        }
    }

    /**
     * Same layout as getExternalListPath, but under the internal files folder that all reads and
     * writes use.
     */
    public static String getListPath(String fileName) {
        if (fileName.length() > 0) {
            return DictBoxApp.getInternalFilesDir() + "/lists/" + fileName;
        } else {
            return DictBoxApp.getInternalFilesDir() + "/lists";
        }
    }

    /**
     * Writes the four fixed lists straight to their files with Gson; the first failure skips every
     * later file.
     */
    public void saveDefaultLists() {
        try {
            String path = getListPath("");
            File dir = new File(path);
            dir.mkdirs();
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            String jsonData;
            path += "/" + "History.json";
            jsonData = gson.toJson(history);
            org.apache.commons.io.FileUtils.writeStringToFile(new File(path), jsonData);
            path = getListPath("") + "/" + "Bookmarks.json";
            jsonData = gson.toJson(bookmarks);
            org.apache.commons.io.FileUtils.writeStringToFile(new File(path), jsonData);
            path = getListPath("") + "/" + "Notes.json";
            jsonData = gson.toJson(notes);
            org.apache.commons.io.FileUtils.writeStringToFile(new File(path), jsonData);
            path = getListPath("") + "/" + "Remembered.json";
            jsonData = gson.toJson(remembered);
            org.apache.commons.io.FileUtils.writeStringToFile(new File(path), jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Matches fileName ignoring case and drops only the first match from memory; wordInfos and the
     * file are not changed.
     */
    public void removeList(String fileName) {
        WordList removed = null;
        for (WordList list : wordLists) {
            if (list.fileName.toUpperCase().equals(fileName.toUpperCase())) {
                removed = list;
                break;
            }
        }
        if (removed != null)
            wordLists.remove(removed);
    }

    public void deleteList(String fileName) {
        // If no list matches, getOrCreateList first creates and saves one, and it is then deleted
        // at once.
        WordList list = getOrCreateList(fileName);
        List<WordItem> items = null;
        synchronized (list.items) {
            // Words are removed from a snapshot one by one inside a group, so each removal
            // notifies while the group is open.
            items = (ArrayList<WordItem>) ((ArrayList) list.items).clone();
            list.beginGroup();
            for (int i = 0; i < items.size(); i++) {
                list.removeWordNotifying(items.get(i).getWord(), true);
            }
            list.endGroup();
        }
        removeList(fileName);
        String path = getListPath("") + "/" + fileName + ".json";
        org.apache.commons.io.FileUtils.deleteQuietly(new File(path));
    }

    /**
     * Runs only with WRITE_EXTERNAL_STORAGE. Without it, this returns before the flag is set, so
     * the merge is tried again on the next construction.
     */
    public void convertLegacyLists() {
        if (!DictBoxApp.getInstance().hasPermission("android.permission.WRITE_EXTERNAL_STORAGE"))
            return;
        if (!DictBoxApp.getPreferences().has("didlateconversion")) {
            try {
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                // Each legacy file has its own try, so a missing file skips only that list; the
                // words are merged into the current fixed lists.
                try {
                    WordList list = gson.fromJson(
                            new BufferedReader(new FileReader(getExternalListPath("History.json"))), WordList.class);

                    for (SavedWord item : list.items) {
                        history.addWord(item.word);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    WordList list = gson.fromJson(
                            new BufferedReader(new FileReader(getExternalListPath("Bookmarks.json"))), WordList.class);

                    for (SavedWord item : list.items) {
                        bookmarks.addWord(item.word);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    WordList list = gson.fromJson(new BufferedReader(new FileReader(getExternalListPath("Notes.json"))),
                            WordList.class);

                    for (SavedWord item : list.items) {
                        notes.addWord(item.word);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    WordList list = gson.fromJson(
                            new BufferedReader(new FileReader(getExternalListPath("Remembered.json"))), WordList.class);

                    for (SavedWord item : list.items) {
                        remembered.addWord(item.word);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The fixed lists are written and the flag is set even when every legacy file failed,
            // so the merge never runs again.
            saveDefaultLists();

            DictBoxApp.putPreference("didlateconversion", "x");
            DictBoxApp.savePreferences();

        }

    }

    /**
     * Runs on every construction until "didlateconversion" is set, so the external folder may be
     * copied in again on each launch.
     */
    public static void migrateLegacyFiles() {
        try {
            if (!DictBoxApp.getPreferences().has("didlateconversion")) {
                File externalDir = new File(getExternalListPath(""));
                if (externalDir.exists()) {
                    if (externalDir.isDirectory()) {
                        File internalDir = new File(getListPath(""));
                        try {
                            org.apache.commons.io.FileUtils.copyDirectory(externalDir, internalDir);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The new list gets each item's map without "word" and the creation date, taken from a
     * snapshot made under fromList's monitor. The new list is saved before it is returned, but it
     * is not added to wordLists.
     */
    WordList copyList(WordList fromList, String fileName) {
        WordList list = new WordList(fileName);
        if (list != null) {
            list.beginGroup();
            List<SavedWord> items = null;
            synchronized (fromList) {
                items = (ArrayList<SavedWord>) ((ArrayList<SavedWord>) fromList.items).clone();
            }
            for (SavedWord item : items) {
                Map info = new HashMap();
                info.putAll(item.toMap());
                info.remove("word");
                info.remove(Config.creationDateKey);
                list.addWordWithDetails(item.getWord(), null, false, true, info, new HashMap());
            }
            list.endGroup();
        }
        list.save(true);
        return list;
    }

    /**
     * Removes index 0 one word at a time, taking the lock for each removal, so other threads can
     * act between removals. Then the list's metadata is removed by its name and the list is
     * dropped from wordLists.
     */
    void drainList(WordList fromList) {
        fromList.beginGroup();
        boolean finished = false;
        while (!finished) {
            synchronized (fromList) {
                if (fromList.items.size() == 0) {
                    finished = true;
                    break;
                }
                fromList.removeWordAt(0);
            }
        }
        fromList.endGroup();
        // remove from wordinfos list
        synchronized (wordInfos) {
            removeWordInfo(fromList.name);
        }
        wordLists.remove(fromList);
    }

    /**
     * Copy first and drain second, so the words are never held by neither list; the source file is
     * not deleted here.
     */
    public WordList moveList(WordList fromList, String fileName) {
        WordList list = copyList(fromList, fileName);
        if (list != null) {
            // remove the source list
            drainList(fromList);
        }
        return list;
    }

}
