package com.dalvifen.dictbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import java.util.Locale;

/**
 * Offline text-to-speech for a screen: the engine is Google's when installed, else the one the
 * voice data check passes. The screen forwards its onActivityResult and onInit here.
 */
public class TtsHelper {

	int ttsRequestCode = 0;
	TextToSpeech tts;
	Activity activity;
	Toast toast;

	public TtsHelper() {

	}

	public void initTts(boolean promptSetup, Activity activity, TextToSpeech.OnInitListener listener) {
		this.activity = activity;
		if (promptSetup == true) {
			if (DictBoxApp.isPackageInstalled("com.google.android.tts", activity)) {
				tts = new TextToSpeech(activity, listener, "com.google.android.tts");
			} else {
				if (Build.MANUFACTURER.toLowerCase().indexOf("htc") < 0) {
					try {
						Intent checkTTSIntent = new Intent();
						checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
						activity.startActivityForResult(checkTTSIntent, ttsRequestCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity, TextToSpeech.OnInitListener listener) {
		if (requestCode == ttsRequestCode) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				try {
					if (DictBoxApp.isPackageInstalled("com.google.android.tts", activity)) {
						tts = new TextToSpeech(activity, listener, "com.google.android.tts");
					} else {
						tts = new TextToSpeech(activity, listener);
					}
				} catch (Exception e) {
					tts = null;
				}
			}
		}
	}

	/**
	 * Called from the screen's onInit: a ready engine starts in US English, a failed one is
	 * dropped.
	 */
	public void onCheckResult(int status) {
		try {
			if (status == TextToSpeech.SUCCESS) {
				if (tts != null) {
					tts.setLanguage(Locale.US);
				}
			} else if (status == TextToSpeech.ERROR) {
				tts = null;
			}
		} catch (Exception e) {
			tts = null;
		}
	}

	/**
	 * The language is a code such as "en" or "en-US". When the engine has no voice for it, a
	 * toast says so if showMissing is set.
	 */
	public boolean speak(String text, String language, boolean showMissing) {
		if (tts != null) {
			Locale locale = new Locale(language);
			if (language.length() > 2) {
				String[] tokens = language.split("-");
				if (tokens.length >= 2) {
					locale = new Locale(tokens[0], tokens[1]);
				}
			}
			if (tts.setLanguage(locale) >= 0) {
				try {
					if (Build.VERSION.SDK_INT >= 21) {
						tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
					} else {
						tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
					}
					return true;
				} catch (Exception e) {
					return false;
				}
			}
			if (showMissing == true && activity != null) {
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(activity, "Voice is not available", Toast.LENGTH_LONG);
				toast.show();
			}
		}
		return false;
	}

	public void shutdown() {
		if (tts != null) {
			tts.stop();
			tts.shutdown();
			tts = null;
		}
		activity = null;
	}
}
