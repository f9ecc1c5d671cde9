/*
 * Tests the features that fetch from the sites, against a local HTTP server whose files live in a
 * temporary folder made anew for each test: the live feed list and its refresh button, reading the
 * user's details after logging in on the web view, the Scout's RSS list, and the home screen
 * widget. Each test writes the bodies it needs through serve, triggers the app, then waits on the
 * main looper with LaunchTest.waitFor until the result shows. The time zone is pinned to UTC so
 * shown times do not depend on the machine, and the HomeScreen shadow makes provider-wide widget
 * updates land on the created widget.
 */
package com.zalrelin.premier.unofficial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import server.SiteServer;

// Jobs 2, 4, 6 and 12: what the app fetches from the sites, served by the stand-in
@RunWith(RobolectricTestRunner.class)
public class SiteJobsTest {
	/**
	 * The server serves straight from this folder, so a file written by serve is live at once and
	 * can be replaced in the middle of a test.
	 */
	@Rule public TemporaryFolder site = new TemporaryFolder();
	private HttpServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The same preferences file the app reads and writes, so tests can both seed it and check what
	 * the app saved.
	 */
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

	@Before
	public void startSite() throws Exception {
		// Feed times are expected in the default zone: under UTC an entry stamped 14:05 +0000
		// shows as 14:05.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		server = SiteServer.start(site.getRoot());
		// The login test and the widget test read these: the gameweek page gives the latest
		// points, the history page the team name, overall rank and total points.
		serve("entry/1234/event-history/5/index.html", "<h3>Gameweek 5 - 62 points</h3>");
		serve("entry/1234/history/index.html",
				"<h2>Zalrelin XI</h2><ul><li>Overall rank: 12,345</li><li>Total points: 310pts</li></ul>");
	}

	@After
	public void stopSite() {
		server.stop(0);
	}

