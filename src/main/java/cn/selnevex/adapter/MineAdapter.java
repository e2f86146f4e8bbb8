/*
 * Builds fixed menu rows from two parallel arrays, an icon resource and a name per row, and shows
 * a red dot on each row whose name appears in the list given to setPoints.
 */
package cn.selnevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;

import java.util.ArrayList;

/**
 * @Description:"我的"碎片适配器
 */
public class MineAdapter extends BaseAdapter {
    private int[] icons;//item的icon
    private String[] names;//item的name
    private LayoutInflater inflater;
    /**
     * Starts empty, so no dot shows until setPoints is called; entries are matched against row
     * names by equality.
     */
    private ArrayList<String> points = new ArrayList<>();//小红点数据

    public MineAdapter(Context context, int[] icons, String[] names) {
        super();
        this.icons = icons;
        this.names = names;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The row count follows icons, so names must be at least as long as icons.
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setPoints(ArrayList<String> points) {
        // The list is replaced, not merged, and every row is redrawn.
        this.points = points;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, with no parent passed.
        View view = inflater.inflate(R.layout.item_mine, null);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_item_mine_icon);
        TextView tvName = (TextView) view.findViewById(R.id.tv_item_mine_name);
        View point = view.findViewById(R.id.view_item_mine_point);
        ivIcon.setImageResource(icons[position]);
        tvName.setText(names[position]);
        if (points.contains(names[position])) {
            point.setVisibility(View.VISIBLE);
        } else {
            point.setVisibility(View.GONE);
        }
        return view;
    }
}
