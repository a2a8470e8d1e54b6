/*
 * Keeps the app's ordered list of dictionaries and answers word lookups against it. reload and
 * scanDir find .ifo files in internal and external folders and open each one unless a stored
 * preference disables it. When called with enabled set, they also add the built-in history, image,
 * online and Wikipedia dictionaries if not yet present, sort by per-dictionary order values from
 * preferences and save the resulting positions back. Search, suggest and lookup each work on a
 * copy of the list taken under its lock, so list order decides which dictionary answers first.
 * Static helpers install dictionary files from a bundled zip, an OBB file or raw assets, guarded
 * by the shared installing flag.
 */
package com.dalvifen.dictbox;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.googlecode.bribenor.stardict.StarDict;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;

public class DictionaryManager {


    /**
     * Its own monitor guards most reads and writes. Callers that must not hold the lock while
     * iterating take a shallow copy through copyDicts.
     */
    ArrayList<DictionaryBase> dictList = null;
    public OnlineDictionary secondaryDict;
    public WikipediaDictionary fallbackDict;
    public UserNotesDictionary historyDict;
    public ImageCache defaultDict;
    /**
     * Maps a word to its plain-text meaning. MeaningTask.onPostExecute fills it, and
     * clearMeaningCache and resetMeaningCache both empty it.
     */
    public HashMap<String,String> meaningCache = new HashMap<String,String>();
    static String dictsDirName = "dicts";
    boolean preloaded;
    /**
     * Shared by installFromAssets and installFromObb, so a second install of either kind returns
     * at once while one is running.
     */
    public static boolean installing;

    public DictionaryManager(boolean preloaded) {
        this.preloaded = preloaded;
        this.dictList = new ArrayList<DictionaryBase>();
    }
    public DictionaryManager() {
        this.dictList = new ArrayList<DictionaryBase>();
    }

    /**
     * Clears the list and the built-in dicts, then loads internal folders before external ones.
     * The enabled argument is !isExternal in the internal pass, so the built-in dicts, sorting and
     * order saving happen there only when storage permission is missing; with permission they
     * happen in the later external pass instead.
     */
    public void reload() {
        dictList.clear();
        defaultDict = null;
        historyDict =null;
        secondaryDict = null;
        fallbackDict = null;

        boolean isExternal = DictBoxApp.getInstance().hasStoragePermission();
        new File(predictsDirFor(true)).mkdirs();
        new File(extraDictsDirFor(true)).mkdirs();
        // Pro users with English as dictionary language load straight from the app files dir
        // rather than from the predicts and extradicts subfolders.
        if (DictBoxApp.isProUser() && DictBoxApp.getInstance().getDictLanguage().equals("en")) {
            loadDictsFrom(DictBoxApp.getAppFilesDir(), !isExternal);
        }
        else {
            loadDictsFrom(predictsDirFor(true), false);
            loadDictsFrom(extraDictsDirFor(true), !isExternal);

        }

        if (DictBoxApp.getInstance().hasStoragePermission()) {
            new File(getPredictsDir()).mkdirs();
            new File(getExtraDictsDir()).mkdirs();
            if (DictBoxApp.isProUser()  && DictBoxApp.getInstance().getDictLanguage().equals("en")) {
                loadDictsFrom(DictBoxApp.getExternalDataDir(), true);
            }
            else {
                loadDictsFrom(getPredictsDir(), false);
                loadDictsFrom(getExtraDictsDir(), true);
            }
        }
    }

    /**
     * Counts dicts whose isEnabled() is false, leaving historyDict out of the count.
     */
    public  int countNonSystem() {
        int count = 0;
        synchronized (dictList) {
            for (DictionaryBase dict: dictList) {
                if (!dict.isEnabled() && !(dict == historyDict))
                    count+=1;
            }
        }
        return count;
    }
    synchronized public static DictionaryManager getInstance() {
        return DictBoxApp.getInstance().dictManager;
    }

    public void clearOrders() {
        synchronized (dictList) {

            for (DictionaryBase dict: dictList) {
                dict.setSortOrder(null);
            }
        }
    }

    /**
     * Preference key for a dict's disabled flag. For example, id "abc" gives "ddisabled-abc".
     */
    String disabledKey(String dictId) {
        return String.format("ddisabled-%s", dictId);
    }

