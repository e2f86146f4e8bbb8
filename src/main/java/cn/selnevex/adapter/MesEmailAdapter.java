/*
 * Lists message conversations in a RecyclerView, one row per entry in data, showing the other
 * party's avatar and name, the content, a relative time and an unread background. The current
 * user's id is read from SPUtils once in the constructor for choosing the name, while the avatar
 * and click logic read stored values again at bind or tap time. A row tap starts a request through
 * updateState to clear that conversation's unread count and then opens MesEmailPageActivity
 * without waiting for the reply; a reply with a matching tip sends a broadcast.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.bean.MesEmail;
import cn.selnevex.ui.MesEmailPageActivity;
import cn.selnevex.utils.DateFormat;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.L;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.TipResponse;
import cn.selnevex.views.CircularImage;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MesEmailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<MesEmail> data;
    private static int TYPE_FOOTER = 0;
    private static int TYPE_ITEM = 1;
    private View footerView;
    private String u_id;

    public MesEmailAdapter(Context context, ArrayList<MesEmail> data) {
        this.data = data;
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Appending an empty string turns whatever SPUtils returns into a String, so the later
        // equals compares text with text.
        u_id = SPUtils.get(context, "u_id", "") + "";

    }

    @Override
    public int getItemCount() {
        // The row count equals the data size; no header or footer row is added.
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            final MesEmail email = data.get(position);
            // A sender icon equal to the stored own avatar is treated as an entry the current user
            // sent, so the recipient's icon is shown; a sender id equal to the fixed id gets the
            // bundled app icon; any other sender icon loads with the stub placeholder.
            if (email.getU_icon().equals(SPUtils.get(context, "user_avatar", ""))) {
                Glide.with(context).load(email.getTo_u_icon()).placeholder(R.drawable.icon_stub_avatar).centerCrop().into(((ItemHolder) holder).civ);
            } else if (email.getU_id().equals("q1606241412")) {
                ((ItemHolder) holder).civ.setImageResource(R.drawable.app_icon);
            } else {
                Glide.with(context).load(email.getU_icon()).placeholder(R.drawable.icon_stub_avatar).centerCrop().into(((ItemHolder) holder).civ);
            }
            // Same rule for the name: when the sender id equals the cached u_id, the recipient's
            // nickname is shown.
            if (email.getU_id().equals(u_id)){
                ((ItemHolder) holder).tvName.setText(email.getTo_u_nickname());
            }else {
                ((ItemHolder) holder).tvName.setText(email.getU_nickname());
            }
            ((ItemHolder) holder).tvContent.setText(email.getContent());
            ((ItemHolder) holder).tvTime.setText(DateFormat.getBeforeData_Unix2(email.getCreate_time()));
            // getUnread_sum is text parsed as an int: 0 or less paints the row white, and anything
            // above, such as "3", uses the unread colour.
            if (Integer.parseInt(email.getUnread_sum()) <= 0) {
                ((ItemHolder) holder).rlParent.setBackgroundColor(Color.WHITE);
            } else {
                ((ItemHolder) holder).rlParent.setBackgroundResource(R.color.mes_no_read);
            }

            ((ItemHolder) holder).rlParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MesEmailPageActivity.class);
                    intent.putExtra("id_sum",email.getId_sum());
                    // The extras name the other party: the recipient's name and id when the
                    // current user sent the entry, and the sender's otherwise.
                    if (email.getU_id().equals(SPUtils.get(context, "u_id", ""))){
                        intent.putExtra("u_name",email.getTo_u_nickname());
                        intent.putExtra("to_uid",email.getTo_u_id());
                    }else {
                        intent.putExtra("u_name", email.getU_nickname());
                        intent.putExtra("to_uid", email.getU_id());
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // updateState only posts the request; the activity starts right after, before
                    // any reply arrives.
                    updateState(email.getId_sum());
                    context.startActivity(intent);
                }
            });
        }

    }

    private void updateState(String id_sum) {
        HashMap<String, String> params = new HashMap<>();
        // The stored access token and the conversation's id_sum are the request parameters.
        params.put("userToken", SPUtils.get(context, "access_token", "") + "");
        params.put("id_sum", id_sum);
        Fun.postStrRequest("/user/cleanUnreadSms", params, new Fun.FunCallBack() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // The response code is mapped to a tip text; only the two listed tips trigger
                    // the broadcast, and any other tip does nothing.
                    String rs = TipResponse.getTip(object.getString("code"));
                    if (rs.equals("操作成功")||rs.equals("手机号不存在")){
                        // Broadcasts the HAS_NEW_NOTIFY_RECEIVER action carrying the extra "need".
                        Intent notReadIntent = new Intent("HAS_NEW_NOTIFY_RECEIVER");
                        notReadIntent.putExtra("need","need");
                        context.sendBroadcast(notReadIntent);
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing code is only printed, and no broadcast is sent.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // Request errors are only logged; the row's data is not changed here.
                L.i("已读", error);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View convertView = inflater.inflate(R.layout.item_mes_email, null);
            holder = new ItemHolder(convertView);
        } else if (viewType == TYPE_FOOTER) {
            footerView = inflater.inflate(R.layout.fragment_home_footerview, null);
            footerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            holder = new FooterHolder(footerView);
        }
        return holder;
    }

    public void setFooterHide(boolean isLoading) {
        // 尾部视图只在创建过尾部条目后才存在
        if (footerView == null) {
            return;
        }
        if (isLoading) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View view) {
            super(view);
        }
    }

    /**
     * rlParent serves both as the background that shows unread state and as the click target.
     */
    private class ItemHolder extends RecyclerView.ViewHolder {
        CircularImage civ;
        TextView tvName, tvContent, tvTime;
        PercentRelativeLayout rlParent;

        public ItemHolder(View v) {
            super(v);
            civ = (CircularImage) v.findViewById(R.id.iv_mes_email_avatar);
            tvName = (TextView) v.findViewById(R.id.tv_mes_email_name);
            tvContent = (TextView) v.findViewById(R.id.tv_mes_email_content);
            rlParent = (PercentRelativeLayout) v.findViewById(R.id.rl_mes_email_parent);
            tvTime = (TextView) v.findViewById(R.id.tv_mes_email_time);
        }
    }
}
