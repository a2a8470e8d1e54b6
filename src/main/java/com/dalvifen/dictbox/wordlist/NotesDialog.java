/*
 * Edits a free-text note for one word, kept in the notes list of WordListStore. The caller sets
 * the word, and optionally the listener, context and keyboard flag, before showing the dialog,
 * because onCreateView reads them once. A stored note is shown with <br/> turned into line breaks,
 * and Done turns them back, saves the note, notifies the listener and dismisses the dialog. Done
 * with empty text, or Cancel, closes the dialog without writing anything.
 */
package com.dalvifen.dictbox.wordlist;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.SavedWord;
import com.dalvifen.dictbox.WordListStore;

import java.util.HashMap;
import java.util.Map;

public class NotesDialog extends DialogFragment {

    OnNotesSavedListener listener;
    String defaultTitle = "Notes";
    /**
     * Empty until setWord is called; it names the note in both the title and the store lookup.
     */
    String word = "";
    EditText notesEdit;
	boolean showKeyboard = false;
    /**
     * Used only to reach the input method service; the keyboard opens only when a context is set
     * and showKeyboard is true.
     */
    Context context;

    public NotesDialog() {
        super();
    }

	public void setWord(String word) {
		this.word = word;
	}
	
	public void setListener(OnNotesSavedListener listener) {
		this.listener = listener;
	}

    public void setContext(Context context) {
        this.context = context;
    }

	public void setShowKeyboard(boolean showKeyboard) {
		this.showKeyboard = showKeyboard;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Example: for the word apple the title is the note_title string followed by 'apple'.
        getDialog().getWindow().setTitle(getString(R.string.note_title)+" '" + word + "'");

        TextView textView = (TextView) getDialog().findViewById(
                android.R.id.title);
        if (textView != null) {
            textView.setPadding(15, 15, 15, 15);
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        View rootView = inflater.inflate(R.layout.notes_dialog,
                container, false);

        notesEdit = (EditText)rootView.findViewById(R.id.editTextNotes);

        SavedWord note = WordListStore.getInstance().notes.findWord(word);

        if (note != null){
            // Notes are stored with <br/> as the line break, so they are turned back into newlines
            // for editing.
            notesEdit.setText(note.getNotes().replace("<br/>", "\n"));
        }

        Button doneButton = (Button)rootView.findViewById(R.id.btnDone);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String notes = notesEdit.getText().toString();
                // Empty text saves nothing, so an existing note cannot be cleared from here and is
                // left as it was.
                if (notes.equals("") == false){
                    Map<String, String> extras = new HashMap<String, String>();
                    // Newlines are stored as <br/>, matching the conversion applied when the note
                    // is loaded.
                    extras.put("notes", notes.replace("\n", "<br/>"));
                    WordListStore.getInstance().notes.addWordWithDetails(word, null, false, false, extras, new HashMap<String, String>());
                    // The notes list is saved right after the change instead of waiting for a
                    // later save.
                    WordListStore.getInstance().notes.save(true);
                    if (listener != null){
                        // The listener gets the text with real newlines, not the stored <br/>
                        // form.
                        listener.onNotesSaved(word, notes);
                    }
                }
                dismiss();
            }
        });


		Button cancelButton = (Button)rootView.findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});


        if (context != null && showKeyboard){
            showSoftKeyboard(context);
        }

        return rootView;
    }

    private void showSoftKeyboard(final Context context) {
        notesEdit.requestFocus();
        // Focus is requested first, and the keyboard request runs 100 ms later on the field's
        // thread.
        notesEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(notesEdit, 0);
            }
        }, 100);
    }

    @Override
	public void onResume(){
		Window window = getDialog().getWindow();
		float defaultWidth = DictBoxUtils.dpToPx(400);
		// Phone-class screens get dpToPx(300) pixels of width and others dpToPx(400), with the
		// height following the content.
		int width = (int) (DictBoxUtils.screenType == DictBoxUtils.PHONE_INCH ? DictBoxUtils.dpToPx(300) : defaultWidth);
    	window.setLayout(width, LayoutParams.WRAP_CONTENT);
    	window.setGravity(Gravity.CENTER);  
    	super.onResume();
	}
	
	public interface OnNotesSavedListener {
        public abstract void onNotesSaved(String headword, String notes);
	}

}
