/*
 * Lets the user pick the source or target language for translation from a list that shows up to
 * four recent choices above every supported language, sorted. The two radio buttons switch which
 * side is being edited by rebuilding the adapter. A tap on a language updates that side's recent
 * list and saves it, saves the pair under GTSource and GTTarget, and marks the screen changed.
 * Leaving through Back or Up then returns RESULT_OK with change_languages set to true. All values
 * go through DictBoxApp's shared preferences object and are saved right after each write.
 */
package com.dalvifen.dictbox.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvifen.dictbox.BannerAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.model.Language;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class LanguageActivity extends BannerAdActivity implements ListView.OnItemClickListener {
	/**
	 * Supported codes, also used to check the device locale and to build the All languages
	 * section; the two Chinese entries carry region suffixes, so a plain locale language such as
	 * zh never matches them.
	 */
	private static String[] languageCodes={"af","ar","az","be","bg","bn","bs","ca","ceb","cs","cy","da","de","el","en","eo","es","et","eu","fa","fi","fr","ga","gl","gu","ha","hi","hmn","hr","ht","hu","hy","id","ig","is","it","iw","ja","jw","ka","kk","km","kn","ko","ku","la","lo","lt","lv","mg","mi","mk","ml","mn","mr","ms","mt","my","ne","nl","no","ny","pa","pl","pt","ps","ro","ru","si","sk","sl","so","sq","sr","st","su","sv","sw","ta","te","tg","th","tl","tr","uk","ur","uz","vi","yi","yo","zh_CN","zh_TW","zu"};
	/**
	 * Returns the static array itself, so a caller that changes it changes this screen's list too.
	 */
	public static String[] getLanguageCodes(){ return languageCodes; }
	
	RadioButton sourceRadio;
	RadioButton targetRadio;
	/**
	 * Which side a tap edits; it starts true, so onCreate always opens on the source side.
	 */
	boolean sourceMode = true;
	String sourceLanguage = "";
	String targetLanguage = "";
	/**
	 * Set by any language tap and checked by onBackPressed to decide whether to report a change.
	 */
	boolean languageChanged;

    /**
     * Most recent first; addRecentSource and addRecentTarget cap each list at four and persist it
     * as a JSON array.
     */
    List<String> recentSourceLanguages;
    List<String> recentTargetLanguages;
    
	ListView languageList;
	LanguageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_language);
		
		languageChanged = false;
		languageList = (ListView) findViewById(R.id.listLanguage);
		
		ImageView btnClose = (ImageView) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LanguageActivity.this.finish();
			}
		});
		
		sourceRadio = (RadioButton) findViewById(R.id.radioSource);
		targetRadio = (RadioButton) findViewById(R.id.radioTarget);
		if(sourceMode)
			sourceRadio.setChecked(true);
		else
			targetRadio.setChecked(true);
		
		sourceRadio.setOnClickListener(radioListener);
		targetRadio.setOnClickListener(radioListener);

		// If reading fails, both fall back to empty and are replaced by the defaults below.
		try {
			sourceLanguage = DictBoxApp.getPreferences().optString("GTSource");
			targetLanguage = DictBoxApp.getPreferences().optString("GTTarget");
		} catch (Exception e) {
			e.printStackTrace();
			sourceLanguage = "";
			targetLanguage = "";
		}
		
		if(sourceLanguage.equals("")) {
			sourceLanguage = "en";
		}
		// The target defaults to the device language when it is supported and not English,
		// otherwise to Spanish: a de locale gives de, while en or zh gives es.
		if(targetLanguage.equals("")) {
			String defaultLang = Locale.getDefault().getLanguage();
			if(defaultLang.equals("en") || !Arrays.asList(languageCodes).contains(defaultLang)) {
				targetLanguage = "es";
			} else {
				targetLanguage = defaultLang;
			}
		}
		
		// Order matters: the recent lists must be loaded before the current pair is pushed to
		// their fronts, and both must exist before the adapter copies them.
		loadRecentLanguages();
		// These calls also save both recent lists right away, even when the user taps nothing.
		addRecentSource(sourceLanguage);
		addRecentTarget(targetLanguage);
		if(sourceMode){
			adapter = new LanguageAdapter(true);
			languageList.setAdapter(adapter);
		}
		else{
			adapter = new LanguageAdapter(false);
			languageList.setAdapter(adapter);
		}
		languageList.setOnItemClickListener(this);
	}

	@Override
	public void onBackPressed() {
		
		// Only a language tap sets languageChanged; the close button calls finish() directly and
		// so sets no result.
		if(languageChanged){
			finishWithChange();
		}
		else{
			super.onBackPressed();
		}
		
	}
	
	
	/**
	 * The result only signals a change; the pair itself is already saved in preferences by the
	 * time this runs.
	 */
	public void finishWithChange(){
		Intent intent = new Intent();
		intent.putExtra("change_languages", true);
	    setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}
	
	/**
	 * Stored arrays are copied into fresh lists; an empty or unreadable array yields fixed
	 * four-language defaults, whose first entry differs per side (en for source, es for target).
	 */
	public void loadRecentLanguages(){
		
		recentSourceLanguages = new ArrayList<String>();
		JSONArray sourceObjects = loadRecentSourceArray ();
		for (int i = 0; i < sourceObjects.length(); i++) {
			String language = sourceObjects.optString(i);
			recentSourceLanguages.add(language);
		}
		if(recentSourceLanguages.size()==0){
			recentSourceLanguages.add("en");	
			recentSourceLanguages.add("es");	
			recentSourceLanguages.add("fr");	
			recentSourceLanguages.add("vi");	
		}
		
		recentTargetLanguages = new ArrayList<String>();
		JSONArray targetObjects = loadRecentTargetArray ();
		for (int i = 0; i < targetObjects.length(); i++) {
			String language = targetObjects.optString(i);
			recentTargetLanguages.add(language);
		}
		if(recentTargetLanguages.size()==0){
			recentTargetLanguages.add("es");
			recentTargetLanguages.add("en");
			recentTargetLanguages.add("fr");
			recentTargetLanguages.add("vi");
		}
		
	}
	
	/**
	 * Writes the whole list under lang-source-recent, replacing the previous array, then persists
	 * preferences; failures are only logged.
	 */
	public void saveRecentSourceLanguages() {
		JSONArray array = new JSONArray();
		for (int i = 0; i < recentSourceLanguages.size(); i++) {
			array.put(recentSourceLanguages.get(i));
		}
		
		try {
			DictBoxApp.getPreferences().put("lang-source-recent", array);
			DictBoxApp.savePreferences() ;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void saveRecentTargetLanguages() {
		JSONArray array = new JSONArray();
		for (int i = 0; i < recentTargetLanguages.size(); i++) {
			array.put(recentTargetLanguages.get(i));
		}
		
		try {
			DictBoxApp.getPreferences().put("lang-target-recent", array);
			DictBoxApp.savePreferences() ;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * When the lookup throws, for example because the key was never saved, an empty array is
	 * returned, which loadRecentLanguages turns into defaults.
	 */
	public JSONArray loadRecentSourceArray () {
		JSONArray retValue = null;
		
		try {
			retValue = DictBoxApp.getPreferences().getJSONArray("lang-source-recent");
		} catch (Exception e) {
			e.printStackTrace();
			retValue = new JSONArray();
		}
		
		
		return retValue;
	}
	
	public JSONArray loadRecentTargetArray () {
		JSONArray retValue = null;
		
		try {
			retValue = DictBoxApp.getPreferences().getJSONArray("lang-target-recent");
		} catch (Exception e) {
			e.printStackTrace();
			retValue = new JSONArray();
		}
		
		return retValue;
	}
	
	
	/**
	 * Moves the language to the front without duplicating it, trims the list to four and saves it.
	 * With [en, es, fr, vi], adding de gives [de, en, es, fr]; adding fr gives [fr, en, es, vi].
	 */
	private void addRecentSource(String language) {
		if(recentSourceLanguages.contains(language)) {
			recentSourceLanguages.remove(language);
		}
		
		recentSourceLanguages.add(0, language);
		if(recentSourceLanguages.size() > 4) {
			recentSourceLanguages.remove(recentSourceLanguages.size() - 1);
		}
		saveRecentSourceLanguages();
	}
	
	/**
	 * Same move-to-front, four-entry cap and save as addRecentSource, applied to the target list.
	 */
	private void addRecentTarget(String language) {
		if(recentTargetLanguages.contains(language)) {
			recentTargetLanguages.remove(language);
		}
		
		recentTargetLanguages.add(0, language);
		if(recentTargetLanguages.size() > 4) {
			recentTargetLanguages.remove(recentTargetLanguages.size() - 1);
		}
		saveRecentTargetLanguages();
	}
	
	/**
	 * Only a checked button changes the mode, but the adapter is rebuilt on every click, so the
	 * recent section always matches the current mode.
	 */
	View.OnClickListener radioListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Is the view now checked?
            boolean checked = ((RadioButton) v).isChecked();
            
            // Check which radio button was clicked
            switch(v.getId()) {
                case R.id.radioSource:
                    if (checked)
                   	 sourceMode = true;
                    updateAdapter();
                    break;
                case R.id.radioTarget:
                    if (checked)
                    	sourceMode = false;
                    updateAdapter();
                    break;
            }
        }
    };

    /**
     * Wraps each code in a Language and keeps the input order; sorting is left to the caller.
     */
    private List<Language> toLanguageItems(List<String> codes) {
    	List<Language> list = new ArrayList<Language>();
    	for(int i = 0; i < codes.size(); i++) {
    		list.add(new Language(codes.get(i)));
    	}
    	return list;
    }
    
    /**
     * Rows are a Recent languages header, the current side's recent codes, an All languages
     * header, then every supported code sorted by Language's natural order. Header rows carry the
     * code view_header, so the code alone tells the two row kinds apart.
     */
    private class LanguageAdapter extends BaseAdapter {

        private List<Language> items = new ArrayList<Language>();
        LayoutInflater inflater;
        /**
         * Fixed at construction; it picks which recent list fills the section, while the tick mark
         * in getView reads the activity's sourceMode instead.
         */
        boolean sourceMode;

        public LanguageAdapter(boolean sourceMode) {
        	this.sourceMode = sourceMode;
            items.add(new Language("view_header", "Recent languages"));
            
            if(sourceMode) {
            	items.addAll(toLanguageItems(recentSourceLanguages));
            } else {
            	items.addAll(toLanguageItems(recentTargetLanguages));
            }
            
            items.add(new Language("view_header", "All languages"));
            List<Language> languages = toLanguageItems(Arrays.asList(languageCodes));
            Collections.sort(languages);
            items.addAll(languages);
            inflater = LayoutInflater.from(DictBoxApp.getInstance().getApplicationContext());
        }
        
        /**
         * Rebuilds the same row sequence as the constructor from the current recent lists; the
         * caller must then call notifyDataSetChanged.
         */
        public void reloadItems() {
            items.clear();
            items.add(new Language("view_header", "Recent languages"));
            if(sourceMode) {
            	items.addAll(toLanguageItems(recentSourceLanguages));
            } else {
            	items.addAll(toLanguageItems(recentTargetLanguages));
            }
            items.add(new Language("view_header", "All languages"));
            List<Language> languages = toLanguageItems(Arrays.asList(languageCodes));
            Collections.sort(languages);
            items.addAll(languages);
        }
        
        /**
         * Out-of-range positions give an empty label instead of throwing.
         */
        private String getLabel(int position) {
        	if ( position >= 0 && position < items.size() ) {
    	       return items.get(position).displayName;
        	}
        	return "";
        }
        
        class LanguageItemHolder {
        	TextView nameView;
        	ImageView selectionView;
        	ImageView flagView;
        }
        
        class HeaderHolder {
        	TextView titleView;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the language code rather than the Language, which is why onItemClick casts
            // the item to String.
            return items.get(position).code;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
        	
        	// The adapter reports a single view type, so a recycled view may come from the other
        	// row kind; the holder type stored in the tag is checked, and the row is inflated
        	// afresh when it doesn't match.
        	if (items.get(position).code.equals("view_header")) {
        		HeaderHolder holder;
	        	if(view == null) {
	                view = inflater.inflate(R.layout.listview_item_header, viewGroup, false);
	             	holder = new HeaderHolder();
	             	holder.titleView = (TextView) view.findViewById(R.id.tvTitle);
	                view.setTag(holder);
	            }
	            else {
	            	if (view.getTag() instanceof HeaderHolder == false) {
	            		view = inflater.inflate(R.layout.listview_item_header, viewGroup, false);
		             	holder = new HeaderHolder();
		             	holder.titleView = (TextView) view.findViewById(R.id.tvTitle);
		                view.setTag(holder);
	            	} else {
	            		holder = (HeaderHolder) view.getTag();
	            	}
	            }
	        	holder.titleView.setText(getLabel(position));
        	} else {
	        	LanguageItemHolder holder;
	        	if(view == null) {
	                view = inflater.inflate(R.layout.listview_item_language, viewGroup, false);
	                holder = new LanguageItemHolder();
	                holder.nameView = (TextView) view.findViewById(R.id.txtLangName);
	                holder.selectionView = (ImageView) view.findViewById(R.id.imgSelection);
	                holder.flagView = (ImageView) view.findViewById(R.id.imgFlag);
	                view.setTag(holder);
	            }
	            else {
	            	if (view.getTag() instanceof LanguageItemHolder == false) {
	            		view = inflater.inflate(R.layout.listview_item_language, viewGroup, false);
	                    holder = new LanguageItemHolder();
	                    holder.nameView = (TextView) view.findViewById(R.id.txtLangName);
	                    holder.selectionView = (ImageView) view.findViewById(R.id.imgSelection);
	                    holder.flagView = (ImageView) view.findViewById(R.id.imgFlag);
	                    view.setTag(holder);
	            	} else {
	            		holder = (LanguageItemHolder) view.getTag();
	            	}
	            }
	        	// Reset first because a recycled row may still show the tick from an earlier
	        	// language; then only the row matching the current side's saved language shows it.
	        	holder.selectionView.setVisibility(View.GONE);
	            if(LanguageActivity.this.sourceMode){
					if(items.get(position).code.equals(LanguageActivity.this.sourceLanguage))
					holder.selectionView.setVisibility(View.VISIBLE);
				}
				else{
					if(items.get(position).code.equals(LanguageActivity.this.targetLanguage))
					holder.selectionView.setVisibility(View.VISIBLE);
				}
				holder.nameView.setText(getLabel(position));
				// Flags are read from assets/flags/flag_<code>.png on every bind, e.g.
				// flags/flag_de.png; a missing file gives a null bitmap and the generic app icon
				// is shown.
				String flagName = "flag_" + items.get(position).code + ".png";
				Bitmap flag = loadFlag("flags/" + flagName);
				if(flag != null){
					holder.flagView.setImageBitmap(flag);
				}
				else{
					Log.d("text", "flagName:"+flagName);
					holder.flagView.setImageDrawable(getDrawable(R.drawable.ic_action_android_app));
				}
        	}
			return view;
        }
        
    }

	/**
	 * Used by onItemClick, where a language already in the recent list is left in place instead of
	 * moving to the front.
	 */
	boolean isRecentSource(String language) {
		if (recentSourceLanguages != null) {
			return recentSourceLanguages.contains(language);
		}
		return false;
	}
	
	boolean isRecentTarget(String language) {
		if (recentTargetLanguages != null) {
			return recentTargetLanguages.contains(language);
		}
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		// Position 0 is always the Recent languages header, so it is skipped; the All languages
		// header further down is caught by the view_header check.
		if(sourceMode){
			if(position>0){
				String selectedCode = (String)adapter.getItem(position);
				if(!selectedCode.equals("view_header")) {
					languageChanged = true;
					if(isRecentSource(selectedCode) == false) {
						addRecentSource(selectedCode);
					}
					// Refreshes the rows so a newly added recent code appears; the selected code
					// and saved pair are updated right after.
					reloadAdapter();
					sourceLanguage = selectedCode;
					saveLanguagePair(sourceLanguage,targetLanguage);
				}
			}
		}
		else{
			if(position>0){
				String selectedCode = (String)adapter.getItem(position);
				if(!selectedCode.equals("view_header")) {
					languageChanged = true;
					if(isRecentTarget(selectedCode) == false) {
						addRecentTarget(selectedCode);
					}
					reloadAdapter();
					targetLanguage = selectedCode;
					saveLanguagePair(sourceLanguage,targetLanguage);
				}
			}
		}
		
	}

	/**
	 * Returns null when the asset can't be opened, which getView handles with a fallback icon;
	 * each call decodes the file again.
	 */
	public Bitmap loadFlag(String assetPath){
		Bitmap bitmap = null;
		InputStream input = null;
		AssetManager assetManager = getApplicationContext().getAssets();
		try {
			input = assetManager.open(assetPath);
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		return bitmap;
	}
	 
	
	/**
	 * Both keys are written before the single save, so they are persisted together; errors are
	 * only logged.
	 */
	void saveLanguagePair(String sourceLang, String targetLang){
		
		try {
			DictBoxApp.getPreferences().put("GTSource", sourceLang);
			DictBoxApp.getPreferences().put("GTTarget",targetLang);
			DictBoxApp.getInstance();
			DictBoxApp.savePreferences() ;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a fresh adapter rather than reloading, because the adapter's own sourceMode is fixed
	 * when it is constructed.
	 */
	private void updateAdapter() {
		if(sourceMode){
			adapter = new LanguageAdapter(true);
			languageList.setAdapter(adapter);
		}
		else{
			adapter = new LanguageAdapter(false);
			languageList.setAdapter(adapter);
		}
	}
	
	/**
	 * Both branches rebuild the rows from the recent lists of the adapter's own side and notify
	 * the list.
	 */
	private void reloadAdapter() {
		if(sourceMode){
			adapter.reloadItems();
			adapter.notifyDataSetChanged();
		}
		else{
			adapter.reloadItems();
			adapter.notifyDataSetChanged();
		}
	}

}
