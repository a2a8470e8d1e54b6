/*
 * Checks the online translators and the language pair chooser without a network. Google, Bing and
 * Baidu are driven through their WebView clients, with pageReply feeding the dbevent link their
 * page script would send. Yandex and Glosbe read replies that cachedReply writes into the on-disk
 * OkHttp cache before translate is called. A proxy ClickListener records each translator's text or
 * failure by id in a sorted map. The second test goes from WebViewActivity to LanguageActivity and
 * back, checking the saved pair and the reloaded URL.
 */
package com.dalvifen.dictbox.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.dictbox.AppTest;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.MainActivity;
import com.dalvifen.dictbox.activity.LanguageActivity;
import com.dalvifen.dictbox.activity.WebViewActivity;
import com.dalvifen.dictbox.adapter.ResultListAdapter;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Handshake;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.InternalCache;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import okio.BufferedSink;
import okio.Okio;

/** Online translators and the language pair chooser. */
public class TranslatorsTest extends AppTest {

    /** The injected page script hands the page's text back as a dbevent link. */
    static void pageReply(BaseTranslator translator, String url) {
        // True from shouldOverrideUrlLoading means the client handled the dbevent link itself
        // instead of letting the WebView load it.
        assertTrue(shadowOf(translator.webView).getWebViewClient().shouldOverrideUrlLoading(translator.webView, url));
    }

    /** Stores a server's reply in the app's response cache, where DictBoxUtils.fetchUrl(url, true) reads it. */
    static void cachedReply(String url, String body) throws Exception {
        // Opens the responses directory under the app's cache dir, the one named in the Javadoc
        // above.
        Cache cache = new Cache(new File(DictBoxApp.getInstance().getCacheDir(), "responses"), 10 * 1024 * 1024);
        // InternalCache is reached by reflection through Cache's internalCache field, to get its
        // put method.
        Field internal = Cache.class.getDeclaredField("internalCache");
        internal.setAccessible(true);
        // Sent and received times of now, together with max-age=600, keep the entry fresh for ten
        // minutes, so a cached read needs no request.
        String now = String.valueOf(System.currentTimeMillis());
        Response response = new Response.Builder().request(new Request.Builder().url(url).build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK").header("Cache-Control", "max-age=600")
                .header("OkHttp-Sent-Millis", now).header("OkHttp-Received-Millis", now)
                .handshake(Handshake.get("TLS_RSA_WITH_AES_128_CBC_SHA", Collections.emptyList(), Collections.emptyList()))
                .build();
        // The response is set as its own network response before it is stored.
        response = response.newBuilder().networkResponse(response).build();
        // put returns an editor whose body sink takes the payload. Closing the sink commits the
        // entry, and closing the cache flushes it before the app reads it.
        BufferedSink sink = Okio.buffer(((InternalCache) internal.get(cache)).put(response).body());
        sink.writeUtf8(body);
        sink.close();
        cache.close();
    }

    @Test
    public void eachTranslatorParsesItsReplyAndReportsUnderItsOwnId() throws Exception {
        Context context = DictBoxApp.getInstance();
        ResultListAdapter adapter = new ResultListAdapter(context, new ArrayList<ListItem>());
        Map<Integer, String> seen = new TreeMap<>();
        adapter.setListener((ResultListAdapter.ClickListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ResultListAdapter.ClickListener.class}, (proxy, method, args) -> {
                    // onTranslated passes the id and then the text, which is trimmed. onRetry
                    // stores "failed" under the same id, so a later success replaces a failure and
                    // a failure replaces a success.
                    if (method.getName().equals("onTranslated")) seen.put((Integer) args[0], ((String) args[1]).trim());
                    if (method.getName().equals("onRetry")) seen.put((Integer) args[0], "failed");
                    return null;
                }));
        BaseTranslator google = new BaseTranslator(context);
        BaseTranslator[] translators = {google, new BingTranslator(context), new BaiduTranslator(context),
                new YandexTranslator(context), new GlosbeTranslator(context)};
        // Added in array order, so adapter positions 0 to 4 match the array index, as positionOf
        // checks below.
        for (BaseTranslator translator : translators) adapter.addTranslation(translator);

        // Google with "!" goes to its page, whose script is injected when the page has loaded
        google.translate("Good morning!", "en", "es");
        // Finishing the page at its current URL makes the client inject the page script, which
        // shows up as a javascript: load.
        shadowOf(google.webView).getWebViewClient().onPageFinished(google.webView, google.currentUrl());
        assertTrue(shadowOf(google.webView).getLastLoadedUrl().startsWith("javascript:(function () {"));
        // The text after onLoaded& is URL-decoded and its tags are dropped, giving Buenos días
        // under id 1.
        pageReply(google, "dbevent://onLoaded&<span>Buenos%20d%C3%ADas</span>");
        // an image of the page that fails to load does not fail the translation
        shadowOf(google.webView).getWebViewClient().onReceivedError(google.webView, (WebResourceRequest) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{WebResourceRequest.class}, (proxy, method, args) -> false), null);
        translators[1].translate("good morning", "en", "es");
        // Bing gets spaces as + in its query string.
        assertEquals("http://www.bing.com/translator/?from=en&to=es&text=good+morning", shadowOf(translators[1].webView).getLastLoadedUrl());
        pageReply(translators[1], "dbevent://onLoaded&Buenos%20d%C3%ADas");
        translators[2].translate("good morning", "en", "zh_CN");
        // Baidu gets zh_CN as zh and the space as %20 in the URL fragment.
        assertEquals("https://fanyi.baidu.com/#en/zh/good%20morning", shadowOf(translators[2].webView).getLastLoadedUrl());
        pageReply(translators[2], "dbevent://onLoaded&<p class=\"ordinary-output target-output clearfix\">%E6%97%A9%E4%B8%8A%E5%A5%BD</p>");
        cachedReply("https://translate.yandex.net/api/v1.5/tr.json/translate?key=&lang=en-es&text=hello",
                "{\"code\":200,\"text\":[\"hola\"]}");
        translators[3].translate("hello", "en", "es");
        cachedReply("https://glosbe.com/gapi/translate?from=en&dest=es&format=json&phrase=hello&pretty=true",
                "{\"tuc\":[{\"phrase\":{\"text\":\"hola\"}},{\"phrase\":{\"text\":\"\"},\"meanings\":[{\"text\":\"saludo\"}]}]}");
        translators[4].translate("hello", "en", "es");
        // One entry per translator, and waitFor also covers replies that arrive later.
        assertTrue(waitFor(() -> seen.size() == 5));

