/*
 * Grid adapter for MoreXiangce items. Each cell inflates item_quye_shareimg and loads the item's
 * image into its image view through Glider.loadNoAnim. The list given to the constructor is held,
 * not copied, so items the caller appends show after a refresh.
 */
package cn.selnevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.selnevex.R;
import cn.selnevex.bean.MoreXiangce;
import cn.selnevex.utils.Glider;

import java.util.ArrayList;

/**
 * Thumbnail grid of all pictures of one interest album. The list is appended to by the activity,
 * so the passed instance is kept.
 */
public class MoreXiangCeAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MoreXiangce> data;
    private LayoutInflater inflater;

    public MoreXiangCeAdapter(Context context, ArrayList<MoreXiangce> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call builds a new cell.
        View view = inflater.inflate(R.layout.item_quye_shareimg, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_quye_list_img);
        // The suffix "@!small" is appended to img_path, so "a.jpg" becomes "a.jpg@!small";
        // icon_stub_gridview is passed as the drawable argument.
        Glider.loadNoAnim(context, data.get(position).getImg_path() + "@!small", R.drawable.icon_stub_gridview, iv);
        return view;
    }

}
