/*
 * Tests how MainActivity drives its web view and its menus: drawer taps, the web view client's
 * rules about which addresses load, the settings screen, logout, reloading by menu or by a pull,
 * the back key, and a launch whose intent carries a link. Most tests seed a logged-in user in the
 * preferences, launch, then call the web view client's callbacks or the activity's handlers
 * directly and check the web view's last address, the drawer size and the saved preferences.
 * Everything the tests touch is static on MainActivity and FragmentOne, so each check reads the
 * activity built last.
 */
package com.zalrelin.premier.unofficial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import server.SiteServer;

// Jobs 3, 5, 7, 8, 9, 10 and 11: the web view, the drawer and the options menu
@RunWith(RobolectricTestRunner.class)
public class WebViewJobsTest {
	@Rule public TemporaryFolder site = new TemporaryFolder();
	private HttpServer server;
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	// The Scout's feed, empty, so that showing the Scout finishes
	@Before
	public void startSite() throws Exception {
		Files.write(new File(site.getRoot(), "feed").toPath(), "<rss><channel></channel></rss>".getBytes("UTF-8"));
		// The folder already holds the feed, so the Scout's first request finds it.
		server = SiteServer.start(site.getRoot());
	}

	@After
	public void stopSite() {
		server.stop(0);
	}

	private MainActivity launchLoggedIn() {
		// Seeded before launch, so the activity starts with the user's full drawer.
		preferences.edit().putString("FPL_USER_ID", "1234").putString("FPL_GAMEWEEK", "5")
				.putString("FPL_TEAM_NAME", "Zalrelin XI").commit();
		return LaunchTest.launch();
	}

