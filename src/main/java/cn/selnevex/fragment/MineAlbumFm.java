/*
 * Shows the signed-in user's photo albums in a vertical RecyclerView, loaded from the
 * /user/getMyPhotos endpoint. onCreateView calls init, which builds the view, adapter and
 * listeners only the first time and then starts the request; later calls return the same cached
 * view. The request callback checks the reply code and, on success, refills mDatas, which the
 * adapter was built with, then notifies it; an empty data array shows the placeholder instead. A
 * scroll listener tracks the last visible row to show or hide a back-to-top icon, which jumps the
 * list to the start when tapped.
 */
package cn.selnevex.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.selnevex.R;
import cn.selnevex.adapter.RecordXiangceAdapter;
import cn.selnevex.application.MApplication;
import cn.selnevex.bean.Recordxiangce;
import cn.selnevex.utils.Fun;
import cn.selnevex.utils.L;
import cn.selnevex.utils.SPUtils;
import cn.selnevex.utils.ScreenUtils;
import cn.selnevex.utils.T;
import cn.selnevex.utils.TipError;
import cn.selnevex.utils.TipResponse;
import cn.selnevex.views.VisitorDialog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineAlbumFm extends Fragment {

    private View view;
    private Context context;
    private RecyclerView mRecyclerView;
    /**
     * The adapter is built with this list, and successRes refills it in place before calling
     * notifyDataSetChanged, so the list object is kept rather than replaced.
     */
    private ArrayList<Recordxiangce> mDatas = new ArrayList<>();
    private RecordXiangceAdapter recordXiangceAdapter;
    /**
     * spec is a spacing unit of 1.3% of the screen width, used for the top padding; lastItem holds
     * the last visible adapter position seen by the scroll listener.
     */
    private int spec,lastItem=0;
    private ImageView ivNoShare,ivBackTop;
    /**
     * Whether the back-to-top icon is shown, so the scroll listener only animates when the state
     * changes.
     */
    private boolean isShow;
    private LinearLayoutManager llManager;
    /**
     * Offset in pixels the icon slides to when shown; being negative, it moves the icon upward
     * from its layout position.
     */
    private float backTopDistence = -150;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        init();
        // The view is inflated once and reused when the view is recreated; if it is still attached
        // to an earlier parent, that parent's children are removed first, since a View cannot be
        // added to a second parent.
        ViewGroup vg = (ViewGroup) view.getParent();
        if (vg != null) {
            vg.removeAllViewsInLayout();
        }
        return view;
    }

    private void addListener() {

        ivBackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShow is left unchanged here; only the scroll listener updates it.
                llManager.scrollToPosition(0);
                showBackIcon(false);
            }
        });

        ivNoShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty-state image only reacts for visitor logins, where it opens the
                // visitor dialog; for other users it does nothing.
                if (MApplication.isVisitorLogin)
                    VisitorDialog.showDialog(context);
            }
        });

        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findLastVisibleItemPosition returns -1 when there are no rows, which falls in
                // the hide branch and does nothing while isShow is false.
                lastItem = llManager.findLastVisibleItemPosition();
                // The icon shows once the last visible position reaches 7 and hides once it is 5
                // or less, as a fling or the jump to the top may pass over either. The gap between
                // them keeps it from toggling on every small scroll.
                if (lastItem>=7&&!isShow) {
                    isShow=true;
                    showBackIcon(true);
                }else if (lastItem<=5&&isShow){
                    isShow=false;
                    showBackIcon(false);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    recordXiangceAdapter.getItemCount();
                }
            }
        });
    }

    private void showBackIcon(boolean b) {
        // The view is made visible before the slide starts so the animation is seen; translationY
        // is measured from the icon's layout position.
        if (b){
            ivBackTop.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(ivBackTop,"translationY",0,backTopDistence).start();
        }else {
            ObjectAnimator.ofFloat(ivBackTop,"translationY",backTopDistence,0).start();
            ivBackTop.setVisibility(View.GONE);
        }
    }

    private void init() {
        context = getActivity();
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.fragment_record_xiangce, null);
            mRecyclerView = (RecyclerView)view.findViewById(R.id.rv_xiangce_first_dynamic);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            llManager = new LinearLayoutManager(context);
            llManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(llManager);
            recordXiangceAdapter = new RecordXiangceAdapter(getActivity(), mDatas,getChildFragmentManager());
            mRecyclerView.setAdapter(recordXiangceAdapter);
            // Example: on a 1080-pixel-wide screen, 1080 * 0.013 = 14.04, truncated to 14, giving
            // 28 pixels of top padding.
            spec = (int)(ScreenUtils.getScreenWidth(context)*0.013);
            mRecyclerView.setPadding(0,spec*2,0,0);
            // With clipping off, rows scroll through the padding area instead of being cut at its
            // edge.
            mRecyclerView.setClipToPadding(false);

            ivNoShare = (ImageView)view.findViewById(R.id.iv_record_album_pub);
            ivBackTop = (ImageView)view.findViewById(R.id.iv_record_xiangce_backtop);

            // Listeners are attached before the request starts; both they and successRes rely on
            // ivNoShare and ivBackTop having been found above.
            addListener();
            initData();

        }
    }

    private void initData() {
        getData();
    }

    public void getData(){
        HashMap<String, String> params = new HashMap<>();
        params.put("userID",(String)SPUtils.get(context,"u_id",""));
        Fun.postStrRequest("/user/getMyPhotos", params, new Fun.FunCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    // The reply code is mapped to a message by TipResponse; only a message equal
                    // to the fixed success text leads to parsing, and any other is shown as a
                    // toast.
                    String message = TipResponse.getTip(jObject.getString("code"));
                    if (message.equals("操作成功")) {
                        successRes(response);
                    } else {
                        T.showShort(context, message, Toast.LENGTH_LONG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String error) {
                // Request errors are mapped to display text by TipError, shown, and logged.
                T.showShort(context, TipError.getTip(error.toString()), Toast.LENGTH_LONG);
                L.i("Record", error.toString());
            }
        });
    }

    private void successRes(String res) {
        try {
            JSONObject jSonRootObject = new JSONObject(res);
            JSONArray dataArray = jSonRootObject.getJSONArray("data");
            int size = dataArray.length();
            // An empty array shows the placeholder's parent and leaves mDatas untouched, so
            // earlier rows stay. A non-empty one hides that parent, clears the list and rebuilds
            // it item by item.
            if (size!= 0){
                ((View)ivNoShare.getParent()).setVisibility(View.GONE);
                mDatas.clear();
                Gson gson = new Gson();
                for (int i= 0; i<size;i++){
                    JSONObject json = dataArray.getJSONObject(i);
                    // Each element is turned back into JSON text and mapped onto Recordxiangce by
                    // Gson field names.
                    Recordxiangce album = gson.fromJson(json.toString(),Recordxiangce.class);
                    mDatas.add(album);
                }
                recordXiangceAdapter.notifyDataSetChanged();
            } else {
                ((View)ivNoShare.getParent()).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // A failure before the clear leaves the list as it was; one inside the loop leaves it
            // partly refilled and the adapter not notified.
            e.printStackTrace();
        }
    }
}
