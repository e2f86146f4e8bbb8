/*
 * Lists praise and comment messages in a RecyclerView, with one footer row after them. Each
 * message row shows an avatar, the shared image, a nickname, a relative time and an action text
 * chosen by type. The row is tinted while its read_status is "0". Tapping a row marks an unread
 * message as read locally, repaints it and posts the read state through updateState. It then opens
 * DetailShareActivity. updateState sends the HAS_NEW_NOTIFY_RECEIVER broadcast only when the
 * server code maps to one of two tip texts. The footer is a single view built once and shown or
 * hidden through setFooterHide.
 */
package cn.selnevex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.bean.MesPraise;
import cn.selnevex.ui.DetailShareActivity;
import cn.selnevex.utils.DateFormat;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.Glider;
import cn.selnevex.utils.L;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.TipResponse;
import cn.selnevex.views.CircularImage;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:点赞和评论未读消息
 */
public class MesPraiseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static int TYPE_FOOTER = 0;// 底部的type
    private static int TYPE_ITEM = 1;// item的type
    private ArrayList<MesPraise> data;//点赞和评论信息集合
    private Context context;
    /**
     * Inflated once in the constructor, and onCreateViewHolder wraps this same instance, so
     * setFooterHide changes it wherever it is shown.
     */
    private View footerView;
    private LayoutInflater inflater;

    public MesPraiseAdapter(Context context, ArrayList<MesPraise> data) {
        super();
        this.data = data;
        this.context = context;
        inflater = LayoutInflater.from(context);
        footerView = inflater.inflate(R.layout.fragment_home_footerview, null);
    }

    @Override
    public int getItemCount() {
        // One slot past the messages is kept for the footer. With 3 messages the count is 4:
        // positions 0 to 2 are messages and 3 is the footer. An empty list still gives 1, the
        // footer alone.
        return data.size() + 1;

    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position, where position + 1 equals the count, gets the footer type; every
        // earlier position is a message row.
        return (position + 1 == getItemCount()) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Any exception while binding is caught and printed, so a row may be left partly bound
        // instead of the list crashing.
        try {
            if (holder instanceof ItemHolder) {
                // Messages are indexed directly by position, which holds because the footer is the
                // last slot and never takes this branch.
                final MesPraise praise = data.get(position);
                if (praise.getCreate_user_id().equals(SPUtils.get(context, "user_avatar", ""))) {
                    Glider.getAvatarbitmap(context, ((ItemHolder) holder).ivAvatar);
                } else {
                    Glide.with(context).
                            load(praise.getCreate_user_id()).
                            placeholder(R.drawable.icon_stub_avatar).
                            into(((ItemHolder) holder).ivAvatar);
                }
                Glide.with(context).load(praise.getImg_path()).
                        placeholder(R.drawable.icon_stub_gridview).
                        centerCrop().
                        into(((ItemHolder) holder).ivImg);
                ((ItemHolder) holder).tvName.setText(praise.getU_nickName());
                ((ItemHolder) holder).tvTime.setText(DateFormat.getBeforeData(praise.getCreate_date()));
                // Type "p" is shown as a praise; every other type value is shown as a comment.
                if (praise.getType().equals("p")) {
                    ((ItemHolder) holder).tvState.setText("赞了你的分享");
                } else {
                    ((ItemHolder) holder).tvState.setText("添加了评论");
                }
                //通过read_status来设置item的背景颜色，0表示未读，1表示已读
                if (praise.getRead_status().equals("0")) {
                    ((ItemHolder) holder).rlParent.setBackgroundResource(R.color.mes_no_read);
                } else {
                    ((ItemHolder) holder).rlParent.setBackgroundColor(Color.WHITE);
                }
                //通过article_id、userId、type跳转到详情页,并且把read_status更改为1，发送广播要拉去信息
                ((ItemHolder) holder).rlParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The server request goes out only on the first tap of an unread message;
                        // later taps go straight to opening the detail page.
                        if (!praise.getRead_status().equals("1")) {
                            praise.setRead_status("1");
                            //刷新单个item的背景色
                            notifyItemChanged(position);
                            // Comment messages use the readComment path, and praise messages (type
                            // "p") switch to getUnreadPraise below; both send the stored access
                            // token and the article id.
                            String url = "/user/readComment";
                            HashMap<String, String> map = new HashMap<>();
                            // Prefixing with "" turns the stored preference value into a String
                            // for the map.
                            map.put("userToken", "" + SPUtils.get(context, "access_token", ""));
                            map.put("article_id", praise.getArticle_id());
                            if (praise.getType().equals("p")) {
                                url = "/user/getUnreadPraise";
                            }
                            updateState(url, map);
                        }
                        // The detail page opens on every tap, read or unread, carrying the article
                        // id, the article author's id and the message type.
                        Intent intent = new Intent(context, DetailShareActivity.class);
                        intent.putExtra("a_id", praise.getArticle_id());
                        intent.putExtra("userId", praise.getArticle_create_user_id());
                        intent.putExtra("type", praise.getType());
                        context.startActivity(intent);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新未读消息状态
     */
    private void updateState(String url, HashMap<String, String> map) {
        // read_status is already set to "1" locally before this request, and neither the error
        // path nor a failed parse sets it back.
        Fun.postStrRequest(url, map, new Fun.FunCallBack() {
            @Override
            public void onResponse(String response) {
                L.i("已读", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String tip = TipResponse.getTip(jsonObject.getString("code"));
                    // The broadcast, with extra "need", goes out only when the mapped tip is
                    // "操作成功" or "手机号不存在"; any other code ends after logging.
                    if (tip.equals("操作成功") || tip.equals("手机号不存在")) {
                        //发广播
                        Intent i = new Intent("HAS_NEW_NOTIFY_RECEIVER");
                        i.putExtra("need", "need");
                        context.sendBroadcast(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                L.i("已读", error);
            }
        });
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two this adapter returns.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(R.layout.item_mes_praise, null);
            holder = new ItemHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            // Each time a footer holder is created, the shared footer gets full-width,
            // content-height LinearLayout params.
            footerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            holder = new FooterHolder(footerView);
        }
        return holder;
    }

    /**
     * 设置footview是否隐藏
     */
    public void setFooterHide(boolean b) {
        // GONE rather than INVISIBLE, so a hidden footer takes no space in the list.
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
     * 评论和点赞的信息ViewHolder
     */
    private class ItemHolder extends RecyclerView.ViewHolder {
        /**
         * Row root; its background shows the read state and it takes the row's click.
         */
        private PercentRelativeLayout rlParent;
        //消息中头像
        private CircularImage ivAvatar;
        //消息中图片
        private ImageView ivImg;
        //消息中用户名
        private TextView tvName;
        //消息中的状态，有添加评论还有赞了你的分享
        private TextView tvState;
        //消息中的时间信息
        private TextView tvTime;

        public ItemHolder(View itemView) {
            super(itemView);
            rlParent = (PercentRelativeLayout) itemView.findViewById(R.id.rl_mes_praise_parent);
            ivAvatar = (CircularImage) itemView.findViewById(R.id.iv_mes_praise_avatar);
            ivImg = (ImageView) itemView.findViewById(R.id.iv_mes_praise_img);
            tvName = (TextView) itemView.findViewById(R.id.tv_mes_praise_name);
            tvState = (TextView) itemView.findViewById(R.id.tv_mes_praise_state);
            tvTime = (TextView) itemView.findViewById(R.id.tv_mes_praise_time);
        }
    }
}
