/*
 * Feeds a RecyclerView of home-page topics framed by one header row and one footer row, with the
 * topic rows in between filled from the data list. The constructor builds two inline icon spans
 * and a pixel width budget. Each ItemHolder's constructor stores its content TextView's paint in
 * the adapter's paint field, which dealWithContent later measures with, so binding depends on a
 * holder having been created first; RecyclerView always creates a holder before binding it. Row,
 * image-grid and blank-grid taps all go through toDetailPage, which starts the detail screen from
 * the fragment, while avatar taps open another user's page.
 */
package cn.selnevex.adapter;

import android.app.Activity;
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

public class HomeHotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder: footer 0,
     * item 1, header 2.
     */
    private static int TYPE_FOOTER = 0;
    private static int TYPE_ITEM = 1;
    private static int TYPE_HEADER = 2;
    private Activity context;
    private LayoutInflater inflater;
    private ArrayList<HomeTopic> data;
    private Spanned spannedTanhao, spannedWenhao;
    private Fragment fm;
    private Paint paint;
    /**
     * ASCII and full-width punctuation that dealWithContent strips when it is the last character
     * of the shortened text, so the appended icon never follows such a mark.
     */
    private List<String> biao_dian = Arrays.asList("?", ",", ".", "!", ";", "？", "，", "。", "！", "；", "、");
    //内容省略时允许的最大显示宽度
    private int  maxTvLength ;
    /**
     * One footer view inflated once in the constructor and given to every FooterHolder, so
     * setFooterHide can change its visibility even before the footer row is bound.
     */
    private View footerView;
    public HomeHotAdapter(Activity context, ArrayList<HomeTopic> data, Fragment fm) {
        this.data = data;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.fm = fm;
        footerView = inflater.inflate(R.layout.fragment_home_footerview, null);
        // Icon edge size is 3.9% of the screen width; a 1080 px screen gives 42 px.
        final int tvImgWidth = (int) (ScreenUtils.getScreenWidth(context) * 0.039);
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // The img src is a drawable resource id written as decimal text by the two
                // fromHtml calls below, so it parses back to that id.
                int id = Integer.parseInt(source);
                //根据id从资源文件中获取图片对象
                Drawable d = HomeHotAdapter.this.context.getResources().getDrawable(id);
                // The top edge is moved up by a quarter of the size: 42 px gives bounds 0, -10,
                // 42, 42, because integer division truncates -10.5 toward zero.
                d.setBounds(0, -tvImgWidth / 4, tvImgWidth, tvImgWidth);//设置图片宽高
                return d;
            }
        };
        // Each span is built once here and appended to every content text by dealWithContent:
        // spannedWenhao for question endings, spannedTanhao for all others.
        spannedTanhao = Html.fromHtml("<img src='" + R.drawable.ic_symbol_ts_normal + "'/>", imageGetter, null);
        spannedWenhao = Html.fromHtml("<img src='" + R.drawable.ic_symbol_wh_normal + "'/>", imageGetter, null);
        // Pixel budget for the shortened content, equal to screen width × 0.891 × 2.7; a 1080 px
        // screen gives 2598 after truncation to int.
        maxTvLength = (int) (ScreenUtils.getScreenWidth(context) * 0.891 * 2.7);
    }

    @Override
    public int getItemCount() {
        // Two extra rows for the header and footer, so 3 topics give 5 rows and an empty list
        // still gives 2.
        return data.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer test comes first, so with an empty list position 1 is the footer and position
        // 0 the header; every position in between is a topic.
        return position == getItemCount() - 1 ? TYPE_FOOTER : (position == 0 ? TYPE_HEADER : TYPE_ITEM);
    }



    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            // Topic rows start at position 1, so the header offset is removed: position 1 reads
            // data index 0.
            final HomeTopic topic = data.get(position - 1);
            if (topic.userAcatar != null) {
                // When the topic's avatar equals the stored own avatar, Glider.getAvatarbitmap
                // fills the image; any other URL loads with the stub placeholder.
                if (topic.userAcatar.equals(SPUtils.get(context, "user_avatar", ""))){
                    Glider.getAvatarbitmap(context,((ItemHolder) holder).ivAvatar);
                }else {
                    Glider.load(context, topic.userAcatar, R.drawable.icon_stub_avatar, ((ItemHolder) holder).ivAvatar);
                }
            }
            ((ItemHolder) holder).gvImage.setAdapter(new HomeDynamicImgAdapter(context, topic.images));
            ((ItemHolder) holder).tvName.setText(topic.userName);
            ((ItemHolder) holder).tvLable.setText(topic.fun_name);
            // Content is trimmed first, so surrounding whitespace neither uses up the width budget
            // nor hides a final question mark from the check in dealWithContent.
            dealWithContent(topic.content.trim(), ((ItemHolder) holder).tvContent);

            ((ItemHolder) holder).tvNumber.setText("已有" + topic.browse_number + "人看过 · "
                    + topic.join_number + "人参与");
            ((ItemHolder) holder).gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped image's grid position is passed as index, and getLayoutPosition
                    // is read at tap time rather than bind time, so it gives the row's current
                    // place.
                    toDetailPage(topic.id, position, holder.getLayoutPosition());
                }
            });
            ((ItemHolder) holder).gvImage
                    .setOnTouchBlankPositionListener(new MyGridView.OnTouchBlankPositionListener() {

                        @Override
                        public boolean onTouchBlankPosition() {
                            // Blank-area taps and whole-row taps pass -1, which toDetailPage
                            // treats as having no image index.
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
            ((ItemHolder) holder).ivAvatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The other-user page opens only when the topic's user_id differs from the
                    // stored u_id; tapping one's own avatar does nothing.
                    if (!topic.user_id.equals(SPUtils.get(context, "u_id", "").toString())){
                        Intent intent = new Intent(context,OthersPersonActivity.class);
                        intent.putExtra("userId",topic.user_id);
                        intent.putExtra("useName",topic.userName);
                        intent.putExtra("userAcatar",topic.userAcatar);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }


    private void dealWithContent(String content, TextView tvContent) {
        // TextUtils.ellipsize cuts the text to fit maxTvLength pixels as measured with paint and
        // ends it with an ellipsis character when it cuts; text that already fits comes back
        // whole.
        String result = (String) TextUtils.ellipsize(content,(TextPaint)paint,maxTvLength, TextUtils.TruncateAt.END);
        if (result.length() > 0) {
            // Only the last character is checked, and the ellipsis character is not in biao_dian,
            // so a mark is stripped only when the text fit without cutting; for example "好。"
            // becomes "好".
            String yushu = result.substring(result.length() - 1, result.length());
            if (biao_dian.contains(yushu)) {
                result = result.substring(0, result.length() - 1);
            }
        }

        // A space separates the text from the icon appended next.
        tvContent.setText(result+" ");
        // The icon choice tests the content before ellipsizing, so a long question that was cut
        // short still gets the question icon.
        if(content.endsWith("？")|| content.endsWith("?")){
            tvContent.append(spannedWenhao);
        }else {
            tvContent.append(spannedTanhao);
        }
    }

    /**
     * index is added only when it is zero or more, while position is always sent; because request
     * code 210 goes through the fragment, the result returns to that fragment.
     */
    private void toDetailPage(String id, int index, int position) {
        Intent intent = new Intent(context, DetailTopicActivity.class);
        intent.putExtra("topicId", id);
        if (index >= 0) {
            intent.putExtra("index", index);
        }
        intent.putExtra("position", position);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fm.startActivityForResult(intent, 210);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View convertView = inflater.inflate(R.layout.item_home_topic_, null);
            holder = new ItemHolder(convertView);
        } else if (viewType == TYPE_HEADER) {
            View convertView = inflater.inflate(R.layout.header_topic_detailpage, null);
            holder = new HeaderHolder(convertView);
        } else if (viewType == TYPE_FOOTER) {
            // The shared footer gets full-width, wrap-content layout params each time a
            // FooterHolder is made.
            footerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            holder = new FooterHolder(footerView);
        }
        return holder;
    }

    /**
     * 控制FootView是否显示
     * @param isLoading 为true时隐藏FootView
     */
    public void setFooterHide(boolean isLoading){
        // GONE hides the footer so it takes no space; false makes it visible again.
        if (isLoading){
            footerView.setVisibility(View.GONE);
        }else{
            footerView.setVisibility(View.VISIBLE);
        }
    }
    private class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View view) {
            super(view);
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View v) {
            super(v);
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        private CircularImage ivAvatar;
        private MyGridView gvImage;
        private TextView tvName, tvLable, tvContent, tvNumber;

        public ItemHolder(View v) {
            super(v);
            ivAvatar = (CircularImage) v.findViewById(R.id.iv_item_topic_avatar);
            gvImage = (MyGridView) v.findViewById(R.id.gv_item_topic_images);
            tvName = (TextView) v.findViewById(R.id.tv_item_topic_name);
            tvLable = (TextView) v.findViewById(R.id.tv_item_topic_lable);
            tvContent = (TextView) v.findViewById(R.id.tv_item_topic_content);
            tvNumber = (TextView) v.findViewById(R.id.tv_item_topic_number);
            // Each new ItemHolder overwrites the adapter-wide paint with its content view's paint
            // and text size, and dealWithContent measures with whichever paint was set last.
            paint = tvContent.getPaint();
            paint.setTextSize(tvContent.getTextSize());
        }
    }

}
