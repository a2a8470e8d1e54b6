/*
 * Shows the flash card settings: a random-mode checkbox, a hide-word checkbox and a seek bar for
 * the slide interval. Initial states come from DictBoxUtils and the HIDE_WORD_FLASHCARD
 * preference. This dialog stores nothing itself: each change goes to the OnSettingChangeListener,
 * which should be set before the dialog is shown. onResume sizes the window by screen class and
 * centres it.
 */
package com.dalvifen.dictbox.wordlist;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.R;

public class FlashCardSettingsDialog extends DialogFragment
		implements OnCheckedChangeListener, OnSeekBarChangeListener {

	/**
	 * Holds the random-mode state read when the view is created; toggling the checkbox does not
	 * update it.
	 */
	public boolean autoPlay = false;
	CheckBox randomModeCheckBox;
	CheckBox hideWordCheckBox;
	SeekBar intervalSeekBar;
	/**
	 * Derived from the seek position as 14 - progress + 2, so progress 0 gives 16, the maximum of
	 * 14 gives 2, and the default 12 gives 4.
	 */
	int intervalValue;

	OnSettingChangeListener listener;
	public int hideWordSetting;


    public FlashCardSettingsDialog() {
		super();
	}

	public void setListener(OnSettingChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().getWindow().setTitle(getString(R.string.menu_settings));
		View rootView = inflater.inflate(R.layout.flashcard_setting_dialog,
				container, false);

		// The platform title view is looked up by id and may be missing, which is why it is
		// checked for null before it is restyled.
		TextView textView = (TextView) getDialog().findViewById(
				android.R.id.title);
		if (textView != null) {
			textView.setPadding(15, 15, 15, 15);
			textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}

		randomModeCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox);
		// This listener is attached before setChecked below, so restoring a checked random mode
		// fires onCheckedChanged with tag 0 once if a listener is already set.
		randomModeCheckBox.setOnCheckedChangeListener(this);
		
		intervalSeekBar = (SeekBar)rootView.findViewById(R.id.seekBarTimeInterval);
		intervalSeekBar.setMax(14);
        int progress = DictBoxUtils.getFlashcardProgress();
        // A negative stored progress means no saved value, so the seek bar falls back to position
        // 12, which is an interval of 4.
        if (progress >= 0){
            intervalSeekBar.setProgress(progress);
			intervalValue = 14 - progress + 2;
        }else{
            intervalSeekBar.setProgress(12);
			intervalValue = 4;
        }
		// The seek bar listener is attached after the initial setProgress, so restoring the saved
		// position reports no change.
		intervalSeekBar.setOnSeekBarChangeListener(this);

		autoPlay = DictBoxUtils.isRandomMode();
		randomModeCheckBox.setChecked(autoPlay);

		hideWordSetting = DictBoxApp.getPreferences().optInt("HIDE_WORD_FLASHCARD", 0);

		hideWordCheckBox = (CheckBox)rootView.findViewById(R.id.checkBoxHideWord);
		if (hideWordSetting > 0){
			hideWordCheckBox.setChecked(true);
		}
		// The hide-word listener is attached after setChecked, so restoring this box reports no
		// change.
		hideWordCheckBox.setOnCheckedChangeListener(this);


		return rootView;
	}

	@Override
	public void onResume() {
		Window window = getDialog().getWindow();
		float defaultWidth = DictBoxUtils.dpToPx(400);
		int width = (int) (DictBoxUtils.screenType == DictBoxUtils.PHONE_INCH ? DictBoxUtils
				.dpToPx(300) : defaultWidth);
		window.setLayout(width, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		super.onResume();
	}

	public interface OnSettingChangeListener {
		/**
		 * tag is 0 for the random-mode box and 1 for the hide-word box.
		 */
		void onCheckChanged(boolean isChecking, int tag);

		void onIntervalChanged(int value);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        // The listener gets the raw seek position, not the derived intervalValue; for example
        // position 10 sends 10, while intervalValue becomes 6.
        intervalValue = 14 - value + 2;
		if (listener != null) {
			listener.onIntervalChanged(value);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onCheckedChanged(CompoundButton btn, boolean checked) {
		 switch(btn.getId()) {	        
	        case R.id.checkBox:
	        	if (listener != null) {
	    			listener.onCheckChanged(checked, 0);	    			
	    		}
	            break;
		    case R.id.checkBoxHideWord:
		        if (listener != null) {
		            listener.onCheckChanged(checked, 1);
		        }
		        break;

	 	}
	}

}
