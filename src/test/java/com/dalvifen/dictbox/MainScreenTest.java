package com.dalvifen.dictbox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.commons.lang3.StringEscapeUtils;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Starts the main screen and records what it hands its meaning page (no tests of its own). */
public abstract class MainScreenTest extends AppTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    final List<String> pages = new ArrayList<>();

    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Starts MainActivity and waits for the bundled dictionaries. The meaning page then finishes
     * loading the way a WebView does: page loads reach the app, javascript: calls are recorded.
     */
    MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        assertTrue(waitFor(() -> DictBoxApp.getInstance().dictInstaller == null));
        final WebView web = activity.meaningsWebView;
        final WebViewClient app = shadowOf(web).getWebViewClient();
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return app.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (url.startsWith("javascript:")) {
                    pages.add(StringEscapeUtils.unescapeEcmaScript(url));
                } else {
                    app.onPageFinished(view, url);
                }
            }
        });
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.getWebViewClient().onPageFinished(web, activity.meaningPageUrl());
        waitFor(() -> true);
        return activity;
    }

    /** The html last handed to the meaning page's setMeaningContent, or null. */
    String page() {
        String html = null;
        for (String url : pages) {
            if (url.startsWith("javascript:setMeaningContent(")) html = url;
        }
        return html;
    }

    /** Types a word in the search box, submits it and waits for its meanings. */
    void search(String word) {
        pages.clear();
        activity.searchView.setQuery(word, true);
        assertTrue(waitFor(() -> page() != null));
    }

    /** Runs the url through the meaning page's client, as a tap on a link there does. */
    boolean tap(String url) {
        return activity.meaningsWebView.getWebViewClient().shouldOverrideUrlLoading(activity.meaningsWebView, url);
    }

    DialogFragment dialog(String tag) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    Intent started(Class<?> screen) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) return intent;
        }
        return null;
    }
}
