/*
 * Runs the app once for a look rather than a check: nothing is asserted. It borrows LaunchTest's
 * waitFor and drawer helpers, reads the feed adapter's items as Tweet objects and the web view
 * through its Robolectric shadow. The order matters: the server must be up before setup triggers
 * the first fetches, and the screen is drawn only after the feed has had its chance to load, so
 * the picture shows the filled list. Unlike LaunchTest.launch, it does not reset the app's static
 * fields first.
 */
package com.zalrelin.premier.unofficial;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListAdapter;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.SiteServer;

// The start (see README): serves the sample pages in stubs/pages as the sites, launches
// MainActivity as Android does, prints what it shows and saves the screen to target/screen.png.
// Not part of the test run.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Started before the activity, because setup already makes the first requests.
		HttpServer site = SiteServer.start(new File("stubs/pages"));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Gives up quietly after 100 polls of 50 ms, about five seconds, so the feed can still be
		// without an adapter below; the loop checks for null for that case.
		LaunchTest.waitFor(() -> activity.listViewFeed.getAdapter() != null);
		ActionBar bar = activity.getSupportActionBar();
		System.out.println("Title: " + bar.getTitle());
		System.out.println("Subtitle: " + bar.getSubtitle());
		for (String entry : LaunchTest.drawer()) {
			System.out.println("Drawer: " + entry);
		}
		ListAdapter feed = activity.listViewFeed.getAdapter();
		for (int i = 0; feed != null && i < feed.getCount(); i++) {
			Tweet tweet = (Tweet) feed.getItem(i);
			System.out.println("Feed: " + tweet.tweet + " | " + tweet.date);
		}
		System.out.println("Web view: " + shadowOf(FragmentOne.mWebView).getLastLoadedUrl());

		View decor = activity.getWindow().getDecorView();
		// Sized from the laid-out decor view; NATIVE graphics mode is what makes draw put real
		// pixels into the bitmap.
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		// The target folder must exist already: FileOutputStream does not create folders.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/screen.png");
		// stop(0) closes at once without waiting for open exchanges, freeing port 80 for the next
		// run.
		site.stop(0);
	}
}
