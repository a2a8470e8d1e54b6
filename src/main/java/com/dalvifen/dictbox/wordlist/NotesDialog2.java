/*
 * Edits a note for one word in a dialog and hands a non-empty result back through
 * NotesSaveListener. setWord and setText must be called before the view is created, since
 * onCreateView copies the text into the field and the click handler reads word. Done reports the
 * note and closes; Cancel only closes.
 */
package com.dalvifen.dictbox.wordlist;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.R;

public class NotesDialog2 extends DialogFragment {
    /**
     * Only passed back with the saved note; it is not shown in this view.
     */
    String word = "";
    String text = "";
    EditText editText;

    public void setWord(String word) {
        this.word = word;
    }

    public void setText(String text) {
        this.text = text;
    }


    NotesSaveListener listener;

    public void setListener(NotesSaveListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setTitle(getString(R.string.translator_your_translation));
        TextView title = (TextView) getDialog().findViewById(android.R.id.title);
        if (title != null) {
            title.setPadding(15, 15, 15, 15);
            title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }

        View rootView = inflater.inflate(R.layout.notes_dialog, container, false);
        editText = (EditText) rootView.findViewById(R.id.editTextNotes);
        editText.setText(text);

        Button addBtn = (Button) rootView.findViewById(R.id.btnDone);
        // Inside this handler a local text variable hides the field of the same name; the field
        // keeps the initial text.
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Process the result here
                String text = editText.getText().toString();
                // An empty field skips the callback but still dismisses, so an emptied note
                // produces no callback; a field of spaces is not empty and is reported.
                if (!text.equals("")) {
                    if(listener!=null) {
                        listener.onNoteSaved(word, text);
                    }
                }
                dismiss();
            }
        });

        Button cancelBtn = (Button) rootView.findViewById(R.id.btnCancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        return rootView;
    }


    @Override
    public void onResume() {
        // 300 dp wide when screenType equals PHONE_INCH and 400 dp otherwise, centered with
        // wrapped height, set before super.onResume.
        Window window = getDialog().getWindow();
        int width = (int) DictBoxUtils.dpToPx(400);
        if(DictBoxUtils.screenType != DictBoxUtils.PHONE_INCH) {
            width = (int) DictBoxUtils.dpToPx(400);
        }
        else {
            width = (int) DictBoxUtils.dpToPx(300);
        }
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        super.onResume();
    }


    /**
     * Receives the word given to setWord and the field's text exactly as typed.
     */
    public interface NotesSaveListener {
        public void onNoteSaved(String word, String notes);
    }
}
