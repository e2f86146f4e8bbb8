package cn.selnevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;

/**
 * The filter strip of the publish filter screen: a preview picture and a name per filter, names
 * and pictures read by the same position (0 = original, no filter).
 */
public class PublishFilterBottomAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String[] names;
    private int[] images;

    public PublishFilterBottomAdapter(Context c, String[] names, int[] images) {
        this.inflater = LayoutInflater.from(c);
        this.names = names;
        this.images = images;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = inflater.inflate(R.layout.item_record_filter_bottom, parent, false);
        ((ImageView) item.findViewById(R.id.iv_record_filter_bottom_img)).setImageResource(images[position]);
        ((TextView) item.findViewById(R.id.tv_record_filter_bottom_name)).setText(names[position]);
        return item;
    }

}
