/*
 * Checks what MainActivity shows right after launch and holds helpers that SiteJobsTest,
 * WebViewJobsTest and AppStart reuse. A test picks its case through the default shared preferences
 * before calling launch: with nothing saved it gets the guest drawer of two entries, with a user
 * ID and gameweek saved it gets seven entries and a default page with its placeholders filled in.
 * The helpers read the app's static fields directly, so they always describe the most recently
 * built activity.
 */
package com.zalrelin.premier.unofficial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

// Job 1: launch shows the drawer for the user and loads the default page
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	// Statics outlive a test in the same JVM: start each as a fresh process would
	static void freshProcess() {
		// Zero is the web view fragment; WebViewJobsTest sees 1 once the Scout is shown.
		MainActivity.activeFragment = 0;
		MainActivity.urlRedirect = null;
		MainActivity.preferences = null;
		MainActivity.teamName = null;
		MainActivity.latestPoints = null;
		FragmentOne.gameweek = null;
		FragmentOne.dialog = null;
	}

	// Lets the main looper run until the background work has shown its result
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds of 50 ms, about five seconds. The sleep lets background threads work;
		// idle then runs what they posted to the main looper. On timeout it returns without
		// failing, so callers assert afterwards.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static MainActivity launch() {
		freshProcess();
		// setup drives create, start and resume, so the activity is on screen; the extra idle runs
		// anything those steps posted.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	// The options menu's Scout item; returns the Scout once its list is filled
	static FragmentTwo showScout(MainActivity activity) throws InterruptedException {
		// Goes through the options item as a tap would. Both the fragment swap and the feed fetch
		// finish later, hence the wait on the fragment in R.id.main and on its list adapter.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.scout));
		waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main) instanceof FragmentTwo
				&& ((FragmentTwo) activity.getSupportFragmentManager().findFragmentById(R.id.main)).getListAdapter() != null);
		return (FragmentTwo) activity.getSupportFragmentManager().findFragmentById(R.id.main);
	}

	static String[] drawer() {
		// Throws NullPointerException if the drawer has no adapter yet.
		ListAdapter adapter = MainActivity.navList.getAdapter();
		String[] entries = new String[adapter.getCount()];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = (String) adapter.getItem(i);
		}
		return entries;
	}

	static String loadedUrl() {
		// The last address passed to the web view's load, javascript: addresses included.
		return shadowOf(FragmentOne.mWebView).getLastLoadedUrl();
	}

	@Test
	public void guestGetsGuestDrawerAndMyTeamPage() {
		MainActivity activity = launch();
		assertEquals("My Team", activity.getSupportActionBar().getTitle());
		assertEquals("Fantasy Premier League", activity.getSupportActionBar().getSubtitle());
		assertArrayEquals(new String[] {"My Team", "Fixtures"}, drawer());
		// With no saved user, the page loaded at launch is the team page.
		assertEquals("http://m.fantasy.premierleague.com/my-team/", loadedUrl());
	}

	@Test
	public void savedUserGetsFullDrawerAndDefaultPageFilledIn() {
		// The saved default page holds the FPLUSERIDREPLACE and FPLGAMEWEEK placeholders; with
		// 1234 and 5 saved, launch is expected to load it with those two values put in.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("FPL_USER_ID", "1234").putString("FPL_GAMEWEEK", "5")
				.putString("DefaultPage", "http://m.fantasy.premierleague.com/entry/FPLUSERIDREPLACE/event-history/FPLGAMEWEEK/")
				.commit();
		launch();
		assertEquals(7, drawer().length);
		assertEquals("Gameweek History", drawer()[5]);
		for (int i = 0; i < 7; i++) {
			// Each row is built fresh through getView so that its logo can be checked; a row
			// without a drawable fails with that entry's name as the message.
			View row = MainActivity.navList.getAdapter().getView(i, null, MainActivity.navList);
			assertNotNull(drawer()[i], ((ImageView) row.findViewById(R.id.logo)).getDrawable());
		}
		assertEquals("http://m.fantasy.premierleague.com/entry/1234/event-history/5/", loadedUrl());
	}
}
