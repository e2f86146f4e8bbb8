/*
 * Feeds a home-page RecyclerView laid out as one header row at position 0 holding a horizontal
 * channel strip, then one row per HomeShare, then a single footer row at the end, so a share's
 * data index is its adapter position minus one. Binding a share row fills the avatar, images,
 * counts and praise/stamp icons from the model, and wires clicks that open the category, profile
 * or detail screens; detail screens start through the fragment with request code 22 and the
 * adapter position. Praise and stamp taps go through niceClick, which flips the icon at once and
 * posts to the server. On success it updates the model's counts and calls notifyItemChanged; on
 * failure it restores the icon from the unchanged model. The footer view is inflated once in the
 * constructor, so setFooterHide and getFooterHeight act on the same view the footer row shows.
 */
package cn.selnevex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import cn.selnevex.bean.HomeShare;
import cn.selnevex.ui.DetailShareActivity;
import cn.selnevex.ui.HomeClassifyActivity;
import cn.selnevex.ui.OthersPersonActivity;
import cn.selnevex.utils.DateFormat;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.Glider;
import cn.selnevex.utils.L;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.ScreenUtils;
import cn.selnevex.utils.SpaceItemDecoration;
import cn.selnevex.utils.TipResponse;
import cn.selnevex.views.MyGridView;
import cn.selnevex.views.VisitorDialog;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 主页 频道Adapter
 */
