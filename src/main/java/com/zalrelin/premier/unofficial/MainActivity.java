/*
 * Runs the app's single screen: a web-view fragment showing the fantasy league mobile site, a
 * navigation drawer of site sections, and a tweet feed loaded in the background. onCreate wires
 * everything up and puts the context, preferences, action bar, drawer views and menu adapter in
 * static fields, so refreshNavList, MobileArrayAdapter and Preference can reach them without an
 * instance. A drawer click either loads a URL straight into FragmentOne's web view or, when
 * another fragment is showing, stores it in urlRedirect and swaps FragmentOne back in. Throughout,
 * whether the layout has an R.id.frag view decides between drawer (phone) mode and the fixed
 * two-pane landscape mode.
 */
package com.zalrelin.premier.unofficial;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class MainActivity extends ActionBarActivity implements PullToRefreshAttacher.OnRefreshListener {

	//-----------------------------------------------------------------------------//
	//
	//					 INSTANTIATE VARIABLES AND OBJECTS	
	//
	//-----------------------------------------------------------------------------//

	// Global variables
	public static Context context;
	/**
	 * Index into fragments of the fragment now in R.id.main; 0 is FragmentOne. Every transaction
	 * sets it, and the drawer handler and back key test it against 0.
	 */
	public static int activeFragment = 0;
	/**
	 * Class names handed to Fragment.instantiate: position 0 is the web view fragment and position
	 * 1 is opened by the scout menu item.
	 */
	final String[] fragments = {"com.zalrelin.premier.unofficial.FragmentOne", "com.zalrelin.premier.unofficial.FragmentTwo", "com.zalrelin.premier.unofficial.FragmentThree"};
	/**
	 * Created once in onCreate and public static, so other classes can reach it after onCreate has
	 * run.
	 */
	public static PullToRefreshAttacher mPullToRefreshAttacher;
	/**
	 * Set in onCreate; refreshNavList, the drawer handler and Preference all read it, so none of
	 * them may run before MainActivity.onCreate.
	 */
	static SharedPreferences preferences;

	// Screen size variables
	public static Display display;
	/**
	 * Captured once in onCreate; onConfigurationChanged does not update them after a rotation.
	 */
	public static int screenWidth;
	public static int screenHeight;

	// Navigation drawer variables
	public static DrawerLayout drawer;
	/**
	 * The drawer's content panel; closeDrawer needs it to know which panel to slide shut.
	 */
	public static RelativeLayout drawerr;
	public static ListView navList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Holds the target URL when a drawer item is picked while a non-web fragment is showing in
	 * drawer mode, since the web view is not loaded directly in that case.
	 */
	public static String urlRedirect;
	public int menuLength = 2;
	/**
	 * Labels now shown in the drawer, chosen by login state; MobileArrayAdapter also reads its
	 * length to size the list.
	 */
	public static String[] menuArr;
	public static ActionBar actionBar;
	public static MobileArrayAdapter customAdapter;

	// User stats
	public static String teamName;
	/**
	 * Filled by userStats from scraped pages; they stay null until a page loads successfully.
	 */
	public static String overallRank;
	public static String latestPoints;
	public static String totalPoints;

	// Twitter connect variables
	public static Twitter twitter;
	/**
	 * These four OAuth values are passed to the twitter4j ConfigurationBuilder in onCreate.
	 */
	static String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	static String CONSUMER_KEY_SECRET = "YOUR_CONSUMER_KEY_SECRET";
	static String ACCESS_TOKEN = "YOUR_ACCESS_TOKEN";
	static String ACCESS_TOKEN_SECRET = "YOUR_ACCESS_TOKEN_SECRET";
	public static String teamKit = "";

	//-----------------------------------------------------------------------------//
	//
	//							 ACTIVITY CREATION	
	//
	//-----------------------------------------------------------------------------//

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, or every lookup returns null.
		setContentView(R.layout.activity_main);

		//Get context
		context = MainActivity.this;

		//Set screen sizes
		display = getWindowManager().getDefaultDisplay(); 
		// Kept in static fields so code outside this activity can read the size without a Display
		// of its own.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		//Load user preferences
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		//Show action bar
		actionBar = getSupportActionBar();
		// The default title matches the first drawer entry, which is also the page shown at start.
		actionBar.setTitle("My Team");
		actionBar.setSubtitle("Fantasy Premier League");

		// Connect to twitter with my developer credentials
		ConfigurationBuilder cb = new ConfigurationBuilder();
		// Builds the shared twitter4j client; loadTweets does not use it and fetches the feed over
		// a plain HttpClient.
		cb.setDebugEnabled(true)
		.setOAuthConsumerKey(CONSUMER_KEY)
		.setOAuthConsumerSecret(CONSUMER_KEY_SECRET)
		.setOAuthAccessToken(ACCESS_TOKEN)
		.setOAuthAccessTokenSecret(ACCESS_TOKEN_SECRET);
		TwitterFactory tf = new TwitterFactory(cb.build());
		twitter = tf.getInstance();

		// Pull to reload webview
		mPullToRefreshAttacher = PullToRefreshAttacher.get(this);

		// Create the navigation drawer
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerr = (RelativeLayout) findViewById(R.id.drawer);
		navList = (ListView) findViewById(R.id.nav);
		// The empty open and close callbacks leave the toggle with only its default icon
		// behaviour.
		mDrawerToggle = new ActionBarDrawerToggle(this, drawer, R.drawable.ic_navigation_drawer, R.string.drawer_open, R.string.drawer_close){
			@Override
			public void onDrawerClosed(View drawerView) {
			}
			@Override
			public void onDrawerOpened(View drawerView) {
			}
		};

		//Activate navigation drawer for mobile only
		if(findViewById(R.id.frag)==null){
			// Only when the layout has no R.id.frag view does the drawer get this listener and the
			// home button act as its toggle.
			drawer.setDrawerListener(mDrawerToggle);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		// Pick the menu entries for logged-in or guest users
		String userID = preferences.getString("FPL_USER_ID", "");

		// A non-empty stored FPL_USER_ID counts as logged in and selects the full menu; a missing
		// or empty ID selects the guest array.
		if(userID != null && !userID.equals("") && userID != ""){
			menuArr = getResources().getStringArray(R.array.entries_default_page_preference);
		}
		else{
			menuArr = getResources().getStringArray(R.array.gentries_default_page_preference);
		}

		// Populate navigation drawer menu
		// Create an ArrayAdapter from List
		customAdapter = new MobileArrayAdapter(this, menuArr);

		// Populate navigation drawer pick menu
		navList.setAdapter(customAdapter);

		// Ensure navigation drawer menu height is based on its wrapped content.
		MobileArrayAdapter.setListViewHeightBasedOnChildren(navList);

		// Populate the navigation drawer to include click listeners
		navList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			// MENU CLICK METHOD
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

				// Every click first flips FragmentOne.switcher1 back one child before anything
				// loads; each reload in this class starts the same way.
				FragmentOne.switcher1.showPrevious();

				// Preferences are reread on each click, so an ID or gameweek changed in the
				// settings screen since onCreate goes into the URLs below.
				FragmentOne.userID = preferences.getString("FPL_USER_ID", "");
				FragmentOne.gameweek = preferences.getString("FPL_GAMEWEEK", "");
				FragmentOne.shownotifications = preferences.getBoolean("ShowNotifications", true);
				FragmentOne.showAds = preferences.getBoolean("ShowAdverts", true);

				// The label, not the position, picks the action, so the same handler serves both
				// the guest and the logged-in arrays; a label matching no case only changes the
				// title.
				String v = (menuArr[pos]);

				if (v.equals("My Team")){ 
					// In drawer mode with another fragment showing, the URL is only stored,
					// because the switch back to FragmentOne happens further down; otherwise the
					// web view loads it at once.
					if(activeFragment!=0 && findViewById(R.id.frag)==null){
						urlRedirect = "http://m.fantasy.premierleague.com/my-team/";
					}
					else{
						FragmentOne.mWebView.loadUrl("http://m.fantasy.premierleague.com/my-team/");
					}
				}
				if (v.equals("Latest Points")) {
					if(activeFragment!=0 && findViewById(R.id.frag)==null){
						// With user ID 123 and gameweek 5 the path becomes
						// /entry/123/event-history/5/; an empty gameweek leaves an empty path
						// segment.
						urlRedirect = "http://m.fantasy.premierleague.com/entry/"+FragmentOne.userID+"/event-history/"+FragmentOne.gameweek+"/";
					}
					else{
						FragmentOne.mWebView.loadUrl("http://m.fantasy.premierleague.com/entry/"+FragmentOne.userID+"/event-history/"+FragmentOne.gameweek+"/");
					}
				}
				if (v.equals("Transfers")) {
					if(activeFragment!=0 && findViewById(R.id.frag)==null){
						urlRedirect = "http://m.fantasy.premierleague.com/transfers/";
					}
					else{
						FragmentOne.mWebView.loadUrl("http://m.fantasy.premierleague.com/transfers/");
					}
				}
				if (v.equals("Leagues")) {		
					if(activeFragment!=0 && findViewById(R.id.frag)==null){
						urlRedirect = "http://m.fantasy.premierleague.com/my-leagues/";
					}
					else{
						FragmentOne.mWebView.loadUrl("http://m.fantasy.premierleague.com/my-leagues/");
					}
				}
				if (v.equals("Fixtures")) {
					if(activeFragment!=0 && findViewById(R.id.frag)==null){
						urlRedirect = "http://m.fantasy.premierleague.com/fixtures/";
					}
					else{
						FragmentOne.mWebView.loadUrl("http://m.fantasy.premierleague.com/fixtures/");
					}
				}
				if (v.equals("Gameweek History")) {
					if(activeFragment!=0 && findViewById(R.id.frag)==null){
						urlRedirect = "http://m.fantasy.premierleague.com/entry/"+FragmentOne.userID+"/history/";
					}
					else{
						FragmentOne.mWebView.loadUrl("http://m.fantasy.premierleague.com/entry/"+FragmentOne.userID+"/history/");
					}
				}
				if (v.equals("Dream Team")) {
					if(activeFragment!=0 && findViewById(R.id.frag)==null){
						urlRedirect = "http://m.fantasy.premierleague.com/dreamteam/event/"+FragmentOne.gameweek+"/";
					}
					else{
						FragmentOne.mWebView.loadUrl("http://m.fantasy.premierleague.com/dreamteam/event/"+FragmentOne.gameweek+"/");
					}
				}

				// Only My Team restores the site subtitle; every other label replaces the title
				// and keeps whatever subtitle is already set.
				if (v.equals("My Team")){
					actionBar.setTitle("My Team");
					actionBar.setSubtitle("Fantasy Premier League");
				}
				else{
					actionBar.setTitle(v);
				}

				// Switch to WebView Fragment
				if(activeFragment!=0 && findViewById(R.id.frag)==null){
					FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
					tx.replace(R.id.main, Fragment.instantiate(MainActivity.this, fragments[0]));
					activeFragment=0;
					tx.addToBackStack("tag").commit();
				}

				// Auto-close navigation drawer
				if(findViewById(R.id.frag)==null){
					drawer.closeDrawer(drawerr);
				}				
			}
		});

		// First feed load at start; the refresh button below starts further tasks.
		new LoadTwitterTask().execute();

		//---------------------------------------------//
		//---------------ROTATE BUTTON HERE------------//
		//---------------------------------------------//

		animRotate = AnimationUtils.loadAnimation(this, R.anim.clockwise_refresh);
		// The button must be assigned before any LoadTwitterTask finishes, since onPostExecute
		// calls clearAnimation on it; this holds because onPostExecute runs on the main thread
		// only after onCreate returns.
		refreshFeed = (Button)findViewById(R.id.refreshFeed);

		refreshFeed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {     
				// The button spins until onPostExecute clears the animation, which it does whether
				// or not any tweets came back.
				refreshFeed.startAnimation(animRotate);
				new LoadTwitterTask().execute(); 
			} 
		});

		//---------------------------------------------//

		if(findViewById(R.id.frag)==null){
			//Add first fragment		
			FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
			// Drawer mode adds FragmentOne in code; in two-pane mode nothing is added here.
			tx.add(R.id.main, Fragment.instantiate(this, fragments[0]));
			activeFragment=0;
			tx.addToBackStack("tag").commit();
		}
	}

	/**
	 * Assigned in onCreate; LoadTwitterTask reads refreshFeed when it finishes.
	 */
	public Animation animRotate;
	public Button refreshFeed;

	//-----------------------------------------------------------------------------//
	//
	//				    	     OPTION MENU METHOD	
	//
	//-----------------------------------------------------------------------------//

	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		// The inflater is built on the application context rather than the activity.
		MenuInflater blowUp = new MenuInflater(getApplication()); 
		blowUp.inflate(R.menu.menu, menu); 
		return super.onCreateOptionsMenu(menu);
	}

	//-----------------------------------------------------------------------------//
	//
	//					     OPTION ITEM CLICK METHOD	
	//
	//-----------------------------------------------------------------------------//

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {  
		boolean handled = true;
		// In drawer mode the toggle consumes home taps to open or close the drawer.
		if(mDrawerToggle.onOptionsItemSelected(item)){
			handled = true;
		}
		else{
			switch (item.getItemId()) {  
			case (android.R.id.home):
				FragmentOne.switcher1.showPrevious();										
				String uID = preferences.getString("FPL_USER_ID", "");
				if(uID != null && !uID.equals("")){
				}
				break;
			case (R.id.scout):
				// Shows fragments[1] and sets activeFragment to 1, which makes later drawer clicks
				// and the back key return to FragmentOne.
				FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
				tx.replace(R.id.main, Fragment.instantiate(MainActivity.this, fragments[1]));
				activeFragment=1;
				tx.addToBackStack("tag").commit();
				actionBar.setTitle("The Scout");
				break;
			case (R.id.Settings):
				Intent s = new Intent();
				// Starts the Preference activity by explicit package and class name.
				s.setClassName("com.zalrelin.premier.unofficial", "com.zalrelin.premier.unofficial.Preference");
				startActivity(s);
				break;
			case (R.id.logout):  
				// Putting null removes each key, so later reads fall back to their defaults and
				// refreshNavList picks the guest menu.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("FPL_USER_ID", null); 
				editor.putString("FPL_GAMEWEEK", null);				
				editor.putString("DefaultPage", null);
				editor.putString("FPL_TEAM_NAME", null);
				// commit writes synchronously, so refreshNavList on the next line already sees the
				// ID as removed.
				editor.commit();
				refreshNavList();
				FragmentOne.switcher1.showPrevious();	
				// Loads the site's own logout page, so the web session ends as well as the stored
				// login.
				FragmentOne.mWebView.loadUrl("http://m.fantasy.premierleague.com/accounts/logout/");
				break;
			case (R.id.refresh):
				FragmentOne.switcher1.showPrevious();
				// Reloads the page FragmentOne last recorded in currentURL.
				FragmentOne.mWebView.loadUrl(FragmentOne.currentURL);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
			}	  
		}
		return handled;
	}

	//-----------------------------------------------------------------------------//
	//
	//				     PULL TO REFRESH REDIRECT METHOD	
	//
	//-----------------------------------------------------------------------------//

	public void onRefreshStarted(View view) { 
		// Pull-to-refresh reloads the current page and also rebuilds the drawer, picking up any
		// login change made since.
		FragmentOne.switcher1.showPrevious();	
		FragmentOne.mWebView.loadUrl(FragmentOne.currentURL);
		refreshNavList();
	}

	//-----------------------------------------------------------------------------//
	//
	//			        LOAD TWITTER FEED MANUALLY
	//
	//-----------------------------------------------------------------------------//

	private ArrayList<Tweet> loadTweets() {
		// The list is returned even on failure, so the caller gets whatever was parsed, possibly
		// nothing.
		ArrayList<Tweet> tweets = new ArrayList<Tweet>();
		try {
			// Get json from twitter feed
			HttpClient hc = new DefaultHttpClient();
			// A blocking request; it runs on the AsyncTask's background thread through
			// doInBackground.
			HttpGet get = new HttpGet("http://goo.gl/hrQyUd");
			HttpResponse rp = hc.execute(get);
			// Any non-200 response returns the empty list without logging.
			if(rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(rp.getEntity());
				// Convert to JSON array
				JSONArray sessions = new JSONArray(result);
				// Loop through records 
				for (int i = 0; i < sessions.length(); i++) {
					// Get tweet json object
					JSONObject  session = sessions.getJSONObject(i);
					// Get tweet
					String tweetString = session.getString("text");
					// Strip out any data after words ' - Follow'
					try{
						// Get tweet
						tweetString = tweetString.substring(0, (tweetString.toLowerCase().indexOf(" - follow")>0) ? tweetString.toLowerCase().indexOf(" - follow") :(tweetString.toLowerCase().indexOf(" follow ")>0) ? tweetString.toLowerCase().indexOf(" follow ") :tweetString.length());
						Tweet tweet = new Tweet();
						tweet.tweet = tweetString;
						//get date from twitter and format to day month year
						SimpleDateFormat curFormater = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH); 
						// Parsed with an English locale to match the feed's day and month names;
						// the output uses the default locale and time zone, as full month name,
						// day, year and 24-hour time.
						Date dateObj = curFormater.parse(session.getString("created_at"));
						SimpleDateFormat postFormater = new SimpleDateFormat("MMMM dd, yyyy HH:mm");
						String newDateStr = postFormater.format(dateObj);
						tweet.date = newDateStr;
						tweets.add(tweet);
					}
					catch(Exception e){
						// Continue to next item in loop if error
						continue;
					}
				}
			}
		} catch (Exception e) {
			// A network or JSON error ends the loop but keeps the tweets already added.
			Log.e("TwitterFeedActivity", "Error loading JSON", e);
		}
		return tweets;
	}

	//-----------------------------------------------------------------------------//
	//
	//				 TWITTER LOADER PLACEHOLDER CLASS
	//
	//-----------------------------------------------------------------------------//

	class LoadTwitterTask extends AsyncTask<String, Void, ArrayList<Tweet>> {

		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// Looked up on the UI thread before the background work starts, so onPostExecute has a
			// list to fill.
			listViewFeed = (ListView) findViewById(R.id.feed);		
		}

		@Override
		protected void onPostExecute(ArrayList<Tweet> mylist) {
			// Only display tweets if we have found some
			if (!mylist.isEmpty()) {
				// Clear listview values so that we are guaranteed that any changes to screen size have been covered
				listViewFeed.setAdapter(null);
				// Create tweet array adaptor
				TweetListAdaptor adaptor = new TweetListAdaptor(MainActivity.this, R.layout.feed_item, mylist);
				// Display tweets on listview by populating it with tweet list adapter
				listViewFeed.setAdapter(adaptor);
				// Ensure listview height is based on its wrapped content
				TweetListAdaptor.setListViewHeightBasedOnChildren(listViewFeed);
			}
			// Stops the refresh spin in every case, even when nothing was shown.
			refreshFeed.clearAnimation();
		}

		@Override
		protected ArrayList<Tweet> doInBackground(String... params) {
			// Runs loadTweets off the UI thread; its result goes to onPostExecute.
			return loadTweets();
		}
	}
	/**
	 * Assigned in LoadTwitterTask.onPreExecute.
	 */
	public ListView listViewFeed;

	//-----------------------------------------------------------------------------//
	//
	//					   ACTIVITY CLASS SYNCHRONIZER	
	//
	//-----------------------------------------------------------------------------//

	@Override
	protected void onPostCreate(Bundle savedInstanceState) { 
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if(findViewById(R.id.frag)==null){
			// syncState runs after restore, so the toggle icon matches the drawer's real open
			// state; in two-pane mode the screen is locked to landscape instead.
			mDrawerToggle.syncState();
		}
		else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	//-----------------------------------------------------------------------------//
	//
	//				 CONFIG CHANGING NAVIGATION DRAWER SYNCER	
	//
	//-----------------------------------------------------------------------------//

	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		if(findViewById(R.id.frag)==null){
			// The toggle exists in both modes but is forwarded changes only in drawer mode, where
			// it is used.
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	//-----------------------------------------------------------------------------//
	//
	//				 PHYSICAL BACK PRESS OVERRIDE METHOD
	//
	//-----------------------------------------------------------------------------//

	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean handled = true;

		// Back while a non-web fragment is showing in drawer mode swaps FragmentOne in and resets
		// the title, rather than popping the back stack; the swap itself pushes another entry.
		if(keyCode == KeyEvent.KEYCODE_BACK && activeFragment!=0 && findViewById(R.id.frag)==null){
			FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
			tx.replace(R.id.main, Fragment.instantiate(MainActivity.this, fragments[0]));
			activeFragment=0;
			tx.addToBackStack("tag").commit();
			actionBar.setTitle("My Team");
		}
		else{
			// Back steps through the web view's history first; stopLoading aborts any load still
			// running before going back.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && FragmentOne.mWebView.canGoBack() && FragmentOne.mWebView != null) 
			{ 
				FragmentOne.mWebView.stopLoading();
				FragmentOne.mWebView.goBack();
			} 
			else if((keyCode == KeyEvent.KEYCODE_BACK) && (!FragmentOne.mWebView.canGoBack() || FragmentOne.mWebView == null))
			{
				// With no history left, back closes the activity rather than popping fragment
				// back-stack entries.
				finish(); 	//kill app
			} 
			else
			{
				// Keys other than back go to the default handling.
				handled = super.onKeyDown(keyCode, event);
			}
		}
		return handled; 
	}

	//-----------------------------------------------------------------------------//
	//
	//					 REFRESH NAVIGATION DRAWER MENU	
	//
	//-----------------------------------------------------------------------------//

	public static void refreshNavList() 
	{
		// Static, so it depends on onCreate having set preferences, context and navList; it
		// applies the same login test as onCreate.
		String userID = preferences.getString("FPL_USER_ID", "");
		if(userID != null && !userID.equals("") && userID != "")
		{
			MainActivity.menuArr = context.getResources().getStringArray(R.array.entries_default_page_preference);
		}
		else
		{
			MainActivity.menuArr = context.getResources().getStringArray(R.array.gentries_default_page_preference);
		}
		// A new adapter is built each time instead of updating the old one.
		MainActivity.customAdapter = new MobileArrayAdapter(context, menuArr);
		MainActivity.navList.setAdapter(customAdapter);
		// The height is recomputed because the guest and logged-in arrays may differ in length.
		MobileArrayAdapter.setListViewHeightBasedOnChildren(navList);
		MainActivity.customAdapter.notifyDataSetChanged();
	}


	//-----------------------------------------------------------------------------//
	//
	//						LOAD USER STATS ROUTINE
	//
	//-----------------------------------------------------------------------------//

	public static void userStats(Context context) 
	{
		// Uses its own context and preferences, not MainActivity's statics; Jsoup calls block, so
		// on the main thread they depend on a StrictMode policy that allows network access.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String uID = preferences.getString("FPL_USER_ID", "");
		String gWeek = preferences.getString("FPL_GAMEWEEK", "");

		//Load Latest Points URL		
		final String linky_points = "http://m.fantasy.premierleague.com/entry/"+uID+"/event-history/"+gWeek+"/";
		try
		{
			Document doc_points = Jsoup.connect(linky_points).get();
			// Takes the text of every h3 containing "Gameweek " and strips the prefix and suffix:
			// with gameweek 5, "Gameweek 5 - 62 points" gives "62". The prefix only strips if the
			// stored gameweek matches the page's number.
			Elements points = doc_points.select("h3:contains(Gameweek )");
			latestPoints = points.text().replace("Gameweek "+gWeek+" - ", "").replace(" points", "");
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}	
		// Get User Details for first time user
		final String linky_history = "http://m.fantasy.premierleague.com/entry/"+uID+"/history/";
		try 
		{
			// Each page has its own try, so a failed points page does not stop the history page.
			Document doc = Jsoup.connect(linky_history).get();		
			Elements name = doc.select("h2");
			Elements rank = doc.select("li:contains(Overall rank: )");
			Elements total = doc.select("li:contains(Total points: )");
			// The team name is taken from the h2 text only while none is set, so a name already
			// held is kept across calls.
			if (teamName == null || teamName.equals(""))
			{
				teamName = name.text();
			}
			// "Total points: 1234pts" gives "1234", and "Overall rank: 56,789" gives "56,789".
			totalPoints = total.text().replace("Total points: ", "").replace("pts", "");
			overallRank = rank.text().replace("Overall rank: ", "");

			// Saves the team name; this is reached only if the history page loaded.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("FPL_TEAM_NAME",teamName); 
			editor.commit();

		} catch (IOException e) 
		{
			e.printStackTrace();		
		}
	}
}
