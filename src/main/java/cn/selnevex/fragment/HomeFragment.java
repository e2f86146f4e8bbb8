/*
 * Shows the home screen: a banner pager that links to web pages, above a two-tab pager of child
 * fragments. The banner list is read from a disk cache, then requested from the server, and each
 * successful reply is parsed into bannerData and cached again. Tab clicks, pager swipes and a
 * broadcast all go through setCurrent, which moves the tab indicator, points the app bar offset
 * listener at the current child's list and keeps curIndex in step. A pull to refresh reloads the
 * banners and passes curIndex to each registered OnHomeRefreshListener.
 */
package cn.selnevex.fragment;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.bean.Banner;
import cn.selnevex.ui.FirstPageActivity;
import cn.selnevex.ui.HomeBannerWebActivity;
import cn.selnevex.utils.AppBarOffsetChangedListener;
import cn.selnevex.utils.DiskCache;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.Glider;
import cn.selnevex.utils.OnCurrentRvListener;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.ScreenUtils;
import cn.selnevex.utils.TipResponse;
import cn.selnevex.views.MyViewPager;

import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：首页界面
 */
public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private View view;
    private Context context;

    private SwipeRefreshLayout srl;
    private AppBarLayout mAppBarLayout;

    private MyViewPager vpBanner, vpShare;
    private CirclePageIndicator bannerIndicator;
    private TextView tvTabHot, tvTabChannel;
    private View tabIndicator;

    /**
     * Horizontal distance in pixels between the two tab indicator positions; tab n sits at n times
     * this value.
     */
    private int tabAnimInstance;//Tab滑动的距离
    /**
     * Index of the selected tab (0 or 1); it picks the animation start point, the child that
     * receives activity results and the index passed to refresh listeners.
     */
    private int curIndex;
    private ArrayList<Banner> bannerData = new ArrayList<>();
    private List<Fragment> shareFmList = new ArrayList<>();
    private AppBarOffsetChangedListener offsetListener;

    private BroadcastReceiver doSomeThingReceiver;

    private OnCurrentRvListener currentRvListener;

    /**
     * Each listener is kept once, in the order registered, and is called on every pull to refresh.
     */
    private ArrayList<OnHomeRefreshListener> listeners = new ArrayList<>();

    public void setOnHomeRefreshListener(OnHomeRefreshListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stops the spinner when the fragment is hidden, so it does not resume spinning on return;
        // srl is null until the view has been built.
        if (srl != null && !isVisibleToUser && srl.isRefreshing()) {
            srl.setRefreshing(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused, so a later call returns the same view tree.
        init();
        ViewGroup vg = (ViewGroup) view.getParent();
        if (vg != null) {
            // A reused view may still be attached to its earlier parent and must be detached
            // before the system adds it again; this clears every child of that parent, not only
            // this view.
            vg.removeAllViewsInLayout();
        }
        return view;
    }

    private void init() {
        context = getActivity();
        // All setup, including registering the receiver, runs only the first time, so listeners
        // and the receiver are not added twice.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.fragment_frist_home, null);
            srl = (SwipeRefreshLayout) view.findViewById(R.id.srl_home);
            srl.setColorSchemeResources(android.R.color.holo_purple,
                    android.R.color.holo_blue_bright,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            srl.setOnRefreshListener(this);

            mAppBarLayout = (AppBarLayout) view.findViewById(R.id.appbar_home);
            vpBanner = (MyViewPager) view.findViewById(R.id.vp_home_banner);
            vpShare = (MyViewPager) view.findViewById(R.id.vp_home_share);
            vpBanner.setSrl(srl);
            vpShare.setSrl(srl);
            bannerIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator_home_banner);
            tvTabHot = (TextView) view.findViewById(R.id.tv_home_tab_hot);
            tvTabChannel = (TextView) view.findViewById(R.id.tv_home_tab_channel);
            tabIndicator = view.findViewById(R.id.indicator_home_tab);
            // For example, a 1080 px wide screen gives (int)(1080 × 0.388) = 419, so the indicator
            // moves 419 px to reach the second tab.
            tabAnimInstance = (int) (ScreenUtils.getScreenWidth(context) * 0.388);

            shareFmList.add(new HomeHotFm());//热门
            shareFmList.add(new HomeChannelFm());//频道
            // Child fragments are managed by this fragment's own manager, so they follow its
            // lifecycle.
            vpShare.setAdapter(new ShareAdapter(getChildFragmentManager()));

            offsetListener = new AppBarOffsetChangedListener(srl);
            //默认第一页加载
            setCurrent(0, false);
            offsetListener.setListener(currentRvListener);
            mAppBarLayout.addOnOffsetChangedListener(offsetListener);

            initReceiver();
            addListener();
            initData();
        }
    }

    /**
     * 注册广播，收到后切换到第一个Tab
     */
    private void initReceiver() {
        doSomeThingReceiver = new SomeThingReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("MYTOPIC_SEEOTHER");
        // Registered on the activity context and unregistered in onDestroy, so it stays active
        // while the view is destroyed and rebuilt.
        context.registerReceiver(doSomeThingReceiver, filter);
    }

    /**
     * 获取刷新控件
     */
    public SwipeRefreshLayout getSrl() {
        return srl;
    }

    private void initData() {
        // The cached response is shown first, so banners appear before the network replies;
        // getData then replaces them.
        if (DiskCache.getAsString("getBannerList") != null) {
            successRes(DiskCache.getAsString("getBannerList"));
        }
        getData();
    }

    private void addListener() {
        tvTabHot.setOnClickListener(this);
        tvTabChannel.setOnClickListener(this);
        vpShare.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setCurrent(position, false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onRefresh() {
        getData();
        if (curIndex == 1) {
            ((FirstPageActivity) getActivity()).setShareUpdate(false);
        }
        //调用所有注册了监听HomeFragment刷新的Fm的onRefresh方法
        for (OnHomeRefreshListener listener : listeners) {
            listener.onRefresh(curIndex);
        }
    }

    private void getData() {
        HashMap<String, String> params = new HashMap<>();
        // Sends an empty token when none is stored in preferences; only the first page is
        // requested.
        params.put("userToken", (String) SPUtils.get(context, "access_token", ""));
        params.put("page", "1");
        Fun.postStrRequest("/share/getBannerList", params, new Fun.FunCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    // Only a reply whose code maps to the success message is shown and cached, so
                    // a failed reply leaves both the current banners and the cache as they are.
                    if (TipResponse.getTip(new JSONObject(response).getString("code")).equals("操作成功")) {
                        successRes(response);
                        DiskCache.put("getBannerList", response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Rebuilds bannerData from a response string and attaches a new adapter, so both the cached
     * copy and a fresh reply are shown the same way.
     */
    private void successRes(String res) {
        Gson gson = new Gson();
        try {
            // Cleared before parsing. A missing "data" or "Banner" key lands in the catch with the
            // list already empty, a bad entry with it partly filled; the pager then gets a new
            // adapter there too, so no page of the old list stays.
            bannerData.clear();
            JSONObject jObj = new JSONObject(res).getJSONObject("data");
            JSONArray bannerArray = jObj.getJSONArray("Banner");
            for (int i = 0; i < bannerArray.length(); i++) {
                Banner banner = gson.fromJson(bannerArray.getString(i), Banner.class);
                bannerData.add(banner);
            }
            vpBanner.setAdapter(new BannerAdapter());
            // The indicator is bound only on a full parse, so after a failure it keeps any binding
            // from an earlier successful parse.
            bannerIndicator.setViewPager(vpBanner);
        } catch (Exception e) {
            e.printStackTrace();
            vpBanner.setAdapter(new BannerAdapter());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends a running refresh when the view goes away; the view itself is kept for reuse.
        if (srl.isRefreshing()) {
            srl.setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the single registration done in init.
        context.unregisterReceiver(doSomeThingReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_home_tab_hot:
                setCurrent(0, true);
                break;
            case R.id.tv_home_tab_channel:
                setCurrent(1, true);
                break;
            default:
                break;
        }
    }

    /**
     * 设置SwipeRefreshLayout刷新按钮的刷新状态
     */
    public void setSrlState() {
        if (offsetListener != null) {
            offsetListener.onOffsetChanged(mAppBarLayout, mAppBarLayout.getTop());
        }
    }

    /**
     * controller同步
     *
     * @param index 要切换到的Tab
     * @param b     是否要切换VP的item
     */
    private void setCurrent(int index, boolean b) {
        //设置RecyclerView滚动回调
        currentRvListener = (OnCurrentRvListener) shareFmList.get(index);
        offsetListener.setListener(currentRvListener);
        // Runs on every call, even when the tab does not change, so the refresh state always
        // matches the child just selected.
        setSrlState();
        // A swipe (b false) always animates, because the pager already shows the page. A click on
        // the tab that is already showing (b true, same item) skips the block. For example,
        // clicking the second tab while on the first animates from 0 to 1 × tabAnimInstance and
        // then moves the pager.
        if (!b || vpShare.getCurrentItem() != index) {
            int animStart = curIndex * tabAnimInstance;
            int animEnd = index * tabAnimInstance;
            ObjectAnimator.ofFloat(tabIndicator, "translationX", animStart, animEnd).start();
            if (b) {
                vpShare.setCurrentItem(index);
            }
            // Updated last, because curIndex supplies the animation's start point above.
            curIndex = index;
        }
    }

    /**
     * 将结果回传到当前的子Fragment
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the child on the current tab receives the result.
        shareFmList.get(curIndex).onActivityResult(requestCode, resultCode, data);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return bannerData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own ImageView, returned from instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are not recycled; each one shown gets a new ImageView.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(context);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, HomeBannerWebActivity.class);
                    intent.putExtra("title", bannerData.get(position).getBanner_title());
                    // The title, link and image of the tapped banner go to the web page activity.
                    intent.putExtra("url", bannerData.get(position).getHtml_path());
                    intent.putExtra("bannerImg", bannerData.get(position).getImages_path());
                    context.startActivity(intent);
                }
            });
            // Shows the stub drawable while the image loads or if loading fails, and loads without
            // a fade.
            Glider.loadNoAnim(HomeFragment.this, bannerData.get(position).getImages_path(), R.drawable.icon_stub_banner, iv);
            container.addView(iv);
            return iv;
        }
    }

    private class ShareAdapter extends FragmentPagerAdapter {

        public ShareAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The two fragments made in init are returned each time, never new instances.
            return shareFmList.get(position);
        }

        @Override
        public int getCount() {
            return shareFmList.size();
        }
    }

    private class SomeThingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("MYTOPIC_SEEOTHER")) {
                ((FirstPageActivity) getActivity()).setCurIndex(1);
                setCurrent(0, true);
            }
        }
    }

    public interface OnHomeRefreshListener {
        /**
         * Receives the tab index shown when the refresh began, so each listener can act only for
         * its own tab.
         */
        void onRefresh(int index);
    }
}
