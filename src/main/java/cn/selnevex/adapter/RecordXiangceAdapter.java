/*
 * Lists photo albums grouped by function, one row per Recordxiangce, showing its name, an image
 * count and a four-column grid of its pictures. Binding copies each record's image paths into a
 * String array that both tap handlers share. Tapping a picture opens the large-image viewer at
 * that index, and tapping the view-all area opens the album screen for that function. There is
 * only one row type, so every holder is an ItemHolder.
 */
package cn.selnevex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.percent.PercentLinearLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.bean.Recordxiangce;
import cn.selnevex.ui.ShowBigImgActivity;
import cn.selnevex.ui.XiangCeDianJiActivity;
import cn.selnevex.views.MyGridView;

import java.util.ArrayList;

public class RecordXiangceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private LayoutInflater inflater;
    private ArrayList<Recordxiangce> data;

    public RecordXiangceAdapter(Activity context, ArrayList<Recordxiangce> data, FragmentManager fm) {
        this.data = data;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            final Recordxiangce record = data.get(position);
            // The count text uses the record's share count, not the length of the image list; for
            // example, 12 gives "共12张".
            String num = "共" + record.getShareImgNum() + "张";
            ((ItemHolder) holder).gvImage.setNumColumns(4);
            ((ItemHolder) holder).gvImage.setVisibility(View.VISIBLE);
            ((ItemHolder) holder).tvLeiXingName.setText(record.getFunName());
            ((ItemHolder) holder).imageNum.setText(num);
            //这个数组是显示图片的
            final String[] imgs = new String[record.getImgList().length];
            // Copies each ImgList entry's path in order, so grid index i and imgs[i] refer to the
            // same picture.
            for (int i = 0; i < imgs.length; i++) {
                Recordxiangce.ImgList img = record.getImgList()[i];
                imgs[i] = img.getImg_path();
            }
            ((ItemHolder) holder).gvImage.setAdapter(new HomeDynamicImgAdapter(context, imgs));
            //设置GridView图片被点击的事件
            ((ItemHolder) holder).gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, ShowBigImgActivity.class);
                    Bundle bundle = new Bundle();
                    // The viewer receives the tapped position and the full path array inside a
                    // Bundle stored under the "bundle" extra.
                    bundle.putInt("index", position);
                    bundle.putStringArray("images", imgs);
                    intent.putExtra("bundle", bundle);
                    context.startActivity(intent);
                }
            });
            // These are captured as finals so the click listener below uses this record's values.
            final String funName = record.getFunName();
            final String funId = record.getFunID();
            ((ItemHolder) holder).chakansuoyouxiangce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, XiangCeDianJiActivity.class);
                    // funName is sent twice: once as a plain extra and again inside the bundle
                    // next to the images.
                    intent.putExtra("funName", funName);
                    intent.putExtra("funId", funId);
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("images", imgs);
                    bundle.putString("funName", funName);
                    intent.putExtra("bundle", bundle);
                    context.startActivity(intent);
                }
            });

        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The row is inflated without a parent, so no parent supplies layout params for its root.
        View view = inflater.inflate(R.layout.item_record_xiangce, null);
        RecyclerView.ViewHolder holder = new ItemHolder(view);

        return holder;
    }

    private class ItemHolder extends RecyclerView.ViewHolder {

        private TextView tvLeiXingName;
        private MyGridView gvImage;
        private TextView imageNum;
        private PercentLinearLayout chakansuoyouxiangce;

        public ItemHolder(View v) {
            super(v);
            tvLeiXingName = (TextView) v.findViewById(R.id.tv_item_record_funlable);
            gvImage = (MyGridView) v.findViewById(R.id.gv_item_record_image_more);
            imageNum = (TextView) v.findViewById(R.id.imageNum);
            chakansuoyouxiangce = (PercentLinearLayout) v.findViewById(R.id.chakanquanbutupian);
        }
    }
}
