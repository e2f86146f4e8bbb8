/*
 * Lists second-level labels, each entry a JSON string whose "name" is shown and whose "id" is
 * shown as a share count. Selection is not stored here. The context must be a RegChoseFunActivity,
 * which the adapter asks whether a name is chosen and tells to add or remove it. Tapping a row
 * toggles its name there and redraws that row's background.
 */
package cn.selnevex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.percent.PercentLinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.ui.RegChoseFunActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class RegSecLableAdapter extends BaseAdapter {

    private ArrayList<String> sec_data;
    private Context context;
    private LayoutInflater inflater;

    public RegSecLableAdapter(Context context, ArrayList<String> d) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sec_data = d;
    }


    @Override
    public int getCount() {
        return sec_data.size();
    }

    @Override
    public Object getItem(int position) {
        return sec_data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, so no view state carries over between positions.
        View v = inflater.inflate(R.layout.item_reg_chose_seclable, null);
        TextView tvName = (TextView) v.findViewById(R.id.tv_item_reg_chose_name);
        TextView tvNum = (TextView) v.findViewById(R.id.tv_item_reg_chose_num);
        PercentLinearLayout llLayout = (PercentLinearLayout) v.findViewById(R.id.ll_reg_chose_secitem_layout);

        try {
            JSONObject lable = new JSONObject(sec_data.get(position));
            final String name = lable.getString("name");
            tvName.setText(name);
            // For example, {"name":"x","id":"5"} shows "5条分享".
            tvNum.setText(lable.getString("id") + "条分享");

            //设置选中状态
            setItemBG(llLayout, name);
            //设置点击事件
            llLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setLableChose(v, name);
                }
            });

        } catch (Exception e) {
            // On bad JSON the row is still returned, with empty texts and no click handler.
            e.printStackTrace();
        }
        return v;
    }


    private void setItemBG(View v, String lable) {
        // Chosen names get the highlighted drawable; all others get a transparent background.
        if (((RegChoseFunActivity) context).isSecChosed(lable)) {
            v.setBackgroundResource(R.drawable.reg_chosed_lable);
        } else {
            v.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void setLableChose(View v, String name) {
        if (((RegChoseFunActivity) context).isSecChosed(name)) {
            ((RegChoseFunActivity) context).removeChosed(name);
        } else {
            ((RegChoseFunActivity) context).setChosed(name);
        }
        // Redraws the tapped row immediately, without notifying the adapter.
        setItemBG(v, name);
    }
}
