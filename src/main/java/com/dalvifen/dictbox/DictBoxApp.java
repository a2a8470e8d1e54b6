/*
 * Application object that sets up shared state when the process starts and serves it through
 * static accessors. onCreate loads preferences.json into an in-memory JSONObject, creates the
 * external data folder, starts billing, counts the app open and reloads the dictionary manager.
 * For non-pro users it then preloads AdMob and Facebook interstitials. onActivityResumed and
 * onActivityPaused track session length and the current activity, and showFullAdInternal uses
 * those counters to decide whether an interstitial may appear. Dictionary downloads run as tasks
 * whose events the app fans out to registered listeners, and preference edits stay in memory until
 * savePreferences writes the whole object back.
 */
package com.dalvifen.dictbox;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalvifen.dictbox.activity.BookmarkActivity;
import com.dalvifen.dictbox.iap.IapManager;
import com.dalvifen.dictbox.iap.PurchaseReceiver;
import com.dalvifen.dictbox.manager.NotificationScheduler;
import com.dalvifen.dictbox.wordlist.BackupDialog;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DictBoxApp  extends Application implements DictBoxAppListener, IapManager.SetupListener, PurchaseReceiver.PurchaseCallback, DictionaryDownloadTask.DownloadListener  {

	/**
	 * Keys of the per-type Tracker cache in getTracker; every value other than APP_TRACKER is
	 * built from the same global_tracker XML configuration.
	 */
	public enum TrackerType {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	};


	public DictionaryManager dictManager;
	public WordList itemCache;
	/**
	 * Receivers that onProgress and onFinished forward download events to; addListener keeps this
	 * list free of duplicates.
	 */
	private List<DictionaryDownloadTask.DownloadListener> listeners;
	/**
	 * Downloads started by startDownload that have not yet reported onFinished; findDownloadByUrl
	 * searches this list.
	 */
	private List<DictionaryDownloadTask> downloads;
	/**
	 * Set right after super.onCreate; every static accessor such as getPreferences goes through
	 * it, so none of them can be used before onCreate has run.
	 */
	static DictBoxApp instance = null;
	static FirebaseAnalytics firebaseAnalytics;
	
	/**
	 * Whole contents of preferences.json, parsed once in onCreate; put and remove calls change
	 * only this object until savePreferences serializes it.
	 */
	JSONObject preferences;

	/**
	 * Set by installObbIfNeeded or installDictsFromAssets when they start a DatabaseLoadTask;
	 * while it is non-null neither method starts another.
	 */
	public DatabaseLoadTask dictInstaller;
	static String dataDirName = "dictboxdata";
	public boolean openedFromBookmark;
	public Date lastAdCheck;
	public Date lastRefresh;
    /**
     * Time of the last interstitial shown by showFullAdInternal; null means none yet in this
     * process, which that method treats as long enough ago.
     */
    public Date lastFullAdTime;
    public Date sessionStart;
    /**
     * Incremented each time an interstitial is held back by the 90-second spacing rule.
     */
    public int skippedAdCount;
    public int fullAdsShownCount;
    /**
     * Cumulative open count read from the APPOPENCOUNT preference plus one per counted open; a
     * value of 1 suppresses interstitials.
     */
    public int appOpenCount;
    public int storedLaunchCount;
    public Activity currentActivity;
    public boolean proEnabled;
    public boolean proInstalled;
    public boolean restoreInProgress;
    public boolean backupInProgress;
    public boolean skipResumeInterstitial;
    
    InterstitialAd facebookInterstitial;
	com.google.android.gms.ads.InterstitialAd adMobInterstitial;
	public Bitmap icon;

	/**
	 * Filled lazily by getTracker and guarded by that method's synchronization.
	 */
	HashMap<TrackerType, Tracker> mTrackers = new HashMap<TrackerType, Tracker>();

    public boolean wordHidden = true;
    public boolean stateFlag = false;
    public boolean modeFlag = false;

    IapManager iapHelper;
    public IapManager getIapHelper() {
        return iapHelper;
    }

    public int loadCount;


	@Override
	public void onCreate() {

        // Loads the AsyncTask class here, on the main thread, before any background code can
        // trigger its initialization; a failure is only logged.
        try {
        
		Class.forName("android.os.AsyncTask");
        } catch (Throwable e) {
        	
        	e.printStackTrace();
        }
		
		super.onCreate();
		// Must be set before the steps below, since getPreferences, getDataFolder and isProUser
		// all reach the app through getInstance.
		instance = this;
        // A missing or malformed preferences.json, or any read error, leaves an empty object, so a
        // first run starts with no stored settings.
        try {
            preferences = new JSONObject(FileUtils.readFileToString(new File(getPreferencesPath()), Charset.forName("UTF-8")));
        } catch (Exception e) {
            preferences = new JSONObject();
        }

        try {

            // mkdirs does nothing if the path already exists; if something other than a directory
            // occupies it, that entry is deleted and creation is tried once more, and any failure
            // is ignored.
            File file =  new File(DictBoxApp.getDataFolder());
            file.mkdirs();
            if(!file.exists() || !file.isDirectory()){
                //the file or dir not exists
                file.delete();
                file.mkdirs();
            }
        } catch (Exception e) {
            //no use
        }
        // Billing is set up before the pro check further down, because isProUser asks iapHelper
        // whether the user is premium.
        initIap();

        sessionStart = new Date();


        // Runs after preferences are loaded, since it adds one to the stored APPOPENCOUNT.
        countAppOpen();
    	
    	storedLaunchCount = getPreferences().optInt(Config.launchCountKey);
		listeners = new ArrayList<DictionaryDownloadTask.DownloadListener>();
		downloads = new ArrayList<DictionaryDownloadTask>();
		WordListStore.getInstance();
		dictManager = new DictionaryManager(true);
		dictManager.reload();

        try {
            DictBoxUtils.initScreenType();
        } catch (Exception e) {
            e.printStackTrace();
        }

		initImageLoader();

        // proInstalled must be known before isProUser decides whether to preload interstitials;
        // for non-pro users both networks load with noCheck, so fresh ads are requested
        // unconditionally.
        checkProInstalled();
        if(!isProUser()) {
            loadFacebookFullAd(true);
            loadAdMobFullAd(true);
        }


        try {
            // Starts background word syncing; an exception here is only logged, so app start still
            // completes.
            FirebaseSyncManager.getInstance().startWordSync(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    /**
     * Creates the billing helper with this app as its setup listener, and onSetupFinished later
     * registers the app as purchase receiver. Errors are only logged.
     */
    private void initIap() {
        try {
            iapHelper = new IapManager(this);
            iapHelper.setSetupListener(this);
            iapHelper.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when purchases change; the helper refreshes its own purchase state.
     */
    @Override
    public void onPurchasesChanged() {
        iapHelper.onPurchasesUpdated();
    }

    /**
     * Purchase broadcasts are registered only after billing setup completes, through this
     * callback.
     */
    @Override
    public void onSetupFinished() {
        iapHelper.registerPurchaseReceiver(this);
    }

    public void showDropboxDeprecatedToast() {
        Toast.makeText(getApplicationContext(), "Auto Backup with Dropbox is deprecated!", Toast.LENGTH_LONG).show();
    }

    /**
     * Schedules the automatic backup on every call, while notification scheduling happens only
     * when the scheduler reports notifications as enabled.
     */
    public void autoBackupIfNeeded() {
        BackupDialog.scheduleAutoBackup();
        if(!NotificationScheduler.getInstance().isNotificationEnabled()) return;
        NotificationScheduler.getInstance().scheduleNotificationsAsync();

    }

    /**
     * True only when the user enabled the floating service in preferences and the system currently
     * allows drawing over other apps.
     */
    public static boolean isOverlayEnabled() {
        return getPreferences().optBoolean(Config.showServiceFloatingKey, false) && canDrawOverlays();
    }

    /**
     * Installs the bundled dictionaries when needed, before the main screen checks dictInstaller.
     */
    public void prepareSession() {
        installDictsFromAssets();
    }

    /**
     * Before API 23 the overlay permission is granted at install time, so no runtime check exists
     * and true is returned.
     */
    public static boolean canDrawOverlays() {
        if(Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return Settings.canDrawOverlays(DictBoxApp.getInstance().getApplicationContext());
    }

	/**
	 * Starts at most one DatabaseLoadTask, and only when a main OBB exists and either an earlier
	 * install was left unfinished or no non-system dictionary is present.
	 */
	public void installObbIfNeeded() {
		boolean install = false;
		if (dictInstaller == null) {
			
			if (DictionaryManager.hasMainObb()) {
				if (getPreferences().has(Config.copyingDictsFirstTimeKey)
						|| DictionaryManager.getInstance().countNonSystem() <= 0) {
					install = true;
				}
			}
			Log.v("", "install obb: " + install);
			if (install) {
				if (dictInstaller == null) {
					dictInstaller = new DatabaseLoadTask();
					dictInstaller.execute();
				}
			}
		}
	}
    /**
     * Same gate as installObbIfNeeded, except that supported dictionaries replace the OBB check
     * and the task is constructed with true.
     */
    public void installDictsFromAssets() {

        boolean install = false;

        Log.d("text", "checkAndInstallDictsFromAssets" + DictionaryManager.isSupported());
        if (dictInstaller == null && DictionaryManager.isSupported()) {
            if (getPreferences().has(Config.copyingDictsFirstTimeKey)
                    || DictionaryManager.getInstance().countNonSystem() <= 0) {
                install = true;
            }
        }

        if (install) {
            if (dictInstaller == null) {
                dictInstaller = new DatabaseLoadTask(true);
                dictInstaller.execute();
            }
        }
    }

    /**
     * Only ever sets proInstalled to true; a missing pro package leaves any earlier value
     * unchanged.
     */
    public void checkProInstalled() {
        boolean installed = DictBoxApp.isPackageInstalled("com.dalvifen.dictboxpro",this);

        if(installed) {
            proInstalled = true;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Multidex is installed here, before onCreate, so classes in secondary dex files can load
        // during startup.
        android.support.multidex.MultiDex.install(this);
    }
	private void initImageLoader() {

        // Defaults for every image display: a placeholder while loading, full-colour ARGB_8888
        // bitmaps, memory and disk caching and no downscaling. Callbacks run on a Handler bound to
        // the thread running onCreate.
        final com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_action_android_app)
				.bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE).handler(new Handler()).build();

		// Seven loader threads at priority 4; init must run before ImageLoader.getInstance is used
		// to display images.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(options).threadPoolSize(7).threadPriority(4)
				.build();
        ImageLoader.getInstance().init(config);
	}

    /**
     * Builds each tracker on first request and caches it. A tracker is first created from the
     * defaults, then replaced when the package name contains .translator or translate.speak; for
     * example, a package ending in .translator that asks for APP_TRACKER gets the translator ID.
     * synchronized keeps two threads from creating the same type twice.
     */
    synchronized public Tracker getTracker(TrackerType trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            Tracker t;


            if (trackerId == TrackerType.APP_TRACKER) {
                t = analytics.newTracker("YOUR_APP_TRACKING_ID");
            } else {
                t = analytics.newTracker(R.xml.global_tracker);
            }

            if(DictBoxApp.getInstance().getPackageName().contains(".translator")){
                if (trackerId == TrackerType.APP_TRACKER) {
                    t = analytics.newTracker("YOUR_TRANSLATOR_TRACKING_ID");
                } else {
                    t = analytics.newTracker(R.xml.global_tracker);

                }
            } else if(DictBoxApp.getInstance().getPackageName().contains("translate.speak")){
                if (trackerId == TrackerType.APP_TRACKER) {
                    t = analytics.newTracker("YOUR_TRANSLATE_SPEAK_TRACKING_ID");
                } else {
                    t = analytics.newTracker(R.xml.global_tracker);

                }
            }
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }


    /**
     * Class-level synchronization makes sure only one FirebaseAnalytics reference is created, on
     * first use.
     */
    synchronized public static FirebaseAnalytics getFirebaseAnalytics() {
        if (firebaseAnalytics == null) {

            firebaseAnalytics = FirebaseAnalytics.getInstance(getInstance());
        }
        return firebaseAnalytics;
    }


	

	
	/**
	 * Lives in internal file storage, so the file is private to the app and is removed on
	 * uninstall.
	 */
	public String getPreferencesPath() {
		return getFilesDir().getAbsolutePath()  + "/preferences.json";
	}
	
	public static DictBoxApp getInstance() {
		return instance;
	}
	
	/**
	 * Presence is detected by whether the package manager can return package info;
	 * NameNotFoundException means not installed.
	 */
	public static boolean isPackageInstalled(String packagename, Context context) {
	    PackageManager pm = context.getPackageManager();
	    try {
	        pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}
	
	public static JSONObject getPreferences() {
        return getInstance().preferences;
	}
	
	/**
	 * Throws JSONException when the app config key is absent or not an object; the ad ID getters
	 * below catch it and fall back to a default.
	 */
	public static JSONObject getSettingsJson() throws JSONException {
        return getPreferences().getJSONObject(Config.appConfigKey);
	}
	
	/**
	 * Never returns null; a missing or non-object entry yields a fresh empty object that is not
	 * stored back into preferences, so edits to it are lost.
	 */
	public static JSONObject getSettingsJsonOrEmpty() {
		JSONObject json = null;
		try {
            json = getPreferences().getJSONObject(Config.appConfigKey);
		} catch (Exception e) {
			
		}
		if(json==null){
			json = new JSONObject();
		}
		return json;
	}
	
	/**
	 * Serializes the whole preference object while holding its monitor, so writers that
	 * synchronize on the same object cannot change it mid-write; I/O errors are only logged.
	 */
	public static void savePreferences() {
		try {
			synchronized (DictBoxApp.getPreferences()) {
                FileUtils.writeStringToFile(new File(getInstance().getPreferencesPath()), getPreferences().toString());
				
			}
			
			
		} catch (Exception e) {
            if(e!=null && e.getMessage() != null)
			Log.d("", e.getMessage());
		}
	}

	
	/**
	 * Uses the configured value when it is present and non-empty; a missing config object, a
	 * missing key or an empty string all fall back to the built-in ID. The three getters below
	 * follow the same pattern.
	 */
	public static String getAdMobInterstitialId() {
		
		try {
			String admobId = DictBoxApp.getSettingsJson().getString(Config.admobBannerId);
			if(admobId.length() <= 0) {
				admobId = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
			}
			return admobId;
		} catch (Exception e) {
		
		}
		return "YOUR_ADMOB_BANNER_AD_UNIT_ID";
	}
	public static String getAdMobBannerId() {
		try {
			String admobId = DictBoxApp.getSettingsJson().getString(Config.admobFullscreenId);
			if(admobId.length() <= 0) {
				admobId = "YOUR_ADMOB_FULLSCREEN_AD_UNIT_ID";
			}
			return admobId;
		} catch (Exception e) {
		
		}
		return "YOUR_ADMOB_FULLSCREEN_AD_UNIT_ID";
	}
	
	public static String getFacebookBannerId() {
		try {
            String facebookBannerId = DictBoxApp.getSettingsJson().getString(Config.facebookBannerId);
            if (facebookBannerId.length() <= 0) {
                facebookBannerId = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
            }
            return facebookBannerId;
		} catch (Exception e) {


        }

        return "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
	}
	public static String getFacebookInterstitialId() {
		try {

			String facebookFullAdId = DictBoxApp.getSettingsJson().getString(Config.facebookFullId);

			if(facebookFullAdId.length()<=0){
				facebookFullAdId = "YOUR_FACEBOOK_FULL_PLACEMENT_ID";
			}
			return facebookFullAdId;
		} catch (Exception e) {

		}
		return "YOUR_FACEBOOK_FULL_PLACEMENT_ID";
	}
	public static String getLangsWithOfflineDictsUrl() {
		return DictBoxUtils.buildApiUrl("/dictboxapp/langs_have_offline_dicts.json?");
	}

	/**
	 * With hdonly the query gains hdonly=true; for lang fr it becomes
	 * /dictboxapp/offline_dicts.json?&lang=fr&hdonly=true before buildApiUrl.
	 */
	public static String getOfflineDictsUrl(String lang, boolean hdonly ) {
		String tmpUrl = null;
		if(hdonly){
			tmpUrl = DictBoxUtils.buildApiUrl(String.format("/dictboxapp/offline_dicts.json?&lang=%s&hdonly=true",lang));
		} else {
			tmpUrl = DictBoxUtils.buildApiUrl(String.format("/dictboxapp/offline_dicts.json?&lang=%s",lang));
		}
		return tmpUrl;
	}

	public static String getOnlineDictsUrl(String lang ) {
		String tmpUrl = null;

			tmpUrl = DictBoxUtils.buildApiUrl(String.format("/dictboxapp/online_dicts.json?&lang=%s",lang));
		
		return tmpUrl;
	}

	/**
	 * The task reports to the app, which forwards to registered listeners. It is added to
	 * downloads before starting, so findDownloadByUrl sees it at once. showProgress false marks
	 * the task silent.
	 */
	public void startDownload(String url, boolean showProgress){

		Log.v("", "url: " + url);
		DictionaryDownloadTask task = new DictionaryDownloadTask();
		task.listener = this;
		if(showProgress){
			task.silent = false;
		} else {
			task.silent = true;
		}
		task.url = url;
		downloads.add(task);
		DictBoxUtils.executeParallel(task, new String[]{url});

	}
	
	/**
	 * Linear search that returns the first running task with an equal URL, or null when none
	 * matches.
	 */
	public DictionaryDownloadTask findDownloadByUrl(String url) {
		Log.v("", "url: " + url);
		DictionaryDownloadTask ret = null;
		for (DictionaryDownloadTask downloadTask : downloads) {
			if(downloadTask.url!=null && downloadTask.url.equals(url)){
				ret = downloadTask;
				break;
			}
		}
		return ret;
	}


	public void addListener(DictionaryDownloadTask.DownloadListener listener) {
		// indexOf uses equals, so a listener registered twice is kept only once.
		if (listeners.indexOf(listener) < 0)
			listeners.add(listener);
	}
	public void removeListener(DictionaryDownloadTask.DownloadListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void onProgress(DictionaryDownloadTask task, int percent) {
		for (DictionaryDownloadTask.DownloadListener listener : listeners) {
			listener.onProgress(task, percent);
		}

	}

	@Override
	public void onFinished(DictionaryDownloadTask task, boolean success) {
		downloads.remove(task);
		for (DictionaryDownloadTask.DownloadListener listener : listeners) {
			listener.onFinished(task, success);
			
		}
		
	}

	/**
	 * Posts to the main looper, so it may be called from any thread.
	 */
	public void showToast(final String str) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post( new Runnable() {
            public void run() {
                Toast.makeText(DictBoxApp.getInstance(), str, Toast.LENGTH_SHORT).show();
            }
        });

	
	}
	
	
	/**
	 * Any one source grants pro: a package name containing pro, the proEnabled flag, an installed
	 * pro app, the onenoads preference, or a premium purchase. The billing helper is queried only
	 * when all earlier checks fail.
	 */
	public static boolean isProUser() {

        return DictBoxApp.getInstance().getPackageName().indexOf("pro") >= 0
                || DictBoxApp.getInstance().proEnabled || DictBoxApp.getInstance().proInstalled
                || DictBoxApp.getPreferences().optBoolean("onenoads")
                || DictBoxApp.getInstance().getIapHelper().isPremium();
	}
	
	public static boolean isKidVersion() {
		
		return DictBoxApp.getInstance().getPackageName().indexOf("dictboxkid") >= 0;
	}
	
	/**
	 * The default package maps to vi and the named variants to en. Any other package uses its last
	 * two characters, so a package ending in .fr gives fr. A package name shorter than two
	 * characters throws and leaves en.
	 */
	public String getDictLanguage() {
		
		if (DictBoxApp.getInstance().getPackageName().equals("com.dalvifen.dictbox")) {
			return "vi";
		} else if (DictBoxApp.getInstance().getPackageName().indexOf("dictsharp") >= 0){
			return "en";
		}
		else if (DictBoxApp.getInstance().getPackageName().indexOf("dictboxpic") >= 0){
			return "en";
		}
		else if (DictBoxApp.getInstance().getPackageName().indexOf("dictboxkid") >= 0){
			return "en";
		}
		else if (DictBoxApp.getInstance().getPackageName().indexOf("dictboxpro") >= 0){
			return "en";
		}
		String lang ="en";
		try {
			lang =  DictBoxApp.getInstance().getPackageName().substring(DictBoxApp.getInstance().getPackageName().length()-2, DictBoxApp.getInstance().getPackageName().length());
		} catch (Exception e) {
			
		}
		return lang;
		
	}
	

	
	/**
	 * Null removes the key, which is how removePreference works. Returns false only when
	 * JSONObject rejects the value, such as a NaN or infinite number. Changes stay in memory until
	 * savePreferences.
	 */
	public static boolean putPreference(String key, Object value) {
        boolean success = false;
		try {
            if (value != null) {
                getPreferences().put(key, value);

            } else {
                getPreferences().remove(key);
            }
            success = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;
	}
	

	public static void removePreference(String key) {
		putPreference(key, null);
	}


    /**
     * External storage path under dictboxdata, with one subfolder per package name.
     */
    public static String getDataFolder() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + dataDirName + "/" + DictBoxApp.getInstance().getPackageName();
    }

    public static String getInternalFilesDir() {
        return getInstance().getFilesDir().getAbsolutePath();
    }

    public static String getExternalDataDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + dataDirName;
    }


    public static String getAppFilesDir() {
        return getInternalFilesDir();
    }

	/**
	 * With noCheck a new interstitial replaces the current one unconditionally; otherwise a load
	 * happens only when none exists or the current one is not ready. Exceptions are logged.
	 */
	void loadAdMobFullAd(boolean noCheck) {
	    try {
            if(noCheck || adMobInterstitial == null || !adMobInterstitial.isLoaded()) {

                // Create the interstitial.
                adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
                adMobInterstitial.setAdUnitId(DictBoxApp.getAdMobBannerId());

                // Create ad request.
                AdRequest adRequest = new AdRequest.Builder().build();

                adMobInterstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.v("", "Full Ad Loaded");
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.v("", "error admob");
                    }

                    // Closing completes the pending showFullAdInternal callback and immediately
                    // requests the next ad, so one is ready for the following show.
                    @Override
                    public void onAdClosed() {
                        Log.v("", "Full ad closed");
                        if (fullAdCallback != null) {
                            fullAdCallback.onSuccess();
                        }

                        loadAdMobFullAd(true);
                    }
                });
                adMobInterstitial.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	/**
	 * Mirrors loadAdMobFullAd for the Facebook network, including the noCheck rule and reloading
	 * after dismissal.
	 */
	public void loadFacebookFullAd(boolean noCheck) {
	    try {
            if(noCheck || facebookInterstitial == null || !facebookInterstitial.isAdLoaded()) {

                facebookInterstitial = new InterstitialAd(this, DictBoxApp.getFacebookInterstitialId());
                // Set listeners for the Interstitial Ad
                facebookInterstitial.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial displayed callback
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                        if (fullAdCallback != null) {
                            fullAdCallback.onSuccess();
                        }
                        loadFacebookFullAd(true);
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Log.v("", "loaded");
                        // Interstitial ad is loaded and ready to be displayed
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                });
                // Registers the test device before loading, so requests from that device receive
                // test ads.
                AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
                facebookInterstitial.loadAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	public boolean showFullAd() {

        return showFullAdIfDue(false);
	}

    /**
     * Shows a full-screen ad if the last one was shown at least 90 seconds ago.
     * @param forceAnyway show the ad regardless of the time since the last one
     */
    public boolean showFullAdIfDue(boolean forceAnyway) {
        return showFullAdWithCallback(forceAnyway, null);
    }

    /**
     * Callback from the most recent showFullAdInternal call; the ad listeners call its onSuccess
     * when a shown interstitial is closed.
     */
    SyncCallback fullAdCallback;
    public boolean showFullAdWithCallback(boolean forceAnyway, SyncCallback callback) {
        return showFullAdInternal(forceAnyway, callback);
    }

    /**
     * Pro users and the first counted open never see an interstitial and get onSuccess at once.
     * Otherwise an ad is due when forceAnyway is set or at least 90 seconds have passed; AdMob is
     * preferred, and Facebook is used when only it is loaded. A shown ad gives the callback
     * onFailure now and onSuccess on close; when nothing is shown it gets onSuccess immediately.
     */
    public boolean showFullAdInternal(boolean forceAnyway, SyncCallback callback) {
        fullAdCallback = callback;
        if (isProUser()) {
            if (callback != null) {
                callback.onSuccess();
            }
            return false;
        }
        if (appOpenCount <= 1) {
            Log.v("","don't show full ads at first launch");
            if (callback != null) {
                callback.onSuccess();
            }
            return false;
        }
        boolean show = false;
        // No previous ad counts as 1,000,000 ms, which exceeds 90,000. Math.abs counts a clock
        // moved backwards by its size. An ad shown 60 s ago gives 60,000, so the ad is skipped and
        // skippedAdCount rises.
        long diffInMs = lastFullAdTime != null ?( new Date().getTime() - lastFullAdTime.getTime() ) : 1000000;
        if(forceAnyway || Math.abs(diffInMs) >= 90 * 1000) {

            try {
                if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {

                    if (callback != null) {
                        callback.onFailure();
                    }
                    adMobInterstitial.show();
                    show = true;
                    lastFullAdTime = new Date();
                    fullAdsShownCount++;
                    logSelectContent("fulladsshow", "admob", "");

                } else if (this.facebookInterstitial != null && this.facebookInterstitial.isAdLoaded()) {

                    if (callback != null) {
                        callback.onFailure();
                    }

                    this.facebookInterstitial.show();
                    show = true;
                    lastFullAdTime = new Date();
                    fullAdsShownCount++;
                    logSelectContent("fulladsshow", "facebook", "");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if(!show) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        } else {

            Log.v("", "Do not show full ads because of time span");
            DictBoxApp.getInstance().skippedAdCount++;
            if (callback != null) {
                callback.onSuccess();
            }

        }
        return show;
    }

    public void setCurrentActivity(Activity activity) {

        currentActivity = activity;
    }

    public void onActivityCreated(Activity activity) {

    }

    /**
     * Pausing the current activity clears it and records whether it was BookmarkActivity; pausing
     * any other activity resets openedFromBookmark.
     */
    public void onActivityPaused(Activity activity) {
        if(currentActivity == activity) {
            if (currentActivity != null && currentActivity instanceof BookmarkActivity) {
                openedFromBookmark = true;
            }

            currentActivity = null;
        } else {
            openedFromBookmark = false;
        }
    }

    public void onActivityDestroyed(Activity activity) {

    }

    public void onActivityResumed(Activity activity) {
		// A resume more than 30 minutes after sessionStart counts as another open and starts a new
		// session.
		if(sessionStart != null && Math.abs(new Date().getTime() - sessionStart.getTime()) > 30 * 60 * 1000) {
            countAppOpen();
            sessionStart = new Date();
        }
    }

    /**
     * Adds one to the stored count and puts it back in preferences; new_engaged_user is logged
     * only when the count becomes exactly 3.
     */
    public void countAppOpen() {
        appOpenCount = getPreferences().optInt("APPOPENCOUNT") + 1;
        DictBoxApp.putPreference("APPOPENCOUNT", appOpenCount);
        if(appOpenCount == 3) {
            logEvent("new_engaged_user", new Double(1));
        }
    }

    /**
     * Before API 23 permissions are granted at install time, so true is returned without checking.
     */
    public boolean hasPermission(String permission) {
        if( Build.VERSION.SDK_INT >= 23) {

            int hasWRITE_EXTERNAL_STORAGEPermission = checkSelfPermission(permission);
            if (hasWRITE_EXTERNAL_STORAGEPermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    public boolean hasStoragePermission() {
        return hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

        /**
         * Starts the background task for the given path and device id unless
         * the app is currently marked busy.
         */
        DropboxBackupTask downloader;
        public void startDownloadTask(String path, String deviceId) {



            // The task reports back through this app, whose markBusy and markIdle set and clear
            // the flag checked here.
            if (!busy)
            {
                downloader = new DropboxBackupTask();
                downloader.listener = this;

                downloader.execute(path, deviceId);
            }
        }

    public String getProAppMarketUrl() {
        String marketUrl = "market://details?id=com.dalvifen.dictboxpro";

        return marketUrl;
    }
        public boolean busy = false;
        @Override
        public  void markBusy() {
            busy = true;

        }

        @Override
        public void markIdle() {
            busy = false;
        }

	/**
	 * Each value is joined to an empty string, so a null argument is sent as the text null;
	 * failures are logged.
	 */
	public static void logSelectContent(String contentType, String contentId, String contentName) {

        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "" + contentType);
            params.putString(FirebaseAnalytics.Param.ITEM_ID, ""+contentId);
            params.putString(FirebaseAnalytics.Param.VALUE, ""+contentName);
            DictBoxApp.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Event names get the ev_ prefix, so logEvent("new_engaged_user", 1) sends ev_new_engaged_user
	 * with value 1.0.
	 */
	public static void logEvent(String eventName, double value) {

        try {
            Bundle params = new Bundle();
            params.putDouble("value", value);


            DictBoxApp.getFirebaseAnalytics().logEvent("ev_" + eventName, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

	}

    /**
     * Drops cached dictionary meanings to free memory before passing the event on.
     */
    @Override
    public void onLowMemory() {
        Log.v("","Low memory");
        DictionaryManager.getInstance().clearMeaningCache();
        super.onLowMemory();

    }

}
