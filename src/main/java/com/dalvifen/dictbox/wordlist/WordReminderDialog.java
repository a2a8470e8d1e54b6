/*
 * Shows one word with a short plain meaning in an untitled dialog, and reports the user's choice
 * through a listener. setWord, setListener and setHighlight only store values, so they must be
 * called before the view is created for onCreateView to use them. Each button passes the word to
 * an optional listener (onDone or onRemember) and then dismisses the dialog. onResume sizes the
 * window by screen type and centres it.
 */
package com.dalvifen.dictbox.wordlist;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalvifen.dictbox.Config;
import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.DictionaryManager;
import com.dalvifen.dictbox.R;

public class WordReminderDialog extends DialogFragment{
	String wordReminderTag = "WordReminderAlertDialog";
	
    String word = "" ;
    Button doneButton, rememberButton;
    TextView wordView;
    WordReminderListener listener;

	boolean highlightWord = false;

    public void setListener(WordReminderListener listener){
        this.listener = listener;
    }
    public void setWord(String word){
        this.word = word;
    }

	public void setHighlight(boolean highlight){
		this.highlightWord = highlight;
	}
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
    {
        // The no-title feature is requested before the dialog's content is set, while the window
        // still accepts feature requests.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	// The padding and centering apply only if the dialog exposes a title view.
    	TextView titleTextView = (TextView) getDialog().findViewById(android.R.id.title);
		if (titleTextView != null) {
			titleTextView.setPadding(15, 15, 15, 15);
			titleTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		}
    	
    	View view = inflater.inflate(R.layout.reminder_alert_dialog, container, false);
    	wordView  = (TextView) view.findViewById(R.id.tvWord);
    	doneButton = (Button) view.findViewById(R.id.btnDone);
    	rememberButton = (Button) view.findViewById(R.id.btnRemember);
    	rememberButton.setText(getString(R.string.text_got_it)+ " " + Config.checkMark);

    	doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing listener is allowed; the dialog still closes.
                if (listener!= null)
                    listener.onDone(word);

                dismiss();

            }
        });

    	rememberButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
                if (listener!= null)
                    listener.onRemember(word);

			    dismiss();
			}
		});

        wordView.setText(word);

        // search for simple meaning
        if (word!=null && word.length()>0){
	        String plainMeaning = DictionaryManager.getInstance().getPlainMeaning(word);
	        if (plainMeaning.length() > 60)
	        	plainMeaning = plainMeaning.substring(0, 59);
	        TextView tvWordSimpleMeaning = (TextView)view.findViewById(R.id.tvWordSimplyMeaning);
	        tvWordSimpleMeaning.setText(plainMeaning);
        }
		// Highlighting only recolours the word, using the remember text colour.
		if (highlightWord){
			wordView.setTextColor(getResources().getColor(R.color.remember_text_color));
		}
        return view;
    }

    @Override
    public void onResume() 
    {
        Window window = getDialog().getWindow(); 
        // 400dp by default and 300dp when screenType is PHONE_INCH. The height wraps the content.
        float width = DictBoxUtils.dpToPx(400);
        if (DictBoxUtils.screenType == DictBoxUtils.PHONE_INCH)
        	width = DictBoxUtils.dpToPx(300);
        window.setLayout((int)width, LayoutParams.WRAP_CONTENT); 
        window.setGravity(Gravity.CENTER); 
        super.onResume();
    }

	/**
	 * Both callbacks receive the word that was set on the dialog.
	 */
	public interface WordReminderListener {
		void onRemember(String word);
		void onDone(String word);
	}

}