	private static void tapDrawer(int position) {
		// Clicks by position with no row view; idle then runs whatever the click posted to the
		// main looper.
		MainActivity.navList.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WebViewClient browser() {
		return shadowOf(FragmentOne.mWebView).getWebViewClient();
	}

	@Test
	public void drawerTapLoadsTheEntryDirectlyOrThroughTheRedirectFromTheScout() throws Exception {
		MainActivity activity = launchLoggedIn();
		// Position 1 is Latest Points: its address is loaded with the saved user ID and gameweek
		// put in.
		tapDrawer(1);
		assertEquals("http://m.fantasy.premierleague.com/entry/1234/event-history/5/", LaunchTest.loadedUrl());
		assertEquals("Latest Points", activity.getSupportActionBar().getTitle());

		LaunchTest.showScout(activity);
		// 1 marks the Scout as the fragment shown.
		assertEquals(1, MainActivity.activeFragment);
		// From the Scout, the tap switches back to the web view fragment and keeps the entry's
		// address in urlRedirect instead of loading it.
		tapDrawer(5);
		assertEquals(0, MainActivity.activeFragment);
		assertEquals("Gameweek History", activity.getSupportActionBar().getTitle());
		// The next address the web view tries to open is swapped for the kept one, and the kept
		// one is then cleared.
		browser().shouldOverrideUrlLoading(FragmentOne.mWebView, "http://m.fantasy.premierleague.com/my-team/");
		assertEquals("http://m.fantasy.premierleague.com/entry/1234/history/", LaunchTest.loadedUrl());
		assertNull(MainActivity.urlRedirect);
	}

	@Test
	public void siteRulesSendOutsideAddressesAwayAndUsersLoginLogsOut() {
		launchLoggedIn();
		// Any address outside the game's site is replaced by the app's site-down page.
		browser().shouldOverrideUrlLoading(FragmentOne.mWebView, "http://www.example.org/");
		assertEquals("http://www.appmaker.example/FPL/sitedown", LaunchTest.loadedUrl());
		// For a saved user the login page is skipped and the team page loaded instead, keeping the
		// seven entries.
		browser().shouldOverrideUrlLoading(FragmentOne.mWebView, "http://fantasy.premierleague.com/accounts/login/");
		assertEquals("http://m.fantasy.premierleague.com/my-team/", LaunchTest.loadedUrl());
		assertEquals(7, LaunchTest.drawer().length);

		// Reaching the logout page clears the user ID, gameweek and default page, loads the site
		// root and cuts the drawer back to the two guest entries.
		browser().shouldOverrideUrlLoading(FragmentOne.mWebView, "https://users.premierleague.com/PremierUser/account/login.html?pageTitle=logout");
		assertEquals("http://m.fantasy.premierleague.com", LaunchTest.loadedUrl());
		assertEquals("", preferences.getString("FPL_USER_ID", ""));
		assertEquals("", preferences.getString("FPL_GAMEWEEK", ""));
		assertEquals("", preferences.getString("DefaultPage", ""));
		assertEquals(2, LaunchTest.drawer().length);
	}

	@Test
	public void settingsShowGuestOrUserPreferences() {
		MainActivity activity = LaunchTest.launch();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.Settings));
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Preference.class.getName(), settings.getComponent().getClassName());
		// Built from the intent the menu item fired; a second screen is built after saving a user,
		// since the screen reads the preferences when it is created.
		Preference guest = Robolectric.buildActivity(Preference.class, settings).setup().get();
		assertTrue(guest.findPreference("ShowNotifications") != null);
		// A guest has no user ID entry to show.
		assertNull(guest.findPreference("FPL_USER_ID"));

		preferences.edit().putString("FPL_USER_ID", "1234").putString("FPL_GAMEWEEK", "5").commit();
		Preference user = Robolectric.buildActivity(Preference.class, settings).setup().get();
		// For a user, the ID and gameweek appear in the entries' titles.
		assertEquals("User ID: 1234", user.findPreference("FPL_USER_ID").getTitle());
		assertEquals("Gameweek: 5", user.findPreference("FPL_GAMEWEEK").getTitle());
	}

	@Test
	public void logoutClearsTheUserAndLoadsTheLogoutPage() {
		MainActivity activity = launchLoggedIn();
		// Menu logout leaves ID and gameweek as empty strings but removes the team name key
		// altogether.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.logout));
		assertEquals("", preferences.getString("FPL_USER_ID", ""));
		assertEquals("", preferences.getString("FPL_GAMEWEEK", ""));
		assertFalse(preferences.contains("FPL_TEAM_NAME"));
		assertEquals(2, LaunchTest.drawer().length);
		assertEquals("http://m.fantasy.premierleague.com/accounts/logout/", LaunchTest.loadedUrl());
	}

	@Test
	public void reloadFromTheMenuOrAPullLoadsTheCurrentPageAgain() {
		MainActivity activity = LaunchTest.launch();
		// Marks the fixtures page as finished; the menu reload is expected to load that same
		// address again.
		browser().onPageFinished(FragmentOne.mWebView, "http://m.fantasy.premierleague.com/fixtures/");
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		assertEquals("http://m.fantasy.premierleague.com/fixtures/", LaunchTest.loadedUrl());

		browser().onPageFinished(FragmentOne.mWebView, "http://m.fantasy.premierleague.com/my-team/");
		// A user ID saved while the team page shows: the pull is expected to rebuild the drawer as
		// well.
		preferences.edit().putString("FPL_USER_ID", "1234").commit();
		View pullable = activity.findViewById(R.id.ptr_webview);
		long now = SystemClock.uptimeMillis();
		// A press at y 10 and a move to y 300, 290 pixels down and far past the touch slop, so the
		// layout starts a refresh.
		pullable.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pullable.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
		assertTrue(MainActivity.mPullToRefreshAttacher.isRefreshing());
		assertEquals("http://m.fantasy.premierleague.com/my-team/", LaunchTest.loadedUrl());
		assertEquals(7, LaunchTest.drawer().length);
		// The page finishing is what ends the refresh state.
		browser().onPageFinished(FragmentOne.mWebView, "http://m.fantasy.premierleague.com/my-team/");
		assertFalse(MainActivity.mPullToRefreshAttacher.isRefreshing());
	}

	@Test
	public void backKeyLeavesTheScoutThenGoesBackInTheWebViewThenFinishes() throws Exception {
		MainActivity activity = LaunchTest.launch();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.scout));
		activity.getSupportFragmentManager().executePendingTransactions();
		// A key other than back is ignored: the Scout stays shown.
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(1, MainActivity.activeFragment);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back while the Scout shows goes back to the web view fragment.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		activity.getSupportFragmentManager().executePendingTransactions();
		// The Scout's feed arrives after it has gone
		CountDownLatch fetched = new CountDownLatch(1);
		// Tasks on the serial executor run one at a time in order, so this one counts down only
		// after anything queued before it has finished; the idle then delivers those results.
		AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
		fetched.await();
		shadowOf(Looper.getMainLooper()).idle();
		// The late result must leave the fragment and the title as they are.
		assertEquals(0, MainActivity.activeFragment);
		assertEquals("My Team", activity.getSupportActionBar().getTitle());

		// The browser's part: two pages visited
		shadowOf(FragmentOne.mWebView).pushEntryToHistory("http://m.fantasy.premierleague.com/my-team/");
		shadowOf(FragmentOne.mWebView).pushEntryToHistory("http://m.fantasy.premierleague.com/fixtures/");
		// With history to go back to, back goes back in the web view instead of leaving the
		// activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadowOf(FragmentOne.mWebView).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		// With nothing left to go back to, back finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void startedWithALinkShowsLoadingAndLoadsIt() {
		LaunchTest.freshProcess();
		// The link extra is loaded instead of the default page, with a loading dialog shown
		// meanwhile.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("link", "http://m.fantasy.premierleague.com/fixtures/");
		Robolectric.buildActivity(MainActivity.class, open).setup();
		assertEquals("Loading Please wait...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertEquals("http://m.fantasy.premierleague.com/fixtures/", LaunchTest.loadedUrl());
	}
}
