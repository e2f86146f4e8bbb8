/*
 * Renders a feed of shared posts in a RecyclerView: one row per HomeShare, plus one trailing
 * footer row that the host can show or hide. Binding fills each row from its HomeShare and wires
 * its taps. The action bar is split by tap position into like, comment and stamp zones, while the
 * image grid, card body and avatar open detail or profile screens. Like and stamp taps go through
 * niceClick, which flips the icon at once, posts to the server, and on success changes the
 * HomeShare counts and flags before rebinding the row; on failure the icon is redrawn from the
 * unchanged flags. The press coordinates downX/downY are adapter fields written by every row's
 * touch listener.
 */
package cn.selnevex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.application.MApplication;
import cn.selnevex.bean.Comment;
import cn.selnevex.bean.HomeShare;
import cn.selnevex.ui.DetailShareActivity;
import cn.selnevex.ui.OthersPersonActivity;
import cn.selnevex.utils.DateFormat;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.Glider;
import cn.selnevex.utils.L;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.TipResponse;
import cn.selnevex.views.MyGridView;
import cn.selnevex.views.VisitorDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassifyAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static int TYPE_FOOTER = 0;
	private static int TYPE_ITEM = 1;
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<HomeShare> data;
	private View footerView;
	private int downX;
	private int downY;

	/**
	 * Takes an Activity because the click handlers cast context to Activity to call
	 * startActivityForResult. The list is held by reference, so the caller's later changes show up
	 * after a notify call. The footer view is inflated once here and shared by every footer
	 * holder.
	 */
	public ClassifyAdapter(Activity context, ArrayList<HomeShare> data) {
		this.data = data;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		footerView = inflater.inflate(R.layout.fragment_home_footerview, null);
	}

	@Override
	public int getItemCount() {
		// One extra slot for the footer: with 5 shares, positions 0-4 are items and position 5
		// (equal to data.size()) is the footer.
		return data.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return (position == data.size()) ? TYPE_FOOTER : TYPE_ITEM;
	}

	/**
	 * Android reports 0 here until the footer has gone through a layout pass.
	 */
	public int getFooterHeight() {
		return footerView.getHeight();
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder hd, final int position) {
		// The footer holder fails the instanceof check, so only item rows are bound here.
		if (hd instanceof ItemHolder && data.size() != 0) {
			final ItemHolder holder = (ItemHolder) hd;
			final HomeShare share = data.get(position);
			// A share without a user id is skipped entirely, so no text, images or listeners are
			// set for that row.
			if (share.getUser_id() == null)
				return;
			// 加载用户头像(如果是自己,自己手动加)
			if (share.getUserAcatar() != null) {
				// The stored "u_id" preference is compared with the share's author id; on a match
				// Glider.getAvatarbitmap fills the view instead of the share's avatar URL.
				if (share.getUser_id().equals(
						SPUtils.get(context, "u_id", ""))) {
					Glider.getAvatarbitmap(context, holder.ivAvatar);
				} else {
					Glider.load(context, share.getUserAcatar() + "@!small",R.drawable.icon_stub_avatar, holder.ivAvatar);
				}
			}
			String[] images = share.getImages();
			// One image uses the single ImageView, and any other count uses the grid, capped at
			// four columns. For example, 6 images give 4 columns over 2 rows, and 3 images give 3
			// columns.
			if (images.length == 1) {
				holder.ivImage.setVisibility(View.VISIBLE);
				holder.gvImage.setVisibility(View.GONE);
				Glider.load(context, images[0],R.drawable.icon_stub_dynamic, holder.ivImage);
			} else {

				if (images.length >= 4) {
					holder.gvImage.setNumColumns(4);
				} else {
					holder.gvImage.setNumColumns(images.length);
				}
				holder.ivImage.setVisibility(View.GONE);
				holder.gvImage.setVisibility(View.VISIBLE);
				holder.gvImage.setAdapter(new HomeDynamicImgAdapter(context,
						images));
			}

			holder.tvName.setText(share.getUserName());
			holder.tvLable.setText(share.getName());
			holder.tvTime.setText(DateFormat.getBeforeData(share
					.getCreate_time()));
			holder.tvContent.setText(share.getContext());
			holder.tvBrower.setText("已有" + share.getBrowse_number() + "人浏览");
			holder.tvStampNum.setText(share.getStamp_number() + "");
			holder.tvPraiseNumber.setText(share.getPraise_number() + "");
			holder.tvCommentNumber.setText(share.getComment_number() + "");
			if (share.isPraise()) {
				holder.ivIsPraise.setImageResource(R.drawable.zan_yaning_yes);
			} else {
				holder.ivIsPraise.setImageResource(R.drawable.zan_yaning_no);
			}
			if (share.isStamp()) {
				holder.ivIsStamp.setImageResource(R.drawable.stamp_on);
			} else {
				holder.ivIsStamp.setImageResource(R.drawable.stamp);
			}
			final Comment[] comment = share.getComment();
			// Every comment view is hidden first because holders are recycled and may still show
			// the previous share's comments.
			holder.tvCommentFir.setVisibility(View.GONE);
			holder.tvCommentSec.setVisibility(View.GONE);
			holder.bottomView.setVisibility(View.GONE);
			holder.tvCommentMore.setVisibility(View.GONE);
			Comment comment1;
			// At most two comments are previewed, each with the author's name colored ahead of the
			// text through Html.fromHtml.
			if (comment.length >= 1) {
				holder.tvCommentFir.setVisibility(View.VISIBLE);
				holder.bottomView.setVisibility(View.VISIBLE);
				comment1 = comment[0];
				holder.tvCommentFir.setText(Html
						.fromHtml("<font color = '#3a5371'>"
								+ comment1.getUser_name() + " : </font>"
								+ comment1.getContext()));
			}
			if (comment.length >= 2) {
				holder.tvCommentSec.setVisibility(View.VISIBLE);
				comment1 = comment[1];
				holder.tvCommentSec.setText(Html
						.fromHtml("<font color = '#3a5371'>"
								+ comment1.getUser_name() + " : </font>"
								+ comment1.getContext()));
			}
			// The summary line reports the full array length: 5 comments show two previews and a
			// count of 5.
			if (comment.length >= 1) {
				holder.tvCommentMore.setVisibility(View.VISIBLE);
				holder.tvCommentMore.setText("查看全部" + comment.length + "条评论");
			}

			// 按点击位置区分点赞、评论、踩
			((View) holder.ivIsPraise.getParent())
					.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// The listener sits on the parent of the like icon and picks the
							// action on release from where the press began, as a fraction of that
							// parent's width.
							int action = event.getAction();
							int vw = v.getWidth();
							switch (action) {
							case MotionEvent.ACTION_DOWN:
								downX = (int) event.getX();
								downY = (int) event.getY();
								break;
							case MotionEvent.ACTION_UP:
								// A release counts as a tap only if it lies within 5 pixels of the
								// press on both axes; drags do nothing.
								if ((Math.abs(downX - event.getX()) < 5)
										&& (Math.abs(downY - event.getY()) < 5)) {
									// Zones by press x are 8%-25% like, 40%-58% comment and
									// 73%-92% stamp. With a 1000 px bar, a press at x=500 opens
									// comments and one at x=300 hits no zone.
									if ((downX > vw * 0.08)
											&& (downX < vw * 0.25)) {
										niceClick("0",
												holder.ivIsPraise, share,
												position);
									} else if ((downX > vw * 0.4)
											&& (downX < vw * 0.58)) {

										// Visitors get a prompt instead. Otherwise the detail
										// screen opens with the comment flag and this row's
										// position, under request code 111 so the host Activity
										// can match the result.
										if (MApplication.isVisitorLogin) {
											VisitorDialog.showDialog(context);
										} else {
											Intent intent = new Intent(context,
													DetailShareActivity.class);
											intent.putExtra("a_id",
													share.getId());
											intent.putExtra("userId",
													share.getUser_id());
											intent.putExtra("comment", true);
											intent.putExtra("position", position);
											((Activity) context).startActivityForResult(intent, 111);
										}
									} else if ((downX > vw * 0.73)
											&& (downX < vw * 0.92)) {
										niceClick("1", holder.ivIsStamp,
												share, position);
									}
								}
								break;
							}
							// Returning true for every event, ACTION_DOWN included, keeps
							// ACTION_UP arriving at this listener and stops the view's own touch
							// handling from running.
							return true;
						}
					});
			// A tapped image opens the detail screen with that image's index, alongside the same
			// a_id, userId and position extras the card click sends.
			holder.gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int index, long id) {
					Intent intent = new Intent(context,
							DetailShareActivity.class);
					intent.putExtra("a_id", share.getId());
					intent.putExtra("userId", share.getUser_id());
					intent.putExtra("index", index);
					intent.putExtra("position", position);
					((Activity) context).startActivityForResult(intent, 111);
				}
			});
			// Taps on empty grid space are forwarded to the card layout, so they open the detail
			// screen just as a tap on the card body does.
			holder.gvImage
					.setOnTouchBlankPositionListener(new MyGridView.OnTouchBlankPositionListener() {
						@Override
						public boolean onTouchBlankPosition() {
							holder.llLayout.performClick();
							return true;
						}
					});
			holder.llLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							DetailShareActivity.class);
					intent.putExtra("a_id", share.getId());
					intent.putExtra("userId", share.getUser_id());
					intent.putExtra("position", position);
					((Activity) context).startActivityForResult(intent, 111);
				}
			});
			// Tapping one's own avatar does nothing; any other author opens the profile screen
			// with the author's id, name and avatar URL.
			holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!share.getUser_id().equals(SPUtils.get(context,"u_id", "").toString())) {
						Intent intent = new Intent(context,OthersPersonActivity.class);
						intent.putExtra("userId",share.getUser_id());
						intent.putExtra("useName",share.getUserName());
						intent.putExtra("userAcatar",share.getUserAcatar());
						context.startActivity(intent);
					}
				}
			});
		}

	}

	/**
	 * Sets the like icon for type "0", or the stamp icon for any other type. With toggle true it
	 * shows the opposite of the passed state, as instant feedback before the server answers; with
	 * toggle false it shows the state as is, restoring it after a failed request. For example,
	 * type "0" with isPraise false and toggle true shows the liked icon.
	 */
	private void updatePraiseIcon(String type, ImageView iv, boolean isPraise,boolean isStamp, boolean toggle) {
		if (type.equals("0")) {
			if (toggle) {
				if (isPraise) {
					iv.setImageResource(R.drawable.zan_yaning_no);
				} else {
					iv.setImageResource(R.drawable.zan_yaning_yes);
				}
			} else if (isPraise) {
				iv.setImageResource(R.drawable.zan_yaning_yes);
			} else {
				iv.setImageResource(R.drawable.zan_yaning_no);
			}
		} else {
			if (toggle) {
				if (isStamp) {
					iv.setImageResource(R.drawable.stamp);
				} else {
					iv.setImageResource(R.drawable.stamp_on);
				}
			} else if (isStamp) {
				iv.setImageResource(R.drawable.stamp_on);
			} else {
				iv.setImageResource(R.drawable.stamp);
			}
		}
	}

	/**
	 * Handles a like or stamp tap for share s at adapter position p. The request sends the
	 * isPraise and isStamp flags as they were before the tap, as "true"/"false" strings.
	 */
	private void niceClick(final String type, final ImageView ivP,
			final HomeShare s, final int p) {
		if (MApplication.isVisitorLogin) {
			VisitorDialog.showDialog(context);
		} else {
			// The icon flips before the request so the tap shows at once; the HomeShare itself
			// changes only after a successful reply.
			updatePraiseIcon(type, ivP, s.isPraise(), s.isStamp(), true);
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("userToken",
					(String) SPUtils.get(context, "access_token", ""));
			param.put("a_id", s.getId());
			param.put("a_create_user_id", s.getUser_id());
			param.put("priaseOrStamp", type);
			param.put("isPraise", s.isPraise() + "");
			param.put("isStamp", s.isStamp() + "");
			Fun.postStrRequest("/share/priaseOrStamp", param,
					new Fun.FunCallBack() {

						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								String code = jsonObject.getString("code");
								String str = TipResponse.getTip(code);
								// Success is judged on the text that TipResponse maps the code to.
								// Only the two listed texts count; any other text restores the
								// icon.
								if (str.equals("操作成功")
										|| str.equals("手机号不存在")) {
									// Like and stamp exclude each other, so adding one removes the
									// other. For example, liked false and stamped true with 3
									// likes and 2 stamps: a like tap gives liked true with 4
									// likes, and stamped false with 1 stamp.
									if (type.equals("0")) {
										if (s.isPraise()) {
											s.setPraise_number(s
													.getPraise_number() - 1);
											s.setPraise(false);
										} else {
											s.setPraise_number(s
													.getPraise_number() + 1);
											s.setPraise(true);
											if (s.isStamp()) {
												s.setStamp_number(s
														.getStamp_number() - 1);
												s.setStamp(false);
											}
										}
									} else {
										if (s.isStamp()) {
											s.setStamp_number(s
													.getStamp_number() - 1);
											s.setStamp(false);
										} else {
											s.setStamp_number(s
													.getStamp_number() + 1);
											s.setStamp(true);
											if (s.isPraise()) {
												s.setPraise_number(s
														.getPraise_number() - 1);
												s.setPraise(false);
											}
										}
									}
									// Rebinding the row redraws both icons and all counts from the
									// updated share.
									notifyItemChanged(p);
								} else {
									updatePraiseIcon(type, ivP, s.isPraise(),
											s.isStamp(), false);
								}
							} catch (JSONException e) {
								// A malformed body leaves the share unchanged, so redrawing from
								// its flags undoes the optimistic flip.
								e.printStackTrace();
								updatePraiseIcon(type, ivP, s.isPraise(),
										s.isStamp(), false);
							}
						}

						@Override
						public void onError(String error) {
							// A failed request likewise leaves the share untouched, and the icon
							// returns to its pre-tap state.
							L.i("点赞", error.toString());
							updatePraiseIcon(type, ivP, s.isPraise(),
									s.isStamp(), false);
						}
					});
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		// Both layouts are inflated without a parent. Every footer holder wraps the one footerView
		// built in the constructor, given full-width LinearLayout params here.
		RecyclerView.ViewHolder holder = null;
		if (type == TYPE_ITEM) {
			View view = inflater.inflate(R.layout.item_home_dynamic, null);
			holder = new ItemHolder(view);
		} else if (type == TYPE_FOOTER) {
			footerView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			holder = new FooterHolder(footerView);
		}
		return holder;
	}

	class FooterHolder extends RecyclerView.ViewHolder {
		public FooterHolder(View view) {
			super(view);
		}
	}

	/**
	 * true hides the shared footer view with GONE, and false makes it visible again.
	 */
	public void setFooterHide(boolean t) {
		if (t) {
			footerView.setVisibility(View.GONE);
		} else {
			footerView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Holds the row's views, looked up once per inflated row so binding does no repeated
	 * findViewById calls.
	 */
	private class ItemHolder extends RecyclerView.ViewHolder {
		private ImageView ivAvatar;
		private ImageView ivImage;
		private MyGridView gvImage;
		private TextView tvName;
		private TextView tvLable;
		private TextView tvContent;
		private TextView tvPraiseNumber;
		private TextView tvCommentNumber;
		private TextView tvTime;
		private TextView tvCommentFir;
		private TextView tvCommentSec;
		private TextView tvStampNum;
		private TextView tvCommentMore;
		private TextView tvBrower;
		private PercentRelativeLayout llLayout;
		private ImageView ivIsPraise;
		private ImageView ivIsStamp;
		private View bottomView;

		public ItemHolder(View v) {
			super(v);
			ivAvatar = (ImageView) v.findViewById(R.id.iv_item_quye_avatar);
			ivImage = (ImageView) v.findViewById(R.id.iv_item_quye_image_one);
			gvImage = (MyGridView) v.findViewById(R.id.gv_item_quye_image_more);
			tvName = (TextView) v.findViewById(R.id.tv_item_quye_name);
			tvLable = (TextView) v.findViewById(R.id.tv_item_quye_funlable);
			tvContent = (TextView) v.findViewById(R.id.tv_item_quye_content);
			tvPraiseNumber = (TextView) v
					.findViewById(R.id.tv_item_quye_praisesnum);
			tvCommentNumber = (TextView) v
					.findViewById(R.id.tv_item_quye_commentnum);
			tvTime = (TextView) v.findViewById(R.id.tv_item_quye_time);
			tvCommentFir = (TextView) v
					.findViewById(R.id.tv_item_quye_comment_one);
			tvCommentSec = (TextView) v
					.findViewById(R.id.tv_item_quye_comment_two);
			tvStampNum = (TextView) v.findViewById(R.id.tv_item_quye_stampnum);
			tvCommentMore = (TextView) v
					.findViewById(R.id.tv_item_quye_comment_more);
			tvBrower = (TextView) v.findViewById(R.id.tv_item_quye_brower);
			llLayout = (PercentRelativeLayout) v
					.findViewById(R.id.ll_item_quye_layout);
			ivIsPraise = (ImageView) v.findViewById(R.id.iv_item_quye_praise);
			ivIsStamp = (ImageView) v.findViewById(R.id.iv_item_quye_stamp);
			bottomView = v.findViewById(R.id.view_item_quye_bottom);
		}
	}

}
