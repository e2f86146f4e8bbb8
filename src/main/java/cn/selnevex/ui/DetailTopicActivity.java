/*
 * Shows one topic: a header with images, text, author and counters, and below it a paged list of
 * comments, each filled by its own POST request. The header and list callbacks set shared success
 * and finish flags, and setPageState turns those into the loading indicator and the error page.
 * Comment paging uses lastId: the value "-1" asks for the first page, and after each page it
 * becomes the id of the last comment held. The screen also toggles following, opens the join
 * screen for a comment or reply, shares with delete or report actions, and sends the join count
 * back to its caller on exit.
 */
package cn.selnevex.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.OnScrollListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.selnevex.R;
import cn.selnevex.adapter.DetailTopicAdapter;
import cn.selnevex.application.MApplication;
import cn.selnevex.bean.TopicDetailComment;
import cn.selnevex.ui.base.BaseActivity;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.Fun.FunCallBack;
import cn.selnevex.utils.Glider;
import cn.selnevex.utils.L;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.ShareThird;
import cn.selnevex.utils.ShareThird.OnThirdShareDeleteListener;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;
import cn.selnevex.utils.UserUtils;
import cn.selnevex.views.CircularImage;
import cn.selnevex.views.ScrollableHelper.ScrollableContainer;
import cn.selnevex.views.ScrollableLayout;
import cn.selnevex.views.VisitorDialog;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ScrollableContainer so the ScrollableLayout can be handed this screen's RecyclerView
 * as its inner scrolling view.
 */
public class DetailTopicActivity extends BaseActivity implements OnClickListener,ScrollableContainer{

	private Context 				context;
	private RecyclerView 			mRecyclerView;
	private TextView 				tvContent;
	private TextView 				tvName;
	private TextView 				tvBrowerNum;
	private TextView 				tvFocusNum;
	private TextView 				tvJoinNum;
	private LinearLayoutManager 	llManager;
	private CircularImage			 civAvatar;
	private ViewPager 				vpImages;
	private CirclePageIndicator 	vpIndicator;
	private DetailTopicAdapter 		topicAdapter;
	private ImageView 				ivErrorPage;
	private ImageView 				ivFocus;
	private ScrollableLayout 		mScrollLayout;
	
