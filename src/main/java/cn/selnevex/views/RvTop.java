package cn.selnevex.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Tells whether a RecyclerView shows the very top of its list.
 */
public class RvTop {

	/**
	 * @param topSpec the list's own top offset (padding or item decoration) above its first row
	 * @return true when the first row is laid out at (or below) topSpec, or the list is empty
	 */
	public static boolean isRecyclerViewTop(RecyclerView rv, int topSpec) {
		RecyclerView.LayoutManager lm = rv == null ? null : rv.getLayoutManager();
		if (lm == null || lm.getItemCount() == 0)
			return true;
		View first = lm.findViewByPosition(0);
		return first != null && first.getTop() >= topSpec;
	}
}
