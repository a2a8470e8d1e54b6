/*
 * Builds and runs a settings list of fixed menu options, each drawn as a plain preference row, a
 * switch row or a font-size slider according to its type. The constructor fills the option list
 * once. getView inflates or reuses a row per type and reads current values from DictBoxApp
 * preferences. The adapter itself listens to every switch and to the slider and writes changes
 * back. Switches are told apart by the option id that getView puts in their tag, so a switch
 * reports changes only after getView has bound it.
 */
package com.dalvifen.dictbox.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvifen.dictbox.Config;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictBoxUtils;
import com.dalvifen.dictbox.DownloadManager;
import com.dalvifen.dictbox.ImageCache;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.model.MenuOption;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends BaseAdapter implements
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    String adapterTag = "CustomGoogleNavigationAdapter";
    boolean enabled = true;

    Context context;
    List<MenuOption> items;
    LayoutInflater inflater;
    /**
     * Title view of the font-size row, kept so onProgressChanged can update its percentage text;
     * it always points at the most recently inflated font-size row.
     */
    TextView fontSizeText;

    public SettingsAdapter(Context context) {
        // The context must be an Activity because it is cast to reach its layout inflater; any
        // other Context throws ClassCastException.
        inflater = ((Activity) context).getLayoutInflater();
        this.context = context;

        items = new ArrayList<MenuOption>();
        // view types: 0 = plain preference, 1 = switch, 2 = font size slider
        MenuOption multiDictChooser = new MenuOption(
                15,
                0,
                getString(R.string.text_choose_accent),
                DictBoxUtils.getEnglishVariantName());
        items.add(multiDictChooser);

        MenuOption defaultDict = new MenuOption(
                5,
                0,
                getString(R.string.text_manage_online_dict),
                getString(R.string.text_manage_online_dict_des));
        items.add(defaultDict);

        // This option is added only on Honeycomb and later, so every entry after it sits one
        // position earlier on older devices; getView and onCheckedChanged therefore match options
        // by id, not by position.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            MenuOption autoOpen = new MenuOption(
                    10,
                    1,
                    getString(R.string.text_auto_lookup),
                    getString(R.string.text_auto_lookup_des));
            items.add(autoOpen);

        }

        MenuOption autoSound = new MenuOption(
                6,
                1,
                getString(R.string.text_auto_pronunciation),
                getString(R.string.text_auto_pronunciation_des));
        items.add(autoSound);

        MenuOption suggestionOption = new MenuOption(
                8,
                1,
                getString(R.string.text_word_suggestion),
                getString(R.string.text_word_suggestion_des));
        items.add(suggestionOption);

        MenuOption googleImageOption = new MenuOption(
                14,
                1,
                getString(R.string.text_image_search),
                getString(R.string.text_image_search_des));
        items.add(googleImageOption);

        MenuOption fontSize = new MenuOption(
                7,
                2,
                getString(R.string.font_size),
                "100%");
        items.add(fontSize);

        // The audio and image cache sizes are computed once here and baked into the titles, so
        // they show the size at construction until a new adapter is built.
        MenuOption cleanCachePron = new MenuOption(
                11,
                0,
                getString(R.string.text_clear_audio_cache) + " ("
                        + DownloadManager.getInstance().getCacheSize(context) + ")",
                getString(R.string.text_clear_audio_cache_des));
        items.add(cleanCachePron);

        MenuOption cleanCacheImage = new MenuOption(
                12,
                0,
                getString(R.string.text_clear_image_cache) + " ("
                        + ImageCache.getCacheSize(context) + " )",
                getString(R.string.text_clear_image_cache_des));
        items.add(cleanCacheImage);

        MenuOption installTtsOption = new MenuOption(
                13,
                0,
                getString(R.string.text_install_tts),
                getString(R.string.text_install_tts_des));
        items.add(installTtsOption);

    }

    private String getString(int resourceId) {
        return context.getString(resourceId);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The option's type field picks the layout: 0 plain text, 1 switch, 2 slider.
        int type = getItemViewType(position);

        PreferenceHolder preHolder = null;
        CheckBoxHolder checkBoxHolder = null;
        FontSizeHolder fontSizeHolder = null;
        switch (type) {
        case 0:
            if (convertView == null
                    || !(convertView.getTag() instanceof PreferenceHolder)) {
                convertView = inflater.inflate(
                        R.layout.listview_item_preference, parent, false);
                preHolder = new PreferenceHolder();
                preHolder.title = (TextView) convertView
                        .findViewById(R.id.tv_Title);
                preHolder.description = (TextView) convertView
                        .findViewById(R.id.tv_Des);
                convertView.setTag(R.layout.listview_item_preference, preHolder);
            }

            else {
                preHolder = (PreferenceHolder) convertView.getTag();
            }

            preHolder.title.setText(items.get(position).title);
            preHolder.description.setText(items.get(position).description);

            break;
        case 1:
            if (convertView == null
                    || !(convertView.getTag() instanceof CheckBoxHolder)) {
                convertView = inflater.inflate(
                        R.layout.listview_item_preference_checkbox, parent,
                        false);
                checkBoxHolder = new CheckBoxHolder();
                checkBoxHolder.title = (TextView) convertView
                        .findViewById(R.id.tv_Title);
                checkBoxHolder.description = (TextView) convertView
                        .findViewById(R.id.tv_Des);
                convertView.setTag(R.layout.listview_item_preference_checkbox,
                        checkBoxHolder);

                checkBoxHolder.toggle = (SwitchCompat) convertView
                        .findViewById(R.id.switchButton);
            }

            else
                checkBoxHolder = (CheckBoxHolder) convertView.getTag();

            // Detaching and reattaching leaves this adapter as the switch's single listener.
            // Because it is attached before the setChecked calls below, a programmatic change to
            // checked also runs onCheckedChanged.
            checkBoxHolder.toggle.setOnCheckedChangeListener(null);
            checkBoxHolder.toggle.setOnCheckedChangeListener(this);

            // For ids 6, 10 and 14 the stored value is a disabled flag: the switch is turned on
            // only when the key exists and holds false. When the key is absent, the switch keeps
            // whatever state the layout or the recycled view already had.
            if (items.get(position).id == 6) {
                // The id goes into the switch's tag so onCheckedChanged knows which preference the
                // switch controls.
                checkBoxHolder.toggle.setTag(6);
                boolean autoSound = DictBoxApp.getPreferences().optBoolean(
                        Config.disabledAutoPronounceKey);

                if (DictBoxApp.getPreferences().has(Config.disabledAutoPronounceKey) && !autoSound) {
                    checkBoxHolder.toggle.setChecked(true);
                }
            }

            if (items.get(position).id == 8) {
                checkBoxHolder.toggle.setTag(8);
                // Word suggestions are treated as on whenever the key is absent; the presence of
                // the key alone means disabled, whatever its value.
                if (!DictBoxApp.getPreferences().has(Config.disabledWordSuggestionsKey)) {
                    checkBoxHolder.toggle.setChecked(true);
                }
            }

            if (items.get(position).id == 10) {
                checkBoxHolder.toggle.setTag(10);
                boolean autoOpen = DictBoxApp.getPreferences().optBoolean(
                        Config.disabledAutoClipboardLookupKey);

                if (DictBoxApp.getPreferences().has(Config.disabledAutoClipboardLookupKey) && !autoOpen) {
                    checkBoxHolder.toggle.setChecked(true);
                }
            }

            if (items.get(position).id == 14) {
                checkBoxHolder.toggle.setTag(14);
                boolean googleImage = DictBoxApp.getPreferences().optBoolean(
                        Config.disabledThreeGImageSearchKey);

                if (DictBoxApp.getPreferences().has(Config.disabledThreeGImageSearchKey) && !googleImage) {
                    checkBoxHolder.toggle.setChecked(true);
                }
            }

            checkBoxHolder.title.setText(items.get(position).title);
            checkBoxHolder.description.setText(items.get(position).description);

            break;
        case 2:
            if (convertView == null
                    || !(convertView.getTag() instanceof FontSizeHolder)) {
                convertView = inflater.inflate(
                        R.layout.listview_item_preference_fontsize, parent,
                        false);
                fontSizeHolder = new FontSizeHolder();
                fontSizeHolder.title = (TextView) convertView
                        .findViewById(R.id.tvFontSizeTitle);
                fontSizeText = fontSizeHolder.title;
                fontSizeHolder.seekBar = (SeekBar) convertView
                        .findViewById(R.id.seekBar);
                fontSizeHolder.seekBar.setOnSeekBarChangeListener(this);
                fontSizeHolder.seekBar.setMax(10);

            }

            else
                fontSizeHolder = (FontSizeHolder) convertView.getTag();

            try {
                // If the key is missing or not a number, getInt throws and the catch below leaves
                // the label and slider as they were.
                int font_size = DictBoxApp.getPreferences().getInt(
                        Config.fontSizeKey);
                // Stored values below 100 are shown as 110. For example, a stored 140 gives
                // progress (140 - 100) / 10 = 4, while a stored 90 becomes 110 and gives progress
                // 1.
                if (font_size < 100)
                    font_size = 110;
                int progress = (int) ((font_size - 100) / 10);
                if (fontSizeText != null)
                    fontSizeText.setText(getString(R.string.font_size) + ": "
                            + font_size + "%");
                // Restoring the position this way does not write back, because onProgressChanged
                // acts only on user moves.
                fontSizeHolder.seekBar.setProgress(progress);
            }

            catch (Exception e) {
                e.printStackTrace();
            }

            convertView.setTag(R.layout.listview_item_preference_fontsize,
                    fontSizeHolder);

            break;
        }
        return convertView;
    }

    static class PreferenceHolder {
        TextView title;
        TextView description;
    }

    static class FontSizeHolder {
        TextView title;
        SeekBar seekBar;
    }

    static class CheckBoxHolder {
        TextView title;
        TextView description;
        SwitchCompat toggle;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads the option id that getView stored on the switch, one of 6, 8, 10 or 14.
        int tag = (Integer) buttonView.getTag();
        switch (tag) {
        // A switch that is on means the feature is enabled, so the stored disabled flag is the
        // inverse: checked writes false and unchecked writes true.
        case 6:
            if (isChecked) {
                DictBoxApp.putPreference(Config.disabledAutoPronounceKey, false);
            }

            else {
                DictBoxApp.putPreference(Config.disabledAutoPronounceKey, true);
            }
            break;
        // Suggestions are tracked by presence rather than by a boolean: checked passes null,
        // unchecked passes a string value, and getView treats any present key as disabled.
        case 8:
            if (isChecked) {
                DictBoxApp.putPreference(Config.disabledWordSuggestionsKey, null);
            }

            else {
                DictBoxApp.putPreference(Config.disabledWordSuggestionsKey, "");
            }
            break;
        case 10:
            if (isChecked) {
                DictBoxApp.putPreference(Config.disabledAutoClipboardLookupKey, false);
            }

            else {
                DictBoxApp.putPreference(Config.disabledAutoClipboardLookupKey, true);
            }
            break;

        case 14:
            if (isChecked) {
                DictBoxApp.putPreference(Config.disabledThreeGImageSearchKey, false);
            }

            else {
                DictBoxApp.putPreference(Config.disabledThreeGImageSearchKey, true);
            }
            break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Ignoring moves where fromUser is false keeps the setProgress call in getView from
        // rewriting the stored size.
        if (fromUser) {

            // Progress runs 0 to 10, set by setMax in getView, and maps to 100% to 200% in steps
            // of 10; for example, progress 3 gives 130%.
            int percent = 100 + progress * 10;

            if (fontSizeText != null)
                fontSizeText.setText(getString(R.string.font_size) + ": " + percent
                        + "%");
            int font_size = 100 + progress * 10;
            try {
                // Stored with a direct put on the preferences object, unlike the switches, which
                // go through DictBoxApp.putPreference; any exception is swallowed after the label
                // has already been updated.
                DictBoxApp.getPreferences().put(Config.fontSizeKey,
                        font_size);
            }

            catch (Exception e) {

            }

        }
    }

    /**
     * Only progress changes matter, so the start and end of a drag need no action.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
