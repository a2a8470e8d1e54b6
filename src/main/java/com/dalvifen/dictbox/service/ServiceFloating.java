/*
 * Runs as a started Android service that puts a draggable floating icon over other apps and opens
 * a floating dictionary dialog when that icon is tapped, when an intent asks for it, or when the
 * clipboard changes. In the dialog, typed text is debounced into background suggestion lookups,
 * and Enter, a list pick or a clipboard word runs searchCurrentWord. That method searches on a
 * worker thread, builds HTML through buildMeaningHtml and hands it to showMeanings, which injects
 * it into a local WebView page by JavaScript or falls back to an online translation page. Links in
 * that page come back as custom URL schemes through MeaningWebViewClient, which starts new
 * searches or fetches pronunciation audio through SoundLoader and a shared SoundPool. Dialog size
 * and icon position live in one JSON object under QUICK_SEARCH_SETTING in the app preferences.
 * onCreate and showSearchDialog read it, and saveSettings writes it.
 */
package com.dalvifen.dictbox.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.ActionMode.Callback;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.MainActivity;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.WordListStore;
import com.dalvifen.dictbox.Config;
import com.dalvifen.dictbox.DictionaryBase;
import com.dalvifen.dictbox.model.MenuOption;
import com.dalvifen.dictbox.DictionaryManager;
import com.dalvifen.dictbox.DictMeaning;
import com.dalvifen.dictbox.WordItem;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Implements OnKeyListener for Enter in the word input, OnItemClickListener shared by the
 * suggestion list and the menu list, and TouchDialog.TouchListener so the dialog forwards raw
 * touches used to drag the window.
 */
@SuppressWarnings("deprecation")
public class ServiceFloating extends Service implements View.OnKeyListener, AdapterView.OnItemClickListener, TouchDialog.TouchListener{

    public static int releaseYear = 2019;
	/**
	 * Minimum dialog size in pixels, computed once when the class loads. Both clampDialogSize and
	 * the resize handle enforce these and minDialogHeight.
	 */
	private static final int minDialogWidth = (int)DictBoxUtils.dpToPx(280);
    private static final int minDialogHeight = (int)DictBoxUtils.dpToPx(200);
    /**
     * Static, so a single listener object outlives one service instance. getClipListener creates
     * it lazily, and registering and unregistering both go through that getter so removal matches
     * the object that was added. onDestroy nulls it so the next service instance builds a new one.
     */
    private static android.content.ClipboardManager.OnPrimaryClipChangedListener clipListener = null;
    
    FrameLayout contentView;
    RelativeLayout headerView;
    SmoothProgressBar loadingIndicator;
    WebView meaningsWebView;
    WebView onlineWebView;
    ImageButton clearButton;
    ImageButton bookmarkButton;
    ImageView menuButton;
    ListPopupWindow menuPopup;
    ListView wordList;
    TouchDialog searchDialog;
    EditText wordInput;
    /**
     * Word whose meaning is shown, also used for bookmarks, sounds and the menu's open-app intent.
     * It starts as "" in onCreate because updateBookmarkIcon and searchCurrentWord call length()
     * on it.
     */
    String currentWord;
    SoundPool soundPool;
    /**
     * Written by the worker thread in searchCurrentWord and read on the main thread. While it is
     * null (no result yet), a drag anywhere in the content area moves the dialog.
     */
    List<DictMeaning> currentMeanings;
    String currentMeaningHtml;
    /**
     * True only after the meanings page has finished loading. Until then its JavaScript functions
     * are not available, so searchCurrentWord reloads the page instead of calling showMeanings.
     */
    boolean meaningsPageLoaded;
    FrameLayout anchorView;

    boolean searchPending = false;
    /**
     * Set on dismissal and cleared once a new dialog is built. While it is true, searchWords
     * returns early and showMenu does not show its popup.
     */
    boolean dismissed;
    private Boolean clipboardChecked = true;
    int tapCount = 0;
    /**
     * Chooses in onItemClick whether a menu choice also dismisses the dialog and stops the
     * service, or only hides the floating state.
     */
    boolean closeOnSelect = true;
    /**
     * Set on the icon's ACTION_UP when the finger travelled at least 10 dp and no show animation
     * is running, so the click listener ignores that gesture. It is reset on every ACTION_DOWN.
     */
    boolean dragged = false;
    private WindowManager windowManager;
    private ImageView floatingIcon;
    /**
     * Window parameters of the floating icon. showSearchDialog uses them as the dialog's anchor,
     * dialog drags in onTouchEvent shift them as well so the icon reappears where the dialog was
     * left, and saveSettings stores them as location_x and location_y.
     */
    private LayoutParams iconLayoutParams;
    /**
     * Attributes of the current dialog window. onTouchEvent offsets their x and y and writes them
     * back to move the window.
     */
    LayoutParams dialogLayoutParams;
    private LinearLayout floatingContainer;
    /**
     * Last show animation started on the icon. While it has not ended, a long icon move is not
     * counted as a drag.
     */
    Animation currentAnimation;
    /**
     * True from onCreate until an openFloatingKey intent arrives. When true, dismissal does not
     * re-add the icon, and showIcon plays the show animation when adding it.
     */
    boolean floatingHidden;
    /**
     * Main-thread handler created in onCreate that runs hideIconTask six seconds after showIcon.
     */
    Handler hideHandler;
    /**
     * Word last committed by Enter or a list pick. The suggestion list stays hidden for that exact
     * text, and the text watcher resets it to "" once the input differs.
     */
    String lastSearched = "";
    /**
     * True while a dialog drag is in progress. ACTION_DOWN sets it, only when the resize handle is
     * not active, and ACTION_UP clears it.
     */
    boolean moving;
    /**
     * Previous raw pointer position during a dialog drag. Zero means not yet recorded, so the
     * first move only records a position and shifts nothing.
     */
    private float lastRawX;
    private float lastRawY;
    /**
     * Time of the icon's ACTION_DOWN. A click counts as a tap only within 500 ms of it.
     */
    long touchDownTime;
    /**
     * Used as a set of searched words, each mapped to "1". showMeanings checks it to tell an empty
     * result for a searched word, which goes to the online fallback, from other empty HTML.
     */
    Map meaningsCache;

