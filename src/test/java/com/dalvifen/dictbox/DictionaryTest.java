/*
 * Checks DictionaryManager after a real app start: search and look-up of a word in no local
 * dictionary, a sentence dictionary read from a test zip, dictionary downloads from a local HTTP
 * server, and the parsing of online replies. startApp is the shared entry; each test gets a fresh
 * manager because the base class clears its singleton after every test. Picture look-ups are
 * observed by the hosts they try to connect to, recorded by a security manager the last test
 * installs and always removes in a finally block.
 */
package com.dalvifen.dictbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;

import com.dalvifen.dictbox.activity.PreferenceActivity;
import com.dalvifen.dictbox.model.MenuOption;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/**
 * The dictionary engine from the app's start: a word no dictionary has, sentence dictionaries,
 * downloads and the picture search setting.
 */
public class DictionaryTest extends AppTest {

    /**
     * Launches MainActivity and waits until DictBoxApp clears its dictInstaller field, so
     * installation has ended before the manager is used.
     */
    static DictionaryManager startApp() {
        Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        assertTrue(waitFor(() -> DictBoxApp.getInstance().dictInstaller == null));
        return DictionaryManager.getInstance();
    }

    @Test
    public void wordNoDictionaryHas() {
        DictionaryManager manager = startApp();
        // Only online dictionaries may answer for "zebra"; any offline result fails with that
        // dictionary's name.
        for (DictMeaning result : manager.search("zebra")) {
            assertTrue(result.dict.getName(), result.dict.isOnline());
        }
        assertNull(manager.lookup("zebra"));
        assertNull(manager.findWordLanguage("zebra"));
        // Suggestions for the prefix "zeb" with a null second argument come back empty.
        assertTrue(manager.suggest("zeb", null).isEmpty());
    }

    /** A sentence dictionary (a path with "sents_") finds sentences holding a word like "c++". */
    @Test
    public void sentencesForWordWithRegexCharacters() throws Exception {
        DictionaryManager manager = startApp();
        try (InputStream zip = getClass().getResourceAsStream("/engine/sents_en.zip")) {
            // Extracts the test zip into the extra dictionaries folder; reload() must follow, or
            // findByName would not see "sents_en".
            new ZipExtractor().extractStream(zip, new File(DictionaryManager.extraDictsDirFor(true)), null);
        }
        manager.reload();
        HtmlDictionary sentences = (HtmlDictionary) manager.findByName("sents_en");
        assertTrue(sentences.getMeaning("c++").contains("c++ is a programming language"));
        String c = sentences.getMeaning("C");
        // The upper-case "C" must match both the "c" and the "c++" sentences, so the match ignores
        // case and is not cut off at the "+" signs.
        assertTrue(c.contains("c is older") && c.contains("c++ is"));
        assertNull(sentences.getMeaning("wat"));
        boolean found = false;
        // The |= keeps found true once any result comes from this sentence dictionary with the
        // phrase, whatever the other results are.
        for (DictMeaning result : manager.search("c++"))
            found |= result.dict == sentences && result.meaning.contains("programming language");
        assertTrue(found);
    }

