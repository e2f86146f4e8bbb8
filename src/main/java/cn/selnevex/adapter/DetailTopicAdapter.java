/*
 * Lists a topic's comments between a header row at position 0 and a footer row at the last
 * position, so comment i sits at adapter position i+1. Each comment row shows the author, the
 * formatted time, the text and an optional image grid. When the type is not "1", the text is
 * prefixed with the reply target. Tapping a row opens a MenuBottom that offers delete for the
 * signed-in user's own comment and reply for anyone else's, while visitors get VisitorDialog
 * instead. A delete is posted to the server, and the row is removed only after a success answer.
 */
package cn.selnevex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.application.MApplication;
import cn.selnevex.bean.TopicDetailComment;
import cn.selnevex.ui.DetailTopicActivity;
import cn.selnevex.ui.OthersPersonActivity;
import cn.selnevex.ui.ShowBigImgActivity;
import cn.selnevex.utils.DateFormat;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.Glider;
import cn.selnevex.utils.L;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.TipResponse;
import cn.selnevex.views.CircularImage;
import cn.selnevex.views.MenuBottom;
import cn.selnevex.views.MyGridView;
import cn.selnevex.views.VisitorDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailTopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;
	private LayoutInflater inflater;
	private Activity activity;
	private List<TopicDetailComment> listData;
	private String topic_id;
	/**
	 * A single footer view is inflated once and handed to the footer holder, so setFooterHide acts
	 * directly on whatever footer is shown.
	 */
	private View footerView;
	
	public DetailTopicAdapter(Activity activity, ArrayList<TopicDetailComment> data, String topic_id) {
		this.activity = activity;
		this.listData = data;
		this.topic_id = topic_id;
		inflater = LayoutInflater.from(activity);
		// The footer is inflated without a parent, so onCreateViewHolder gives it layout params
		// before use.
		footerView = inflater.inflate(R.layout.fragment_home_footerview, null);
	}
	

	@Override
	public int getItemViewType(int position) {
		// The header is checked first. With an empty list the count is 2, so position 1 is the
		// footer.
		if (position == 0) {
			return TYPE_HEADER;
		} else if(position == (getItemCount()-1)){
            return TYPE_FOOTER;
        } else {
			return TYPE_ITEM;
		}
	}
	
	@Override
	public int getItemCount() {
		// Adds one slot each for header and footer. For example, 3 comments give 5 positions: 0
		// header, 1 to 3 comments, 4 footer.
		return listData.size() + 2;
	}
	
	public void setFooterHide(boolean hide) {
		if (hide) {
			footerView.setVisibility(View.GONE);
		} else {
			footerView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		try {
			if (holder instanceof ItemHolder) {
				// Position equal to the list size is the last comment (position 3 when there are 3
				// comments), and no separator is drawn below it.
				if (position == listData.size()) {
					//不显示评论间空格条
					((ItemHolder)holder).strokeView.setVisibility(View.GONE);
				} else {
					((ItemHolder)holder).strokeView.setVisibility(View.VISIBLE);
				}
				// Subtracts one to skip the header row.
				final TopicDetailComment topicComment = listData.get(position - 1);
				((ItemHolder)holder).tvTime.setText(DateFormat.getFormatData(topicComment.create_date));
				((ItemHolder)holder).tvName.setText(topicComment.userName);
				if ("1".equals(topicComment.type)) {
					((ItemHolder)holder).tvContent.setText(topicComment.context);
				} else {
					((ItemHolder)holder).tvContent.setText(Html.fromHtml("回复<font color='#ff3d3a'>" + topicComment.review_userName + "</font>: " + topicComment.context));
				}
				// The grid is hidden when there are no image URLs, and a new HomeDynamicImgAdapter
				// is built on each bind.
				if (topicComment.img_url == null || topicComment.img_url.length == 0) {
					((ItemHolder)holder).gvImages.setVisibility(View.GONE);
				} else {
					((ItemHolder)holder).gvImages.setVisibility(View.VISIBLE);
					((ItemHolder)holder).gvImages.setAdapter(new HomeDynamicImgAdapter(activity, topicComment.img_url));
				}
				// If the comment's avatar matches the stored avatar of the signed-in user,
				// Glider.getAvatarbitmap is used. Otherwise the URL is loaded with a stub
				// placeholder.
				if (SPUtils.get(activity, "user_avatar", "").toString().equals(topicComment.userAvatar)) {
					Glider.getAvatarbitmap(activity, ((ItemHolder)holder).civAvatar);
				} else {
					Glider.load(activity, topicComment.userAvatar, R.drawable.icon_stub_avatar, ((ItemHolder)holder).civAvatar);
				}
				
				((ItemHolder)holder).gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos,
							long id) {
						// Opens ShowBigImgActivity with the tapped index and the comment's full
						// image array, wrapped in a bundle stored under "bundle".
						Intent intent = new Intent(activity,ShowBigImgActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("index", pos);
						bundle.putStringArray("images", topicComment.img_url);
						intent.putExtra("bundle", bundle);
						activity.startActivity(intent);
					}
				});
				
				((ItemHolder) holder).gvImages
						.setOnTouchBlankPositionListener(new MyGridView.OnTouchBlankPositionListener() {
							@Override
							public boolean onTouchBlankPosition() {
								// A touch on an empty part of the grid is forwarded as a row
								// click, so it opens the same menu.
								holder.itemView.performClick();
								return false;
							}
						});
				
				((ItemHolder)holder).civAvatar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The profile page opens only for another user's comment, and tapping
						// one's own avatar does nothing.
						if (!topicComment.create_user_id.equals(SPUtils.get(activity, "u_id", "").toString())) {
							Intent intent = new Intent(activity,OthersPersonActivity.class);
							intent.putExtra("userId",topicComment.create_user_id);
							intent.putExtra("useName", topicComment.userName);
							intent.putExtra("userAcatar", topicComment.userAvatar);
							activity.startActivity(intent);
						}
					}
				});
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						boolean fromMine = false;
						if (topicComment.create_user_id.equals(SPUtils.get(activity, "u_id", "").toString())) {
							fromMine = true;
						} else {
							fromMine = false;
						}
						// The layout position is read at tap time and passed along.
						commentMoreClick(topicComment, fromMine, holder.getLayoutPosition());
					}
				});
			}
		} catch (Exception e) {
			// Any exception while binding is logged, and the row keeps whatever was set before the
			// failure.
			L.i("话题详情页 评论列表  异常");
		}
	}
	
	/**
	 * The title and button text depend on ownership: delete for one's own comment, reply naming
	 * the author otherwise.
	 */
	private void commentMoreClick(final TopicDetailComment tdc, final boolean fromMine, final int position) {
		String title = "";
		String btnTxt = "";
		if (fromMine) {
			title = "删除评论？";
			btnTxt = "删除";
		} else {
			title = "回复 " + tdc.userName;
			btnTxt = "回复";
		}
		new MenuBottom(activity, title, btnTxt, new MenuBottom.MenuCallBack() {
			
			@Override
			public void onMenuSec() {
				
			}
			
			@Override
			public void onMenuFir() {
				// Visitor logins are stopped here before either delete or reply runs.
				if (MApplication.isVisitorLogin) {
					VisitorDialog.showDialog(activity);
				} else {
					// Reply casts the host activity to DetailTopicActivity, so this menu expects
					// the adapter to live in that activity.
					if (fromMine) {
						//删除评论
						deleteComment(tdc,position);
					} else {
						((DetailTopicActivity)activity).toJoin(tdc);
					}
				}
			}
		});
	}
	
	/**
	 * Sends the access token, the comment author's id, the comment id and the topic id to the
	 * server.
	 */
	private void deleteComment(final TopicDetailComment cl, final int position) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userToken", (String) SPUtils.get(activity, "access_token", ""));
		param.put("createUserId", cl.create_user_id);
		param.put("topicCommentId", cl.id);
		param.put("topicId", topic_id);
		Fun.postStrRequest("/share/delTopicComment", param, new Fun.FunCallBack() {
			
			@Override
			public void onResponse(String response) {
				L.i("删除评论",response);
				// The list changes only on a success answer. Errors are logged and the row stays.
				// The comment's place is looked up when the answer comes, after any earlier
				// removals; +1 for the header.
				try {
					if (!TipResponse.getTip(new JSONObject(response).getString("code")).equals("操作成功")) {
						return;
					}
				} catch (JSONException e) {
					return;
				}
				int at = listData.indexOf(cl);
				if (at >= 0) {
					listData.remove(at);
					notifyItemRemoved(at + 1);
				}
			}
			
			@Override
			public void onError(String error) {
				// A failed request is only logged, and the list is left unchanged.
				L.i("删除评论", error.toString());
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		// The view type from getItemViewType chooses which layout and holder are built.
		RecyclerView.ViewHolder holder = null;
		if (viewType == TYPE_ITEM) {
			View view = inflater.inflate(R.layout.item_topic_detail_comment, null);
			holder = new ItemHolder(view);
		} else if (viewType == TYPE_HEADER) {
			View view = inflater.inflate(R.layout.header_topic_detailpage, null);
			holder = new HeaderHolder(view);
		} else if(viewType == TYPE_FOOTER){
			// Gives the shared footer full width and wrap-content height each time a footer holder
			// is created.
			footerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			holder = new FooterHolder(footerView);
		}
		return holder;
	}
	
	private class ItemHolder extends RecyclerView.ViewHolder {
		private CircularImage civAvatar;
		private TextView tvName, tvTime, tvContent;
		private MyGridView gvImages;
		private View strokeView;
		public ItemHolder(View v) {
			super(v);
			civAvatar = (CircularImage) v.findViewById(R.id.iv_item_topicdetail_avatar);
			tvName = (TextView) v.findViewById(R.id.tv_item_topicdetail_name);
			tvTime = (TextView) v.findViewById(R.id.tv_item_topicdetail_time);
			tvContent = (TextView) v.findViewById(R.id.tv_item_topicdetail_content);
			gvImages = (MyGridView) v.findViewById(R.id.gv_item_topicdetail_images);
			strokeView = v.findViewById(R.id.view_item_topicdetail_stroke);
		}
	}
	
	/**
	 * The header holder only wraps the inflated header layout, and onBindViewHolder does nothing
	 * with it.
	 */
	private class HeaderHolder extends RecyclerView.ViewHolder {

		public HeaderHolder(View v) {
			super(v);
		}
		
	}
	
	private class FooterHolder extends RecyclerView.ViewHolder {
		public FooterHolder(View v) {
			super(v);
		}
	}

}
