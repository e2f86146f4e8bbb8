/*
 * Shows a paged feed of shares for one category, with a horizontal strip of sub-labels above it
 * that switches the feed to a single sub-label. Opened with a first label id, it fetches that
 * label's feed, and the reply also fills the strip. Opened with a second label id, it first asks
 * the server for the parent label and its sibling labels, then fetches that sub-label's feed. Both
 * feed requests share lastId as a paging cursor and pass their replies to successRes, which
 * replaces or appends rows. sec_lable_id decides which feed pull-to-refresh and load-more call.
 */
package cn.selnevex.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.adapter.ClassifyAdapter;
import cn.selnevex.bean.HomeShare;
import cn.selnevex.ui.base.BaseActivity;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.L;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.ScreenUtils;
import cn.selnevex.utils.SpaceItemDecoration;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the swipe layout's refresh listener and as the click listener for the top back arrow.
 */
public class HomeClassifyActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener{
    private Context context;
    private SwipeRefreshLayout srl;
    private ImageView ivErrorPage;
    private RecyclerView mRecyclerView;
    /**
     * Rows of the feed, shared with ClassifyAdapter; successRes clears it for a first page and
     * appends otherwise, and onActivityResult edits items by position.
     */
    private ArrayList<HomeShare> mDatas = new ArrayList<>();
    private LinearLayoutManager llManager;
    private ImageView ivBackTop,ivTopBack;
    private ClassifyAdapter classifyAdapter;
    /**
     * Last visible feed position from the latest scroll, read later by onScrollStateChanged to
     * decide whether to load the next page.
     */
    private  int  lastItem;
    /**
     * Whether the back-to-top button is currently raised, so the show and hide animations run once
     * per threshold crossing.
     */
    private boolean isShow;
    private  LayoutInflater inflater;
    /**
     * Paging cursor: "-1" asks for the first page; after each successful page it holds the id of
     * the last row in mDatas.
     */
    private String lastId = "-1";
    private boolean isNeedLoad = false;//记录是否需要上划加载
    private String firstLabelId = "";
    private String firstLableName = "";
    /**
     * Non-null only when started with a second label id; initData uses it to choose the
     * parent-label request over the plain feed.
     */
    private String seclableId = null;
    private String seclablename;//并未使用,更新UI时始终使用一级标签名称
    private RecyclerView rvLable;
    private  Gson gson;
    /**
     * Sub-label entries kept as raw JSON objects read for "id" and "name", backing LableAdapter.
     */
    private  ArrayList<JSONObject> mLableDatas = new ArrayList<>();
    private LableAdapter mLableAdapter;
    /**
     * Both arrays are indexed by the same random number, so each label's text colour stays paired
     * with its background; each holds six entries.
     */
    private String[] lableColors = {"#7c5327","#f9b063","#fe3e3b","#3db5c7","#ab7c62","#569f58"};
    private int[] lableBgs = {R.drawable.classify_hei,R.drawable.classify_huang,R.drawable.classify_hong,
            R.drawable.classify_lan,R.drawable.classify_zong,R.drawable.classify_lv};
    private  TextView tvTopTitle;
    /**
     * Currently selected sub-label; empty means the first-label feed is shown. Refresh and
     * load-more branch on it being non-empty.
     */
    private String sec_lable_id = "";
    /**
     * Pixel offset for the back-to-top slide; the negative value moves the button up by 150.
     */
    private float backTopDistence = -150;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify_withfun);
        init();
    }

    private void init() {
        context = this;
        inflater= LayoutInflater.from(context);
        gson = new Gson();
        // Two entry modes: a second label id with its name, or a first label id with the title
        // name.
        if(getIntent().hasExtra("seclableId")){
            seclableId = getIntent().getStringExtra("seclableId");
            seclablename =  getIntent().getStringExtra("seclableName");
            sec_lable_id = seclableId;//如果是二级标签进来的，就设置二级标签
        }else {
            firstLabelId = getIntent().getStringExtra("firstLabelId");
            firstLableName = getIntent().getStringExtra("name");
        }
        tvTopTitle = (TextView) findViewById(R.id.tv_share_top_title);
        // In second-label mode firstLableName is still empty here, so the title stays blank until
        // getFirLableData fills it.
        tvTopTitle.setText(firstLableName);
        tvTopTitle.setTextColor(Color.BLACK);
        //父布局背景透明
        ((View)tvTopTitle.getParent()).setBackgroundColor(Color.TRANSPARENT);

        ivTopBack = (ImageView) findViewById(R.id.iv_share_top_back);
        ivTopBack.setImageResource(R.drawable.return_black);
        ivTopBack.setOnClickListener(this);
        ivErrorPage = (ImageView) findViewById(R.id.bt_request_error);
        rvLable = (RecyclerView) findViewById(R.id.rv_classify_lablelist);
        // A one-span grid turned horizontal lays the labels out as a single scrolling row.
        GridLayoutManager glManager = new GridLayoutManager(context, 1);
        glManager.setOrientation(GridLayoutManager.HORIZONTAL);
        rvLable.setLayoutManager(glManager);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_classify_withfun);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        llManager = new LinearLayoutManager(context);
        llManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llManager);

        classifyAdapter = new ClassifyAdapter(this,mDatas);
         mRecyclerView.setAdapter(classifyAdapter);
         ivBackTop = (ImageView) findViewById(R.id.iv_classify_backtop);
        // Spacing scales with screen width: on a 1080 px screen spec is (int) 28.08 = 28, and
        // below specLable is (int) 12.96 = 12 with a last argument of (int) 27.6 = 27.
        int spec = (int) (ScreenUtils.getScreenWidth(context)*0.026);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0,spec,0,0));
        int specLable = (int) (ScreenUtils.getScreenWidth(context)*0.012);
        rvLable.addItemDecoration(new SpaceItemDecoration(specLable,0,0,0,(int)(specLable*2.3)));
        srl = (SwipeRefreshLayout) findViewById(R.id.srl_classify_withfun);
        srl.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        srl.setOnRefreshListener(this);
        // The label adapter is created here but attached to rvLable only once label data arrives.
        mLableAdapter = new LableAdapter();
        addListener();
        //第一次不传一级标签id,直接传二级标签Id，正常传入一级标签id
        initData();
    }

    private void initData() {
        // Resetting the cursor makes the reply replace the list rather than append to it.
        lastId = "-1";
        if(seclableId==null){
            getData();
        }else{
            getFirLableData();//有二级标签id先获取一级标签id
        }
    }

    /**
     * Asks for the parent of seclableId together with its sibling sub-labels, and only on success
     * chains into the sub-label feed; on another code or a parse error no articles are requested.
     */
    private void getFirLableData() {
        showLoading();
        HashMap<String,String> params = new HashMap<>();
        params.put("userToken", (String) SPUtils.get(context, "access_token",""));
        params.put("secondFunLabelId", seclableId);
        Fun.postStrRequest("/funlables/getFirstFunLabels", params, new Fun.FunCallBack() {

            @Override
            public void onResponse(String res_json) {
                ((ViewGroup)ivErrorPage.getParent()).setVisibility(View.GONE);
                cancelLoading();
                try {
                    JSONObject jsonRes = new JSONObject(res_json);
                    String message = TipResponse.getTip(jsonRes.getString("code"));
                    // Only a code whose tip is the success message continues; any other tip is
                    // shown as a toast.
                    if(message.equals("操作成功")){
                        JSONObject jsonData = jsonRes.getJSONObject("data");
                        JSONArray lableArray = jsonData.getJSONArray("secondFunLabels");
                        // Cleared before filling so a retry through initData does not duplicate
                        // labels; with the list now non-empty, successRes will not reload it from
                        // the feed reply.
                        mLableDatas.clear();
                        for(int i =0;i<lableArray.length();i++){
                            mLableDatas.add(lableArray.getJSONObject(i));
                        }
                        rvLable.setAdapter(mLableAdapter);//设置标签
                        firstLableName = jsonData.getJSONObject("firstFunLabel").getString("name");
                        tvTopTitle.setText(firstLableName);
                        // sec_lable_id already equals seclableId from init, so this fetches the
                        // chosen sub-label's first page with lastId at "-1".
                        getDataWithLable();
                    }else {
                        T.showShort(context,message,1);
                        srl.setRefreshing(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String err_json) {
                ((ViewGroup)ivErrorPage.getParent()).setVisibility(View.VISIBLE);
                T.showShort(context,TipError.getTip(err_json.toString()),1);
                L.i("Home",err_json.toString());
                cancelLoading();
            }
        });
    }

    private void addListener() {
        ivBackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to the first row rather than smooth scrolling.
                llManager.scrollToPosition(0);
                showBackIcon(false);
            }
        });
        ivErrorPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries from the start of whichever entry mode the screen was opened in.
                initData();//第一次不传一级标签id
            }
        });
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Stored for onScrollStateChanged, which receives only the new state and not the
                // position.
                lastItem = llManager.findLastVisibleItemPosition();
                // The button shows once position 7 or beyond is the last visible item and hides at 5
                // or less (a fling may pass over either). The gap keeps it from toggling at one
                // point. isShow keeps the animation from restarting on every scroll event.
                if(lastItem >= 7&&!isShow){
                    isShow = true;
                    showBackIcon(true);
                }
                if(lastItem <= 5){
                    if(isShow){
                        isShow = false;
                        showBackIcon(false);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling stops, the last visible position is the adapter's
                // final one and the previous page was full; e.g. with getItemCount 21 and position
                // 20 last visible, 20 + 1 == 21 triggers it.
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    if(lastItem+1 == classifyAdapter.getItemCount()&&isNeedLoad){
                        // The next page comes from the same feed as the current list: the selected
                        // sub-label's feed, or otherwise the first-label feed, both after the
                        // current lastId.
                        if(sec_lable_id!=null&&!sec_lable_id.equals("")){
                            getDataWithLable();
                        }else {
                            getData();
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the button and slides it up by backTopDistence, or plays the slide back down and marks
     * it GONE.
     */
    private void showBackIcon(boolean isShow) {
        if(isShow){
            ivBackTop.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(ivBackTop, "translationY", 0,backTopDistence).start();
        }else{
            ObjectAnimator.ofFloat(ivBackTop, "translationY",backTopDistence, 0).start();
            ivBackTop.setVisibility(View.GONE);
        }
    }


    @Override
    public void onRefresh() {
        // Refresh stays in the selected sub-label when there is one; otherwise initData re-runs
        // the entry path.
        srl.setRefreshing(true);
        //如果在二级标签内，走二级标签刷新
        if(sec_lable_id!=null&&!sec_lable_id.equals("")) {
            initDataWithLable();
        }else{
            initData();
        }
    }

    /**
     * Loads a page of the first-label feed for firstLabelId after lastId; successRes also reads
     * the sub-label list from the reply when the strip is still empty.
     */
    private void getData() {
        showLoading();
        HashMap<String,String> params = new HashMap<>();
        params.put("userToken", (String) SPUtils.get(context, "access_token",""));
        params.put("lastId", lastId);
        params.put("firstLabelId", firstLabelId);
        Fun.postStrRequest("/share/forFirstLabels_18", params, new Fun.FunCallBack() {
            @Override
            public void onResponse(String res_json) {
                ((ViewGroup)ivErrorPage.getParent()).setVisibility(View.GONE);
                cancelLoading();
                try {
                    JSONObject jsonRes = new JSONObject(res_json);
                    String message = TipResponse.getTip(jsonRes.getString("code"));
                    if(message.equals("操作成功")){
                        successRes(res_json);
                    }else {
                        T.showShort(context,message,1);
                        srl.setRefreshing(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String err_json) {
                ((ViewGroup)ivErrorPage.getParent()).setVisibility(View.VISIBLE);
                T.showShort(context,TipError.getTip(err_json.toString()),1);
                L.i("Home",err_json.toString());
                // successRes never runs on this path, so the refresh spinner has to be stopped
                // here.
                srl.setRefreshing(false);
                cancelLoading();
            }
        });
    }

    /**
     * Restarts the sub-label feed from its first page; used by refresh and by a label tap.
     */
    private void initDataWithLable() {
        lastId = "-1";
        getDataWithLable();
    }

    /**
     * Loads a page of articles for sec_lable_id, sent as fun_id, after the current lastId.
     */
    private void getDataWithLable() {
        showLoading();
        HashMap<String,String> params = new HashMap<>();
        params.put("userToken", (String) SPUtils.get(context, "access_token",""));
        params.put("lastId", lastId);
        params.put("fun_id", sec_lable_id);
        Fun.postStrRequest("/share/getFunShareArticleList_18", params, new Fun.FunCallBack() {

            @Override
            public void onResponse(String res_json) {
                ((ViewGroup)ivErrorPage.getParent()).setVisibility(View.GONE);
                cancelLoading();
                try {
                    JSONObject jsonRes = new JSONObject(res_json);
                    String message = TipResponse.getTip(jsonRes.getString("code"));
                    if(message.equals("操作成功")){
                        successRes(res_json);
                    }else {
                        T.showShort(context,message,1);
                        srl.setRefreshing(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String err_json) {
                ((ViewGroup)ivErrorPage.getParent()).setVisibility(View.VISIBLE);
                T.showShort(context,TipError.getTip(err_json.toString()),1);
                L.i("Home",err_json.toString());
                srl.setRefreshing(false);
                cancelLoading();
            }
        });
    }
    /**
     * Shared handler for both feeds: parses "data", fills the label strip if it is empty, adds the
     * page's articles, updates the footer and cursor, then notifies the adapter.
     */
    private void successRes(String res) {

        try {
            // Relies on the caller having reset lastId to "-1" for a first page; the clear must
            // come before the new rows are added.
            if(lastId.equals("-1")){
                mDatas.clear();
            }
            // "data" is read as text and parsed again as an object.
            JSONObject jsonData = new JSONObject(new JSONObject(res).getString("data"));
            JSONArray dataArr = jsonData.getJSONArray("article");
            // Labels come from a feed reply only while the strip is empty; a second-label entry
            // has already filled it in getFirLableData.
            if(mLableDatas.size()==0){
                JSONArray secLableArray = jsonData.getJSONArray("secondFunLabels");
                for(int i =0;i<secLableArray.length();i++){
                    mLableDatas.add(secLableArray.getJSONObject(i));
                }
                rvLable.setAdapter(mLableAdapter);
            }

            int len = dataArr.length();
            // A full page of 20 suggests more may follow, so load-more stays on and the footer
            // shows; e.g. 20 rows give isNeedLoad true, while 13 or 0 rows turn it off and hide
            // the footer.
            if(len == 20){
                isNeedLoad = true;
                classifyAdapter.setFooterHide(false);
            }else{
                isNeedLoad = false;
                classifyAdapter.setFooterHide(true);
            }
            for(int i =0;i<len;i++){
                // Each array element is read back as JSON text and mapped to HomeShare by Gson.
                HomeShare data = gson.fromJson(dataArr.getString(i),HomeShare.class);
                mDatas.add(data);
            }
            if (srl.isRefreshing()) {
                srl.setRefreshing(false);
            }
            // A first page replaces everything, so the whole list is redrawn; for an appended
            // page, 20 rows shown plus 20 new gives an insert starting at 20 for 20 items.
            if (lastId.equals("-1")) {
                classifyAdapter.notifyDataSetChanged();
            } else {
                // This test must run before lastId is moved to the new cursor below, or a first
                // page would be taken for an appended one. The page's rows follow those shown.
                classifyAdapter.notifyItemRangeInserted(mDatas.size() - len, len);
            }
            // The guard keeps lastId at "-1" when a first page is empty, so the next request again
            // asks for a first page.
            if (mDatas.size() > 0) {
                lastId = mDatas.get(mDatas.size() - 1).getId();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
    // Only the top back arrow is registered with this listener; tapping it closes the screen.
    switch (v.getId()){
        case R.id.iv_share_top_back:
            finish();
            break;
    }
    }

    /**
     * 标签adapter
     */
    private class LableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        @Override
        public int getItemCount() {
            return mLableDatas.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only ItemHolder is created by onCreateViewHolder, so holders from this adapter
            // always pass this check.
            if(holder instanceof ItemHolder){
                try {
                    final JSONObject json = mLableDatas.get(position);
                    String name = json.getString("name");
                    ((ItemHolder) holder).tvLable.setText(name);
                    // A new random style is picked on every bind, so a label can change colour
                    // when rebound, for example after a tap; Math.random() of 0.5 gives 0.5 * 6 =
                    // 3, index 3.
                    int r = (int) (Math.random()*lableBgs.length);
                    ((ItemHolder) holder).tvLable.setTextColor(Color.parseColor(lableColors[r]));
                    ((ItemHolder) holder).tvLable.setBackgroundResource(lableBgs[r]);
                    // The selected label overrides the random style with a solid #ff3d3a
                    // background and white text.
                    if(sec_lable_id!=null&&sec_lable_id.equals(json.getString("id"))){
                        ((ItemHolder) holder).tvLable.setBackgroundColor(Color.parseColor("#ff3d3a"));
                        ((ItemHolder) holder).tvLable.setTextColor(Color.WHITE);
                    }
                    ((ItemHolder) holder).tvLable.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Selecting a label rebinds the strip to move the highlight, then
                                // reloads the feed from its first page; tapping the selected label
                                // again also reloads it.
                                sec_lable_id = json.getString("id");
                                LableAdapter.this.notifyDataSetChanged();
                                initDataWithLable();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_classity_top_lable,null);
            return new ItemHolder(view);
        }

    /**
     * Holds the label's TextView, looked up once when the row is created.
     */
    private   class  ItemHolder extends  RecyclerView.ViewHolder{
        private  TextView tvLable;
        public ItemHolder(View v) {
            super(v);
            tvLable = (TextView) v.findViewById(R.id.tv_classify_top_lable);
        }
         }
    }

    //返回时刷新对应条目的赞、踩状态
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 111 that carry data are handled; position falls back to 0
        // when absent.
        if(requestCode==111 && data!=null){
            int position = data.getIntExtra("position",0);
            // praise_number marks a result that carries counts; the four values are copied onto
            // the row at that position and only that row is redrawn.
            if(data.hasExtra("praise_number")){
                HomeShare share = mDatas.get(position);
                share.setPraise_number(data.getIntExtra("praise_number",0));
                share.setStamp_number(data.getIntExtra("stamp_number",0));
                share.setPraise(data.getBooleanExtra("isPraise",false));
                share.setStamp(data.getBooleanExtra("isStamp",false));
                classifyAdapter.notifyItemChanged(position);
            }
        }
    }
    }
