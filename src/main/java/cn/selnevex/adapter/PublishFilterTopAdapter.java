/*
 * Backs a grid of chosen image paths followed by one add cell, capped at maxSize cells in all.
 * getCount and getItemViewType together decide whether the add cell appears. getView loads each
 * path through Glider into the first child of the given item layout, or shows addIcon there.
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

import java.util.List;

public class PublishFilterTopAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> data;
    private Context context;
    private int addIcon;
    private int itemLayout;
    private int maxSize;
    private int TYPE_ITEM=0;
    private int TYPE_ADD=1;
    public PublishFilterTopAdapter(Context c, List<String> selectedImage, int add, int itemLayout,int maxSize) {
        this.data = selectedImage;
        this.context = c;
        this.inflater = LayoutInflater.from(c);
        this.addIcon=add;
        this.itemLayout=itemLayout;
        this.maxSize=maxSize;
    }

    @Override
    public int getCount() {
        // With maxSize 9, three images give 4 cells, the last being the add cell. Nine images give
        // 9 cells, so position 9, the add cell, is not shown.
        return data.size()+1>maxSize?maxSize:data.size()+1;
    }
    @Override
    public int getItemViewType(int position) {
        // The add cell always sits right after the last image, at position data.size().
        return position==data.size()?TYPE_ADD:TYPE_ITEM;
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
        // A new view is inflated on every call, without reusing convertView.
        View item=inflater.inflate(itemLayout,null);
        // The item layout's root must be a ViewGroup whose first child is an ImageView, or this
        // cast fails.
        ImageView iv= (ImageView) ((ViewGroup)item).getChildAt(0);
        if (getItemViewType(position)==TYPE_ITEM){
            Glider.loadNoAnim(context, data.get(position), R.drawable.icon_stub_gridview, iv);
        }else if (getItemViewType(position)==TYPE_ADD){
            iv.setImageResource(addIcon);
        }
        return item;
    }

}