        // The TreeMap keeps the ids in order. Glosbe writes each tuc entry as a " - text" line,
        // using the phrase text or, when that text is empty, its meanings, and trim() removes only
        // the first line's leading space.
        assertEquals("{1=Buenos días, 2=Buenos días, 3=早上好, 4=hola, 6=- hola\n - saludo}", seen.toString());
        int[] ids = {1, 2, 3, 4, 6};
        for (int i = 0; i < translators.length; i++) {
            assertEquals(ids[i], translators[i].getInfo().id);
            assertEquals(i, adapter.positionOf(ids[i]));
            assertEquals(ServiceInfo.OK, translators[i].getInfo().status);
        }

        // the result list shows each translator's row
        RecyclerView rows = new RecyclerView(context);
        rows.setLayoutManager(new LinearLayoutManager(context));
        rows.setAdapter(adapter);
        // Measuring and laying out the RecyclerView by hand at 480 × 4000 binds all five rows, and
        // position 3 is Yandex.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 4000);
        View row = rows.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("Yandex Translate", ((TextView) row.findViewById(R.id.translatorTitle)).getText().toString());
        assertEquals("hola", ((TextView) row.findViewById(R.id.txtTranslation)).getText().toString());

        // a refused request is reported as a failure under the translator's id
        cachedReply("https://translate.yandex.net/api/v1.5/tr.json/translate?key=&lang=en-es&text=bye",
                "{\"code\":401,\"message\":\"API key is invalid\"}");
        // The refusal comes as code 401 inside the JSON body, while the cached HTTP status is 200.
        // Yandex still reports onRetry and sets the fail message as its result.
        translators[3].translate("bye", "en", "es");
        assertTrue(waitFor(() -> "failed".equals(seen.get(4))));
        assertEquals(context.getString(R.string.msg_translate_fail), translators[3].getInfo().result);

        // a phrase reaches Yandex and Glosbe whole, its "&" encoded
        cachedReply("https://translate.yandex.net/api/v1.5/tr.json/translate?key=&lang=en-es&text=salt%20%26%20pepper",
                "{\"code\":200,\"text\":[\"sal y pimienta\"]}");
        translators[3].translate("salt & pepper", "en", "es");
        cachedReply("https://glosbe.com/gapi/translate?from=en&dest=es&format=json&phrase=salt%20%26%20pepper&pretty=true",
                "{\"tuc\":[{\"phrase\":{\"text\":\"sal y pimienta\"}}]}");
        translators[4].translate("salt & pepper", "en", "es");
        // Yandex (id 4) gives the text as it is, and Glosbe (id 6) adds its "- " prefix.
        assertTrue(waitFor(() -> "sal y pimienta".equals(seen.get(4)) && "- sal y pimienta".equals(seen.get(6))));
    }

    @Test
    public void languagePairIsSavedAndHandedBack() {
        // the Google Translate page (the main screen's "Translate online" row) opens the chooser
        Intent page = new Intent().putExtra("url", MainActivity.getTranslateUrl("house"))
                .putExtra("word", "house").putExtra("google_translate", true);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        shadowOf(web).clickMenuItem(R.id.action_languages);
        Intent chooser = shadowOf(web).getNextStartedActivity();
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class, chooser).setup().get();
        ListView list = activity.findViewById(R.id.listLanguage);
        // source: German from the full list; it becomes the first recent language
        for (int i = list.getCount() - 1; i >= 0; i--) {
            if ("de".equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
        activity.findViewById(R.id.radioTarget).performClick();
        // Taken again after switching to the target side, and searched the same way.
        list = activity.findViewById(R.id.listLanguage);
        for (int i = list.getCount() - 1; i >= 0; i--) {
            if ("fr".equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
        assertEquals("de", DictBoxApp.getPreferences().optString("GTSource"));
        assertEquals("fr", DictBoxApp.getPreferences().optString("GTTarget"));
        assertEquals("[\"de\",\"en\",\"es\",\"fr\"]", DictBoxApp.getPreferences().optJSONArray("lang-source-recent").toString());

        // Back finishes the chooser with RESULT_OK and change_languages set.
        activity.onBackPressed();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(result.getBooleanExtra("change_languages", false));

        // the page reloads with the new pair
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = web.getSupportFragmentManager().findFragmentById(R.id.fragment_dicts_manager);
        assertEquals("https://translate.google.com/#de/fr/house", shown.getArguments().getString("url"));
    }
}
