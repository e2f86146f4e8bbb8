/*
 * Lists the users the current user follows, with avatar, nickname, share, praise and comment
 * counts, and labels. Each row takes three taps: the avatar opens OthersPersonActivity, the mail
 * icon opens MesEmailPageActivity, and the follow icon runs cancelFocus. cancelFocus switches the
 * icon at once and posts the unfollow request. On a success code it removes that user from the
 * shared data list and notifies the removal; a failure restores the icon and shows a toast. When
 * the list becomes empty, the hosting MineMyFocusActivity is told to show its no-data tip.
 */
package cn.selnevex.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.bean.Focus;
import cn.selnevex.ui.MesEmailPageActivity;
import cn.selnevex.ui.MineMyFocusActivity;
import cn.selnevex.ui.OthersPersonActivity;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.Glider;
import cn.selnevex.utils.L;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipResponse;
import cn.selnevex.views.CircularImage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:我的跟随Adapter
 */
public class MineMyFocusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static int TYPE_FOOTER = 0;// 底部的type
    private static int TYPE_ITEM = 1;// item的type
    /**
     * Shared with cancelFocus, which removes entries after a successful unfollow; the count and
     * bind positions follow this list directly.
     */
    private ArrayList<Focus> data;//我关注的用户集合
    private LayoutInflater inflater;//LayoutInflater
    private Context context;//上下文
    private View footerView;//底部的View

    public MineMyFocusAdapter(Context context, ArrayList<Focus> data) {
        super();
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        footerView = inflater.inflate(R.layout.fragment_home_footerview, null);
    }


    @Override
    public int getItemCount() {
        // The count equals the number of followed users, so it drops by one with each removal.
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return (position == getItemCount()) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemHolder) {
            final Focus focus = data.get(position);
            // "@!small" is appended to the avatar URL before loading, with the avatar stub as
            // placeholder.
            Glider.load(context,focus.getU_avatar()+"@!small",R.drawable.icon_stub_avatar,((ItemHolder) holder).ivAvatar);
            ((ItemHolder) holder).tvName.setText(focus.getU_nickName());
            ((ItemHolder) holder).tvShareNum.setText(focus.getArticle_num()+"");
            ((ItemHolder) holder).tvPraiseNum.setText(focus.getPraise_num()+"");
            ((ItemHolder) holder).tvCommentNum.setText(focus.getComment_num()+"");

            // Labels are joined with "、" and the trailing separator is cut, then shown in red
            // after "我是". With no labels the text is cleared.
            StringBuilder sb = new StringBuilder();
            // getUserFunLabels must return an array, possibly empty, since its length is read
            // directly.
            int length = focus.getUserFunLabels().length;
            for (int i = 0; i < length; i++) {
                Focus.UserFunLabels userFunLabels = focus.getUserFunLabels()[i];
                sb.append(userFunLabels.getName() + "、");
            }
            if (sb.length() > 0) {
                ((ItemHolder) holder).tvLable.setText(Html.fromHtml("我是<font color='#ff3d3a'>" + sb.toString().subSequence(0, sb.length() - 1) + "</font>"));

            } else {
                ((ItemHolder) holder).tvLable.setText("");
            }
            ((ItemHolder) holder).ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OthersPersonActivity.class);
                    intent.putExtra("userId", focus.getU_id());
                    intent.putExtra("useName", focus.getU_nickName());
                    intent.putExtra("userAcatar", focus.getU_avatar());
                    context.startActivity(intent);
                }
            });
            //取消关注
            ((ItemHolder) holder).ivFocus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's user is passed, and its place is looked up when the answer comes,
                    // after any earlier removals.
                    cancelFocus(focus.getU_id(), ((ItemHolder) holder).ivFocus, focus);
                }
            });
            //跳转到私信页面
            ((ItemHolder) holder).ivEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The recipient's id, nickname and id_sum are handed to the message page.
                    Intent intent=new Intent(context, MesEmailPageActivity.class);
                    intent.putExtra("to_uid",focus.getU_id());
                    intent.putExtra("u_name",focus.getU_nickName());
                    intent.putExtra("id_sum",focus.getId_sum());
                    // With CLEAR_TOP, if a MesEmailPageActivity is already in the task, the
                    // activities above it are finished so that it ends up on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);

                }
            });
        }
    }

    /**
     * 取消关注
     *
     * @param userId
     */
    private void cancelFocus(String userId, final ImageView ivFocus, final Focus focus) {
        // The icon changes before the request is sent, so the tap shows at once; onError puts the
        // other_focus_no icon back.
        ivFocus.setImageResource(R.drawable.other_focus);
        String url = "/share/delAttention";
        HashMap<String, String> params = new HashMap<>();
        // The token comes from the stored access_token preference and defaults to an empty string.
        params.put("userToken", SPUtils.get(context, "access_token", "").toString());
        params.put("touser_id", userId);
        Fun.postStrRequest(url, params, new Fun.FunCallBack() {
            @Override
            public void onResponse(String response) {
                // Only a success code counts: then the toast shows and the row is removed. Any
                // other answer is a failure, shown as onError shows one.
                try {
                    if (!TipResponse.getTip(new JSONObject(response).getString("code")).equals("操作成功")) {
                        onError(response);
                        return;
                    }
                } catch (JSONException e) {
                    onError(response);
                    return;
                }
                T.showShort(context, "已取消关注", 1);
                //删除
                int position = data.indexOf(focus);
                if (position >= 0) {
                    data.remove(position);
                    notifyItemRemoved(position);
                }
                // The empty check runs after every success, whether or not a row was removed. It
                // casts context to MineMyFocusActivity, so this adapter needs that activity as its
                // context.
                if (data.size() == 0) {
                    ((MineMyFocusActivity) context).tipNoData.setTip(true);
                }

            }

            @Override
            public void onError(String error) {
                // Non-success codes and parse failures also end up here, with the raw response as
                // the error text.
                L.i("Error", error);
                T.showShort(context, "取消关注失败", 1);
                ivFocus.setImageResource(R.drawable.other_focus_no);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            // Item rows are inflated without a parent view.
            View view = inflater.inflate(R.layout.item_mine_myfocus, null);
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
     * Holds the views of one followed-user row, including the follow and mail icons that get their
     * own click handlers.
     */
    private class ItemHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvLable;
        private TextView tvShareNum;
        private TextView tvPraiseNum;
        private TextView tvCommentNum;
        private CircularImage ivAvatar;
        private ImageView ivFocus;
        private ImageView ivEmail;

        public ItemHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_item_myfocus_name);
            tvLable = (TextView) itemView.findViewById(R.id.tv_item_myfocus_lable);
            tvShareNum = (TextView) itemView.findViewById(R.id.tv_item_myfocus_sharenum);
            tvPraiseNum = (TextView) itemView.findViewById(R.id.tv_item_myfocus_praisenum);
            tvCommentNum = (TextView) itemView.findViewById(R.id.tv_item_myfocus_commentnum);
            ivAvatar = (CircularImage) itemView.findViewById(R.id.iv_item_myfocus_avatar);
            ivFocus = (ImageView) itemView.findViewById(R.id.iv_item_myfocus_focus);
            ivEmail= (ImageView) itemView.findViewById(R.id.iv_item_myfocus_email);
        }
    }
}
