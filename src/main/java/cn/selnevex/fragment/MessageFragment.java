/*
 * Hosts a two-tab message screen: a ViewPager with a MesFirstFm page at position 0 and a
 * MesThirdFm page at 1, two tab labels that switch pages, and an indicator view animated toward
 * the selected tab. An unread dot on each tab follows static counters in FirstPageActivity. This
 * fragment registers with the host activity to hear of unread changes; on each change it updates
 * the dots and asks the page on screen to reload. The order of listFm must match the positions
 * used in onClick and onUnreadChanged.
 */
package cn.selnevex.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selnevex.R;
import cn.selnevex.ui.FirstPageActivity;
import cn.selnevex.utils.ScreenUtils;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class MessageFragment extends Fragment implements View.OnClickListener, FirstPageActivity.OnUnReadCountChanged  {

    private Context context;

    private View view;

    private TextView tvFir;
    private TextView tvthird;

    private ViewPager mViewPager;
    private ArrayList<TextView> listTv = new ArrayList<TextView>();
    /**
     * Pages in pager order. The adapter and onUnreadChanged index into this list by position 0 and
     * 1.
     */
    private ArrayList<Fragment> listFm = new ArrayList<Fragment>();

    private View indicatorTabView;
    /**
     * Pixel shift for one tab step, set in init to 0.502 of the screen width; a 1080 px screen
     * gives 542.
     */
    private int tabAnimRange;

    private ImageView ivFirTip;
    private ImageView ivThirdTip;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        init();

        // The cached view is detached from any earlier parent, since a view can belong to only one
        // parent.
        ViewGroup vg = (ViewGroup) view.getParent();

        if (vg != null) {
            vg.removeAllViewsInLayout();
        }

        return view;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    private void init() {

        context = getActivity();

        // Built once. The cast requires the host activity to be a FirstPageActivity, or a
        // ClassCastException is thrown here.
        if(view == null) {

            ((FirstPageActivity)context).setOnUnReadCountChangedListener(this);

            view = LayoutInflater.from(context).inflate(R.layout.fragment_first_message, null);

            tvFir = (TextView) view.findViewById(R.id.tv_mes_tab_one);
            tvthird = (TextView) view.findViewById(R.id.tv_mes_tab_three);

            tvFir.setOnClickListener(this);
            tvthird.setOnClickListener(this);

            ivFirTip = (ImageView) view.findViewById(R.id.iv_mes_tab_one_tip);
            ivThirdTip = (ImageView) view.findViewById(R.id.iv_mes_tab_three_tip);

            // Called right after the dot views are found, because setTabTip uses them directly.
            setTabTip();

            listTv.add(tvFir);
            listTv.add(tvthird);


            MesFirstFm firstFm = new MesFirstFm();
            MesThirdFm thirdFm = new MesThirdFm();

            listFm.add(firstFm);
            listFm.add(thirdFm);

            mViewPager = (ViewPager) view.findViewById(R.id.vp_mes_container);
            // The adapter returns the same fragment instances held in listFm.
            mViewPager.setAdapter(new FmPagerAdapter(getFragmentManager()));
            mViewPager.setOnPageChangeListener(new PgChangeListener());
            mViewPager.setCurrentItem(0);


            indicatorTabView = view.findViewById(R.id.view_mes_tab_indicator);
            tabAnimRange = (int) (ScreenUtils.getScreenWidth(context) * 0.502);
            // Puts the indicator on tab 0 at start.
            setCurItem(0);
        }
    }

    private void setCurItem(int i) {
        // Moves the indicator to tabAnimRange times i: 0 for the first tab, one tab width for the
        // second.
        ObjectAnimator animatorTab = ObjectAnimator.ofFloat(indicatorTabView, "translationX", tabAnimRange * i);
        // Tab 0 grows the indicator from 0.5 to 1; tab 1 shrinks it from 1 to 0.5. AnimatorSet
        // runs the move and the scale together.
        float startAnim = i == 0 ? 0.5f : 1f;
        float endScale = i != 0 ? 0.5f : 1f;
        ObjectAnimator animatorScale = ObjectAnimator.ofFloat(indicatorTabView, "scaleX", startAnim, endScale);
        AnimatorSet setAnim = new AnimatorSet();
        setAnim.play(animatorTab).with(animatorScale);
        setAnim.start();
    }

    private class PgChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Swipes and taps both reach here, since onClick only changes the page.
            setCurItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
    }


    private class FmPagerAdapter extends FragmentPagerAdapter {

        public FmPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return listFm.get(position);
        }

        @Override
        public int getCount() {
            return listFm.size();
        }
    }



    @Override
    public void onClick(View v) {
        // Any other id falls back to page 0.
        int position = 0;
        switch(v.getId()) {
            //点赞
            case R.id.tv_mes_tab_one :
                position = 0;
                break;
            //私信
            case R.id.tv_mes_tab_three:
                position = 1;
                break;
        }
        mViewPager.setCurrentItem(position);
    }

    @Override
    public void onUnreadChanged(boolean hasUnread) {
        setTabTip();
        // The dots are always updated. A reload happens only when there is unread content and this
        // fragment is visible, and only for the page on screen, cast by its position.
        if(hasUnread && isVisible()) {
            if(mViewPager.getCurrentItem() == 0) {
                ((MesFirstFm)listFm.get(0)).refreshData();
            } else if (mViewPager.getCurrentItem() == 1) {
                ((MesThirdFm)listFm.get(1)).refreshData();
            }
        }
    }

    public void setTabTip() {
        // Any nonzero count shows the dot; zero hides it.
        if(FirstPageActivity.unReadPraise == 0) {
            ivFirTip.setVisibility(View.GONE);
        } else {
            ivFirTip.setVisibility(View.VISIBLE);
        }
        if(FirstPageActivity.unReadEmail == 0) {
            ivThirdTip.setVisibility(View.GONE);
        } else {
            ivThirdTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the counters on resume so the dots match them.
        setTabTip();
    }
}
