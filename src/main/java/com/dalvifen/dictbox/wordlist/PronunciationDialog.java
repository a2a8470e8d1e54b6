/*
 * Asks which language to speak a word in and reports the choice through
 * OnPronunciationSelectedListener. onCreateView builds the language list, English first plus the
 * app's dictionary language when it differs, and shows it with the inner LanguageAdapter. A tap
 * sends selectedWord and the chosen language code, then dismisses; every dismissal, from a tap or
 * otherwise, also calls onDismissed with this dialog's tag.
 */
package com.dalvifen.dictbox.wordlist;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.model.Language;

import java.util.ArrayList;
import java.util.List;

public class PronunciationDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    String tag = "PronunciationDialog";


    OnPronunciationSelectedListener listener;
    List<Language> languages;
    /**
     * Set by the caller before a tap; passed unchanged to onPronunciationChosen.
     */
    public String selectedWord = "";


    public void setListener(OnPronunciationSelectedListener listener) {
        this.listener = listener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setTitle("Speak in");
        TextView title = (TextView) getDialog().findViewById(android.R.id.title);
        if (title != null) {
            title.setPadding(15, 15, 15, 15);
            title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }

        View rootView = inflater.inflate(R.layout.activity_item_lists, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.listWords);
        listView.setOnItemClickListener(this);

        languages = new ArrayList<>();
        languages.add(new Language("en"));
        // Example: a dictionary language of fr gives two rows, en then fr; a language of en gives
        // a single row.
        String dictLanguage = DictBoxApp.getInstance().getDictLanguage();
        if (!dictLanguage.equals("en")) {
            languages.add(new Language(dictLanguage));
        }


        LanguageAdapter adapter = new LanguageAdapter(languages);
        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // After a tap, onPronunciationChosen has already run, because it is called before dismiss.
        if (listener != null) {
            listener.onDismissed(tag);
        }
    }

    @Override
    public void onResume() {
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


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // position indexes languages directly because the adapter was built from that same
            // list.
            listener.onPronunciationChosen(selectedWord, languages.get(position).code);
        }

        dismiss();
    }


    /**
     * Reuses convertView when one is given, so each call only resets the text; rows show
     * displayName while the click handler reads code.
     */
    public class LanguageAdapter extends BaseAdapter {
        List<Language> languageList;
        LayoutInflater inflater;


        public LanguageAdapter(List<Language> languages) {
            languageList = languages;
            // Built from the application context, so it does not depend on the dialog's own
            // context.
            inflater = LayoutInflater.from(DictBoxApp.getInstance().getApplicationContext());
        }

        @Override
        public int getCount() {
            // A null list is treated as empty.
            return languageList == null ? 0 : languageList.size();
        }

        @Override
        public Object getItem(int position) {
            return languageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions; rows have no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView;
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.listview_item_copy_wordlist, parent, false);
            } else {
                itemView = convertView;
            }

            TextView textView = (TextView) itemView.findViewById(R.id.tv_word);
            textView.setText(languageList.get(position).displayName);
            return itemView;
        }
    }

    public interface OnPronunciationSelectedListener {
        /**
         * tag is always the string PronunciationDialog, so one listener can tell this dialog's
         * dismissals apart from others.
         */
        public void onDismissed(String tag);

        public void onPronunciationChosen(String word, String language);
    }
}
