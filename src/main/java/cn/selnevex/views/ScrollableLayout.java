package cn.selnevex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Vertical layout whose child 0 is a header; the children after it share this layout's own
 * height (the last one match_parent, e.g. a tab bar then the lists). The page scrolls by up to the
 * header's height: an upward drag first scrolls the header away and then goes to the inner list;
 * a downward drag scrolls the list back to its top (see ScrollableHelper), then the header.
 */
public class ScrollableLayout extends LinearLayout {

	public interface OnScrollListener {
		void onScroll(int currentY, int maxY);
	}

	private final ScrollableHelper helper = new ScrollableHelper();
	private OnScrollListener onScrollListener;
	private final Scroller scroller;
	private final int touchSlop;
	private final int minFling;
	private final int maxFling;
	private VelocityTracker velocityTracker;
	private int maxY;
	private float downX, downY, lastY;
	/** The gesture has been found vertical. */
	private boolean vertical;
	/** The gesture has been found horizontal: it belongs to the children. */
	private boolean horizontal;
	/** This layout scrolls itself; the children got a cancel. */
	private boolean selfScrolling;

	public ScrollableLayout(Context context) {
		this(context, null);
	}

	public ScrollableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFling = vc.getScaledMinimumFlingVelocity();
		maxFling = vc.getScaledMaximumFlingVelocity();
	}

	public ScrollableHelper getHelper() {
		return helper;
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View header = getChildAt(0);
		maxY = 0;
		if (header != null && header.getVisibility() != GONE) {
			measureChildWithMargins(header, widthMeasureSpec, 0,
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
			maxY = header.getMeasuredHeight();
		}
		int height = MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + maxY, MeasureSpec.EXACTLY));
		setMeasuredDimension(getMeasuredWidth(), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		scrollTo(0, getScrollY());
	}

	@Override
	public void scrollTo(int x, int y) {
		y = Math.max(0, Math.min(y, maxY));
		if (y != getScrollY()) {
			super.scrollTo(0, y);
			if (onScrollListener != null)
				onScrollListener.onScroll(y, maxY);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.abortAnimation();
			downX = x;
			downY = lastY = y;
			vertical = horizontal = selfScrolling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = lastY - y;
			lastY = y;
			if (!vertical && !horizontal) {
				float ax = Math.abs(x - downX);
				float ay = Math.abs(y - downY);
				if (ay > touchSlop && ay > ax)
					vertical = true;
				else if (ax > touchSlop)
					horizontal = true;
			}
			int cur = getScrollY();
			if (vertical && ((dy > 0 && cur < maxY) || (dy < 0 && cur > 0 && helper.isTop()))) {
				if (!selfScrolling) {
					selfScrolling = true;
					sendToChildren(ev, MotionEvent.ACTION_CANCEL);
				}
				scrollBy(0, Math.round(dy));
				return true;
			}
			if (selfScrolling) {
				// The header reached its end: the rest of the drag goes to the list.
				selfScrolling = false;
				sendToChildren(ev, MotionEvent.ACTION_DOWN);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000, maxFling);
			int vy = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (selfScrolling) {
				if (Math.abs(vy) > minFling) {
					scroller.fling(0, getScrollY(), 0, -vy, 0, 0, 0, maxY);
					postInvalidate();
				}
				return true;
			}
			break;
		}
		super.dispatchTouchEvent(ev);
		return true;
	}

	private void sendToChildren(MotionEvent ev, int action) {
		MotionEvent e = MotionEvent.obtain(ev);
		e.setAction(action);
		super.dispatchTouchEvent(e);
		e.recycle();
	}
}
