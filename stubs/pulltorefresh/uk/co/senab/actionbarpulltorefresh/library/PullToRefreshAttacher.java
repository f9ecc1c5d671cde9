/*
 * Stand-in for ActionBar-PullToRefresh's PullToRefreshAttacher (the library is not served):
 * only the members the app calls. One attacher per activity; it holds the refreshing state.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;

import java.util.WeakHashMap;

public class PullToRefreshAttacher {
	private static final WeakHashMap<Activity, PullToRefreshAttacher> ATTACHERS = new WeakHashMap<Activity, PullToRefreshAttacher>();

	private boolean refreshing;

	public interface OnRefreshListener {
		void onRefreshStarted(View view);
	}

	public static PullToRefreshAttacher get(Activity activity) {
		PullToRefreshAttacher attacher = ATTACHERS.get(activity);
		if (attacher == null) {
			attacher = new PullToRefreshAttacher();
			ATTACHERS.put(activity, attacher);
		}
		return attacher;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshComplete() {
		refreshing = false;
	}

	void startRefresh(View view, OnRefreshListener listener) {
		refreshing = true;
		listener.onRefreshStarted(view);
	}
}
