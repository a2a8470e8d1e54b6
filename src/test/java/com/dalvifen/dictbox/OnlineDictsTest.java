/*
 * Drives the online-dictionary screens end to end under Robolectric. The main screen's menu opens
 * the reorder screen, whose add item leads to the language list and then to one language's
 * dictionaries, where a switch picks which dictionaries join the reorder list. The three static
 * helpers read list titles, open one of two languages and fetch the first row's switch, so they
 * assume two languages with one dictionary each. The test then checks that a drag changes the
 * order and that the meaning page's jump-to dialog opens the tabbed online pages in that order.
 */
package com.dalvifen.dictbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.webkit.WebView;
import android.widget.ListView;

import com.dalvifen.dictbox.activity.DictsLangActivity;
import com.dalvifen.dictbox.activity.DictsOfLangActivity;
import com.dalvifen.dictbox.activity.OnlineActivity;
import com.dalvifen.dictbox.activity.ReOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Online dictionaries (jobs 22 and 9): the list the app config seeds, more added by language,
 * their order, the tabbed pages reached from the jump-to dialog of the meaning page.
 */
public class OnlineDictsTest extends AppTest {

    /**
     * Joins the string form of every adapter item, each followed by ';', so Tu Dien then
     * Wiktionary reads "Tu Dien;Wiktionary;" and an empty adapter gives "". It reads the adapter,
     * not child views, so rows not yet laid out still count.
     */
    static String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.append(list.getAdapter().getItem(i)).append(";");
        return titles.toString();
    }

    static ActivityController<DictsOfLangActivity> openLanguage(DictsLangActivity langs, String id) {
        ListView list = langs.findViewById(R.id.listViewDicts);
        // With two languages listed, a first item whose id isn't the wanted one means the wanted
        // one is second; an unknown id therefore still opens position 1.
        int position = ((DictLanguage) list.getAdapter().getItem(0)).id.equals(id) ? 0 : 1;
        list.performItemClick(DictsManagerTest.row(list, position), position, position);
        // The dictionaries screen is built from the intent the click started, and setup takes it
        // through create, start and resume.
        ActivityController<DictsOfLangActivity> ofLang = Robolectric.buildActivity(DictsOfLangActivity.class,
                shadowOf(langs).getNextStartedActivity()).setup();
        ListView dicts = ofLang.get().findViewById(R.id.listViewDicts);
        // The dictionaries arrive later, and exactly one row is required before switchOf reads row
        // 0.
        assertTrue(waitFor(() -> dicts.getAdapter() != null && dicts.getAdapter().getCount() == 1));
        return ofLang;
    }

    static SwitchCompat switchOf(ActivityController<DictsOfLangActivity> ofLang) {
        // Only row 0's switch is read, which matches the single dictionary each language shows.
        return DictsManagerTest.row(ofLang.get().findViewById(R.id.listViewDicts), 0).findViewById(R.id.switchButton);
    }

    @Test
    public void addReorderAndOpenOnlineDictionaries() throws Exception {
        startServer(DictsManagerTest.serverFolder());
        MainActivity main = DictsManagerTest.startMain();
        // the app config brings the online dictionaries of the app language (vi)
        assertTrue(waitFor(() -> DictBoxApp.getPreferences().optJSONArray(Config.onlineDictDataKey) != null));

        shadowOf(main).clickMenuItem(R.id.action_manageonlineDict);
        ActivityController<ReOrderActivity> reorder = Robolectric.buildActivity(ReOrderActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ListView list = reorder.get().findViewById(R.id.dragSortListView);
        // Before anything is added, only the seeded Vietnamese dictionary is listed.
        assertEquals("Tu Dien;", titles(list));

        // add: languages with online dictionaries, then a language's dictionaries switched on
        shadowOf(reorder.get()).clickMenuItem(R.id.action_add);
        DictsLangActivity langs = Robolectric.buildActivity(DictsLangActivity.class,
                shadowOf(reorder.get()).getNextStartedActivity()).setup().get();
        ListView langList = langs.findViewById(R.id.listViewDicts);
        assertTrue(waitFor(() -> langList.getAdapter() != null && langList.getAdapter().getCount() == 2));
        // English: its dictionary switched on
        ActivityController<DictsOfLangActivity> ofLang = openLanguage(langs, "en");
        switchOf(ofLang).performClick();
        // The English screen is torn down before the Vietnamese one is opened from the same
        // language list.
        ofLang.pause().stop().destroy();
        // Vietnamese: the chosen one shows on; off and on again in one visit keeps it
        ofLang = openLanguage(langs, "vi");
        assertTrue(switchOf(ofLang).isChecked());
        switchOf(ofLang).performClick();
        switchOf(ofLang).performClick();
        ofLang.pause().stop().destroy();
        // The reorder screen is paused and resumed, and its list is looked up again, so the newly
        // switched-on Wiktionary shows after Tu Dien.
        reorder.pause().resume();
        list = reorder.get().findViewById(R.id.dragSortListView);
        assertEquals("Tu Dien;Wiktionary;", titles(list));

        // Dragging row 1 onto row 0 puts Wiktionary first, and the online pages below must follow
        // this order.
        DictsManagerTest.drag(list, 1, 0);
        assertEquals("Wiktionary;Tu Dien;", titles(list));
        reorder.pause().stop().destroy();

        // the meaning page's double tap opens the jump-to dialog; its web row opens the pages
        main.searchView.setQuery("apple", true);
        main.doubleTapOnWebView(main.meaningsWebView, "");
        // Running the main looper lets the dialog fragment commit, so findFragmentByTag can see
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment jumpTo = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("QuickNavigationDialog");
        ListView jumpList = jumpTo.getDialog().findViewById(R.id.listWords);
        // Clicking position 1 of the dialog's list must start an OnlineActivity.
        jumpList.performItemClick(DictsManagerTest.row(jumpList, 1), 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OnlineActivity.class.getName(), intent.getComponent().getClassName());
        OnlineActivity online = Robolectric.buildActivity(OnlineActivity.class, intent).setup().get();
        ViewPager pager = online.findViewById(R.id.viewPager);
        // Page titles follow the dragged order: Wiktionary first, Tu Dien second.
        assertEquals("Wiktionary", pager.getAdapter().getPageTitle(0));
        assertEquals("Tu Dien", pager.getAdapter().getPageTitle(1));
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = pager.getChildAt(0).findViewById(R.id.webViewMeaning);
        // After the looper runs, the first page has loaded the searched word "apple" into the
        // Wiktionary address.
        assertEquals("https://en.wiktionary.org/wiki/apple", shadowOf(page).getLastLoadedUrl());
    }
}
