/*
 * Shared static helpers for the app: running AsyncTasks, locale names, fetching text over HTTP
 * through OkHttp or Apache HttpClient, small preference reads and writes, unit conversions,
 * network checks and building server API URLs. Most helpers reach resources, cache directory,
 * preferences and connectivity through DictBoxApp.getInstance(), so that singleton must exist
 * before they are called. OkHttp helpers create a new client per call and, when caching is
 * requested, share one 10 MB disk cache in the "responses" subfolder of the cache directory.
 * Almost every method catches its own exceptions and reports failure as null, "", false or -1
 * instead of throwing.
 */
package com.dalvifen.dictbox;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class DictBoxUtils {

	/**
	 * Network interceptor that rewrites each response's Cache-Control header so the disk cache
	 * keeps it for 60*60*24*7 = 604800 seconds (one week), whatever the server sent; it is
	 * attached only when a caller asks for caching.
	 */
	private static final Interceptor CACHE_INTERCEPTOR = new Interceptor() {
		@Override
		public Response intercept(Chain chain) throws IOException {
			Response originalResponse = chain.proceed(chain.request());
			return originalResponse.newBuilder()
					.header("Cache-Control", String.format("max-age=%d, only-if-cached, max-stale=%d",
							60 * 60 * 24 * 7, 0))
					.build();
		}
	};

	/**
	 * Runs the task on the shared thread pool so several lookups can run at once; below Honeycomb
	 * plain execute() is used. Any exception from starting the task, such as executing the same
	 * task twice, is printed and swallowed.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static <T> void executeParallel(AsyncTask<T, ?, ?> asyncTask, T... objects) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// chay tat tha tasks song song (bat ke thu tu)
				asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, objects);
			} else {
				asyncTask.execute(objects);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as executeParallel but queues the task on the serial executor, so tasks run one after
	 * another in submission order; exceptions here are not caught.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static <T> void executeSerial(AsyncTask<T, ?, ?> asyncTask, T... objects) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, objects);
		} else {
			asyncTask.execute(objects);
		}
	}

	/**
	 * Returns the English name of a language code, e.g. "fr" gives "French", by briefly switching
	 * the JVM default locale and restoring it; null when anything throws.
	 */
	public static String getLocaleDisplayName(String langCode) {
		String name = null;
		try {
			Locale saveLocale = Locale.getDefault();
			Locale.setDefault(new Locale(langCode));
			name = Locale.getDefault().getDisplayName(Locale.US);
			Locale.setDefault(saveLocale);
		} catch (Exception e) {
			name = null;
		}

		return name;
	}

	public static String getLocaleNativeName(String langCode) {
		String name = "";
		try {
			Locale saveLocale = Locale.getDefault(); // the displayed locale language name
			Locale langLocale = new Locale(langCode); // langLocale.getDisplayName() shows the display name in the default locale language
			// new Locale("zh_CN") would treat the whole string as a language code, so the two
			// Chinese codes are swapped for the JDK constants that carry both language and
			// country.
			if( langCode.equals("zh_CN") )
				langLocale = Locale.SIMPLIFIED_CHINESE;
			else if( langCode.equals("zh_TW") )
				langLocale= Locale.TRADITIONAL_CHINESE;
			Locale.setDefault(langLocale);
			// The name is rendered in the language itself, so "fr" gives "français" on any device.
			name = Locale.getDefault().getDisplayName(langLocale);
			Locale.setDefault(saveLocale);
		} catch (Exception e) {
			name = "";
		}
		return name;
	}

	/**
	 * Reads an asset through the app's AssetManager and joins its lines with no separator, so a
	 * two-line file "a" / "b" yields "ab". An empty file gives "", a missing or unreadable file
	 * gives null.
	 */
	public static String readAssetText(String filename) {
		String content = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(DictBoxApp
					.getInstance().getAssets().open(filename)));
			content = "";
			String line = "";
			while ((line = reader.readLine()) != null) {
				content += line;
			}
			reader.close();
		} catch (Exception e) {
			content = null;
		}

		return content;
	}

	/**
	 * Uncached fetch that keeps the body only for HTTP 200; any failure gives null.
	 */
	public static String fetchUrlText(String url) {
		String content = null;
		try {
			content = fetchUrlWithCache(url, false, false);
		} catch (Exception e) {
		}
		return content;
	}

	public final static MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

	/**
	 * Posts jsonText as a UTF-8 JSON body with a browser User-Agent and returns the body only for
	 * a 2xx status, otherwise null. With cache set, the one-week interceptor and the shared 10 MB
	 * (10*1024*1024 = 10485760 bytes) "responses" cache are attached to this call's client.
	 */
	public static String postUrl(String url, String jsonText, boolean cache) {
		OkHttpClient client = new OkHttpClient();
		RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, jsonText);
		com.squareup.okhttp.Request request = new Request.Builder().url(url).addHeader("User-Agent", "\"Mozilla/5.0 (Macintosh; Intel Mac OS X 10.9; rv:25.0) Gecko/20100101 Firefox/25.0\"").post(body).build();
		File cacheDir = new File(DictBoxApp.getInstance().getCacheDir(), "responses");
		if (cache) {
			client.setCache(new com.squareup.okhttp.Cache(cacheDir, 10 * 1024 * 1024));
			client.networkInterceptors().add(CACHE_INTERCEPTOR);
		}
		try {
			Response response = client.newCall(request).execute();
			if (response.isSuccessful()) {
				return response.body().string();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Cached or uncached GET that returns the body whatever the status code, so an error page's
	 * HTML comes back as content.
	 */
	public static String fetchUrl(String url, boolean cache) throws MalformedURLException, IOException {
		return fetchUrlWithCache(url, cache, true);
	}

	/**
	 * Returns the response body as a string. With ignorePageNotExistError true any status is
	 * accepted; with false only 200 is, so a 404 gives null. Network or read errors are printed
	 * and also give null.
	 */
	public static String fetchUrlWithCache(String url, boolean cache, boolean ignorePageNotExistError) throws MalformedURLException, IOException {
		String content = null;
		OkHttpClient client = new OkHttpClient();
		com.squareup.okhttp.Request request = new Request.Builder().url(url).build();
		File cacheDir = new File(DictBoxApp.getInstance().getCacheDir(), "responses");
		if (cache) {
			client.setCache(new com.squareup.okhttp.Cache(cacheDir, 10 * 1024 * 1024));
			client.networkInterceptors().add(CACHE_INTERCEPTOR);
		}
		try {
			Response response = client.newCall(request).execute();
			if (ignorePageNotExistError)
			{
				content = response.body().string();

			} else {
				if (response.code() == 200) {
					content = response.body().string();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return content;
	}

	/**
	 * GET through Apache HttpClient with a browser User-Agent; returns the entity text whatever
	 * the status, and null on any exception.
	 */
	public static String fetchUrlLegacy(String url) {
		String content = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			get.setHeader("User-Agent",
					"Mozilla/5.0 (Macintosh; Intel Mac OS X 10.9; rv:25.0) Gecko/20100101 Firefox/25.0");
			content = EntityUtils.toString(httpClient.execute(get).getEntity());
		} catch (Exception e) {
		}
		return content;
	}

	/**
	 * Converts each element with toString(), so numbers and nested objects become their text form.
	 * If an element read throws, the catch returns the elements collected up to that point.
	 */
	public static List<String> jsonArrayToList(JSONArray jsonArray) throws JSONException {
		List<String> list = new ArrayList<String>();
		try {
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				list.add(jsonArray.get(i).toString());
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Rebinds the row showing the given object without notifying the whole adapter. Items are
	 * matched by reference, not equals(), and only visible rows are searched; an off-screen item
	 * is left alone.
	 */
	public static void refreshListItem(ListView listView, Object object) {

		// get the first and last visible indices of the list
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();

		for (int i = first; i <= last; ++i) {
			if (object != listView.getItemAtPosition(i)) {
				continue;
			}
			// get the view for that respective position
			View view = listView.getChildAt(i - first);
			// call the Adapter to fill our view recreating all this to get the
			// same result.
			listView.getAdapter().getView(i, view, listView);
			break;
		}
	}

	/**
	 * Shows a cancelable dialog whose Ok button does nothing itself; pressing it closes the
	 * dialog.
	 */
	public static void showAlert(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Starts at 1, the SEVEN_INCH_TABLET value, until initScreenType sets it from resources.
	 */
	public static int screenType = 1;

	/**
	 * Flashcard progress lives in the private "DICTBOX" preferences; -1 means it was never saved.
	 */
	public static int getFlashcardProgress() {
		android.content.SharedPreferences preferences = DictBoxApp.getInstance().getApplicationContext()
				.getSharedPreferences("DICTBOX", Context.MODE_PRIVATE);
		return preferences.getInt("FLASHCARDPROGRESS", -1);
	}

	public static boolean isRandomMode() {
		android.content.SharedPreferences preferences = DictBoxApp.getInstance().getApplicationContext()
				.getSharedPreferences("DICTBOX", Context.MODE_PRIVATE);
		return preferences.getBoolean("RANDOM", false);
	}

	/**
	 * commit() writes synchronously, so the value is on disk when this returns.
	 */
	public static void setFlashcardProgress(int index) {
		android.content.SharedPreferences preferences = DictBoxApp.getInstance().getApplicationContext()
				.getSharedPreferences("DICTBOX", Context.MODE_PRIVATE);
		android.content.SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("FLASHCARDPROGRESS", index);
		editor.commit();

	}

	/**
	 * Lets callers tell an unset mode apart from a saved false, since isRandomMode returns false
	 * in both cases.
	 */
	public static boolean hasRandomSetting() {
		android.content.SharedPreferences preferences = DictBoxApp.getInstance().getApplicationContext()
				.getSharedPreferences("DICTBOX", Context.MODE_PRIVATE);

		return preferences.contains("RANDOM");
	}

	public static void setRandomMode(boolean random) {
		android.content.SharedPreferences preferences = DictBoxApp.getInstance().getApplicationContext()
				.getSharedPreferences("DICTBOX", Context.MODE_PRIVATE);
		android.content.SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("RANDOM", random);
		editor.commit();

	}
	
	/**
	 * Multiplies by the display density: at density 2.0, 10 dp gives 20 px.
	 */
	public static float dpToPx(float dp) {
		Resources r = DictBoxApp.getInstance().getApplicationContext().getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r
				.getDisplayMetrics());
		return px;
	}

	/**
	 * True only if an active network exists and reports both available and connected.
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) DictBoxApp
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isAvailable()
				&& activeNetworkInfo.isConnected();
	}

	/**
	 * Maps the screen_type resource string to a screen constant; an unrecognised string leaves
	 * screenType unchanged.
	 */
	public static void initScreenType() {

		String screenTypeName = DictBoxApp.getInstance().getResources()
				.getString(R.string.screen_type);
		if (screenTypeName.equals("phone")) {
			screenType = DictBoxUtils.PHONE_INCH;
		} else if (screenTypeName.equals("7-inch-tablet")) {
			screenType = DictBoxUtils.SEVEN_INCH_TABLET;
		} else if (screenTypeName.equals("10-inch-tablet")) {
			screenType = DictBoxUtils.TEN_INCH_TABLET;
		}
	}

	// supported screen
	public static final int PHONE_INCH = 0;
	public static final int SEVEN_INCH_TABLET = 1;
	public static final int TEN_INCH_TABLET = 2;

	/**
	 * Builds the query string appended to every API URL: package name, fixed "android" for os and
	 * device, dictionary and device languages, app version, OS release and app open count.
	 * versionName falls back to "1.0" if the package lookup fails.
	 */
	private static String buildAppInfoParams() {
		Context context = DictBoxApp.getInstance().getApplicationContext();
		String appid = context.getPackageName();
		String os = "android";
		String device = "android";
		String appLang = DictBoxApp.getInstance().getDictLanguage();
		String devLang = Locale.getDefault().getLanguage();
		String osVersion = "" + Build.VERSION.RELEASE;

		String visitCount = "" + DictBoxApp.getInstance().appOpenCount;

		String versionName = "1.0";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String params = String
				.format(
						"appid=%s&os=%s&device=%s&applang=%s&devlang=%s&version=%s&osversion=%s&appopencount=%s",
						appid, os, device, appLang, devLang, versionName,
						osVersion, visitCount);
		return params;
	}

	/**
	 * The joining "&" expects Config.serverUrl plus urlString to have already opened a query
	 * string, e.g. "words?id=5" continues as "words?id=5&appid=...".
	 */
	public static String buildApiUrl(String urlString) {
		String params = buildAppInfoParams();
		String url = String.format("%s%s&%s", Config.serverUrl, urlString, params);
		Log.v("", "url: " + url);
		return url;
	}

	/**
	 * Counts only mobile or Wi-Fi networks that are connected. From Lollipop every network is
	 * checked; earlier versions query the two types directly, and any exception from either path
	 * ends in false.
	 */
	public static boolean hasInternetConnection(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Network[] networks = connectivityManager.getAllNetworks();
				for (Network network : networks) {
					NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
					// Mobile data and Wi-Fi networks count here.
					if (networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE || networkInfo.getType() == ConnectivityManager.TYPE_WIFI) && networkInfo.isConnected())
						return true;
				}
			} else {
				if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()
						|| connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected())
					return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the saved accent code, defaulting to the US English code when none is stored.
	 */
	public static String getPreferredEnglishVariant() {
		String var = DictBoxApp.getPreferences().optString(Config.accentKey,
				Config.enUsCode);
		return var;
	}

	/**
	 * Any saved code other than the US or GB code gives an empty name.
	 */
	public static String getEnglishVariantName() {
		return DictBoxUtils.getPreferredEnglishVariant().equals(Config.enUsCode) ? "American English" : (
				DictBoxUtils.getPreferredEnglishVariant().equals(Config.enGbCode) ? "British English" : "");
	}

	public static void saveLastClipboard(String word) {
		try {
			DictBoxApp.getPreferences().put("LAST_CLIPBOARD", word);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pairs with saveLastClipboard: returns false only when the word equals the last saved
	 * clipboard text, so the same copied word is not handled twice.
	 */
	public static boolean isNewClipboardText(String word) {
		String lastWord = "";
		try {
			lastWord = DictBoxApp.getPreferences().optString("LAST_CLIPBOARD");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return (!lastWord.equals(word));
	}

	public static boolean acceptClipboardText(String text) {
		return true;
	}

	/**
	 * A word is plain when it contains none of Config.invalidFileNameChars; an empty word counts
	 * as plain.
	 */
	public static boolean isPlainWord(String word) {
		boolean plain = true;
		for (char c : Config.invalidFileNameChars) {
			if (word.indexOf(c) >= 0) {
				plain = false;
				break;
			}
		}
		return plain;
	}

	/**
	 * Inverse of dpToPx using densityDpi over the 160 dpi baseline: at 320 dpi, 20 px gives 10 dp.
	 */
	public static float pxToDp(float px) {
		Resources resources = DictBoxApp.getInstance().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return px / (metrics.densityDpi / 160f);
	}
	
	/**
	 * Normalises a boxed number to int. Doubles truncate toward zero (3.9 gives 3) and Longs keep
	 * only the low 32 bits (4294967297L gives 1). Other types are cast to Integer, so a null
	 * throws NullPointerException and a String throws ClassCastException.
	 */
	public static int toInt(Object x) {
		int n;
		if (x instanceof Long) {
			n = ((Long) x).intValue();
		} else if (x instanceof Double) {
			n = ((Double) x).intValue();
		} else if (x instanceof Integer) {
			n = ((Integer) x).intValue();
		} else {
			n = ((Integer) x).intValue();
		}
		return n;
	}
	
	/**
	 * Same as toInt but widening to long, so Integers convert exactly; Doubles still truncate and
	 * other types throw.
	 */
	public static long toLong(Object x) {
		long n;
		if (x instanceof Integer) {
			n = ((Integer) x).longValue();
		} else if (x instanceof Double) {
			n = ((Double) x).longValue();
		} else if (x instanceof Long) {
			n = ((Long) x).longValue();
		} else {
			n = ((Long) x).longValue();
		}
		return n;
	}

}
