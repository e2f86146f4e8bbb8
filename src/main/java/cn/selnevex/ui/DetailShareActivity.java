/*
 * Shows one shared post, fetched by the id passed in the launching intent. The screen has an
 * author header, the post text, its counts, an image pager with a thumbnail strip, and three tabs
 * that list comments, praises and stamps. onCreate wires the views in init, then initDetailData
 * requests the post and setData fills the header and the praise and stamp lists, while getListData
 * loads comments twenty per page into mData and asks for the next page when the list is scrolled
 * to its end. Posting goes through submit, which either posts at once or first uploads the picked
 * image and continues to postComment from the upload callback. Praise and stamp taps change the
 * icon first and then settle it from the server answer. shareDetail, pageCount, lastmData and
 * mContent are shared by these callbacks, and the header counts come from shareDetail, which is
 * built only by the first detail answer.
 */
package cn.selnevex.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selnevex.R;
import cn.selnevex.adapter.DetailShareAdapter;
import cn.selnevex.adapter.DetailThumbnailAdapter;
import cn.selnevex.adapter.PraiseListAdapter;
import cn.selnevex.application.MApplication;
import cn.selnevex.bean.CommentList;
import cn.selnevex.bean.PraiseList;
import cn.selnevex.bean.ShareDetail;
import cn.selnevex.ui.base.BaseActivity;
import cn.selnevex.utils.CheckText;
import cn.selnevex.utils.DateFormat;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.GetBitmapFromUri;
import cn.selnevex.utils.Glider;
import cn.selnevex.utils.KeyBoardUtils;
import cn.selnevex.utils.L;
import cn.selnevex.utils.OSSFileUtil;
import cn.selnevex.utils.OSSLoadPicUtil;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.ScreenUtils;
import cn.selnevex.utils.ShareThird;
import cn.selnevex.utils.SpaceItemDecoration;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;
import cn.selnevex.utils.UserUtils;
import cn.selnevex.views.CircularImage;
import cn.selnevex.views.ScrollableHelper;
import cn.selnevex.views.ScrollableLayout;
import cn.selnevex.views.VisitorDialog;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.umeng.socialize.UMShareAPI;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailShareActivity extends BaseActivity implements View.OnClickListener {

	// get values
	private String a_id = null;//分享ID
	/**
	 * Author id from the intent; the avatar click compares it with the logged-in id, and
	 * postComment sends it as article_create_user_id.
	 */
	private String userId;

	// comment list
	private LinearLayoutManager llManager;
	/**
	 * Comment tab list; its manager llManager also feeds lastItem for page loading.
	 */
	private RecyclerView rvComment;
	private RecyclerView rvPraise;
	private RecyclerView rvStamp;

	/**
	 * Praise and stamp tabs share one adapter type, each over its own list filled by setData.
	 */
	private PraiseListAdapter mPraiseListAdapter;
	private PraiseListAdapter mStampListAdapter;
	private DetailShareAdapter mDetailAdapter;

	/**
	 * Header image pager; its page changes and the thumbnail strip's selection are kept in step
	 * both ways.
	 */
	private ViewPager vpTopPager;
	private CirclePageIndicator mIndicator;
	private CircularImage ivAvatar;
	private TextView tvName;
	private TextView tvTime;
	private TextView tvContent;

	private TextView tvSeeNum;

	private ImageView ivTopRight;

	private TextView tvPraiseNum;

	private TextView tvCommentNum;

	private TextView tvStampNum;
	/**
	 * Set to this activity in init before any other use; dialogs, toasts and requests all take it.
	 */
	private Context context;

	private TextView tvTopTitle;

	private ImageView ivBack;

	private EditText etDetailSay;

	private ImageView ivPostImg;

	private ImageView ivSend;

	private ImageView ivHeaderStamp;

	private ImageView ivHeaderTaolun;

	private ImageView ivNice;

	/**
	 * The launching intent, kept so niceClick can write updated counts into it and back can return
	 * it as the result.
	 */
	private Intent intentData;

	private ScrollableLayout mScrollLayout;

	private TextView tvComment;

	private TextView tvPraise;

	private TextView tvStamp;

	private View tabIndicatorView;

	/**
	 * Pixel step between tab positions; setCurIndex moves the indicator by this times the tab
	 * index.
	 */
	private int tabAnimRange;

	private ImageView ivErrorPage;

	private ImageView ivHint;

	// Image list
	private RecyclerView rvThumbnail;
	private DetailThumbnailAdapter thumbnailAdapter;
	private LinearLayoutManager thumbnailLLManager;
	/**
	 * Image to open first, from the "index" extra, 0 when absent; used for the pager and the
	 * thumbnail adapter.
	 */
	private int curImage;
	/**
	 * Down point of the last touch, shared by both header touch listeners to tell a tap from a
	 * drag.
	 */
	private int downX;
	private int downY;
	boolean isTouch = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must run first: it sets context, a_id and every view that the later steps and the
		// request callbacks touch.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_detailpage);
		init();
		initGreenhandView();
		initData();
		initListData();
		addListener();
	}

	/**
	 * 显示新手引导图
	 */
	private void initGreenhandView() {
		final View greenhandView = findViewById(R.id.view_share_detailpage);
		// The tag is stored before the overlay is shown, so the guide appears only the first time
		// for a given user tag store.
		if (!UserUtils.hasUserTag(context, "shareDetail")) {
			UserUtils.putUserTag(context, "shareDetail");
			greenhandView.setVisibility(View.VISIBLE);
			greenhandView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hiding and disabling the overlay stops it from catching further touches.
					greenhandView.setVisibility(View.GONE);
					greenhandView.setEnabled(false);
				}
			});
		} else {
			greenhandView.setVisibility(View.GONE);
			greenhandView.setEnabled(false);
		}
	}

	private void init() {
		context = this;
		intentData = getIntent();

		// Extras are read only when a_id is present; otherwise a_id and userId stay null and the
		// requests are sent with a null id.
		if (intentData.getStringExtra("a_id") != null) {
			a_id = intentData.getStringExtra("a_id");
			userId = intentData.getStringExtra("userId");
			if (intentData.hasExtra("type")) {
				// A type of "p" makes setData switch to the praise tab on each detail load.
				type = intentData.getStringExtra("type");
			}
			if (intentData.hasExtra("index")) {
				// Defaults to 0 if the extra cannot be read as an int.
				curImage = intentData.getIntExtra("index", 0);
			}
		}

		tvName = (TextView) findViewById(R.id.tv_header_detail_name);
		tvTime = (TextView) findViewById(R.id.tv_header_detail_time);
		tvContent = (TextView) findViewById(R.id.tv_header_detail_content);
		ivAvatar = (CircularImage)findViewById(R.id.iv_header_detail_avatar);
		ivAvatar.setOnClickListener(this);

		tvSeeNum = (TextView) findViewById(R.id.tv_header_detail_browernum);
		tvPraiseNum = (TextView) findViewById(R.id.tv_detail_header_praisesnum);
		tvCommentNum = (TextView) findViewById(R.id.tv_detail_header_commentnum);
		tvStampNum = (TextView) findViewById(R.id.tv_detail_header_stampnum);

		tvComment = (TextView) findViewById(R.id.tv_detail_comment);
		tvPraise = (TextView) findViewById(R.id.tv_detail_praise);
		tvStamp = (TextView) findViewById(R.id.tv_detail_stamp);
		tvComment.setOnClickListener(this);
		tvPraise.setOnClickListener(this);
		tvStamp.setOnClickListener(this);

		vpTopPager = (ViewPager) findViewById(R.id.vp_header_detail_image);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator_header_detail_image);

		ivNice = (ImageView) findViewById(R.id.iv_detail_header_nice);
		ivNice.setOnClickListener(this);
		
		ivHeaderTaolun = (ImageView) findViewById(R.id.iv_detail_header_taolun);
		ivHeaderTaolun.setOnClickListener(this);
		
		ivHeaderStamp = (ImageView) findViewById(R.id.iv_detail_header_stamp);
		ivHeaderStamp.setOnClickListener(this);

		ivSend = (ImageView) findViewById(R.id.iv_detailpage_send);
		ivSend.setOnClickListener(this);

		tvTopTitle = (TextView) findViewById(R.id.tv_share_top_title);
		tvTopTitle.setText("分享");
		tvTopTitle.setTextColor(Color.BLACK);

		ivTopRight = (ImageView) findViewById(R.id.iv_share_top_right);
		ivTopRight.setVisibility(View.VISIBLE);
		ivTopRight.setImageResource(R.drawable.detail_right_b);
		ivTopRight.setOnClickListener(this);

		etDetailSay = (EditText) findViewById(R.id.et_detailpage_say);

		ivPostImg = (ImageView) findViewById(R.id.iv_detailpage_postimg);
		ivPostImg.setOnClickListener(this);

		rvComment = (RecyclerView) findViewById(R.id.rv_detail_comment);
		rvPraise = (RecyclerView) findViewById(R.id.rv_detail_praise);
		rvStamp = (RecyclerView) findViewById(R.id.rv_detail_stamp);

		llManager = new LinearLayoutManager(context);
		llManager.setOrientation(LinearLayoutManager.VERTICAL);
		rvComment.setLayoutManager(llManager);
		rvPraise.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
		rvStamp.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

		ivBack = (ImageView) findViewById(R.id.iv_share_top_back);
		ivBack.setImageResource(R.drawable.return_black);

		ivBack.setOnClickListener(this);

		// The adapters hold the same list objects that are later cleared and refilled in place, so
		// notifyDataSetChanged is enough to refresh them; reassigning these lists would detach the
		// adapters.
		mDetailAdapter = new DetailShareAdapter(context, mData);
		rvComment.setAdapter(mDetailAdapter);

		mPraiseListAdapter = new PraiseListAdapter(context, mPraiseData);
		mStampListAdapter = new PraiseListAdapter(context, mStampData);

		rvPraise.setAdapter(mPraiseListAdapter);
		rvStamp.setAdapter(mStampListAdapter);

		mScrollLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout_detail);
		tabIndicatorView = findViewById(R.id.indicator_detail_tab);

		// Example: on a 1080 px wide screen this is 354, so tab 2 puts the indicator at 708 px.
		tabAnimRange = (int) (ScreenUtils.getScreenWidth(context) * 0.328);

		ivErrorPage = (ImageView) findViewById(R.id.bt_request_error);

		ivHint = (ImageView) findViewById(R.id.iv_detailpage_hint);

		
		// Opened with the "comment" flag, the screen puts focus straight into the input box.
		if(getIntent().getBooleanExtra("comment", false)){
			etDetailSay.requestFocus();
		}
		
		rvThumbnail = (RecyclerView) findViewById(R.id.rv_detail_thumbnail);
		thumbnailLLManager = new LinearLayoutManager(context);
		thumbnailLLManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rvThumbnail.setLayoutManager(thumbnailLLManager);
		// Example: 1080 px width gives 1080 * 0.015 / 2 = 8.1, cast to 8 px of space on the left
		// and right of each thumbnail.
		int spec = (int)(ScreenUtils.getScreenWidth(context) * 0.015 / 2);
		rvThumbnail.addItemDecoration(new SpaceItemDecoration(spec, 0, spec,0));

		((ImageView) findViewById(R.id.iv_detail_thumbnail_l)).setOnClickListener(this);
		((ImageView) findViewById(R.id.iv_detail_thumbnail_r)).setOnClickListener(this);

	}

	private void addListener() {
		// Swiping the pager moves the thumbnail selection; the opposite direction is set in
		// setData once the thumbnail adapter exists, hence the null check.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (thumbnailAdapter != null) {
					thumbnailAdapter.setSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Any scroll of the outer layout hides the hint image and the soft keyboard.
		mScrollLayout
				.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
					@Override
					public void onScroll(int currentY, int maxY) {
						closeSoftWindow();
					}
				});
		etDetailSay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		// Retry runs both requests again; initListData resets pageCount, so comments reload from
		// page 1.
		ivErrorPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initData();
				initListData();
			}
		});

		((ViewGroup) ivHeaderTaolun.getParent())
				.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// The row takes every touch (it returns true) and turns a tap, meaning
						// down and up no more than 4 px apart on each axis, into a click on an
						// icon chosen by the down x. With width 1000: x 900 is past 870 and clicks
						// stamp, x 800 clicks discuss, x 650 clicks praise, x under 600 does
						// nothing; a point exactly on 730 or 870 also does nothing.
						int action = event.getAction();
						int vw = v.getWidth();
						switch (action) {
						case MotionEvent.ACTION_DOWN:
							downX = (int) event.getX();
							downY = (int) event.getY();
							break;
						case MotionEvent.ACTION_UP:
							if (Math.abs(downX - event.getX()) < 5
									&& Math.abs(downY - event.getY()) < 5) {
								if (downX > vw * 0.87) {
									ivHeaderStamp.performClick();
									break;
								}
								if (downX > vw * 0.73 && downX < vw * 0.87) {
									ivHeaderTaolun.performClick();
									break;
								}
								if (downX > vw * 0.6 && downX < vw * 0.73) {
									ivNice.performClick();
								}
							}
							break;
						}
						return true;
					}
				});
		((ViewGroup) tvComment.getParent())
				.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Same tap test on the tab row, split in thirds. With width 900: x under
						// 300 opens comments, x over 600 opens stamps, anything else opens
						// praises.
						int action = event.getAction();
						switch (action) {
						case MotionEvent.ACTION_DOWN:
							downX = (int) event.getX();
							downY = (int) event.getY();
							break;
						case MotionEvent.ACTION_UP:
							if (Math.abs(downX - event.getX()) < 5
									&& Math.abs(downY - event.getY()) < 5) {
								if (downX < v.getWidth() / 3) {
									tvComment.performClick();
									break;
								}
								if (downX > v.getWidth() * 2 / 3) {
									tvStamp.performClick();
									break;
								}
								tvPraise.performClick();
							}
							break;
						}

						return true;
					}
				});
		rvComment.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Recorded on every scroll so the idle check below sees the last row that was on
				// screen.
				lastItem = llManager.findLastVisibleItemPosition();
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Only when scrolling stops with the adapter's final item visible, and the last
				// page was full, is the next page requested.
				if (newState == RecyclerView.SCROLL_STATE_IDLE
						&& ((lastItem) + 1) == mDetailAdapter.getItemCount()) {
					if (isNeedLoad) {
						getListData();
					}
				}
			}
		});
		mDetailAdapter.setOnContentClickListener(new DetailShareAdapter.OnContentClickListener() {

			// Kept on the listener and overwritten on each click, by comparing the comment's
			// creator with the id the adapter passes.
			private boolean fromMine;

			@Override
			public void onContentClick(int from, CommentList cl, String u_id) {
				if(cl.getCreate_user_id().equals(u_id)){
					fromMine=true;
				}else{
					fromMine=false;
				}
				// From 0 opens the delete confirmation for one's own comment or starts a reply to
				// someone else's; any other value opens the bottom dialog with both choices.
				if(from==0){
					if(fromMine){
						isDeleteComment(cl);
					}else{
						commentContentClick(cl);
					}
				}else{
					commentMoreClick(cl, fromMine);
				}			
			}

		});
	}

	private void hideHintText() {
		if (ivHint != null) {
			ivHint.setVisibility(View.GONE);
		}
	}

	/**
	 * Bottom sheet for a comment: for one's own it offers delete, otherwise it shows the author's
	 * name and offers reply.
	 */
	private void commentMoreClick(final CommentList cl, final boolean fromMine) {
		final Dialog dialog = new Dialog(context, R.style.update_dialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_home_sharedetail, null);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);// 添加动画
		TextView tvTit = (TextView) view
				.findViewById(R.id.tv_pop_sharedetail_tit);
		TextView tvDo = (TextView) view
				.findViewById(R.id.tv_pop_sharedetail_do);
		TextView tvCancel = (TextView) view
				.findViewById(R.id.tv_pop_sharedetail_cancel);

		if (fromMine) {
			tvTit.setText("删除评论?");
			tvDo.setText("删除");
		} else {
			tvTit.setText(cl.getUserName());
			tvDo.setText("回复");
		}

		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		tvDo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除自己的评论，或回复他人的评论
				if (fromMine) {
					deleteComment(cl);
				} else {
					commentContentClick(cl);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
		// Once shown, the dialog window is widened to the full display width so the sheet spans
		// the screen.
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Same bottom sheet as commentMoreClick, fixed to the delete choice.
	 */
	private void isDeleteComment(final CommentList cl) {
		final Dialog dialog = new Dialog(context, R.style.update_dialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_home_sharedetail, null);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);// 添加动画
		TextView tvTit = (TextView) view
				.findViewById(R.id.tv_pop_sharedetail_tit);
		TextView tvDo = (TextView) view
				.findViewById(R.id.tv_pop_sharedetail_do);
		TextView tvCancel = (TextView) view
				.findViewById(R.id.tv_pop_sharedetail_cancel);
		tvTit.setText("删除评论?");
		tvDo.setText("删除");
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		tvDo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteComment(cl);
				dialog.dismiss();
			}
		});
		dialog.show();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);
	}

	private void deleteComment(final CommentList cl) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userToken",
				(String) SPUtils.get(context, "access_token", ""));
		// The comment's own id is sent under the a_id key.
		param.put("a_id", cl.getId());
		Fun.postStrRequest("/share/delComment", param, new Fun.FunCallBack() {
			@Override
			public void onResponse(String response) {
				// The row is removed and the count lowered only on a success answer; any other
				// answer is only logged.
				L.i("删除评论", response);
				try {
					if (!TipResponse.getTip(new JSONObject(response).getString("code")).equals("操作成功")) {
						return;
					}
				} catch (JSONException e) {
					return;
				}
				// Removes the row and lowers the local count, e.g. 5 to 4; nothing is reloaded
				// from the server.
				mDetailAdapter.deleteItem(cl);
				shareDetail.setComment_number(shareDetail.getComment_number() - 1);
				tvCommentNum.setText(shareDetail.getComment_number() + "");
			}

			@Override
			public void onError(String error) {
				L.i("删除评论", error.toString());
			}
		});
	}

	// 滚动加载
	private int lastItem = 0;
	/**
	 * All comments loaded so far, in page order; this list object is shared with mDetailAdapter.
	 */
	private ArrayList<CommentList> mData = new ArrayList<CommentList>();
	/**
	 * Number of comment pages loaded; each request asks for page pageCount + 1.
	 */
	private int pageCount;
	/**
	 * The rows of the most recent non-empty page, kept so postComment can drop and reload that
	 * page.
	 */
	private ArrayList<CommentList> lastmData = new ArrayList<CommentList>();
	private ArrayList<PraiseList> mPraiseData = new ArrayList<PraiseList>();
	private ArrayList<PraiseList> mStampData = new ArrayList<PraiseList>();
	/**
	 * Display hint from the intent; only "p" is acted on, in setData.
	 */
	private String type;

	/**
	 * 
	 * 初始化详情列表
	 */
	private void initListData() {
		// Starting from zero makes setListData clear mData before adding page 1.
		pageCount = 0;
		getListData();
	}

	private void getListData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userToken",
				(String) SPUtils.get(context, "access_token", ""));
		params.put("a_id", a_id);
		// Example: with two pages loaded this sends page "3".
		params.put("page", pageCount + 1 + "");
		Fun.postStrRequest("/share/getCommentList", params, new Fun.FunCallBack() {
			@Override
			public void onResponse(String response) {
				// Any answer, even an error code, hides the error overlay and enables the share
				// button.
				cancelLoading();
				ivTopRight.setEnabled(true);
				((ViewGroup) ivErrorPage.getParent()).setVisibility(View.GONE);

				JSONObject result;
				try {
					result = new JSONObject(response);
					String message = TipResponse
							.getTip(result.getString("code"));
					// Two tips lead to setListData; any other tip is shown as a toast and the list
					// is left unchanged.
					if (message.equals("操作成功")
							|| message.equals("手机号不存在")) {
						setListData(result);
					} else {
						T.showShort(context, message, 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(String error) {
				T.showShort(context, TipError.getTip(error.toString()),
						1);
				cancelLoading();
				L.i("详情页", error.toString());

				// A failed request disables sharing and shows the retry overlay over the content.
				ivTopRight.setEnabled(false);
				((ViewGroup) ivErrorPage.getParent())
						.setVisibility(View.VISIBLE);
			}
		});
	}

	private void showHintToast() {
		int[] location = new int[2];
		ivPostImg.getLocationOnScreen(location);
		int y = location[1];
		hintHeight = ScreenUtils.getScreenHeight(context) - y;

		T.showHintToast(context, Toast.LENGTH_LONG, hintHeight);
		L.i("postImageHeight:" + hintHeight);
		L.i("screenHeight:" + ScreenUtils.getScreenHeight(context));
	}

	/**
	 * True only when the last page held exactly 20 rows, which is what lets the scroll listener
	 * ask for more.
	 */
	private boolean isNeedLoad = false;

	private void setListData(JSONObject result) {
		ivHint.setVisibility(View.VISIBLE);
		// A reload from page 1 replaces the whole list instead of appending to it.
		if (pageCount == 0) {
			mData.clear();
		}
		try {
			JSONArray dataArray = result.getJSONArray("data");
			int size = dataArray.length();
			// A full page of 20 means more may follow, so the footer is kept; fewer means the end
			// was reached and the footer is hidden.
			if (size == 20) {
				isNeedLoad = true;
				mDetailAdapter.setFooterHide(false);
			} else {
				isNeedLoad = false;
				mDetailAdapter.setFooterHide(true);
			}
			// Counted even for an empty page. Example: 45 comments arrive as 20, 20 and 5, leaving
			// pageCount 3 and isNeedLoad false.
			pageCount++;

			// An empty page leaves lastmData holding the previous page's rows.
			if (size != 0) {
				lastmData.clear();
				for (int i = 0; i < size; i++) {
					// Each element is read back as a JSON string and mapped to CommentList by
					// Gson.
					CommentList commentList = new Gson().fromJson(
							dataArray.getString(i), CommentList.class);
					lastmData.add(commentList);
				}
				mData.addAll(lastmData);
				mDetailAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		initDetailData();
	}

	private void initDetailData() {
		// Both the answer and the error path call cancelLoading, so the loading view never stays
		// up after a reply.
		showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userToken",
				(String) SPUtils.get(context, "access_token", ""));
		params.put("a_id", a_id);
		Fun.postStrRequest("/share/getShareArticleDetail", params,
				new Fun.FunCallBack() {

					@Override
					public void onResponse(String response) {

						cancelLoading();
						ivTopRight.setEnabled(true);
						((ViewGroup) ivErrorPage.getParent())
								.setVisibility(View.GONE);

						JSONObject result;
						try {
							result = new JSONObject(response);
							String message = TipResponse.getTip(result
									.getString("code"));
							if (message.equals("操作成功")) {
								setData(result);
							} else {
								T.showShort(context, message, 1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onError(String error) {

						cancelLoading();
						T.showShort(context, TipError.getTip(error.toString()),
								1);
						L.i("详情页", error.toString());

						ivTopRight.setEnabled(false);
						((ViewGroup) ivErrorPage.getParent())
								.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * Becomes true after the first setData run; from then on setData refreshes only the praise and
	 * stamp lists and the tab, leaving the header and shareDetail as they are.
	 */
	private boolean firstLoad = false;
	private int hintHeight;

	private void setData(JSONObject json) {
		try {

			Gson gson = new Gson();
			JSONArray dataArray = json.getJSONArray("data");
			// The post is the first element of the "data" array.
			JSONObject data = (JSONObject) dataArray.get(0);

			JSONArray praiseListArray = data.getJSONArray("praiselist");
			JSONArray stampListArray = data.getJSONArray("stamplist");

			// Both lists are rebuilt in full on every detail load, so repeated refreshes do not
			// duplicate entries.
			mPraiseData.clear();
			for (int i = 0; i < praiseListArray.length(); i++) {
				PraiseList praise = gson.fromJson(
						praiseListArray.getString(i), PraiseList.class);
				mPraiseData.add(praise);
			}
			mPraiseListAdapter.notifyDataSetChanged();

			mStampData.clear();
			for (int i = 0; i < stampListArray.length(); i++) {
				PraiseList praise = gson.fromJson(
						stampListArray.getString(i), PraiseList.class);
				mStampData.add(praise);
			}
			mStampListAdapter.notifyDataSetChanged();

			// Runs before the firstLoad check, so a "p" launch switches to praises again after
			// each refresh.
			if (type != null && type.equals("p")) {
				setCurIndex(1);
			}

			// Later loads stop here; this keeps the counts that niceClick and postComment updated
			// locally.
			if (firstLoad) {
				return;
			}
			// isMine decides whether ShareThird is built for the post's owner.
			if (data.getString("user_id").equals(SPUtils.get(context, "u_id", ""))) {
				isMine = true;
			} else {
				isMine = false;
			}
			shareDetail = new ShareDetail();
			// Browse, praise and comment counts arrive as strings and are parsed, while the stamp
			// count is read as a JSON int.
			shareDetail.setBrowser_number(Integer.parseInt(data
					.getString("browse_number")));
			shareDetail.setPraise_number(Integer.parseInt(data
					.getString("praise_number")));
			shareDetail.setComment_number(Integer.parseInt(data
					.getString("comment_number")));
			shareDetail.setStamp_number(data.getInt("stamp_number"));
			shareDetail.setContext(data.getString("context"));
			shareDetail.setCreate_time(data.getString("create_time"));
			shareDetail.setId(data.getString("id"));
			shareDetail.setName(data.getString("name"));
			shareDetail.setPraise(Boolean.parseBoolean(data
					.getString("isPraise")));
			shareDetail.setStamp(Boolean.parseBoolean(data
					.getString("isStamp")));
			shareDetail.setUser_id(data.getString("user_id"));
			shareDetail.setUserAcatar(data.getString("userAcatar"));
			shareDetail.setUserName(data.getString("userName"));
			final JSONArray imgArray = data.getJSONArray("images");
			final String[] imgs = new String[imgArray.length()];
			for (int j = 0; j < imgArray.length(); j++) {
				imgs[j] = imgArray.getString(j);
			}
			// With one image or none, the thumbnail strip's parent is hidden.
			if (imgs.length <= 1) {
				((View)rvThumbnail.getParent()).setVisibility(View.GONE);
			}
			shareDetail.setImages(imgs);
			try {
				// The current user's own avatar is loaded through Glider; others load their URL
				// with Glide and a placeholder. Any exception here is caught so the rest of the
				// header still fills.
				if (shareDetail.getUserAcatar().equals(SPUtils.get(context, "user_avatar", ""))) {
					Glider.getAvatarbitmap(context, ivAvatar);
				}else{
					Glide.with(this).load(shareDetail.getUserAcatar()).placeholder(R.drawable.icon_stub_avatar).into(ivAvatar);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			tvName.setText(shareDetail.getUserName());
			tvTime.setText(DateFormat.getFormatData(shareDetail
					.getCreate_time()));
			tvContent.setText(shareDetail.getContext());
			tvPraiseNum.setText(shareDetail.getPraise_number() + "");
			tvSeeNum.setText("已有" + shareDetail.getBrowser_number() + "人浏览");
			tvCommentNum.setText(shareDetail.getComment_number() + "");
			tvStampNum.setText(shareDetail.getStamp_number() + "");
			if (shareDetail.isPraise()) {
				ivNice.setImageResource(R.drawable.zan_yaning_yes);
			} else {
				ivNice.setImageResource(R.drawable.zan_yaning_no);
			}
			if (shareDetail.isStamp()) {
				ivHeaderStamp.setImageResource(R.drawable.stamp_on);
			} else {
				ivHeaderStamp.setImageResource(R.drawable.stamp);
			}

			// Kept for deleteShare, which sends it as shareArticleId.
			articleId = data.getString("id");

			vpTopPager.setAdapter(new PagerAdapter() {
				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

				@Override
				public void destroyItem(ViewGroup container, int position,
						Object o) {
					// Each page is a fresh ImageView that is removed from the pager when it leaves
					// the cache.
					container.removeView((View) o);
				}

				@Override
				public Object instantiateItem(ViewGroup container,
						final int position) {
					ImageView view = null;
					try {
						view = new ImageView(context);
						view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
						view.setScaleType(ImageView.ScaleType.CENTER_CROP);
						view.setImageResource(R.drawable.icon_stub_dynamic);
						Glide.with(DetailShareActivity.this)
								.load(imgs[position])
								.placeholder(R.drawable.icon_stub_dynamic)
								.into(view);
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Tapping a page opens the full-size viewer at that position with
								// every image URL.
								Intent intent = new Intent(context,
										ShowBigImgActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("index", position);
								bundle.putStringArray("images", imgs);
								intent.putExtra("bundle", bundle);
								context.startActivity(intent);
							}
						});
						container.addView(view);
					} catch (Exception e) {
						e.printStackTrace();
						view = null;
					}

					return view;
				}

				@Override
				public int getCount() {
					return imgs.length;
				}
			});
			mIndicator.setViewPager(vpTopPager);
			// Must follow setViewPager and setAdapter, or there would be no page to move to.
			vpTopPager.setCurrentItem(curImage);
			ViewGroup.LayoutParams thumbParams = rvThumbnail.getLayoutParams();
			// Example on a 1080 px screen: 3 images give 1080 * 3 * 0.146 = 473 px; the cap is the
			// width for 6 images, 946 px, so 8 images also give 946.
			int rvW = (int)(ScreenUtils.getScreenWidth(context) * imgs.length * 0.146);
			int rvMaxW = (int)(ScreenUtils.getScreenWidth(context) * 6 * 0.146);
			if(rvW > rvMaxW){
				rvW = rvMaxW;
			}
			thumbParams.width = rvW;
			rvThumbnail.setLayoutParams(thumbParams);
			// The adapter gets the layout manager and the start index so its selection matches the
			// pager's first page.
			thumbnailAdapter = new DetailThumbnailAdapter(this, imgs, curImage, thumbnailLLManager);
			rvThumbnail.setAdapter(thumbnailAdapter);
			
			thumbnailAdapter.setOnSelectedChangedListener(new DetailThumbnailAdapter.OnSelectedChangedListener() {
				@Override
				public void onSelectedChanged(int p) {
					// Choosing a thumbnail moves the pager, whose page listener then sets the same
					// selection on the adapter again.
					vpTopPager.setCurrentItem(p);
				}
			});
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The loading view is closed here too, even when parsing failed.
		cancelLoading();
		if(!firstLoad){
			firstLoad = true;
		}
	}

	private class HeaderImageAdapter extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private String[] headerImgs;

		public HeaderImageAdapter(String[] d) {
			headerImgs = d;
		}

		@Override
		public int getItemCount() {
			return headerImgs.length;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof ItemHolder) {
				Glide.with(DetailShareActivity.this).load(headerImgs[position])
						.placeholder(R.drawable.icon_stub_dynamic)
						.into(((ItemHolder) holder).ivImg);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_quye_shareimg_from_h, null);
			return new ItemHolder(view);
		}

		private class ItemHolder extends RecyclerView.ViewHolder {
			private ImageView ivImg;

			public ItemHolder(View v) {
				super(v);
				ivImg = (ImageView) v.findViewById(R.id.iv_quye_list_img_fromh);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_detail_thumbnail_l:
			thumbnailLLManager.scrollToPosition(0);
			break;
		case R.id.iv_detail_thumbnail_r:
			thumbnailLLManager.scrollToPosition(thumbnailLLManager.getChildCount());
			break;
		case R.id.iv_header_detail_avatar:
			// Only another user's avatar opens their profile; tapping one's own avatar does
			// nothing.
			if (!userId.equals(SPUtils.get(context, "u_id", "").toString())) {
				Intent intent = new Intent(context, OthersPersonActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("useName", shareDetail.getUserName());
				intent.putExtra("userAcatar", shareDetail.getUserAcatar());
				startActivity(intent);
			}
			break;

		case R.id.iv_detail_header_nice:
			// Praise is request type "0" and stamp is "1"; after the tap, the matching tab is
			// shown.
			niceClick("0", ivNice);
			setCurIndex(1);
			break;

		case R.id.iv_detail_header_taolun:
			headerTaoLunClick();
			setCurIndex(0);
			break;
			
		case R.id.iv_detail_header_stamp:
			niceClick("1", ivHeaderStamp);
			setCurIndex(2);
			break;

		case R.id.tv_detail_comment:
			setCurIndex(0);
			break;

		case R.id.tv_detail_praise:
			setCurIndex(1);
			break;

		case R.id.tv_detail_stamp:
			setCurIndex(2);
			break;

		case R.id.iv_detailpage_postimg:
			// Picks a picture for the comment; the result arrives in onActivityResult.
			choseImg();
			break;

		case R.id.iv_detailpage_send:
			submit();
			break;

		case R.id.iv_share_top_back:
			back();
			break;

		case R.id.iv_share_top_right:
			share();
			break;

		case R.id.iv_footer_detail_you:
			footerYouClick();
			break;
		}
	}

	/**
	 * All three lists are hidden and all tab titles set to black, then only the chosen one is
	 * shown and coloured. An index outside 0 to 2 leaves every list hidden but still moves the
	 * indicator.
	 */
	private void setCurIndex(int i) {
		rvComment.setVisibility(View.GONE);
		rvPraise.setVisibility(View.GONE);
		rvStamp.setVisibility(View.GONE);

		tvComment.setTextColor(Color.parseColor("#000000"));
		tvPraise.setTextColor(Color.parseColor("#000000"));
		tvStamp.setTextColor(Color.parseColor("#000000"));

		ObjectAnimator
				.ofFloat(tabIndicatorView, "translationX", tabAnimRange * i)
				.start();

		switch (i) {
		case 0:
			rvComment.setVisibility(View.VISIBLE);
			tvComment.setTextColor(Color.parseColor("#ff3d3a"));
			// The outer ScrollableLayout is told which list is showing, so it passes scrolling on
			// to that list.
			mScrollLayout.getHelper().setCurrentScrollableContainer(
					new MScrollableContainer(rvComment));
			break;
		case 1:
			rvPraise.setVisibility(View.VISIBLE);
			tvPraise.setTextColor(Color.parseColor("#ff3d3a"));
			mScrollLayout.getHelper().setCurrentScrollableContainer(
					new MScrollableContainer(rvPraise));
			break;
		case 2:
			rvStamp.setVisibility(View.VISIBLE);
			tvStamp.setTextColor(Color.parseColor("#ff3d3a"));
			mScrollLayout.getHelper().setCurrentScrollableContainer(
					new MScrollableContainer(rvStamp));
			break;
		default:
			break;
		}
	}

	/**
	 * Wraps one RecyclerView as the scroll target for the outer layout, with no extra top offset.
	 */
	private class MScrollableContainer implements ScrollableHelper.ScrollableContainer {
		private RecyclerView rv;

		public MScrollableContainer(RecyclerView rv) {
			this.rv = rv;
		}

		@Override
		public View getScrollableView() {
			return rv;
		}

		@Override
		public int getRvTopSpec() {
			return 0;
		}
	}

	private void share() {
		// A visitor gets the login dialog; before the detail has loaded, shareDetail is null and
		// nothing happens.
		if (MApplication.isVisitorLogin) {
			VisitorDialog.showDialog(context);
		} else if (shareDetail != null) {
			// The share link is the stored base URL followed by the post id.
			String shareUrl = SPUtils.get(context, "shareUrl", "").toString() + shareDetail.getId();
			// Sharing uses the first image, or the app's picture when the share has none.
			String shareImg = shareDetail.getImages().length == 0 ? null : shareDetail.getImages()[0];
			String shareContent = shareDetail.getContext();
			// Built with isMine, so the share page can offer delete to the owner and report to
			// others; those choices call back into this screen.
			ShareThird mShareThird = new ShareThird(this, isMine, true, new ShareThird.OnThirdShareDeleteListener(){
				@Override
				public void delete() {
					deleteShare();
				}

				@Override
				public void report() {
					reportArticle();
				}
			});
			if (shareImg == null) {
				mShareThird.openSharePage(shareUrl, R.drawable.app_icon, shareContent);
			} else {
				mShareThird.openSharePage(shareUrl, shareImg, shareContent);
			}
		}
	}

	private String articleId;

	private void deleteShare() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userToken",
				(String) SPUtils.get(context, "access_token", ""));
		param.put("shareArticleId", articleId);
		Fun.postStrRequest("/share/deleteShareArticle", param, new Fun.FunCallBack() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					String message = TipResponse
							.getTip(json.getString("code"));
					if (message.equals("操作成功")
							|| message.equals("手机号不存在")) {
						T.showShort(context, "删除成功", 1);
						// On success other screens are told through a broadcast that carries a
						// delete flag, and this screen closes.
						Intent intent = new Intent("PUBLISH_END_ACTION");
						intent.putExtra("delete", true);
						sendBroadcast(intent);
						finish();
					} else {
						T.showShort(context, "删除失败",
								1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(String error) {
				L.i("删除动态", error.toString());
				T.showShort(context, "删除失败"
						+ TipError.getTip(error), 1);
			}
		});
	}

	private void reportArticle() {
		// The custom toast is shown at once, before the report request is sent; its answer is not
		// read.
		View view = LayoutInflater.from(context).inflate(R.layout.toast_view,
				null);
		Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(view);
		toast.show();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userToken",
				(String) SPUtils.get(context, "access_token", ""));
		param.put("a_id", a_id);
		Fun.postStrRequest("/share/reportArticle", param, new Fun.FunCallBack() {
			@Override
			public void onResponse(String response) {

			}

			@Override
			public void onError(String error) {

			}
		});
	}

	private void choseImg() {
		// The keyboard is closed before the dialog opens.
		KeyBoardUtils.closeKeybord(etDetailSay, context);
		CharSequence[] items = { "相册", "拍照" };
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle("选择图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 1) {
							Intent getImageByCamera = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							// Request codes 2 (camera) and 3 (gallery) are the ones
							// onActivityResult handles.
							startActivityForResult(getImageByCamera, 2);
						} else {
							Intent getImage = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(getImage, 3);
						}
					}
				}).create();
		dlg.show();
	}

	// 回复的评论
	private CommentList commentList = null;

	/**
	 * Stores the comment being replied to, which postComment turns into a reply, then opens the
	 * input with the author's name as hint.
	 */
	private void commentContentClick(CommentList cl) {
		commentList = cl;
		etDetailSay.setHint("回复 " + cl.getUserName() + " : ");
		doSay();
	}

	private void submit() {
		// A visitor gets the login dialog instead of posting.
		if (MApplication.isVisitorLogin) {
			VisitorDialog.showDialog(context);
		} else {
			// When CheckText.isEmpty returns true for the input text, the comment goes ahead;
			// otherwise a toast is shown.
			if (CheckText.isEmpty(etDetailSay.getText().toString())) {
				// With no picked image the comment is posted now; with one, the image is uploaded
				// first and postComment runs from the upload callback.
				if (mContent == null) {
					postComment();
				} else {
					uploadImg();
				}
			} else {
				T.showShort(context, "评论内容不能为空", 1);
			}
		}
	}

	/**
	 * "#" is what is sent when the comment has no image; uploadImg replaces both values and
	 * resetSendUI restores them.
	 */
	private String postImgName = "#";
	private String postImgPath = "#";

	/**
	 * 发布一条评论
	 */
	private void postComment() {
		String userToken = SPUtils.get(context, "access_token", "")
				.toString();
		String content = etDetailSay.getText().toString();
		String article_id = a_id;
		String article_create_user_id = userId;
		String type = "";
		String review_id = "";
		String review_user_id = "";

		// A reply is type "2" with the target comment's id and author; a direct comment is type
		// "1" with "0" for both.
		if (commentList != null) {
			type = "2"; // 评论别人的评论
			review_id = commentList.getId();
			review_user_id = commentList.getCreate_user_id();
		} else {
			type = "1"; // 直接评论文章
			review_id = "0";
			review_user_id = "0";
		}
		String img_name = postImgName;
		String image_path = postImgPath;

		// Every input value was copied to locals above because resetSendUI clears the text, the
		// image name and path, and the reply target. The reset goes through runOnUiThread because
		// postComment is also reached from the upload callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				resetSendUI();
			}
		});
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userToken", userToken);
		params.put("context", content);
		params.put("article_id", article_id);
		params.put("article_create_user_id", article_create_user_id);
		params.put("type", type);
		params.put("review_id", review_id);
		params.put("review_user_id", review_user_id);
		params.put("img_name", img_name);
		params.put("image_path", image_path);
		Fun.postStrRequest("/share/addComment", params, new Fun.FunCallBack() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					String message = TipResponse
							.getTip(json.getString("code"));
					// 发表成功
					if (message.equals("操作成功")) {
						// 评论数 +1
						shareDetail.setComment_number(shareDetail
								.getComment_number() + 1);
						tvCommentNum.setText(shareDetail.getComment_number()
								+ "");
						
						// 最后一页未满，重新加载该页
						if (lastmData.size() < 20) {
							pageCount--;
							mData.removeAll(lastmData);
							getListData();
						}
					} else {
						T.showShort(context, message, 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error) {
				T.showShort(context, TipError.getTip(error.toString()),
						1);
				L.i("Error", error);
			}
		});
	}

	/**
	 * Restores the compose area to its empty state: no image, no picked bytes, no reply target,
	 * empty text, default hint, keyboard closed.
	 */
	private void resetSendUI() {
		postImgName = "#";
		postImgPath = "#";
		KeyBoardUtils.closeKeybord(etDetailSay, context);
		ivPostImg.setImageResource(R.drawable.detail_img);
		mContent = null;
		commentList = null;
		etDetailSay.setText("");
		etDetailSay.setHint("参与讨论");
	}

	/**
	 * Prompts a new comment without changing the reply target.
	 */
	private void headerTaoLunClick() {
		etDetailSay.setHint("参与讨论：");
		doSay();
	}

	/**
	 * Focus is requested before the keyboard opens, so typed text goes into the comment box.
	 */
	private void doSay() {
		etDetailSay.requestFocus();
		KeyBoardUtils.openKeybord(etDetailSay, context);
	}

	private void footerYouClick() {
		etDetailSay.setHint("参与讨论：");
		doSay();
	}

	/**
	 * Type "0" sets the praise icon; any other type sets the stamp icon.
	 */
	private void updatePraiseIcon(String type, ImageView iv, boolean isPraise,
			boolean isStamp, boolean toggle) {
		if (type.equals("0")) {
			// When toggle is true, the icon shows the opposite of the current state (the optimistic
			// toggle). When toggle is false, it shows the current state.
			if (toggle) {
				if (isPraise) {
					// 已赞，取消赞
					iv.setImageResource(R.drawable.zan_yaning_no);
				} else {
					iv.setImageResource(R.drawable.zan_yaning_yes);
				}
			} else {
				if (isPraise) {
					iv.setImageResource(R.drawable.zan_yaning_yes);
				} else {
					iv.setImageResource(R.drawable.zan_yaning_no);
				}
			}
		} else {
			if (toggle) {
				if (isStamp) {
					iv.setImageResource(R.drawable.stamp);
				} else {
					iv.setImageResource(R.drawable.stamp_on);
				}
			} else {
				if (isStamp) {
					iv.setImageResource(R.drawable.stamp_on);
				} else {
					iv.setImageResource(R.drawable.stamp);
				}
			}
		}
	}

	/**
	 * Built once from the first detail answer; afterwards only local updates from the comment and
	 * praise/stamp answers change it.
	 */
	private ShareDetail shareDetail;

	private void niceClick(final String type, final ImageView ivP) {
		if (MApplication.isVisitorLogin) {
			VisitorDialog.showDialog(context);
		} else {
			// The icon is switched at once, before the request, from the state held in
			// shareDetail.
			updatePraiseIcon(type, ivP, shareDetail.isPraise(),
					shareDetail.isStamp(), true);
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("userToken",
					(String) SPUtils.get(context, "access_token", ""));
			// 文章 id
			param.put("a_id", shareDetail.getId());
			// 文章作者id
			param.put("a_create_user_id", shareDetail.getUser_id());
			// 赞 / 扫楼 标识(0赞，1扫楼)
			param.put("priaseOrStamp", type);
			// 当前赞 / 扫楼状态
			param.put("isPraise", shareDetail.isPraise() + "");
			// The state sent is the one before this tap.
			param.put("isStamp", shareDetail.isStamp() + "");
			Fun.postStrRequest("/share/priaseOrStamp", param, new Fun.FunCallBack() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject json = new JSONObject(response);
						String message = TipResponse.getTip(json
								.getString("code"));
						if (message.equals("操作成功")
								|| message.equals("手机号不存在")) {
							// Because firstLoad is already set, this refresh reloads only the
							// praise and stamp lists; the counts below are updated by hand.
							initData();
							// Praise and stamp exclude each other. Example: praise 10, stamp 3,
							// currently stamped; tapping praise gives praise 11 and stamp 2, and
							// the stamp icon is reset.
							if (type.equals("0")) {
								if (shareDetail.isPraise()) {
									// 已点赞，取消
									shareDetail
											.setPraise_number(shareDetail
													.getPraise_number() - 1);
									shareDetail.setPraise(false);
								} else {
									// 未点赞，点赞
									shareDetail
											.setPraise_number(shareDetail
													.getPraise_number() + 1);
									shareDetail.setPraise(true);
									if (shareDetail.isStamp()) {
										shareDetail
												.setStamp_number(shareDetail
														.getStamp_number() - 1);
										shareDetail.setStamp(false);
										ivHeaderStamp
												.setImageResource(R.drawable.stamp);
										tvStampNum.setText(shareDetail
												.getStamp_number() + "");
									}

								}
								tvPraiseNum.setText(shareDetail
										.getPraise_number() + "");
							} else {
								if (shareDetail.isStamp()) {
									shareDetail
											.setStamp_number(shareDetail
													.getStamp_number() - 1);
									shareDetail.setStamp(false);
								} else {
									shareDetail
											.setStamp_number(shareDetail
													.getStamp_number() + 1);
									shareDetail.setStamp(true);
									if (shareDetail.isPraise()) {
										shareDetail
												.setPraise_number(shareDetail
														.getPraise_number() - 1);
										shareDetail.setPraise(false);
										ivNice.setImageResource(R.drawable.zan_yaning_no);
										tvPraiseNum.setText(shareDetail.getPraise_number()+"");
									}
								}
								tvStampNum.setText(shareDetail
										.getStamp_number() + "");
							}
							// The new state is written into the launch intent, which back returns
							// as the result when a position extra is present.
							intentData.putExtra("praise_number",
									shareDetail.getPraise_number());
							intentData.putExtra("stamp_number",
									shareDetail.getStamp_number());
							intentData.putExtra("isPraise",
									shareDetail.isPraise());
							intentData.putExtra("isStamp",
									shareDetail.isStamp());
						} else {
							// A rejected request puts the icon back to the unchanged state.
							updatePraiseIcon(type, ivP, shareDetail.isPraise(),
									shareDetail.isStamp(), false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(String error) {
					L.i("点赞", error.toString());
					updatePraiseIcon(type, ivP, shareDetail.isPraise(),
							shareDetail.isStamp(), false);
				}
			});
		}
	}

	/**
	 * JPEG bytes of the picked picture, or null when none is picked; submit branches on it, and
	 * resetSendUI clears it.
	 */
	private byte[] mContent;
	/**
	 * Set from the first detail answer; passed to ShareThird.
	 */
	private boolean isMine = false;

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go to the share SDK first, so share screens started by ShareThird get their
		// callbacks.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		// Request 2 is the camera and request 3 is the gallery, both started from choseImg.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 2) {
				try {
					// The camera returns only the small bitmap in the "data" extra, which is
					// stored at JPEG quality 80.
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					ivPostImg.setImageBitmap(bitmap);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
					baos.flush();
					baos.close();
					mContent = baos.toByteArray();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			else if (requestCode == 3) {
				try {
					Uri uri = data.getData();
					// The gallery image is decoded with a size argument of 480, then compressed
					// until it fits.
					Bitmap bitmap = GetBitmapFromUri.getBitmap(context, uri, 480);
					ivPostImg.setImageBitmap(bitmap);

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
					int options = 100;
					// The loop checks whole kilobytes, so 205,000 bytes counts as 200 and passes.
					// While above that, quality steps down by 10, and the first pass in the loop
					// uses 90 again because options starts at 100.
					while (baos.toByteArray().length / 1024 > 200) {
						options -= 10;
						baos.reset();
						bitmap.compress(Bitmap.CompressFormat.JPEG, options,
								baos);
					}
					baos.flush();
					baos.close();
					mContent = baos.toByteArray();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void uploadImg() {
		// The generated name and path are kept in fields so the postComment that follows the
		// upload sends them.
		postImgName = OSSFileUtil.getRealName();
		postImgPath = OSSFileUtil.getImageDir(postImgName);
		// The callback slot is shared by all screens, so this screen takes it just before its upload.
		new OSSLoadPicUtil().setUploadCallBack(new UploadResult());
		OSSLoadPicUtil.uploadPic(context, postImgPath, mContent, postImgName);
	}

	/**
	 * This is the upload callback registered in uploadImg. Success continues to postComment. Failure
	 * only shows a toast, and the picked image is kept.
	 */
	private class UploadResult implements OSSLoadPicUtil.UpLoadCallBack {
		@Override
		public void onSuccess() {
			postComment();
		}

		@Override
		public void onError() {
			T.showShort(context, "评论发表失败", 1);
		}
	}

	public void closeSoftWindow() {
		hideHintText();
		// 关闭软键盘
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when some view has focus, since its window token is needed.
		if (((Activity) context).getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(
					((Activity) context).getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void back() {
		// A result with code 200 and the updated intent is set only when the caller passed a
		// position; the screen closes in both cases.
		if (intentData.hasExtra("position")) {
			setResult(200, intentData);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key runs back before the default handling, so the result is set before the
			// activity finishes.
			back();
		}
		return super.onKeyDown(keyCode, event);
	}
}
