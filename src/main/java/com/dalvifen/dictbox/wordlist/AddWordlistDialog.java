/*
 * Shows a one-field dialog for naming a word list and reports the entered name to an
 * AddWordlistListener. Callers set the mode, initial text, listener, optional words and context
 * through the setters before the dialog is shown, because onCreateView reads those fields once
 * when it builds the view. The mode picks the title and button labels in updateTexts and also
 * which listener method the button calls. When focusOnShow is set and a context was given, the
 * field is focused and the soft keyboard requested after the view is built.
 */
package com.dalvifen.dictbox.wordlist;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.WordItem;

import java.util.List;

public class AddWordlistDialog extends DialogFragment {
    AddWordlistListener listener;
    /**
     * Used only in mode 2, as the third argument of onAddListWithWords; it is still null there if
     * setWords was never called.
     */
    List<WordItem> words;
    EditText editText;
    /**
     * Used only to reach the input method service in focusInput; without it no keyboard is
     * requested.
     */
    Context context;
    String title = "";
    String text = "";
    String buttonText = "";
    /**
     * 0, 1 and 2 each select a listener callback; any other value keeps the empty title and button
     * label, and the button then calls no listener method.
     */
    int mode = 0;
    boolean focusOnShow = false;

    public void setContext(Context context) {
        this.context = context;
    }


    public void setFocusOnShow(boolean focusOnShow) {
        this.focusOnShow = focusOnShow;
    }

    public void setWords(List<WordItem> words) {
        this.words = words;

    }


    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Runs from onCreateView rather than from setMode because getString needs the fragment
     * attached to its resources. Modes 0 and 2 share the add labels and mode 1 uses the rename
     * labels.
     */
    private void updateTexts() {
        switch (mode) {
            case 0:
                title = getString(R.string.add_list);
                buttonText = getString(R.string.text_add);
                break;
            case 1:
                title = getString(R.string.rename_list);
                buttonText = getString(R.string.text_rename);
                break;

            case 2:
                title = getString(R.string.add_list);
                buttonText = getString(R.string.text_add);
                break;
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setListener(AddWordlistListener listener) {
        this.listener = listener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        updateTexts();
        getDialog().getWindow().setTitle(title);
        // findViewById can return null when the dialog has no standard title view, so the 15 px
        // padding and left alignment are applied only when it exists.
        TextView titleView = (TextView) getDialog().findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setPadding(15, 15, 15, 15);
            titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }

        View rootView = inflater.inflate(R.layout.add_wordlist_dialog, container, false);
        editText = (EditText) rootView.findViewById(R.id.editText);
        // Pre-fills the field with whatever setText stored; the default is an empty string.
        editText.setText(text);

        Button addBtn = (Button) rootView.findViewById(R.id.addBtn);
        addBtn.setText(buttonText);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the button just closes. With one, an empty field keeps the
                // dialog open with no callback; the check is exact, so a name made only of spaces
                // passes.
                if (listener != null) {
                    String newList = editText.getText().toString();

                    if (!newList.equals("")) {
                        // Process the result here
                        switch (mode) {
                            case 0:
                                listener.onAddList(newList);
                                break;
                            // Mode 2 always passes copy as true together with the stored words
                            // list.
                            case 2:
                                listener.onAddListWithWords(newList, true, words);
                                break;
                            case 1:
                                listener.onRenameList(newList);
                                break;
                        }
                        dismiss();
                    }
                } else {
                    dismiss();
                }
            }
        });
        Button cancelBtn = (Button) rootView.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();

            }
        });

        // Both conditions are needed because focusInput reads the context to get the system
        // service.
        if(context!=null && focusOnShow) {
            focusInput(context);
        }
        return rootView;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {

        return super.show(transaction, tag);
    }

    /**
     * Focus is taken at once, but the keyboard request is posted 100 ms later so it runs after
     * onCreateView has returned the view.
     */
    private void focusInput(final Context context) {
        editText.requestFocus();
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 100);

    }

    @Override
    public void onResume() {
        // Width is 300 dp when DictBoxUtils.screenType equals PHONE_INCH and 400 dp otherwise,
        // converted to pixels; height wraps the content and the window is centered, on every
        // resume before super.onResume.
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
     * Implemented by the caller; one method runs for each confirmed, non-empty entry, chosen by
     * mode.
     */
    public interface AddWordlistListener {
        public void onAddList(String newList);

        public void onAddListWithWords(String newList, boolean copy, List<WordItem> words);

        public void onRenameList(String newList);
    }
}
