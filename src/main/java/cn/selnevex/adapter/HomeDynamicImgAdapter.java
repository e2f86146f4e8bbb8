/*
 * Backs the grid of a share's image URLs, inflating one cell per URL and loading it through Glider
 * with a placeholder. A null array is treated as empty, giving zero cells.
 */
package cn.selnevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.selnevex.R;
import cn.selnevex.utils.Glider;

public class HomeDynamicImgAdapter extends BaseAdapter{
	
	private Context context;
	private String imgs[];
	private LayoutInflater inflater;
	
	public HomeDynamicImgAdapter(Context context,String [] images) {
		if(images == null){
			imgs=new String[0];
		}else{
			imgs=images;
		}
		this.context=context;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return imgs.length;
	}

	@Override
	public Object getItem(int position) {
		return imgs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_quye_shareimg, null);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_quye_list_img);
		// With three or more images each URL gets "@!small" appended; with one or two the plain
		// URL is used. For 4 images, all four paths end in "@!small".
		String path=getCount()<=2?imgs[position]:imgs[position]+"@!small";
		Glider.loadNoAnim(context, path, R.drawable.icon_stub_dynamic, iv);
		return view;
	}

}
