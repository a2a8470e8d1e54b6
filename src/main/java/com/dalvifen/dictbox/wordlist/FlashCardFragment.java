/*
 * One page of a flash card pager: it shows a word with either a card image or its dictionary
 * meanings in a WebView, plus sound and bookmark buttons. The side shown comes from the
 * application-wide DictBoxApp.wordHidden flag, so flipping one card changes the side that every
 * card starts on. The WebView loads a local page, and when that page finishes, onPageFinished
 * calls switchView to apply the current side. Meanings are looked up in a background
 * MeaningLoadTask and stored as a javascript call in meaningScript. That call is pushed into the
 * page by whichever finishes last, the lookup or enterMeaningMode. The host must be a
 * FlashCardActivity, which is asked to suspend auto-slide while the meaning view is touched or an
 * image downloads.
 */
package com.dalvifen.dictbox.wordlist;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.DictionaryManager;
import com.dalvifen.dictbox.DownloadManager;
import com.dalvifen.dictbox.ImageCache;
import com.dalvifen.dictbox.NullDictionary;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.DictMeaning;
import com.dalvifen.dictbox.WordListStore;
import com.dalvifen.dictbox.activity.FlashCardActivity;
import com.dalvifen.dictbox.model.SearchQuery;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FlashCardFragment extends Fragment implements View.OnClickListener, NullDictionary.LookupCallback {

    /**
     * Set by the caller before the view is created; every lookup, image and sound request uses it.
     */
    public String word;
    /**
     * Only passed on to the bookmark dialog.
     */
    public int position;
    ImageView flashCardImage;
    ImageView soundImage;
    ProgressBar soundProgress;
    WebView meaningView;
    ViewGroup rootView;
    /**
     * Kept so onDestroy can cancel it and so a manual flip can tell whether a lookup was already
     * started.
     */
    MeaningLoadTask meaningTask;
    /**
     * Holds the id of the last tapped sound request; onMessageEvent compares it with
     * SearchQuery.id to decide whether the reply belongs to this card's spinner.
     */
    long soundRequestTime;
    LayoutInflater inflater;
    TextView changeImageView;
    ImageCache imageCache = new ImageCache();
    ImageView bookmarkImage;
	String logTag = "FlashCardFragment";
	boolean loaded = false;
	/**
	 * Set by enterMeaningMode; finishLoading injects content only after this is true, and
	 * otherwise leaves it for enterMeaningMode to inject.
	 */
	boolean flashCardMode = false;
    /**
     * Stays empty until loadMeaningContent runs; enterMeaningMode treats the empty string as
     * content not ready yet.
     */
    String meaningScript = "";
	/**
	 * Read once for each fragment instance; buildMeaningHtml fills a copy of it for every
	 * dictionary result.
	 */
	String template = DictBoxUtils.readAssetText("js/meaning_template_flashcard.html");

    public FlashCardFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    void loadImage(){
        // The file is checked and decoded directly; if the file is missing the image view keeps
        // whatever it showed before.
        String outPath = imageCache.getImagePath(word);
        File outFile = new File(outPath);

        if (outFile.exists()){
			Bitmap bitmap = BitmapFactory.decodeFile(outFile.getAbsolutePath());
			flashCardImage.setImageBitmap(bitmap);
		}
    }

    private boolean isWordHidden(){
         return DictBoxApp.getInstance().wordHidden;
    }

    private void toggleWordHidden(){
        // The flag lives on the application object, so a flip outlasts this fragment and is seen
        // by the other cards.
        boolean currentHidden = DictBoxApp.getInstance().wordHidden;
        DictBoxApp.getInstance().wordHidden = !currentHidden;
     }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.inflater = inflater;
        rootView = (ViewGroup) inflater.inflate(
                R.layout.flashcard_adapter, container, false);


        flashCardImage = (ImageView) rootView
                .findViewById(R.id.imgViewFlashCard);
        flashCardImage.setOnClickListener(this);
        soundImage = (ImageView) rootView.findViewById(R.id.imgSound);
        soundImage.setOnClickListener(this);
        soundProgress = (ProgressBar) rootView.findViewById(R.id.soundProgressBar);

        bookmarkImage = (ImageView) rootView.findViewById(R.id.imgBookMark);
        bookmarkImage.setOnClickListener(this);
        // This has to follow the bookmarkImage lookup because updateBookmarkIcon writes to that
        // view; with a null or empty word the icon is left unset.
        updateBookmarkIcon();

        meaningView = (WebView) rootView.findViewById(R.id.webViewMeaning);
        meaningView.setWebChromeClient(new WebChromeClient());
        meaningView.getSettings().setAllowFileAccess(true);
        meaningView.setWebViewClient(new MeaningWebViewClient());


        meaningView.getSettings().setJavaScriptEnabled(true);
        
        meaningView.setOnTouchListener(new View.OnTouchListener() {
        	
            @SuppressLint("ClickableViewAccessibility") @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Down suspends auto-slide and up resumes it, so the pager does not advance while
                // the user reads or scrolls meanings.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    	setTouchState(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    	setTouchState(false);
                        break;
                }

                // Returning false leaves the event to the WebView, so scrolling and taps inside
                // the page still work.
                return false; 
            }
         }
        );
        
        // Loading this page is what triggers onPageFinished and with it the first switchView call
        // for this card.
        meaningView.loadUrl("file:///android_asset/js/meaning_flashcard.html");
        
        TextView wordTextView = (TextView) rootView.findViewById(R.id.tv_Word);
        wordTextView.setText(word);

        FlashCardActivity activity = (FlashCardActivity) getActivity();

        if (activity != null){
            // hideWord is an int; any value above zero hides the word text.
            if (activity.hideWord > 0){
                wordTextView.setVisibility(View.GONE);
            }else {
                wordTextView.setVisibility(View.VISIBLE);
            }
        }
        changeImageView = (TextView) rootView.findViewById(R.id.tvChangeImage);
        if (activity != null){
            // The change-image link shows only when auto-play is off and the image side is
            // showing.
            if (activity.getAutoPlay()){
                changeImageView.setVisibility(View.GONE);
            }else {
                if (isWordHidden()) {
                    changeImageView.setVisibility(View.VISIBLE);
                }else{
                    changeImageView.setVisibility(View.GONE);
                }
            }
        }

        changeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlashCardActivity activity = (FlashCardActivity) getActivity();
                if (activity != null){
                    activity.openOnlineImages(word);
                }
            }
        });

        return rootView;
    }
    
    private void setTouchState(boolean state){
    	FlashCardActivity activity = (FlashCardActivity) getActivity();
        if (activity != null){
        	activity.setAutoSlideSuspended(state);
        }
    }
    
   private void updateBookmarkIcon(){
      if (word != null && word.length() > 0){
         if (WordListStore.getInstance().bookmarks.containsWord(word)){
             bookmarkImage.setImageResource(R.drawable.ic_action_tick_green);
         }else{
        	   bookmarkImage.setImageResource(R.drawable.ic_action_tick_blue);
         }
      }
   }
   
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
    
    /**
     * hiddenWord true shows the image side and fetches the image, false shows the meaning side;
     * force (a flip by hand) also starts the meaning lookup.
     */
    public void switchView(boolean hiddenWord, boolean force){
    	
    	// With hiddenWord set, force makes no difference: both branches hide the meaning and show
    	// the image, which is loaded from cache or downloaded.
    	if (hiddenWord){
    		if (force){
				if (meaningView != null){
					meaningView.setVisibility(View.GONE);
				}
	    		if (flashCardImage != null){
	    			flashCardImage.setVisibility(View.VISIBLE);
					showCardImage();
	    		}
    		}else{
				if (meaningView != null){
					meaningView.setVisibility(View.GONE);
				}
            	if (flashCardImage != null){
	    			flashCardImage.setVisibility(View.VISIBLE);
					showCardImage();
	    		}
    		}
    		
    	}else{
    		// Both meaning-side branches switch the views and enter meaning mode; only a forced
    		// flip may also start a lookup.
    		if (force){
    			if (flashCardImage != null){
	    			flashCardImage.setVisibility(View.GONE);
	    		}
				if (meaningView != null){
					meaningView.setVisibility(View.VISIBLE);
					enterMeaningMode();
				}
				// A card turned over by hand may not have looked up its meaning yet.
				if (meaningTask == null){
					meaningTask = new MeaningLoadTask();
					meaningTask.execute(new String[]{""});
				}

            }else{
				if (flashCardImage != null){
					flashCardImage.setVisibility(View.GONE);
				}
				if (meaningView != null){
					meaningView.setVisibility(View.VISIBLE);
					enterMeaningMode();
				}
            }
    		
    	}
    }
    
    private void enterMeaningMode(){
    	// flashCardMode is set even when no meaning is ready yet, so a lookup that finishes later
    	// knows it can inject at once.
    	meaningView.loadUrl("javascript:setFlashCardMode()");
    	flashCardMode = true;
    	
    	// If the lookup already finished, the loading indicator is hidden and the stored call is
    	// run now; otherwise finishLoading does this.
    	if (!meaningScript.equals("")){
    		String jscall = String.format("javascript:hideFlashCardIndicator('%s');", "img-loading");
			meaningView.loadUrl(jscall);
    		meaningView.loadUrl(meaningScript);
    	}
    }
    
    /**
     * Only results whose dictionary reports isEnabled() as false are added. Each becomes a copy of
     * the template with the four placeholders filled in, appended in result order, and an empty
     * result list gives "". The entry's own result.word fills __DICT_WORD__.
     */
    public String buildMeaningHtml(List<DictMeaning> results, String word){
    	String html = "";

        for (DictMeaning result : results) {
        	if (result.dict.isEnabled() == false){
        		Document doc = Jsoup.parse(result.toHtml());
        		Elements images = doc.select("img");
        		// Keep only images whose class starts with "db"
        		for (Element element : images) {
        			// Example: class "db-audio" is kept, while "img db" is removed because "db"
        			// starts at index 4, and an image with no class is removed too.
        			if (element.attr("class") != null && element.attr("class").indexOf("db") == 0){	
					}else{
						element.remove();
					}
				}
                // Jsoup wraps the parsed fragment in html, head and body, and doc.html() returns
                // those wrappers as well as the meaning.
                String innerHtml = doc.html();
        		String cardHtml = template.replace("__DICT_ID__", result.dict.getDictId());
        		cardHtml = cardHtml.replace("__DICT_NAME__", result.dict.getDictName());
        		cardHtml = cardHtml.replace("__DICT_WORD__", result.word);
        		cardHtml = cardHtml.replace("__DICT_MEANING__", innerHtml);
                html +=  cardHtml;
        	}
        }
    	return html;
    }
    
    void loadMeaningContent(){
    	// Runs on the MeaningLoadTask background thread, so the dictionary search stays off the
    	// main thread.
    	List<DictMeaning> results = DictionaryManager.getInstance().searchEntries(word, false);
        String meaningHtml = buildMeaningHtml(results, word);
        // Escaping lets the html sit inside a single-quoted JavaScript string; for example it's
        // becomes it\'s, and line breaks become \n, so they do not end the argument early.
        meaningHtml = StringEscapeUtils.escapeEcmaScript(meaningHtml);
    	meaningScript =  String.format("javascript:setMeaningContent('%s','%s');", meaningHtml, "");
	}

	public class MeaningWebViewClient extends WebViewClient {
        @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	Log.d(logTag, "shouldOverrideUrlLoading " + url);
			// Returning false lets the WebView load every url itself; the url is only logged.
			return false;
		}

        @Override
		public void onPageFinished(WebView view, String url) 
		{
			super.onPageFinished(view, url);
            // Only the flashcard page applies the current side, with force false, so this path
            // never starts a lookup.
            if (url.contains("meaning_flashcard.html")){
                boolean hiddenWord = isWordHidden();
                switchView(hiddenWord, false);
            }
		}
     }
    
    /**
     * The String parameter and result carry nothing; the real output is written to meaningScript
     * through loadMeaningContent.
     */
    private class MeaningLoadTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return loadMeaningInBackground(params);
		}
		@Override
		protected void onPostExecute(String result) {
			finishLoading(result);
		}
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the lookup; meaningView may still be null, and in
            // that case no indicator is shown.
            String jscall = String.format("javascript:showFlashCardIndicator('%s');", "img-loading");
            if (meaningView != null){
    			meaningView.loadUrl(jscall);
    		}
        }
		
		protected String loadMeaningInBackground(String... params) {
			loadMeaningContent();
			return "";
		}
		
		protected void finishLoading(String content) {
    		// If meaning mode is not on yet, the content stays in meaningScript until
    		// enterMeaningMode injects it.
    		if (flashCardMode){
    			String jscall = String.format("javascript:hideFlashCardIndicator('%s');", "img-loading");
    			if (meaningView != null){
	    			meaningView.loadUrl(jscall);
	    			meaningView.loadUrl(meaningScript);
    			}
    		}
		}
	}


    @Override
    public void onLookupResultDetailed(NullDictionary dictionary, String headword, Object objInform, boolean isWordLookup) {

    }

    @Override
    public void onLookupResult(NullDictionary dictionary, String headword) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Each time the card becomes visible on the meaning side a new lookup starts and replaces
        // meaningTask; the pronunciation is requested on either side.
        if (isVisibleToUser){
            if (isWordHidden() == false) {
                meaningTask = new MeaningLoadTask();
                meaningTask.execute(new String[]{""});
            }
            requestSound();

        }
    }

    /**
     * Runs when the image download finishes: shows it and resumes auto-slide paused in showCardImage.
     */
    NullDictionary.LookupCallback imageListener = new NullDictionary.LookupCallback() {
        @Override
        public void onLookupResult(NullDictionary dict, String headword) {

        }

        @Override
        public void onLookupResultDetailed(
                NullDictionary dict,
                String headword,
                Object obj,
                boolean isGotDetails
        ) {
            // If the download produced no file, loadImage leaves the view unchanged; auto-slide is
            // resumed in either case.
            loadImage();

            setTouchState(false);
        }
    };

    /**
     * Loads or downloads the card image; auto-slide is suspended while downloading.
     */
    private void showCardImage(){
        // A cached image is shown at once; otherwise auto-slide is suspended until imageListener
        // reports back.
        if (imageCache.hasImage(word)){
            loadImage();
        }else{
            setTouchState(true);
            imageCache.downloadImage(word, imageListener);
        }
    }

    private void requestSound(){
		// Unlike the sound button, this plays with id 0 and shows no spinner, and does nothing
		// when no language is found for the word.
		if (DictionaryManager.getInstance().findWordLanguage(word) != null){
			DownloadManager.getInstance().playWord(word, false, 0L);
		}
    }

    @Override
	public void onDestroy(){
		super.onDestroy();
        // Pausing has to come before meaningView is cleared, because pauseWebView does nothing
        // when meaningView is null.
        pauseWebView();
		meaningView = null;
		imageListener = null;
		if (meaningTask != null){
			meaningTask.cancel(true);
		}
	}
	
	// Calls WebView.onPause() through reflection
	private void pauseWebView(){
		if (meaningView != null){
            try {
                @SuppressWarnings("rawtypes")
                Class webViewClass = Class.forName("android.webkit.WebView");
                java.lang.reflect.Method method = webViewClass.getMethod("onPause", (Class[]) null);
                method.invoke(meaningView, (Object[]) null);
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


	@Override
	public void onClick(View v) {

        if (v.getId() == R.id.imgViewFlashCard){
            // The shared flag is flipped first and then read back, so a forced switch to the
            // meaning side starts a lookup if none has run.
            toggleWordHidden();
            switchView(isWordHidden(), true);
        }

        if (v.getId() == R.id.imgSound){
            // When no language is found for the word, the activity is asked to show its
            // pronunciation dialog instead of playing.
            if (DictionaryManager.getInstance().findWordLanguage(word) == null){
                FlashCardActivity activity = (FlashCardActivity) getActivity();
                if (activity != null){
                    activity.showPronunciationDialog(word);
                }
            }else{
                // The icon is replaced by a spinner until onMessageEvent receives a SearchQuery
                // carrying this request's id.
                if (soundImage != null && soundProgress != null) {
                    soundImage.setVisibility(View.GONE);
                    soundProgress.setVisibility(View.VISIBLE);
                }
                soundRequestTime = System.currentTimeMillis();
                DownloadManager.getInstance().playWord(word, false, soundRequestTime);
            }
        }

       if (v.getId() == R.id.imgBookMark){

          DictBoxApp.getInstance().backupInProgress = true;

           FlashCardActivity activity = (FlashCardActivity) getActivity();
          if (activity != null){
              activity.showBookmarkDialog(position, word);
          }
       }
       
	}

    @Override
    public void onStart() {
        super.onStart();
        // Registration is limited to the span between onStart and onStop, so events posted while
        // the fragment is stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SearchQuery searchQuery) {
        // Example: if the tap stored 5000, only a SearchQuery whose id is 5000 restores the icon;
        // replies carrying other ids leave the spinner showing.
        if (soundRequestTime == searchQuery.id){
            if (soundImage != null && soundProgress != null) {
                soundImage.setVisibility(View.VISIBLE);
                soundProgress.setVisibility(View.GONE);
            }
        }
    }
}
