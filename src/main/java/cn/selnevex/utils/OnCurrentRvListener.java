/*
 * Exposes a RecyclerView and an integer top spacing to callers.
 */
package cn.selnevex.utils;

import android.support.v7.widget.RecyclerView;

/**
 * fragment往activity发送现在的rv和滚动的position
 */
public interface OnCurrentRvListener {
    int getTopSpec();
    RecyclerView getRv();
}
