/*
 * Runs a floating dictionary popup that opens when the clipboard changes to a short text and the
 * clipboard lookup preference allows it. showPopup builds the dialog and its views and starts a
 * search, which runs the dictionary lookup on a worker thread and posts the result to the main
 * thread. The result goes into a WebView page via JavaScript calls, or waits in the meanings and
 * meaningsHtml fields until that page finishes loading. Pronunciations go through SoundLoadTask,
 * which downloads a sound file into a per-language folder and plays it with a SoundPool. Links and
 * events raised inside the page come back through MeaningWebViewClient URL interception.
 */
package com.dalvifen.dictbox.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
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
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalvifen.dictbox.Config;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.DictionaryBase;
import com.dalvifen.dictbox.DictionaryManager;
import com.dalvifen.dictbox.MainActivity;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.DictMeaning;
import com.dalvifen.dictbox.WordListStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

@SuppressLint("InflateParams")
public class SmartSearchService extends Service implements View.OnKeyListener,
TouchDialog.TouchListener {

	private WindowManager windowManager;
	/**
	 * Holds the popup's target position; showPopup and the move methods copy its x and y into
	 * dialogParams, which is what actually places the dialog.
	 */
	private WindowManager.LayoutParams windowParams;
	WebView meaningsWebView;
	EditText wordEditText;
	ImageButton playSoundButton, bookmarkButton;
	ProgressBar soundProgressBar;
	Button seeMoreButton;
	SoundPool soundPool;
	/**
	 * Set to true by the dialog's dismiss listener and back to false each time showPopup finishes
	 * building a new dialog.
	 */
	boolean dismissed;
	FirebaseAnalytics analytics;
	

	/**
	 * Written by the search worker thread and read on the main thread, either directly after the
	 * post or later by onPageFinished when the page loads.
	 */
	List<DictMeaning> meanings;
	String word, meaningsHtml, htmlTemplate;
	int counter = 0;
	Date lastEventTime, lastLoadTime;
	/**
	 * True only while the meanings WebView shows the flashcard page; search reloads that page
	 * instead of injecting content when it is false.
	 */
	boolean pageLoaded;
	private float dialogWidth, dialogHeight;
	int screenWidth, screenHeight;
	TouchDialog dialog;
	WindowManager.LayoutParams dialogParams;
	Rect rect = new Rect();
	int[] screenLocation = new int[2];
	ViewGroup adsContainer;

	public SmartSearchService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		analytics = FirebaseAnalytics.getInstance(this);
		word = "";
		// A single stream is enough because only one pronunciation plays at a time; the pool is
		// shared by every SoundLoadTask.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);


		windowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);

		updateScreenSize();
		windowParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, // Height
				WindowManager.LayoutParams.TYPE_PHONE, // Window type
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, // Window doesn't take key input focus
				PixelFormat.TRANSLUCENT); // Necessary if you want to use transparent backgrounds
		
		// Positions are measured from the top-left corner, so y is a pixel distance down from the
		// top of the screen.
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = 0; // Set the X
		windowParams.y = 100; // and Y position
		dismissed = false;

		registerClipListener();
	}

	private void updateScreenSize(){
		DisplayMetrics metrics = new DisplayMetrics(); 
		windowManager.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	/**
	 * Static, so one listener is shared across service instances until onDestroy clears it.
	 */
	private static ClipboardManager.OnPrimaryClipChangedListener clipListener = null;

		/**
		 * Builds the clipboard listener lazily and returns the same instance afterwards, so
		 * register and unregister act on one object.
		 */
		@TargetApi(11)
		ClipboardManager.OnPrimaryClipChangedListener getClipListener(){
			
			if (clipListener != null){
				return clipListener;
			}
			clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {

				@Override
				public void onPrimaryClipChanged() {
						if (Build.VERSION.SDK_INT >=11){
							try{
							ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							// Any exception here, for example from a clip item without text, is
							// swallowed and simply shows no popup.
							if (clipboard.getPrimaryClip() != null){
							String text = clipboard
									.getPrimaryClip().getItemAt(0).getText()
									.toString().trim();

								// Only trimmed texts of 1 to 29 characters open the popup, e.g.
								// "apple" does but a copied paragraph does not.
								if (text != null && text.length() < 30 && text.length() > 0 && isClipboardEnabled()) {
									showPopup(text);
								}
							}
							}catch(Exception e){
								
							}
							
						}
					
				}

			};

			return clipListener;
		}

	/**
	 * Lookup is on when the preference key is absent and otherwise follows its stored boolean.
	 */
	private boolean isClipboardEnabled() {
		return !DictBoxApp.getPreferences().has(Config.KEY_CLIPBOARD_LOOKUP) || DictBoxApp.getPreferences().optBoolean(Config.KEY_CLIPBOARD_LOOKUP, false);
	}

	@TargetApi(11)
		private void registerClipListener(){
			if (Build.VERSION.SDK_INT >=11){
				try{
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				if (Build.VERSION.SDK_INT >=11)
					clipboard.addPrimaryClipChangedListener(getClipListener());
				}catch(Exception e){
					
				}
			}
		}
	
	@TargetApi(11)
		private void unregisterClipListener(){

			if (Build.VERSION.SDK_INT >= 11){
				try{
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				clipboard.removePrimaryClipChangedListener(getClipListener());
				}catch (Exception e){
					
				}
			}

		}
	
	public void resetScroll(WebView webView, String instanceId){
		webView.scrollTo(0, 0);	
	}
	
	public void showMeanings(List<DictMeaning> listMeanings, String htmlMeanings, WebView webView, String word, boolean autoPlay){
		if (listMeanings != null){
			if (htmlMeanings == null){
				htmlMeanings = buildMeaningHtml(listMeanings, word);
			}
			
			final JSONArray dictsInfo = new JSONArray();

			// The meanings HTML goes inside a single-quoted JavaScript string, so it is passed
			// through StringEscapeUtils.escapeEcmaScript first; the second argument is always an empty JSON array here.
			webView.loadUrl(String.format("javascript:setMeaningContent('%s','%s');", StringEscapeUtils.escapeEcmaScript(htmlMeanings), dictsInfo.toString()));
		
			// Puts the page into tap mode after the content is set; the order matches the page
			// script expecting content first.
			webView.loadUrl(String.format("javascript:switchToTapMode(null);"));
			
			String script = String.format("javascript:hideFlashCardIndicator('%s');", "img-loading");
			meaningsWebView.loadUrl(script);
		
			if (this.bookmarkButton != null)
				this.bookmarkButton.setEnabled(true);
		}
		else{
			String script = String.format("javascript:hideFlashCardIndicator('%s');", "img-loading");
			meaningsWebView.loadUrl(script);
		}
	}

	public String getFlashcardUrl() {
		return "file:///android_asset/js/meaning_flashcard.html";
	}
	
	/**
	 * Does nothing for an empty word. Only one search result is kept, so a later search overwrites
	 * meanings and meaningsHtml even if an earlier thread finishes afterwards.
	 */
	public void search(boolean saveHistory, boolean updateInput, final boolean gotoFirstResult, boolean autoPlaySound){
		if (word.length() > 0){

			if (updateInput && wordEditText != null){
				wordEditText.setText(word);
			}
			
			// Saving history adds the word to the history list.
			if (saveHistory)
				WordListStore.getInstance().addToHistory(word);
			
			String script = String.format("javascript:showFlashCardIndicator('%s');", "img-loading");
			meaningsWebView.loadUrl(script);
			
			meaningsWebView.scrollTo(0, 0);
				
				// The dictionary search and HTML building run off the main thread; only the
				// WebView calls are posted back to the main looper.
				Thread thread = new Thread(
						new Runnable() {

					public void run() {
						meanings = DictionaryManager
								.getInstance().search(word);

						
						meaningsHtml = buildMeaningHtml(meanings, word);
						
						final boolean autoPlay = gotoFirstResult;
						new Handler(Looper.getMainLooper()).post(new Runnable(){
							 @Override
							    public void run() {
								 
								 if (pageLoaded){
									 showMeanings(meanings, meaningsHtml, meaningsWebView, word, autoPlay);
								 }
								 else{
									 // Loading the flashcard page triggers onPageFinished, which
									 // then renders the stored meanings.
									 String url = getFlashcardUrl();
									 meaningsWebView.loadUrl( url);;

								 }
								 
								updateBookmarkIcon();
							 }
						});
					}


						});
				thread.setPriority(Thread.NORM_PRIORITY);
				thread.start();
				
			
			// Sound loading starts at once, in parallel with the meaning lookup.
			playWord(word, null, autoPlaySound, false);
		}
	}
	
	/**
	 * Needs htmlTemplate to be loaded first, which showPopup does before its first search. Each
	 * kept entry is cleaned with Jsoup, inserted into the template's placeholders and appended.
	 */
	public String buildMeaningHtml(List<DictMeaning> listMeanings,
			String word) {
		String htmlMeanings = "";

		for (int i = 0; i < listMeanings.size(); i++) {
			DictMeaning result = listMeanings.get(i);
			// Entries whose dictionary reports isEnabled() as true are skipped here.
			if (result.dict.isEnabled()) {
				continue;
			}
			
			Document doc = Jsoup.parse(result.toHtml());

			// keep only images whose class starts with "db"
			for (Element el : doc.select("img")) {
				String className = el.attr("class");
				// Jsoup returns an empty string for a missing class, so indexOf gives -1 and the
				// image is removed; "dbicon" stays, "icon-db" goes.
				if (className == null || className.indexOf("db") != 0){
					
				
					el.remove();
				}
			}

			String html = doc.html();

			String dictName;
			String dictId;
			String itemHtml;

			dictId = result.dict.getId();
			dictName = result.dict.getName();

			itemHtml = htmlTemplate.replace("__DICT_ID__", dictId)
					.replace("__DICT_NAME__", dictName)
					.replace("__DICT_WORD__", result.word)
					.replace("__DICT_MEANING__", html);

			htmlMeanings += result.dict.isEnabled() ? itemHtml.replace("__DISPLAY__","display:none;") : itemHtml.replace("__DISPLAY__","display:block;");
		}
		return htmlMeanings;
	}


	/**
	 * Raises the popup to a fixed y of 150 px when the user touches the input field; does nothing
	 * before showPopup has set dialogParams.
	 */
	private void moveWindowToTop(){
		if (dialogParams == null){
			return;
		}

		
		windowParams.y = 150;

		dialogParams.x= windowParams.x;
		dialogParams.y= windowParams.y;

		if (dialog != null)
			dialog.getWindow().setAttributes(dialogParams);

	}
	
	private void moveWindowToBottom(){
		if (dialogParams == null){
			return;
		}

		
		// Example: with a 1920 px tall screen and a 660 px dialog, y becomes 1260, so the dialog's
		// bottom edge meets the screen's bottom edge.
		windowParams.y = (int) (screenHeight - dialogHeight);

		dialogParams.x= windowParams.x;
		dialogParams.y= windowParams.y;

		if (dialog != null)
			dialog.getWindow().setAttributes(dialogParams);

	}

	/**
	 * Builds a fresh dialog and views on each call, wires all listeners and starts a search for
	 * defWord before showing it.
	 */
	private void showPopup(String defWord){

		updateScreenSize();

		// While a popup is open, further clipboard changes are ignored instead of stacking
		// dialogs.
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		
		DictBoxApp.logSelectContent("livetranslate", "id_livetranslate", "");
		
		dialog =  new TouchDialog(getApplicationContext(), R.style.NewDialog);

		

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		dialog.setCanceledOnTouchOutside(true); 

		dialog.setContentView(R.layout.smart_search_window);

		// The dialog uses the application context and has no activity window, so it is shown as a
		// system alert window over other apps.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT ); 
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
		
        // Full screen width; height is 270 dp, or 220 dp when DictBoxUtils reports the phone
        // screen type.
        dialogWidth = screenWidth;
        dialogHeight = DictBoxUtils.dpToPx(270);
        if (DictBoxUtils.screenType==DictBoxUtils.PHONE_INCH){
        	dialogWidth = screenWidth;
            dialogHeight = DictBoxUtils.dpToPx(220);
        }

		dialog.getWindow().setLayout((int)dialogWidth, (int)dialogHeight);
		
		dialogParams = dialog.getWindow().getAttributes();
		dialogParams.gravity = Gravity.LEFT | Gravity.TOP;
		
		// Starts at the bottom of the screen using the same formula as moveWindowToBottom.
		windowParams.y = (int) (screenHeight - dialogHeight);

		dialogParams.x= windowParams.x;
		dialogParams.y= windowParams.y;
		
		htmlTemplate = DictBoxUtils.readAssetText("js/meaning_template.html");
		
		adsContainer = (LinearLayout) dialog.findViewById(R.id.viewAdsContainer);
		
		meaningsWebView = (WebView) dialog.findViewById(R.id.webViewMeanings);
		
		meaningsWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result)
			{
				Log.v("webview", message);
				return super.onJsAlert(view, url, message, result);
			} 
		});
		
		meaningsWebView.getSettings().setAllowFileAccess(true);
		meaningsWebView.setWebViewClient(new MeaningWebViewClient());
		
		meaningsWebView.getSettings().setJavaScriptEnabled(true);

		// Starts loading the page now; search may finish before or after it and both orders are
		// handled through pageLoaded.
		meaningsWebView.loadUrl(getFlashcardUrl());
		meaningsWebView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				// Returning true consumes the long press below Android M and so blocks the default
				// long-press handling there.
				return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
			}
		});

	
		
		wordEditText = (EditText) dialog.findViewById(R.id.editTextWord);
		wordEditText.setText(defWord);
		wordEditText.setSelection(defWord.length());
		wordEditText.setOnKeyListener(this);
		wordEditText.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Fires on finger release and returns false so the EditText still gets focus
					// and the cursor moves.
					if(event.getAction() == MotionEvent.ACTION_UP) {
						moveWindowToTop();
					}
					return false;
				}
			});


			wordEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
			wordEditText.setImeActionLabel(getResources().getString(R.string.action_done), EditorInfo.IME_ACTION_DONE);
			wordEditText.setImeOptions(EditorInfo.IME_ACTION_DONE );

				// Returning false from onCreateActionMode keeps the text selection action menu
				// from starting.
				wordEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
	
					@Override
					public boolean onCreateActionMode(ActionMode mode, Menu menu) {
						return false;
					}
	
					@Override
					public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
						return false;
					}
	
					@Override
					public boolean onActionItemClicked(ActionMode mode,
							MenuItem item) {
						return false;
					}
	
					@Override
					public void onDestroyActionMode(ActionMode mode) {
	
					}
				});

			wordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {

					boolean responsed = false;
					
					// Soft-keyboard actions arrive with a null event; Done runs the search, while
					// Next and Go are only consumed.
					if (event == null) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							
							word = wordEditText.getText().toString();
							// Auto-play follows the auto-pronounce setting of the main screen
							// (its key holds true while auto-play is off).
							search(true,false, false, !DictBoxApp.getPreferences().optBoolean(Config.disabledAutoPronounceKey, true));
							hideKeyboard();
							moveWindowToBottom();
							
							responsed = true;
						}
				        else if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO){
				      
				        	 responsed =  true;
				        }
						
					} else if (actionId == EditorInfo.IME_NULL) {
						// consumed for both key down and key up
						responsed =  true;
					} else {
						responsed =  false;
					}

					return responsed;
				}
			});
			

			// Set before the initial search below, which reads the word field.
			word = defWord;

			soundProgressBar = (ProgressBar) dialog
					.findViewById(R.id.soundProgressBar);
			soundProgressBar.setVisibility(View.GONE);

			seeMoreButton = (Button) dialog.findViewById(R.id.btnSeeMore);
			seeMoreButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent openApp = new Intent(SmartSearchService.this, MainActivity.class);
					// Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK; CLEAR_TASK
					// also replaces any existing task of the app.
					openApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					
					Bundle extra = new Bundle();
					extra.putString("word", word);
					openApp.putExtras(extra);
					
					startActivity(openApp);

				}
			});
			
			playSoundButton = (ImageButton) dialog.findViewById(R.id.btnPlaySound);
			playSoundButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onSpeakerButtonClicked(null);

				}
			});
			
			openAppButton = (ImageButton) dialog.findViewById(R.id.buttonOpenApp);
			openAppButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent openApp = new Intent(SmartSearchService.this, MainActivity.class);
					openApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					Bundle extra = new Bundle();
					extra.putString("word", word);
					openApp.putExtras(extra);
					startActivity(openApp);

				}
			});
			
			bookmarkButton = (ImageButton) dialog.findViewById(R.id.buttonBookmarkAddRemove);
			bookmarkButton.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				
				toggleBookmark();
			}
					});
			
			// The dismiss flag is the only state the service keeps about a closed dialog; the
			// dialog field still points at it, and isShowing() lets the next showPopup replace it.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					dismissed = true;
				}
			});
			updateBookmarkIcon();

			dismissed = false;
			// Saves history and does not auto-play for the word that opened the popup.
			search(true,false,false,false);
			
			dialog.show();
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		boolean responsed =false;
		// Acts only on key down, so a hardware Enter runs one search, not two.
		if (v == wordEditText
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				word = wordEditText.getText().toString();
				search(true,false, false, !DictBoxApp.getPreferences().optBoolean(Config.disabledAutoPronounceKey, true));
				hideKeyboard();

				moveWindowToBottom();
				responsed = true;
				break;

			}
		}

		return responsed;
	}
	
	public void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(
			      Service.INPUT_METHOD_SERVICE);
			  imm.hideSoftInputFromWindow(wordEditText.getWindowToken(), 0);
	}
	
	public void onSpeakerButtonClicked(View v) {
		if (word.length() > 0){
			playWord(word, null, true, false);
		}
		
	}
	
	
	@Override
	public void onTouchEvent(MotionEvent event) {
	}
	
	
	
	/**
	 * Example: for language "en" the folder is the app's internal files directory plus
	 * "/sounds/en".
	 */
	public String getSoundPath(String lang){
		DictBoxApp.getInstance();
		return DictBoxApp.getInternalFilesDir() + "/sounds/" + lang;
	}
	
	
	/**
	 * Timeouts are in milliseconds; any connection or read failure is thrown as IOException to the
	 * caller.
	 */
	public static void downloadFile(URL url, File outputFile, int timeoutConnection, int readTimeout) throws IOException {
		
		URLConnection connection = url.openConnection();
		connection.setConnectTimeout(timeoutConnection);
	    
		connection.addRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.9; rv:25.0) Gecko/20100101 Firefox/25.0");
		connection.setRequestProperty("Accept-Language","en-US,en;q=0.5");
		
		connection.setReadTimeout(readTimeout);
		InputStream stream = connection.getInputStream();
		FileUtils.copyInputStreamToFile(stream, outputFile);
	}
	
	
	/**
	 * When lang is null it is detected from the word; if no language is found, nothing loads and
	 * the progress bar stays hidden. Parameters go to SoundLoadTask as strings, and the offline
	 * flag arrives there as notifyOnly.
	 */
	void playWord(String word, String lang, boolean autoPlay, boolean offline){
		
		try
		{
			
		if (lang == null){
			lang = DictionaryManager.getInstance().findWordLanguage(word);
		}
		
		if (lang != null){
			this.setLoadingVisible(true);
			SoundLoadTask task = new SoundLoadTask();
			
			DictBoxUtils.executeParallel(task, new String[]{word, lang, autoPlay ? "true" : "false", offline ? "true" : "false"});
		}
		}
		catch (Exception e){
			
		}
		
	}
	
	private void setLoadingVisible(boolean visible){
		if (visible) {
			soundProgressBar.setVisibility(View.VISIBLE);
			playSoundButton.setVisibility(View.GONE);
		}
		else{
			soundProgressBar.setVisibility(View.GONE);
			playSoundButton.setVisibility(View.VISIBLE);
			
		}
	}

	/**
	 * Flips the word's bookmark state, saves the list, then refreshes the icon from the stored
	 * state.
	 */
	private void toggleBookmark(){

		if (WordListStore.getInstance().bookmarks.containsWord(word)){
			
			WordListStore.getInstance().bookmarks.removeWord(word);
			WordListStore.getInstance().bookmarks.save(true);
			
			
			updateBookmarkIcon();
		}
		else{
			
			WordListStore.getInstance().bookmarks.addWord(word);
			WordListStore.getInstance().bookmarks.save(true);
			
			updateBookmarkIcon();
		}
	
	}
	
	private void updateBookmarkIcon(){
		// An empty word leaves the icon as it was.
		if (word.length() > 0){
			
		
		if (WordListStore.getInstance().bookmarks.containsWord(word)){
			bookmarkButton.setImageResource(R.drawable.ic_action_star_10);
		}
		else{
			bookmarkButton.setImageResource(R.drawable.ic_action_star_0_dark);
		}
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterClipListener();
		// Must come after unregistering: getClipListener would otherwise build a new listener and
		// the registered one would not be removed.
		clipListener = null;
	}
	
	ImageButton openAppButton;

	/**
	 * Runs loadSound in the background and onSoundReady on the main thread. Fields are filled from
	 * the string parameters in word, lang, autoPlay, notifyOnly order.
	 */
	public class SoundLoadTask extends AsyncTask {

		boolean autoPlay;
		String lang;
		volatile String word;
		int soundId;
		boolean notifyOnly;

		@Override
		protected Object doInBackground(Object[] params) {
			return loadSound((String[])params);
		}

		@Override
		protected void onPostExecute(Object soundFile) {
			onSoundReady((File)soundFile);
		}

		protected File loadSound(String... params) {
			word = params[0];
			this.lang = params[1];
			this.autoPlay = Boolean.parseBoolean(params[2]);
			this.notifyOnly = Boolean.parseBoolean(params[3]);

			String path = getSoundPath(this.lang);
			File baseFolder = new File(path);
			baseFolder.mkdirs();
			final File soundFile = new File(path + "/" + word);
			// Rejects words that would resolve outside the language folder, e.g. "../fr/x";
			// returning null makes onSoundReady skip playback.
			if (!isInsideFolder(baseFolder, soundFile))
				return null;


			// download the file if it doesn't exist yet
			if (!soundFile.exists()) {

				// Files already on disk are reused; the network is used only for words not yet
				// cached.
				String generalRawUrl = null;
				List<String> listUrls = new ArrayList();

				try {
					// fetch general url and language url
					String rawUrl = DictBoxApp.getSettingsJson().getJSONObject("general-sound-url-and-langs").getString("url");

					if (rawUrl != null)
						generalRawUrl = rawUrl;

					// A language-specific URL list from the stored app config takes priority over
					// the general URL from the settings JSON.
					JSONArray array = DictBoxApp.getPreferences().getJSONObject(Config.appConfigKey).getJSONObject("sound_urls_and_langs").getJSONArray(this.lang);
					for (int i = 0; i < array.length(); i++)
						listUrls.add(array.getString(i));

				} catch (Exception e) {

				}

				// Example: a general URL with __LANG__ and lang "en" becomes one URL with "en" in
				// that place.
				if (listUrls.size() == 0 && generalRawUrl != null)
					listUrls.add(generalRawUrl.replace("__LANG__", this.lang));

				for (int i = 0; i < listUrls.size(); i++) {
					String rawUrl = listUrls.get(i);
					try {
						// The word is URL-encoded before it replaces __WORD__, so spaces and
						// symbols are safe inside the URL.
						String urlString = rawUrl.replace("__WORD__", Uri.encode(word));
						downloadFile(new URL(urlString), soundFile, 5000, 5000);

						// A nonzero load status deletes the file, so the next request downloads it
						// again.
						soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){

							@Override
							public void onLoadComplete(SoundPool soundPool,
									int soundId, int status) {
								if (status != 0)
									soundFile.delete();
							}});

						// load soundPool
						soundPool.load(soundFile.getAbsolutePath(), 1);


						// Stops at the first URL that downloads without an exception; a failure
						// moves on to the next URL.
						break;
					} catch (Exception e) {
						// try the next url if any error happens
						if (i < listUrls.size() - 1)
							continue;
						else
							break;
					}
				}
			}

			// download if tryings are failed
			if (!soundFile.exists()) {
				try {
					// Last attempt uses the general config from the stored app config with shorter
					// 3 s timeouts; errors are only printed.
					JSONObject generalSoundConfig = DictBoxApp.getPreferences().getJSONObject(Config.appConfigKey).getJSONObject("general-sound-url-and-langs");
					String urlString = (String)generalSoundConfig.get("url");

					urlString = urlString.replace("__LANG__", this.lang).replace("__WORD__",
							Uri.encode(word));
					downloadFile(new URL(urlString), soundFile, 3000, 3000);




				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Returns the file even if it was never created; onSoundReady checks that it exists.
			return soundFile;
		}

		private boolean isInsideFolder(File folder, File file) {
			try {
				String base = folder.getCanonicalPath();
				String target = file.getCanonicalPath();
				// Appending the separator keeps a sibling like "sounds/enx" from matching base
				// "sounds/en".
				return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
			} catch (IOException e) {
				return false;
			}
		}

		protected void onSoundReady(File soundFile) {
			super.onPostExecute(soundFile);

			// Returns before hiding the progress bar when no language was set.
			if (this.lang == null)
				return;

			if (soundFile != null && soundFile.exists()) {
				if (autoPlay) {
					// Replaces the pool's single load listener so this task's sound plays once its
					// load finishes.
					soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){

						@Override
						public void onLoadComplete(SoundPool soundPool,
								int soundId, int status) {
							// Plays at full volume on both channels, priority 1, no loop, normal
							// rate.
							soundPool.play(SoundLoadTask.this.soundId, 1, 1, 1, 0, 1);;


						}});


					this.soundId = soundPool.load(soundFile.getAbsolutePath(), 1);
				}
			} else {
				if (autoPlay) {
				}

			}

			if (autoPlay && this.notifyOnly){
			}

			setLoadingVisible(false);
		}
	}
	
	public class MeaningWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			boolean responsed = false;
			
			if (url.indexOf("bword://") >= 0){
				word = Uri.decode(url.replace("bword://", ""));
				
				String removeCharArray[] = new String[]{".",",","?","'","\"",";",":","!","|","/"};
				for (int i = 0; i < removeCharArray.length; i++){
					String removeChar = removeCharArray[i];
					word = word.replace(removeChar, "");
				}
				
				
				if (wordEditText != null)
					wordEditText.setText(word);
				// Link lookups are not saved to history.
				search(false,false, false, false);
				
				
				responsed = true;
			}
			else if (url.contains("dbevent://")) {
				String[] parts =  url.replace("dbevent://", "").split("&");
				String event = parts[0];
				String values = null;
				if (parts.length > 1)
					values = parts[1];
				
				if (event.equals("onDictSpeakerClicked"))
					onDictSpeakerClicked(meaningsWebView, values);
				
				if (event.equals("webview_onWLinkClicked"))
					onWordLinkClicked(meaningsWebView, values);
				
				if (event.equals("onMeaningLoaded"))
					resetScroll(meaningsWebView, values);
				
				if (event.equals("webview_onExSpeakerClicked"))
					onExampleSpeakerClicked(meaningsWebView, values);
				
				
				responsed = true;
			}
			else {
				responsed = super.shouldOverrideUrlLoading(view, url);
			}

			return responsed;
		}
		
		/**
		 * Runs the lookup 500 ms later on the main thread's handler and skips it if lastLoadTime
		 * is set and less than a second old.
		 */
		public void onWordLinkClicked(WebView webView, String info){
			// ignore clicks that come within a second of the previous one
			Date currentTime = new Date();
			long dif = 0;
			if (lastEventTime != null)
				dif = currentTime.getTime() - lastEventTime.getTime();
			
			boolean ignored = lastEventTime != null && Math.abs(dif) < 1000;
			lastEventTime = new Date();
			
			if (ignored)
				return;
			
			
			final String jsonStr = info;
			new Handler().postDelayed(new Runnable() {
				  public void run() {
					  
					  
					  
						if (lastLoadTime != null){
							
							Date currentTime = new Date();
							long dif = currentTime.getTime() - lastLoadTime.getTime();
							Log.v("", "diff: " + dif);
							
							if (Math.abs(dif) < 1000){
								return;
							}
						}

					  
					  List<String> listParams = new ArrayList();
					  
						String decodedString = Uri.decode(jsonStr);
						try {
							final JSONArray jsonArray = new JSONArray(decodedString);
							for (int i = 0; i < jsonArray.length(); i++) {
								String param = jsonArray.optString(i);
								if (param != null)
									listParams.add(param);
							}
						} catch (Exception e) {
							Log.v("", "exc: " + e.toString());
						}

					  // The link is the second entry of the decoded JSON array, so the payload
					  // needs at least two entries.
					  String link = listParams.get(1);
					  String charsToDelete = ".,?'\";:!|/";
					  
						// Strips these characters only from both ends, e.g. "word." becomes "word"
						// but "o'clock" keeps its apostrophe.
						String rand = StringUtils.strip(link, charsToDelete);
						word = rand;
						
						if (wordEditText != null)
							wordEditText.setText(word);
						search(true, false, false, false);
					  
				  }
				}, 500);
		}
		/**
		 * Plays the current popup word, not text from the example, using the language given in the
		 * JSON payload.
		 */
		public void onExampleSpeakerClicked(WebView webView, String info){
			
			final String jsonStr = info;

			String lang = null;
			String decodedString = Uri.decode(jsonStr);
			try {
				final JSONObject jobject = new JSONObject(decodedString);
				lang = jobject.optString("lang");
			} catch (Exception e) {
				// lang stays null, and nothing plays, only when the payload fails to parse.
				Log.v("", "exc: " + e.toString());
			}
			if (lang != null) {
				playWord(word, lang, true, false);
			}
		}
		
		public void onDictSpeakerClicked(WebView webView, String dictId){
			String word = SmartSearchService.this.word;
			
			String lang = null;

			// The event value is a dictionary identifier but is looked up by name.
			DictionaryBase dict = DictionaryManager.getInstance().findByName(dictId);
			if (dict != null) {
				lang = dict.sourceLanguage;
				// A dictionary with no source language passes null, so playWord detects the
				// language and the offline flag is true.
				playWord(word, lang, true, dict.sourceLanguage == null);
			}
		}
		
		@Override
		public void onPageFinished(final WebView webView, String url) {
			super.onPageFinished(webView, url);
			
			
			if (webView == meaningsWebView ){
				
				// Only the flashcard page counts as ready; finishing any other URL clears
				// pageLoaded so the next search reloads the page.
				if (url.equals(SmartSearchService.this.getFlashcardUrl())){
					pageLoaded = true;
					
					showMeanings(meanings, meaningsHtml, meaningsWebView, word, false);
				
				}
				else{
					pageLoaded = false;
				}
			}
		}
	}
}
