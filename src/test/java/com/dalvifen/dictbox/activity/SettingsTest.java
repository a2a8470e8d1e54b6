/*
 * Opens the settings screen from the main menu, changes two settings and returns to the main
 * screen to check both took effect: the meaning page's font size and the clipboard lookup on
 * resume. The main activity is kept as a controller, so its pause and resume can be driven after
 * the settings activity is destroyed.
 */
package com.dalvifen.dictbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvifen.dictbox.AppTest;
import com.dalvifen.dictbox.Config;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.MainActivity;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.WordListStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The settings screen (PreferenceActivity, SettingsAdapter) from the main screen's menu. */
public class SettingsTest extends AppTest {

    /** The shown row whose title starts with the text. */
    static View row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // setSelection scrolls row i among the list's children, and idle lets layout run.
            // Every shown child is then checked, so a row is found however far down it sits.
            // Returns null if no title matches.
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            for (int k = 0; k < list.getChildCount(); k++) {
                View row = list.getChildAt(k);
                TextView text = row.findViewById(R.id.tv_Title);
                // The font size row keeps its title in tvFontSizeTitle instead of tv_Title.
                if (text == null) text = row.findViewById(R.id.tvFontSizeTitle);
                if (text.getText().toString().startsWith(title)) return row;
            }
        }
        return null;
    }

    @Test
    public void settingsTakeEffectOnMainScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        MainActivity main = controller.get();
        assertTrue(waitFor(() -> DictBoxApp.getInstance().dictInstaller == null));
        shadowOf(main).clickMenuItem(R.id.action_preference);
        ActivityController<PreferenceActivity> settings = Robolectric.buildActivity(PreferenceActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ListView list = settings.get().findViewById(R.id.listWords);

        // font size 120% (the first start's) up three steps
        SeekBar seekBar = row(list, main.getString(R.string.font_size)).findViewById(R.id.seekBar);
        // Trace: progress 2 shows 120% here, and three right-key steps show 150%, so each step
        // adds 10% (120 + 3 × 10 = 150).
        assertEquals(2, seekBar.getProgress());
        for (int i = 0; i < 3; i++)
            seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(main.getString(R.string.font_size) + ": 150%",
                ((TextView) row(list, main.getString(R.string.font_size)).findViewById(R.id.tvFontSizeTitle)).getText());

        // looking up the clipboard's word on return: off at first, switched on here
        assertFalse(WordListStore.getInstance().history.containsWord("apple"));
        // This single tap switches the automatic lookup on.
        row(list, main.getString(R.string.text_auto_lookup)).findViewById(R.id.switchButton).performClick();
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "apple"));
        // Destroying settings and then pausing and resuming main acts out the return to the main
        // screen, and on that resume the word on the clipboard gets looked up.
        settings.pause().stop().destroy();
        controller.pause().resume();

        WebView page = main.findViewById(R.id.webViewMeanings);
        int base = DictBoxApp.getPreferences().optInt(Config.defaultFontSizeKey);
        // The expected size is 150% of the stored base, clamped to 16 to 30. For example, a base
        // of 16 gives 24 and a base of 24 gives 36, clamped to 30.
        assertEquals(Math.min(30, Math.max(16, 150 * base / 100)), page.getSettings().getDefaultFontSize());
        assertTrue(WordListStore.getInstance().history.containsWord("apple"));
    }
}
