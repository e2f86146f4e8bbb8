/*
 * Shows a list of label JSON objects as chips. Each row inflates item_lable_textview and gives its
 * text view the background drawable chosen at construction and the object's "name". The caller's
 * list is held, not copied, so changes to it show after a refresh.
 */
package cn.selnevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.selnevex.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's chosen labels ("已有"), shown as selected chips. The activity moves items in and out
 * of the passed list, so the instance is kept.
 */
public class MineFunLableAdapter extends BaseAdapter {
    private ArrayList<JSONObject> data;
    private LayoutInflater inflater;
    private int background;

    public MineFunLableAdapter(Context context, ArrayList<JSONObject> data) {
        this(context, data, R.drawable.funlable_bg);
    }

    /**
     * Package-private so that a subclass in this package can pass another chip background.
     */
    MineFunLableAdapter(Context context, ArrayList<JSONObject> data, int background) {
        this.data = data;
        this.background = background;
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
        // A new view is inflated for every row; convertView is not reused.
        View view = inflater.inflate(R.layout.item_lable_textview, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_item_lable_textview);
        tv.setBackgroundResource(background);
        try {
            tv.setText(data.get(position).getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

}
