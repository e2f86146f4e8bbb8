/*
 * RecyclerView adapter for a user's shares. Positions 0 to size-1 bind ShareQuYe rows, and one
 * extra last position holds a footer view that is inflated once in the constructor and shown or
 * hidden through setFooterHide. Each row shows the date parts, label, text, counters, an image
 * grid, the praising names and the last comment. Taps on the row, on the comment counter, on an
 * image or on blank grid space all lead to openDetail, which starts DetailShareActivity from the
 * given fragment. The list is held, not copied, so the caller appends to it and then refreshes.
 */
package cn.selnevex.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.bean.ShareQuYe;
import cn.selnevex.ui.DetailShareActivity;
import cn.selnevex.utils.DateFormat;
import cn.selnevex.views.MyGridView;

import java.util.List;

/**
 * Share history of one user (my record history, another user's page): one row per share plus a
 * "load more" footer. A share opens DetailShareActivity through fm with request code 12; the
 * result comes back to fm's onActivityResult with the row's "position".
 */
public class ShareListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType returns these ids and onCreateViewHolder branches on them.
     */
    private static int TYPE_FOOTER = 0;
    private static int TYPE_ITEM = 1;
    private List<ShareQuYe> data;
    private Context context;
    private LayoutInflater inflater;
    private String u_id;// 分享的作者
    private Fragment fm;
    /**
     * A single footer view serves the footer position; setFooterHide changes this same view, so
     * its visibility holds across rebinds.
     */
    private View footerView;// 脚布局

    public ShareListAdapter(Context context, List<ShareQuYe> data, String u_id, Fragment fm) {
        this.data = data;
        this.context = context;
        this.u_id = u_id;
        this.fm = fm;
        inflater = LayoutInflater.from(context);
        footerView = inflater.inflate(R.layout.fragment_home_footerview, null);
    }

    @Override
    public int getItemCount() {
        // The footer is the last row, so position p < data.size() is data index p.
        return data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty list the count is 1 and position 0 is the footer; with 3 shares, position
        // 3 is the footer.
        return position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // The footer was inflated without a parent, so it gets full-width, wrap-content layout
            // params here.
            footerView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return new FooterHolder(footerView);
        }
        return new ItemHolder(inflater.inflate(R.layout.item_share_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
        // Footer holders have nothing to bind.
        if (!(h instanceof ItemHolder)) {
            return;
        }
        final ItemHolder holder = (ItemHolder) h;
        final ShareQuYe share = data.get(position);
        // times[0] month, times[1] day, times[2] time; null when create_time does not parse.
        String[] times = DateFormat.getRecordDataFormat(share.getCreate_time());
        if (times != null) {
            holder.tvDay.setText(times[1]);
            holder.tvMonth.setText(times[0] + "月");
            holder.tvTime.setText(times[2]);
        }
        holder.tvLable.setText(share.getName());
        holder.tvContent.setText(share.getContext());
        holder.tvBrower.setText("已有" + share.getBrowse_number() + "人浏览");
        holder.tvPraiseNum.setText("赞 " + share.getPraise_number());
        holder.tvCommentNum.setText("评论 " + share.getComment_number());
        holder.tvStampNum.setText("踩 " + share.getStamp_number());

        // getImages must not be null here; an empty list hides the grid.
        String[] imgs = share.getImages().toArray(new String[0]);
        if (imgs.length == 0) {
            holder.gvImage.setVisibility(View.GONE);
        } else {
            holder.gvImage.setVisibility(View.VISIBLE);
            // Columns are the image count capped at 4, so 2 images give 2 columns and 7 images
            // give 4.
            holder.gvImage.setNumColumns(imgs.length >= 4 ? 4 : imgs.length);
            holder.gvImage.setAdapter(new HomeDynamicImgAdapter(context, imgs));
        }

        // Praise names come as "a,b,": the trailing comma is cut.
        String nick = share.getNickName();
        if (nick == null || nick.length() == 0) {
            holder.tvPraise.setVisibility(View.GONE);
        } else {
            holder.tvPraise.setVisibility(View.VISIBLE);
            // For "a,b," the line reads "a,b 觉得很赞".
            holder.tvPraise.setText(nick.substring(0, nick.length() - 1) + " 觉得很赞");
        }
        // The last comment, shown as "name : text".
        if (share.getComm_name() == null) {
            holder.tvComment.setVisibility(View.GONE);
        } else {
            holder.tvComment.setVisibility(View.VISIBLE);
            // Html.fromHtml colours the name part; the comment text is parsed as HTML too.
            holder.tvComment.setText(Html.fromHtml("<font color = '#3a5371'>"
                    + share.getComm_name() + " : </font>" + share.getComm_context()));
        }

        // position is the adapter position captured at bind time, and it is sent back as the
        // "position" extra.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(share, position, -1, false);
            }
        });
        holder.tvCommentNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment counter opens the same detail with the comment flag set.
                openDetail(share, position, -1, true);
            }
        });
        holder.gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // index is the tapped image's place in the grid, and the detail starts on that
                // image.
                openDetail(share, position, index, false);
            }
        });
        // 点击网格空白处时按整条点击处理
        holder.gvImage.setOnTouchBlankPositionListener(new MyGridView.OnTouchBlankPositionListener() {
            @Override
            public boolean onTouchBlankPosition() {
                // performClick runs the row's own listener, so a tap on blank grid space opens the
                // detail as a tap on the row does.
                holder.itemView.performClick();
                return true;
            }
        });
    }

    /**
     * Opens the share; index >= 0 starts on that image, comment focuses the comment box.
     */
    private void openDetail(ShareQuYe share, int position, int index, boolean comment) {
        Intent intent = new Intent(context, DetailShareActivity.class);
        intent.putExtra("a_id", share.getId());
        intent.putExtra("userId", u_id);
        intent.putExtra("position", position);
        // index and comment are added only when used, so the detail finds them absent otherwise.
        if (index >= 0) {
            intent.putExtra("index", index);
        }
        if (comment) {
            intent.putExtra("comment", true);
        }
        fm.startActivityForResult(intent, 12);
    }

    /**
     * 控制没有更多数据时脚布局显示与隐藏
     */
    public void setFooterHide(boolean b) {
        // GONE also removes the footer's space, not just its content.
        footerView.setVisibility(b ? View.GONE : View.VISIBLE);
    }

    /**
     * Looks up the row's views once, so each bind only sets text, visibility and listeners.
     */
    private class ItemHolder extends RecyclerView.ViewHolder {
        private TextView tvDay, tvMonth, tvTime, tvLable, tvContent, tvBrower, tvPraiseNum,
                tvCommentNum, tvStampNum, tvPraise, tvComment;
        private MyGridView gvImage;

        public ItemHolder(View v) {
            super(v);
            tvDay = (TextView) v.findViewById(R.id.tv_item_share_day);
            tvMonth = (TextView) v.findViewById(R.id.tv_item_share_month);
            tvTime = (TextView) v.findViewById(R.id.tv_item_share_time);
            tvLable = (TextView) v.findViewById(R.id.tv_item_share_lable);
            tvContent = (TextView) v.findViewById(R.id.tv_item_share_content);
            gvImage = (MyGridView) v.findViewById(R.id.gv_item_share_images);
            tvBrower = (TextView) v.findViewById(R.id.tv_item_share_brower);
            tvPraiseNum = (TextView) v.findViewById(R.id.tv_item_share_praisenum);
            tvCommentNum = (TextView) v.findViewById(R.id.tv_item_share_commentnum);
            tvStampNum = (TextView) v.findViewById(R.id.tv_item_share_stampnum);
            tvPraise = (TextView) v.findViewById(R.id.tv_item_share_praise);
            tvComment = (TextView) v.findViewById(R.id.tv_item_share_comment);
        }
    }

    /**
     * Wraps the shared footer view and has no fields of its own.
     */
    class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View view) {
            super(view);
        }
    }
}
