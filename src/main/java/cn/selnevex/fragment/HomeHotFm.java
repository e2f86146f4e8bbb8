/*
 * Shows a paged list of topic articles and, above it, a horizontal bar of the user's chosen
 * labels; tapping a label filters the list by that label's id. The article list is requested page
 * by page with a lastId cursor, where "-1" asks for the first page, and successRes either replaces
 * or extends mDatas depending on that cursor. The label bar is built from two parallel requests
 * whose results are merged only after both arrive, guarded by req1 and req2. The parent
 * HomeFragment owns the pull-to-refresh layout and calls onRefresh, while scrolling here tells it
 * when the list is back at the top.
 */
package cn.selnevex.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.percent.PercentLinearLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.adapter.HomeHotAdapter;
import cn.selnevex.application.MApplication;
import cn.selnevex.bean.HomeTopic;
import cn.selnevex.ui.HomeHotMoreLableActivity;
import cn.selnevex.utils.DiskCache;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.L;
import cn.selnevex.utils.OnCurrentRvListener;
import cn.selnevex.utils.PublishUtil;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.ScreenUtils;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;
import cn.selnevex.views.MyRecyclerView;
import cn.selnevex.views.VisitorDialog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeHotFm extends Fragment implements HomeFragment.OnHomeRefreshListener, OnCurrentRvListener {
    private HomeFragment mHomeFragment;
    private MyRecyclerView mRecyclerView;
    private MyRecyclerView mFunRecyclerView;
    private PercentLinearLayout layoutNoLable;
    private TextView tvFunMore;
    private ImageView ivNoTopic;
    private ImageView ivBackTop;
    private HomeHotAdapter hotAdapter;
    private H_T_FunAdapter hT_FunAdapter;
    private ArrayList<HomeTopic> mDatas = new ArrayList<>();
    /**
     * Paging cursor sent as lastId; "-1" means first page, which makes successRes clear mDatas
     * before adding rows, and after each parsed page it holds the id of the last loaded topic.
     */
    private String lastId = "-1";
    private int lastItem = 0;
    /**
     * True only after a page of exactly 20 rows, so a shorter page marks the end and stops further
     * requests from the scroll listener.
     */
    private boolean isNeedLoad = false;
    private LinearLayoutManager llManager;
    private LinearLayoutManager llFunManager;
    private Gson gson = new Gson();
    private Context context;
    /**
     * Built once in init and reused on later onCreateView calls, so list state and loaded data
     * survive the view being recreated.
     */
    private View view;
    private boolean isShow = false;
    /**
     * Negative, so showing the button slides it up by 150 pixels from its layout position.
     */
    private float backTopDistence = -150f;
    private LayoutInflater inflater;
    private String[] fun_ids;
    /**
     * Set by the all-labels and the user-labels responses respectively; setHeaderData merges only
     * when both are true and then resets them, so the two replies may arrive in either order.
     */
    private boolean req1, req2;
    /**
     * Label id sent as fun_id; empty means the list is not filtered.
     */
    private String funId = "";
    private String u_id = "";
    /**
     * all_fun_ids starts with every label from the server; setHeaderData moves the user's labels
     * out of it into chosed_fun_ids, which backs the label bar.
     */
    private ArrayList<JSONObject> all_fun_ids = new ArrayList<>();
    private ArrayList<JSONObject> chosed_fun_ids = new ArrayList<>();
    /**
     * Position in the label bar of the selected label, or -1 for none; static, so it outlives a
     * single instance and is reset only in onDestroy.
     */
    private static int curIndex = -1, newIndex = -1;
    private SwipeRefreshLayout srl;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		init();
        // The reused view may still be attached to the container of an earlier onCreateView, and a
        // view with a parent cannot be returned again, so it is detached here by clearing that old
        // parent.
        ViewGroup vg=(ViewGroup)view.getParent();
        if(vg!=null){
            vg.removeAllViewsInLayout();
        }
		return view;
	}
	
	private void addListener() {
		((View)tvFunMore.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
                // Visitor sessions get a dialog instead of the label settings screen; the same
                // check guards the empty-list publish button.
                if(MApplication.isVisitorLogin){
                    VisitorDialog.showDialog(context);
                }else{
                    Intent intent=new Intent(context, HomeHotMoreLableActivity.class);
                    // The result comes back in onActivityResult under request code 212, carrying
                    // the picked label as JSON.
                    startActivityForResult(intent, 212);
                }
            }
		});
		ivNoTopic.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
                if(MApplication.isVisitorLogin){
                    VisitorDialog.showDialog(context);
                }else{
                    PublishUtil.pubTopic(context, funId);
                }
            }
		});
		ivBackTop.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				llManager.scrollToPosition(0);
                showBackIcon(false);
            }
		});
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
				// lastItem is kept in a field because onScrollStateChanged uses it to detect that
				// the footer row is visible.
				lastItem=llManager.findLastVisibleItemPosition();
                // 如果第0个可见说明列表已滚到顶部,可以开始刷新
                if(llManager.findFirstVisibleItemPosition()==0) mHomeFragment.setSrlState();
                // The button shows once the last visible row reaches 7 and hides once it is back
                // at 5 or less (a fling may pass over either); the gap keeps it from flickering.
                if(lastItem>=7&&!isShow){
                    isShow=true;
                    showBackIcon(true);
                }
                if(lastItem<=5&&isShow){
                    isShow=false;
                    showBackIcon(false);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when scrolling has stopped and the last visible
                // position is the adapter's last item, the footer.
                if(newState==RecyclerView.SCROLL_STATE_IDLE&&lastItem+1==hotAdapter.getItemCount()){
                    if (isNeedLoad){
                    	getData();
                    	// one request per page; a full page in successRes sets it again
                    	isNeedLoad = false;
                    }
                }
            }
        });
	}
	/**
	 * Showing makes the button visible, then slides it up; hiding starts the reverse slide back to
	 * 0 and sets it GONE at once, so the next show starts from a translation of 0.
	 */
	private void showBackIcon(boolean isShow) {
		if(isShow){
            ivBackTop.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(ivBackTop, "translationY", 0, backTopDistence).start();
        }else{
            ObjectAnimator.ofFloat(ivBackTop, "translationY", backTopDistence, 0).start();
            ivBackTop.setVisibility(View.GONE);
        }
	}
	
	private void init() {
        context=getActivity();
        // Everything below runs once per instance; later calls only refresh context.
        if(view==null){
        	view = LayoutInflater.from(context).inflate(R.layout.fragment_home_hot,null);
        	ivBackTop = (ImageView) view.findViewById(R.id.iv_hot_backtop);
        	inflater=LayoutInflater.from(context);
        	mRecyclerView = (MyRecyclerView) view.findViewById(R.id.rv_home_hot);
        	int space= (int) (ScreenUtils.getScreenWidth(context)*0.026);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            llManager=new LinearLayoutManager(context);
            llManager.setOrientation(LinearLayoutManager.VERTICAL);      //RecycleView纵向布局
            mRecyclerView.setLayoutManager(llManager);
            // The adapter shares mDatas itself, so every change to mDatas must be followed by a
            // notify call on hotAdapter.
            hotAdapter = new HomeHotAdapter(getActivity(), mDatas, this);
            mRecyclerView.setAdapter(hotAdapter);    //初始化适配器
            
            //话题条例
            layoutNoLable = (PercentLinearLayout) view.findViewById(R.id.layout_home_topic_fun_nolable);
            mFunRecyclerView=(MyRecyclerView) view.findViewById(R.id.rv_home_topic_fun);
            llFunManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            mFunRecyclerView.setLayoutManager(llFunManager);
            hT_FunAdapter=new H_T_FunAdapter();
            mFunRecyclerView.setAdapter(hT_FunAdapter);
            tvFunMore=(TextView) view.findViewById(R.id.tv_home_topic_fun_more);
            ivNoTopic = (ImageView) view.findViewById(R.id.iv_home_hot_empty);
            // Assumes the parent fragment is a HomeFragment; a cast failure would throw here, and
            // the parent's refresh layout is borrowed so this list can drive its spinner.
            mHomeFragment = (HomeFragment) getParentFragment();
            mHomeFragment.setOnHomeRefreshListener(this);
            srl = mHomeFragment.getSrl();
            addListener();
            initData();
            initHeaderData();
        }
	}
	
	/** 首次加载数据 */
	private void initData() {
		lastId = "-1";
		// A cached first page is parsed with lastId "-1", so it fills the list at once while the
		// network request below is still pending.
		if (DiskCache.getAsString("getTopicArticleList") != null)
			successRes(DiskCache.getAsString("getTopicArticleList"));
		// the cache moved the cursor; the request asks for the first page again
		lastId = "-1";
		getData();
	}

	/** 请求话题文章列表 */
	private void getData() {
		// Builds the request from the current lastId and funId, so a new filter or refresh must
		// reset lastId to "-1" before calling this.
		HashMap<String, String> params = new HashMap<>();
		params.put("userToken", (String) SPUtils.get(context, "access_token", ""));
        params.put("lastId", lastId);
        params.put("fun_id", funId);
        params.put("u_id", u_id);
        // Both callbacks stop the parent's refresh spinner, whether the request succeeds, returns
        // an error code or fails.
        Fun.postStrRequest("/share/getTopicArticleList_18", params, new Fun.FunCallBack() {
			@Override
			public void onResponse(String response) {
			    HomeHotFm.this.setRefresh(false);
                try {
                    JSONObject res = new JSONObject(response);
                    String message = TipResponse.getTip(res.getString("code"));
                    // Success is recognised by comparing the text that TipResponse maps from the
                    // response code; any other text is shown as a toast and the list is left
                    // unchanged.
                    if(message.equals("操作成功")){
                    	successRes(response);
						// Only the unfiltered first page is cached, so neither a filtered result nor
						// a later page replaces what initData shows on startup.
						if (params.get("fun_id").length() == 0 && params.get("lastId").equals("-1"))
							DiskCache.put("getTopicArticleList", response);
					}
                    else
						T.showShort(context, message, 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                HomeHotFm.this.setRefresh(false);
                T.showShort(context, TipError.getTip(error.toString()), 1);
            }
		});
	}
    /** 请求展示话题条例 */
    private void initHeaderData() {
    	// Clearing both lists and notifying first empties the label bar, so a refresh does not
    	// append labels to the ones already shown.
    	all_fun_ids.clear();chosed_fun_ids.clear();
    	hT_FunAdapter.notifyDataSetChanged();
    	//请求所有分类（话题条例）
    	HashMap<String, String> params0 = new HashMap<>();
    	// This request and the one below run without waiting for each other; each reply sets its
    	// own flag and calls setHeaderData.
    	Fun.postStrRequest("/user/querySecondFunLabels", params0, new Fun.FunCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    // A second listed message text is also treated as success for the all-labels
                    // request.
                    String message = TipResponse.getTip(res.getString("code"));
                    if(message.equals("操作成功") || message.equals("手机号不存在"))
						successAllLable(res.getString("data"));	
                   else
						T.showShort(context, message, 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
            	 T.showShort(context, TipError.getTip(error), 1);
            }
        });
    	
    	//请求用户当前选择的分类（话题条例）
    	HashMap<String, String> params1 = new HashMap<>();
        params1.put("userToken", SPUtils.get(context, "access_token", "").toString());
        Fun.postStrRequest("/user/getUserFunLabels", params1, new Fun.FunCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    String message = TipResponse.getTip(res.getString("code"));
                    if (message.equals("操作成功")){
                    	// The user's labels arrive as one comma-separated id string in the first
                    	// data element; an empty string splits to a single empty id that matches
                    	// no label, which leaves the bar empty.
                    	String funString = res.getJSONArray("data").getJSONObject(0).getString("u_fun_label_ids");
                    	fun_ids = funString.split(",");req2=true;
                    	setHeaderData();
                    }
                    else
						T.showShort(context, message, 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
            	 T.showShort(context, TipError.getTip(error), 1);
            }
        });
    }
    /**
     * Any JSON error leaves req1 false, so the label bar is not rebuilt from this reply.
     */
    private void successAllLable(String data) {
    	JSONArray dataArray;
        try {
            dataArray = new JSONArray(data);
            int size = dataArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject json = dataArray.getJSONObject(i);
                all_fun_ids.add(json);
            }
            req1=true;
            setHeaderData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /** 按用户选择的顺序取出已选条例 */
    private void setHeaderData() {
    	try {
            // Runs only once both lists are in; whichever reply comes second does the merge.
            if(req1&&req2){
                int length = fun_ids.length;
                for (int i = 0; i < length; i++) {
                    // Keeps the user's order: each chosen id is looked up in all_fun_ids and moved
                    // across, so fun_ids ["5","2"] with all ids [2,5,9] gives a bar of 5 then 2
                    // and leaves 9 behind; ids with no match are skipped.
                    for(int j=0; j<all_fun_ids.size(); j++){
                        if(all_fun_ids.get(j).getString("id").equals(fun_ids[i])){
                            chosed_fun_ids.add(all_fun_ids.remove(j));
                            break;
                        }
                    }
                }
                if(chosed_fun_ids.size()==0) layoutNoLable.setVisibility(View.VISIBLE);
                else{
                    layoutNoLable.setVisibility(View.GONE);
                    hT_FunAdapter.notifyDataSetChanged();
                }
                // Resetting both flags makes the next initHeaderData wait again for two fresh
                // replies.
                req1=false;req2=false;
            }
        } catch (Exception e) {}
	}
    /** 解析话题文章列表 */
    private void successRes(String res) {
        try {
        	JSONArray dataArray;
        	// The first page replaces the list; later pages append to it.
        	if(lastId.equals("-1"))mDatas.clear();
            dataArray = new JSONObject(res).getJSONArray("data");
            int size = dataArray.length();
            // A full page is taken to mean more may follow: 20 rows show the footer and enable
            // loading more, while 7 rows hide the footer and end paging.
            if(size==20){
        		isNeedLoad = true;
            	hotAdapter.setFooterHide(false);
            }else{
        		isNeedLoad = false;
            	hotAdapter.setFooterHide(true);
            }
            // An empty first page shows the empty-state container and returns before lastId
            // changes, so it stays "-1".
            if(lastId.equals("-1")&&size==0){
            	((View)ivNoTopic.getParent()).setVisibility(View.VISIBLE);
            	hotAdapter.notifyDataSetChanged();
        		return;
        	}
            ((View)ivNoTopic.getParent()).setVisibility(View.GONE);
            // On a later page, rows are added to the end; with 27 topics after appending 7, the
            // insert notification starts at 27-7+1 = 21, since adapter position 0 is the header
            // row.
            for (int i = 0; i < size; i++) {
                JSONObject json = (JSONObject) dataArray.get(i);
                HomeTopic topic = gson.fromJson(json.toString(), HomeTopic.class);
                mDatas.add(topic);
            }
            if(lastId.equals("-1")) 
            	hotAdapter.notifyDataSetChanged();
            else
            	hotAdapter.notifyItemRangeInserted(mDatas.size()-size+1, size); // after the header row
            // The cursor becomes the id of the last topic now in the list, ready for the next page
            // request.
            if(mDatas.size()>0) lastId = mDatas.get(mDatas.size()-1).id;
        } catch (Exception e) {
        	e.printStackTrace();
        	L.i("异常", "getTopicArticleList 异常");
        }
    }
    /**
     * The refresh layout belongs to the parent and is null when init has not reached that step.
     */
    private void setRefresh(boolean b) {
        if(srl!=null) srl.setRefreshing(b);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A pending request could otherwise leave the parent's spinner running after this view is
        // gone.
        setRefresh(false);
    }

    @Override
    public void onDestroy() {
        // The static selection indices would otherwise carry over into the next instance of this
        // fragment.
        curIndex = -1; newIndex = -1;
        super.onDestroy();
    }

    @Override
    public void onRefresh(int currentPage) {
        // Only page index 0 triggers a reload here; it restarts paging from the first page and
        // rebuilds the label bar.
        if(currentPage == 0){
            setRefresh(true);
            lastId = "-1";
            getData();
            initHeaderData();
        }
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Bundle key "lable" holds the picked label as JSON, handed to setChosedLable as if it
		// were tapped in the bar.
		if(requestCode==212) { //条例设置
			if (data != null && data.hasExtra("lable")) {
				String lable = data.getStringExtra("lable");
				setChosedLable(lable);
			}
		}else if(requestCode==210) { //删除话题或增加加入人数
			// The bundle's position is an adapter position, so mDatas is indexed one lower to skip
			// the header row, while notifications use the adapter position unchanged.
			if(data!=null&&data.hasExtra("bundle")&&mDatas.size()>0){
				Bundle bundle = data.getBundleExtra("bundle");
				int position = bundle.getInt("position");
				if(bundle.getBoolean("delete")){
					mDatas.remove(position-1);
					hotAdapter.notifyItemRemoved(position);
				}else{
					HomeTopic topic = mDatas.get(position-1);
					topic.join_number = bundle.getInt("joinNum");
					topic.browse_number++;
					hotAdapter.notifyItemChanged(position);
				}
			}
		}
	}
	
	/**
	 * Toggles label selection and reloads the first page: a label not in the bar is appended and
	 * selected, tapping the selected label clears the selection, and any other label becomes the
	 * selection.
	 */
	public void setChosedLable(String lable) {
		try {
			int index = -1;
			String id = new JSONObject(lable).getString("id");
			for(int i=0; i<chosed_fun_ids.size(); i++) {
				if(id.equals(chosed_fun_ids.get(i).getString("id"))) {
					index = i; break;
				}
			}
			// When a new label is appended, the bar scrolls to it, and the previously selected row
			// is redrawn so it loses its highlight.
			if(index<0) {
				chosed_fun_ids.add(new JSONObject(lable));
				newIndex = chosed_fun_ids.size()-1;
				hT_FunAdapter.notifyItemInserted(newIndex);
				llFunManager.scrollToPosition(newIndex);
				if(curIndex>=0) hT_FunAdapter.notifyItemChanged(curIndex);
				curIndex = newIndex;
			} else {
				// Example: with bar [A,B] and A selected (curIndex 0), tapping A sets both indices
				// to -1 and funId to empty; tapping B sets them to 1, redraws rows 0 and 1, and
				// filters by B's id.
				if(curIndex==index) {
					newIndex = -1; curIndex = -1;
					hT_FunAdapter.notifyItemChanged(index);
				} else {
					newIndex = index;
					if(curIndex>=0) hT_FunAdapter.notifyItemChanged(curIndex);
					hT_FunAdapter.notifyItemChanged(newIndex);
					curIndex = newIndex;
				}
			}
			if(newIndex>=0) funId = new JSONObject(lable).getString("id");
			else funId = "";
			// Resetting the cursor makes the filtered reply replace the list instead of appending
			// to it.
			lastId = "-1";
			getData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds chosed_fun_ids as label rows; highlighting depends on the static newIndex, so
	 * setChosedLable must update it before notifying rows.
	 */
	private class H_T_FunAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
        public int getItemCount() {
            return chosed_fun_ids.size();
        }

		@Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
	    	// onCreateViewHolder only ever creates LableHolder, so this check holds for every row.
	    	boolean isLable = holder instanceof LableHolder;
	    	try {
				if(isLable) {
		    		layoutNoLable.setVisibility(View.GONE);
		    		final JSONObject lable = chosed_fun_ids.get(position);
		    		((LableHolder)holder).tvLableName.setText(lable.getString("name"));
		    		// Only the row at newIndex gets the highlight color; every other row is reset,
		    		// which matters because holders are recycled.
		    		if(position == newIndex) {
		    			((LableHolder)holder).tvLableName.setTextColor(Color.parseColor("#ff3d3a"));
		    		} else {
		    			((LableHolder)holder).tvLableName.setTextColor(Color.parseColor("#666666"));
		    		}
		            holder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
                        public void onClick(View v) {
							// A tap reuses the same toggle path as a label returned from the
							// settings screen.
							setChosedLable(lable.toString());
						}
					});
		    	}
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    	}
        }

		@Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the inflater field set in init, so this adapter depends on init having run
            // first.
            View view = inflater.inflate(R.layout.item_home_topic_fun, null);
            return new LableHolder(view);
        }

		private class LableHolder extends RecyclerView.ViewHolder {
    		TextView tvLableName;
			public LableHolder(View v) {
	    		super(v);
	    		tvLableName = (TextView) v.findViewById(R.id.tv_item_home_topic_fun_name);
			}
		}
	}
	/**
	 * Gives the parent HomeFragment access to the article list.
	 */
	@Override
	public RecyclerView getRv() {
		return mRecyclerView;
	}
	/**
	 * Reports no extra top spacing to the parent HomeFragment.
	 */
	@Override
	public int getTopSpec() {
		return 0;
	}
}