    /**
     * A missing key or any read error leaves the result false, so a dict with no stored flag
     * counts as enabled.
     */
    public  boolean isDisabled(String dictId) {
        String key  = disabledKey(dictId);

        boolean disabled = false;
        try {
            disabled = DictBoxApp.getPreferences().getBoolean(key);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("","key: "+key+" disabled: "+disabled);

        return disabled;
    }

    /**
     * Stores the flag first, then closes or opens the dict so the change takes effect without a
     * reload.
     */
    public void setDisabled(StarDict dict, boolean isDisabled) {
        String key = disabledKey(dict.getDictId());
        try {
            DictBoxApp.getPreferences().put(disabledKey(dict.getDictId()), isDisabled);
            if (isDisabled)
                dict.close();
            else
                dict.open();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public DictionaryBase findByName(String dictName) {
        synchronized (dictList) {
            for (DictionaryBase dict : dictList) {
                if (dict.getDictId().equals(dictName))
                    return dict;
            }
        }
        return null;
    }

    public String findWordLanguage(String word) {
        String language = null;

        synchronized (dictList) {

            for (DictionaryBase dict : dictList) {
                Log.v("", "wordid: " + dict.findIndex(word) + " path: " + dict.getDictId());
                // A lookup index of 0 or more is taken to mean a hit. The first dict in list order
                // with a non-null sourceLanguage wins.
                if (dict.findIndex(word) >= 0) {
                    if (dict.sourceLanguage != null) {
                        language = dict.sourceLanguage;
                        break;
                    }
                }
            }
        }
        return language;
    }

    /**
     * Preference key holding a dict's saved position. For example, id "abc" gives "dorder-abc".
     */
    String orderKey(String dictId) {
        return String.format("dorder-%s", dictId);

    }

    /**
     * Returns a shallow copy of the list made under the lock, so callers can loop over it while
     * other threads add, remove or reorder dicts.
     */
    List<DictionaryBase> copyDicts() {
        List<DictionaryBase> copiedDicts = new ArrayList<DictionaryBase>();
        synchronized (dictList) {

            copiedDicts = (List<DictionaryBase>) dictList.clone();
        }
        return copiedDicts;
    }

    /**
     * When no image dict exists yet, a new ImageCache is returned that is not stored in
     * defaultDict or in the list.
     */
    public ImageCache getDefaultDict() {

        return (this.defaultDict != null) ? this.defaultDict: new ImageCache();
    }

    /**
     * Writes each dict's current list index as its order, for example 0 for the first and 2 for
     * the third. dictOrder later reads these values back. A failed write is logged and the loop
     * goes on.
     */
    void saveOrder() {
        List<DictionaryBase> dicts = copyDicts();
        for (int i=0;i<dicts.size();i++) {
            StarDict dict = dicts.get(i);

            String dictId = dict.getDictId();
            String key = orderKey(dictId);
            try {
                DictBoxApp.getPreferences().put(key, i);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public boolean containsDict(String name) {

        synchronized (dictList) {

            for (StarDict dict :  dictList) {
                if (dict.getDictId().equals(name))
                    return true;
            }
        }

        return false;
    }

    /**
     * Any path containing "sents_" gets an HtmlDictionary. For example, "/d/en_sents_1" does,
     * while "/d/en_core" gets a plain DictionaryBase.
     */
    public DictionaryBase createDict (String path, boolean enabled) {
        DictionaryBase dict;
        if (path.indexOf("sents_")>=0 )
            dict = new HtmlDictionary(path, enabled);
        else
            dict = new DictionaryBase(path, enabled);
        return dict;
    }


    public void loadDictsFrom(String folder, boolean enabled) {
        scanDir(folder, enabled, false);
    }

    /**
     * Walks the folder and all its subfolders. Every .ifo file becomes a dict keyed by its path
     * without extension. Dicts whose id is already in the list are skipped, so running the same
     * folder twice adds nothing.
     */
    public void scanDir(String folder, boolean enabled, boolean needSort) {
        File baseDir = new File(folder);
        List<DictionaryBase> dicts = new ArrayList<DictionaryBase>();
        Map<String, DictionaryBase> mainDicts = new HashMap<String, DictionaryBase>();

        if (!baseDir.exists() || !baseDir.isDirectory())
            return;
        Iterator<File> iterator = FileUtils.iterateFiles(baseDir, null, true);
        while (iterator.hasNext()) {

            File dictFile = iterator.next();
            Log.v("","file: "+dictFile);

            String ext = FilenameUtils.getExtension(dictFile.getName());
            String filename = dictFile.getName();

            // Skips any file that is not an .ifo and any name starting with a dot.
            if (!ext.equals("ifo") || filename.indexOf(".") ==0 )
            {
                continue;
            }
            String dictName = FilenameUtils.getBaseName(dictFile.getName());
            String path = FilenameUtils.removeExtension(dictFile.getAbsolutePath());
            // The dict is created with enabled false; whether it is opened depends only on the
            // stored disabled flag checked below.
            DictionaryBase dict = createDict(path, false);
            // Dicts with a non-null mainTag are kept aside by id as main dicts. They join dictList only
            // when some other dict names them in its mainDictId field and links them through mainDict.
            if (dict.mainTag != null) {
                mainDicts.put(dict.getDictId(), dict);
            }
            else
                dicts.add(dict);

        }
        for (DictionaryBase dict: dicts) {
            if (containsDict(dict.getDictId()))
                continue;

            if (!isDisabled(dict.getDictId()))
                dict.open();

            // The main dict is looked up only among .ifo files found in this same scan, so a main
            // dict in another folder is not linked.
            if (dict.mainDictId!= null) {
                DictionaryBase mainDict = mainDicts.get(dict.mainDictId);
                if (mainDict!= null) {
                    dict.mainDict = mainDict;
                    mainDict.open();
                }
            }
            synchronized (dictList) {
                dictList.add(dict);
            }
            if (needSort){
                String orderKey = orderKey(dict.getDictId());
                int intValue = DictBoxApp.getPreferences().optInt(orderKey, -1);
                // A dict with no stored order is placed one slot ahead of defaultDict, at
                // defaultDict.getRank() - 1. That only happens when scanDir is called with needSort,
                // because loadDictsFrom passes false.
                if (intValue == -1) {
                    if (defaultDict != null) {
                        Log.v("x","y");
                        dict.setSortOrder(defaultDict.getRank() - 1);
                    }
                }
            }
        }
        // Each built-in dict is added only while its field is null, so repeated scans within one
        // reload do not duplicate them. The kid version creates the image and Wikipedia dicts but
        // keeps them out of the list.
        if (enabled) {
            if (historyDict == null) {
                historyDict = new UserNotesDictionary();
                synchronized (dictList) {
                    dictList.add(historyDict);
                }
            }
            if (defaultDict == null) {
                defaultDict = new ImageCache();
                if (!DictBoxApp.isKidVersion()) {
                    synchronized (dictList) {
                        dictList.add(defaultDict);
                    }
                }
            }
            // The online dict is left out for packages whose name contains "dictboxur", for the
            // kid version, and when analytics is on for a non-pro user.
            if (secondaryDict == null && DictBoxApp.getInstance().getPackageName().indexOf("dictboxur")<0 && !DictBoxApp.isKidVersion() && (!Config.sendAnalytics || DictBoxApp.isProUser())) {
                secondaryDict = new OnlineDictionary();
                synchronized (dictList) {
                    dictList.add(secondaryDict);
                }
            }
            if (fallbackDict == null) {
                fallbackDict = new WikipediaDictionary("en", "x", "y");
                if (!DictBoxApp.isKidVersion()) {
                    synchronized (dictList) {
                        dictList.add(fallbackDict);
                    }
                }
            }

            // Sorting first and saving after stores the sorted positions as the new orders, so the
            // next sort keeps them.
            sortDicts();
            saveOrder();

        }
    }

    /**
     * Uses the stored order when getInt succeeds. Otherwise it derives one: for dictionary
     * language "fr", fr-to-en gets 4, en-to-fr gets 3, en-to-en gets 20, and any other pair or a
     * missing language gets 10. historyDict gets -1. Lower values sort first.
     */
    int dictOrder(StarDict dict) {
        String key = orderKey(dict.getDictId());
        Log.v("dictid",dict.getDictId());
        int intValue = 10;
        try {
            intValue = DictBoxApp.getPreferences().getInt(key);
        }
        catch (Exception e) {

            if (dict == historyDict)
                intValue = -1;
            else
            if (dict.sourceLanguage!= null && dict.targetLanguage != null) {
                if (dict.sourceLanguage.equals(DictBoxApp.getInstance().getDictLanguage()) && dict.targetLanguage.equals("en"))
                    intValue = 4;
                else
                if (dict.targetLanguage.equals(DictBoxApp.getInstance().getDictLanguage()) && dict.sourceLanguage.equals("en"))
                    intValue = 3;
                else
                if (dict.sourceLanguage.equals("en") && dict.targetLanguage.equals("en"))
                    intValue = 20;
                else
                    intValue = 10;
            }
            else
                intValue = 10;
            // The per-dict offset orderDelta is added only when no order has been stored. NullDictionary
            // entries start from 50, so by default they sort after every other pairing.
            intValue = (dict instanceof NullDictionary ? 50 : intValue) + dict.orderDelta;

        }
        Log.d("xdb","dictOrder:"+dict.getDisplayName()+" | "+intValue+" | delta: "+dict.orderDelta);
        return intValue;
    }

    /**
     * A positive result means d1 sorts after d2. Each call reads preferences twice through
     * dictOrder.
     */
    int compareDicts(StarDict d1, StarDict d2) {
        int order1 = dictOrder(d1);
        int order2 = dictOrder(d2);
        return order1 - order2;

    }

    public List<DictionaryBase> getDicts() {
        return copyDicts();
    }

    /**
     * Both branches remove the dict and reinsert it at index to. Saving before sorting turns the
     * new positions into stored orders, so the sort keeps the moved arrangement instead of undoing
     * it.
     */
    public void moveDict(int from, int to) {
        synchronized (dictList) {
            if (from < to) {
                DictionaryBase dict = dictList.get(from);
                dictList.remove(dict);
                dictList.add(to, dict);
            }
            else {
                DictionaryBase dict = dictList.get(from);
                dictList.remove(dict);
                dictList.add(to, dict);
            }
            saveOrder();
            sortDicts();
        }
    }

    /**
     * The index of dictToBeSorted is taken after dictSrc has been removed, so inserting there
     * places dictSrc directly before it.
     */
    public void moveBefore(String dictName, StarDict dictToBeSorted) {

        synchronized (dictList) {
            DictionaryBase dictSrc = null;
            for (int i = 0; i < dictList.size(); i++) {
                if (dictList.get(i).getDictId().equals(dictName)) {
                    dictSrc = dictList.get(i);
                    dictList.remove(i);
                    break;
                }
            }
            if (dictSrc != null) {
                int toIndex = dictList.indexOf(dictToBeSorted);
                if (toIndex >= 0) {
                    dictList.add(toIndex, dictSrc);
                    saveOrder();
                    sortDicts();
                } else
                    Log.d("", "can't find dict to sort");
            }
        }
     }

    /**
     * Compares each slot with every later one and swaps whenever the earlier dict has the higher
     * order, which leaves the list in ascending order. With orders 5, 2 and 3, the first pass
     * gives 2, 5, 3 and the second gives 2, 3, 5. The sorted live list is returned, not a copy.
     */
    public List<DictionaryBase> sortDicts() {
            synchronized (dictList) {
                int i, j;
                for (i = 0; i < dictList.size(); i++) {

                    for (j = i + 1; j < dictList.size(); j++) {
                        if (compareDicts(dictList.get(i), dictList.get(j)) > 0) {
                            DictionaryBase temp = dictList.get(i);
                            dictList.set(i, dictList.get(j));
                            dictList.set(j, temp);
                        }
                    }
                }
                return dictList;
            }
    }

    /**
     * Empty or null meanings give "". English with needSpeaker gets US and UK speaker markup. Any
     * other language, and English without needSpeaker, gets a button calling onDictSpeakerClicked
     * with the dict id, unless the id contains "sents". A null language gets no speaker.
     */
    public String formatMeaning(String meaning,String dictLang, String dictId, boolean needSpeaker) {
        String formatString = "";
        if (meaning!= null && meaning.length()!=0) {
            String speakerHtml = "";
            if (dictLang != null) {
                if (dictLang.equals("en") && needSpeaker)
                    speakerHtml = "<div class='procont' style='float:right;display:block;'> <span lang='en-US' onclick=''>us<input class='b-sspk-ex'/></span> <span lang='en-GB' onclick=''> uk<input class='b-sspk-ex'/></span></div>";
                else {
                    if (!dictId.contains("sents"))
                        speakerHtml = String.format("<div class='procont' style='float:right;display:block;'><input class='button-dict-speaker' onclick='onDictSpeakerClicked(\"%s\")'/></div>", dictId);
                }
            }
            formatString = String.format("%s %s", speakerHtml, meaning);
        }
        return formatString;
    }
    public List<DictMeaning> search(String word) {
        return searchEntries(word, true);
    }

    /**
     * Queries every dict that is not bookmarked, in list order. A dict yields an entry when it has
     * a meaning or any synonyms; a missing meaning becomes "". Synonyms become sub-results only
     * when their own meaning is non-empty.
     */
    public List<DictMeaning> searchEntries(String word, boolean needFormat) {
        List<DictMeaning> entries = new ArrayList<DictMeaning>();
        
        if (word!= null) {
            // Normalizing to NFC makes composed and decomposed accented input match the same keys.
            word = Normalizer.normalize(word, Normalizer.Form.NFC);
            List<DictionaryBase> arr = copyDicts();

            for (DictionaryBase dict : arr) {
                if (dict.isBookmarked())
                    continue;
                String meaning = dict.getMeaning(word);
                List<String> subwords = dict.findSynonyms(word);
                if (meaning != null || subwords.size() > 0) {
                    if (meaning == null)
                        meaning = "";
                    DictMeaning se = new DictMeaning();
                    se.meaning = meaning;
                    se.word = word;
                    se.dict = dict;
                    List<DictMeaning> subResults = new ArrayList<DictMeaning>();
                    for (String subword : subwords) {
                        String subMeaning = dict.getMeaning(subword);
                        if (subMeaning != null && subMeaning.length()>0) {
                            DictMeaning subResult = new DictMeaning();
                            subResult.dict = dict;
                            subResult.subResults = null;
                            subResult.word = subword;
                            subResult.meaning = subMeaning;
                            subResults.add(subResult);
                        }
                    }
                    se.subResults = subResults;
                    entries.add(se);
                }
            }

            // hasSpeaker turns false after the first English-source entry, so only that entry gets
            // the US/UK speaker block. With entries from en, fr and en dicts, the first gets
            // US/UK, and the second and third get the per-dict button.
            if (needFormat) {
                boolean hasSpeaker = true;
                for (DictMeaning entry : entries) {
                    entry.meaning = formatMeaning(entry.meaning, entry.dict.sourceLanguage, entry.dict.getDictId(), hasSpeaker);
                    if (entry.dict.sourceLanguage != null && entry.dict.sourceLanguage.equals("en"))
                        hasSpeaker = false;
                }
            }
        }
        return entries;
    }

    /**
     * Collects prefix matches from each non-bookmarked dict, filtered by source language when lang
     * is given. contains() relies on DictItem equality to drop duplicates, and the result is
     * sorted case-insensitively by key.
     */
    public List<DictItem> suggest(String word, String lang) {
        word = Normalizer.normalize(word, Normalizer.Form.NFC);
        List<DictItem> matches = new ArrayList<DictItem>();
        List<DictionaryBase> arr = copyDicts();

        for(DictionaryBase dict : arr) {
            if (dict.isBookmarked())
                continue;
            if (lang != null) {
                if (!lang.equals(dict.sourceLanguage))
                    continue;
            }
            for (String match : dict.findWords(word)) {
                DictItem item = new DictItem(match, dict);
                if (!matches.contains(item))
                    matches.add(item);
            }
        }
        Collections.sort(matches, new WordComparator());

        return matches;
    }

    
    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here.
     */
    private static void copyStream(InputStream ins, OutputStream outs) throws IOException
    {
        byte[] buffer = new byte[1024];
        int len;
        while((len = ins.read(buffer)) != -1){
            outs.write(buffer, 0, len);
        }
    }

    /**
     * Any failure is logged with its message and otherwise ignored, so a partial file can remain
     * at toPath.
     */
    private static void copyAsset(AssetManager assetManager, String fromAssetPath, String toPath, long expectedLen)  {
        try {
            InputStream in = assetManager.open(fromAssetPath);
            OutputStream out = new FileOutputStream(toPath);
            copyStream(in, out);
            in.close();
            out.flush();
            out.close();
        }
        catch (Exception e) {
            Log.e("tag", String.valueOf(e.getMessage()));
        };
    }

    /**
     * An asset path with children is treated as a folder: its mirror folder is created and the
     * method recurses. At depth 0 the child names are used as given; from depth 1 they are joined
     * to path with "/".
     */
    public static void copyAssets(AssetManager assetManager, String toPath, String path, int depth) {
        String assets[] = null;

        try {
            assets = assetManager.list(path);
            if (assets.length > 0) {
                new File(toPath + File.separator + path).mkdirs();
                for (int i = 0; i < assets.length; ++i) {
                    if (depth >=1)
                        copyAssets(assetManager, toPath, path+"/"+assets[i], depth + 1);
                    else
                        copyAssets(assetManager, toPath, assets[i], depth + 1);
                }
            }
            else {
                // openFd throws for compressed assets, and that IOException lands in the catch
                // below, so such files are skipped with a log entry.
                long expectedSize = assetManager.openFd(path).getLength();
                String toFile = toPath + File.separator + path;
                // A trailing ".mp3" is dropped from the target name. For example,
                // "dicts/a.idx.mp3" is written as "dicts/a.idx".
                if (path.endsWith(".mp3"))
                    toFile = toFile.substring(0, toFile.length()-4);
                File oldFile = new File(toFile);

                Boolean copy = false;
                // Copies only when the target is missing or shorter than the asset, so a complete
                // earlier copy is left alone.
                if (!oldFile.exists())
                    copy = true;
                else if  (oldFile.length() < expectedSize)
                    copy = true;

                if (copy)
                    copyAsset(assetManager, path, toFile,expectedSize);
            }
        } catch (IOException e) {
            Log.v("exception", "list error:" + path);
        }
    }

    static public boolean isSupported() {
        return true;
    }
    static public boolean hasMainObb() {
        return findObbFile()!= null;
    }
    /**
     * Unpacks assets/dicts/dicts.zip into a temporary folder under the internal files dir. Only on
     * success is the internal predicts dir deleted and replaced with the extracted tree. With
     * install false, the method only sets and resets the flag.
     */
    synchronized static public void installFromAssets(Context context, InstallListener listener, boolean install) {
        Log.d("text", "checkToInstallDictsFromAsset");
        if (installing) {
            Log.v("","installing, quit");
            return ;
        }
        installing = true;
        AssetManager am = context.getAssets();
        if (install) {
            String dataPath = DictBoxApp.getInstance().getInternalFilesDir();
            Log.d("text", "checkToInstallDictsFromAsset:" + dataPath);
            String predictsDir = predictsDirFor(true);
            try {
                if (!new File(dataPath).exists()) {
                    new File(dataPath).mkdirs();
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            final String tmpFdr = dataPath + "/tmp/dicts";
            try {
                // The temporary folder is wiped first so files from an earlier run cannot end up
                // in the new predicts dir.
                FileUtils.deleteQuietly(new File(tmpFdr));
                FileUtils.forceMkdir(new File(tmpFdr));
            }
            catch (Exception e){
                e.printStackTrace();
            }

            InputStream stream = null;
            try {
                stream = am.open("dicts/dicts.zip");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A failed extraction leaves the installed dictionaries as they were.
            if (stream != null && new ZipExtractor().extractStream(stream, new File(tmpFdr), listener)) {
                String toFile = predictsDir;
                FileUtils.deleteQuietly(new File(toFile));

                try {
                    FileUtils.copyDirectory(new File(tmpFdr), new File(toFile));
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        installing = false;
    }

    /**
     * Prefers the OBB at the exact versioned path, otherwise any matching file findObbFile found.
     * An existing OBB is extracted into the external predicts dir like the zip path above. Without
     * an OBB, and with install set, raw assets under "dicts" are copied instead.
     */
    synchronized static public void installFromObb(Context context, InstallListener listener, boolean install) {
        if (installing) {
            Log.v("","installing, quit");
            return ;
        }
        installing = true;
        AssetManager am = context.getAssets();

        String obbPath =  findObbFile();
        if (DictionaryManager.obbFileExists())
            obbPath = getObbFilePath(DictBoxApp.getInstance());

        if (obbPath != null && new File(obbPath).exists()) {
            String dataPath = DictBoxApp.getInstance().getDataFolder();
            String predictsDir = getPredictsDir();
            try {
                if (!new File(dataPath).exists()) {
                    new File(dataPath).mkdirs();
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            final String tmpFdr = dataPath + "/tmp/dicts";
            try {
                FileUtils.deleteQuietly(new File(tmpFdr));
                FileUtils.forceMkdir(new File(tmpFdr));
            }
            catch (Exception e){
                e.printStackTrace();
            }
            if (new ZipExtractor().extractZip(new File(obbPath), new File(tmpFdr), listener)) {
                String toFile = predictsDir;
                FileUtils.deleteQuietly(new File(toFile));

                try {
                    FileUtils.copyDirectory(new File(tmpFdr), new File(toFile));
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        else {
            if (install) {

                Log.v(Config.logTag,"copying from assets");
                try {
                    String predictsDir = getPredictsDir();
                    FileUtils.forceMkdir(new File(predictsDir));
                    // Depth 1 makes child paths keep the "dicts/" prefix, so files land under
                    // predictsDir/dicts.
                    DictionaryManager.copyAssets(am, DictionaryManager.getPredictsDir(), "dicts", 1);
                }
                catch (Exception e){
                }
            }
        }
        installing = false;
    }
    public static String getPredictsDir() {
        return DictBoxApp.getDataFolder()+"/predicts";
    }
    /**
     * true selects the internal files dir and false the data folder, for example internalDir +
     * "/predicts".
     */
    public static String predictsDirFor(boolean isInternal) {
        return isInternal ? DictBoxApp.getInternalFilesDir() + "/predicts" : DictBoxApp.getDataFolder() + "/predicts";
    }

    public static String getExtraDictsDir() {
        return DictBoxApp.getDataFolder()+"/extradicts";
    }

    public static String extraDictsDirFor(boolean isInternal) {
        return isInternal ? DictBoxApp.getInternalFilesDir() + "/extradicts" : DictBoxApp.getDataFolder() + "/extradicts";
    }

    /**
     * Builds the standard expansion-file path. For versionCode 12 and package p, this is <external
     * storage>/Android/obb/p/main.12.p.obb.
     */
    public static String getObbFilePath(Context context) {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String obbFileName = "main." + pi.versionCode + "." + context.getPackageName() + ".obb";
        return String.format("%s/Android/obb/%s/%s", Environment.getExternalStorageDirectory().getAbsolutePath(), context.getPackageName(), obbFileName);
    }

    static public boolean obbFileExists(){
        return new File(getObbFilePath(DictBoxApp.getInstance())).exists();
    }

    static public String getObbDir() {
        Context context = DictBoxApp.getInstance();
        return Environment.getExternalStorageDirectory().getAbsolutePath()  + "/Android/obb/" + context.getPackageName();
    }
    /**
     * Strips "main.", the package name and "..obb" from the found file name. For "main.12.p.obb"
     * with package p, this leaves "12". Any parse failure or missing file gives 0.
     */
    public static int getObbVersion() {
        int versionCode = 0;
        String path = findObbFile();
        try {
            if (path!= null)
            versionCode = Integer.parseInt(new File(path).getName().replace("main.", "").replace(DictBoxApp.getInstance().getPackageName(), "").replace("..obb", ""));
        }
        catch (Exception e){

        }
        return versionCode;
    }

    /**
     * Returns the first file in the OBB folder whose name contains "main.", ".obb" and the package
     * name, or null when the folder is missing or nothing matches. The listing order is not
     * defined, so with several matches any one of them can be chosen.
     */
    public static String findObbFile() {
        String dirPath = getObbDir();
        String obbPath = null;
        final File dir = new File(dirPath);
        final File[] files =  dir.listFiles();
        if (files!= null){
            for (File file : files) {
                if ((file.getName().indexOf("main.")>=0) && file.getName().indexOf(".obb")>=0  && (file.getName().indexOf(DictBoxApp.getInstance().getPackageName())>=0)) {
                    obbPath = file.getAbsolutePath();
                    break;
                }
            }
        }
        return obbPath;
    }

    /**
     * Works on a copy so the loop is not disturbed by the removal. Dicts whose isEnabled() is true
     * are left in the list and on disk.
     */
    public void removeDict(String dictName) {
        List<DictionaryBase> arr = copyDicts();
        for (DictionaryBase dict : arr) {
            if (dict.getDictId().equals(dictName)) {
                // Files are deleted only for a dict that is not enabled (an offline one): the files
                // of the folder named dictName.ifo, dictName.idx and so on.
                if (!dict.isEnabled()) {
                    String dirPath = FilenameUtils.getFullPathNoEndSeparator(dict.path);
                    File dir = new File(dirPath);
                    for (File f : dir.listFiles()) {
                        // The dot after dictName keeps "abc.idx" matching while "abcd.idx" does
                        // not.
                        if (f.getName().startsWith(dictName + "."))
                            f.delete();
                    }
                    synchronized (dictList) {
                        dictList.remove(dict);
                    }
                }
                break;
            }
        }
    }

    /**
     * Returns the first dict in list order with a non-null plain definition, or null if none has
     * one. Bookmarked dicts are not skipped here.
     */
    public DictMeaning lookup(String word) {
        DictMeaning entry = null;
        List<DictionaryBase> arr = copyDicts();

        // Fetch meaning in same order of dictionary
        for(DictionaryBase dict : arr) {
            try {
                word = Normalizer.normalize(word, Normalizer.Form.NFC);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            String meaning = dict.findDefinitionPlain(word);

            if  (meaning == null)
                continue;

            DictMeaning se = new DictMeaning();
            se.word = word;
            se.meaning = meaning;
            se.dict = dict;
            entry = se;
            break;

        }
        return entry;
    }

    public boolean isCached(String word) {
        return meaningCache.containsKey(word);
    }

    public String getCached(String word) {
        return meaningCache.get(word);
    }

    public void clearMeaningCache() {
        meaningCache.clear();
    }

    public void resetMeaningCache() {
        meaningCache.clear();
    }

    /**
     * Hidden divs (a style containing both "display" and "none") and img, style, script, span, br
     * and hr elements are removed outright, so text inside spans is dropped too. A word not found
     * gives "".
     */
    public String getPlainMeaning(String word) {
        String meaning = null;
        DictMeaning entry = DictionaryManager.getInstance().lookup(word);
        if (entry != null) {
            final String[] tags =  {"img", "style", "script", "span", "br", "hr"};
            Document doc = Jsoup.parse(entry.meaning);
            for (Element div : doc.select("div")) {
                if (div.attr("style")!= null && div.attr("style").indexOf("none")>=0  && div.attr("style").indexOf("display")>=0)
                    div.remove();
            }
            try {
                for (String tag : tags) {
                    for (Element element : doc.getElementsByTag(tag)) {
                        element.remove();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            meaning = doc.body().text().replace("\n", " ");
        }
        return meaning == null ? "" : meaning;
    }

    /**
     * Computes a plain-text meaning off the queue, caches it and notifies the listener with the
     * word. word is kept as a field because onPostExecute needs it for the cache key.
     */
    public class MeaningTask extends QueuedTask {
        WordListCallback listener;
        String word;

        MeaningTask(WordListCallback aListener)  {
            listener = aListener;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return computeMeaning(params);
        }

        /**
         * Unlike getPlainMeaning, removed elements become single spaces, so words on both sides of
         * a br or hidden div do not run together, and spans keep their text. A cache hit is
         * returned as is.
         */
        protected String computeMeaning(Object... values) {
            String meaning = null;
            word = (String)values[0];
            if (isCached(word))
                meaning = DictionaryManager.getInstance().getCached(word);
            else {
                DictMeaning entry = DictionaryManager.getInstance().lookup(word);
                if (entry != null) {
                    final String[] tags =  {"img", "style", "script","br","hr"};
                    Document doc = Jsoup.parse(entry.meaning);
                    for (Element div : doc.select("div")) {
                        if (div.attr("style")!= null && div.attr("style").indexOf("none")>=0  && div.attr("style").indexOf("display")>=0)
                            div.replaceWith(new TextNode(" ",""));
                    }
                    try {
                        for (String tag : tags) {
                            for (Element element : doc.getElementsByTag(tag)) {
                                element.replaceWith(new TextNode(" ",""));
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    meaning = doc.body().text();
                    meaning = meaning.replace("\n", " ");
                }
                if (meaning == null) meaning = "";
            }
            return meaning;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Even a cached result is put again, which leaves the cache unchanged.
            meaningCache.put(word, (String)o);
            Log.v("","cached meaning size: "+meaningCache.size());
            if (listener != null) {
                listener.onWordAction(word);
            }
        }
    }

    /**
     * The word goes in as the only element of the params array that computeMeaning reads as
     * values[0].
     */
    public void lookupAsync(String word, WordListCallback listener) {
        MeaningTask task = new MeaningTask(listener);
        TaskQueue.getInstance().enqueue(task, new String[]{word});
    }


    /**
     * Orders DictItems by key, ignoring case, so "apple" sorts before "Banana".
     */
    public class WordComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareWords((DictItem)o1, (DictItem)o2);
        }

        public int compareWords(DictItem word1, DictItem word2) {
            return word1.key.compareToIgnoreCase(word2.key);
        }
    }



    /**
     * Picks the dict with the most words whose sourceLanguage equals lang. With skipSentence, ids
     * with "sents" after their first character are skipped. Ties keep the earlier dict, and dicts
     * with a word count of 0 are never picked.
     */
    DictionaryBase findDictByLanguage(String lang, boolean skipSentence) {
        int maxWord = 0;

        DictionaryBase foundDict = null;
        for (DictionaryBase dict: dictList) {
            if (skipSentence && dict.getDictId().indexOf("sents") > 0)
                continue;
            // sourceLanguage is matched against the given language code. Among matching dicts, the one
            // with the larger getWordCount() is kept.
            if (dict.sourceLanguage != null && dict.sourceLanguage.equals(lang)) {
                if (maxWord < dict.getWordCount()) {
                    foundDict = dict;
                    maxWord = dict.getWordCount();
                }
            }
        }
        return foundDict;
    }

    public String findBestDict (String content, List<String> langs) {
        return findBestDictWithRatio(content, langs, 0f);
    }

    /**
     * Each language is scored by how many content words its largest non-sentence dict contains.
     * Languages with no such dict are not scored.
     */
    public String findBestDictWithRatio (String content, List<String> langs, float ratio) {
        List<String> contentWords = splitWords(content.trim());

        int count1 = 0; int count2 = 0;
        String foundLang =  null;

        for (String lang: langs) {
            DictionaryBase dict = findDictByLanguage(lang, true);
            if (dict != null) {
                int foundCount = 0;
                for (String cWord: contentWords) {
                    if (dict.hasWord(cWord)) {
                        foundCount +=1;
                    }
                }
                // count1 tracks the best match count and count2 the runner-up. With >=, a tie
                // moves the winner to the later language, and count2 then equals count1.
                if (foundCount>=count1) {
                    foundLang = lang;
                    count2 = count1;
                    count1 = foundCount;
                }
                else
                if (foundCount > count2) {
                    count2 = foundCount;
                }
            }
        }
        // The winner must beat ratio times the runner-up. With ratio 0 and both counts 0, 0 > 0
        // fails and null is returned. Otherwise, with counts 5 and 2 and ratio 2, 5 > 4 returns
        // the language.
        if ((float)count1 > (float)count2  * ratio)
            return foundLang;
        else {
            return null;
        }
    }

    /**
     * Splits on runs of whitespace and . , : ? !. For example, "Hi, there!" gives ["Hi", "there"],
     * because split drops trailing empty strings.
     */
    public List<String> splitWords(String content) {
        return Arrays.asList(content.split("(\\s|[.]|[,]|[:]|[?]|[!])+"));
    }
}
