/*
 * Shows a user's topics in a RecyclerView, with one row per HomeTopic followed by a loading footer
 * that setFooterHide shows or hides. The constructor builds two inline punctuation icons and a
 * pixel width budget. onBindViewHolder fills each row, and dealWithContent clips the text to that
 * budget and ends it with one of the icons. Every tap on a row, on the blank grid area or on an
 * image goes through toDetailPage, which starts the detail screen from the fragment so the result
 * comes back there. The paint used for clipping is taken from an ItemHolder when it is built, so a
 * row must exist before any text is measured.
 */
package cn.selnevex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.bean.HomeTopic;
import cn.selnevex.ui.DetailTopicActivity;
import cn.selnevex.ui.OthersPersonActivity;
import cn.selnevex.utils.Glider;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.ScreenUtils;
import cn.selnevex.views.CircularImage;
import cn.selnevex.views.MyGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecordTopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private static int TYPE_ITEM = 1;
    private static int TYPE_FOOTER = 0;
    private LayoutInflater inflater;
    private ArrayList<HomeTopic> data;
    private Fragment fm;
    private Spanned spannedTanhao;
    /**
     * Punctuation in ASCII and full-width forms that dealWithContent drops from the end of the
     * clipped text before the icon is appended.
     */
    private List<String> biao_dian = Arrays.asList("?", ",", ".", "!", ";", "？", "，", "。", "！", "；");
    private Spanned spannedWenhao;
    private Paint paint;
    /**
     * Width in pixels that the topic text may fill before it is ellipsized; it is set once in the
     * constructor.
     */
    private int maxTvLength;
    /**
     * The current user's id, read once from SPUtils; rows whose user_id matches it are drawn as
     * the user's own topics.
     */
    private String u_id;
    /**
     * One footer view is inflated here and reused for the footer holder, so setFooterHide can
     * change its visibility at any time.
     */
    private View footerView;


    public RecordTopicAdapter(Activity context, ArrayList<HomeTopic> data, Fragment fm) {
        this.data = data;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.fm = fm;
        footerView = inflater.inflate(R.layout.fragment_home_footerview, null);
        this.u_id = SPUtils.get(context, "u_id", "").toString();
        //显示标点符号
        final int tvImgWidth = (int) (ScreenUtils.getScreenWidth(context) * 0.039);//单位是像素
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // The src attribute carries the drawable resource id, written as a decimal number
                // in the HTML below, so parsing it gives back the id.
                int id = Integer.parseInt(source);
                //根据id从资源文件中获取图片对象
                Drawable d = RecordTopicAdapter.this.context.getResources().getDrawable(id);
                // A top of -width/4 lifts the icon slightly above the baseline; at 42 px the
                // bounds are (0, -10, 42, 42), because 42/4 is 10 in integer division.
                d.setBounds(0, -tvImgWidth / 4, tvImgWidth, tvImgWidth);
                return d;
            }
        };
        spannedTanhao = Html.fromHtml("<img src='" + R.drawable.ic_symbol_ts_normal + "'/>",
                imgGetter, null);
        spannedWenhao = Html.fromHtml("<img src='" + R.drawable.ic_symbol_wh_normal + "'/>",
                imgGetter, null);
        //设置tv最大可以放的内容
        maxTvLength = (int) (ScreenUtils.getScreenWidth(context) * 0.891 * 2.9);

    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer, even when data is empty and the count is 1.
        return position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Adds one extra slot for the footer.
        return data.size() + 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            // Prevents an item row from binding when the list is empty.
            if (data.size() == 0) {
                return;
            }
            final HomeTopic topic = data.get(position);
            // Own topics show the locally held avatar and the pub watermark; other topics load
            // their avatar URL with a stub placeholder and get the focus watermark.
            if (topic.user_id.equals(u_id)) {
                Glider.getAvatarbitmap(context, ((ItemHolder) holder).ivAvatar);
                ((ItemHolder) holder).ivWatermark.setImageResource(R.drawable.mytopic_pub);
            } else {
                Glider.load(context, topic.userAcatar, R.drawable.icon_stub_avatar, ((ItemHolder) holder).ivAvatar);
                ((ItemHolder) holder).ivWatermark.setImageResource(R.drawable.mytopic_focus);
            }
            ((ItemHolder) holder).gvImage.setAdapter(new HomeDynamicImgAdapter(context, topic.images));
            ((ItemHolder) holder).tvName.setText(topic.userName);
            ((ItemHolder) holder).tvLable.setText(topic.fun_name);
            // Trimming first stops trailing spaces from hiding the final punctuation mark from
            // dealWithContent.
            dealWithContent(topic.content.trim(), ((ItemHolder) holder).tvContent);
            ((ItemHolder) holder).tvNumber.setText("已有" + topic.browse_number + "人看过 · " + topic.join_number + "人参与");

            //设置GridView图片被点击的事件
            ((ItemHolder) holder).gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Here position is the tapped image's index in the grid; the row position is
                    // read at tap time, so it stays correct after rows shift.
                    toDetailPage(topic.id, position, holder.getLayoutPosition());

                }
            });
            ((ItemHolder) holder).gvImage.setOnTouchBlankPositionListener(new MyGridView.OnTouchBlankPositionListener() {
                @Override
                public boolean onTouchBlankPosition() {
                    // -1 means no image was tapped, so toDetailPage leaves out the index extra.
                    toDetailPage(topic.id, -1, holder.getLayoutPosition());
                    return true;
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toDetailPage(topic.id, -1, holder.getLayoutPosition());
                }
            });

            //设置头像点击事件
            ((ItemHolder) holder).ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user id is read again at tap time; tapping your own avatar does nothing.
                    if (!topic.user_id.equals(SPUtils.get(context, "u_id", "").toString())) {
                        Intent intent = new Intent(context, OthersPersonActivity.class);
                        intent.putExtra("userId", topic.user_id);
                        intent.putExtra("useName", topic.userName);
                        intent.putExtra("userAcatar", topic.userAcatar);
                        context.startActivity(intent);
                    }

                }
            });

        }
    }

    private void dealWithContent(String str, TextView tv) {
        // Clips str to maxTvLength using the shared paint and adds an ellipsis at the end when the
        // text does not fit.
        String content = (String) TextUtils.ellipsize(str, (TextPaint) paint, maxTvLength, TextUtils.TruncateAt.END);
        // Only one character is checked, so "好吗？！" becomes "好吗？". Empty text has none.
        String lastStr = content.substring(Math.max(content.length() - 1, 0), content.length());
        // For example, "你好吗？" ends in a listed mark, so it becomes "你好吗" before the space and icon
        // are added.
        if (biao_dian.contains(lastStr)) {
            content = content.substring(0, content.length() - 1);
        }
        tv.setText(content + " ");

        // The icon is chosen from the unclipped text, so text cut off with an ellipsis still gets
        // the question icon if the full text ended in a question mark; anything else, including
        // empty text, gets the exclamation icon.
        if (str.endsWith("？") || str.endsWith("?")) {
            tv.append(spannedWenhao);
        } else {
            tv.append(spannedTanhao);
        }
    }


    private void toDetailPage(String id, int i, int position) {
        Intent intent = new Intent(context, DetailTopicActivity.class);
        intent.putExtra("topicId", id);
        // The index extra is sent only for a real image tap.
        if (i >= 0) {
            intent.putExtra("index", i);
        }
        intent.putExtra("position", position);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 开启Activity
        fm.startActivityForResult(intent, 32);
    }

    public void setFooterHide(boolean complete) {
        // true hides the footer (GONE, so it takes no space); false shows it again.
        if (complete) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(R.layout.item_home_topic_, null);
            holder = new ItemHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            // The footer was inflated without a parent, so it gets full-width, wrap-height params
            // here.
            footerView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            holder = new FooterHolder(footerView);
        }
        return holder;
    }

    private class ItemHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private TextView tvLable;
        private TextView tvContent;
        private TextView tvNumber;
        private CircularImage ivAvatar;
        private MyGridView gvImage;
        private ImageView ivWatermark;

        public ItemHolder(View v) {
            super(v);
            ivAvatar = (CircularImage) v.findViewById(R.id.iv_item_topic_avatar);
            gvImage = (MyGridView) v.findViewById(R.id.gv_item_topic_images);
            tvName = (TextView) v.findViewById(R.id.tv_item_topic_name);
            tvLable = (TextView) v.findViewById(R.id.tv_item_topic_lable);
            tvContent = (TextView) v.findViewById(R.id.tv_item_topic_content);
            tvNumber = (TextView) v.findViewById(R.id.tv_item_topic_number);
            ivWatermark = (ImageView) v.findViewById(R.id.iv_item_topic_watermark);
            // Each new row replaces the shared paint with its content view's paint, sized to that
            // view's text size, and dealWithContent measures with it.
            paint = tvContent.getPaint();
            paint.setTextSize(tvContent.getTextSize());
        }
    }


    private class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }
}
