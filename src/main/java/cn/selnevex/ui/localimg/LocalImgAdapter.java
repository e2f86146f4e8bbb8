/*
 * Grid adapter for the images of one folder. The selection lives in the shared list
 * MApplication.selectedImage rather than in the adapter, so it survives rebinding and switching
 * folders. Each item's full path is the folder path plus "/" plus the file name. A tap toggles
 * that path in the shared list, updates the tick icon and the darkening filter, and reports the
 * whole list to the ISelectChanged listener.
 */
package cn.selnevex.ui.localimg;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import cn.selnevex.R;
import cn.selnevex.application.MApplication;
import cn.selnevex.ui.localimg.util.CommonAdapter;
import cn.selnevex.ui.localimg.util.ViewHolder;

import java.util.List;

public class LocalImgAdapter extends CommonAdapter<String> {
	/**
	 * 用户选择图片后的回调接口
	 * 
	 */
	public interface ISelectChanged {
		public void changed(List<String> selected);
	}
	
	/**
	 * Must be set before the first tap, since addSelected and removeSelected call it without a
	 * null check.
	 */
	private ISelectChanged mISelectChanged; 
	
	public void setSelectChangedListener(ISelectChanged l) {
		mISelectChanged = l;
	}
	
	/**
	 * Folder prefix that is joined to each item name to build the path stored in the selection
	 * list.
	 */
	private String mDirPath;

	public LocalImgAdapter(Context context, List<String> mDatas,
			int itemLayoutId, String dir) {
		super(context, mDatas, itemLayoutId);
		this.mDirPath = dir;
	}

	/**
	 * 添加一则返回结果到已选中区
	 * 
	 * @param p
	 */
	public void addSelected(String p) {
		MApplication.selectedImage.add(p);
		mISelectChanged.changed(MApplication.selectedImage);
	}

	/**
	 * 删除一则已选中记录
	 * 
	 * @param p
	 */
	public void removeSelected(String p) {
		MApplication.unselectImage(p);
		mISelectChanged.changed(MApplication.selectedImage);
	}

	@Override
	public void convert(ViewHolder helper, final String item, int position) {
		// Rows are recycled, so each bind resets the placeholder, the unselected icon and the
		// filter before the selected state is restored at the end.
		helper.setImageResource(R.id.id_item_image, R.drawable.icon_stub);
		helper.setImageResource(R.id.id_item_select,
				R.drawable.picture_unselected);
		helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);
		final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
		final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);
		mImageView.setColorFilter(null);  
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String p = mDirPath + "/" + item;				
				if (MApplication.selectedImage.contains(p)) {// 已被选中
					removeSelected(p);
					mSelect.setImageResource(R.drawable.picture_unselected);
					mImageView.setColorFilter(null);
				} else {
					// New selections stop once the list holds MApplication.MAXIMGSIZE paths;
					// tapping another unselected image then does nothing.
					if(MApplication.selectedImage.size()!=MApplication.MAXIMGSIZE){
						addSelected(p);
						mSelect.setImageResource(R.drawable.pictures_selected);
						// Darkens the thumbnail with a semi-transparent black to mark it as
						// chosen.
						mImageView.setColorFilter(Color.parseColor("#77000000"));
					}
				}
				
			}
		});
		// 延续已选中状态
		if (MApplication.selectedImage.contains(mDirPath + "/" + item)) {
			mSelect.setImageResource(R.drawable.pictures_selected);
			mImageView.setColorFilter(Color.parseColor("#77000000"));
		}	
		 
	}

}