    /** A download whose server gives no length (chunked: -1) installs with progress 0..100. */
    @Test
    public void downloadWithoutContentLength() throws Exception {
        DictionaryManager manager = startApp();
        // The whole zip is read into memory so each reply can send all of it or half.
        final byte[] zip = getClass().getResourceAsStream("/engine/sents_en.zip").readAllBytes();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            // A response length of 0 makes the JDK HTTP server send a chunked body, so the client
            // sees no content length.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                // A path starting with /cut sends only half the bytes: a 10,000-byte zip stops at
                // 5,000, which cannot be extracted.
                out.write(zip, 0, exchange.getRequestURI().getPath().startsWith("/cut") ? zip.length / 2 : zip.length);
            }
        });
        http.start();
        final List<Integer> progress = new ArrayList<Integer>();
        // null until onFinished runs, then its outcome; the wait below polls for that change.
        final Boolean[] success = {null};
        DictBoxApp.getInstance().addListener(new DictionaryDownloadTask.DownloadListener() {
            public void onProgress(DictionaryDownloadTask task, int percent) {
                progress.add(percent);
            }

            public void onFinished(DictionaryDownloadTask task, boolean ok) {
                success[0] = ok;
            }
        });
        DictBoxApp.getInstance().startDownload("http://127.0.0.1:" + http.getAddress().getPort() + "/sents_en.zip", true);
        assertTrue(waitFor(() -> success[0] != null));
        assertTrue(success[0]);
        // Without a length the last reported value must still be 100 and none may be negative.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        for (int percent : progress) assertTrue(percent >= 0);
        assertTrue(manager.containsDict("sents_en"));
        // No "sents_en" entry may be left in the internal files folder after the install.
        assertFalse(new File(DictBoxApp.getInternalFilesDir(), "sents_en").exists());
        // a download cut short can't be extracted: reported as failed
        success[0] = null;
        DictBoxApp.getInstance().startDownload("http://127.0.0.1:" + http.getAddress().getPort() + "/cut/sents_en.zip", true);
        assertTrue(waitFor(() -> success[0] != null));
        // The server is stopped before the assertion, so it is closed whether or not the check
        // passes.
        http.stop(0);
        assertFalse(success[0]);
    }

    /** Whether a picture look-up for "apple" went to the picture host. */
    static boolean searchesPictureOnline(ImageCache pictures, List<String> hosts) {
        // Cleared first so only hosts from this one look-up are counted.
        hosts.clear();
        final boolean[] done = {false};
        pictures.lookupAsync("apple", new NullDictionary.LookupCallback() {
            public void onLookupResult(NullDictionary dict, String text) {
            }

            public void onLookupResultDetailed(NullDictionary dict, String text, Object data, boolean found) {
                done[0] = true;
            }
        });
        assertTrue(waitFor(() -> done[0]));
        // The security manager adds hosts from other threads, so the list is read under the same
        // lock it is written under.
        synchronized (hosts) {
            return hosts.contains("commons.wikimedia.org");
        }
    }

    /** The web sources can't be reached here: their parsing, on local replies. */
    @Test
    public void onlineSourcesParseLocalReplies() throws Exception {
        // Per page the thumbnail URL is taken over the full one when present; page 3, with no
        // imageinfo, adds nothing.
        assertEquals(java.util.Arrays.asList("https://img/a_thumb.jpg", "https://img/b.jpg"), ImageCache.parseImageUrls(
                "{\"query\":{\"pages\":{\"1\":{\"imageinfo\":[{\"url\":\"https://img/a.jpg\",\"thumburl\":\"https://img/a_thumb.jpg\"}]},"
                        + "\"2\":{\"imageinfo\":[{\"url\":\"https://img/b.jpg\"}]},\"3\":{}}}}"));
        assertTrue(ImageCache.parseImageUrls("{}").isEmpty());
        // Square brackets are stripped from the definition, which goes in a paragraph, and the
        // example follows in an italic paragraph.
        assertEquals("<p>a round fruit</p><p><i>an apple a day</i></p>",
                new OnlineDictionary().parseResult("{\"list\":[{\"definition\":\"a [round] fruit\",\"example\":\"an apple a day\"}]}"));
        // An empty list gives null rather than empty HTML.
        assertNull(new OnlineDictionary().parseResult("{\"list\":[]}"));
    }

    /**
     * The settings switch "picture search on mobile data": switched off, no picture is searched
     * online on mobile data, but still on Wi-Fi. The look-ups are seen by the host names they
     * resolve (no network here).
     */
    @Test
    public void pictureSearchSettingOnMobileData() throws Exception {
        ImageCache pictures = startApp().defaultDict;
        final List<String> hosts = new ArrayList<String>();
        // Every connection attempt's host is recorded, so a look-up counts as online even though
        // no network is reached.
        System.setSecurityManager(new SecurityManager() {
            public void checkConnect(String host, int port) {
                synchronized (hosts) {
                    hosts.add(host);
                }
            }

            // Left empty so every other permission check passes and only connection attempts are
            // observed.
            public void checkPermission(Permission permission) {
            }
        });
        try {
            PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
            ListView list = settings.findViewById(R.id.listWords);
            SwitchCompat toggle = null;
            for (int i = 0; i < list.getCount(); i++) {
                // The row whose option id is 14 is taken as the picture-search switch; its view
                // comes from the adapter's getView.
                if (((MenuOption) list.getItemAtPosition(i)).id == 14)
                    toggle = list.getAdapter().getView(i, null, list).findViewById(R.id.switchButton);
            }
            // Starts off: the apple look-up must not reach commons.wikimedia.org; each click then
            // flips the result.
            assertFalse(searchesPictureOnline(pictures, hosts));
            toggle.performClick();
            assertTrue(searchesPictureOnline(pictures, hosts));
            toggle.performClick();
            assertFalse(searchesPictureOnline(pictures, hosts));
            ShadowConnectivityManager network = shadowOf((ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE));
            // The active network is set to a connected Wi-Fi network; with the switch still off,
            // the look-up must go online again.
            network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            assertTrue(searchesPictureOnline(pictures, hosts));
        } finally {
            // Removed in finally so a failed assertion leaves no security manager for later tests.
            System.setSecurityManager(null);
        }
    }
}
