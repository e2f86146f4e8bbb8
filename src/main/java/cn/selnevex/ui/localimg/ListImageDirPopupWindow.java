/*
 * Popup listing picture folders. The constructor binds a CommonAdapter over datas to the ListView
 * in contentView and reports a tapped row's folder to the listener given to setOnImageDirSelected.
 * The same datas list backs both the rows and the click lookup. The listener is read at tap time,
 * so it can be set after construction; while none is set, taps do nothing.
 */
package cn.selnevex.ui.localimg;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.ui.localimg.util.CommonAdapter;
import cn.selnevex.ui.localimg.util.ViewHolder;

import java.util.List;

/**
 * Popup listing the picture folders (cover, name, count); a tap reports the folder through
 * OnImageDirSelected. A tap outside closes it.
 */
public class ListImageDirPopupWindow extends PopupWindow {

	public interface OnImageDirSelected {
		void selected(ImageFloder floder);
	}

	private OnImageDirSelected mImageDirSelected;

	public ListImageDirPopupWindow(int width, int height, final List<ImageFloder> datas,
			View contentView) {
		// The final true makes the popup focusable. Together with the background drawable set
		// next, this lets a touch outside dismiss it.
		super(contentView, width, height, true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		ListView listDir = (ListView) contentView.findViewById(R.id.id_list_dir);
		listDir.setAdapter(new CommonAdapter<ImageFloder>(contentView.getContext(), datas,
				R.layout.lib_localimg_list_dir_item) {
			@Override
			public void convert(ViewHolder helper, ImageFloder item, int position) {
				((TextView) helper.getView(R.id.id_dir_item_name)).setText(item.getName());
				((TextView) helper.getView(R.id.id_dir_item_count)).setText(item.getCount() + "张");
				helper.setImageByUrl(R.id.id_dir_item_image, item.getFirstImagePath());
			}
		});
		listDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mImageDirSelected != null)
					mImageDirSelected.selected(datas.get(position));
			}
		});
	}

	public void setOnImageDirSelected(OnImageDirSelected mImageDirSelected) {
		this.mImageDirSelected = mImageDirSelected;
	}
}
