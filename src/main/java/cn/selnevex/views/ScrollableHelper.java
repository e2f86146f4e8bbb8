package cn.selnevex.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Knows the inner list a ScrollableLayout currently works with, and whether that list is at its
 * top (only then may the header come back down).
 */
public class ScrollableHelper {

	public interface ScrollableContainer {
		View getScrollableView();

		int getRvTopSpec();
	}

	private ScrollableContainer container;

	public void setCurrentScrollableContainer(ScrollableContainer container) {
		this.container = container;
	}

	/**
	 * With no list set yet, the list counts as being at its top.
	 */
	boolean isTop() {
		if (container == null)
			return true;
		View view = container.getScrollableView();
		if (view instanceof RecyclerView)
			return RvTop.isRecyclerViewTop((RecyclerView) view, container.getRvTopSpec());
		return view == null || !view.canScrollVertically(-1);
	}
}