	/**
	 * The adapter gets this same list in init, so the code here changes it in place and then calls
	 * the adapter's notify methods.
	 */
	private ArrayList<TopicDetailComment> listData 		= new ArrayList<>();
	private String 					topicId;
	/**
	 * Both success flags start true, so the error page stays hidden until a request actually
	 * fails.
	 */
	private boolean 				headerSuccess 		= true;
	private boolean 				listSuccess 		= true;
	/**
	 * Both finish flags start false, so the loading indicator shows until both the header and the
	 * first list response have arrived.
	 */
	private boolean 				headerFinish 		= false;
	private boolean 				listFinish 			= false;
	private String 					lastId 				= "-1";
	/**
	 * Position of the last visible row, updated on every scroll and checked when scrolling stops.
	 */
	private int 					lastItem 			= 0;
	/**
	 * True only when the last page held exactly 20 rows, meaning another page may exist.
	 */
	private boolean 				isNeedLoad 			= false;
	private boolean 				isMine;
	/**
	 * Holds the rows parsed from the latest page before they are appended to listData.
	 */
	private ArrayList<TopicDetailComment> lastmData 	= new ArrayList<>();
	private JSONObject 				detailJson;
	private String[] 				imgs;
	/**
	 * Image page to open first. It stays -1 unless the intent carries "index".
	 */
	private int 					curImage 			= -1;
	/**
	 * Stores where the last ACTION_DOWN fell on the counters row, to tell a tap from a drag.
	 */
	private Point 					headerPoint 		= new Point();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detailpage);
		// init must run before the requests, because their callbacks use context and the views it
		// assigns.
		init();
		initGreenhandView();
		initHeadData();
		initListData();
		addListener();
	}
	/**
	 * The guide overlay appears only the first time, because the "topicDetail" tag is stored on
	 * that first visit. A tap hides and disables it. On later visits it starts hidden.
	 */
	private void initGreenhandView() {
		final View v = findViewById(R.id.view_topic_detailpage);
		if(!UserUtils.hasUserTag(context, "topicDetail")){
			UserUtils.putUserTag(context, "topicDetail");
			v.setVisibility(View.VISIBLE);
			v.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
					v.setEnabled(false);
				}
			});
		}else{
			v.setVisibility(View.GONE);
			v.setEnabled(false);
		}
	
	}
	private void init() {
		context = this;
		topicId = getIntent().getStringExtra("topicId");
		if(getIntent().hasExtra("index"))
			curImage = getIntent().getIntExtra("index", 0);
		((TextView)findViewById(R.id.tv_share_top_title)).setText("话题");
		ImageView ivTopBack = (ImageView) findViewById(R.id.iv_share_top_back);
		ivTopBack.setOnClickListener(this);
		ImageView ivTopRight = (ImageView) findViewById(R.id.iv_share_top_right);
		ivTopRight.setVisibility(View.VISIBLE);
		ivTopRight.setImageResource(R.drawable.detail_right_b);
		ivTopRight.setOnClickListener(this);
		mRecyclerView = (RecyclerView) findViewById(R.id.rv_topic_detailpage);
		llManager 	= new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(llManager);
		// Passes listData itself, not a copy, so rows appended in setListData reach the adapter.
		topicAdapter = new DetailTopicAdapter(this,listData,topicId);
		mRecyclerView.setAdapter(topicAdapter);
		ivErrorPage = (ImageView) findViewById(R.id.bt_request_error);
		ivErrorPage.setOnClickListener(this);
		mScrollLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout_detail_topic);
		mScrollLayout.getHelper().setCurrentScrollableContainer(this);
		tvContent 		= (TextView) findViewById(R.id.tv_topic_detail_content);
		tvName 			= (TextView) findViewById(R.id.tv_topic_detail_name);
		tvBrowerNum 	= (TextView) findViewById(R.id.tv_topic_detail_browernum);
		ivFocus			= (ImageView) findViewById(R.id.iv_topic_detail_focus);
		tvFocusNum 		= (TextView) findViewById(R.id.tv_topic_detail_focusnum);
		tvJoinNum 		= (TextView) findViewById(R.id.tv_topic_detail_joinnum);
		civAvatar	 	= (CircularImage) findViewById(R.id.iv_topic_detail_avatar);
		vpImages		= (ViewPager) findViewById(R.id.vp_topic_detail_images);
		vpIndicator 	= (CirclePageIndicator) findViewById(R.id.indicator_topic_detail_image);
		// Both finish flags are still false here, so this call shows the loading indicator.
		setPageState();
	}
	private void addListener(){
		mRecyclerView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				lastItem = llManager.findLastVisibleItemPosition();
			}
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				// Load the next page only once scrolling has stopped with the adapter's final item
				// in view, the last page was full and no page request is still pending.
				if(newState == RecyclerView.SCROLL_STATE_IDLE && lastItem +1 == topicAdapter.getItemCount() && isNeedLoad && listFinish){
					// initListData clears listFinish at once, so further idle events do nothing
					// until this page's response arrives.
					initListData();
				}
			}
		});
	
	}
	
	private void initHeadData() {
		HashMap<String, String> params = new HashMap<>();
		params.put("userToken", 	(String) SPUtils.get(context, "access_token", ""));
		params.put("topicId", 		topicId);
		Fun.postStrRequest("/share/getShareTopicDetail", params, new FunCallBack() {
			
			@Override
			public void onResponse(String response) {		
				// The flags are set before parsing, so a rejected code or bad JSON still ends the
				// loading state.
				headerFinish = true;
				headerSuccess = true;
				setPageState();
				
				try {
					JSONObject jsonObject = new JSONObject(response);
					String tip = TipResponse.getTip(jsonObject.getString("code"));
					// Any code whose tip is not one of the two accepted messages is shown as a
					// toast, and the header is left unfilled.
					if(!tip.equals("操作成功") && !tip.equals("手机号不存在")){
						T.showShort(context, tip, 1);
						return;
					}
					JSONArray dataArray = new JSONObject(response).getJSONArray("data");
					// Only the first element of "data" is used as the topic.
					detailJson = dataArray.getJSONObject(0);
					// isMine is later passed to ShareThird in share().
					if(detailJson.getString("user_id").equals(SPUtils.get(context, "u_id", ""))){
						isMine = true;
					}else{
						isMine = false;
					}
					setHeaderData();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(String error) {
				T.showShort(context, TipError.getTip(error.toString()), 1);	
				headerFinish = true;
				headerSuccess = false;
				setPageState();
			}
		});
	}
	private void setHeaderData(){
		
		try {
			if(detailJson!=null){
				// getJSONArray throws if "images" is missing. The outer catch then skips the rest
				// of the header.
				JSONArray imgArray = detailJson.getJSONArray("images");
				if(imgArray.length()!=0){
					((View)vpImages.getParent()).setVisibility(View.VISIBLE);
					imgs = new String[imgArray.length()];
					for(int i=0;i<imgArray.length();i++){
						imgs[i] = imgArray.getString(i);
					}
					// Each page is a new ImageView loaded by Glide from imgs. Tapping one opens
					// ShowBigImgActivity with that index and the full URL array.
					vpImages.setAdapter(new PagerAdapter() {
						
						@Override
						public boolean isViewFromObject(View view, Object object) {
							return view == object;
						}
						
						@Override
						public void destroyItem(ViewGroup container, int position,Object object) {
							container.removeView((View) object);
						}
						@Override
						public Object instantiateItem(ViewGroup container, final int position) {
							ImageView view = null;
							try {
								view = new ImageView(context);
								view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
								view.setScaleType(ScaleType.CENTER_CROP);
								view.setImageResource(R.drawable.icon_stub_dynamic);
								Glide.with(context).load(imgs[position]).placeholder(R.drawable.icon_stub_dynamic).into(view);
								view.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(context, ShowBigImgActivity.class);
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
								// If building the view fails, null is returned as the page object.
								view = null;
							}
							return view;
						}
						
						@Override
						public int getCount() {
							return imgs.length;
						}
					});
					vpIndicator.setViewPager(vpImages);
					vpImages.setCurrentItem(curImage);
				}else{
					((View)vpImages.getParent()).setVisibility(View.GONE);
				}
				
				if(detailJson.getBoolean("isAttention")){
					ivFocus.setImageResource(R.drawable.topicdetail_focus_yes);
				}else{
					ivFocus.setImageResource(R.drawable.topicdetail_focus);
				}
				tvContent.setText(detailJson.getString("topic"));
				// If the author's avatar URL matches the one stored for the current user, the
				// locally cached avatar is used. Otherwise the URL is loaded with a placeholder.
				if(detailJson.getString("userAcatar").equals(SPUtils.get(context, "user_avatar", "").toString())){
					Glider.getAvatarbitmap(context, civAvatar);
				}else{
					Glider.load(context, detailJson.getString("userAcatar"), R.drawable.icon_stub_avatar, civAvatar);
				}
				tvName.setText(detailJson.getString("userName"));
				tvBrowerNum.setText("已有"+detailJson.getInt("browse_number")+"人看过");
				tvFocusNum.setText(detailJson.getString("follow_number"));
				tvJoinNum.setText(detailJson.getString("participate_num"));
				// A tap opens the author's profile only when the author is someone else. Tapping
				// your own avatar does nothing.
				civAvatar.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							if(!detailJson.getString("user_id").equals(SPUtils.get(context, "u_id", "").toString())){
								Intent itent = new Intent(context,OthersPersonActivity.class);
								itent.putExtra("userId", detailJson.getString("user_id"));
								itent.putExtra("useName", detailJson.getString("userName"));
								itent.putExtra("userAcatar", detailJson.getString("userAcatar"));
								context.startActivity(itent);
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				
				
				((View) tvFocusNum.getParent()).setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// A visitor gets the visitor dialog on every touch event, and no tap check
						// runs.
						if(MApplication.isVisitorLogin){
							VisitorDialog.showDialog(context);
						}else{
							int vw = v.getWidth()/6;
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								headerPoint.x = (int) event.getX();
								headerPoint.y = (int) event.getY();
								break;
							case MotionEvent.ACTION_UP:
								if(Math.abs(headerPoint.x - event.getX())<5 && Math.abs(headerPoint.y-event.getY())<5){
									if(headerPoint.x > vw && headerPoint.x<vw*2){
										try {
											addFocus(detailJson.getString("user_id"),tvFocusNum,ivFocus,detailJson.getBoolean("isAttention"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}else if(headerPoint.x > 4*vw && headerPoint.x<5*vw){
										toJoin(null);
									}
									// Resetting the point after a tap means a later ACTION_UP
									// without a fresh ACTION_DOWN near it is not taken as a tap.
									headerPoint.x = 0;
									headerPoint.y = 0;
								}
								break;
							}	
						}
						return false;
					}
				});
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			L.i("detailtopicadapter headeritem 异常");
		}
		
	}
	
	private void initListData(){
		// Clearing this before the request blocks the scroll listener from starting a second load
		// while this one is pending.
		listFinish = false;
		HashMap<String, String> params = new HashMap<>();
		params.put("userToken", (String) SPUtils.get(context, "access_token", ""));
		params.put("lastId", 	lastId);
		params.put("topicId", 	topicId);
		Fun.postStrRequest("/share/getTopicCommentList_18", params, new FunCallBack() {
			
			@Override
			public void onResponse(String response) {
				listFinish = true;
				listSuccess = true;
				setPageState();
				try {
					JSONObject result = new JSONObject(response);
					String tip = TipResponse.getTip(result.getString("code"));
					if(!tip.equals("操作成功") && !tip.equals("手机号不存在")){
						T.showShort(context, tip, 1);
						return;
					}
					setListData(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(String error) {
				T.showShort(context, TipError.getTip(error.toString()), 1);
				listFinish = true;
				listSuccess = false;
				setPageState();
			}
		});
	
	}
	
	private void  setListData(JSONObject result){
		try {
			Gson gson = new Gson();
			// The "-1" first-page marker also covers reloads, such as after a new comment, so old
			// rows are dropped before the new page arrives.
			if(lastId.equals("-1")){
				listData.clear();
			}
			JSONArray dataArray = result.getJSONArray("data");
			int size = dataArray.length();
			// A page of exactly 20 rows is taken as full. The footer is shown and scrolling may
			// load more. Any other size ends paging.
			if(size == 20){
				isNeedLoad = true;
				topicAdapter.setFooterHide(false);
			}else{
				isNeedLoad = false;
				topicAdapter.setFooterHide(true);
			}
			lastmData.clear();
			for(int i=0;i<size;i++){
				 // Each array element is read as a JSON string and mapped onto TopicDetailComment
				 // by Gson.
				 TopicDetailComment topicDetailComment = gson.fromJson(dataArray.getString(i), TopicDetailComment.class);		
				 lastmData.add(topicDetailComment);
			}	
			listData.addAll(lastmData);
			// A first page redraws everything. Later pages report their rows as inserted after the
			// comments already shown (adapter position = list index + 1, for the header).
			if(lastId.equals("-1")){
				topicAdapter.notifyDataSetChanged();
			}else{
				// Example: 20 rows were shown and a new page of 20 arrives. listData.size() is
				// then 40, so rows are inserted from adapter position 21, the first slot after the
				// header and the 20 old rows, with a count of 20.
				topicAdapter.notifyItemRangeInserted(listData.size() - size + 1, size);
			}
			
			if(listData.size()>0){
				// When the list is still empty, lastId stays "-1", so the next request asks for
				// the first page again.
				lastId = listData.get(listData.size()-1).id;
			}
		} catch (Exception e) {
			e.printStackTrace();
			L.i("detailtopicactivity setlistdata 异常");
		}
		
	}
	/**
	 * The error page is hidden once both requests have succeeded. On a failure it is shown only
	 * while nothing is loaded yet, with lastId still "-1". Otherwise its state is left as it was.
	 * The loading indicator shows until both requests have finished.
	 */
	private void setPageState(){
		if(headerSuccess && listSuccess){
			((ViewGroup)ivErrorPage.getParent()).setVisibility(View.GONE);
		}else if(lastId.equals("-1")){
			((ViewGroup)ivErrorPage.getParent()).setVisibility(View.VISIBLE);
		}
		if(headerFinish && listFinish){
			cancelLoading();
		}else{
			showLoading();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_request_error:
			// Retrying repeats only the request that failed.
			if(!headerSuccess){
				initHeadData();
			}
			if(!listSuccess){
				initListData();
			}
			break;
		case R.id.iv_share_top_back:
			back();
			break;
		case R.id.iv_share_top_right:
			share();
			break;
		default:
			break;
		}
	}	
	
	/**
	 * Visitors see the visitor dialog instead. The share URL is the stored prefix plus the topic
	 * id, with a fixed address used when no prefix is stored. The image is the first topic image,
	 * or the app icon if there are none. Any exception, including a header that has not loaded, is
	 * only logged.
	 */
	private void share() {
		if(MApplication.isVisitorLogin){
			VisitorDialog.showDialog(context);
			return;
		}
		try {
			ShareThird mShareThird = new ShareThird(this, isMine,true,new OnThirdShareDeleteListener() {
				
				@Override
				public void delete() {
					deleteTopic();
				}

				@Override
				public void report() {
					reportTopic();
				}
			});
			String shareUrlPrefix = SPUtils.get(context, "shareTopicUrl", "").toString();
			String shareUrl = shareUrlPrefix	+ detailJson.getString("id");
			if (shareUrlPrefix.length() == 0) {
				shareUrl = "http://www.topics.example:8083/web/topic.html?id="
						+ detailJson.getString("id");
			}
			String shareContent = detailJson.getString("topic");
			if(imgs==null || imgs.length==0){
				mShareThird.openSharePage(shareUrl, R.drawable.app_icon, shareContent);
			}else{
				
				mShareThird.openSharePage(shareUrl, imgs[0], shareContent);
			}
		} catch (Exception e) {
			L.i("话题详情页分享 异常");
		}
	}
	/**
	 * The custom toast is shown before the request is sent. The server's reply is only logged and
	 * never shown.
	 */
	private void reportTopic(){
		View view = LayoutInflater.from(context).inflate(
				R.layout.toast_view, null);
		Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(view);
		toast.show();
		HashMap<String, String> param = new HashMap<>();
		param.put("userToken", 	(String) SPUtils.get(context, "access_token", ""));
		param.put("topic_id", 	topicId);
		Fun.postStrRequest("/share/reportTopic", param, new FunCallBack() {
			
			@Override
			public void onResponse(String response) {
				L.i("举报话题","成功");
			}
			
			@Override
			public void onError(String error) {
				L.i("举报话题","失败");
			}
		});
	}
	/**
	 * Success is judged only by the reply not containing "failed". On success it broadcasts
	 * PUBLISH_END_ACTION with delete_topic, returns result code 322 with the delete flag and the
	 * caller's position, and closes.
	 */
	private void deleteTopic(){
		HashMap<String, String> param = new HashMap<>();
		param.put("userToken", 	(String) SPUtils.get(context, "access_token", ""));
		param.put("shareTopicId", 	topicId);
		Fun.postStrRequest("/share/deleteShareTopic", param, new FunCallBack() {
			
			@Override
			public void onResponse(String response) {
				L.i("删除话题成功",response);
				if(!response.contains("failed")){
					T.showShort(context, "删除成功", 1);
					Intent intent = new Intent("PUBLISH_END_ACTION");
					intent.putExtra("delete_topic", true);
					context.sendBroadcast(intent);
					Bundle bundle  = new Bundle();
					bundle.putBoolean("delete", true);
					Intent result = new Intent();
					bundle.putInt("position",getIntent().getIntExtra("position", 0));
					result.putExtra("bundle", bundle);
					setResult(322, result);
					finish();
				}else{
					T.showShort(context, "删除失败", 1);
				}
			}
			
			@Override
			public void onError(String error) {
				L.i("删除话题失败",error.toString());
				T.showShort(context, "删除失败", 1);
			}
		});
	}
	/**
	 * Sends the opposite of the current state. For example, isFocus true sends "false". On any
	 * response the shown count is parsed and moved by one, the icon is swapped, and detailJson's
	 * isAttention is flipped so the next tap sends the reverse. The reply body is not checked.
	 */
	private void addFocus(String userId,final TextView tvFocusNum,final ImageView ivFocus, final boolean isFocus){
		HashMap<String, String> params = new HashMap<>();
		params.put("userToken", 	SPUtils.get(context, "access_token", "").toString());
		params.put("isAttention", 	(!isFocus)+"");
		try {
			params.put("topicId", 		detailJson.getString("id"));
			params.put("funId", 		detailJson.getString("funId"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Fun.postStrRequest("/share/attentionTopic", params,
				new FunCallBack() {
					@Override
					public void onResponse(String response) {
						try {
							if (isFocus) {
								T.showShort(context, "取消关注", 1);
								tvFocusNum.setText((Integer
										.parseInt(tvFocusNum.getText()
												.toString()) - 1)
										+ "");
								ivFocus.setImageResource(R.drawable.topicdetail_focus);
								detailJson.put("isAttention", false);
							}else{
								T.showShort(context, "已关注", 1);
								tvFocusNum.setText((Integer.parseInt(tvFocusNum.getText().toString()) + 1)+ "");
								ivFocus.setImageResource(R.drawable.topicdetail_focus_yes);
								detailJson.put("isAttention", true);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onError(String error) {
						L.i("Error", error);
						T.showShort(context, "关注失败", 1);
					}
				});
	}
	
	/**
	 * With a null comment it opens a new comment on the topic (type "1", review ids "0").
	 * Otherwise it opens a reply to that comment (type "2") with the comment's id and author. The
	 * result comes back under request code 411.
	 */
	public void toJoin(TopicDetailComment tdc){
		try {
			Intent intent = new Intent(context, DetailTopicJoinActivity.class);
			intent.putExtra("fun_id", detailJson.getString("funId"));
			intent.putExtra("topic_id", detailJson.getString("id"));
			intent.putExtra("topic_create_user_id", detailJson.getString("user_id"));
			if (tdc==null) {
				intent.putExtra("review_id", "0");
				intent.putExtra("review_user_id", "0");
				intent.putExtra("type", "1");// 评论
			} else {
				intent.putExtra("review_userName", tdc.userName);
				intent.putExtra("review_id", tdc.id);
				intent.putExtra("review_user_id", tdc.create_user_id);
				intent.putExtra("type", "2");// 回复评论
		 	}
			startActivityForResult(intent, 411);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 4110 from the join screen adds one to the shown join count and reloads the
		// list from the first page.
		if (requestCode == 411 && resultCode == 4110) {
			tvJoinNum.setText((Integer.parseInt(tvJoinNum.getText().toString()) + 1)+"");
			lastId = "-1";
			initListData();
		}
	}
	/**
	 * Returns the current join count and the caller's position under result code 320.
	 */
	private  void back(){
		Bundle bundle  = new Bundle();
		bundle.putInt("joinNum", Integer.parseInt(tvJoinNum.getText().toString()));
		bundle.putInt("position",getIntent().getIntExtra("position", 0));
		Intent result = new Intent();
		result.putExtra("bundle", bundle);
		setResult(320, result);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through back() so the join count is returned before the default
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public View getScrollableView() {
		return mRecyclerView;
	}
	@Override
	public int getRvTopSpec() {
		return 0;
	}

}