    private ImageView moveHandle;
    private ImageView resizeHandle;
    /**
     * Display size in pixels from readScreenSize, refreshed every time the dialog opens so
     * rotation is picked up.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Dialog size in pixels. It stays 0 until loaded from settings or defaulted in
     * showSearchDialog, the resize handle changes it, and saveSettings stores it.
     */
    private float dialogWidth, dialogHeight;
    /**
     * True while the resize handle is being touched, so onTouchEvent does not also move the dialog
     * during that gesture.
     */
    boolean resizing;
    /**
     * Keeps the dialog at least 50 dp smaller than the screen in each dimension.
     */
    float edgeMargin = DictBoxUtils.dpToPx(50);
    /**
     * Time of the last word-link event. A new one within 1000 ms of it is dropped in
     * onWordLinkClicked.
     */
    Date lastEventTime;
    Date previousEventTime;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is used only through startService intents.
        return null;
    }

    PopupWindow optionsPopup;
    private void setFloatingHidden(boolean value) {
        floatingHidden = value;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent carrying openFloatingKey set to true clears the hidden flag and opens the
        // dialog right away.
        if (intent != null && intent.getExtras() != null && intent.getExtras().getBoolean(Config.openFloatingKey, false) ) {
            setFloatingHidden(false);
            showSearchDialog();
        }
        // Falls back to the base Service restart behaviour for the returned start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    String meaningTemplate;

    @Override
	public void onCreate() {
        super.onCreate();
        currentWord = "";
        
        // At most one stream, so a new pronunciation cannot overlap a playing one.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        // Must run before the default icon position below, which depends on screen size.
        readScreenSize();

        floatingIcon = new ImageView(this);
        floatingContainer = new LinearLayout(this);
        floatingContainer.addView(floatingIcon);
        // The icon stays off screen after the dialog closes until an intent with openFloatingKey
        // clears this.
        setFloatingHidden(true);
        floatingIcon.setImageResource(R.drawable.ic_action_floating);

        // Overlay window sized to the icon. FLAG_NOT_FOCUSABLE lets key input keep going to the
        // app underneath.
        final LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                LayoutParams.TYPE_PHONE, LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // Top-left gravity makes x and y plain offsets from the screen's top-left corner.
        // showSearchDialog relies on this when it compares them with screen size.
        params.gravity = Gravity.TOP | Gravity.LEFT;

        // Puts the icon flush with the right edge, for example a 1080 px screen and a 144 px
        // drawable give x = 936. A drawable with no intrinsic width leaves x at 0.
        try {
            if(floatingIcon.getDrawable().getIntrinsicWidth() > 0){
                params.x = screenWidth - floatingIcon.getDrawable().getIntrinsicWidth();
            }
        } catch (Exception exc) {
            params.x = 0;
        }

        // Places the icon 100 px above the bottom, for example 1820 on a 1920 px screen.
        params.y = screenHeight - 100;

        // A saved position overrides the defaults. If the lookup or key read throws, the catch
        // keeps the defaults.
        try{
            JSONObject storedSetting = DictBoxApp.getPreferences().getJSONObject("QUICK_SEARCH_SETTING");
            if(storedSetting != null){
                params.x = storedSetting.getInt("location_x");
                params.y = storedSetting.getInt("location_y");
            }
        }catch(Exception exc){

        }

        iconLayoutParams = params;

        try {
            // The listener's params field is the same object as iconLayoutParams, so dialog drags
            // in onTouchEvent and icon drags here move one shared position. Returning false leaves
            // the click listener below free to fire.
            floatingContainer.setOnTouchListener(new View.OnTouchListener() {
                private int startX;
                private int startY;
                private float startRawX;
                private float startRawY;

                private LayoutParams params = iconLayoutParams;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        // Records the window position and pointer position at touch-down. Moves
                        // are computed from these, not step by step.
                        case MotionEvent.ACTION_DOWN:
                            touchDownTime = System.currentTimeMillis();
                            startX = params.x;
                            startY = params.y;

                            startRawX = event.getRawX();
                            startRawY = event.getRawY();
                            dragged = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Absolute offset from the start point, for example a start x of 900
                            // and a pointer moved from 1000 to 950 gives x = 850.
                            params.x = startX + (int) (event.getRawX() - startRawX);
                            params.y = startY
                                    + (int) (event.getRawY() - startRawY);
                            iconLayoutParams = params;
                            try {
                                windowManager.updateViewLayout(floatingContainer, params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case MotionEvent.ACTION_UP:

                            // if moved only small amount, treat the action as
                            // click
                            float moveRawX = event.getRawX();
                            float moveRawY = event.getRawY();
                            // Distance travelled is converted to dp before the 10 dp threshold.
                            // For example, 6 px and 8 px give 10 px, which at density 3 is about
                            // 3.3 dp and stays a tap.
                            float moveRawVector = DictBoxUtils.pxToDp((float) Math
                                    .sqrt((startRawX - moveRawX)
                                            * (startRawX - moveRawX)
                                            + (startRawY - moveRawY)
                                            * (startRawY - moveRawY)));
                            if (moveRawVector >= 10) {
                                if(currentAnimation == null || currentAnimation.hasEnded())
                                    dragged = true;
                            }

                            // Runs on every release, so the position is persisted even after a
                            // plain tap.
                            saveSettings(true);
                            break;
                    }
                    return false;
                }
            });
        } catch (Exception exc) {

        }

        // A tap opens the dialog only if the gesture was not a drag and lasted under 500 ms.
        floatingContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                long ms = System.currentTimeMillis();
                if (!dragged && (Math.abs(ms - touchDownTime) < 500)) {
                    showSearchDialog();
                }
            }
        });

        hideHandler = new Handler();
        // The clipboard listener is registered once per service start and removed in onDestroy.
        registerClipListener();
	}
    
    private void registerClipListener(){
        // Clipboard change listeners need API 11, so older devices skip this. Any failure is
        // swallowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try
            {
                android.content.ClipboardManager clipboard =
                         (android.content.ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.addPrimaryClipChangedListener(this.getClipListener());
            }
            catch(Exception exc)
            {
            }
        }
    }

    /**
     * With showLiveTranslationOneStepKey on (default off), a clipboard change opens the dialog
     * directly instead of only showing the icon.
     */
    private boolean isClipboardSearchEnabled(){
        return DictBoxApp.getPreferences().optBoolean(Config.showLiveTranslationOneStepKey, false);
    }

    /**
     * Removes leading and trailing runs of Unicode punctuation, then trims, for example
     * "\"hello!\"" becomes "hello" while "don't." becomes "don't". Null and "" are returned
     * unchanged.
     */
    private String stripPunctuation(String str){
        if(str == null || str.equals("")){
            return str;
        }
        str = str.replaceAll("^\\p{P}+|\\p{P}+$", "").trim();
        return str;
    }

    /**
     * Reacts to a new primary clip. It reads only the first item, strips and normalizes its text
     * and acts only for 1 to 499 characters. If the popup setting is on, it opens the dialog or
     * shows the icon according to isClipboardSearchEnabled. Otherwise it just replays the icon's
     * show animation. A clip whose getText() is null fails on toString() and ends in the empty
     * catch.
     */
    ClipboardManager.OnPrimaryClipChangedListener getClipListener(){
        if(clipListener == null) {
            clipListener = new android.content.ClipboardManager.OnPrimaryClipChangedListener() {
                public void onPrimaryClipChanged() {

                    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                    try
                    {
                        if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
                            android.content.ClipboardManager clipboard =
                                    (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                            // only support text copy

                            if (clipboard.getPrimaryClip() == null) {
                                return;
                            }
                            ClipData.Item clipItem = clipboard.getPrimaryClip().getItemAt(0);

                            String clipboardText = stripPunctuation(clipItem.getText().toString().trim());
                            if (clipboardText != null) {
                                clipboardText = normalizeSpaces(clipboardText);
                                // Drops empty text and anything of 500 characters or more, for
                                // example a pasted paragraph.
                                if (clipboardText.length() < 500 && clipboardText.length() > 0) {

                                    if (isClipboardPopupEnabled() && !org.apache.commons.lang3.StringUtils.isBlank(clipboardText)) {
                                        if(isClipboardSearchEnabled()){
                                            showSearchDialog();
                                        } else {
                                            showIcon();
                                        }
                                    } else {
                                        // With the popup setting off, the icon is only animated
                                        // and not added, so this shows nothing unless the icon is
                                        // already attached.
                                        if (!org.apache.commons.lang3.StringUtils.isBlank(clipboardText)) {
                                            if (floatingIcon != null) {
                                                currentAnimation = AnimationUtils.loadAnimation(getApplication(), R.anim.floating_show);
                                                floatingIcon.startAnimation(currentAnimation);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }catch(Exception exc){

                    }
                }
            };
        }
        return clipListener;

    }

    /**
     * Removes the same static listener that was added. It must run before onDestroy sets
     * clipListener to null.
     */
    private void unregisterClipListener(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try
            {
                android.content.ClipboardManager clipboard =
                        (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.removePrimaryClipChangedListener(this.getClipListener());
            }
            catch(Exception exc)
            {
            }
        }
    }

    /**
     * liveTranslationEnabledKey, default off, decides whether a clipboard change brings up the
     * icon or dialog at all.
     */
    private boolean isClipboardPopupEnabled(){
        return DictBoxApp.getPreferences().optBoolean(Config.liveTranslationEnabledKey, false );
    }

    /**
     * Posts the removal to the calling thread's looper. removeView throws if the icon is not
     * attached, and the catch makes repeated calls harmless.
     */
    public void hideIcon() {

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    windowManager.removeView(floatingContainer);
                    iconRemoved = true;
                }
                catch (Exception e){

                }
            }
        });
    }

    /**
     * True whenever the icon is not attached to the window. hideIconTask removes the icon only
     * when this is false.
     */
    boolean iconRemoved = true;

    /**
     * Does nothing while the dialog is showing. If addView throws, for example because the icon is
     * already attached, the catch just replays the show animation.
     */
    private void showIcon(){
        if(searchDialog == null || !searchDialog.isShowing()) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        windowManager.addView(floatingContainer, iconLayoutParams);
                        if (floatingHidden) {
                            currentAnimation = AnimationUtils.loadAnimation(ServiceFloating.this.getApplication(), R.anim.floating_show);
                            floatingIcon.startAnimation(currentAnimation);
                        }
                        iconRemoved = false;
                    }
                    catch (Exception e){
                        if(floatingIcon != null) {
                            currentAnimation = AnimationUtils.loadAnimation(ServiceFloating.this.getApplication(), R.anim.floating_show);
                            floatingIcon.startAnimation(currentAnimation);
                        }
                    }
                }
            });
            try{
                if(hideHandler != null) {
                    // Removing the pending task first means repeated clipboard copies push the
                    // auto-hide back to six seconds after the latest one instead of stacking
                    // hides.
                    hideHandler.removeCallbacks(hideIconTask);
                    hideHandler.postDelayed(hideIconTask, 6000);
                }

            }catch (Exception e){

            }
        }
    }

    Runnable hideIconTask = new Runnable() {
        @Override
        public void run() {
           if(iconRemoved == false){
               hideIcon();
           }
        }
    };

    /**
     * Upper bounds are applied first and lower bounds last, so the minimum wins on a very small
     * screen. For example, at density 3 the margin is 150 px and the minimum width is 840 px, so
     * on a 1080 px screen a width of 1200 becomes 930 and a width of 500 becomes 840.
     */
    void clampDialogSize(){
        if(dialogWidth > screenWidth - edgeMargin)
            dialogWidth = screenWidth - edgeMargin;

        if(dialogHeight > screenHeight - edgeMargin)
            dialogHeight = screenHeight - edgeMargin;

        if(dialogWidth <= minDialogWidth)
            dialogWidth = minDialogWidth;

        if(dialogHeight <= minDialogHeight)
            dialogHeight = minDialogHeight;
    }

    /**
     * Reads the default display's current metrics, so the values follow the present orientation.
     */
    private void readScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    /**
     * Null checks are needed because the indicator exists only after a dialog has been built.
     */
    private void showLoading(){
        if(loadingIndicator != null){
            loadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading(){
        if(loadingIndicator != null){
            loadingIndicator.setVisibility(View.GONE);
        }
    }

	/**
	 * Builds a fresh dialog and rebinds every view field on each call. Order matters: remove the
	 * icon, stop if a dialog is already showing, size and place the window, wire the views, then
	 * try the clipboard before show().
	 */
	private void showSearchDialog() {
        
		// Detaches the icon and cancels its auto-hide. When the icon is not attached, removeView
		// throws and the catch skips the rest of this block.
		try {
			windowManager.removeView(floatingContainer);
            iconRemoved = true;
            hideHandler.removeCallbacks(hideIconTask);
		} catch (Exception exc) {

		}

		// The icon has already been removed at this point, so an extra tap while the dialog is
		// open only hides the icon.
		if (searchDialog != null && searchDialog.isShowing())
			return;

		readScreenSize();

		// Uses the application context because a service has no activity window. The window type
		// set below lets the dialog appear over other apps.
		searchDialog = new TouchDialog(this.getApplicationContext(), R.style.NewDialog);
        
        
		searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		searchDialog.setCanceledOnTouchOutside(true);
        searchDialog.setTouchListener(this);
        
		searchDialog.setContentView(R.layout.quick_search_window);
        

		// for floating window
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			searchDialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_PHONE);
		} else {
			searchDialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
        // A transparent window background leaves the layout's own background visible.
        searchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.transparent)));
        
		// override the size
		try {
			JSONObject storedSetting = DictBoxApp.getPreferences().getJSONObject(
					"QUICK_SEARCH_SETTING");
			if (storedSetting != null) {
				dialogWidth = storedSetting.getInt("width");
				dialogHeight = storedSetting.getInt("height");
			}
		} catch (Exception exc) {

		}
        
		// Zero means no size was saved or set yet, so the dialog defaults to 280 by 250 dp.
		if (dialogWidth == 0) {
			dialogWidth = DictBoxUtils.dpToPx(280);
			dialogHeight = DictBoxUtils.dpToPx(250);
			if (DictBoxUtils.screenType == DictBoxUtils.PHONE_INCH) {
				dialogWidth = DictBoxUtils.dpToPx(280);
				dialogHeight = DictBoxUtils.dpToPx(250);
			}
		}
        
        // Clamping before setLayout shrinks a size saved on a larger screen or in the other
        // orientation.
        clampDialogSize();
		searchDialog.getWindow().setLayout((int)dialogWidth, (int)dialogHeight);
		
		dialogLayoutParams = searchDialog.getWindow().getAttributes();
		dialogLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		
		// place the dialog at the icon, kept inside the screen
		if (iconLayoutParams.x + dialogWidth < screenWidth) {
			dialogLayoutParams.x = iconLayoutParams.x;
		} else {
			dialogLayoutParams.x = (int) (screenWidth - dialogWidth);
		}
		
		if (iconLayoutParams.y + dialogHeight < screenHeight) {
			dialogLayoutParams.y = iconLayoutParams.y;
		} else {
			dialogLayoutParams.y = (int) (screenHeight - dialogHeight);

		}

        // Holds the per-dictionary HTML block with the __DICT_*__ and __DISPLAY__ placeholders
        // that buildMeaningHtml fills in.
        meaningTemplate = DictBoxUtils.readAssetText("js/meaning_template.html");
        
        loadingIndicator             = (SmoothProgressBar)searchDialog.findViewById(R.id.loadingIndicator);
        // Online fallback view with JavaScript on. It stays hidden until showMeanings switches to
        // it, and its page-finished callback hides the loading bar.
        onlineWebView              = (WebView) searchDialog.findViewById(R.id.onlineWebView);


		onlineWebView.setWebChromeClient(new WebChromeClient());
        onlineWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
            }
        });

        WebSettings webSettings = onlineWebView .getSettings();
        webSettings.setJavaScriptEnabled(true);

		onlineWebView.setVisibility(View.GONE);

		meaningsWebView              = (WebView) searchDialog.findViewById(R.id.webViewMeanings);
		meaningsWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

		});
		// File access lets the asset page load its local resources.
		meaningsWebView.getSettings().setAllowFileAccess(true);
		meaningsWebView.setWebViewClient(new MeaningWebViewClient());
		webSettings = meaningsWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		// Loading the local page here leads to MeaningWebViewClient.onPageFinished, which sets
		// meaningsPageLoaded and shows any meanings already found.
		meaningsWebView.loadUrl(getFlashcardUrl());
		
		meaningsWebView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				// Before Android M the long press is consumed, so no text selection starts. From M
				// on it is left to the WebView.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					return false;
				} else {
					return true;
				}
			}
		});


        contentView                  = (FrameLayout)searchDialog.findViewById(R.id.contentView);
        headerView =(RelativeLayout)searchDialog.findViewById(R.id.headerView);
        moveHandle                   = (ImageView) searchDialog.findViewById(R.id.imgMove);

		resizeHandle                 = (ImageView) searchDialog.findViewById(R.id.imgResize);
        // Both flags start false for a new dialog so a gesture left over from the previous one
        // cannot move or resize it.
        resizing = false;
        moving = false;
        
        try {

			// Resizes from the size at touch-down plus the pointer's travel. Returning true keeps
			// the resize gesture on this handle.
			resizeHandle.setOnTouchListener(new View.OnTouchListener() {
                private float startRawX;
                private float startRawY;
				private float baseWidth;
				private float baseHeight;

				@Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
							// Zero marks the start point as unset, so it is captured on the first
							// move.
							startRawX = 0;
							startRawY = 0;
							baseWidth = dialogWidth;
							baseHeight = dialogHeight;
                            ServiceFloating.this.resizing = true;
                            break;
                        case MotionEvent.ACTION_UP:
							startRawX = 0;
							startRawY = 0;
                            ServiceFloating.this.resizing = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            ServiceFloating.this.resizing = true;
                            // Moves with the pointer past the screen's right or bottom edge are
                            // ignored.
                            if (!(event.getRawX() > screenWidth) && !(event.getRawY() > screenHeight)) {
									
									if(startRawX == 0) {
										startRawX = event.getRawX();
                                    	startRawY = event.getRawY();
									}

									if(baseWidth == 0) {
										baseWidth = dialogWidth;
										baseHeight = dialogHeight;
									}
									// For example, base 840 x 600 with the pointer moved by 120
									// and -30 gives 960 x 570, before the minimum and edge clamps.
									float moveVectorX = event.getRawX() - startRawX;
                                    float moveVectorY = event.getRawY() - startRawY;
									
									dialogWidth = baseWidth + moveVectorX;
									dialogHeight = baseHeight + moveVectorY;
									if(dialogWidth <= minDialogWidth){
										dialogWidth = minDialogWidth;
									}
									
									if(dialogHeight <= minDialogHeight){
										dialogHeight = minDialogHeight;
									}

                                if(dialogWidth > screenWidth - edgeMargin)
                                    dialogWidth = screenWidth - edgeMargin;

                                if(dialogHeight > screenHeight - edgeMargin)
                                    dialogHeight = screenHeight - edgeMargin;

                                // The new size is applied on each move. Position is unchanged
                                // because gravity is top-left.
                                if (searchDialog != null)
									searchDialog.getWindow().setLayout((int)dialogWidth, (int)dialogHeight);
                            }
                            break;
                        default:
                            break;
                    }
                    return true;
                }

            });
        } catch (Exception exc) {
        }
        
        wordInput                    = (EditText) searchDialog
                .findViewById(R.id.editTextWord);
        wordInput.setOnKeyListener(this);
        // Returning false from onCreateActionMode stops the text-selection action bar from opening
        // in the input.
        wordInput.setCustomSelectionActionModeCallback(new Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }

        });


        // Debounces typing into suggestion lookups.
        wordInput.addTextChangedListener(new TextWatcher() {
            Runnable runnable;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Only changes made while the input has focus trigger a lookup, so setText on an
                // unfocused input does not.
                if (wordInput.isFocused() == false) {
                    return;
                }

                // Clearing the field schedules nothing, and the previous pending lookup is not
                // cancelled here.
                if(s.length() == 0){
                    return;
                }

                final String str = wordInput.getText().toString();

                if (runnable != null) {
                    wordInput.removeCallbacks(runnable);
                }

                // Once the text differs from the committed word, suggestions may be shown again.
                if(lastSearched.equals(str) == false){
                    lastSearched = "";
                }

                // Runs 300 ms later and searches only if the text has not changed, so typing "c",
                // "ca", "cat" quickly looks up only "cat".
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        String currentText = wordInput.getText().toString();
                        if (str.equals(currentText)) {
                            if (str.length() > 0) {
                                searchWords(str, false);
                            }
                        }
                    }
                };

                wordInput.postDelayed(runnable, 300);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        wordList                     = (ListView) searchDialog
                .findViewById(R.id.listViewWords);
        // The suggestion list and the menu list share onItemClick, which tells them apart by
        // parent.
        wordList.setOnItemClickListener(this);
		
		menuList                     = (ListView) searchDialog
				.findViewById(R.id.listViewMenu);
		menuList.setOnItemClickListener(this);
		

		clearButton                   = (ImageButton) searchDialog
				.findViewById(R.id.buttonClear);
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearAndFocusInput();
			}
		});

		bookmarkButton = (ImageButton) searchDialog
				.findViewById(R.id.buttonBookmarkAddRemove);
			bookmarkButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleBookmark();
				}
			});

			// Stays disabled until showMeanings receives a result.
			bookmarkButton.setEnabled(false);

		menuButton                   = (ImageView) searchDialog.findViewById(R.id.imgMenu);
		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMenu(true);
			}
		});
        
		// Persists size and position, then re-adds the icon 50 ms later unless the floating state
		// is hidden. If addView fails, the catch ignores it.
		searchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			            public void onDismiss(DialogInterface dialog) {
				dismissed = true;
				saveSettings(true);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try
						{
							if(floatingHidden == false) {
								windowManager.addView(floatingContainer, iconLayoutParams);
							}
						}catch(Exception exc){

						}
					}
				}, 50);
			}
		});
 
		// Runs before the clipboard check, so it reflects the word from the previous dialog.
		updateBookmarkIcon();
		dismissed = false;

		// If the clipboard holds acceptable text, it is searched at once and the keyboard is
		// hidden. Otherwise the input is cleared and the keyboard shown.
		boolean clipboardSuccess = tryClipboardWord();
		if (clipboardSuccess) {
			hideKeyboard();
		} else {
			clearAndFocusInput();
		}

		
		// Shown last, after every view has been bound and wired.
		searchDialog.show();
        
	}

    /**
     * Converts the view's local drawing rect to screen coordinates with its on-screen location and
     * tests it against raw event coordinates. It reuses the visibleRect and location fields, so it
     * is meant for the main thread only.
     */
    private boolean isPointInView(View view, int x, int y){
        view.getDrawingRect(visibleRect);
        view.getLocationOnScreen(location);
        visibleRect.offset(location[0], location[1]);
        return visibleRect.contains(x,y);
    }

    Rect visibleRect = new Rect();
    int[] location = new int[2];
    
    /**
     * Drags the dialog from the header, or from the content area while no meanings are shown. It
     * also hides the suggestion and menu lists when a touch ends outside them. Each move applies
     * the pointer's delta to both the icon and dialog positions.
     */
    @Override
    public void onTouchEvent(MotionEvent event) {
        int x = (int)event.getRawX();
        int y = (int)event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = 0;
                lastRawY = 0;
                this.moving = false;
                if(headerView!=null && isPointInView(headerView, x, y)){

                    if(resizing == false){
                        this.moving = true;
                    }

                }else if (isPointInView(contentView, x, y)) {
                    // Once meanings are shown, the content area keeps its touches for scrolling,
                    // so only the header drags.
                    if(currentMeanings == null && resizing == false)
                      this.moving = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if(isPointInView(wordList, x, y) == false){
                    wordList.setVisibility(View.GONE);
                }
                if(isPointInView(menuList, x, y) == false){
                    menuList.setVisibility(View.GONE);
                }

                this.moving = false;
                lastRawX = 0;
                lastRawY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if(resizing == false && this.moving) {
                    // The first move only records the pointer. After that, for example, a move
                    // from 500 to 520 adds 20 to both x positions.
                    if(lastRawX == 0){
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                    }

                    int moveVectorX = (int) (event.getRawX() - lastRawX);
                    int moveVectorY = (int) (event.getRawY() - lastRawY);

                    iconLayoutParams.x = (int) (iconLayoutParams.x + moveVectorX);
                    iconLayoutParams.y = (int) (iconLayoutParams.y + moveVectorY);

                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();

                    // The icon position has already moved at this point, so it still follows the
                    // drag if the dialog is gone.
                    if (searchDialog == null || dialogLayoutParams == null)
                        break;

                    dialogLayoutParams.x = (int) (dialogLayoutParams.x + moveVectorX);
                    dialogLayoutParams.y = (int) (dialogLayoutParams.y + moveVectorY);

                    searchDialog.getWindow().setAttributes(dialogLayoutParams);

                }
                break;
        }
    }
    
    ListView menuList;
    
    @Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == menuList) {
            menuList.setVisibility(View.GONE);

            // Menu position 0 opens the main activity with the current word, position 1 hides the
            // floating UI and stops the service. The order matches the items built in showMenu.
            if(position == 0){
                Intent intent = new Intent(this, MainActivity.class);
                // NEW_TASK is required to start an activity from a service context.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);

                if (currentWord != null && currentWord.length() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("word", currentWord);
                    intent.putExtras(bundle);
                }

                startActivity(intent);

                if(closeOnSelect){
                    saveSettings(true);
                    searchDialog.dismiss();
                }
            }
            if(position == 1){
                if(closeOnSelect){
                    setFloatingHidden(true);
                    saveSettings(true);
                    searchDialog.dismiss();
                    closeService();
                }
                else{
                    setFloatingHidden(true);
                    // Inline list selections from the dialog. Assigning lastSearched before
                    // searchCurrentWord's setText means the debounced lookup that setText triggers
                    // keeps the list hidden.
                    optionsPopup.dismiss();
                }
            }
        }

        if (parent == wordList) {
            WordItem wordItem = (WordItem) parent.getItemAtPosition(position);
            currentWord = wordItem.getWord();
            lastSearched = currentWord;
            // Adds the word to history and writes it into the input. isAutoSearchOff decides
            // whether the sound plays on load.
            searchCurrentWord(true, true, false, isAutoSearchOff());
            hideKeyboard();
            wordList.setVisibility(View.GONE);
        }
        
			}
    
    /**
     * Sound files live under the internal files directory as sounds/<lang>/<word>.
     */
    public String getSoundFilePath(String lang){
        return DictBoxApp.getInstance().getInternalFilesDir() + "/sounds/" + lang;
    }

    /**
     * Compares canonical paths so ".." and symlinks are resolved first. The separator suffix stops
     * a sibling such as "/sounds2" from passing as inside "/sounds". An IOException counts as
     * outside.
     */
    private static boolean isWithinDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(base) || path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Downloads the URL into the file with both timeouts in milliseconds and fixed User-Agent and
     * Accept-Language headers. Network errors propagate to the caller.
     */
    public static void downloadFile(URL url, File outputFile,  int connectTimeout, int readTimeout) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.addRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.9; rv:25.0) Gecko/20100101 Firefox/25.0") ;
        connection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
        connection.setReadTimeout(readTimeout);
        FileUtils.copyInputStreamToFile(connection.getInputStream(), outputFile);
    }

    /**
     * Packs its arguments as strings for SoundLoader in the order word, lang, play, skipOnline.
     * For example, ("cat", "en", true, false) gives {"cat","en","true","false"}. When no language
     * is given or found, nothing is fetched.
     */
    void fetchSound(String word, String lang, boolean playWhenLoaded, boolean skipOnline){
        if(lang == null){
            lang = DictionaryManager.getInstance().findWordLanguage(word);
        }
        String params[] = { word, "false", "false", "false" };

        if(lang != null && playWhenLoaded){
            params[2] = "true";
        }

        if(lang != null) {
            params[1] = lang;
            params[3] = skipOnline ? "true" : "false";
            SoundLoader soundLoader = new SoundLoader();
            DictBoxUtils.executeParallel(soundLoader, params);
        }
    }

    /**
     * Concatenates one filled template block per meaning, in list order.
     */
    public String buildMeaningHtml(List<DictMeaning> results, String word) {
    
        String meaningHtml = "";
        
        for (DictMeaning sr : results) {
            if(sr.dict.isEnabled()){
                continue;
            }

            Document doc = Jsoup.parse(sr.toHtml());
            Elements elems = doc.select("img");

            // Keeps only images whose class starts with "db". For example, "dbicon" stays, while
            // "icon db" and an image with no class are removed.
            for(Element el :elems) {
                String cls = el.attr("class");
                if(cls == null || cls.indexOf("db") != 0) {
                    el.remove();
                }
            }

            String meanings = doc.html();

            // Each replace fills every occurrence of its placeholder, and the values are inserted
            // without HTML escaping.
            String dictHtml = meaningTemplate
                    .replace("__DICT_ID__", sr.dict.getDictId())
                    .replace("__DICT_NAME__", sr.dict.getDictName())
                    .replace("__DICT_WORD__", sr.word)
                    .replace("__DICT_MEANING__", meanings);

            // style for disabled/enabled dict
            if(sr.dict.isEnabled()){
                dictHtml = dictHtml.replace("__DISPLAY__", "display:none;");
            }else{
                dictHtml = dictHtml.replace("__DISPLAY__", "display:block;");
            }

            meaningHtml += dictHtml;
        }


        return meaningHtml;
    }

    /**
     * Scrolls to the top whatever dictId is passed.
     */
    public void resetScroll(WebView webView, String dictId){
        webView.scrollTo(0, 0);
    }

    /**
     * Loads an online translation page for the keyword into onlineWebView, with the target
     * language from the app setting and the keyword URL-encoded, for example "ice cream" as
     * "ice+cream". The loading bar stays until that view's page-finished callback.
     */
    private void loadGoogleTranslate(String keyword, WebView webView){
        try {
            showLoading();
            String url =String.format("https://translate.google.com/m/translate#auto/%s/%s", DictBoxApp.getInstance().getDictLanguage(), URLEncoder.encode(keyword, "UTF-8"));
            onlineWebView.loadUrl(url);
            webView.scrollTo(0, 0);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * A null list means no result yet: it hides the loading bar and shows the move handle.
     * Otherwise it injects the HTML into the local page. Empty HTML for a word already in the
     * meanings cache switches to the online page instead.
     */
    public void showMeanings(List<DictMeaning> meanings, String meaningHtml, WebView webView, String word, boolean playWhenLoaded, int phase) {
        if (meanings != null) {
            if(this.moveHandle != null){
                moveHandle.setVisibility(View.GONE);
            }
            String html = meaningHtml == null ? buildMeaningHtml(meanings, word) : meaningHtml;
            // searchCurrentWord puts the word into the cache before calling here, so a search with
            // no usable HTML always reaches the online fallback.
            if(html != null && (html.length() != 0 || !getMeaningsCache().containsKey(word))) {

                if(meaningsWebView != null && onlineWebView != null){
                    meaningsWebView.setVisibility(View.VISIBLE);
                    onlineWebView.setVisibility(View.GONE);
                }

                JSONArray jsonArray = new JSONArray();

                // Escaping quotes, backslashes and line breaks keeps the HTML inside the
                // single-quoted JavaScript string literal. The second argument is always "[]".
                final String escapedHtml = StringEscapeUtils.escapeEcmaScript(html);
                webView.loadUrl(String.format("javascript:setMeaningContent('%s','%s');", escapedHtml, jsonArray.toString()));
                // Runs after setMeaningContent because the page processes these calls in order.
                webView.loadUrl(String.format("javascript:switchToTapMode(null);"));
                hideLoading();
            }
            else{
                if(meaningsWebView != null && onlineWebView != null){
                    meaningsWebView.setVisibility(View.GONE);
                    onlineWebView.setVisibility(View.VISIBLE);
                    loadGoogleTranslate(word, onlineWebView);
                }
            }


            if(bookmarkButton != null) {
                bookmarkButton.setEnabled(true);
            }

        } else {
            hideLoading();
            if(this.moveHandle != null){
                moveHandle.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * onPageFinished compares loaded URLs against this exact string, so both must stay identical.
     */
    public String getFlashcardUrl(){
        return  "file:///android_asset/js/" + "meaning_flashcard.html";
    }
	
	/**
	 * Looks up suggestions on a worker thread and posts them to the main thread. A result is
	 * dropped if the input text changed in the meantime, so a slow lookup for "ca" cannot
	 * overwrite the list for "cat".
	 */
	public void searchWords(final String query, final boolean showAll) {
		if (dismissed)
			return;

		DictionaryManager.getInstance().resetMeaningCache();
		Thread runner = new Thread(new Runnable() {
			public void run() {
				final List<? extends WordItem> words = DictionaryManager.getInstance().suggest(query.trim(), null);
				final Handler uiHandler = new Handler(Looper.getMainLooper());
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (query.equals(wordInput.getText().toString())) {
							WordAdapter adapter = new WordAdapter(ServiceFloating.this,
									R.layout.listview_item_word_popup,
									words.toArray(new WordItem[0]));

							wordList.setAdapter(adapter);
							// A query equal to the committed word still gets its adapter, but the
							// list stays hidden.
							if (query.equals(lastSearched)) {
								wordList.setVisibility(View.GONE);

							} else {
								wordList.setVisibility(View.VISIBLE);
							}
						}
					}
				});

			}
		});
		runner.setPriority(Thread.NORM_PRIORITY);
		runner.start();
	}
	
	/**
	 * Returns true only when the first clipboard item, stripped and normalized, is under 500
	 * characters and accepted by DictBoxUtils.acceptClipboardText. In that case it fills the
	 * input, searches and saves it as the last clipboard text. Any exception returns false.
	 */
	boolean tryClipboardWord() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try
			{
				android.content.ClipboardManager clipboard =
						(ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);

				// only support text copy

				if (clipboard.getPrimaryClip() == null) {
					return false;
				}
				ClipData.Item clipItem = clipboard.getPrimaryClip().getItemAt(0);

				String clipboardText = stripPunctuation(clipItem.getText().toString().trim());
				if (clipboardText != null) {
					clipboardText = normalizeSpaces(clipboardText);
					if (clipboardText.length() < 500) {
						if (DictBoxUtils.acceptClipboardText(clipboardText)) {
							currentWord = clipboardText;
							wordInput.setText(currentWord);
							// Puts the cursor after the inserted word.
							wordInput.setSelection(currentWord.length());
							searchCurrentWord(true, false, false, isAutoSearchOff());
							DictBoxUtils.saveLastClipboard(clipboardText);
							return true;
						}
						else{
							return false;
						}
					}
				}
			}
			catch (Exception exc){

			}
		}
		
		return false;
	}

	/**
	 * Flips membership and saves right away in both branches, then refreshes the star.
	 */
	private void toggleBookmark() {
		if (WordListStore.getInstance().bookmarks.containsWord(currentWord)) {
			WordListStore.getInstance().bookmarks.removeWord(currentWord);
			WordListStore.getInstance().bookmarks.save(true);
			updateBookmarkIcon();
		} else {
			WordListStore.getInstance().bookmarks.addWord(currentWord);
			WordListStore.getInstance().bookmarks.save(true);
			updateBookmarkIcon();
		}
	}
	
	private void updateBookmarkIcon() {
		// An empty word leaves the icon unchanged.
		if (currentWord.length() > 0) {
			if (WordListStore.getInstance().bookmarks.containsWord(currentWord)) {
				bookmarkButton.setImageResource(R.drawable.ic_action_star_10);
			} else {
				bookmarkButton.setImageResource(R.drawable.ic_action_star_0_dark);
			}
		}
	}
	
	/**
	 * Item order sets the positions the click handlers test: 0 opens the app and 1 exits. With
	 * onDialog true the inline list is shown. Otherwise a ListPopupWindow anchored to anchorView
	 * is shown, only on Honeycomb or later and only while the dialog is not dismissed.
	 */
	public void showMenu(boolean onDialog){ 
    	List<MenuOption> menuItems = new ArrayList<MenuOption>();

    	menuItems.add(new MenuOption(1, -1, this.getString(R.string.text_opendictbox),
				""));
		menuItems.add(new MenuOption(2, -1, this.getString(R.string.text_exit), ""));
		
        MenuAdapter adapter = new MenuAdapter(this, R.layout.listview_item_word_popup, menuItems.toArray(new MenuOption[0]));
        
        if (onDialog) {
            menuList.setVisibility(View.VISIBLE);
            menuList.setAdapter(adapter);
            
        } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                    menuPopup = new ListPopupWindow(this);
                    menuPopup.setAdapter(adapter);
                    
                    if (dismissed == false) {
                        menuPopup.setAnchorView(anchorView);
                        menuPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // In this popup, opening the app also hides the floating state and
                                // stops the service, while the inline dialog menu only dismisses
                                // the dialog.
                                if (position == 0) {
                                    Intent intent = new Intent();
                                    intent.setClass(ServiceFloating.this, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    if (currentWord != null && currentWord.length() > 0) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("word", currentWord);
                                        intent.putExtras(bundle);
                                    }

                                    startActivity(intent);
                                    setFloatingHidden(true);
                                    menuPopup.dismiss();
                                    optionsPopup.dismiss();
                                    closeService();
                                }

                                if (position == 1) {
                                    setFloatingHidden(true);
                                    menuPopup.dismiss();
                                    optionsPopup.dismiss();
                                    closeService();
                                }
                            }
                        });
                        menuPopup.show();
                    }
                    
                } else {
                    menuList.setVisibility(View.VISIBLE);
                    menuList.setAdapter(adapter);
                }
        }
        
 	}
	
	/**
	 * Renders each menu option's label in normal black text, inflating a row only when no recycled
	 * view is passed in.
	 */
	private class MenuAdapter extends ArrayAdapter<MenuOption>{
        Context context;
        int layoutRes;
        MenuOption [] items = null;
        public MenuAdapter(Context context, int layoutRes, MenuOption[] items) {
            super(context, layoutRes, items);
            
            this.items 		= items;
            this.layoutRes 	= layoutRes;
            this.context 	= context;
        }
        
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
        	View itemView = convertView;
			
			if (itemView == null) {
				LayoutInflater inflater = (LayoutInflater) ServiceFloating.this.getBaseContext()
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				itemView = inflater.inflate(layoutRes, parent, false);
			}
   
       	    String title = items[position].label;
       	    TextView textView                = (TextView)itemView.findViewById(R.id.textView);
            textView.setTypeface(null, Typeface.NORMAL);


       	    textView.setTextColor(ServiceFloating.this.getResources().getColor(R.color.black));
       	    textView.setText(title);
       	    
       	    return itemView;
		}
        
    }
	
	public void closeService(){
		// Stopping the service leads to onDestroy, which saves settings and removes the icon and
		// clipboard listener.
		stopSelf();
	}
	
	public void clearAndFocusInput(){
		// Clearing after focus fires the text watcher with length 0, which schedules no lookup.
		// The keyboard request is posted 100 ms later on the input view.
		wordInput.requestFocus();
        wordInput.setText("");
		wordInput.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)ServiceFloating.this.getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(wordInput, 0);
			}
		}, 100);
		
	}
	
	public void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager)this.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Uses the input's window token, so it applies to the dialog's window.
		imm.hideSoftInputFromWindow(wordInput.getWindowToken(), 0);
	}

    private String normalizeSpaces(String s) {
        return s.replace('\u00A0', ' ').trim();
    }

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		boolean handled = false;
		if (v == wordInput) {
			if (event.getAction() == KeyEvent.ACTION_DOWN){
				switch (keyCode){
					case KeyEvent.KEYCODE_ENTER:
						String keyword = wordInput.getText().toString().trim();
			    		keyword = normalizeSpaces(keyword);
			    		currentWord = keyword;
			    		lastSearched = keyword;
						searchCurrentWord(true, false, false, isAutoSearchOff());
											
						hideKeyboard();
						wordList.setVisibility(View.GONE);
						handled = true;
					default: 
						break;
				}
			}
		}

		return handled;
	}


    private Map getMeaningsCache(){
        // Lazily created and cleared at the start of every searchCurrentWord.
        if(meaningsCache == null){
            meaningsCache = new HashMap();
        }
        return meaningsCache;
    }
	
    /**
     * Inverts disabledAutoPronounceKey, whose default is true. With the key unset this returns
     * false, and callers pass that as playWhenLoaded, so no sound plays on load.
     */
    private boolean isAutoSearchOff(){
        return !DictBoxApp.getPreferences().optBoolean(Config.disabledAutoPronounceKey, true);
    }
    
    /**
     * Does nothing beyond hiding the move handle when currentWord is empty. Otherwise it updates
     * input and history, shows the local view and loading bar, and searches on a worker thread.
     * The sound fetch starts at the same time with the language taken from the word.
     */
    public void searchCurrentWord(boolean addToHistory, boolean updateEditText, final boolean withAnimation, final boolean playWhenLoaded) {
        if(moveHandle != null){
            moveHandle.setVisibility(View.GONE);
        }
        if (currentWord.length() > 0) {
        	if (updateEditText) {
        		wordInput.setText(currentWord);

        	}
            if (addToHistory) {

                WordListStore.getInstance().addToHistory(currentWord);

            }
            if(meaningsWebView != null && onlineWebView != null){
                meaningsWebView.setVisibility(View.VISIBLE);
                onlineWebView.setVisibility(View.GONE);
            }



            showLoading();
            meaningsWebView.scrollTo(0, 0);
            // Clearing first leaves only the current word in the cache once the worker adds it,
            // and that entry sends an empty result to the online fallback.
            getMeaningsCache().clear();
            Thread runner = new Thread(new Runnable() {
                public void run() {
                    currentMeanings = DictionaryManager.getInstance().search(currentWord);
                    currentMeaningHtml = buildMeaningHtml(currentMeanings, currentWord);
                    getMeaningsCache().put(currentWord, "1");
                    final Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // If the page is not ready, reloading it makes onPageFinished display
                            // the meanings this thread just stored.
                            if (meaningsPageLoaded) {
                                showMeanings(currentMeanings, currentMeaningHtml, meaningsWebView, currentWord, withAnimation, 2);
                            } else {
                                meaningsWebView.loadUrl(getFlashcardUrl());
                            }
                            updateBookmarkIcon();

                            wordList.setVisibility(View.GONE);

                        }
                    });

                }
            });
            runner.setPriority(Thread.NORM_PRIORITY);
            runner.start();

            fetchSound(currentWord, null, playWhenLoaded, false);

        } 
        
    }

    /**
     * Stores width and height as numbers and the icon position only when it exists. With commit
     * true, the preferences are also saved. Readers use getInt, which truncates, so a width of
     * 840.5 reads back as 840. Any error is swallowed.
     */
    private void saveSettings(boolean commit){
        try{
            JSONObject storedSetting = new JSONObject();
            storedSetting.put("width", dialogWidth);
            storedSetting.put("height", dialogHeight);
            if(iconLayoutParams != null){
                storedSetting.put("location_x", iconLayoutParams.x);
                storedSetting.put("location_y", iconLayoutParams.y);
            }

            DictBoxApp.getPreferences().put("QUICK_SEARCH_SETTING", storedSetting);
            if(commit)
                DictBoxApp.savePreferences();
        }catch(Exception exc){

        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
        saveSettings(true);

        hideIcon();

		unregisterClipListener();
		try {
			clipListener = null;
		} catch (Exception e) {
		}

	}
    
    /**
     * Renders each suggestion's word in normal black text and stores the word as the row's tag.
     */
    private class WordAdapter extends ArrayAdapter<WordItem>{
        Context context;
        int layoutRes;
        WordItem [] items = null;
        public WordAdapter(Context context, int layoutRes, WordItem[] items) {
            super(context, layoutRes, items);
            
            this.items 		= items;
            this.layoutRes 	= layoutRes;
            this.context 	= context;
        }
        
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
        	View itemView = convertView;

			if (itemView == null) {
				LayoutInflater inflater = (LayoutInflater) ServiceFloating.this.getBaseContext()
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				itemView = inflater.inflate(layoutRes, parent, false);
			}
			
       	    WordItem wordItem = items[position];
       	    String word = wordItem.getWord();

       	    TextView textView                = (TextView)itemView.findViewById(R.id.textView);
            textView.setTypeface(null, Typeface.NORMAL);

		
       	    textView.setTextColor(ServiceFloating.this.getResources().getColor(R.color.black));
       	    textView.setText(word);
       	    textView.setTag(word);
       	    return itemView;
		}
        
    }

    /**
     * Fetches a pronunciation file in the background and plays it on the main thread. The four
     * string parameters come from fetchSound in the order word, language, play flag and
     * skip-online flag.
     */
    public class SoundLoader extends AsyncTask {
        volatile String word;
        String lang;
        boolean playWhenLoaded;
        boolean cacheOnly;
        int soundId;


        @Override
        protected Object doInBackground(Object[] params) {
            return downloadSound((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSoundDownloaded((File)result);
        }

        /**
         * Returns the target file even if every download failed, so callers must check that it
         * exists. A word or language whose path resolves outside the sounds directory returns null
         * before anything is created, for example word "../../x".
         */
        protected File downloadSound(String... words){
            word = words[0];
            lang = words[1];
            playWhenLoaded = Boolean.parseBoolean(words[2]);
            cacheOnly = Boolean.parseBoolean(words[3]);


            String soundDirName = ServiceFloating.this.getSoundFilePath(lang);
            File soundsBaseDir = new File(DictBoxApp.getInstance().getInternalFilesDir() + "/sounds");

            final File soundFile = new File(soundDirName + "/" + word);

            if (!isWithinDirectory(soundsBaseDir, new File(soundDirName))
                    || !isWithinDirectory(soundsBaseDir, soundFile)
                    || soundFile.getAbsolutePath().equals(soundsBaseDir.getAbsolutePath())) {
                return null;
            }

            // Creates the language folder so downloadFile can write into it.
            new File(soundDirName).mkdirs();

            // A file already on disk is reused without any network request.
            if (soundFile.exists() == false) {
                List<String> soundUrls = new ArrayList<String>();
                String generalUrl = null;
                try {
                    // Reads the general URL first, so it is still available if the language list
                    // below is missing and throws.
                    generalUrl = DictBoxApp.getSettingsJson().getJSONObject("general-sound-url-and-langs").getString("url");
                    JSONArray soundUrlAndLangs = DictBoxApp.getPreferences().getJSONObject(
                            Config.appConfigKey)
                            .getJSONObject("sound_urls_and_langs").getJSONArray(
                                    lang);
                    for (int i = 0; i < soundUrlAndLangs.length(); i++) {

                        soundUrls.add(soundUrlAndLangs.getString(i));
                    }

                } catch (Exception exc) {
                }

                // Only used when no language-specific URL exists. __LANG__ is replaced by the
                // language code.
                if (soundUrls.size() == 0 && generalUrl != null) {
                    soundUrls.add(generalUrl.replace("__LANG__", lang));
                }

                // Tries each URL in order with __WORD__ replaced by the encoded word. The first
                // download that succeeds is loaded into the pool and ends the loop. A load status
                // other than 0 deletes the file.
                for (int i = 0; i < soundUrls.size(); i++) {
                    try {
                        String soundUrl = soundUrls.get(i);
                        soundUrl = soundUrl.replace("__WORD__",
                                Uri.encode(word));

                        ServiceFloating.downloadFile(new URL(soundUrl), soundFile, 5000, 5000);
                        ServiceFloating.this.soundPool
                                .setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

                                    @Override
                                    public void onLoadComplete(
                                            SoundPool soundPool,
                                            int sampleId, int status) {
                                        if (status != 0) {
                                            soundFile.delete();
                                        }
                                    }
                                });
                        ServiceFloating.this.soundPool.load(soundFile.getAbsolutePath(), 1);
                        break;
                    } catch (Exception exc) {
                        if (i < soundUrls.size() - 1) {
                            continue;
                        }
                    }
                }
            }


            // Last attempt with shorter three-second timeouts, using a URL template from the app
            // config in preferences.
            if (soundFile.exists() == false) {
                try{
                    String soundUrl = (String) DictBoxApp.getPreferences().getJSONObject(
                            Config.appConfigKey)
                            .getJSONObject("general-sound-url-and-langs").get("url");
                    soundUrl = soundUrl.replace("__LANG__", lang).replace(
                            "__WORD__", Uri.encode(word));
                    ServiceFloating.downloadFile(new URL(soundUrl), soundFile, 3000, 3000);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
            return soundFile;
        }

        // call from main thread
        protected void onSoundDownloaded(File file) {
            super.onPostExecute(file);

            if (lang != null) {
                if (file == null || !file.exists()) {
                    if(playWhenLoaded) {
                    }
                } else if (playWhenLoaded) {

                    ServiceFloating.this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

                        @Override
                        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                            ServiceFloating.this.soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
                        }
                    });


                    // The returned id is kept in soundId, and the completion listener plays that
                    // field.
                    soundId = ServiceFloating.this.soundPool.load(file.getAbsolutePath(), 1);

                }

                if (playWhenLoaded && cacheOnly) {

                }
            }
        }
    }

    /**
     * Handles the custom schemes the meanings page uses to report clicks. Ordinary URLs go to the
     * default handling.
     */
    public class MeaningWebViewClient extends WebViewClient {

        @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean returnValue = false;
            
            if(url.indexOf("bword://") >= 0){
            	
            	String word = Uri.decode(url.replace("bword://", ""));
            	String [] punctuations = {".", ",", "?", "'", "\"", ";", ":", "!", "|", "/"};
            	for (String p: punctuations){
                    word = word.replace(p, "");
                }

                ServiceFloating.this.currentWord = word;

                if(wordInput != null)
                    wordInput.setText(ServiceFloating.this.currentWord );

                    searchCurrentWord(false, false, false, false);

                
                returnValue = true;
            } else if(url.contains("dbevent://")){
                String lastPart = url.replace("dbevent://", "");
                
                String [] parts = lastPart.split("&");
                String eventName = parts[0];
                String params = null;
                if(parts.length > 1){
                    params = parts[1];
                }
                
                if(eventName.equals("onDictSpeakerClicked")){
                    onDictSpeakerClicked(meaningsWebView, params);
                }
                if(eventName.equals("webview_onWLinkClicked")){
                    onWordLinkClicked(meaningsWebView, params);
                }

                if(eventName.equals("onMeaningLoaded")){
                    resetScroll(meaningsWebView, params);
                }
                
                if(eventName.equals("webview_onExSpeakerClicked")){
                    onExampleSpeakerClicked(meaningsWebView, params);
                }
                
                // Any dbevent URL is consumed, including unknown event names, so the WebView never
                // navigates to it.
                returnValue = true;
            }
            else
            {
                returnValue = super.shouldOverrideUrlLoading(view, url);
            }
            
            return returnValue;
        }
        
        /**
         * Drops a link event within 1000 ms of the previous one, and the previous time is updated
         * even for dropped events. For example, clicks at 0, 400 and 1300 ms keep only the first.
         * An accepted click runs 500 ms later, strips punctuation from both ends of JSON element 1
         * and searches it with history.
         */
        public void onWordLinkClicked(final WebView webView, final String linkJson) { 

        	Date date = new Date();

        	long diff = lastEventTime != null ? date.getTime() - lastEventTime.getTime() : 0;

            boolean repeatEvent = lastEventTime != null && Math.abs(diff) < 1000;

            lastEventTime = new Date();

        	if (repeatEvent == false) {
        		Handler handler = new Handler();
        		handler.postDelayed(new Runnable() {
            		@Override
            		public void run() {

                        if(previousEventTime != null){
                            Date date2 = new Date();
                            long diff2 = date2.getTime() - previousEventTime.getTime();
                            Log.v("", "diff: " + diff2);

                            if(Math.abs(diff2) < 1000){
                                return;
                            }
                        }

                        List<String> params = new ArrayList<String>();
                        try {
                            // linkJson is URI-encoded JSON. The word is read from index 1, so
                            // an array shorter than two elements throws inside this runnable.
                            JSONArray jsonArray = new JSONArray(Uri.decode(linkJson));

                            for (int i = 0; i < jsonArray.length(); i++) {
                                String param = jsonArray.optString(i);
                                if (param != null)
                                    params.add(param);
                            }

                        } catch (Exception exc) {
                            Log.v("", "exc: " + exc.toString());
                        }

                        String str = org.apache.commons.lang3.StringUtils.strip(params.get(1), ".,?'\";:!|/");

                        ServiceFloating.this.currentWord = str;
                        if (wordInput != null)
                            wordInput.setText(ServiceFloating.this.currentWord);

                        searchCurrentWord(true, false, false, false);
                    }
                }, 500);
            }
            
        }

        /**
         * The parameter is URI-encoded JSON with a "lang" field. optString yields "" when that
         * field is missing, and a parse failure leaves the language null so nothing is fetched.
         * The sound fetched is for currentWord.
         */
        public void onExampleSpeakerClicked(final WebView webView, String exampleJson) { 
            JSONObject jsonObject;
            String langCode = null;
            try {
                jsonObject = new JSONObject(Uri.decode(exampleJson));

                langCode = jsonObject.optString("lang");
            } catch (Exception exc) {
                Log.v("", "exc: " + exc.toString());
            }
            if (langCode != null) {
                fetchSound(currentWord, langCode, true, false);
            }
            
        }
        
        /**
         * The parameter is a dictionary name. An unknown name does nothing. A dictionary with no
         * source language lets fetchSound take the language from the word and passes skipOnline as
         * true.
         */
        public void onDictSpeakerClicked(final WebView webView, String dictName) { 
            String word = currentWord;
            DictionaryManager dictManager = DictionaryManager.getInstance();
            DictionaryBase dict = dictManager.findByName(dictName);
            if(dict!= null){
                fetchSound(word, dict.sourceLanguage, true, dict.sourceLanguage == null);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (view == meaningsWebView) {
                if (url.equals(getFlashcardUrl())) {
                    meaningsPageLoaded = true;
                    showMeanings(currentMeanings, currentMeaningHtml, view, currentWord, false, 1);
                } else {
                    meaningsPageLoaded = false;
                }
            }
        }

        
    }



}
