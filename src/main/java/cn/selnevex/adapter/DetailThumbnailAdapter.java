/*
 * Shows a strip of image thumbnails loaded with Glide from path strings, with one of them marked
 * as selected. The selected thumbnail is drawn plain and the others get a translucent white tint.
 * A tap reports the thumbnail's position to the listener, then calls setSelected. setSelected
 * redraws the old and new items and scrolls the strip through the supplied LinearLayoutManager.
 * The tap handler is attached only if a listener was set before the row was bound.
 */
package cn.selnevex.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.selnevex.R;

import com.bumptech.glide.Glide;

public class DetailThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	private Activity activity;
	private LayoutInflater inflater;
	private String[] data;
	private int selectIndex;
	private OnSelectedChangedListener selectedListener;
	private int oldIndex;
	private LinearLayoutManager manager;
	
	public void setOnSelectedChangedListener(OnSelectedChangedListener l) {
		this.selectedListener = l;
	}
	
	public DetailThumbnailAdapter(Activity activity, String[] data, int selectIndex,LinearLayoutManager manager) {
		this.activity = activity;
		this.data = data;
		this.selectIndex = selectIndex;
		this.manager = manager;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ItemHolder) {
			String path = data[position];
			Glide.with(activity).load(path).dontAnimate().placeholder(R.drawable.icon_stub_gridview).centerCrop().into(((ItemHolder)holder).ivThumbnail);
			// Recycled holders keep their old filter, so each bind must either clear the tint or
			// set it again.
			if (selectIndex == position) {
				((ItemHolder)holder).ivThumbnail.setColorFilter(null);
			} else {
				((ItemHolder)holder).ivThumbnail.setColorFilter(Color.parseColor("#99ffffff"));
			}
			if (selectedListener != null) {
				((ItemHolder)holder).ivThumbnail.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The position is read when the tap happens rather than captured at bind
						// time, so it stays correct after items shift.
						int pos = holder.getLayoutPosition();
						selectedListener.onSelectedChanged(pos);
						setSelected(pos);
					}
				});
			}
		}
	}

	@Override
	public int getItemCount() {
		return data.length;
	}
	
	/**
	 * Both the new and the previous index are notified, so the old thumbnail gets its tint back.
	 * Scrolling happens only when there are more than six items. For example, with 10 items and a
	 * 1000px wide manager, width is 100. Index 4 then scrolls to position 2 with an offset of 50.
	 * Index 0 to 2 returns to the start, and 5 or more scrolls to the last item.
	 */
	public void setSelected(int index) {
		oldIndex = selectIndex;
		selectIndex = index;
		notifyItemChanged(selectIndex);
		notifyItemChanged(oldIndex);
		if (getItemCount() > 6) {
			int width = manager.getWidth() / getItemCount();
			if (index <= 2) {
				manager.scrollToPosition(0);
			} else if (index == 3 || index == 4) {
				manager.scrollToPositionWithOffset(index - 2, width/2);
			} else if (index >= 5) {
				manager.scrollToPosition(manager.getItemCount() - 1);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View view = inflater.inflate(R.layout.item_quye_shareimg_from_h, null);
		return new ItemHolder(view);
	}
	
	private class ItemHolder extends RecyclerView.ViewHolder {
		private ImageView ivThumbnail;
		public ItemHolder(View v) {
			super(v);
			ivThumbnail = (ImageView) v.findViewById(R.id.iv_quye_list_img_fromh);
		}
	}
	
	
	public interface OnSelectedChangedListener {
		void onSelectedChanged(int index);
	}

}
