/*
 * Holds app-wide constants as public static fields: URL strings, preference and state key names,
 * notification names, language tags, size values and numeric limits. Other classes read these
 * fields directly. All fields except invalidFileNameChars and checkMark are not final, so an
 * assignment anywhere changes the value for the whole process. checkMark is built once, when the
 * class is first loaded. The key strings are only names here; whatever is stored under them is
 * handled elsewhere.
 */
package com.dalvifen.dictbox;

public class Config {
    
    /**
     * Used as a format string: putting a package id in place of %s gives that app's Play Store
     * listing URL.
     */
    public static String playStoreUrlFormat = "http://play.google.com/store/apps/details?id=%s";
    public static String marketSearchUrl = "market://search?q=pub:Example Publisher";
    public static String serverUrl = "https://dictserver.example";
    public static boolean sendAnalytics = true;
    public static boolean debugMode = false;
    public static String bookmarkKey = "bookmark";
    public static String historyKey = "history";
    public static String fontSizeKey = "keyFontSize";
    public static String defaultFontSizeKey = "KeyDefaultFontSize";
    public static String dictsInstalledKey = "KeyDictsInstalled";
    public static String logTag = "DBTAG";
    public static int maxHistorySize = 290;
    
    public static String admobBannerId = "and-admob-banner";
    public static String admobFullscreenId = "and-fullscreen-admob-id";
    public static String facebookBannerId = "and-facebook-banner-id";
    public static String facebookFullId = "and-facebook-full-id";
    
    public static String admobDisabledKey = "db-admob-disabled";
    
    public static String appConfigKey = "app-config";
    public static String tapModeMessageKey = "tap-mode-message";
    
    public static String openCountForFullAdsKey = "db-open-count-for-full-ads";
    
    public static String copyingDictsFirstTimeKey = "KEY_COPYING_DICTS_FIRST_TIME";
    
    public static String disabledAutoPronounceKey = "KEY_DISABLED_AUTO_PRONOUNCE";
    public static String disabledWordSuggestionsKey = "KEY_DISABLED_WORD_SUGGESTIONS";
    public static String disabledAutoClipboardLookupKey = "KEY_DISABLED_AUTO_CLIPBOARD_LOOKUP";
    public static String disabledThreeGImageSearchKey = "KEY_DISABLED_THREE_G_IMAGE_SEARCH";
    public static String accentKey = "KEY_ACCENT";
    /**
     * Language tags in the usual language-region form, one per English variant.
     */
    public static String enUsCode = "en-US";
    public static String enGbCode = "en-GB";
    
    public static String lastObbInstalledKey = "last_obb_installed";
    public static String onlineDictDataKey = "online-dict-data";
    public static String googleEmailKey = "google-email";
    public static String googleNameKey = "google-name";
    
    public static String autoSyncEnabledKey = "KeyAutoSyncEnabled";
    public static String addedLocalWordsForFirstSyncKey = "KeyAddedLocalWordsForFirstSync";
    
    public static String addAction = "add";
    public static String removeAction = "remove";
    
    public static String notificationWordListChanged = "NotificationWordListChanged"; 
    public static String notificationPrepareForSaving = "NotificationPrepareForSaving"; 
    
    public static String creationDateKey = "creation-date";
    
    public static String clearOldCachedSoundKey = "KEY_CLEAR_OLD_CACHED_SOUND";
    
    // utils
    public static String wordListIndexKey = "WORDLISTINDEX";
    public static String wordListTransIndexKey = "WORDLIST_TRANS_INDEX";
    public static String onlineDictIndexKey = "ONLINE_DICT_INDEX";
    public static String wordListNotificationKey = "WORDLISTNOTIFICATION";
    public static String wordReminderNotificationKey = "WORDREMINDERNOTIFICATION";
    public static String scrollIndexKey = "SCROLLINDEX";
    public static String sortByKey = "SORTBY";
    public static String preWordListKey = "PREWORDLIST";
    public static String wordSelectedKey = "WORDSELECTED";
    public static String myTranslatorKey = "MY_TRANSLATOR";
    public static String imageUrlPathKey = "IMAGE_URL_PATH";
    public static String askedToInstallMoreDictsKey = "KEY_ASKED_TO_INSTALL_MORE_DICTS";
    public static String showedAdsDialogKey = "KEY_SHOWED_ADS_DIALOG";
    public static String showedPromotionAppKey = "KEY_SHOWED_PROMOTION_APP";
    public static String liveTranslationEnabledKey = "KEY_LIVE_TRANSLATION_ENABLED";
    public static String showLiveTranslationOneStepKey = "KEY_SHOW_LIVE_TRANSLATION_ONE_STEP";
    public static String askedLiveTranslationKey = "KEY_ASKED_LIVE_TRANSLATION";
    public static String showServiceFloatingKey = "KEY_SHOW_SERVICE_FLOATING";
    
    public static int largeSize = 20;
    public static int mediumSize = 10;
    public static int smallSize = 14;
    
    
    public static String offlineSoundFirstKey = "KEY_OFFLINE_SOUND_FIRST";
    public static String soundExtClickSoundKey = "KEY_SOUND_EXT_CLICK_SOUND";
    public static String dictIdSoundKey = "KEY_DICT_ID_SOUND";

    // google drive
    public static String googleDriveExportIdKey = "KEY_GOOGLE_DRIVE_EXPORT_ID";
    
    // main activity
    public static String mainActivityResumeCountKey = "KEY_MAIN_ACTIVITY_RESUME_COUNT";
    
    
    /**
     * Fifteen characters: the path separators, several control characters, and the wildcard,
     * quoting and redirection characters. The array reference is final, but its elements can still
     * be changed.
     */
    public static final char[] invalidFileNameChars =  {'/', '\n', '\r', '\t', '\0', '\f', '`', '?', '*', '\\', '<', '>', '|', '\"', ':' };
    
    /**
     * Evaluates to a check-mark character wrapped in parentheses with a space on each side.
     */
    public static final String checkMark = "( " + Character.toString('\u2713') + " )";
    
    public static int maxBackupDays = 30;
    public static int maxWordsPerDay = 10;
    /**
     * Upper-case, but not final, just like the other limits here.
     */
    public static int NOTIFICATION_DAYS = 7;
    public static String picturePathKey = "KEY_PICTURE_PATH";
    public static String openFloatingKey = "KEY_OPEN_FLOATING";
    public static String KEY_CLIPBOARD_LOOKUP = "KEY_CLIPBOARD_LOOKUP";
    public static String launchCountKey = "APPOPENCOUNT";
    public static String hiddenDictsChangedKey = "KEY_HIDDEN_DICTS_CHANGED";
}
