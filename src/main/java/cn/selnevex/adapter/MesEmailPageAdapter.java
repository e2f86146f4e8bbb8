/*
 * Shows one conversation's messages as chat bubbles. Entries whose getFrom() is 1 use the left
 * layout with the sender's avatar, and all others use the right layout with the current user's own
 * avatar from Glider.getAvatarbitmap. getItemViewType chooses the side for each entry and
 * onCreateViewHolder inflates the matching layout, so the two must keep using the same type codes.
 * Tapping a left avatar opens that user's page under the name given to the constructor.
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
import cn.selnevex.bean.MesEmailDetail;
import cn.selnevex.ui.OthersPersonActivity;
import cn.selnevex.utils.DateFormat;
import cn.selnevex.utils.Glider;
import cn.selnevex.views.CircularImage;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MesEmailPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<MesEmailDetail> data;
    private static int TYPE_LEFT = 0;
    private static int TYPE_RIGHT = 1;
    /**
     * Left entries whose sender has this fixed id show the bundled app icon, and tapping their
     * avatar does nothing.
     */
    private String visitor_u_id = "q1606241412";
    private Context context;
    private String to_u_name;
    public MesEmailPageAdapter(Context context, ArrayList<MesEmailDetail> data,String to_u_name) {
        this.data = data;
        this.context = context;
        this.to_u_name = to_u_name;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getItemViewType(int position) {
        // Any value other than 1, including 0 or a negative, puts the entry on the right.
        return data.get(position).getFrom() == 1 ? TYPE_LEFT : TYPE_RIGHT;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MesEmailDetail detail = data.get(position);
        if (holder instanceof LeftHolder){
            if (detail.getU_id().equals(visitor_u_id)){
                ((LeftHolder) holder).ivAvatarL.setImageResource(R.drawable.app_icon);
            }else {
                Glide.with(context).load(detail.getU_icon()).placeholder(R.drawable.icon_stub_avatar).into(((LeftHolder) holder).ivAvatarL);
            }
            ((LeftHolder) holder).tvSayL.setText(detail.getContent());
            ((LeftHolder) holder).tvTimeL.setText(DateFormat.getBeforeData_Unix2(detail.getCreate_time()));
            ((LeftHolder) holder).ivAvatarL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!detail.getU_id().equals(visitor_u_id)){
                        Intent intent = new Intent(context,OthersPersonActivity.class);
                        intent.putExtra("userId",detail.getU_id());
                        // The display name comes from to_u_name passed in at construction, not
                        // from the entry, so every left avatar opens with that same name.
                        intent.putExtra("useName",to_u_name);
                        intent.putExtra("userAcatar",detail.getU_icon());
                        context.startActivity(intent);
                    }
                }
            });
        }

        if (holder instanceof RightHolder){
            // Right rows always show the current user's stored avatar, whatever icon the entry
            // carries.
            Glider.getAvatarbitmap(context,((RightHolder) holder).ivAvatarR);
            ((RightHolder) holder).tvSayR.setText(detail.getContent());
            ((RightHolder) holder).TvTimeR.setText(DateFormat.getBeforeData_Unix2(detail.getCreate_time()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Layouts are inflated with a null parent, so the root layout params from the XML are not
        // applied.
        if (viewType == TYPE_LEFT) {
            View convertView = inflater.inflate(R.layout.item_emailpage_left, null);
            holder = new LeftHolder(convertView);
        } else if (viewType == TYPE_RIGHT) {
            View convertView = inflater.inflate(R.layout.item_emailpage_right, null);
            holder = new RightHolder(convertView);
        }
        return holder;
    }

 class LeftHolder extends RecyclerView.ViewHolder {
     private CircularImage ivAvatarL;
     private TextView tvSayL,tvTimeL;
        public LeftHolder(View v) {
            super(v);
            ivAvatarL = (CircularImage)v.findViewById(R.id.iv_emailpage_left_avatar);
            tvSayL = (TextView)v.findViewById(R.id.tv_emailpage_left_say);
            tvTimeL = (TextView)v.findViewById(R.id.tv_emailpage_left_time);
        }
    }

    class RightHolder extends RecyclerView.ViewHolder {
        private CircularImage ivAvatarR;
        private TextView tvSayR,TvTimeR;
        public RightHolder(View v) {
            super(v);
            ivAvatarR = (CircularImage)v.findViewById(R.id.iv_emailpage_right_avatar);
            tvSayR = (TextView)v.findViewById(R.id.tv_emailpage_right_say);
            TvTimeR = (TextView)v.findViewById(R.id.tv_emailpage_right_time);
        }
    }
}