	private void serve(String path, String body) throws Exception {
		File file = new File(site.getRoot(), path);
		// Creates the folders of nested paths such as entry/1234/history; Files.write replaces an
		// existing file, which the refresh step depends on.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), body.getBytes("UTF-8"));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int icon(View row) {
		// The drawable resource ID the row's image was created from, read through Robolectric's
		// shadow.
		return shadowOf(((ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Runs with a German locale, yet the date is expected with English month names, so the shown
	 * date must not follow the device locale.
	 */
	@Test
	@Config(qualifiers = "de")
	public void feedShowsParsedEntriesAndReloadsOnRefresh() throws Exception {
		// Three entries, but only two rows are expected: the third's created_at is not a date. The
		// trailing follow phrases of the first two are expected to be cut from the shown text.
		serve("hrQyUd", "[{\"text\":\"GOAL: Arsenal 1-0 Spurs - Follow us for more\",\"created_at\":\"Sat Aug 17 14:05:00 +0000 2013\"},"
				+ "{\"text\":\"Half time at Anfield follow @news for more\",\"created_at\":\"Sat Aug 17 14:50:00 +0000 2013\"},"
				+ "{\"text\":\"Kicked off at Goodison\",\"created_at\":\"yesterday\"}]");
		final MainActivity activity = LaunchTest.launch();
		LaunchTest.waitFor(() -> activity.listViewFeed.getAdapter() != null);
		ListView feed = activity.listViewFeed;
		assertEquals(2, feed.getAdapter().getCount());
		View first = feed.getAdapter().getView(0, null, feed);
		assertEquals("GOAL: Arsenal 1-0 Spurs", text(first, R.id.tweet));
		assertEquals("August 17, 2013 14:05", text(first, R.id.date));
		// The icon is chosen from the text: the goal entry gets the goal image, the half-time
		// entry the half-time image.
		assertEquals(R.drawable.goal, icon(first));
		View second = feed.getAdapter().getView(1, null, feed);
		assertEquals("Half time at Anfield", text(second, R.id.tweet));
		assertEquals(R.drawable.halftime, icon(second));

		serve("hrQyUd", "[{\"text\":\"Full time: Arsenal 3-1 Spurs\",\"created_at\":\"Sat Aug 17 15:55:00 +0000 2013\"}]");
		// The click starts an animation on the button, which must be cleared again once the new
		// list is in.
		activity.refreshFeed.performClick();
		assertNotNull(activity.refreshFeed.getAnimation());
		// The count drops from 2 to 1 only after the replaced file has been fetched and parsed.
		LaunchTest.waitFor(() -> activity.listViewFeed.getAdapter().getCount() == 1);
		View row = activity.listViewFeed.getAdapter().getView(0, null, activity.listViewFeed);
		assertEquals(R.drawable.fulltime, icon(row));
		assertNull(activity.refreshFeed.getAnimation());
	}

	@Test
	public void loggingInOnTheSiteSavesTheUserAndShowsTheFullDrawer() throws Exception {
		LaunchTest.launch();
		// The client the app set on its web view; its callbacks are called directly here, so no
		// page really loads.
		WebViewClient browser = shadowOf(FragmentOne.mWebView).getWebViewClient();
		// Finishing the team page is what makes the app inject its script, seen below as a
		// javascript: load.
		browser.onPageFinished(FragmentOne.mWebView, "http://m.fantasy.premierleague.com/my-team/");
		// The injected script hands the page's menu to the app through this address, and the page stays
		assertTrue(browser.shouldOverrideUrlLoading(FragmentOne.mWebView, "http://MyHandler:shortSignature:"
				+ "<li><a href=\"/entry/1234/event-history/5/\">Latest points for this gameweek and your squad</a></li>"));
		// Returning true kept the handler address from loading, so the last load is still the
		// injected script.
		assertTrue(LaunchTest.loadedUrl().startsWith("javascript:"));
		// The drawer reaches seven entries only after the app has taken 1234 and 5 from the menu
		// link and fetched the two pages served in startSite.
		LaunchTest.waitFor(() -> LaunchTest.drawer().length == 7);
		assertEquals(7, LaunchTest.drawer().length);
		assertEquals("1234", preferences.getString("FPL_USER_ID", ""));
		assertEquals("5", preferences.getString("FPL_GAMEWEEK", ""));
		assertEquals("Zalrelin XI", preferences.getString("FPL_TEAM_NAME", ""));
		// 62 comes from the gameweek page's heading; the overall rank keeps its comma, while the
		// total points lose their pts suffix.
		assertEquals("62", MainActivity.latestPoints);
		assertEquals("12,345", MainActivity.overallRank);
		assertEquals("310", MainActivity.totalPoints);
	}

	@Test
	public void scoutListsFeedItemsAndOpensTheTappedOne() throws Exception {
		// One item whose description is HTML inside CDATA: the row is expected to show it without
		// tags and with the bracketed ellipsis turned into three dots.
		serve("feed", "<rss><channel><item><title>Captain picks</title><link>http://www.fantasyfootballscout.co.uk/captain/</link>"
				+ "<description><![CDATA[<p>Who to captain [...]</p>]]></description><pubDate>Fri, 16 Aug 2013 10:00:00 +0000</pubDate></item>"
				+ "</channel></rss>");
		MainActivity activity = LaunchTest.launch();
		ListView list = LaunchTest.showScout(activity).getListView();
		ListAdapter adapter = list.getAdapter();
		assertEquals(1, adapter.getCount());
		View row = adapter.getView(0, null, list);
		assertEquals("Captain picks", text(row, R.id.item_title));
		assertEquals("Who to captain ...", text(row, R.id.item_description).trim());
		// The pubDate is shown exactly as sent, not reformatted.
		assertEquals("Fri, 16 Aug 2013 10:00:00 +0000", text(row, R.id.item_date));
		assertEquals("The Scout", activity.getSupportActionBar().getTitle());

		// The tap opens the item's link through ACTION_VIEW, outside the app, rather than in the
		// app's web view.
		list.performItemClick(row, 0, 0);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://www.fantasyfootballscout.co.uk/captain/", opened.getDataString());
	}

	// The home screen's part: it shows what the app sends for its provider on the provider's widgets
	@Implements(AppWidgetManager.class)
	public static class HomeScreen extends ShadowAppWidgetManager {
		/**
		 * Turns a provider-wide update into the ID-based one for every widget ID created for that
		 * provider, so getViewFor on those IDs reflects what the app sent.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@Test
	@Config(shadows = HomeScreen.class)
	public void widgetAsksAGuestToLogInAndShowsAUsersTeamAndPoints() throws Exception {
		// No activity is launched here, so the static fields are reset by hand.
		LaunchTest.freshProcess();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Registers one widget of the app's provider with the widget layout; its ID is where every
		// result is read.
		int id = widgets.createWidget(appWidgetProvider.class, R.layout.widget);
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, appWidgetProvider.class);
		// Reaches the provider as a home screen update would; its result arrives later, hence the
		// wait.
		app.sendBroadcast(update);
		LaunchTest.waitFor(() -> "Please login first".equals(text(widgets.getViewFor(id), R.id.widget_name)));
		assertEquals("Please login first", text(widgets.getViewFor(id), R.id.widget_name));
		assertEquals("No points yet", text(widgets.getViewFor(id), R.id.widget_latest));

		// Only the ID and the gameweek are saved, so the team name shown must come from the
		// history page served in startSite.
		preferences.edit().putString("FPL_USER_ID", "1234").putString("FPL_GAMEWEEK", "5").commit();
		app.sendBroadcast(update);
		LaunchTest.waitFor(() -> "62 points".equals(text(widgets.getViewFor(id), R.id.widget_latest)));
		assertEquals("Zalrelin XI", text(widgets.getViewFor(id), R.id.widget_name));
		assertEquals("62 points", text(widgets.getViewFor(id), R.id.widget_latest));
	}
}
