/*
 * Shows a fixed strip of eight channels built from three parallel arrays indexed by position:
 * name, small icon and large image. Tapping a channel opens HomeClassifyActivity with the channel
 * name and a first-label id derived from its position.
 */
package cn.selnevex.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.ui.HomeClassifyActivity;

public class HomeChannelInAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * The three arrays must keep the same length and order, because the item count comes from
     * channel_name alone and the same position indexes all three.
     */
    private String channel_name[] =
        { "文艺范", "爱运动", "宅着", "数码控", "爱时尚", "爱旅行", "爱手工", "会生活" };
    private int channel_icon[] = { R.drawable.wenyifan_find_i, R.drawable.aiyundong_find_i,
            R.drawable.zhaizhe_find_i, R.drawable.shumakong_find_i, R.drawable.aishishang_find_i,
            R.drawable.ailvxing_find_i, R.drawable.aishougong_find_i, R.drawable.huishenghuo_find_i };
    private int channel_image[] = { R.drawable.wenyifan_find, R.drawable.aiyundong_find,
            R.drawable.zhaizhe_find, R.drawable.shumakong_find, R.drawable.aishishang_find,
            R.drawable.ailvxing_find, R.drawable.aishougong_find, R.drawable.huishenghuo_find };
    private Context context;
    
    public HomeChannelInAdapter(Context context){
    	this.context=context;
    }
    @Override
    public int getItemCount() {
        return channel_name.length;
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    	if(holder instanceof ItemHolder){
            ((ItemHolder)holder).ivImage.setImageResource(channel_image[position]);
            ((ItemHolder)holder).ivIcon.setImageResource(channel_icon[position]);
            ((ItemHolder)holder).tvName.setText(channel_name[position]);
            ((ItemHolder)holder).rlLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent in=new Intent( context,HomeClassifyActivity.class);
                    // The id is the 1-based position as a string: position 0 sends "1" and
                    // position 7 sends "8", so reordering the arrays changes the ids sent.
                    in.putExtra("firstLabelId",  (position+1)+"" );
                    in.putExtra("name",  channel_name[position] );
                    context.startActivity(in);
                }
            });
        }
    
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated into the parent without attaching, so the item's own XML layout params apply.
        View v=LayoutInflater.from(context).inflate(R.layout.item_home_channelin, parent, false);
        return new ItemHolder(v);
    }
    
    private class ItemHolder extends RecyclerView.ViewHolder {
        private PercentRelativeLayout rlLayout;
        private ImageView ivImage,ivIcon;
        private TextView tvName;

        public ItemHolder(View v) {
            super(v);
            rlLayout=(PercentRelativeLayout) v.findViewById(R.id.rl_channel_layout);
            ivImage = (ImageView) v.findViewById(R.id.iv_channel_img);
            ivIcon = (ImageView) v.findViewById(R.id.iv_channel_icon);
            tvName = (TextView) v.findViewById(R.id.tv_channel_name);
        }
    }
}
