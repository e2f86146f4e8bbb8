/*
 * Enables pull-to-refresh only while the app bar is fully expanded and the RecyclerView supplied
 * by the listener is scrolled to its top.
 */
package cn.selnevex.utils;

import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;

import cn.selnevex.views.RvTop;

/**
 * 添加到AppBarLayout的展开收缩监听
 */
public class AppBarOffsetChangedListener implements AppBarLayout.OnOffsetChangedListener{
	
	 private SwipeRefreshLayout srl;
	 /**
	  * Must be set before the first offset callback, because onOffsetChanged reads it without a
	  * null check.
	  */
	 private OnCurrentRvListener listener;
	 
	 public AppBarOffsetChangedListener(SwipeRefreshLayout srl) {
		 this.srl = srl;
	 }
	 
	public void setListener(OnCurrentRvListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 当展开收缩时，如果RecyclerView处于顶部，则允许下拉刷新，否则不允许
	 */
	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		// An offset of 0 means fully expanded; it turns negative as the bar collapses, which
		// disables refresh.
		if(verticalOffset >= 0 && RvTop.isRecyclerViewTop(listener.getRv(), listener.getTopSpec())){
			srl.setEnabled(true);
		}else{
			srl.setEnabled(false);
		}
	}

}
