/*
 * Bound service that steps a flashcard index on a timer. A client binds through LocalBinder, then
 * sets the adapter, start index and options, and calls moveToNext or scheduleNext. Each tick runs
 * on the Handler: it picks the next index, skipping words in the remembered list, broadcasts it,
 * and posts the next tick, so the chain continues until autoAdvance is off, cancelScheduled runs
 * or the service is destroyed. The Handler exists only after onCreate.
 */
package com.dalvifen.dictbox.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.dalvifen.dictbox.DownloadManager;
import com.dalvifen.dictbox.SavedWord;
import com.dalvifen.dictbox.DictionaryManager;
import com.dalvifen.dictbox.WordList;
import com.dalvifen.dictbox.WordListStore;
import com.dalvifen.dictbox.adapter.FlashCardPagerAdapter;

import java.util.ArrayList;

public class FlashcardService extends Service {
	private final IBinder binder = new LocalBinder();
	/**
	 * Seconds between ticks. scheduleNext multiplies by 1000, so the default 4 gives a 4000 ms
	 * delay.
	 */
	private int delaySeconds = 4;
	
	private boolean autoAdvance = true;
	private boolean shuffle = false;
	private boolean wordMode = false;
	Handler handler;
	private String currentWord ;
	/**
	 * Current card position, read by both pickers and sent in every broadcast.
	 */
	int index = 0;
	FlashCardPagerAdapter source;
	public void setWordMode(boolean wordMode) {
		this.wordMode = wordMode;
	}
	
	public void setIndex(int index) {
		this.index = index;
		
	}

	public void setSource(FlashCardPagerAdapter source) {
		this.source = source;
	}
	

	public void onTick() {
		// With autoAdvance off, no move happens and no new tick is posted, so the timer chain
		// stops here.
		if (autoAdvance)
			moveToNext();
	}

	/**
	 * Does nothing without a non-empty source. Each move schedules the next one; word mode also
	 * plays the new card's word.
	 */
	public void moveToNext() {
		if (source != null && source.getCount()>0){
			if (shuffle){
				index = pickRandomIndex(index);
			}
			else {
				index = pickNextIndex(index);
			}
			if (wordMode){
				currentWord = source.getWordAt(index);
				showWord();
			}
			broadcastIndex();
			scheduleNext();
		}
	}

	private void showWord() {
		// Only words with a known language are queued for the download manager.
		if (DictionaryManager.getInstance().findWordLanguage(currentWord) != null){
			DownloadManager.getInstance().enqueue(currentWord, false, 0L);
		}
		
	}

	/**
	 * A single shared instance, so removeCallbacks can find and drop every pending tick.
	 */
	private Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			onTick();
		}
	};
	public void broadcastIndex() {
		Intent broadcast = new Intent();
		broadcast.setAction("FLASHCARD_MOVE_TO_INDEX_ACTION");
		broadcast.putExtra("FLASHCARD_INDEX", index);
		sendBroadcast(broadcast);
	}
	
	private int pickRandomIndex(int startIndex) {
	    // Unremembered words after startIndex are candidates. Words before it count only when none
	    // follow, and startIndex itself never counts. Example: five words, start 3, and only word
	    // 4 unremembered gives candidates [4], so 4 is chosen.
	    ArrayList<SavedWord> words = source.getItems();
	    WordList remembered = WordListStore.getInstance().remembered;
	    ArrayList<Integer> candidateIndexes = new ArrayList<Integer>();
	    boolean found = false;

	    // forward candidates
	    for (int i = startIndex + 1; i < words.size(); i++) {
	        if (!remembered.containsWord(words.get(i).getWord())) {
	            found = true;
	            candidateIndexes.add(i);
	        }
	    }
	    if (!found) {
	        for (int i = 0; i < startIndex; i++) {
	            if (!remembered.containsWord(words.get(i).getWord())) {
	                found = true;
	                candidateIndexes.add(i);
	            }
	        }
	    }

	    if (found) {
	        // Math.random is below 1, so the floor lands in 0..size-1 with equal odds.
	        int randomIndex = (int) Math.floor(Math.random() * candidateIndexes.size());
	        return candidateIndexes.get(randomIndex);
	    }

	    // fallback to simple next index
	    int next = startIndex + 1;
	    // Reached only when every other word is remembered, and it steps forward with a wrap to 0.
	    if (next < words.size()) return next;
	    return 0;
	}

	private int pickNextIndex(int startIndex) {
	    // Returns the first unremembered word after startIndex, else the first one before it.
	    // Example: four words, start 2, word 3 remembered and word 0 not gives 0. If all are
	    // remembered, it returns 3, since 3 is below 4.
	    ArrayList<SavedWord> words = source.getItems();
	    WordList remembered = WordListStore.getInstance().remembered;
	    boolean found = false;
	    int foundIndex = startIndex;

	    for (int i = startIndex + 1; i < words.size(); i++) {
	        if (!remembered.containsWord(words.get(i).getWord())) {
	            found = true;
	            foundIndex = i;
	            break;
	        }
	    }
	    if (!found) {
	        for (int i = 0; i < startIndex; i++) {
	            if (!remembered.containsWord(words.get(i).getWord())) {
	                foundIndex = i;
	                found = true;
	                break;
	            }
	        }
	    }
	    if (found) {
	        return foundIndex;
	    }
	    foundIndex = (startIndex + 1) < words.size() ? startIndex + 1 : 0;
	    return foundIndex;
	}

	public void scheduleNext() {
	    handler.postDelayed(tickRunnable, 1000 * getDelaySeconds());
	}
	public void cancelScheduled(String word) {
	    // Stops auto-advance until moveToNext or scheduleNext posts again.
	    handler.removeCallbacks(tickRunnable);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// A Handler made without arguments binds to the looper of the thread running onCreate, so
		// ticks run on that thread.
		handler = new Handler();
	}

	public void setAutoAdvance(boolean autoAdvance) {
		this.autoAdvance = autoAdvance;
	}

	public void setShuffle(boolean shuffle) {
		this.shuffle = shuffle;
	}

	public int getDelaySeconds() {
		return delaySeconds;
	}

	public void setDelaySeconds(int delaySeconds) {
		this.delaySeconds = delaySeconds;
	}

	public class LocalBinder extends Binder {
		/**
		 * Gives in-process clients a direct reference to call the setters on.
		 */
		public FlashcardService getService() {
			return FlashcardService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Drops any pending tick so onTick cannot run after the service is gone.
		handler.removeCallbacks(tickRunnable);
		super.onDestroy();
	}
}