public class HomeChannelAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Held as the list passed in, so a caller that changes the list must notify this adapter for
	 * the rows to match.
	 */
	private ArrayList<HomeShare> data;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Detail screens start through this fragment, so their results come back to the fragment
	 * rather than to the activity.
	 */
	private Fragment fm;
	/**
	 * View types: footer 0, share row 1, channel header 2.
	 */
	private static int TYPE_FOOTER = 0;
	private static int TYPE_ITEM = 1;
	private static int TYPE_FUNLABLE = 2;
	/**
	 * Inflated once with no parent; every FooterHolder wraps this same instance.
	 */
	private View footerView;// 脚布局

	public HomeChannelAdapter(Activity context, ArrayList<HomeShare> data,
			Fragment fm) {
		this.data = data;
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.fm = fm;
		footerView = inflater.inflate(R.layout.fragment_home_footerview, null);
		// Spacing for the header strip, 1.2% of screen width truncated to int: a 1080 px screen
		// gives 12.96, stored as 12.
		gvSpac = (int) (ScreenUtils.getScreenWidth(context) * 0.012);
	}

	@Override
	public int getItemCount() {
		// Two rows beyond the data: the header at 0 and the footer last. An empty list still gives
		// 2 rows, header at 0 and footer at 1.
		return data.size() + 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The footer is checked first. With 3 shares the count is 5: position 4 is the footer, 0
		// is the header and 1 to 3 are share rows.
		return position == getItemCount() - 1 ? TYPE_FOOTER
				: (position == 0 ? TYPE_FUNLABLE : TYPE_ITEM);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder,
			final int position) {
		if (holder instanceof ItemHolder) {
			// Position 1 maps to data index 0 because the header takes position 0.
			final HomeShare share = data.get(position - 1);
			// The row is filled only when the share has a user id.
			if (share.getUser_id() != null) {
				if (share.getUserAcatar() != null) {
					// When the avatar URL equals the one saved under "user_avatar", the current
					// user's avatar is loaded through Glider instead of fetching the URL.
					if (share.getUserAcatar().equals(
							SPUtils.get(context, "user_avatar", ""))) {
						Glider.getAvatarbitmap(context,
								((ItemHolder) holder).ivAvatar);
					} else {
						Glide.with(context)
								.load(share.getUserAcatar())
								.placeholder(R.drawable.icon_stub_avatar)
								.centerCrop().into(((ItemHolder) holder).ivAvatar);
					}
				}
				String imgs[] = share.getImages();
				// Exactly one image uses the large single view; any other count uses the grid.
				if (imgs.length == 1) {
					((ItemHolder) holder).ivImage.setVisibility(View.VISIBLE);
					((ItemHolder) holder).gvImage.setVisibility(View.GONE);
					Glide.with(context).load(imgs[0]).placeholder(R.drawable.icon_stub_dynamic).centerCrop().dontAnimate()
							.into(((ItemHolder) holder).ivImage);
				} else {
					// Grid columns are capped at 4: 2 images give 2 columns, 6 images give 4
					// columns over two rows.
					if (imgs.length >= 4) {
						((ItemHolder) holder).gvImage.setNumColumns(4);
					} else {
						((ItemHolder) holder).gvImage.setNumColumns(imgs.length);
					}
					((ItemHolder) holder).ivImage.setVisibility(View.GONE);
					((ItemHolder) holder).gvImage.setVisibility(View.VISIBLE);
					((ItemHolder) holder).gvImage
							.setAdapter(new HomeDynamicImgAdapter(context, imgs));
				}
				((ItemHolder) holder).tvName.setText(share.getUserName());
				((ItemHolder) holder).tvLable.setText(share.getName());
				((ItemHolder) holder).tvTime.setText(DateFormat
						.getFormatData(share.getCreate_time()));
				((ItemHolder) holder).tvContent.setText(share.getContext());
				((ItemHolder) holder).tvBrower.setText("已有"
						+ share.getBrowse_number() + "人浏览");
				((ItemHolder) holder).tvStampNum.setText(share.getStamp_number()
						+ "");
				((ItemHolder) holder).tvPraiseNumber.setText(share
						.getPraise_number() + "");
				((ItemHolder) holder).tvCommentNumber.setText(share
						.getComment_number() + "");

				// Both icons are set from the model on every bind, because recycled holders still
				// show the previous share's state.
				if (share.isPraise()) {
					((ItemHolder) holder).ivIsPraise.setImageResource(R.drawable.zan_yaning_yes);
				} else {
					((ItemHolder) holder).ivIsPraise.setImageResource(R.drawable.zan_yaning_no);
				}
				if (share.isStamp()) {
					((ItemHolder) holder).ivIsStamp.setImageResource(R.drawable.stamp_on);
				} else {
					((ItemHolder) holder).ivIsStamp.setImageResource(R.drawable.stamp);
				}

				((ItemHolder) holder).tvLable.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent in = new Intent(context,
								HomeClassifyActivity.class);
						// The category screen gets the share's second-level label id and its name.
						in.putExtra("seclableId", share.getSecondFunID());
						in.putExtra("seclableName", share.getName());
						context.startActivity(in);
					}
				});
				// 赞或踩
				((View) ((ItemHolder) holder).ivIsPraise.getParent())
						.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// A tap is a down/up pair moving under 5 px on each axis. The down
								// x, as a fraction of the bar's width, picks the action: 8–25%
								// praise, 40–58% comment, 73–92% stamp, anything else nothing.
								// With width 1000, a tap at x=150 praises and at x=500 opens
								// comments.
								int action = event.getAction();
								int vw = v.getWidth();
								switch (action) {
								case MotionEvent.ACTION_DOWN:
									// downX and downY are adapter fields shared by every row's
									// listener, so the up event is compared against the last down
									// seen by any row.
									downX = (int) event.getX();// 获取X坐标
									downY = (int) event.getY();// 获取Y坐标
									break;
								case MotionEvent.ACTION_UP:
									if (Math.abs(downX - event.getX()) < 5
											&& Math.abs(downY - event.getY()) < 5) {
										if (downX > vw * 0.08
												&& downX < vw * 0.25) {
											// 赞
											niceClick(
													"0",
													((ItemHolder) holder).ivIsPraise,
													share, position);
										} else if (downX > vw * 0.4
												&& downX < vw * 0.58) {
											// 评论
											if (MApplication.isVisitorLogin) {// 游客登录
												VisitorDialog
														.showDialog(context);
											} else {
												// Only non-visitors reach this point. It opens the
												// detail screen with "comment" set true, the share
												// id, its author and the row position, using request
												// code 22 like the other detail launches here.
												Intent intent = new Intent(
														context,
														DetailShareActivity.class);
												intent.putExtra("a_id",
														share.getId());
												intent.putExtra("userId",
														share.getUser_id());
												intent.putExtra(
														"comment", true);
												intent.putExtra(
														"position", position);
												fm.startActivityForResult(
														intent, 22);
											}
										} else if (downX > vw * 0.73
												&& downX < vw * 0.92) {
											niceClick(
													"1",
													((ItemHolder) holder).ivIsStamp,
													share, position);
										}
									}
									break;
								}
								// Returning true consumes every event, so the bar's own and its
								// parents' click handling never see taps made on it.
								return true;
							}
						});

				((ItemHolder) holder).gvImage
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int index, long id) {
								Intent intent = new Intent(context,
										DetailShareActivity.class);
								intent.putExtra("a_id", share.getId());
								intent.putExtra("userId", share.getUser_id());
								// index tells the detail screen which image in the grid was
								// tapped.
								intent.putExtra("index", index);
								intent.putExtra("position", position);
								fm.startActivityForResult(intent, 22);
							}
						});

				// 点击网格空白处时按整条点击处理
				((ItemHolder) holder).gvImage
						.setOnTouchBlankPositionListener(new MyGridView.OnTouchBlankPositionListener() {

							@Override
							public boolean onTouchBlankPosition() {
								((ItemHolder) holder).llLayout.performClick();
								return true;
							}
						});

				((ItemHolder) holder).llLayout
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,
										DetailShareActivity.class);
								intent.putExtra("a_id", share.getId());
								intent.putExtra("userId", share.getUser_id());
								intent.putExtra("position", position);
								fm.startActivityForResult(intent, 22);
							}
						});

				((ItemHolder) holder).ivAvatar
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Tapping your own avatar does nothing; the share's user id is
								// compared with the one saved under "u_id".
								if (!share
										.getUser_id()
										.equals(SPUtils.get(context, "u_id", "")
												.toString())) {
									Intent in = new Intent(context,
											OthersPersonActivity.class);
									in.putExtra("userId", share.getUser_id());
									in.putExtra("useName", share.getUserName());
									in.putExtra("userAcatar",
											share.getUserAcatar());
									context.startActivity(in);
								}
							}
						});

			}
		}else if(holder instanceof FunLableHolder){
			((FunLableHolder) holder).rvChannel.setAdapter(new HomeChannelInAdapter(context));
		}
	
	}

	/**
	 * Down point of the last touch on any row's action bar, read back on ACTION_UP to test for a
	 * tap and to pick its zone.
	 */
	private int downX;
	private int downY;
	/**
	 * Set in the constructor and read when each header holder adds its item spacing.
	 */
	private int gvSpac;

	/**
	 * With toggle true, shows the state after the toggle, before the server replies. With toggle
	 * false, shows the state held in the model, which restores the icon after a failed request.
	 * Only the icon passed in changes.
	 */
	private void updatePraiseIcon(String type, ImageView iv,
			boolean isPraise, boolean isStamp, boolean toggle) {
		// Type "0" is praise; any other value is stamp.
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
	 * type "0" praises and "1" stamps. Visitors only see the login dialog. For others, the icon
	 * flips at once, and the model changes only after a successful reply; p is the adapter
	 * position to refresh.
	 */
	private void niceClick(final String type, final ImageView ivP,
			final HomeShare s, final int p) {
		if (MApplication.isVisitorLogin) {// 游客登录
			VisitorDialog.showDialog(context);
		} else {
			// The model is still untouched, so the icon shows the toggled state while the request
			// is in flight.
			updatePraiseIcon(type, ivP, s.isPraise(), s.isStamp(), true);
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("userToken",
					(String) SPUtils.get(context, "access_token", ""));// 用户令牌
			param.put("a_id", s.getId());// 资讯Id
			param.put("a_create_user_id", s.getUser_id());// 创建资讯的用户ID
			param.put("priaseOrStamp", type);// 0赞 1 踩
			// The state before the toggle is sent, together with the kind of tap, so the server
			// can tell which action is asked for.
			param.put("isPraise", s.isPraise() + "");// 是否 赞
			param.put("isStamp", s.isStamp() + "");// 是否踩
			Fun.postStrRequest("/share/priaseOrStamp", param,
					new Fun.FunCallBack() {

						@Override
						public void onResponse(String response) {
							try {
								JSONObject json = new JSONObject(response);
								String tip = TipResponse.getTip(json
										.getString("code"));
								// The response code is mapped to a tip text; either of the two
								// tips listed counts as success.
								if (tip.equals("操作成功") || tip.equals("手机号不存在")) {
									// Praise and stamp exclude each other. Tapping an active one
									// turns it off and decrements it. Tapping an inactive one
									// turns it on and also clears the other. With praise 5 and
									// stamp 3 active, a praise tap gives praise 6 on and stamp 2
									// off.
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
									// Rebinding the row redraws both counts and both icons from
									// the model, which is also how the opposite icon gets cleared.
									notifyItemChanged(p);
								} else {
									// The model was not changed, so calling with toggle false
									// restores the icon to its state before the tap.
									updatePraiseIcon(type, ivP, s.isPraise(),
											s.isStamp(), false);
								}
							} catch (JSONException e) {
								// Unparseable JSON is handled like a failed reply and restores the
								// icon.
								e.printStackTrace();
								updatePraiseIcon(type, ivP, s.isPraise(),
										s.isStamp(), false);
							}
						}

						@Override
						public void onError(String error) {
							// Network errors are logged and also restore the icon.
							L.i("点赞", error.toString());
							updatePraiseIcon(type, ivP, s.isPraise(),
									s.isStamp(), false);
						}
					});
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder myHolder = null;
		if (viewType == TYPE_ITEM) {
			View view = inflater.inflate(R.layout.item_home_dynamic, null);
			myHolder = new ItemHolder(view);
		} else if (viewType == TYPE_FOOTER) {
			// The shared footer view was inflated without a parent, so it gets full-width,
			// wrap-height params here before being wrapped.
			footerView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			myHolder = new FooterHolder(footerView);
		} else if (viewType == TYPE_FUNLABLE) {
			View headerView = inflater.inflate(R.layout.header_home_channel,
					null);
			myHolder = new FunLableHolder(headerView);
		}
		return myHolder;
	}

	/**
	 * Reads the height of the shared footer view, which is 0 until it has been laid out.
	 */
	public int getFooterHeight() {
		return footerView.getHeight();
	}

	/**
	 * 控制没有更多数据时脚布局显示与隐藏
	 */
	public void setFooterHide(boolean b) {
		if (b) {
			footerView.setVisibility(View.GONE);
		} else {
			footerView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Views of one share row. llLayout is the clickable body; the praise icon's parent is the
	 * touch bar split into three zones.
	 */
	private class ItemHolder extends RecyclerView.ViewHolder {
		private ImageView ivAvatar, ivImage, ivIsPraise, ivIsStamp;
		private TextView tvName, tvLable, tvContent, tvPraiseNumber,
				tvCommentNumber, tvTime, tvBrower, tvStampNum;
		private PercentRelativeLayout llLayout;
		private MyGridView gvImage;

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
			tvBrower = (TextView) v.findViewById(R.id.tv_item_quye_brower);
			tvStampNum = (TextView) v.findViewById(R.id.tv_item_quye_stampnum);
			llLayout = (PercentRelativeLayout) v
					.findViewById(R.id.ll_item_quye_layout);
			ivIsPraise = (ImageView) v.findViewById(R.id.iv_item_quye_praise);
			ivIsStamp = (ImageView) v.findViewById(R.id.iv_item_quye_stamp);
		}
	}
	 /**
	  * The header row's horizontal strip. Its layout manager and spacing are set once per holder,
	  * while each bind gives it a new HomeChannelInAdapter.
	  */
	 private class FunLableHolder extends RecyclerView.ViewHolder {
	        private RecyclerView rvChannel;
	     
	        public FunLableHolder(View v) {
	            super(v);
	            rvChannel=(RecyclerView) v.findViewById(R.id.rv_header_home_channel);
	            rvChannel.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
	            // Decoration is built from gvSpac and 2.3 times it, truncated: 12 gives 12 and 27.
	            rvChannel.addItemDecoration(new SpaceItemDecoration(gvSpac,0,0,0,(int)(gvSpac*2.3)));
	        }
	    }
	
	/**
	 * Wraps the shared footer view; nothing is bound to it.
	 */
	class FooterHolder extends RecyclerView.ViewHolder {
		public FooterHolder(View view) {
			super(view);
		}
	}
}
