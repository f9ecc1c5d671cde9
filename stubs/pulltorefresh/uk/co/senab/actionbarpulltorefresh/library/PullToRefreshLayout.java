/*
 * Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout (the library is not served):
 * a layout that wraps one scrollable view; a downward pull on it while that view is scrolled
 * to its top starts a refresh through the attacher and calls the listener with that view.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PullToRefreshLayout extends FrameLayout {
	private PullToRefreshAttacher attacher;
	private PullToRefreshAttacher.OnRefreshListener listener;
	private float downY;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPullToRefreshAttacher(PullToRefreshAttacher attacher, PullToRefreshAttacher.OnRefreshListener listener) {
		this.attacher = attacher;
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return pulled(event);
	}

	// Takes the gesture when the wrapped view leaves it
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		pulled(event);
		return true;
	}

	private boolean pulled(MotionEvent event) {
		View content = getChildAt(0);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && attacher != null && !attacher.isRefreshing()
				&& content.getScrollY() == 0 && event.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			attacher.startRefresh(content, listener);
			return true;
		}
		return false;
	}
}
