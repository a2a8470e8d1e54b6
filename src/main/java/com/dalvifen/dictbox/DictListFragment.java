/*
 * Lists the languages that have offline dictionaries and reports the chosen one to the host
 * activity. onCreateView casts the host to both DictSelectListener and DictsManagerActivity, so
 * the host must be both. It also switches the host to an empty menu and starts LoadDictsTask once
 * per fragment instance. The task fetches JSON in the background while a progress dialog shows,
 * parses it into DictLanguage items and hands them to a LangAdapter. Tapping an item sends its id
 * to the listener and pops the fragment off the back stack. onDestroy cancels the task and closes
 * the dialog.
 */
package com.dalvifen.dictbox;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvifen.dictbox.adapter.LangAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class DictListFragment extends Fragment 
{
	private LangAdapter langAdapter;
	private ListView listView;
	
	ProgressDialog loadingDialog;
	private DictSelectListener selectListener;
	/**
	 * Kept when the view is recreated, so coming back to this fragment does not start a second
	 * download.
	 */
	LoadDictsTask loadTask;
	
	public static interface DictSelectListener {
		public void onDictSelected(String dictId);
	}

	public void setSelectListener(DictSelectListener selectListener) {
		this.selectListener = selectListener;
	}

	public DictListFragment() {

	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadTask != null){
			loadTask.cancel(true);
		}
		
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		getActivity().setTitle(getString(R.string.activity_dict_langs));
        setSelectListener((DictSelectListener) getActivity());
        View rootView = inflater.inflate(R.layout.fragment_dicts, container, false);
		listView = (ListView)rootView.findViewById(R.id.listViewDicts);
		// use an empty options menu for this fragment
		DictsManagerActivity dictManagerActivity = (DictsManagerActivity)getActivity();
		dictManagerActivity.menuResId = R.menu.empty_menu;
		dictManagerActivity.supportInvalidateOptionsMenu();
		if (loadTask == null){
			loadTask = new LoadDictsTask();
			loadTask.execute();
		}
			
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	    	{
	    		// Get the Item from ListView
	    		DictLanguage itm = (DictLanguage) parent.getItemAtPosition(position);
	    		Log.v("", "itm: " + itm.id);
	    		// Without a listener a tap does nothing, and the fragment stays on screen.
	    		if (selectListener != null) {
	    			selectListener.onDictSelected(itm.id);
	    			getFragmentManager().popBackStackImmediate();
	    		}
	    	}  
	    });
		
        return rootView;
	}
	
	public void showDicts(DictLanguage[] langs) {
    	// Skips the update if the fragment has lost its activity by the time the task finishes,
    	// since the adapter needs that context.
    	if(getActivity() != null){
	    	langAdapter = new LangAdapter(getActivity(), R.layout.listview_item_simplerow, langs);
	    	listView.setAdapter(langAdapter);	
    	}
	}
	
	public class LoadDictsTask extends AsyncTask<Void, Integer, String>
	{
		
		@Override
		protected String doInBackground(Void... params) {
			
			// Returns null when the fetch throws. parseDicts cannot parse null, so it takes its
			// error path.
			return fetchDictListJson(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			parseDicts(result);

		}
		
		@Override
		protected void onPreExecute() {
			// Back can dismiss the dialog, but that does not stop the download.
			loadingDialog = ProgressDialog.show(getActivity(), getString(R.string.text_loading), getString(R.string.text_please_wait));
			loadingDialog.setCancelable(true);
	        
			super.onPreExecute();
		}
		
		protected String fetchDictListJson(Void... params) {			
			String url = DictBoxApp.getLangsWithOfflineDictsUrl();
			String json = null;
			try {
				json = DictBoxUtils.fetchUrlText(url);
			} catch (Exception e1) {
				e1.printStackTrace();
				json = null;
			}
			return json;
		}
		
		
		
		protected void parseDicts(String json) {
			super.onPostExecute(json);
			// Dismissed before parsing, so the dialog closes whether or not parsing succeeds.
			loadingDialog.dismiss();
			
			try {
			// Expects a JSON array of objects with string fields id, english-name and native-name,
			// for example [{"id":"vi","english-name":"Vietnamese","native-name":"Tiếng Việt"}]. A
			// missing field in any one item throws and discards the whole list.
			JSONArray trendingTopicsArray = new JSONArray(json);
			
			DictLanguage[] dictList = new DictLanguage[trendingTopicsArray.length()]; 
        	for (int i = 0; i < trendingTopicsArray.length(); i++) {
        		JSONObject itemsObject = (JSONObject) trendingTopicsArray.get(i);
        		DictLanguage lang = new DictLanguage();
        		lang.id = itemsObject.getString("id");
        		lang.englishName = itemsObject.getString("english-name");
        		lang.nativeName = itemsObject.getString("native-name");
        		
        		dictList[i] = lang;
        	}
        	
        	showDicts(dictList);
			} catch (Exception e) {
				e.printStackTrace();
				showDicts(new DictLanguage[0]);
				DictBoxUtils.showAlert(getActivity(), null, getString(R.string.msg_connect_fail));
			}
			
		}
	
	}


}
