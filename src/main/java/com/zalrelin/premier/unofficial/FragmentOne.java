/*
 * Shows the fantasy site in a WebView and learns the user's ID and gameweek from the pages they
 * visit. After each page finishes loading, the WebViewClient injects a script that sends the last
 * list's HTML back through a fake MyHandler URL. shouldOverrideUrlLoading catches that URL and
 * passes the HTML to MyJavaScriptInterface, which parses it into the static doc and starts
 * saveParams. saveParams stores the ID and gameweek in MainActivity.preferences and then refreshes
 * MainActivity's navigation list. Most state is static and shared with MainActivity, so the last
 * view created owns mWebView and switcher1.
 */
package com.zalrelin.premier.unofficial;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ViewSwitcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Scanner;
import java.util.StringTokenizer;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class FragmentOne extends Fragment {
	public final static String PREFS_NAME = "FantasyPremierLeague";
	private SharedPreferences appSettings;
	private DefaultHttpClient httpClient;
	public String Source = "";
	/**
	 * Parsed page set by showHTML and read by saveParams on its background thread, so showHTML
	 * must run first.
	 */
	static Document doc;
	private Intent intent;
	public static String userID;
	public static String gameweek;
	public static String sessionCookie;
	public static String cookie = null;
	public static Boolean shownotifications;
	public static Boolean showAds;
	/**
	 * Built with a null Context; the interface actually used is iface, created in webviewSetup.
	 */
	public MyJavaScriptInterface _MyJavaScriptInterface = new MyJavaScriptInterface(null);
	public MyJavaScriptInterface iface;
	public static ProgressDialog dialog = null;
	public static Context context;
	public ViewGroup root;
	public static String currentURL;
	static WebView mWebView;
	static ViewSwitcher switcher1;
	public boolean javascriptInterfaceBroken;
	public static android.webkit.CookieManager cookieManager, cm;
	public String webUrl;

	static {
		// Lifts StrictMode thread checks when the class loads, so blocking calls on the UI thread
		// are not flagged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	public static final Fragment newInstance(Context context) {
		return new FragmentOne();
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// webviewSetup reads root, so root must be inflated before it is called.
		root = (ViewGroup) inflater.inflate(R.layout.fragment_one, null);

		MainActivity.preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		switcher1 = (ViewSwitcher) root.findViewById(R.id.profileSwitcher1);

		// Cached in static fields so that later page-loading code can fill URL placeholders
		// without reading preferences again.
		userID = MainActivity.preferences.getString("FPL_USER_ID", "");
		gameweek = MainActivity.preferences.getString("FPL_GAMEWEEK", "");
		shownotifications = MainActivity.preferences.getBoolean("ShowNotifications", true);
		showAds = MainActivity.preferences.getBoolean("ShowAdverts", true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		this.appSettings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		int openCount = appSettings.getInt("openCount", 0);

		webviewSetup();

		String link = "";
		Bundle bundle = getActivity().getIntent().getExtras();

		if (bundle != null) {
			link = bundle.getString("link");
		}

		// A "link" extra from the launching intent takes priority over the saved default page and
		// also shows the loading dialog.
		if(!TextUtils.isEmpty(link)){
			links(link);
		}
		else {
			String defaultPage = MainActivity.preferences.getString("DefaultPage", "http://m.fantasy.premierleague.com/my-team/");

			// Fills the placeholders in the saved URL, for example "FPLUSERIDREPLACE" becomes
			// "123" when userID is "123".
			defaultPage = defaultPage.replace("FPLUSERIDREPLACE", userID);
			defaultPage = defaultPage.replace("FPLGAMEWEEK", gameweek);

			// The title is only set when the layout has a frag view. The URL is looked up in the
			// values array, and the title at the same index is used.
			if(root.findViewById(R.id.frag) != null){
				String[] values = getActivity().getResources().getStringArray(R.array.entryvalues_default_page_preference);
				String[] titles = getActivity().getResources().getStringArray(R.array.entries_default_page_preference);

				int titleID = Arrays.asList(values).indexOf(defaultPage);
				if (titleID >= 0) {
					String title = titles[titleID];

					if(!title.equals("")){
						MainActivity.actionBar.setTitle(title);
					}
				}
			}

			// An empty stored page, such as the one logout writes, falls back to the my-team page.
			if (TextUtils.isEmpty(defaultPage)){
				defaultPage = "http://m.fantasy.premierleague.com/my-team/";
			}

			mWebView.loadUrl(defaultPage);
		}
		return root;
	}

	@SuppressLint("JavascriptInterface")
	public void webviewSetup() {
		mWebView = (WebView) root.findViewById(R.id.webview);
		mWebView.setVisibility(View.VISIBLE);
		mWebView.setBackgroundColor(Color.WHITE);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setWebViewClient(new web_viewClient());
		iface = new MyJavaScriptInterface(getActivity());

		// The JavaScript bridge is only registered as "Android" on API 17 and above. On every
		// version, page data also reaches iface through the MyHandler URL route.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.addJavascriptInterface(new MyJavaScriptInterface(getActivity()), "Android");
		}

		mWebView.requestFocus(View.FOCUS_DOWN);
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Take focus on touch so the page's inputs can receive it
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}

				// Returning false lets the WebView still handle the touch itself, such as
				// scrolling and clicks.
				return false;
			}
		});
		PullToRefreshLayout ptrLayout = (PullToRefreshLayout) root.findViewById(R.id.ptr_webview);
		// Casts the host activity to OnRefreshListener, so an activity that does not implement it
		// throws ClassCastException here.
		ptrLayout.setPullToRefreshAttacher(MainActivity.mPullToRefreshAttacher, (PullToRefreshAttacher.OnRefreshListener) getActivity());

	}

	public static void loadURL(String url) {
		mWebView.loadUrl(url);
	}

	public void links(String url) {
		// Opens a new dialog only if none is showing; onPageFinished dismisses it.
		if (dialog == null || !dialog.isShowing()) {
			dialog = ProgressDialog.show(getActivity(), "", "Loading Please wait...", true);
		}
		mWebView.loadUrl(url);
	}

	private String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			// Each line gets a "\n" appended. If a read fails, the text read so far is returned,
			// and the stream is always closed.
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public class MyJavaScriptInterface {
		private Context ctx;

		MyJavaScriptInterface(Context c) {
			ctx = c;
		}

		public void showHTML(String html) {
			// Replaces the shared doc before saveParams starts, which then reads it off the UI
			// thread.
			doc = Jsoup.parse(html);
			new saveParams().execute();
			switcher1.setDisplayedChild(1);
		}
	}

	public class saveParams extends AsyncTask<Void, Void, JSONArray> {

		@Override
		protected JSONArray doInBackground(Void... params) {
			// Every matching anchor overwrites userID and gameweek, so the last link on the page
			// wins.
			Elements links = doc.select("a[href*=event-history]");
			for (Element link : links) {
				Log.i("debug", "" + links);
				String divss = link.toString();
				// The delimiter is any run of non-digits, so nextInt returns the first number in
				// the tag text. For a tag whose first digits are 123, userID becomes "123".
				Scanner in = new Scanner(divss).useDelimiter("[^0-9]+"); // Pull out the numbers
				userID = String.valueOf(in.nextInt());
				// Takes the two characters that sit 55 and 54 places from the end of the tag text,
				// then removes "/" and spaces, so a single-digit value with a slash is left as one
				// digit.
				gameweek = divss.substring(divss.length() - 55, divss.length() - 53).replace("/", "").trim();

				SharedPreferences.Editor editor = MainActivity.preferences.edit();
				editor.putString("FPL_USER_ID", userID);
				editor.putString("FPL_GAMEWEEK", gameweek);
				editor.commit();
			}

			// Runs on the background thread before onPostExecute refreshes the navigation list on
			// the UI thread.
			MainActivity.userStats(MainActivity.context);
			return null;
		}

		@Override
		protected void onPostExecute(JSONArray Response) {
			MainActivity.refreshNavList();
		}
	}

	private class web_viewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Shows child 1 of the switcher, which the layout uses for the loaded content, so the
			// web view appears once any page finishes.
			switcher1.setDisplayedChild(1);
			String css = "";
			String handleGingerbreadStupidity = "javascript: function handler() { var html = document.getElementsByTagName('ul')[document.getElementsByTagName('ul').length-1].innerHTML; window.location='http://MyHandler:shortSignature:'+html; $('h3:contains(\"Menu\")').hide().next('ul').hide(); $('.ismCustomerHeaderWrapper').hide(); $('head').append('<style>" + css + "</style>'); }; javascript: var Android = new handler();";

			Log.i("URL", "URL " + url);
			String[] urlContains = { "/", "/my-team/", "/event-history/", "/transfers/", "/my-leagues/", "/fixtures/", "/history/", "/dreamteam/" };
			for (String ord : urlContains) {
				// The first matching fragment injects the script once, and break stops it being
				// loaded again.
				if (url.contains(ord)) {
					mWebView.loadUrl(handleGingerbreadStupidity);
					break;
				}
			}

			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			if(MainActivity.mPullToRefreshAttacher.isRefreshing()){
				MainActivity.mPullToRefreshAttacher.setRefreshComplete();
			}
			// currentURL holds the last finished page, read from the static field.
			currentURL = url;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("DEBUG", "URL: " + url);

			webUrl = url;

			// Any navigation whose URL has none of these four markers is replaced with the
			// site-down page.
			if (!webUrl.contains("fantasy.premierleague") && !webUrl.contains("fantasyfootballscout") && !webUrl.contains("appmaker") && !webUrl.contains("MyHandler")) {
				mWebView.stopLoading();
				mWebView.loadUrl("http://www.appmaker.example/FPL/sitedown");
			}

			Log.i("REDIRECT", "wtf" + MainActivity.urlRedirect);
			// A pending MainActivity.urlRedirect is used once and then cleared to null.
			if (MainActivity.urlRedirect != null && MainActivity.urlRedirect != url) {
				mWebView.stopLoading();
				mWebView.loadUrl(MainActivity.urlRedirect);
				MainActivity.urlRedirect = null;
			}

			if (url.contains("MyHandler")) {
				StringTokenizer st = new StringTokenizer(url, ":");
				String dummy = st.nextToken();
				dummy = st.nextToken();
				String function = st.nextToken();
				String parameter = st.nextToken();
				if (function.equals("shortSignature")) {
					iface.showHTML(parameter);
				}
				// Returning true stops the WebView from trying to load the fake handler URL.
				return true;

			}
			if (webUrl.equals("http://fantasy.premierleague.com/accounts/login/")) {
				view.stopLoading();
				mWebView.loadUrl("http://m.fantasy.premierleague.com/my-team/");
			} else if (webUrl.equals("https://users.premierleague.com/PremierUser/account/login.html") || webUrl.equals("https://users.premierleague.com/PremierUser/account/login.html?pageTitle=logout")) {
				view.stopLoading();
				Log.i("LOGOUT", "LOGOUT");
				mWebView.loadUrl("http://m.fantasy.premierleague.com");

				// On the logout login page, the stored ID, gameweek and default page are cleared
				// so that the next start opens the default my-team page. The drawer is then
				// refreshed.
				SharedPreferences.Editor editor = MainActivity.preferences.edit();
				editor.putString("FPL_USER_ID", "");
				editor.putString("FPL_GAMEWEEK", "");
				editor.putString("DefaultPage", "");
				editor.commit();
				MainActivity.refreshNavList();
			}
			// Returning false lets the WebView load the URL itself.
			return false;
		}
	}
}
