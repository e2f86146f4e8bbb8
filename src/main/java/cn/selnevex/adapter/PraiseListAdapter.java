/*
 * Lists the users who praised something, one row each with avatar, user name and formatted
 * creation time. When a row's avatar URL equals the one SPUtils holds under "user_avatar", the
 * image goes through Glider.getAvatarbitmap. Otherwise Glide loads it from the URL. Tapping an
 * avatar opens OthersPersonActivity for that user unless their id equals the stored "u_id".
 */
package cn.selnevex.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.bean.PraiseList;
import cn.selnevex.ui.OthersPersonActivity;
import cn.selnevex.utils.DateFormat;
import cn.selnevex.utils.Glider;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.views.CircularImage;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PraiseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<PraiseList> data;
    private Context context;
    public PraiseListAdapter(Context context, ArrayList<PraiseList> data) {
        this.context=context;
        this.data=data;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder){
            final PraiseList praise=data.get(position);
            // A row whose avatar equals the stored "user_avatar" value is treated as the signed-in
            // user and shown through Glider.
            if(praise.getUser_avatar().equals(SPUtils.get(context,"user_avatar",""))){
                Glider.getAvatarbitmap(context,((ItemHolder) holder).civ);
            }else {
                // The stub avatar is shown until Glide finishes loading, and also if loading
                // fails.
                Glide.with(context).load(praise.getUser_avatar())
                        .placeholder(R.drawable.icon_stub_avatar)
                        .into(((ItemHolder) holder).civ);
            }
            ((ItemHolder) holder).tvName.setText(praise.getUser_name());
            ((ItemHolder) holder).tvTime.setText(DateFormat.getFormatData(praise.getCreate_time()));
            ((ItemHolder) holder).civ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                           // Tapping your own avatar does nothing; only other users open a profile
                           // screen.
                           if (!praise.getUser_id().equals(SPUtils.get(context,"u_id","").toString())){
                               Intent intent=new Intent(context, OthersPersonActivity.class);
                               // The extra keys are kept exactly as spelled, and the receiving
                               // screen must read the same strings.
                               intent.putExtra("userId",praise.getUser_id());
                               intent.putExtra("useName",praise.getUser_name());
                               intent.putExtra("userAcatar",praise.getUser_avatar());
                               context.startActivity(intent);
                           }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every row uses the same layout, so there is one view type and one holder class.
        View view=inflater.inflate(R.layout.item_home_praiselist,null);
        return new ItemHolder(view);
    }
    private class ItemHolder extends RecyclerView.ViewHolder{
        private TextView tvName,tvTime;
        private CircularImage civ;

        public ItemHolder(View view) {
            super(view);
            civ= (CircularImage) view.findViewById(R.id.iv_home_praiselist_img);
            tvName= (TextView) view.findViewById(R.id.tv_home_praiselist_name);
            tvTime= (TextView) view.findViewById(R.id.tv_home_praiselist_time);
        }
    }
}
