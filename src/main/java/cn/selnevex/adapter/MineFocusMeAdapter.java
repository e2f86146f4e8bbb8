/*
 * Lists the users who follow the current user in a RecyclerView. Each row shows the follower's
 * avatar and nickname, plus the follower's labels joined into one red string after "Ta是". Tapping
 * the avatar opens OthersPersonActivity for that user. A single footer view is inflated once in
 * the constructor and is shown or hidden through setFooterHide.
 */
package cn.selnevex.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.bean.Focus;
import cn.selnevex.ui.OthersPersonActivity;
import cn.selnevex.utils.Glider;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.views.CircularImage;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * @Description:跟随我的Adapter
 */
public class MineFocusMeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static int TYPE_FOOTER = 0;// 底部的type
    private static int TYPE_ITEM = 1;// item的type
    private ArrayList<Focus> data;//关注我的用户集合
    private LayoutInflater inflater;//LayoutInflater
    private Context context;//上下文
    /**
     * The same instance is reused by every footer holder made in onCreateViewHolder.
     */
    private View footerView;//底部的View

    public MineFocusMeAdapter(Context context, ArrayList<Focus> data) {
        super();
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        footerView = inflater.inflate(R.layout.fragment_home_footerview, null);
    }

    @Override
    public int getItemCount() {
        // The count equals the number of followers; no extra slot is added here.
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return (position == getItemCount()) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            final Focus focus = data.get(position);
            // When the follower's avatar URL equals the value stored under "user_avatar",
            // Glider.getAvatarbitmap fills the view. Otherwise Glide loads the URL with a stub
            // placeholder.
            if (focus.getU_avatar().equals(SPUtils.get(context, "user_avatar", ""))) {
                Glider.getAvatarbitmap(context, ((ItemHolder) holder).ivAvatar);
            } else {
                Glide.with(context)
                        .load(focus.getU_avatar())
                        .placeholder(R.drawable.icon_stub_avatar)
                        .into(((ItemHolder) holder).ivAvatar);
            }
            ((ItemHolder) holder).tvName.setText(focus.getU_nickName());
            // Each label name is followed by "、". Labels A and B give "A、B、", and the cut below
            // drops the last separator, leaving "A、B" inside the red font tag.
            StringBuilder sb = new StringBuilder();
            // getUserFunLabels must return an array, possibly empty, since its length is read
            // directly.
            int length = focus.getUserFunLabels().length;
            for (int i = 0; i < length; i++) {
                Focus.UserFunLabels userFunLabels = focus.getUserFunLabels()[i];
                sb.append(userFunLabels.getName() + "、");
            }
            // With no labels, the label text is cleared.
            if (sb.length() > 0) {
                ((ItemHolder) holder).tvLable.setText(Html.fromHtml("Ta是<font color='#ff3d3a'>" + sb.toString().subSequence(0, sb.length() - 1) + "</font>"));

            } else {
                ((ItemHolder) holder).tvLable.setText("");
            }
            //头像点击事件监听
            ((ItemHolder) holder).ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user id, nickname and avatar URL go under the keys userId, useName and
                    // userAcatar.
                    Intent intent = new Intent(context, OthersPersonActivity.class);
                    intent.putExtra("userId", focus.getU_id());
                    intent.putExtra("useName", focus.getU_nickName());
                    intent.putExtra("userAcatar", focus.getU_avatar());
                    context.startActivity(intent);
                }
            });

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            // Item rows are inflated without a parent view.
            View view = inflater.inflate(R.layout.item_mine_focusme, null);
            holder = new ItemHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            // The shared footer gets full-width, content-height LinearLayout params whenever a
            // footer holder is created.
            footerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            holder = new FooterHolder(footerView);
        }
        return holder;
    }

    /**
     * 设置底部的footview是否隐藏
     */
    public void setFooterHide(boolean b) {
        // GONE removes the footer from layout; VISIBLE puts it back.
        if (b) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches the name, label and avatar views of one follower row.
     */
    private class ItemHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvLable;
        private CircularImage ivAvatar;

        public ItemHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_item_focusme_name);
            tvLable = (TextView) itemView.findViewById(R.id.tv_item_focusme_lable);
            ivAvatar = (CircularImage) itemView.findViewById(R.id.iv_item_focusme_avatar);
        }
    }
}
