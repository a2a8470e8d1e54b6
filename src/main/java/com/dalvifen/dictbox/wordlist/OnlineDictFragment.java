package com.dalvifen.dictbox.wordlist;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang3.StringEscapeUtils;

public class OnlineDictFragment extends Fragment {
    public String word = "";
    WebView webView;
    RelativeLayout progressView;
    String url;

    public boolean isGoogleTranslate;
    LayoutInflater layoutInflater;

    /**
     * Set after the first injection so later page finishes do not add the script again.
     */
    boolean translationLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs an arguments bundle holding url; word fills the placeholder. Only the presence of
        // the google_translate key matters, not its value, and in that mode the url is used
        // unchanged.
        url = getArguments().getString("url");
        word = getArguments().getString("word");
        if (getArguments().containsKey("google_translate")) {
            isGoogleTranslate = true;
        } else {
            isGoogleTranslate = false;
            // Every __WORD__ is replaced by the URI-encoded word; for example a template ending in
            // q=__WORD__ with the word ice cream ends in q=ice%20cream.
            url = url.replace("__WORD__", Uri.encode(word));
        }

    }

    private void injectGoogleTranslateScript() {

        String js = "javascript:(function() {var script = document.createElement('script');script.setAttribute('type', 'text/javascript');";
        String googleScript = DictBoxUtils.readAssetText("js/google.js");
        String escapedScript = StringEscapeUtils.escapeEcmaScript(googleScript);
        js += String.format("script.appendChild(document.createTextNode('%s'));", escapedScript);
        js += "document.getElementsByTagName('head').item(0).appendChild(script);})()";

        if (webView != null) {
            this.webView.loadUrl(js);
        }

    }

    private class DictWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = false;

            if (url.contains("dbevent://")) {
                handled = true;
                // replace strips every occurrence of the scheme text, not only a leading one.
                url = url.replace("dbevent://", "");
                String parameter = null;

                String[] parts = url.split("&");
                String methodName = parts[0];
                if (parts.length > 1) {
                    parameter = parts[1];
                }

                try {
                    Method method = OnlineDictFragment.class.getMethod(methodName, WebView.class, String.class);
                    method.invoke(OnlineDictFragment.this, view, parameter);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else
                handled = super.shouldOverrideUrlLoading(view, url);

            return handled;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }

            Log.d("text", "loaded content:" + url);


            // Runs at most once per fragment: only in translate mode, only for URLs containing the
            // translate host, and only until translationLoaded is set. registerGTEvents is then
            // called through a second javascript: URL right after the script is injected.
            if (isGoogleTranslate && url.contains("translate.google.com") && !translationLoaded) {
                injectGoogleTranslateScript();
                if (webView != null) {
                    webView.loadUrl("javascript:registerGTEvents();");
                }

                translationLoaded = true;
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        final ViewGroup controlsView = (ViewGroup) inflater.inflate(R.layout.fragment_onlinedicts, container, false);
        progressView = (RelativeLayout) controlsView.findViewById(R.id.progressView);
        webView = (WebView) controlsView.findViewById(R.id.webViewMeaning);
        webView.setWebChromeClient(new WebChromeClient());
        // JavaScript must be enabled for the injected scripts to run, and all settings are applied
        // before loadUrl so the first page already uses them.
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new DictWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        return controlsView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is paused first; destroy and the null that follow make later null checks, such
        // as the one in injectGoogleTranslateScript, skip it.
        releaseWebView();
        if (webView != null)
            webView.destroy();
        webView = null;

    }

    private void releaseWebView() {
        if (webView != null) {
            Method method = null;
            try {
                // onPause is found and called by reflection on the WebView class; each possible
                // failure is only printed.
                method = Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null);
                method.invoke(webView, (Object[]) null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


}
