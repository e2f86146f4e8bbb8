/*
 * Lists the comments of a shared post in a RecyclerView, one row per CommentList entry. Binding
 * fills the avatar, an optional attached image, author, time and content, where a reply is
 * prefixed with the replied-to user's name. A tap on the avatar opens the author's profile, and a
 * tap on the attached image opens a full-screen viewer. A tap on the row body goes to the host
 * through OnContentClickListener, together with the user id read at construction. deleteItem
 * removes a comment and redraws the list, and setFooterHide shows or hides the footer view.
 */
package cn.selnevex.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.percent.PercentLinearLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.bean.CommentList;
import cn.selnevex.ui.OthersPersonActivity;
import cn.selnevex.ui.ShowBigImgActivity;
import cn.selnevex.utils.DateFormat;
import cn.selnevex.utils.Glider;
import cn.selnevex.utils.L;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.views.CircularImage;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class DetailShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static int TYPE_FOOTER = 0;
    private static int TYPE_ITEM = 1;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<CommentList> data;
    /**
     * Must be set before any row body is tapped, because the click handler calls it without a null
     * check.
     */
    private  OnContentClickListener listener;
    /**
     * The "u_id" preference is read once in the constructor and passed to the listener on each row
     * tap.
     */
    private String userIdString;

    public void setOnContentClickListener(OnContentClickListener listener) {
        this.listener = listener;
    }


    public DetailShareAdapter(Context context, ArrayList<CommentList> data) {
        this.data = data;
        this.context = context;
        inflater = LayoutInflater.from(context);
        userIdString=SPUtils.get(context,"u_id","").toString();
        footerView = inflater.inflate(R.layout.fragment_home_footerview, null);
    }

    private View footerView;

    @Override
    public int getItemViewType(int position) {
        return (position == getItemCount() ) ? TYPE_FOOTER : TYPE_ITEM;
    }
    

    /**
     * ArrayList.remove(Object) drops the first element equal to cl and leaves the list as is if
     * none matches. The full refresh then rebinds every row, so the positions captured by earlier
     * bindings are renewed.
     */
    public void deleteItem(CommentList cl){
        data.remove(cl);
        notifyDataSetChanged();
    }
    
    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int p) {
        if (holder instanceof ItemHolder) {
            final ItemHolder itemHolder = (ItemHolder) holder;
            // Any exception while binding is logged and the rest of the row stays unbound; for
            // example, a null avatar or image URL stops at its equals call.
            try {
                final CommentList cl = data.get(p);
                // When the avatar URL equals the stored "user_avatar" value,
                // Glider.getAvatarbitmap fills the view; otherwise Glide loads the URL with a
                // placeholder.
                if (cl.getUserAvatar().equals(SPUtils.get(context, "user_avatar", ""))) {
                    Glider.getAvatarbitmap(context, itemHolder.ivAvatar);
                } else {
                    Glide.with(context).load(cl.getUserAvatar()).placeholder(R.drawable.icon_stub_avatar).into(itemHolder.ivAvatar);
                }
                // An image URL of "#" is treated as no attachment, so the image view is hidden.
                if (!cl.getImg_url().equals("#")) {
                    Glide.with(context).load(cl.getImg_url()).placeholder(R.drawable.icon_stub_gridview).into(itemHolder.ivContentImg);
                    itemHolder .ivContentImg.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.ivContentImg.setVisibility(View.GONE);
                }
                itemHolder. tvName.setText(cl.getUserName());
                itemHolder. tvTime.setText(DateFormat.getFormatData(cl.getCreate_date()));
                // Type "1" shows the text as is. Type "2" renders a reply as the prefix, the
                // replied-to user's name in red, a colon, then the text.
                if (cl.getType().equals("1")) {
                    itemHolder. tvContent.setText(cl.getContext());
                } else if (cl.getType().equals("2")) {
                    itemHolder. tvContent.setText(
                            Html.fromHtml("回复<font color='#ff3d3a'>" +cl.getReview_userName()+ "</font>: " + cl.getContext()));
                }
                // 查看用户个人主页
                itemHolder. ivAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "u_id" is re-read at click time; tapping one's own avatar does nothing.
                        if (!cl.getCreate_user_id().equals(SPUtils.get(context, "u_id", "").toString())) {
                            Intent intent = new Intent(context, OthersPersonActivity.class);
                            intent.putExtra("userId", cl.getCreate_user_id());
                            intent.putExtra("useName", cl.getUserName());
                            intent.putExtra("userAcatar",cl.getUserAvatar());
                            context.startActivity(intent);
                        }
                    }
                });
                itemHolder.llLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes 1 as the first argument, with the tapped comment and the cached
                        // user id.
                        listener.onContentClick(1,cl,userIdString);
                    }
                });
                itemHolder.ivContentImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The viewer gets a Bundle under "bundle" holding a one-element images
                        // array and index 0.
                        Intent intent = new Intent(context, ShowBigImgActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putInt("index", 0);
                        bundle.putStringArray("images",new String[]{cl.getImg_url()});
                        intent.putExtra("bundle", bundle);
                        context.startActivity(intent);
                    }
                });
            } catch (Exception e) {
                L.i("分享详情页 评论列表异常");
            }
        }

	}

    /**
     * true hides the footer view with GONE, and false makes it visible again.
     */
    public void setFooterHide(boolean t) {
        if (t) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int type) {
        RecyclerView.ViewHolder holder = null;
        if (type == TYPE_ITEM) {
            View view = inflater.inflate(R.layout.item_detailpage_comment, null);
            holder =  new ItemHolder(view);
        }else if(type == TYPE_FOOTER){
            // The single footerView from the constructor is reused for any footer holder and given
            // full-width params.
            footerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            holder =  new FooterHolder(footerView);
        }
        return holder;
    }

    class FooterHolder  extends RecyclerView.ViewHolder {
        public FooterHolder(View view) {
            super(view);
        }
    }
    /**
     * Holds the row's views, looked up once per inflated row.
     */
    private class ItemHolder extends RecyclerView.ViewHolder {

        private TextView tvTime, tvContent;
        private CircularImage ivAvatar;
        private ImageView ivContentImg;
        private TextView tvName;
        private PercentLinearLayout llLayout;
        public ItemHolder(View view) {
            super(view);
            tvTime = (TextView) view.findViewById(R.id.tv_commentlist_time);
            tvContent = (TextView) view.findViewById(R.id.tv_commentlist_content);
            ivAvatar = (CircularImage) view.findViewById(R.id.iv_commentlist_avatar);
            ivContentImg = (ImageView) view.findViewById(R.id.iv_commentlist_content_img);
            tvName = (TextView) view.findViewById(R.id.tv_commentlist_name_a);
            llLayout = (PercentLinearLayout) view.findViewById(R.id.ll_commentlist_layout);
        }
    }

    /**
     * Implemented by the host to react to a tap on a comment's body.
     */
    public interface OnContentClickListener{
        void  onContentClick(int i,CommentList cl,String usr_Id);
    }
}
