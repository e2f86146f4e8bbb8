/*
 * Shows a horizontal list built from a ListAdapter. Adapter changes only set a flag and request
 * layout; onLayout then rebuilds every child, measures each to the list's height and places them
 * side by side. From the total width it derives the scroll limit. A GestureDetector fed from
 * dispatchTouchEvent drives dragging, the OverScroller fling advanced in computeScroll, and tap
 * hit-testing against the laid-out children.
 */
package cn.selnevex.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * Horizontal list for short lists: one child per adapter item, laid out left to right at the
 * list's height. A child without its own width is a square. Drag or fling scrolls; a tap on an
 * item calls the OnItemClickListener with the item's adapter position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * Set by the observer and by setAdapter; onLayout rebuilds the children only while it is true.
	 */
	private boolean dataChanged;
	/**
	 * The content width plus horizontal padding minus the view width, never below 0; scrollTo
	 * clamps to 0..maxScrollX.
	 */
	private int maxScrollX;
	private final OverScroller scroller;
	private final GestureDetector detector;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new OverScroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown is needed for the detector to report the scroll,
				// fling and tap that follow.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				getParent().requestDisallowInterceptTouchEvent(true);
				// dx is the previous x minus the current x, so dragging left gives a positive dx
				// and shows later items.
				scrollBy((int) dx, 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// The velocity is negated because a finger moving right must lower scrollX.
				scroller.fling(getScrollX(), 0, (int) -vx, 0, 0, maxScrollX, 0, 0);
				postInvalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Adding the scroll offset puts the tap in the children's unscrolled layout
				// coordinates.
				int x = (int) e.getX() + getScrollX();
				int y = (int) e.getY();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
							&& y < child.getBottom()) {
						// The child index equals the adapter position, since onLayout adds one
						// child per item in order.
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		scrollTo(0, 0);
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int h = bottom - top - getPaddingTop() - getPaddingBottom();
		if (dataChanged) {
			dataChanged = false;
			removeAllViewsInLayout();
			int count = adapter == null ? 0 : adapter.getCount();
			for (int i = 0; i < count; i++) {
				// With a null convertView, each rebuild gets fresh views from the adapter.
				View child = adapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				if (lp == null)
					lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				addViewInLayout(child, -1, lp, true);
			}
		}
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getLayoutParams().width;
			// A positive width is exact, WRAP_CONTENT lets the child choose, and anything else
			// such as MATCH_PARENT becomes h, giving a square.
			int widthSpec = w > 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
					: w == LayoutParams.WRAP_CONTENT ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
					: MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
			child.measure(widthSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + h);
			x += child.getMeasuredWidth();
		}
		// For example, three 100px children with no padding in a 250px view give x = 300, so
		// maxScrollX is 50.
		maxScrollX = Math.max(0, x + getPaddingRight() - (right - left));
		// Clamps the current scroll again in case the content got narrower.
		scrollTo(getScrollX(), 0);
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(Math.max(0, Math.min(x, maxScrollX)), 0);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = detector.onTouchEvent(ev);
		// The detector sees every event first; the event counts as handled if the children or the
		// detector took it.
		return super.dispatchTouchEvent(ev) || handled;
	}
}
